/*
 * Shows one short toast at a time through a shared static field: each call cancels the toast still
 * showing, then builds and shows the next one from the application context.
 */
package com.garretra.kshare.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Short toasts; a new one replaces the one still showing. */
public class ToastUtils {
    private static Toast last;

    public static void show(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        if (last != null) last.cancel();
        // The static field keeps only the application context, so no closed activity stays
        // reachable.
        last = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        last.show();
    }

    public static void show(Context context, int resId) {
        if (context == null) return;
        show(context, context.getString(resId));
    }
}
