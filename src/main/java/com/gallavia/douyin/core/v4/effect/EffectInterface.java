package com.gallavia.douyin.core.v4.effect;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

/** Callbacks of the effect engine, and the touches it takes (an effect may react to them). */
public interface EffectInterface {
    interface OnEffectListener {
        /** The engine is ready; the effects chosen before may be set again. */
        void onEffectInitialized();
    }

    /** A gesture at (x, y), each 0..1 of the preview; extra: the scale or the angle. */
    boolean processTouchEvent(BytedEffectConstants.EventCode code, float x, float y, float extra);

    /** A click at (x, y), each 0..1 of the preview. */
    boolean processTouchEvent(float x, float y);
}
