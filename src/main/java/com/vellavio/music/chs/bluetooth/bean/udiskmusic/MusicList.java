package com.vellavio.music.chs.bluetooth.bean.udiskmusic;

/**
 * U 盘里的一首歌：歌曲索引和歌名
 */
public class MusicList {
    public int m_nSongIndex;
    public String title;

    public void setM_nSongIndex(int m_nSongIndex) {
        this.m_nSongIndex = m_nSongIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
