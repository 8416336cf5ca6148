/*
 * Passes dp-to-pixel conversion through to SizeUtil.dp2px for both float and int values.
 */
package com.vellavio.music.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dpTopx(Context context, float dp) {
        return SizeUtil.dp2px(context, dp);
    }

    public static int dpTopx(Context context, int dp) {
        return SizeUtil.dp2px(context, dp);
    }
}
