/*
 * Stores and reads values in one private SharedPreferences file, choosing the typed accessor from
 * the runtime type. put chooses by the value written and get by the default passed, so a read must
 * use a default of the type the key was written with, or the typed getter throws
 * ClassCastException.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取, 值的类型按默认值/写入值的类型
 */
public class PreferenceUtils {

    private static final String FILE_NAME = "app_config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Anything that is not Integer, Boolean, Long or Float, e.g. a Double, is stored as
            // its toString text.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, while the new value is visible to the next get
        // at once.
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getPreferences(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String or null default ends here; a default of any other type, e.g. a Double, fails
        // this cast.
        return sp.getString(key, (String) defaultValue);
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static void clear(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
