/*
 * Holds one page of collection results: the total count, the skip and take paging values, and the
 * entries. Each DataBean carries the same identifying fields as CollectBean plus a SongsBean
 * detail.
 */
package com.vellavio.music.collect.bean;

import com.vellavio.music.bean.SongsBean;

import java.util.List;

public class CollectionsBean {

    public int count;
    public int skip;
    public int take;
    public List<DataBean> data;

    public static class DataBean {

        public String certainid;
        public String source;
        public String type;
        public SongsBean detail;
        public String uuid;
        public String source_id;
    }
}
