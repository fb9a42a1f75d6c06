/*
 * Reads and writes single values in one private SharedPreferences file through static getters and
 * setters keyed by string. A null Context makes each getter return its default and each setter do
 * nothing. Writes use apply, so the in-memory value changes at once while the disk write is queued
 * in the background.
 */
package com.chuanglan.sdk.face.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** The verification's own saved values (certify id cache, agreement). */
public class SpTool {
    private static final String NAME = "cl_face_sdk";

    /**
     * Looked up on each call rather than held in a field; the platform hands back the same
     * instance for the same file name.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return context == null ? def : sp(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null) sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return context == null ? def : sp(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) sp(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return context == null ? def : sp(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) sp(context).edit().putLong(key, value).apply();
    }
}
