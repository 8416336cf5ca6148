package com.vellavio.music.audio.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.vellavio.music.base.application.HPApplication;

/**
 * 在线歌曲下载进度与出错广播，DownloadMessage 在 "com.vellavio.dm.key" 里
 */
public class OnLineAudioReceiver extends ActionReceiver {

    public static final String ACTION_ONLINEMUSICDOWNLOADING = "com.vellavio.online.music.downloading";
    public static final String ACTION_ONLINEMUSICERROR = "com.vellavio.online.music.error";

    private OnlineAudioReceiverListener mOnlineAudioReceiverListener;

    public OnLineAudioReceiver(Context context, HPApplication hpApplication) {
        super(ContextCompat.RECEIVER_NOT_EXPORTED, ACTION_ONLINEMUSICDOWNLOADING, ACTION_ONLINEMUSICERROR);
    }

    @Override
    void dispatch(Context context, Intent intent) {
        if (mOnlineAudioReceiverListener != null) {
            mOnlineAudioReceiverListener.onReceive(context, intent);
        }
    }

    public void setOnlineAudioReceiverListener(OnlineAudioReceiverListener onlineAudioReceiverListener) {
        this.mOnlineAudioReceiverListener = onlineAudioReceiverListener;
    }

    public interface OnlineAudioReceiverListener {
        void onReceive(Context context, Intent intent);
    }
}
