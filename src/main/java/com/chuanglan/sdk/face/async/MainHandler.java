package com.chuanglan.sdk.face.async;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public class MainHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        HANDLER.post(r);
    }
}
