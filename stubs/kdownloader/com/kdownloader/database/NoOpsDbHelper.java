package com.kdownloader.database;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

// Stores nothing: every write is ignored and no download is ever found.
public final class NoOpsDbHelper implements DbHelper {
    @Override
    public Object insertDownload(DownloadModel downloadModel, Continuation<? super Unit> continuation) {
        // Returning Unit directly completes the call without suspending.
        return Unit.INSTANCE;
    }

    @Override
    public Object deleteDownload(int id, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object updateProgress(int id, long downloadedBytes, long totalBytes, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object getDownload(int id, Continuation<? super DownloadModel> continuation) {
        // Returns null at once, without suspending, so the caller receives null as the result.
        return null;
    }
}
