package com.garretra.kshare.cache;

public class KCache {
    private static KCache instance;

    public static synchronized KCache getInstance() {
        if (instance == null) instance = new KCache();
        return instance;
    }
}
