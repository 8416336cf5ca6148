// Stand-in for the m08 DSP library: opens the main screen of an installed app.
package com.ap.mt.m08.operation;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class CommonUtil {

    /** Starts the launcher activity of packageName; logs and does nothing if it has none. */
    public static void ReadMainActiviy(String packageName, Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Log.w("CommonUtil", "no launcher activity in " + packageName);
            return;
        }
        activity.startActivity(intent);
    }
}
