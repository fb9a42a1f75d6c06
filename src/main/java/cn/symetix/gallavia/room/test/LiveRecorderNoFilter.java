/*
 * Publishes a mic through BaseLiveRecorder with no filters and, in video mode, feeds it raw camera
 * frames. When video is on and a view is given, the constructor adds a full-size SurfaceView. Its
 * callback opens the camera when the surface is created and releases the camera when the surface
 * is destroyed. Each NV21 preview frame goes straight to pushVideoData at 640x480. startRecord
 * sets both the video input and output to that size, and onStop frees the camera and removes the
 * surface.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import cn.symetix.gallavia.filter.FilterUtil;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.songstudio.AudioNodeMic.RecordErrorException;
import com.garretra.songstudio.LiveSongStudio.SongStudioMod;

/**
 * The plainest live recorder (LiveObject's last choice, where no filter pipeline runs): the song
 * studio publishes the voice as in every recorder, and in video mode the camera's NV21 preview
 * frames go to the studio unfiltered while the preview shows in the mic's view.
 */
public class LiveRecorderNoFilter extends BaseLiveRecorder {
    /**
     * This one size serves as the camera preview size and as both sides of initInOutVideo, so
     * pushed frames match what the studio was set up for. If the camera doesn't support it,
     * setParameters throws and the camera is released.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private final FrameLayout mVideoShowView;
    private SurfaceView mSurfaceView;
    private Camera mCamera;
    /**
     * Starts on the front camera. switchCamera toggles it.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

    public LiveRecorderNoFilter(FrameLayout view, Activity act, Song song, String url, String videoUrl,
                                SongStudioMod mode, boolean video, boolean full, boolean half, boolean isMyCpRoom) {
        super(act, song, url, videoUrl, mode, video, full, half);
        mVideoShowView = view;
        // Without video, or without a view, no surface is made, so the camera is never opened.
        if (video && view != null) {
            mSurfaceView = new SurfaceView(act);
            view.addView(mSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    openCamera(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    releaseCamera();
                }
            });
        }
    }

    @Override
    public void startRecord() {
        super.startRecord();
        if (isVideo) {
            initInOutVideo(WIDTH, HEIGHT, WIDTH, HEIGHT, HIGHR_LOWQ);
        }
    }

    private void openCamera(SurfaceHolder holder) {
        // Any camera already open is closed first, because a device camera can be held only once.
        // switchCamera relies on this to reopen with the new id.
        releaseCamera();
        try {
            mCamera = Camera.open(mCameraId);
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            params.setPreviewFormat(ImageFormat.NV21);
            params.setPreviewSize(WIDTH, HEIGHT);
            mCamera.setParameters(params);
            mCamera.setPreviewDisplay(holder);
            // Frames are pushed with the fixed 640x480 size, not a size read back from the camera.
            mCamera.setPreviewCallback((data, camera) -> {
                if (data != null) {
                    pushVideoData(data, WIDTH, HEIGHT, 0, 0, true);
                }
            });
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The frame callback is cleared before stopping, so no frame is pushed from a camera
            // that is being released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseCamera();
        // If removing the surface destroys it, the callback's releaseCamera finds mCamera already
        // null and does nothing.
        if (mVideoShowView != null && mSurfaceView != null) {
            mVideoShowView.removeView(mSurfaceView);
        }
    }

    @Override
    public void showHeadsetTip() {
    }

    @Override
    public void onChangeSong(Song song) {
    }

    @Override
    public void onStartRecord() {
    }

    @Override
    public void recordingException(RecordErrorException e) {
    }

    @Override
    public void switchCamera() {
        // Front becomes back and back becomes front. The camera is reopened only if one is open
        // and a surface exists; otherwise the new id takes effect at the next surfaceCreated.
        mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (mCamera != null && mSurfaceView != null) {
            openCamera(mSurfaceView.getHolder());
        }
    }

    @Override
    public boolean changFace(String faceName) {
        return false;
    }

    @Override
    public boolean changeFilter(FilterUtil.FilterClass fc) {
        return false;
    }

    @Override
    public boolean isSupportFilter() {
        return false;
    }

    @Override
    public boolean isSupportTwoCamera() {
        // switchCamera needs at least two cameras to change anything.
        return Camera.getNumberOfCameras() > 1;
    }

    @Override
    public boolean isSupportFace() {
        return false;
    }

    @Override
    public boolean isSupportVideo() {
        // Returns true always, though frames flow only when the recorder was built with video and
        // a view.
        return true;
    }
}
