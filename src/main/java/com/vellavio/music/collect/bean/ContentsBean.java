/*
 * Plain data for one entry, read by the album and singer list adapters for its title and
 * cover_url.
 */
package com.vellavio.music.collect.bean;

/**
 * 收藏内容（歌手、专辑、歌单）
 */

public class ContentsBean {

    public String type;
    public String uuid;
    public String title;
    public String cover_url;
}
