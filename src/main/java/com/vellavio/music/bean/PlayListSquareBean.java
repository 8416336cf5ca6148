/*
 * Holds one page of AlbumsBean entries plus count, curpage, perpage and a source string; paging
 * values are plain ints with no checks.
 */
package com.vellavio.music.bean;

import java.util.List;

public class PlayListSquareBean {


    /**
     * code : 0
     * msg : 成功
     * totalPages : 132
     * curpage : 1
     * perpage : 1
     * count : 5
     * list : [{"uuid":"2d64a762-8eff-11e9-9a72-f243fd85f8cb","source":"abp","name":"忧郁的小情歌","cover_url":"","technology":"","song_count":"0","playtime":"","musiccount":0,"publish_at":"2016-06-07","companyname":"","intro":"现在蔓延在都市上空的，已经不是那温馨的晚霞，而是那忧郁的蓝色小情歌了。","artists":""}]
     * source : wgt
     */

    public int count;
    public int curpage;
    public int perpage;
    public String source;

    /**
     * list is null until assigned.
     */
    public List<AlbumsBean> list;

}
