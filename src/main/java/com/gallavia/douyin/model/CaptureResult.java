/*
 * Carries one captured frame's pixel buffer together with its width and height. None of these can
 * change after construction.
 */
package com.gallavia.douyin.model;

import java.nio.ByteBuffer;

/** A captured frame: its RGBA pixels and size. */
public class CaptureResult {
    private final ByteBuffer mByteBuffer;
    private final int mWidth;
    private final int mHeight;

    public CaptureResult(ByteBuffer byteBuffer, int width, int height) {
        // The buffer is kept by reference, not copied.
        mByteBuffer = byteBuffer;
        mWidth = width;
        mHeight = height;
    }

    public ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
