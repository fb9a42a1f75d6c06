package com.gallavia.douyin.utils;

import android.graphics.Rect;

/**
 * Maps between the camera preview (the effect engine's image) and the view that shows it. The
 * preview fills the view centred and cropped (scaled by the larger ratio); with a front camera
 * the picture is mirrored. update is called when either size changes.
 */
public class PreviewSizeManager {
    private static final PreviewSizeManager sInstance = new PreviewSizeManager();

    private int mViewWidth = 1;
    private int mViewHeight = 1;
    private int mPreviewWidth = 1;
    private int mPreviewHeight = 1;
    private boolean mMirror;
    private float mScale = 1f;
    private float mOffsetX;
    private float mOffsetY;

    public static PreviewSizeManager getInstance() {
        return sInstance;
    }

    public synchronized void update(int viewWidth, int viewHeight, int previewWidth, int previewHeight,
                                    boolean mirror) {
        mViewWidth = Math.max(1, viewWidth);
        mViewHeight = Math.max(1, viewHeight);
        mPreviewWidth = Math.max(1, previewWidth);
        mPreviewHeight = Math.max(1, previewHeight);
        mMirror = mirror;
        mScale = Math.max((float) mViewWidth / mPreviewWidth, (float) mViewHeight / mPreviewHeight);
        mOffsetX = (mViewWidth - mPreviewWidth * mScale) / 2f;
        mOffsetY = (mViewHeight - mPreviewHeight * mScale) / 2f;
    }

    /** Turns a rectangle in preview pixels into view pixels, in place. */
    public synchronized void previewToView(Rect rect) {
        int left = Math.round(rect.left * mScale + mOffsetX);
        int right = Math.round(rect.right * mScale + mOffsetX);
        int top = Math.round(rect.top * mScale + mOffsetY);
        int bottom = Math.round(rect.bottom * mScale + mOffsetY);
        if (mMirror) {
            int l = mViewWidth - right;
            right = mViewWidth - left;
            left = l;
        }
        rect.set(left, top, right, bottom);
    }

    /** A view x (pixels) as a fraction 0..1 of the preview's width. */
    public synchronized float viewToPreviewXFactor(float x) {
        float vx = mMirror ? mViewWidth - x : x;
        return clamp((vx - mOffsetX) / (mPreviewWidth * mScale));
    }

    /** A view y (pixels) as a fraction 0..1 of the preview's height. */
    public synchronized float viewToPreviewYFactor(float y) {
        return clamp((y - mOffsetY) / (mPreviewHeight * mScale));
    }

    private static float clamp(float f) {
        return f < 0 ? 0 : (f > 1 ? 1 : f);
    }
}
