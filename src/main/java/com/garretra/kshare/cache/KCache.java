package com.garretra.kshare.cache;

/**
 * Cache front for HTTP answers and files: reads from and writes to its agents (by default the file
 * cache FSCache), under a policy and an optional maximum age.
 */
public class KCache {
    /** Where cached data may be used: AlwaysUseCache reads and writes it, NeverUseCache neither. */
    public enum CachePolicy {
        Cache_Policy_AlwaysUseCache,
        Cache_Policy_NeverUseCache
    }

    /** A store of byte arrays by key. */
    public interface ICache {
        void putCache(String key, byte[] data);

        /** The data if it is younger than maxAge ms (-1: any age), else null. */
        byte[] getCache(String key, long maxAge);

        /** Local path of the cached data, null if none. */
        String getCacheUrl(String key);

        byte[] getCache(String key);

        void reset();
    }

    private static KCache instance;

    private ICache[] agents;
    private CachePolicy policy = CachePolicy.Cache_Policy_AlwaysUseCache;
    private long time = -1;

    public static synchronized KCache getInstance() {
        if (instance == null) instance = new KCache();
        return instance;
    }

    public void setCacheAgent(ICache... agents) {
        this.agents = agents;
    }

    private ICache[] agents() {
        if (agents == null || agents.length == 0) agents = new ICache[]{FSCache.getInstance()};
        return agents;
    }

    public void setCachePolicy(CachePolicy policy) {
        this.policy = policy;
    }

    public CachePolicy getCachePolicy() {
        return policy;
    }

    /** Maximum age (ms) of data that getCache returns; -1 for any age. */
    public void setTime(long time) {
        this.time = time;
    }

    public byte[] getCache(String key) {
        if (key == null || policy == CachePolicy.Cache_Policy_NeverUseCache) return null;
        for (ICache agent : agents()) {
            byte[] data = time > 0 ? agent.getCache(key, time) : agent.getCache(key);
            if (data != null) return data;
        }
        return null;
    }

    public void putCache(String key, byte[] data) {
        if (key == null || data == null || policy == CachePolicy.Cache_Policy_NeverUseCache) return;
        for (ICache agent : agents()) agent.putCache(key, data);
    }

    public String getCacheUrl(String key) {
        if (key == null || policy == CachePolicy.Cache_Policy_NeverUseCache) return null;
        for (ICache agent : agents()) {
            String url = agent.getCacheUrl(key);
            if (url != null) return url;
        }
        return null;
    }

    public void reset() {
        for (ICache agent : agents()) agent.reset();
    }
}
