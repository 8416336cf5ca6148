/*
 * Reports the active network's ConnectivityManager type, or -1 when the context or connectivity
 * service is null, or when no network is connected.
 */
package com.vellavio.music.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWork {

    /**
     * 当前网络类型 (ConnectivityManager.TYPE_*)，无网络返回 -1
     */
    public static int getNetWorkInfo(Context context) {
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Returned unchanged, so it is compared against constants such as
        // ConnectivityManager.TYPE_WIFI.
        return info.getType();
    }
}
