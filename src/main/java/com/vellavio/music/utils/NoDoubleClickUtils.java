/*
 * Debounces taps with one timestamp shared by every caller in the process.
 */
package com.vellavio.music.utils;

public class NoDoubleClickUtils {

    private static final int SPACE_TIME = 500;
    private static long lastClickTime;

    /**
     * 距上次点击不到 500ms 时返回 true
     */
    public static synchronized boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        boolean isDouble = now - lastClickTime < SPACE_TIME;
        // Updated on every call, even a rejected one, so taps 300ms apart keep being rejected.
        lastClickTime = now;
        return isDouble;
    }
}
