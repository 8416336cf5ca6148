// Stand-in for the m08 DSP library: small helpers; the app uses its toast.
package com.ap.mt.m08.util;

import android.content.Context;

public class ToolsUtil {

    public static void Toast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }
}
