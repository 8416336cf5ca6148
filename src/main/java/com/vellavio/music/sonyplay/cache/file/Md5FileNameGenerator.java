/*
 * Derives a cached file's name from its source url by returning ProxyCacheUtils' MD5 of the url.
 */
package com.vellavio.music.sonyplay.cache.file;

import com.vellavio.music.sonyplay.cache.ProxyCacheUtils;

public class Md5FileNameGenerator implements FileNameGenerator {

    public String generate(String url) {
        return ProxyCacheUtils.computeMD5(url);
    }

}
