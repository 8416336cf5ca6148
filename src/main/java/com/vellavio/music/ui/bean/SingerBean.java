/*
 * Public-field holder for a singer's details, with album and track counts.
 */
package com.vellavio.music.ui.bean;

public class SingerBean {
    public String pic;
    public String album;
    public String artist;
    public long albumNum;
    public long musicNum;
    public String singerName;
    public String path;
}
