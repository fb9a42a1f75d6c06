/*
 * Stores and reads single values in one private preferences file. put picks the typed writer by
 * the runtime class of the value, and get picks the typed reader by the class of the default.
 * Anything that is not an Integer, Boolean, Long or Float is stored as its toString text, so a
 * value must be read back with a default of the same type it was written with.
 */
package com.gallavia.douyin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Typed shared preferences: put stores by the value's type, get reads by the default's type. */
public class SPUtils {
    private static final String PREF = "douyin_sp";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor e = prefs(context).edit();
        if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            // Doubles, Strings and any other objects end up here as text, so reading them back
            // needs a String or null default.
            e.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        e.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences p = prefs(context);
        if (defaultValue instanceof Integer) {
            return p.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return p.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return p.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return p.getFloat(key, (Float) defaultValue);
        }
        // A String or null default returns the stored text. Any other default type, such as a
        // Double, is also turned into text here, so the result is then a String and not that type.
        return p.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
