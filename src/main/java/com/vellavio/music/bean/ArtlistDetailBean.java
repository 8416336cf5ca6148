package com.vellavio.music.bean;

import java.util.List;

public class ArtlistDetailBean {

    /**
     * uuid : 唯一ID
     * name : 歌手名称
     * cover_url : 封面
     * source : 来源（adp,wgt）
     * gender : 性别
     * source_id : 来源专辑唯一ID
     * intro : 描述
     */

    public String uuid;
    public String name;
    public String cover_url;
    public String source;
    public String gender;
    public String source_id;
    public String intro;
    /**
     * Collected flag for the artist; defaults to false when not set.
     */
    public boolean collected;

    public List<AlbumsBean> albums;
    public InfoBean info;

    /**
     * Non-static inner class: each InfoBean holds a reference to its enclosing ArtlistDetailBean.
     */
    public class InfoBean {

        public String name;
        public String cover_url ;
    }

}
