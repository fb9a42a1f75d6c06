package cn.gallavia.base.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar helpers.
 */
public class BarUtils {

    /** Whether the status bar draws dark icons (light status bar). */
    public static boolean isStatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.getWindow() == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        return (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }
}
