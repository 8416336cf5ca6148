/*
 * Hands the integer "msg" extra of each received broadcast to TypeActivity.RecToJSData;
 * Bundle.getInt yields 0 when that key is absent.
 */
package com.vellavio.music.chs.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellavio.music.chs.activity.TypeActivity;

public class DataBroadcaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        int noti_data = bundle.getInt("msg");

        TypeActivity.RecToJSData(noti_data);
    }
}
