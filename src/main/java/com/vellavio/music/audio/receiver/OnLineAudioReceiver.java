package com.vellavio.music.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.vellavio.music.base.application.HPApplication;

/**
 * 在线歌曲下载进度与出错广播，DownloadMessage 在 "com.vellavio.dm.key" 里
 */
public class OnLineAudioReceiver {

    public static final String ACTION_ONLINEMUSICDOWNLOADING = "com.vellavio.online.music.downloading";
    public static final String ACTION_ONLINEMUSICERROR = "com.vellavio.online.music.error";

    private final Context mContext;
    private final HPApplication mHPApplication;
    private OnlineAudioReceiverListener mOnlineAudioReceiverListener;
    private boolean isRegister = false;

    private final BroadcastReceiver mOnlineAudioBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mOnlineAudioReceiverListener != null) {
                mOnlineAudioReceiverListener.onReceive(context, intent);
            }
        }
    };

    public OnLineAudioReceiver(Context context, HPApplication hpApplication) {
        this.mContext = context;
        this.mHPApplication = hpApplication;
    }

    public void registerReceiver(Context context) {
        if (isRegister) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ONLINEMUSICDOWNLOADING);
        filter.addAction(ACTION_ONLINEMUSICERROR);
        ContextCompat.registerReceiver(context, mOnlineAudioBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isRegister = true;
    }

    public void unregisterReceiver(Context context) {
        if (isRegister) {
            context.unregisterReceiver(mOnlineAudioBroadcastReceiver);
            isRegister = false;
        }
    }

    public void setOnlineAudioReceiverListener(OnlineAudioReceiverListener onlineAudioReceiverListener) {
        this.mOnlineAudioReceiverListener = onlineAudioReceiverListener;
    }

    public interface OnlineAudioReceiverListener {
        void onReceive(Context context, Intent intent);
    }
}
