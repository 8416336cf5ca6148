/*
 * Holds a like count, kept as a string, and a liked flag.
 */
package com.vellavio.music.pyq.bean;

public class PyqLikeBean {


    /**
     * like_cnt : 1
     * liked : true
     */

    public String like_cnt;
    public boolean liked;
}
