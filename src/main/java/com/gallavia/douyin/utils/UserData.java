/*
 * Keeps two values of the effect module in their own preferences file through one shared instance:
 * whether its resources are marked ready, and a version number. The instance is created on the
 * first getInstance call, so the context passed on later calls is ignored.
 */
package com.gallavia.douyin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** What the effect module keeps across starts: whether its resources are unpacked, and their version. */
public class UserData {
    private static final String PREF = "douyin_user_data";
    private static final String KEY_RESOURCE_READY = "resource_ready";
    private static final String KEY_VERSION = "version";
    private static UserData sInstance;

    private final SharedPreferences mPrefs;

    private UserData(Context context) {
        // The application context is kept rather than the caller's, because the instance lives on
        // in a static field.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static synchronized UserData getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserData(context);
        }
        return sInstance;
    }

    public boolean isResourceReady() {
        return mPrefs.getBoolean(KEY_RESOURCE_READY, false);
    }

    public void setResourceReady(boolean ready) {
        mPrefs.edit().putBoolean(KEY_RESOURCE_READY, ready).apply();
    }

    public void setVersion(int version) {
        mPrefs.edit().putInt(KEY_VERSION, version).apply();
    }
}
