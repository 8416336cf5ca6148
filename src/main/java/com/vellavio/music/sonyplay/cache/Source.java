package com.vellavio.music.sonyplay.cache;

/**
 * Source of data that can be used for caching
 */

public interface Source {

    /**
     * All four operations report failure through ProxyCacheException rather than an error value.
     */
    int length() throws ProxyCacheException;

    void open(int offset) throws ProxyCacheException;

    void close() throws ProxyCacheException;

    int read(byte[] buffer) throws ProxyCacheException;
}
