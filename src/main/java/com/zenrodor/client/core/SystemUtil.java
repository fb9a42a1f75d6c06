package com.zenrodor.client.core;

import android.content.Context;
import android.provider.Settings;

/** Device facts the channels report. */
public class SystemUtil {
    /** The device's id: apps may not read the IMEI, so this is the Android id ("" if none). */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
