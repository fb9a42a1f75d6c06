/*
 * Answers screen-size questions from the display metrics, read anew on every call from the
 * application's resources, or from the system's when the application instance is null. Widths take
 * the shorter side and heights the longer side, so results stay the same in either orientation.
 * The dp and px conversions, the bar heights and the video scale type all build on these metrics.
 * The static Activity helpers instead measure that activity's window as it is currently rotated.
 */
package com.garretra.kshare.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garretra.kshare.KShareApplication;

/**
 * Screen metrics of the device: sizes, density, dp/px conversion, bar heights, and the room video's scale
 * type chosen from the screen's aspect ratio.
 */
public class UIUtil {
    private static UIUtil instance;

    /** How much of the screen a room's video takes: full-width square, square less 40dp, 4:3 less 40dp. */
    public enum VideoSmartScaleType {
        TypeOne, TypeTwo, TypeThree
    }

    /**
     * Lazily created and synchronized so two threads get one instance; it holds no fields, so each
     * value comes from the current metrics.
     */
    public static synchronized UIUtil getInstance() {
        if (instance == null) instance = new UIUtil();
        return instance;
    }

    private static Context context() {
        return KShareApplication.getInstance();
    }

    public DisplayMetrics getDisplayMetrics() {
        Context c = context();
        return c != null ? c.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public int getmScreenWidth() {
        DisplayMetrics dm = getDisplayMetrics();
        // A 1920x1080 landscape display gives 1080 here, and 1080 in portrait too.
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public int getmScreenHeight() {
        DisplayMetrics dm = getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** Height of the whole display, system bars included. */
    public int getRealHeight() {
        Context c = context();
        if (c != null) {
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                // getRealMetrics counts the area under the system bars, which getMetrics leaves
                // out; this falls back to that smaller usable height when there is no context or
                // window manager.
                wm.getDefaultDisplay().getRealMetrics(dm);
                return Math.max(dm.widthPixels, dm.heightPixels);
            }
        }
        return getmScreenHeight();
    }

    public float getDensity() {
        return getDisplayMetrics().density;
    }

    /** The screen's width in dp. */
    public int getDPScreenWidth() {
        // Truncates: 1080 px at density 2.75 is 392.7 dp, returned as 392.
        return (int) (getmScreenWidth() / getDensity());
    }

    /** The screen's height in dp. */
    public int getDPScreenHeight() {
        return (int) (getmScreenHeight() / getDensity());
    }

    public int getDimensionPixelSize(int dimenId) {
        Context c = context();
        return (c != null ? c.getResources() : Resources.getSystem()).getDimensionPixelSize(dimenId);
    }

    public int dp2px(int dp) {
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel: 15 dp at
        // density 2.75 is 41.25, giving 41, and 3 dp at 1.5 is 4.5, giving 5.
        return (int) (dp * getDensity() + 0.5f);
    }

    public int dp2px(float dp) {
        return (int) (dp * getDensity() + 0.5f);
    }

    public float dpTopx(int dp) {
        return dp * getDensity();
    }

    public float dpTopx(float dp) {
        return dp * getDensity();
    }

    public int pxTodp(int px) {
        return (int) (px / getDensity() + 0.5f);
    }

    public float pxTodp(float px) {
        return px / getDensity();
    }

    /** A text size in dp scaled by the display density (the lyric views draw in pixels). */
    public int getTextSizeAjustDensity(int size) {
        // Truncates rather than rounds, unlike dp2px: 13 at density 2.75 gives 35.
        return (int) (size * getDensity());
    }

    public float getTextSizeAjustDensity(float size) {
        return size * getDensity();
    }

    public int getStatusBarHeight() {
        return getDimenByName("status_bar_height", 25);
    }

    public int getNavigationBarHeight() {
        return getDimenByName("navigation_bar_height", 48);
    }

    private int getDimenByName(String name, int defDp) {
        Context c = context();
        if (c != null) {
            // getIdentifier returns 0 when the framework has no dimen of that name; then the dp
            // default is converted with the current density.
            int id = c.getResources().getIdentifier(name, "dimen", "android");
            if (id > 0) return c.getResources().getDimensionPixelSize(id);
        }
        return dp2px(defDp);
    }

    /** Whether the navigation bar takes part of the display (real height larger than the usable height). */
    public boolean isShowNavBar(Context c) {
        if (c == null) return false;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return false;
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(real);
        wm.getDefaultDisplay().getMetrics(usable);
        // A gap in either dimension counts, so a bar along the side in landscape also gives true.
        return real.heightPixels - usable.heightPixels > 0 || real.widthPixels - usable.widthPixels > 0;
    }

    public VideoSmartScaleType getmVideoSmartScaleType() {
        // Math.max guards against a zero width. For example, 2340x1080 gives 2.17 and 1920x1080
        // gives 1.78, both TypeOne; 1280x800 gives 1.6, TypeTwo; 1024x768 gives 1.33, TypeThree.
        float ratio = getmScreenHeight() * 1f / Math.max(1, getmScreenWidth());
        if (ratio >= 1.7f) return VideoSmartScaleType.TypeOne;
        if (ratio >= 1.5f) return VideoSmartScaleType.TypeTwo;
        return VideoSmartScaleType.TypeThree;
    }

    public int getDefaultImageWidth() {
        return getmScreenWidth();
    }

    public int getDefaultImageHeight() {
        return getmScreenHeight();
    }

    /** Milliseconds as "mm:ss". */
    public String toTime(long ms) {
        // Negative times show as 00:00.
        if (ms < 0) ms = 0;
        long sec = ms / 1000;
        // Minutes don't wrap into hours: 3,725,000 ms is 3725 s, which prints as "62:05".
        // Locale.US keeps the digits ASCII.
        return String.format(java.util.Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    public String toTime(int ms) {
        return toTime((long) ms);
    }

    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
