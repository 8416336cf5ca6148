/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. Writes go through
 * put, which picks the typed editor method from the value's runtime class and commits with apply;
 * reads go straight to the typed getters. Each getter must match the type a key was written with.
 */
package com.vellavio.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellavio.medialibrary.constants.PreferencesConstants;
import com.vellavio.music.base.BaseApp;

/**
 * The app's preferences store (one private file), opened on the application context. The chs screens
 * import it as SPUtil.
 */
public class SharedPreferencesUtil {
    /**
     * Preference keys re-exported from PreferencesConstants so screens in this module need only
     * import this class.
     */
    public static final String ADDRESS_RESTORE = PreferencesConstants.ADDRESS_RESTORE;
    public static final String ADDRESS_ABROAD = PreferencesConstants.ADDRESS_ABROAD;
    public static final String ADDRESS_ABROAD_IP = PreferencesConstants.ADDRESS_ABROAD_IP;

    private static final String PREFERENCE_NAME = "com.vellavio.music";
    private static SharedPreferencesUtil sInstance;
    private final SharedPreferences preferences;

    private SharedPreferencesUtil(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getsInstance() {
        if (sInstance == null) {
            // Needs BaseApp.instance to be set, so the first call must come after the application
            // object exists.
            sInstance = new SharedPreferencesUtil(BaseApp.instance.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String; anything else is stored as its text.
     */
    public void put(String key, Object value) {
        // A fresh editor per call, so each put is committed on its own.
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value passed to putString removes the key, so a later getString returns its
            // default.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the change.
        editor.apply();
    }

    public void putString(String key, String value) {
        // A String falls through to the else branch of put.
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public String getString(String key, String defValue) {
        // The typed getters throw ClassCastException when a key holds another type: after put("x",
        // 5L), getInt("x", 0) fails, because an Integer check never matches a Long.
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
