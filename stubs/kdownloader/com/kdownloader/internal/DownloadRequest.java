// Stand-in for part of the KDownloader library (com.github.varungulatii:Kdownloader, served only by
// JitPack, which this build does not reach), with only the members the app calls; the interfaces
// beside it came with the app.
package com.kdownloader.internal;

// One download: what to fetch and where, and how far it has got. Built by KDownloader.newRequestBuilder(...).tag(tag).build().
public final class DownloadRequest {
    /** Called on the main thread. */
    public interface Listener {
        void onStart();

        void onPause();

        /** Progress 0..100 (0 while the total is unknown), bytes downloaded and the total (-1 if unknown). */
        void onProgress(int progress, long downloadedBytes, long totalBytes);

        /** The file has its final name. */
        void onCompleted();

        void onError(String error);
    }

    public static final class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;

        public Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Object tag;
    private volatile boolean cancelled;
    private long downloadedBytes;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        tag = builder.tag;
    }

    public String getUrl() { return url; }

    public String getDirPath() { return dirPath; }

    public String getFileName() { return fileName; }

    public Object getTag() { return tag; }

    public boolean isCancelled() { return cancelled; }

    public void cancel() { cancelled = true; }

    /** Bytes already in the file; the HTTP client asks for the rest from there. */
    public long getDownloadedBytes() { return downloadedBytes; }

    public void setDownloadedBytes(long downloadedBytes) { this.downloadedBytes = downloadedBytes; }
}
