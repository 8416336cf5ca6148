/*
 * Keeps the application context in a static field set by init, so it outlives any single activity.
 */
package com.vellavio.music.utils;

import android.app.Application;
import android.content.Context;

/**
 * 保存应用 Context 供工具类使用
 */
public class RxTool {

    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }
}
