// Stand-in for part of the KDownloader library (com.github.varungulatii:Kdownloader, served only by
// JitPack, which this build does not reach), with only the members the app calls; the interfaces
// beside it came with the app.
package com.kdownloader.httpclient;

import com.kdownloader.internal.DownloadRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

// HttpClient over HttpURLConnection; asks for the bytes after those already downloaded with Range.
public final class DefaultHttpClient implements HttpClient {
    private HttpURLConnection connection;

    @Override
    public void connect(DownloadRequest downloadRequest) {
        try {
            connection = (HttpURLConnection) new URL(downloadRequest.getUrl()).openConnection();
            if (downloadRequest.getDownloadedBytes() > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloadRequest.getDownloadedBytes() + "-");
            }
            connection.connect();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public long getContentLength() {
        return connection.getContentLengthLong();
    }

    @Override
    public InputStream getInputStream() {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public int getResponseCode() {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String getResponseHeader(String name) {
        return connection.getHeaderField(name);
    }
}
