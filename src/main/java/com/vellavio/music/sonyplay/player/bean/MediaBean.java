package com.vellavio.music.sonyplay.player.bean;

import java.io.Serializable;

/**
 * 媒体类(对象的最小单位)
 *
 */
public abstract class MediaBean implements Serializable{


	/**
	 * 播放链接
	 */
	public String mediaUrl;

}
