package com.kdownloader.database;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * These are Kotlin suspend functions seen from Java. Each takes a Continuation and returns either
 * its result or the suspension marker.
 */
public interface DbHelper {
    Object deleteDownload(int id, Continuation<? super Unit> continuation);

    Object getDownload(int id, Continuation<? super DownloadModel> continuation);

    Object insertDownload(DownloadModel downloadModel, Continuation<? super Unit> continuation);

    Object updateProgress(int id, long downloadedBytes, long totalBytes, Continuation<? super Unit> continuation);
}
