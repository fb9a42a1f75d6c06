/*
 * Shows short and long toasts from the application context and keeps the last toast of each
 * duration in a static field, so a new toast cancels the previous one of the same duration. Every
 * toast passes through checkToast before it is shown.
 */
package com.garretra.kshare.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garretra.kshare.KShareApplication;

import java.lang.reflect.Field;

public class ToastUtil {
    private static Toast toast_short = null;
    private static Toast toast_long = null;

    public static void showShort(String msg) {
        if (toast_short != null) {
            toast_short.cancel();
        }
        toast_short = Toast.makeText(KShareApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        checkToast(toast_short);
        toast_short.setText(msg);
        toast_short.show();
    }

    public static void showLong(String msg) {
        if (toast_long != null) {
            toast_long.cancel();
        }
        toast_long = Toast.makeText(KShareApplication.getInstance(), msg, Toast.LENGTH_LONG);
        checkToast(toast_long);
        toast_long.setText(msg);
        toast_long.show();
    }

    public static void checkToast(final Toast toast) {
        if (toast == null) {
            return;
        }
        // Only API level 25 (N_MR1) is patched, and on other levels the toast is left as it is.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                Field sField_TN = Toast.class.getDeclaredField("mTN");
                sField_TN.setAccessible(true);
                final Object mTN = sField_TN.get(toast);
                Field sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
                sField_TN_Handler.setAccessible(true);
                final Handler mHandler = (Handler) sField_TN_Handler.get(mTN);
                // The toast's own handler, read by reflection from its private mTN object, is
                // wrapped so that any Throwable it throws while handling a message is printed
                // instead of propagating. The no-arg Handler constructor binds the wrapper to the
                // calling thread's Looper.
                sField_TN_Handler.set(mTN, new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            mHandler.handleMessage(msg);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Throwable e) {
                // A missing field or failed access leaves the toast unpatched, and it is still
                // shown.
                e.printStackTrace();
            }
        }
    }
}
