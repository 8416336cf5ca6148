/*
 * Computes next and previous indexes exactly as the order loop mode does, wrapping last to 0 and 0
 * to last, so with two or more items it does not stay on the current one.
 */
package com.vellavio.music.sonyplay.player.playmodel;

import com.vellavio.music.sonyplay.player.bean.AlbumBean;

/**
 * 单曲循环
 *
 */
public class SingleLoopPlayMode extends PlayMode {
	@Override
	public int nextSound(int currPlayingIndex, AlbumBean albumInfo) {
		if(currPlayingIndex < albumInfo.mediaList.size() - 1) {
			return currPlayingIndex + 1;
		}
		return 0;
	}
	@Override
	public int prevSound(int currPlayingIndex, AlbumBean albumInfo) {
		if(currPlayingIndex > 0) {
			return currPlayingIndex - 1;
		}
		return albumInfo.mediaList.size() - 1;
	}
}
