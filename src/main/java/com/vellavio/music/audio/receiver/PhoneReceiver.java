package com.vellavio.music.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.vellavio.music.base.application.HPApplication;

/**
 * 耳机线控：拔出耳机时暂停，线控按键切换播放/上一首/下一首
 */
public class PhoneReceiver {

    private boolean isRegister = false;

    private final BroadcastReceiver mPhoneBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state") && intent.getIntExtra("state", 0) == 0) {
                    send(context, "com.vellavio.pause.music");
                }
            } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
                    return;
                }
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        send(context, "com.vellavio.next.music");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        send(context, "com.vellavio.pre.music");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        send(context, "com.vellavio.pause.music");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        send(context, "com.vellavio.resume.music");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        // 0: 播放中
                        send(context, ((HPApplication) context.getApplicationContext()).getPlayStatus() == 0
                                ? "com.vellavio.pause.music" : "com.vellavio.resume.music");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private static void send(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    public void registerReceiver(Context context) {
        if (isRegister) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        ContextCompat.registerReceiver(context, mPhoneBroadcastReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        isRegister = true;
    }

    public void unregisterReceiver(Context context) {
        if (isRegister) {
            context.unregisterReceiver(mPhoneBroadcastReceiver);
            isRegister = false;
        }
    }
}
