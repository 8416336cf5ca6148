package com.vellavio.music.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.vellavio.music.base.application.HPApplication;

/**
 * 通知栏按钮广播 (PendingIntent 的 action)
 */
public class NotificationReceiver {

    public static final String NOTIFIATION_APP_PLAYMUSIC = "com.vellavio.notifiation.app.playmusic";
    public static final String NOTIFIATION_APP_PAUSEMUSIC = "com.vellavio.notifiation.app.pausemusic";
    public static final String NOTIFIATION_APP_NEXTMUSIC = "com.vellavio.notifiation.app.nextmusic";
    public static final String NOTIFIATION_APP_PREMUSIC = "com.vellavio.notifiation.app.premusic";

    private final Context mContext;
    private final HPApplication mHPApplication;
    private NotificationReceiverListener mNotificationReceiverListener;
    private boolean isRegister = false;

    private final BroadcastReceiver mNotificationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mNotificationReceiverListener != null) {
                mNotificationReceiverListener.onReceive(context, intent);
            }
        }
    };

    public NotificationReceiver(Context context, HPApplication hpApplication) {
        this.mContext = context;
        this.mHPApplication = hpApplication;
    }

    public void registerReceiver(Context context) {
        if (isRegister) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFIATION_APP_PLAYMUSIC);
        filter.addAction(NOTIFIATION_APP_PAUSEMUSIC);
        filter.addAction(NOTIFIATION_APP_NEXTMUSIC);
        filter.addAction(NOTIFIATION_APP_PREMUSIC);
        ContextCompat.registerReceiver(context, mNotificationBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isRegister = true;
    }

    public void unregisterReceiver(Context context) {
        if (isRegister) {
            context.unregisterReceiver(mNotificationBroadcastReceiver);
            isRegister = false;
        }
    }

    public void setNotificationReceiverListener(NotificationReceiverListener notificationReceiverListener) {
        this.mNotificationReceiverListener = notificationReceiverListener;
    }

    public interface NotificationReceiverListener {
        void onReceive(Context context, Intent intent);
    }
}
