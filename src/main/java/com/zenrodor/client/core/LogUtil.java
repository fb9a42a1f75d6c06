/*
 * Sends the push client's debug messages to the Android log, each under one fixed tag.
 */
package com.zenrodor.client.core;

import android.util.Log;

/** The push client's log. */
public class LogUtil {
    private static final String TAG = "ZenroDor";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }
}
