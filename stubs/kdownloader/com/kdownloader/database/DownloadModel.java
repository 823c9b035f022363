// Stand-in for part of the KDownloader library (com.github.varungulatii:Kdownloader, served only by
// JitPack, which this build does not reach), with only the members the app calls; the interfaces
// beside it came with the app.
package com.kdownloader.database;

// One download as DbHelper stores it.
public final class DownloadModel {
    private final int id;
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final long downloadedBytes;
    private final long totalBytes;

    public DownloadModel(int id, String url, String dirPath, String fileName, long downloadedBytes, long totalBytes) {
        this.id = id;
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    public int getId() { return id; }

    public String getUrl() { return url; }

    public String getDirPath() { return dirPath; }

    public String getFileName() { return fileName; }

    public long getDownloadedBytes() { return downloadedBytes; }

    public long getTotalBytes() { return totalBytes; }
}
