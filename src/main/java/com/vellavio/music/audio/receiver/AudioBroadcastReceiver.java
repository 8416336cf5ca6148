/*
 * Receives the playback broadcasts that pass between player and screens and hands each one
 * unchanged to a single listener. They cover play, pause, resume, next, previous, seek, progress,
 * finish and related updates. ActionReceiver does the registering. Every action in ACTIONS shares
 * one filter, so the listener must branch on intent.getAction().
 */
package com.vellavio.music.audio.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.vellavio.music.base.application.HPApplication;

/**
 * 音频广播：播放器与界面之间的播放状态消息
 */
public class AudioBroadcastReceiver extends ActionReceiver {

    /**
     * These strings must match the senders exactly; AudioPlayerManager and MobliePhoneReceiver
     * write some of them as literals.
     */
    public static final String ACTION_NULLMUSIC = "com.vellavio.null.music";
    public static final String ACTION_INITMUSIC = "com.vellavio.init.music";
    public static final String ACTION_PLAYMUSIC = "com.vellavio.play.music";
    public static final String ACTION_PAUSEMUSIC = "com.vellavio.pause.music";
    public static final String ACTION_RESUMEMUSIC = "com.vellavio.resume.music";
    public static final String ACTION_NEXTMUSIC = "com.vellavio.next.music";
    public static final String ACTION_PREMUSIC = "com.vellavio.pre.music";
    public static final String ACTION_SERVICE_PLAYMUSIC = "com.vellavio.service.play.music";
    public static final String ACTION_SERVICE_PLAYWAITMUSIC = "com.vellavio.service.play.music_wait";
    public static final String ACTION_SERVICE_PAUSEMUSIC = "com.vellavio.service.pause.music";
    public static final String ACTION_SERVICE_RESUMEMUSIC = "com.vellavio.service.resume.music";
    public static final String ACTION_SERVICE_PLAYINGMUSIC = "com.vellavio.service.playing.music";
    public static final String ACTION_SERVICE_STARTPLAYMUSIC = "com.vellavio.service.start.play.music";
    public static final String ACTION_SERVICE_PLAYFINISHMUSIC = "com.vellavio.service.playfinish.music";
    public static final String ACTION_LIKEUPDATEMUSIC = "com.vellavio.like.update.music";
    public static final String ACTION_SINGERPICLOADED = "com.vellavio.singerpic.loaded";
    public static final String ACTION_SEEKTOMUSIC = "com.zlm.hp.seekto.music";
    public static final String ACTION_SERVICE_SEEKTOMUSIC = "com.zlm.hp.service.seekto.music";
    public static final String ACTION_MUSIC_DIALOG = "ACTION_MUSIC_DIALOG";

    /**
     * An action declared above but left out of this array is never received, so each new action
     * must be added here as well.
     */
    private static final String[] ACTIONS = {ACTION_NULLMUSIC, ACTION_INITMUSIC, ACTION_PLAYMUSIC, ACTION_PAUSEMUSIC,
            ACTION_RESUMEMUSIC, ACTION_NEXTMUSIC, ACTION_PREMUSIC, ACTION_SERVICE_PLAYMUSIC, ACTION_SERVICE_PLAYWAITMUSIC,
            ACTION_SERVICE_PAUSEMUSIC, ACTION_SERVICE_RESUMEMUSIC, ACTION_SERVICE_PLAYINGMUSIC,
            ACTION_SERVICE_STARTPLAYMUSIC, ACTION_SERVICE_PLAYFINISHMUSIC, ACTION_LIKEUPDATEMUSIC, ACTION_SINGERPICLOADED,
            ACTION_SEEKTOMUSIC, ACTION_SERVICE_SEEKTOMUSIC, ACTION_MUSIC_DIALOG};

    private AudioReceiverListener mAudioReceiverListener;

    public AudioBroadcastReceiver(Context context, HPApplication hpApplication) {
        // Registered not exported, so broadcasts from other apps are not delivered.
        super(ContextCompat.RECEIVER_NOT_EXPORTED, ACTIONS);
    }

    @Override
    void dispatch(Context context, Intent intent) {
        // Broadcasts arriving while no listener is set are dropped.
        if (mAudioReceiverListener != null) {
            mAudioReceiverListener.onReceive(context, intent);
        }
    }

    public AudioReceiverListener getAudioReceiverListener() {
        return mAudioReceiverListener;
    }

    public void setAudioReceiverListener(AudioReceiverListener audioReceiverListener) {
        // Only one listener is kept; setting another replaces it.
        this.mAudioReceiverListener = audioReceiverListener;
    }

    public interface AudioReceiverListener {
        void onReceive(Context context, Intent intent);
    }
}
