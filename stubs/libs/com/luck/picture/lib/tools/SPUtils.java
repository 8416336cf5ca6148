// Stand-in for PictureSelector 2.x: its small SharedPreferences wrapper, which the app uses
// for its own settings.
package com.luck.picture.lib.tools;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtils {

    private static SPUtils instance;
    private final SharedPreferences preferences;

    private SPUtils(Context context) {
        preferences = context.getSharedPreferences("picture_sp_utils", Context.MODE_PRIVATE);
    }

    /** The preferences of the running application. */
    public static synchronized SPUtils getInstance() {
        if (instance == null) instance = new SPUtils(ActivityThread.currentApplication());
        return instance;
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
