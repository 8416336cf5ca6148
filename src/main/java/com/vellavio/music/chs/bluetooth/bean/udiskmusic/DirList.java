package com.vellavio.music.chs.bluetooth.bean.udiskmusic;

import java.util.ArrayList;
import java.util.List;

/**
 * U 盘里的一个目录和它的歌曲
 */
public class DirList {
    public String dir_Name;
    public List<MusicList> musicList = new ArrayList<>();

    public String getDir_Name() {
        return dir_Name;
    }

    public void setDir_Name(String dir_Name) {
        this.dir_Name = dir_Name;
    }

    public List<MusicList> getMusicList() {
        return musicList;
    }
}
