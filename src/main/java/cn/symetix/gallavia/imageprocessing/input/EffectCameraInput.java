package cn.symetix.gallavia.imageprocessing.input;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.acface.FaceShapeFilter;

import com.garretra.songstudio.AudioNodeMic;

import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * The camera source of the old recorders' image pipeline, with the face effects (FaceU sticker
 * package, face shaping) it applies. The camera picture goes into GL, which the pipeline
 * stand-in does not draw; the input keeps the camera choice and the effect settings.
 */
public class EffectCameraInput extends GLTextureOutputRenderer {
    private final FastImageProcessingView mView;
    private final Activity mActivity;
    private int mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private boolean mFaceEff;
    private boolean mFaceU;
    private String mFaceUPath;
    private ACFaceShapeFilter mFaceShapeFilter;
    private FaceShapeFilter mFaceShapeFilter2;
    private AudioNodeMic.RecordException mRecordException;
    private boolean mPaused = true;

    public EffectCameraInput(FastImageProcessingView view, Activity activity) {
        mView = view;
        mActivity = activity;
    }

    public void setFaceEff(boolean on) {
        mFaceEff = on;
    }

    /** Turns the FaceU sticker package at path on or off. */
    public void FaceUForPath(boolean on, String path) {
        mFaceU = on && mFaceEff;
        mFaceUPath = on ? path : null;
    }

    public void setFaceShapeFilter(ACFaceShapeFilter filter) {
        mFaceShapeFilter = filter;
    }

    public void setFaceShapeFilter2(FaceShapeFilter filter) {
        mFaceShapeFilter2 = filter;
    }

    public void setRecordException(AudioNodeMic.RecordException exception) {
        mRecordException = exception;
    }

    public int getmCurrentCameraId() {
        return mCurrentCameraId;
    }

    public void setmCurrentCameraId(int id) {
        mCurrentCameraId = id;
    }

    public boolean isCanSwitchCamera() {
        return Camera.getNumberOfCameras() > 1;
    }

    public void switchCamera() {
        if (isCanSwitchCamera()) {
            mCurrentCameraId = (mCurrentCameraId + 1) % Camera.getNumberOfCameras();
        }
    }

    /** The front camera's picture is shown mirrored, which GL draws as flipped. */
    public boolean isFlipVertical() {
        return mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** Degrees (clockwise) the camera picture is turned for the screen as the activity stands. */
    public int getCameraDisplayOrientation(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCurrentCameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void onResume() {
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }

    @Override
    public void destroy() {
        onPause();
        super.destroy();
    }
}
