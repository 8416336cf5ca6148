package com.vellavio.music.sonyplay.player.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 专辑类(专辑里有多个媒体)
 *
 */
public abstract class AlbumBean<T extends MediaBean> implements Serializable{


	/**
	 * 当前播放的媒体index
	 */
	public int curPlayIndex;

	/**
	 * 媒体集合
	 */
	public List<T> mediaList;
}
