/*
 * Thin wrappers over Android's Log where each caller passes its own tag, at debug and info levels.
 */
package com.zenrodor.client.core;

import android.util.Log;

/** Tagged log of the push client. */
public class ULog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
