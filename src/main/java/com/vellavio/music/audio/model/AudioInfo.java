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
    private String uuid;
    private String songName;
    private String singerName;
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

    /** The song's own uuid, name and artist unless set here. */
    public String getUuid() {
        return uuid != null || songsBean == null ? uuid : songsBean.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSongName() {
        return songName != null || songsBean == null ? songName : songsBean.name;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSingerName() {
        return singerName != null || songsBean == null ? singerName : songsBean.artist;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }
}
