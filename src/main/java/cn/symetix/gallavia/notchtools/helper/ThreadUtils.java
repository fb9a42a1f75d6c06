package cn.symetix.gallavia.notchtools.helper;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Thread helpers: background work on a shared pool, and whether the caller is on the main thread. */
public class ThreadUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ThreadUtils");
        t.setDaemon(true);
        return t;
    });

    public static void exec(Runnable r) {
        if (r != null) POOL.execute(r);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
