package com.gallavia.douyin.base;

/** Asked by the effect panels whether an effect (by its type id) may be chosen. */
public interface ICheckAvailableCallback {
    boolean checkAvailable(int effect);
}
