/*
 * Declares position-based reads into a buffer, a size query and close for media data.
 */
package com.vellavio.medialibrary.misc;

import java.io.IOException;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
