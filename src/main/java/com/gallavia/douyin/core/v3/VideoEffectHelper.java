/*
 * Rotates each incoming texture upright with an offscreen draw, then, when effects are on, runs it
 * through the render manager into a new texture. The output texture and its size are stored so
 * that captureImpl can read back the last processed frame, so processTexture must run at least
 * once before a capture returns an image.
 */
package com.gallavia.douyin.core.v3;

import android.content.Context;
import android.opengl.GLES20;

import com.gallavia.douyin.core.v4.effect.EffectRender;
import com.gallavia.douyin.model.CaptureResult;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;

/**
 * 视频特效助手
 */
@Deprecated
public class VideoEffectHelper extends BaseEffectHelper {
    /**
     * Output of the latest processTexture call, read back by captureImpl.
     */
    private int dstTextureId;

    public VideoEffectHelper(Context mContext) {
        super(mContext);
        mEffectRender = new EffectRender();
    }

    @Override
    protected CaptureResult captureImpl() {
        final EffectRender effectRender = mEffectRender;
        if (effectRender == null) {
            return null;
        }
        // Zero width or height means no frame has been processed yet.
        if (mImageWidth * mImageHeight == 0) {
            return null;
        }

        return new CaptureResult(effectRender.captureRenderResult(dstTextureId, mImageWidth, mImageHeight), mImageWidth, mImageHeight);
    }

    /**
     * 将纹理id经过特效处理，返回经过特效处理的纹理id
     *
     * @param srcTextureId 纹理id
     * @param srcFormat    纹理格式
     * @param width        纹理宽度
     * @param height       纹理高度
     * @param rotation     纹理旋转角度
     * @return 返回处理后的纹理id
     */
    public int processTexture(int srcTextureId, BytedEffectConstants.TextureFormat srcFormat, int width, int height, int rotation) {
        EffectRender effectRender = mEffectRender;
        // The two flags are opposites: rotation 90 or 270 gives true, false (270 % 180 == 90),
        // while 0 or 180 gives false, true.
        int offScreenTextureId = effectRender.drawFrameOffScreen(srcTextureId, srcFormat, width, height, rotation, rotation % 180 == 90, rotation % 180 != 90);
        //离屏绘制之后，准备一个新的纹理作为特效处理的输出纹理
        dstTextureId = effectRender.prepareTexture(width, height);
        mImageWidth = width;
        mImageHeight = height;
        mTimerRecord.record("effectProcess");
        // 特效开启时，将离屏绘制得到的纹理经过特效处理输出到新的纹理
        if (isEffectOn) {
            boolean processTextureSuccess = mRenderManager.processTexture(offScreenTextureId, dstTextureId, width, height,
                    //经过EffectRender，纹理已经被旋转方向到0度了，这里只需要给0就可以了
                    BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0, System.nanoTime());
            // On failure the upright offscreen texture is returned, so the caller still gets a
            // usable frame.
            if (!processTextureSuccess) {
                //没有处理成功的话要回退纹理，不再使用新的纹理，而是使用之前EffectRender生成的纹理
                dstTextureId = offScreenTextureId;
            }
        } else {
            dstTextureId = offScreenTextureId;
        }
        mTimerRecord.stop("effectProcess");
        return dstTextureId;
    }

    public void drawFrame(int textureId, BytedEffectConstants.TextureFormat format, int screenWidth, int screenHeight) {
        // Skips drawing when the id is not a live texture name.
        if (!GLES20.glIsTexture(textureId)) {
            return;
        }
        mEffectRender.drawFrameCentnerInside(textureId, format, screenWidth, screenHeight);
    }

}
