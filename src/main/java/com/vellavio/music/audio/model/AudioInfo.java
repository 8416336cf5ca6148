package com.vellavio.music.audio.model;

import com.vellavio.music.bean.SongsBean;

import java.io.Serializable;

/**
 * One track of the play list: the server's song plus what the player needs to play it
 * (online url or downloaded file).
 */
public class AudioInfo implements Serializable {
    /**
     * 本地歌曲
     */
    public static final int TYPE_LOCAL = 1;

    public SongsBean songsBean;
    public String uuid;
    public String songName;
    public String singerName;
    public String downloadUrl;
    /**
     * 免费歌曲
     */
    public boolean isfFree;
    /**
     * 1: 本地文件
     */
    public int type;
    /**
     * "1": 免费
     */
    public String catId;
    public String fileExt;
    public String filePath;
    public int status;
    public long duration;

    public SongsBean getSongsBean() {
        return songsBean;
    }

    public void setSongsBean(SongsBean songsBean) {
        this.songsBean = songsBean;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }
}
