/*
 * Shows toasts at the top, center or bottom, running the work inside UIUtils.runInMain callbacks.
 * The methods that take a context resolve resource ids and MessageFormat patterns, then pass the
 * text to show, showAtCenter or showAtBottom. Each of those keeps its last toast in its own static
 * field, so a newer toast at that spot cancels the older one. The methods that take only an id or
 * a String hand off to ToastUtil, which tracks its own toasts, so cancelToast clears only the
 * three fields here.
 */
package com.garretra.kshare.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.KShareApplication;

import java.text.MessageFormat;

public class Toaster {
    private static final int SHORT_SHORT_DELAY = 1000;
    private static final int SHORT_DELAY = 2000;
    private static final int LONG_DELAY = 3500;

    static Toast centerTotast;
    static Toast normalToast;
    static Toast bottomTotast;

    public static void showShortToastOnTop(final int msgid) {
        UIUtils.runInMain(() -> {
            Toast toast = Toast.makeText(KShareApplication.getInstance(), msgid, Toast.LENGTH_SHORT);
            ToastUtil.checkToast(toast);
            // Top toasts are offset CommonUtil.dipToPixel(70) from the top, and no reference is
            // kept, so cancelToast cannot dismiss them.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, CommonUtil.dipToPixel(70));
            toast.show();
        });
    }

    public static void showLongToastOnTop(final int msgid) {
        UIUtils.runInMain(() -> {
            Toast toast = Toast.makeText(KShareApplication.getInstance(), msgid, Toast.LENGTH_LONG);
            ToastUtil.checkToast(toast);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, CommonUtil.dipToPixel(70));
            toast.show();
        });
    }

    public static void showShortToast(final int msgid) {
        UIUtils.runInMain(() -> {
            // Any exception, such as an unknown resource id, is swallowed and nothing is shown.
            try {
                String msg = KShareApplication.getInstance().getString(msgid);
                ToastUtil.showShort(msg);
            } catch (Exception E) {

            }
        });
    }

    public static void showShortToast(final String msg) {
        UIUtils.runInMain(() -> {
            try {
                ToastUtil.showShort(msg);
            } catch (Exception E) {

            }
        });
    }

    public static void showLongToast(final String msg) {
        UIUtils.runInMain(() -> {
            try {
                ToastUtil.showLong(msg);
            } catch (Exception E) {

            }
        });
    }

    public static void showLongToast(final int msgid) {
        UIUtils.runInMain(() -> {
            try {
                String msg = KShareApplication.getInstance().getString(msgid);
                ToastUtil.showLong(msg);
            } catch (Exception E) {

            }
        });
    }

    private static void show(Context context, final String msg, final int duration) {
        // The context only gates the call: a null context or empty text shows nothing, and the
        // toast itself is built from the application instance.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The checks run on the caller's thread, while replacing normalToast happens inside the
        // posted callback.
        UIUtils.runInMain(() -> {
            if (normalToast != null) normalToast.cancel();
            normalToast = Toast.makeText(KShareApplication.getInstance(), msg, duration);
            ToastUtil.checkToast(normalToast);
            normalToast.setGravity(Gravity.CENTER, 0, 0);
            normalToast.show();
        });
    }

    /**
     * Toasts held by ToastUtil and the top-placed toasts are not referenced here and stay on
     * screen.
     */
    public static void cancelToast() {
        if (centerTotast != null) {
            centerTotast.cancel();
            centerTotast = null;
        }
        if (normalToast != null) {
            normalToast.cancel();
            normalToast = null;
        }
        if (bottomTotast != null) {
            bottomTotast.cancel();
            bottomTotast = null;
        }
    }

    /**
     * Works like show but uses its own centerTotast field, so center toasts and normal toasts do
     * not cancel each other.
     */
    private static void showAtCenter(Context context, final String msg, final int duration) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        UIUtils.runInMain(() -> {
            if (centerTotast != null) centerTotast.cancel();
            centerTotast = Toast.makeText(KShareApplication.getInstance(), msg, duration);
            ToastUtil.checkToast(centerTotast);
            centerTotast.setGravity(Gravity.CENTER, 0, 0);
            centerTotast.show();
        });
    }

    private static void showAtBottom(Context context, final String msg, final int duration) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        UIUtils.runInMain(() -> {
            if (bottomTotast != null) bottomTotast.cancel();
            bottomTotast = Toast.makeText(KShareApplication.getInstance(), msg, duration);
            ToastUtil.checkToast(bottomTotast);
            bottomTotast.setGravity(Gravity.BOTTOM, 0, 0);
            bottomTotast.show();
        });
    }

    /**
     * A resource id passed to showLong goes to the center placement, not to show.
     */
    public static void showLong(Context context, int resid) {

        showLongAtCenter(context, resid);

    }

    public static void showLongAtCenter(Context context, final String msg) {
        showAtCenter(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * The string comes from the given context's resources, unlike showShort(Context, int), which
     * uses the application instance.
     */
    public static void showLongAtCenter(Context context, int msg) {
        if (context == null) {
            return;
        }
        showAtCenter(context, context.getResources().getString(msg), Toast.LENGTH_LONG);
    }

    public static void showShortAtCenter(Context context, final String msg) {
        showAtCenter(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongAtBottom(Context context, final String msg) {
        showAtBottom(context, msg, Toast.LENGTH_LONG);
    }

    public static void showLongAtBottom(Context context, int msg) {
        if (context == null) {
            return;
        }
        showAtBottom(context, context.getResources().getString(msg), Toast.LENGTH_LONG);
    }

    /**
     * The context is ignored, and this call has no runInMain and no try block, so an unknown id
     * throws to the caller.
     */
    public static void showShort(Context context, int resid) {
        String msg = KShareApplication.getInstance().getString(resid);
        ToastUtil.showShort(msg);
    }

    /**
     * A call with only a String picks this fixed-arity overload over the varargs one, so the text
     * is never run through MessageFormat.
     */
    public static void showLong(Context context, final String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, final String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * MessageFormat fills the placeholders: the pattern "{0} of {1}" with args 2 and 5 gives "2 of
     * 5", and single quotes in the pattern escape text.
     */
    public static void showLong(Context context, final String msg, final Object... args) {
        show(context, MessageFormat.format(msg, args), Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, final String msg, final Object... args) {
        show(context, MessageFormat.format(msg, args), Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int strid, Object... args) {
        if (context == null) {
            return;
        }
        // context.getString returns a String, so this call lands in the varargs String overload
        // above.
        showLong(context, context.getString(strid), args);
    }

    public static void showShort(Context context, int strid, Object... args) {
        if (context == null) {
            return;
        }
        showShort(context, context.getString(strid), args);
    }
}
