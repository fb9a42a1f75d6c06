package cn.gallavia.blackbeauty.utils;

import android.util.Log;
import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

/**
 * Click helpers against repeated taps.
 */
public class RxViewUtils {

    /** Default throttle window of throttleClick, in milliseconds. */
    public static final long DEFAULT_THROTTLE_MS = 1000;
    /** Two clicks closer than this count as a double click. */
    private static final long DOUBLE_CLICK_MS = 500;

    private static long lastClickTime;

    public interface OnClickListener {
        void OnClick(View v);
    }

    /** Only the first click of each window of the given milliseconds reaches the listener. */
    public static void throttleClick(View view, long milliseconds, OnClickListener listener) {
        if (view == null || listener == null) {
            return;
        }
        RxView.clicks(view).throttleFirst(milliseconds, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    try {
                        listener.OnClick(view);
                    } catch (RuntimeException ex) {
                        Log.e("RxViewUtils", "click listener failed", ex);
                    }
                }, e -> {
                });
    }

    public static void throttleClick(View view, OnClickListener listener) {
        throttleClick(view, DEFAULT_THROTTLE_MS, listener);
    }

    /**
     * Whether a click at the given time follows the previous one within 500 ms; the time is kept as the
     * previous click either way.
     */
    public static synchronized boolean isDoubleClick(long now) {
        boolean doubleClick = now - lastClickTime >= 0 && now - lastClickTime < DOUBLE_CLICK_MS;
        lastClickTime = now;
        return doubleClick;
    }
}
