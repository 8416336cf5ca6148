/*
 * The three playback states: playing, paused and stopped.
 */
package com.vellavio.music.sonyplay.player;

/**
 * @Description:当前播放状态
 */
public enum PlayState {
    playing, pause, stop
}
