// Stand-in for AMap location: the client options; the app only declares a field of them.
package com.amap.api.location;

public class AMapLocationClientOption {
}
