// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.tuicore.TUILogin;

/** Toasts on the main thread. */
public class ToastUtil {
    public static void toastLongMessage(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void toastShortMessage(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    private static void show(String message, int duration) {
        Context context = TUILogin.getAppContext();
        if (context == null) return;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
    }
}
