package com.vellavio.music.audio.model;

import java.io.Serializable;

/**
 * Player state handed between the service and the screens (intent extra "com.vellavio.am.key").
 */
public class AudioMessage implements Serializable {
    public static final String KEY = "com.vellavio.am.key";
    public static final String DIALOG_KEY = "com.vellavio.am.dialog.key";

    public AudioInfo audioInfo;
    /**
     * 播放进度 (ms)
     */
    public long playProgress;
    /**
     * 歌曲时长 (ms)
     */
    public int playDuration;
    /**
     * 已缓冲到的位置 (ms)
     */
    public int currBuffProgress;
    public int totalProgress;

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public long getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(long playProgress) {
        this.playProgress = playProgress;
    }
}
