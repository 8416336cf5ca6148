package com.vellavio.music.audio.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.vellavio.music.base.application.HPApplication;

/**
 * 通知栏按钮广播 (PendingIntent 的 action)
 */
public class NotificationReceiver extends ActionReceiver {

    public static final String NOTIFIATION_APP_PLAYMUSIC = "com.vellavio.notifiation.app.playmusic";
    public static final String NOTIFIATION_APP_PAUSEMUSIC = "com.vellavio.notifiation.app.pausemusic";
    public static final String NOTIFIATION_APP_NEXTMUSIC = "com.vellavio.notifiation.app.nextmusic";
    public static final String NOTIFIATION_APP_PREMUSIC = "com.vellavio.notifiation.app.premusic";

    private NotificationReceiverListener mNotificationReceiverListener;

    public NotificationReceiver(Context context, HPApplication hpApplication) {
        super(ContextCompat.RECEIVER_NOT_EXPORTED, NOTIFIATION_APP_PLAYMUSIC, NOTIFIATION_APP_PAUSEMUSIC,
                NOTIFIATION_APP_NEXTMUSIC, NOTIFIATION_APP_PREMUSIC);
    }

    @Override
    void dispatch(Context context, Intent intent) {
        if (mNotificationReceiverListener != null) {
            mNotificationReceiverListener.onReceive(context, intent);
        }
    }

    public void setNotificationReceiverListener(NotificationReceiverListener notificationReceiverListener) {
        this.mNotificationReceiverListener = notificationReceiverListener;
    }

    public interface NotificationReceiverListener {
        void onReceive(Context context, Intent intent);
    }
}
