// Stand-in for UMeng share: the platform keys. Sharing here goes through the system share sheet,
// so the keys are only kept.
package com.umeng.socialize;

public final class PlatformConfig {

    private static String weixinId;
    private static String fileProvider;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
    }

    public static void setFileProvider(String authority) {
        fileProvider = authority;
    }
}
