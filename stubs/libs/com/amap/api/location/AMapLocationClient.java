// Stand-in for AMap location: the location client; the app only keeps one and destroys it.
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {

    public AMapLocationClient(Context context) {
    }

    public void onDestroy() {
    }
}
