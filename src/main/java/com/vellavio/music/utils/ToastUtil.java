/*
 * Shows short or long toasts through one shared Toast, so a new message replaces the one on
 * screen.
 */
package com.vellavio.music.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.vellavio.music.base.BaseApp;

/**
 * 短提示；不带 Context 的方法用应用的 Context
 */
public class ToastUtil {

    private static Toast mToast;

    public static void showToast(String msg) {
        showToast(BaseApp.instance, msg);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }


    public static void showCustomToast(CharSequence msg) {
        show(BaseApp.instance, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, CharSequence msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (mToast != null) {
            // Cancelling the previous toast makes rapid messages replace each other instead of
            // queueing up.
            mToast.cancel();
        }
        // Always built on the application context, so the static field never keeps an activity
        // alive.
        mToast = Toast.makeText(context.getApplicationContext(), msg, duration);
        mToast.show();
    }
}
