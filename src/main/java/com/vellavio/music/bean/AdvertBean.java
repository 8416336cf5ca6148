package com.vellavio.music.bean;

public class AdvertBean {


    /**
     * uuid : 广告唯一号
     * type : 图片（image）、视频（video）、音频（audio）
     * heading : 推荐文案
     * cover : 封面地址
     * cover_url : 封面的访问地址
     */

    public String uuid;
    public String type;
    public String heading;
    /**
     * cover holds the stored reference; cover_url is the address used to fetch it.
     */
    public String cover;
    public String cover_url;
}
