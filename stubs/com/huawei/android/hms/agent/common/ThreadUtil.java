// Stand-in for Huawei HMSAgent (com.huawei.android.hms.agent, source shipped with HMS push, not served): there is no HMS here, so push calls answer with an error code; ThreadUtil runs work for real.
package com.huawei.android.hms.agent.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on a background pool or on the main thread. */
public final class ThreadUtil {
    public static final ThreadUtil INST = new ThreadUtil();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "hms-agent-worker");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtil() {
    }

    public void excute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void excuteInMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
