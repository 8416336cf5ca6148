/*
 * Strategy for choosing the next or previous track index from the current index and the album.
 */
package com.vellavio.music.sonyplay.player.playmodel;

import com.vellavio.music.sonyplay.player.bean.AlbumBean;

/**
 * 播放模式：由当前位置求下一首/上一首的位置
 */
public abstract class PlayMode {

    public abstract int nextSound(int currPlayingIndex, AlbumBean albumInfo);

    public abstract int prevSound(int currPlayingIndex, AlbumBean albumInfo);
}
