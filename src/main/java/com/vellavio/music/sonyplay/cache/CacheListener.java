package com.vellavio.music.sonyplay.cache;

import java.io.File;

/**
 * Listener notified about caching progress and availability of data.
 */
public interface CacheListener {

    /**
     * Notifies about caching progress for the specified {@code cacheFile}.
     *
     * @param cacheFile         {@link File} representing the cache itself
     * @param url               original url used as cache source
     * @param percentsAvailable percents of this file available in cache
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
