package com.chuanglan.sdk.face;

import android.content.Context;

/** The application context and app id the face verification runs with (set by initWithAppId). */
public class FaceVerifyApplication {
    private static Context context;
    private static String appId;

    public static void init(Context ctx, String id) {
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appId = id;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }
}
