package com.vellavio.music.sonyplay.cache.file;

import java.io.File;
import java.io.IOException;

/**
 * Usage for files of cache.
 */
public interface DiskUsage {

    /**
     * Prepare some space of disk if needed.
     */
    void touch(File file) throws IOException;
}
