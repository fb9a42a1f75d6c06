package cn.symetix.gallavia.login.onekey;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes for theming the one-key login page, whose sizes are given in dp.
 */
public class AbScreenUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen's width, in dp when isDp, else in pixels. */
    public static int getScreenWidth(Context context, boolean isDp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return isDp ? (int) (dm.widthPixels / dm.density + 0.5f) : dm.widthPixels;
    }
}
