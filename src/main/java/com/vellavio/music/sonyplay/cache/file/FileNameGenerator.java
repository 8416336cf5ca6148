package com.vellavio.music.sonyplay.cache.file;

/**
 * Name generator for cached files. Used for creating file name for cached files based on source url.
 */
public interface FileNameGenerator {

    /**
     * Generates name of local file.
     */
    String generate(String url);
}
