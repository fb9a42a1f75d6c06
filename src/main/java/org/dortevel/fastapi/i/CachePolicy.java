package org.dortevel.fastapi.i;

/**
 * How a request uses the response cache.
 */
public enum CachePolicy {
    /** Network only, nothing stored. */
    NO_CACHE,
    /** The stored answer is delivered first (marked as cache data), then the network answer, which is stored. */
    USE_ALL
}
