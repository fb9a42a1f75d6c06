// Stand-in for the ByteDance effects SDK's render manager (com.bytedance.labcv.effectsdk, a licensed vendor AAR with native code, not served): it runs no effect, so processTexture answers false and callers keep their own texture.
package com.bytedance.labcv.effectsdk;

/** The effect engine's frame processor. */
public class RenderManager {

    /** Runs the chosen effects from srcTexture into dstTexture; false: nothing was processed. */
    public boolean processTexture(int srcTexture, int dstTexture, int width, int height,
                                  BytedEffectConstants.Rotation rotation, long timestamp) {
        return false;
    }
}
