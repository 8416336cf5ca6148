/*
 * Public-field holder for an album's details. isHires is a boxed Boolean, so it can be null.
 */
package com.vellavio.music.ui.bean;

public class AlbumBean {
    public String pic;
    public String album;
    public String artist;
    public long albumNum;
    public long musicNum;
    public String singerName;
    public String albumCreateTime;
    public Boolean isHires;
    public String path;
}
