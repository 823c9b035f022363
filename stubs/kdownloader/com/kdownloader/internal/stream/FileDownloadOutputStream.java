package com.kdownloader.internal.stream;

import java.io.IOException;

public interface FileDownloadOutputStream {
    void close() throws IOException;

    void flush() throws IOException;

    /**
     * Unlike close and flush, seek and write declare no checked exception, so implementations
     * cannot throw IOException from them.
     */
    void seek(long position);

    void write(byte[] buffer, int offset, int length);
}
