package com.gallavia.douyin.core.v4.effect;

import android.opengl.GLES20;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The GL side of the effect helpers: output textures and the read-back of a result. The
 * engine's own drawing (turning the camera texture upright off screen, drawing a result centred
 * on the surface) is the SDK's and is stood in: frames pass through unturned, and the surface
 * shows what the helper drew last.
 */
public class EffectRender {
    private int mOutputTexture = -1;
    private int mOutputWidth;
    private int mOutputHeight;
    private final int[] mFrameBuffer = new int[1];

    /** The frame upright off screen: here the source texture itself. */
    public int drawFrameOffScreen(int srcTextureId, BytedEffectConstants.TextureFormat format, int width, int height,
                                  int rotation, boolean flipHorizontal, boolean flipVertical) {
        return srcTextureId;
    }

    /** An RGBA texture of width x height for a result (made again when the size changes). */
    public int prepareTexture(int width, int height) {
        if (mOutputTexture == -1 || width != mOutputWidth || height != mOutputHeight) {
            if (mOutputTexture != -1)
                GLES20.glDeleteTextures(1, new int[]{mOutputTexture}, 0);
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mOutputTexture = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOutputTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
            mOutputWidth = width;
            mOutputHeight = height;
        }
        return mOutputTexture;
    }

    /** The RGBA pixels of a 2D texture, read through a frame buffer. */
    public ByteBuffer captureRenderResult(int textureId, int width, int height) {
        if (mFrameBuffer[0] == 0)
            GLES20.glGenFramebuffers(1, mFrameBuffer, 0);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return pixels;
    }

    /** Draws a texture centred on the surface: the engine's drawing, stood in (see above). */
    public void drawFrameCentnerInside(int textureId, BytedEffectConstants.TextureFormat format, int screenWidth, int screenHeight) {
    }
}
