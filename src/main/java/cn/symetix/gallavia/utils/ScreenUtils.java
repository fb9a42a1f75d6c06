package cn.symetix.gallavia.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

/** Screen sizes. */
public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Height of the activity's visible content area (the window less the system bars). */
    public static int getScreenContentHeight(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return r.height() > 0 ? r.height() : getScreenHeight(activity);
    }
}
