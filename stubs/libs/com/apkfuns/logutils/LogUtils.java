// Stand-in for LogUtils (apkfuns): log lines written to android.util.Log.
package com.apkfuns.logutils;

import android.util.Log;

import java.util.Arrays;

public final class LogUtils {

    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** The message followed by the values. */
    public static void e(String msg, Object... args) {
        Log.e(TAG, args == null || args.length == 0 ? String.valueOf(msg) : msg + " " + Arrays.deepToString(args));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void v(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }
}
