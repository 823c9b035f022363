// Stand-in for part of the KDownloader library (com.github.varungulatii:Kdownloader, served only by
// JitPack, which this build does not reach), with only the members the app calls; the interfaces
// beside it came with the app.
package com.kdownloader.internal.stream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

// FileDownloadOutputStream over a RandomAccessFile, so a resumed download writes on after its bytes.
public final class RandomAccessFileOutputStream implements FileDownloadOutputStream {
    private final RandomAccessFile file;

    public RandomAccessFileOutputStream(File file) throws IOException {
        this.file = new RandomAccessFile(file, "rw");
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    @Override
    public void flush() throws IOException {
        file.getFD().sync();
    }

    @Override
    public void seek(long position) {
        try {
            file.seek(position);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        try {
            file.write(buffer, offset, length);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
