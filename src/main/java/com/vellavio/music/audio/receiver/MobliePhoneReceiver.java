/*
 * Turns system phone-state broadcasts into the app's own pause and resume playback broadcasts.
 * Ringing or an active call pauses only when playback is running, and records that in
 * isPausedByCall. Returning to idle resumes only when that flag is set, so music the user had
 * paused stays paused. Flags guard registration, so repeated register or unregister calls have no
 * extra effect.
 */
package com.vellavio.music.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.vellavio.music.base.application.HPApplication;

/**
 * 来电时暂停播放，挂断后恢复由来电暂停的播放
 */
public class MobliePhoneReceiver {

    private final Context mContext;
    private final HPApplication mHPApplication;
    private boolean isRegister = false;
    /**
     * 是否因来电而暂停
     */
    private boolean isPausedByCall = false;

    private final BroadcastReceiver mMobliePhoneBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A missing state extra matches no branch and is ignored.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                // 0: 播放中
                if (mHPApplication.getPlayStatus() == 0) {
                    isPausedByCall = true;
                    // Same string as AudioBroadcastReceiver.ACTION_PAUSEMUSIC.
                    send(context, "com.vellavio.pause.music");
                }
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && isPausedByCall) {
                // Cleared before sending, so a repeated idle broadcast does not resume twice.
                isPausedByCall = false;
                send(context, "com.vellavio.resume.music");
            }
        }
    };

    public MobliePhoneReceiver(Context context, HPApplication hpApplication) {
        this.mContext = context;
        this.mHPApplication = hpApplication;
    }

    private static void send(Context context, String action) {
        Intent intent = new Intent(action);
        // Lets the broadcast also reach receivers in packages that are in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    public void registerReceiver(Context context) {
        if (isRegister) {
            return;
        }
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Exported because the phone-state broadcast comes from the system, not from this app.
        ContextCompat.registerReceiver(context, mMobliePhoneBroadcastReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        isRegister = true;
    }

    public void unregisterReceiver(Context context) {
        if (isRegister) {
            context.unregisterReceiver(mMobliePhoneBroadcastReceiver);
            isRegister = false;
        }
    }
}
