/*
 * Debounces taps with static timestamps, one per kind of action, each compared with its own
 * interval in milliseconds. isFastClick, isA100FastClick and isMemberDialogFastClick record the
 * time on every call, so steady tapping keeps counting as fast. isScanClickTime records the time
 * only when it lets a call through. The start and stop checks leave recording to separate setters,
 * which the caller runs once the action actually happens. Every method synchronizes on the class,
 * so taps from different threads see each other's times.
 */
package com.vellavio.music.utils;

/**
 * 防止连续点击：两次操作间隔小于各自的时长时视为连续点击
 */
public class FastClickUtils {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static final int A100_CLICK_DELAY_TIME = 100;
    private static final int MEMBER_DIALOG_DELAY_TIME = 2000;
    private static final int SCAN_CLICK_DELAY_TIME = 3000;
    private static final int START_STOP_DELAY_TIME = 1000;

    /**
     * These all start at 0, so the first call of each check is not fast.
     */
    private static long lastClickTime;
    private static long lastA100ClickTime;
    private static long lastMemberDialogClickTime;
    private static long lastScanClickTime;
    private static long lastStartClickTime;
    private static long lastStopClickTime;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // For example, with taps at 0, 600 and 1200 ms, the second and third are both fast,
        // because each tap resets the reference.
        boolean fast = now - lastClickTime < MIN_CLICK_DELAY_TIME;
        lastClickTime = now;
        return fast;
    }

    public static synchronized boolean isA100FastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastA100ClickTime < A100_CLICK_DELAY_TIME;
        lastA100ClickTime = now;
        return fast;
    }

    public static synchronized boolean isMemberDialogFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastMemberDialogClickTime < MEMBER_DIALOG_DELAY_TIME;
        lastMemberDialogClickTime = now;
        return fast;
    }

    /**
     * 扫描间隔未到时返回 true
     */
    public static synchronized boolean isScanClickTime() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastScanClickTime < SCAN_CLICK_DELAY_TIME;
        // Rejected calls leave the time alone, so a scan is allowed again 3000 ms after the last
        // accepted one, however often it is tried in between.
        if (!fast) {
            lastScanClickTime = now;
        }
        return fast;
    }

    public static synchronized boolean isFastStartClick() {
        // Only checks the time. If setLastStartClickTime is never called, this stays false.
        return System.currentTimeMillis() - lastStartClickTime < START_STOP_DELAY_TIME;
    }

    public static synchronized void setLastStartClickTime() {
        lastStartClickTime = System.currentTimeMillis();
    }

    public static synchronized boolean isFastStopClick() {
        return System.currentTimeMillis() - lastStopClickTime < START_STOP_DELAY_TIME;
    }

    public static synchronized void setLastStopClickTime() {
        lastStopClickTime = System.currentTimeMillis();
    }
}
