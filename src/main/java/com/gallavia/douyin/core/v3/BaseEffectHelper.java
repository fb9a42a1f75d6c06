package com.gallavia.douyin.core.v3;

import android.content.Context;

import com.bytedance.labcv.effectsdk.RenderManager;
import com.gallavia.douyin.core.v4.effect.EffectRender;
import com.gallavia.douyin.model.CaptureResult;
import com.gallavia.douyin.utils.TimerRecord;

/**
 * What the older (v3) effect helpers share: the engine (mRenderManager), the renderer that
 * draws textures (mEffectRender), the size of the last frame, whether effects are on, and the
 * capture of the last result (captureImpl, made by the helper).
 */
@Deprecated
public abstract class BaseEffectHelper {
    protected final Context mContext;
    protected EffectRender mEffectRender;
    protected final RenderManager mRenderManager = new RenderManager();
    protected final TimerRecord mTimerRecord = new TimerRecord();
    protected volatile boolean isEffectOn = true;
    protected int mImageWidth;
    protected int mImageHeight;

    public BaseEffectHelper(Context context) {
        mContext = context;
    }

    public void setEffectOn(boolean on) {
        isEffectOn = on;
    }

    /** The last processed frame, or null before the first one. Runs on the GL thread. */
    public CaptureResult capture() {
        return captureImpl();
    }

    protected abstract CaptureResult captureImpl();
}
