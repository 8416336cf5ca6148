package com.vellavio.music.bean;

public class HomePlaylistsBean {

    /**
     * uuid : 专辑ID
     * name : 标题
     * intro : 简介
     * cover_url : 图片
     * hz : 采样频率
     * type : 格式
     * bit : 采样精度（sera,acara）
     * source : 来源（adp,sera,wgt）
     * source_id : 来源专辑ID
     * artists : 作者
     * is_hires : 是否是高采样（（0 ：否 ，1：是）

     */

    public String uuid;
    public String name;
    public String intro;
    public String cover_url;
    public String hz;
    public String type;
    /**
     * bit is text, not a number, so parse it before comparing values.
     */
    public String bit;
    public String source;
    public String source_id;
    public String artists;
    public int is_hires;
    public boolean collected;

    /**
     * linkInfo is not in the field list above; LinkInfoBean is static, so it needs no enclosing
     * HomePlaylistsBean.
     */
    public LinkInfoBean linkInfo;

    public static class LinkInfoBean {
        public String linkUrl;
        public String title;
    }


}
