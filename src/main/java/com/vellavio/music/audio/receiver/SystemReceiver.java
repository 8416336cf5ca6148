package com.vellavio.music.audio.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import androidx.core.content.ContextCompat;

import com.vellavio.music.base.application.HPApplication;

/**
 * 系统广播：提示消息、线控开关、耳机拔出、短信
 */
public class SystemReceiver extends ActionReceiver {

    /**
     * 提示消息，内容在同名 extra 里
     */
    public static final String ACTION_TOASTMESSAGE = "com.vellavio.toast.message";
    public static final String ACTION_OPENWIREMESSAGE = "com.vellavio.open.wire.message";
    public static final String ACTION_CLOSEWIREMESSAGE = "com.vellavio.close.wire.message";
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private SystemReceiverListener mSystemReceiverListener;

    public SystemReceiver(Context context, HPApplication hpApplication) {
        super(ContextCompat.RECEIVER_NOT_EXPORTED, ACTION_TOASTMESSAGE, ACTION_OPENWIREMESSAGE, ACTION_CLOSEWIREMESSAGE,
                AudioManager.ACTION_AUDIO_BECOMING_NOISY, ACTION_SMS_RECEIVED);
    }

    @Override
    void dispatch(Context context, Intent intent) {
        if (mSystemReceiverListener != null) {
            mSystemReceiverListener.onReceive(context, intent);
        }
    }

    public void setSystemReceiverListener(SystemReceiverListener systemReceiverListener) {
        this.mSystemReceiverListener = systemReceiverListener;
    }

    public interface SystemReceiverListener {
        void onReceive(Context context, Intent intent);
    }
}
