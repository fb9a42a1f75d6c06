/*
 * Sends the effect module's debug, info and error messages to Android's log, all under the one tag
 * EffectModule.
 */
package com.gallavia.douyin.library;

import android.util.Log;

/** Logging of the effect module under one tag. */
public class LogUtils {
    private static final String TAG = "EffectModule";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
