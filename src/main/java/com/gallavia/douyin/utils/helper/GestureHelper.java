/*
 * Turns raw touch input into effect-engine touch events. A MotionEvent passed to processTouchEvent
 * goes to a GestureManager, which calls back the listener methods below. Each positional callback
 * maps view coordinates to preview factors through the PreviewSizeManager singleton before
 * forwarding them to the EffectInterface. Every forward goes through GLSurfaceView.queueEvent, so
 * the effect calls run on the surface's GL thread rather than the caller's thread. A click uses
 * the two-argument overload, while scale, rotate and cancel send zero coordinates.
 */
package com.gallavia.douyin.utils.helper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.gallavia.douyin.core.v4.effect.EffectInterface;
import com.gallavia.douyin.utils.PreviewSizeManager;
import com.gallavia.douyin.utils.gesture.GestureManager;
import com.bytedance.labcv.effectsdk.BytedEffectConstants.EventCode;

public class GestureHelper implements GestureManager.OnTouchListener {

    private final EffectInterface mEffectInterface;
    private final GestureManager mGestureManger;
    private final GLSurfaceView mSurfaceView;

    public GestureHelper(Context context, EffectInterface effectInterface, GLSurfaceView surfaceView) {
        mEffectInterface = effectInterface;
        mSurfaceView = surfaceView;
        // Passing this as the listener is what routes recognised gestures back into the callbacks
        // of this class.
        mGestureManger = new GestureManager(context, this);
    }

    public boolean processTouchEvent(MotionEvent event) {
        // The return value is whatever GestureManager reports for the event, so a caller can use
        // it as the consumed flag in a View touch handler.
        return mGestureManger.onTouchEvent(event);
    }

    /**
     * The parameters are final so the anonymous Runnable can capture them. extra carries the scale
     * factor or rotation angle, and is 0 for the purely positional events.
     */
    private void onTouchEvent(final EventCode code, final float x, final float y, final float extra) {
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mEffectInterface.processTouchEvent(code, x, y, extra);
            }
        });
    }

    /**
     * A plain click has its own overload that sends only the normalized point, with no event code
     * and no extra value.
     */
    private void onTouchEvent(final float normalizedX, final float normalizedY) {
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mEffectInterface.processTouchEvent(normalizedX, normalizedY);
            }
        });
    }

    @Override
    public void onTouchDown(float x, float y) {
        PreviewSizeManager manager = PreviewSizeManager.getInstance();
        onTouchEvent(EventCode.TOUCH_BEGIN,
                manager.viewToPreviewXFactor(x),
                manager.viewToPreviewYFactor(y),
                0f);
    }

    @Override
    public void onTouchUp(float x, float y) {
        PreviewSizeManager manager = PreviewSizeManager.getInstance();
        onTouchEvent(EventCode.TOUCH_ENDED,
                manager.viewToPreviewXFactor(x),
                manager.viewToPreviewYFactor(y), 0f);
    }

    @Override
    public void onClick(float x, float y) {
        PreviewSizeManager manager = PreviewSizeManager.getInstance();
        onTouchEvent(manager.viewToPreviewXFactor(x),
                manager.viewToPreviewYFactor(y));
    }

    @Override
    public void onDoubleClick(float x, float y) {
        PreviewSizeManager manager = PreviewSizeManager.getInstance();
        onTouchEvent(EventCode.TOUCH_DOUBLE_CLICK,
                manager.viewToPreviewXFactor(x),
                manager.viewToPreviewYFactor(y), 0f);
    }

    @Override
    public void onLongPress(float x, float y) {
        PreviewSizeManager manager = PreviewSizeManager.getInstance();
        onTouchEvent(EventCode.TOUCH_LONG_PRESS,
                manager.viewToPreviewXFactor(x),
                manager.viewToPreviewYFactor(y), 0f);
    }

    @Override
    public void onMove(float startX, float startY, float dx, float dy) {
        PreviewSizeManager manager = PreviewSizeManager.getInstance();
        onTouchEvent(EventCode.TOUCH_PAN,
                manager.viewToPreviewXFactor(startX),
                manager.viewToPreviewYFactor(startY), 0f);
    }

    @Override
    public void onScale(float scaleFactor) {
        onTouchEvent(EventCode.TOUCH_SCALE, 0f, 0f, scaleFactor);
    }

    @Override
    public void onRotate(float angle) {
        onTouchEvent(EventCode.TOUCH_ROTATE, 0f, 0f, angle);
    }

    @Override
    public void onCancel() {
        onTouchEvent(EventCode.TOUCH_CANCELLED, 0f, 0f, 0f);
    }
}
