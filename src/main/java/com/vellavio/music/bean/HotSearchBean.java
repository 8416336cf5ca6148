package com.vellavio.music.bean;

/**
 * One trending keyword paired with how often it was searched.
 */
public class HotSearchBean {


    /**
     * keyword : 关键字
     * count : 搜索次数
     */

    public String keyword;
    public int count;
}
