package com.vellavio.music.bean;

import java.io.Serializable;

/**
 * Serializable because SongsBean keeps a list of these and is Serializable.
 */
public class SongFilesBean implements Serializable {


    /**
     * uuid : 武
     * name : 贰
     * catid : 肆
     * size : 伍
     */

    public String uuid;
    public String name;
    public int catid;
    public String size;
}
