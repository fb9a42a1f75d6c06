package cn.symetix.refactor.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

/** Main-thread scheduling helpers. */
public class LooperUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs r on the main thread once its message queue is idle (after the pending layout and drawing),
     * so that work that can wait doesn't delay the first frame.
     */
    public static void delayRunWhenUiIdle(final Runnable r) {
        if (r == null) return;
        MAIN.post(() -> Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                r.run();
                return false;
            }
        }));
    }
}
