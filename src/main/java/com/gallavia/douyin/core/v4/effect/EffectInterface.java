package com.gallavia.douyin.core.v4.effect;

/** Callbacks of the effect engine. */
public interface EffectInterface {
    interface OnEffectListener {
        /** The engine is ready; the effects chosen before may be set again. */
        void onEffectInitialized();
    }
}
