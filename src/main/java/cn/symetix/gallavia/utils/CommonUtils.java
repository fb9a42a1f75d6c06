package cn.symetix.gallavia.utils;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.garretra.kshare.KShareApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/** Small helpers: closing streams, click debouncing, URL test, Glide's cached file of an image. */
public class CommonUtils {
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime;

    public static void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /** True when called again within 500 ms of the last call (a double tap to ignore). */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_MS && now >= lastClickTime;
        lastClickTime = now;
        return fast;
    }

    public static boolean isHTTP(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** The file Glide keeps for the image (downloading it first if needed); null on failure. Not on the main thread. */
    public static File getGlideCacheFile(String url) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            return Glide.with(KShareApplication.getInstance()).downloadOnly().load(url).submit().get();
        } catch (Exception e) {
            return null;
        }
    }
}
