/*
 * Picks neighbouring media indexes for sequential looping: next moves forward and wraps from the
 * last item to 0, and previous moves back and wraps from 0 to the last item.
 */
package com.vellavio.music.sonyplay.player.playmodel;

import com.vellavio.music.sonyplay.player.bean.AlbumBean;

/**
 * 顺序循环播放模式
 *
 */
public class OrderLoopPlayMode extends PlayMode {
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
		// For a four-item list, index 0 goes back to 3; an empty mediaList gives -1.
		return albumInfo.mediaList.size() - 1;
	}
}
