/*
 * Watches connectivity broadcasts and posts the string NET_WORD_CHANGE on the default EventBus
 * only when the network comes back after being lost.
 */
package com.vellavio.music.chs.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化：断网后重新联网时发出 NET_WORD_CHANGE 事件，让界面刷新
 */
public class NetWorkChangReceiver extends BroadcastReceiver {

    /**
     * Posted as a plain String event, so subscribers receive it as a String.
     */
    public static final String NET_WORD_CHANGE = "NET_WORD_CHANGE";

    /**
     * Starts as true, so the first "available" broadcast after registration posts nothing; only a
     * lost-then-regained sequence posts.
     */
    private boolean isHaveNetWord = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only CONNECTIVITY_ACTION is handled; other actions delivered here are ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network counts as offline.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            if (!isHaveNetWord) {
                //断网到联网，刷新界面
                isHaveNetWord = true;
                EventBus.getDefault().post(NET_WORD_CHANGE);
            }
        } else {
            isHaveNetWord = false;
        }
    }
}
