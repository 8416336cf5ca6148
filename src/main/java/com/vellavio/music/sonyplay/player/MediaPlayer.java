/*
 * Holds one android.media.MediaPlayer. release clears the field, so later seekTo and release calls
 * are ignored and getMediaPlayer returns null.
 */
package com.vellavio.music.sonyplay.player;

/**
 * 播放器：持有 android.media.MediaPlayer
 */
public class MediaPlayer {

    private android.media.MediaPlayer mediaPlayer;

    public MediaPlayer() {
        mediaPlayer = new android.media.MediaPlayer();
    }

    public android.media.MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
