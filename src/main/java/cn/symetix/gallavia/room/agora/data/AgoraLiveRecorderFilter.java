/*
 * Runs the multi room's recorder without a face engine: the base class handles the song studio,
 * and in video mode this class drives a plain camera preview in the seat's SurfaceView. The camera
 * opens once that surface exists and closes when it goes. Each NV21 preview frame goes to
 * pushVideoData. mCamera is the single open camera: every open first releases the old one, and
 * size changes or camera switches reopen it only while it runs.
 */
package cn.symetix.gallavia.room.agora.data;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.room.test.BaseLiveRecorder;
import cn.symetix.gallavia.rtmpclient.VideoSize;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.LiveSongStudio;

/**
 * The multi room's recorder where the face engine isn't used (VideoUtils.isUseNewFaceU() false):
 * the song studio mixes the voice as in every recorder, and in video mode the plain camera preview
 * shows in the seat's surface and each NV21 frame goes to the RTC engine (pushVideoData), with no
 * filter or face effect.
 */
public class AgoraLiveRecorderFilter extends BaseAgoraLiveRecorder {
    private final boolean mIsVideo;
    private SurfaceView mSurfaceView;
    private Camera mCamera;
    /**
     * Which camera the next open uses; switchCamera toggles it between front and back.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private VideoSize mSize;

    public AgoraLiveRecorderFilter(Activity activity, Song song, LiveSongStudio.SongStudioMod songStudioMod, boolean isVideo,
                                   VideoSize size, BaseLiveRecorder.LiveOutQuality quality) {
        super(activity, song, null, null, songStudioMod, isVideo);
        mIsVideo = isVideo;
        mSize = size;
    }

    public void initSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
        initView();
    }

    public void initSurfaceView(SurfaceView surfaceView, int position) {
        mSurfaceView = surfaceView;
        mPosition = position;
        initView();
    }

    private void initView() {
        if (!mIsVideo || mSurfaceView == null) {
            return;
        }
        mSurfaceView.setVisibility(View.VISIBLE);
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
        // surfaceCreated is not called again for a surface that already exists, so a surface that
        // is already valid opens the camera here instead.
        if (mSurfaceView.getHolder().getSurface() != null && mSurfaceView.getHolder().getSurface().isValid()) {
            openCamera(mSurfaceView.getHolder());
        }
    }

    private void openCamera(SurfaceHolder holder) {
        // Releasing first keeps at most one camera open, whether this is a first open, a size
        // change or a switch.
        releaseCamera();
        try {
            mCamera = Camera.open(mCameraId);
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            params.setPreviewFormat(ImageFormat.NV21);
            if (mSize != null) {
                params.setPreviewSize(mSize.width, mSize.height);
            }
            mCamera.setParameters(params);
            mCamera.setPreviewDisplay(holder);
            // The size is read back after setParameters so that frames are described by the size
            // the camera really uses; it stays fixed for this open, and a later size change
            // reopens the camera and captures a new one.
            final Camera.Size preview = mCamera.getParameters().getPreviewSize();
            mCamera.setPreviewCallback((data, camera) -> {
                if (data != null && preview != null) {
                    // Frames are mirrored only while the front camera is in use, and mCameraId is
                    // read again for every frame.
                    pushVideoData(data, preview.width, preview.height, 0, 0, mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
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
            // The callback is cleared before stopping so that no frame is pushed from a camera
            // that is being released; once mCamera is null, a second call does nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Off to the background: the camera goes, the seat's surface hides. */
    public void stopVideo() {
        releaseCamera();
        if (mSurfaceView != null) {
            // Hiding the view destroys its surface, and the surfaceDestroyed callback then finds
            // the camera already released.
            mSurfaceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateVideoSize(VideoSize size, BaseLiveRecorder.LiveOutQuality quality) {
        // The new size takes effect on the next open; the camera is reopened now only if it is
        // running.
        mSize = size;
        if (mCamera != null && mSurfaceView != null) {
            openCamera(mSurfaceView.getHolder());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopVideo();
    }

    @Override
    public void onChangeSong(Song song) {
    }

    @Override
    public void onStartRecord() {
    }

    @Override
    public void recordingException(AudioNodeMic.RecordErrorException e) {
    }

    /**
     * This recorder has no filter or face effect, so filter and face requests report false.
     */
    @Override
    public boolean changeFilter(FilterUtil.FilterClass filterClass) {
        return false;
    }

    @Override
    public boolean isSupportFilter() {
        return false;
    }

    @Override
    public void switchCamera() {
        mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (mCamera != null && mSurfaceView != null) {
            openCamera(mSurfaceView.getHolder());
        }
    }

    @Override
    public boolean isSupportTwoCamera() {
        return Camera.getNumberOfCameras() > 1;
    }

    @Override
    public boolean changFace(String dst) {
        return false;
    }

    @Override
    public boolean isSupportFace() {
        return false;
    }

    @Override
    public boolean isSupportVideo() {
        return true;
    }
}
