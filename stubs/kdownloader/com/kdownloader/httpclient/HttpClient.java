package com.kdownloader.httpclient;

import com.kdownloader.internal.DownloadRequest;

import java.io.InputStream;

/**
 * Cloneable only marks that copying through clone() is permitted; this interface declares no clone
 * method.
 */
public interface HttpClient extends Cloneable {
    void connect(DownloadRequest downloadRequest);

    void close();

    long getContentLength();

    InputStream getInputStream();

    int getResponseCode();

    String getResponseHeader(String name);
}
