package com.vellavio.music.bean;

/**
 * Album item shared by artist and playlist responses; every field is text, so counts and dates
 * need parsing before use.
 */
public class AlbumsBean {


    /**
     * uuid : 唯一ID
     * name : 专辑名称
     * cover_url : 专辑封面
     * source : 来源（adp,wgt）
     * source_id : 来源专辑唯一ID
     * song_count : 歌曲总数
     * playtime : 播放时间
     * artists : 作者
     * companyname :
     * intro : 简介
     * musiccount :
     * publish_at : 发布日期
     * technology : 专辑标签
     */

    public String uuid;
    public String name;
    public String cover_url;
    public String source;
    public String source_id;
    public String song_count;
    public String playtime;
    public String artists;
    public String companyname;
    public String intro;
    public String musiccount;
    public String publish_at;
    public String technology;
}
