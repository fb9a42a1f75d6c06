package com.gallavia.douyin.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/** Facts about the device the effects run on. */
public class AppUtils {

    /** A TV has no orientation sensor worth reading: its picture stays upright. */
    public static boolean isTv(Context context) {
        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
