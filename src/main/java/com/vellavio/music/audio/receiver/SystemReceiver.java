package com.vellavio.music.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.core.content.ContextCompat;

import com.vellavio.music.base.application.HPApplication;

/**
 * 系统广播：提示消息、线控开关、耳机拔出、短信
 */
public class SystemReceiver {

    /**
     * 提示消息，内容在同名 extra 里
     */
    public static final String ACTION_TOASTMESSAGE = "com.vellavio.toast.message";
    public static final String ACTION_OPENWIREMESSAGE = "com.vellavio.open.wire.message";
    public static final String ACTION_CLOSEWIREMESSAGE = "com.vellavio.close.wire.message";
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private final Context mContext;
    private final HPApplication mHPApplication;
    private SystemReceiverListener mSystemReceiverListener;
    private boolean isRegister = false;

    private final BroadcastReceiver mSystemBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mSystemReceiverListener != null) {
                mSystemReceiverListener.onReceive(context, intent);
            }
        }
    };

    public SystemReceiver(Context context, HPApplication hpApplication) {
        this.mContext = context;
        this.mHPApplication = hpApplication;
    }

    public void registerReceiver(Context context) {
        if (isRegister) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TOASTMESSAGE);
        filter.addAction(ACTION_OPENWIREMESSAGE);
        filter.addAction(ACTION_CLOSEWIREMESSAGE);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(ACTION_SMS_RECEIVED);
        ContextCompat.registerReceiver(context, mSystemBroadcastReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        isRegister = true;
    }

    public void unregisterReceiver(Context context) {
        if (isRegister) {
            context.unregisterReceiver(mSystemBroadcastReceiver);
            isRegister = false;
        }
    }

    public void setSystemReceiverListener(SystemReceiverListener systemReceiverListener) {
        this.mSystemReceiverListener = systemReceiverListener;
    }

    public interface SystemReceiverListener {
        void onReceive(Context context, Intent intent);
    }
}
