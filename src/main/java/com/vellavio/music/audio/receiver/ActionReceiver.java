package com.vellavio.music.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * What the app's receivers share: registers once for its actions, forwards each broadcast to the
 * subclass's listener, and unregisters only when registered.
 */
public abstract class ActionReceiver {
    private final int mFlags;
    private final String[] mActions;
    private boolean isRegister = false;

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatch(context, intent);
        }
    };

    ActionReceiver(int flags, String... actions) {
        mFlags = flags;
        mActions = actions;
    }

    /** Hands the broadcast to the listener, if one is set. */
    abstract void dispatch(Context context, Intent intent);

    public void registerReceiver(Context context) {
        if (isRegister) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : mActions) {
            filter.addAction(action);
        }
        ContextCompat.registerReceiver(context, mBroadcastReceiver, filter, mFlags);
        isRegister = true;
    }

    public void unregisterReceiver(Context context) {
        if (isRegister) {
            context.unregisterReceiver(mBroadcastReceiver);
            isRegister = false;
        }
    }
}
