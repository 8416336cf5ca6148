/*
 * Saves and reads single values in one private shared-preferences file, choosing the typed put or
 * get call from the runtime type of the value or default passed in. Both methods share one lazily
 * opened static handle.
 */
package com.vellavio.medialibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    private static final String PREFERENCE_NAME = "com.vellavio.library";
    /**
     * Set by whichever method runs first; later contexts are not used to reopen it.
     */
    private static SharedPreferences preferences;


    public static void saveValue(Context context, String key, Object data) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Null or another type such as Double writes nothing, though commit still runs.
        if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        }
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    public static Object getValue(Context context, String key, Object defData) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        // Example: a default of 0 reads an int; a null or Double default returns null.
        if (defData instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defData);
        } else if (defData instanceof Integer) {
            return preferences.getInt(key, (Integer) defData);
        } else if (defData instanceof String) {
            return preferences.getString(key, (String) defData);
        } else if (defData instanceof Float) {
            return preferences.getFloat(key, (Float) defData);
        } else if (defData instanceof Long) {
            return preferences.getLong(key, (Long) defData);
        }
        return null;
    }


}
