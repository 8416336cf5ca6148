// Stand-in for iFlytek speech: names an engine resource file (a wake-word model) for the engine.
package com.iflytek.cloud.util;

import android.content.Context;

public final class ResourceUtil {

    public enum RESOURCE_TYPE {
        assets, res, path
    }

    private ResourceUtil() {
    }

    /** "type|path", e.g. "assets|ivw/x.jet". */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type.name() + "|" + path;
    }
}
