/*
 * Public-field holder for one track. isHires is boxed, so it can be null.
 */
package com.vellavio.music.ui.bean;

public class MusicBean {
    public String singerName;
    public int duration;
    public String name;
    public Boolean isHires;
    public long size;
    public String path;
    public String artist;
    public String album;
}
