package com.gallavia.douyin.presenter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the effect choices of the beauty panel between sessions (EffectFragment saves and
 * recovers them): the filter and its intensity, and per effect type whether it is on and how
 * strongly.
 */
public class EffectPresenter {
    /** Effect type ids of the panel's tabs. */
    public static final int TYPE_BEAUTY = 65536;
    public static final int TYPE_MAKEUP = 131072;

    private static final String PREF = "douyin_effect_last";
    private static final String KEY_FILTER_PATH = "filter_path";
    private static final String KEY_FILTER_INTENSITY = "filter_intensity";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public String getLastTimeFilterPath(Context context) {
        return prefs(context).getString(KEY_FILTER_PATH, "");
    }

    public float getLastTimeFilterIntensity(Context context) {
        return prefs(context).getFloat(KEY_FILTER_INTENSITY, 0f);
    }

    public void saveLastTimeFilter(Context context, String path, float intensity) {
        prefs(context).edit().putString(KEY_FILTER_PATH, path == null ? "" : path)
                .putFloat(KEY_FILTER_INTENSITY, intensity).apply();
    }

    public boolean getLastTimeEnable(Context context, int type) {
        return prefs(context).getBoolean("enable_" + type, false);
    }

    public float getLastTimeIntensity(Context context, int type) {
        return prefs(context).getFloat("intensity_" + type, 0f);
    }

    public void saveLastTime(Context context, int type, boolean enable, float intensity) {
        prefs(context).edit().putBoolean("enable_" + type, enable)
                .putFloat("intensity_" + type, intensity).apply();
    }
}
