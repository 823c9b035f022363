// Stand-in for part of the KDownloader library (com.github.varungulatii:Kdownloader, served only by
// JitPack, which this build does not reach), with only the members the app calls; the interfaces
// beside it came with the app.
package com.kdownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kdownloader.database.DbHelper;
import com.kdownloader.database.DownloadModel;
import com.kdownloader.database.NoOpsDbHelper;
import com.kdownloader.httpclient.DefaultHttpClient;
import com.kdownloader.httpclient.HttpClient;
import com.kdownloader.internal.DownloadRequest;
import com.kdownloader.internal.stream.FileDownloadOutputStream;
import com.kdownloader.internal.stream.RandomAccessFileOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Downloads on a background executor into dirPath/fileName.tmp and renames it to fileName when done.
 * Listener callbacks run on the main thread.
 */
public final class KDownloader {
    // NoOpsDbHelper never suspends, so nothing ever resumes this continuation.
    private static final Continuation<Object> NO_RESULT = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
        }
    };

    private final DbHelper dbHelper = new NoOpsDbHelper();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger lastId = new AtomicInteger();
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private final Map<Integer, DownloadRequest.Listener> listeners = new ConcurrentHashMap<>();

    public static KDownloader create(Context context) {
        return new KDownloader();
    }

    /** A request builder for url, saved as dirPath/fileName. */
    public DownloadRequest.Builder newRequestBuilder(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    /** Enqueues the request and returns its id. */
    public int enqueue(DownloadRequest request, DownloadRequest.Listener listener) {
        int id = lastId.incrementAndGet();
        requests.put(id, request);
        listeners.put(id, listener);
        dbHelper.insertDownload(new DownloadModel(id, request.getUrl(), request.getDirPath(), request.getFileName(), 0, -1), NO_RESULT);
        start(id);
        return id;
    }

    /** Resumes a download that stopped with an error, from the bytes already in its .tmp file. */
    public void resume(int id) {
        if (requests.containsKey(id)) {
            start(id);
        }
    }

    /** Cancels: a running download stops and the .tmp file is deleted; a finished file stays. */
    public void cancel(int id) {
        DownloadRequest request = requests.remove(id);
        listeners.remove(id);
        if (request != null) {
            request.cancel();
            new File(request.getDirPath(), request.getFileName() + ".tmp").delete();
            dbHelper.deleteDownload(id, NO_RESULT);
        }
    }

    private void start(int id) {
        DownloadRequest request = requests.get(id);
        DownloadRequest.Listener listener = listeners.get(id);
        executor.execute(() -> {
            mainHandler.post(listener::onStart);
            File tmp = new File(request.getDirPath(), request.getFileName() + ".tmp");
            HttpClient client = new DefaultHttpClient();
            try {
                request.setDownloadedBytes(tmp.length());
                client.connect(request);
                int code = client.getResponseCode();
                if (code != 200 && code != 206) {
                    throw new IOException("HTTP " + code);
                }
                if (code == 200) {
                    // The whole file came back: start it over.
                    tmp.delete();
                    request.setDownloadedBytes(0);
                }
                long length = client.getContentLength();
                long total = length < 0 ? -1 : request.getDownloadedBytes() + length;
                FileDownloadOutputStream out = new RandomAccessFileOutputStream(tmp);
                try (InputStream in = client.getInputStream()) {
                    out.seek(request.getDownloadedBytes());
                    byte[] buffer = new byte[8192];
                    int read;
                    int lastProgress = -1;
                    while (!request.isCancelled() && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        long downloaded = request.getDownloadedBytes() + read;
                        request.setDownloadedBytes(downloaded);
                        int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            dbHelper.updateProgress(id, downloaded, total, NO_RESULT);
                            mainHandler.post(() -> listener.onProgress(progress, downloaded, total));
                        }
                    }
                } finally {
                    out.close();
                }
                if (request.isCancelled()) {
                    tmp.delete();
                    return;
                }
                tmp.renameTo(new File(request.getDirPath(), request.getFileName()));
                dbHelper.deleteDownload(id, NO_RESULT);
                mainHandler.post(listener::onCompleted);
            } catch (Exception e) {
                mainHandler.post(() -> listener.onError(e.toString()));
            } finally {
                client.close();
            }
        });
    }
}
