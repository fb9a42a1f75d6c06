/*
 * Shows and hides the soft keyboard through the InputMethodManager, doing nothing when the
 * activity, view or service is missing.
 */
package cn.symetix.gallavia.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard. */
public class KeyboardUtils {

    private static InputMethodManager imm(Context c) {
        return (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showSoftInput(Activity activity, View view) {
        if (activity == null || view == null) return;
        // The keyboard attaches to the focused view, so focus is taken before asking to show it.
        view.requestFocus();
        InputMethodManager imm = imm(activity);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Activity activity, View view) {
        if (activity == null || view == null) return;
        InputMethodManager imm = imm(activity);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Hides the keyboard of the activity's focused view (or its window). */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) return;
        View v = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window token that the hide call
        // needs.
        if (v == null) v = activity.getWindow().getDecorView();
        hideSoftInput(activity, v);
    }

    public static void hide(Activity activity) {
        hideSoftInput(activity);
    }
}
