/*
 * Declares path-based open, offset read, whence-based seek and close, each able to throw
 * IOException.
 */
package com.vellavio.medialibrary.misc;

import java.io.IOException;

public interface IAndroidIO {
    int open(String path) throws IOException;

    int close() throws IOException;

    int read(byte[] data, int offset) throws IOException;

    long seek(long offset, int whence) throws IOException;
}
