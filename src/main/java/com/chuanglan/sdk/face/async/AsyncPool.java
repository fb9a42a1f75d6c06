package com.chuanglan.sdk.face.async;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Named single-thread executors: the work given to one name runs in order, off the calling thread. */
public class AsyncPool {
    private static final Map<String, ExecutorService> POOLS = new ConcurrentHashMap<>();

    public static ExecutorService newSingleThreadExecutor(final String name) {
        return POOLS.computeIfAbsent(name, n -> Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, n);
            t.setDaemon(true);
            return t;
        }));
    }
}
