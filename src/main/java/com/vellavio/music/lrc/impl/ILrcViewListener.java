/*
 * LrcView calls this on release after a drag, passing the index of the centred row and the row
 * itself.
 */
package com.vellavio.music.lrc.impl;

/**
 * 歌词视图被拖动到某一行时回调
 */
public interface ILrcViewListener {
    void onLrcSought(int newPosition, LrcRow row);
}
