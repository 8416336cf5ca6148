package com.vellavio.music.sonyplay.cache.file;

import java.io.File;
import java.io.IOException;

/**
 * Unlimited cache implementation of {@link DiskUsage}.
 */
public class UnlimitedDiskUsage implements DiskUsage {

    /**
     * Does nothing, so no file is ever trimmed or removed through this class.
     */
    public void touch(File file) throws IOException {
    }
}
