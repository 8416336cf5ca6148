package com.vellavio.music.bean;

import java.util.List;

public class SearchBean {


    /**
     * list : [{"title":"关键字标题","type":"类型(song,album,artist)","source":"来源(abp,wgt)","source_id":"来源ID","cover_url":"封面地址","intro":"描述","isPlay":"是否播放"}]
     * count : 3
     * song : 1
     * album : 1
     * artist : 1
     * total : 132
     */

    public int count;
    /**
     * Ints as in the sample, where song, album and artist are each 1 and count is 3.
     */
    public int song;
    public int album;
    public int artist;
    public int total;

    public List<ListBean> list;

    public static class ListBean {
        /**
         * title : 关键字标题
         * type : 类型(song,album,artist)
         * source : 来源(abp,wgt)
         * source_id : 来源ID
         * cover_url : 封面地址
         * intro : 描述
         * isPlay : 是否播放
         */

        public String title;
        public String type;
        public String source;
        public String source_id;
        public String cover_url;
        public String intro;
        /**
         * artist is mapped though the field comment above does not list it.
         */
        public String artist;
        public boolean isPlay;
    }
}
