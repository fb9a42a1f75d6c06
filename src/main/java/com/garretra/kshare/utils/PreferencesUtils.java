package com.garretra.kshare.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garretra.kshare.KShareApplication;

/**
 * The app's key/value settings (SharedPreferences). The "Writeable" variants read and write the same file
 * (callers save a key with one variant and read it with the other); child-mode, mask and try-listen flags live there too.
 */
public class PreferencesUtils {
    public static final String PREF_NAME = "kshare_preferences";
    public static final String PREF_NAME_WRITEABLE = "kshare_preferences_writeable";

    private static final String KEY_CHILD_MODE_PASS = "child_mode_pass";
    private static final String KEY_CHILD_MODE_TIP = "child_mode_tip";
    private static final String KEY_TRIED_SHICHANG = "tried_shichang";
    private static final String KEY_SHICHANG_QIPAO = "shichang_qipao";

    /** A null context (a fragment's constructor passes getActivity() before attach) reads the app's file. */
    private static SharedPreferences prefs(Context context) {
        return (context == null ? app() : context).getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences writeable(Context context) {
        return prefs(context);
    }

    private static Context app() {
        return KShareApplication.getInstance();
    }

    public static boolean containsPref(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void removePref(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static boolean loadPrefBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void savePrefBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int loadPrefInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void savePrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long loadPrefLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void savePrefLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String loadPrefString(Context context, String key) {
        return loadPrefString(context, key, null);
    }

    public static String loadPrefString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void savePrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean loadPrefBooleanWriteable(Context context, String key, boolean def) {
        return writeable(context).getBoolean(key, def);
    }

    public static void savePrefBooleanWriteable(Context context, String key, boolean value) {
        writeable(context).edit().putBoolean(key, value).apply();
    }

    public static long loadPrefLongWriteable(Context context, String key, long def) {
        return writeable(context).getLong(key, def);
    }

    public static void savePrefLongWriteable(Context context, String key, long value) {
        writeable(context).edit().putLong(key, value).apply();
    }

    public static String loadPrefStringWriteable(Context context, String key, String def) {
        return writeable(context).getString(key, def);
    }

    public static void savePrefStringWriteable(Context context, String key, String value) {
        writeable(context).edit().putString(key, value).apply();
    }

    /** Key of the "mask this user's messages" flag of one user. */
    public static String getMaskKey(String uid) {
        return "mask_user_" + uid;
    }

    /** Child mode is on while a child-mode password is set. */
    public static boolean isChildMode() {
        return getChildModePass() != null;
    }

    public static String getChildModePass() {
        return loadPrefString(app(), KEY_CHILD_MODE_PASS, null);
    }

    /** Sets the child-mode password (child mode on), or with null removes it (child mode off). */
    public static void setChildModePass(String pass) {
        if (pass == null) removePref(app(), KEY_CHILD_MODE_PASS);
        else savePrefString(app(), KEY_CHILD_MODE_PASS, pass);
    }

    /** Time (ms) the child-mode tip last showed, 0 if never. */
    public static long getChildModeTip() {
        return loadPrefLong(app(), KEY_CHILD_MODE_TIP, 0L);
    }

    public static void setChildModeTip() {
        savePrefLong(app(), KEY_CHILD_MODE_TIP, System.currentTimeMillis());
    }

    public static boolean triedShiChang() {
        return loadPrefBoolean(app(), KEY_TRIED_SHICHANG, false);
    }

    public static void setTriedShiChang() {
        savePrefBoolean(app(), KEY_TRIED_SHICHANG, true);
    }

    /** Whether the try-listen bubble has been shown already. */
    public static boolean showShiChangQiPao() {
        return loadPrefBoolean(app(), KEY_SHICHANG_QIPAO, false);
    }

    public static void setShiChangQiPao() {
        savePrefBoolean(app(), KEY_SHICHANG_QIPAO, true);
    }
}
