/*
 * Thin wrappers that forward dp conversion and screen width to SizeUtil unchanged.
 */
package com.vellavio.music.utils;

import android.content.Context;

public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        return SizeUtil.dp2px(context, dp);
    }

    public static int getScreenW(Context context) {
        return SizeUtil.getScreenWidth(context);
    }
}
