package com.gallavia.douyin.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.gallavia.douyin.library.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera behind the effect preview: opens a camera by id, feeds its frames to an external
 * (OES) texture through a SurfaceTexture, and tells the preview size, the sensor orientation and
 * the facing. The texture is made on the GL thread of the caller (startPreview, updateTexture).
 */
public class CameraProxy {
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;

    private Camera mCamera;
    private int mCameraId = -1;
    private final Camera.CameraInfo mInfo = new Camera.CameraInfo();
    private int mPreviewWidth = DEFAULT_WIDTH;
    private int mPreviewHeight = DEFAULT_HEIGHT;
    private int mTexture = -1;
    private SurfaceTexture mSurfaceTexture;

    public CameraProxy(Context context) {
    }

    public synchronized void openCamera(int cameraId, CameraListener listener) {
        releaseCamera();
        try {
            mCamera = Camera.open(cameraId);
            mCameraId = cameraId;
            Camera.getCameraInfo(cameraId, mInfo);
            choosePreviewSize();
        } catch (RuntimeException e) {
            LogUtils.e("open camera " + cameraId + " failed: " + e);
            mCamera = null;
        }
        if (listener != null) {
            if (mCamera != null) {
                listener.onOpenSuccess();
            } else {
                listener.onOpenFail();
            }
        }
    }

    /** The preview sizes the open camera offers, each {width, height}; none without a camera. */
    public synchronized List<int[]> getSupportPreviewSizes() {
        List<int[]> sizes = new ArrayList<>();
        if (mCamera != null)
            for (Camera.Size size : mCamera.getParameters().getSupportedPreviewSizes())
                sizes.add(new int[]{size.width, size.height});
        return sizes;
    }

    public void changeCamera(int cameraId, CameraListener listener) {
        deleteTexture();
        openCamera(cameraId, listener);
    }

    private void choosePreviewSize() {
        try {
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size best = null;
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size s : sizes) {
                    if (s.width == mPreviewWidth && s.height == mPreviewHeight) {
                        best = s;
                        break;
                    }
                }
                if (best == null && !sizes.isEmpty()) {
                    best = sizes.get(0);
                }
            }
            if (best != null) {
                mPreviewWidth = best.width;
                mPreviewHeight = best.height;
                params.setPreviewSize(best.width, best.height);
                mCamera.setParameters(params);
            }
        } catch (RuntimeException e) {
            LogUtils.e("preview size: " + e);
        }
    }

    /** The preview size to ask for at the next open. */
    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    /** Makes the external texture (on the GL thread) and starts the frames flowing into it. */
    public synchronized void startPreview(SurfaceTexture.OnFrameAvailableListener listener) {
        if (mCamera == null) {
            return;
        }
        try {
            if (mTexture == -1) {
                int[] tex = new int[1];
                GLES20.glGenTextures(1, tex, 0);
                mTexture = tex[0];
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = new SurfaceTexture(mTexture);
            mSurfaceTexture.setOnFrameAvailableListener(listener);
            mCamera.setPreviewTexture(mSurfaceTexture);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtils.e("start preview: " + e);
        }
    }

    /** Latches the newest camera frame into the texture (on the GL thread). */
    public synchronized void updateTexture() {
        if (mSurfaceTexture != null) {
            try {
                mSurfaceTexture.updateTexImage();
            } catch (RuntimeException e) {
                LogUtils.e("update texture: " + e);
            }
        }
    }

    public synchronized void deleteTexture() {
        if (mTexture != -1) {
            try {
                GLES20.glDeleteTextures(1, new int[]{mTexture}, 0);
            } catch (RuntimeException e) {
                LogUtils.e("delete texture: " + e);
            }
            mTexture = -1;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    public synchronized void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (RuntimeException e) {
                LogUtils.e("release camera: " + e);
            }
            mCamera = null;
        }
    }

    public boolean isCameraValid() {
        return mCamera != null;
    }

    public boolean isFrontCamera() {
        return mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** Front camera pictures are shown mirrored. */
    public boolean isFlipHorizontal() {
        return isFrontCamera();
    }

    /** The sensor's orientation in degrees. */
    public int getOrientation() {
        return mInfo.orientation;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getPreviewTexture() {
        return mTexture;
    }

    /** The time of the newest frame in nanoseconds. */
    public long getTimeStamp() {
        return mSurfaceTexture == null ? System.nanoTime() : mSurfaceTexture.getTimestamp();
    }

    /** Horizontal and vertical field of view in degrees. */
    public float[] getFov() {
        float[] fov = {60f, 45f};
        if (mCamera != null) {
            try {
                Camera.Parameters p = mCamera.getParameters();
                fov[0] = p.getHorizontalViewAngle();
                fov[1] = p.getVerticalViewAngle();
            } catch (RuntimeException e) {
                LogUtils.e("fov: " + e);
            }
        }
        return fov;
    }
}
