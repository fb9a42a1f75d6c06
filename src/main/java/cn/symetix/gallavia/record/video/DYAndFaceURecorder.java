/*
 * Runs a camera preview through a GL effect pipeline, reads each processed frame back as YUV 4:2:0
 * bytes, and hands them to pushVideoData, either directly or through an optional face helper that
 * renders to its own SurfaceView. initAll starts setup, unzipping resources first if needed, and
 * initCamera builds the camera proxy, effect helper and GLSurfaceView. The GL thread then opens
 * the camera, and onCameraOpen clears mCameraChanging so onDrawFrame starts producing frames.
 * Effect and sticker panels are fragments that EventBus events show or hide, and their callbacks
 * queue effect changes onto the GL thread. stopVideo releases GL-side objects on that thread and
 * waits for it, and clean or onStop must be called to undo the EventBus registration made in the
 * constructor.
 */
package cn.symetix.gallavia.record.video;

import gallavia.cn.egl_test.GlUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.gl.YuvOutputFilter;
import cn.symetix.gallavia.room.event.VideoEffectEvent;
import cn.symetix.gallavia.room.event.ViewShowEvent;
import cn.symetix.gallavia.utils.DialogUtil;

import com.gallavia.douyin.base.EffectType;
import com.gallavia.douyin.camera.CameraListener;
import com.gallavia.douyin.camera.CameraProxy;
import com.gallavia.douyin.core.v4.EffectHelper;
import com.gallavia.douyin.core.v4.algorithm.AlgorithmInterface;
import com.gallavia.douyin.core.v4.base.task.BufferCaptureTask;
import com.gallavia.douyin.core.v4.effect.EffectInterface;
import com.gallavia.douyin.core.v4.effect.EffectManager;
import com.gallavia.douyin.library.LogUtils;
import com.gallavia.douyin.library.OrientationSensor;
import com.gallavia.douyin.task.UnzipTask;
import com.gallavia.douyin.ui.fragment.effect.EffectFragment;
import com.gallavia.douyin.ui.fragment.effect.StickerFragment;
import com.gallavia.douyin.ui.fragment.effect.TabStickerFragment;
import com.gallavia.douyin.utils.FrameRator;
import com.gallavia.douyin.utils.PreviewSizeManager;
import com.gallavia.douyin.utils.UserData;
import com.gallavia.faceu.FaceHelper;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.huajiao.jni.LibYuv;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One object serves as the GL renderer, the camera texture's frame listener, the SurfaceHolder
 * callback for the face helper's output view, the effect SDK listener and the unzip task callback,
 * so these roles share the fields below without locking, apart from the volatile flag.
 */
public class DYAndFaceURecorder implements EffectInterface.OnEffectListener,
        SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, GLSurfaceView.Renderer,
        UnzipTask.IUnzipViewCallback {
    private final static String TAG = "DYAndFaceURecorder";
    protected FrameLayout mVideoShowView = null;
    protected CameraProxy mCameraProxy;
    protected GLSurfaceView mGLSurfaceView;
    /**
     * switchCamera toggles this with 1 - id, so it only ever moves between 1 (front, the start
     * value) and 0.
     */
    private int mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
    protected FrameRator mFrameRator;


    public enum UIState {
        EFFECT,
        STICKER,
        ANIMOJI
    }

    protected UserData mUserData;
    public EffectHelper mEffectHelper;

    /**
     * Size of the YUV frame read back from the GL output, taken from the "square" bitrate entry
     * unless updateVideoSize replaces it; it sizes tempBuffer, the output filter and the face
     * helper input.
     */
    protected RecordBitrate.VideoInfo mVSize = RecordBitrate.get().getBitrate("square");
    protected YuvOutputFilter mOutputFilter;
    /**
     * Set back to true on every (re)initialisation so onEffectInitialized restores saved effect
     * settings once per camera setup.
     */
    protected boolean mFirstEnter = true;
    /**
     * Written on the UI thread by switchCamera and on the GL thread by onCameraOpen and the
     * failure callback, hence volatile; onDrawFrame does nothing while it is true, and it starts
     * true so no frame is drawn before the camera is open.
     */
    protected volatile boolean mCameraChanging = true;
    /**
     * Only setOtherFilter uses this, to copy the watermark asset without blocking the caller.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Reused readback buffer of width*height*3/2 bytes, for example 720x720 gives 518400 + 259200
     * = 777600 bytes; it is rewritten on every frame.
     */
    protected byte[] tempBuffer;
    private Disposable updateDisposable;

    // 特效主界面
    protected EffectFragment mEffectFragment;
    protected StickerFragment mStickerFragment;

    private TextView fpsInfoText = null;

    /**
     * Non-null while a sticker is chosen; changeUIState(EFFECT) uses it to decide whether a
     * sticker must be cleared.
     */
    private String mSavedStickerPath;
    private String mixVideoUrl = null;
    public float[] matrix;
    protected SurfaceView mSurfaceView;
    /**
     * Optional face helper output size; surfaceCreated falls back to mVSize when this is null.
     */
    protected RecordBitrate.VideoInfo output_size;
    boolean hasInitVideoConfig = false;
    /**
     * Texture returned by the effect helper for the latest frame, -1 before any frame has been
     * processed.
     */
    protected int mDstTexture = -1;

    private Activity activity;

    public static final String TAG_EFFECT = "effect";
    public static final String TAG_STICKER = "sticker";


    /**
     * Null when the recorder is built without face changing; every method that uses it checks for
     * null first.
     */
    protected final FaceHelper face_helper;
    /**
     * Chooses the face helper output format in setOutputs, and outputCallback must agree with that
     * choice about how to read the buffer.
     */
    private boolean isRGB = true;
    /**
     * Registers with EventBus at once, so onStop or clean must run to unregister; no camera or
     * view is created until initAll.
     */
    public DYAndFaceURecorder(FrameLayout videoShowView, Activity activity, boolean change_face) {
        this.activity = activity;
        mUserData = UserData.getInstance(activity);
        EventBus.getDefault().register(this);
        mVideoShowView = videoShowView;
        if (change_face) {
            face_helper = new FaceHelper() {

                @Override
                protected void outputCallback(int type, byte[] buffer, int w, int h) {
                    // In RGB mode the helper's output is RGBA and is converted to NV21 into a
                    // scratch buffer; otherwise the buffer is already NV21 and is passed on as is.
                    if (isRGB) {
                        // RGBA 输出需先转换为 NV21
                        if (tempFaceHelpData == null
                                || tempFaceHelpData.length < w * h * 3 / 2) {
                            tempFaceHelpData = new byte[w * h * 3 / 2];
                        }

                        LibYuv.RGBAToNv21(buffer, tempFaceHelpData, w, h);
                        pushVideoData(tempFaceHelpData, w, h);
                    } else {

                        pushVideoData(buffer, w, h);
                    }
                }
            };
        } else {
            face_helper = null;
        }
    }

    public void setOutputSize(RecordBitrate.VideoInfo size) {
        this.output_size = size;
    }

    public RecordBitrate.VideoInfo getInputSize() {
        return this.mVSize;
    }

    public RecordBitrate.VideoInfo getOutputSize() {
        return this.output_size;
    }

    public void setMixVideoUrl(String mixVideoUrl) {
        this.mixVideoUrl = mixVideoUrl;
    }

    /**
     * When resources are flagged ready, setup runs now; otherwise an unzip task runs and onEndTask
     * finishes setup only if it succeeds.
     */
    public void initAll() {
        if(resourceReady()) {
            initFaceU();
            initView();
        } else {
            new UnzipTask(this).execute("resource");
        }
    }

    /**
     * Does nothing without a face helper; otherwise enables logging and encryption, turns the
     * marker off and deselects the filter of the type FaceHelper.faceuID() gives.
     */
    protected void initFaceU() {
        if (face_helper != null) {
            FaceHelper.enableLogger(true);
            face_helper.enableMarker(false);
            FaceHelper.setCrypt(true);

            face_helper.deselectFilterByType(FaceHelper.faceuID());
        }

    }


    private void initView() {
        initCamera();
    }


    public boolean hasCamera() {
        return this.mCameraProxy != null;
    }

    /**
     * Steps run in this order: size hook, camera proxy, effect helper, then the GLSurfaceView, so
     * that the renderer's callbacks find the proxy and helper already in place when the GL thread
     * starts.
     */
    protected void initCamera() {
        mVideoShowView.setVisibility(View.VISIBLE);
        mVideoShowView.removeAllViews();
        calculateSize();

        mCameraProxy = new CameraProxy(activity);
        // Held true until onCameraOpen finishes on the GL thread, keeping onDrawFrame idle
        // meanwhile.
        mCameraChanging = true;
        mFirstEnter = true;

        mEffectHelper = new EffectHelper(activity, EffectManager.EffectType.PREVIEW);
        mEffectHelper.setOnEffectListener(this);

        initEffectHelper();

        mFrameRator = new FrameRator();


        mGLSurfaceView = new GLSurfaceView(activity);
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        // With WHEN_DIRTY a frame is drawn only after requestRender, which onFrameAvailable calls
        // for each camera frame.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        OrientationSensor.start(activity);

        mGLSurfaceView.onResume();
        if (this.face_helper != null) {
            // With a face helper the GL view stays in the layout at 1x1 pixels so its render
            // thread keeps producing frames, while the full-size SurfaceView shows the face
            // helper's output.
            mVideoShowView.addView(mGLSurfaceView,1, 1);
            mSurfaceView = new SurfaceView(activity);
            mSurfaceView.getHolder().addCallback(DYAndFaceURecorder.this);

            mVideoShowView.addView(mSurfaceView, -1, -1);
        } else {
            mVideoShowView.addView(mGLSurfaceView, -1, -1);
        }
        // The frame-rate label is optional; it is used only when the activity has a TextView with
        // that id.
        View view = activity.findViewById(R.id.video_fps_info);
        if (view instanceof TextView) {
            fpsInfoText = (TextView) view;
            fpsInfoText.setVisibility(View.VISIBLE);
        }
        startUpdate();
    }

    /**
     * Returns early when no effect helper exists; otherwise adds a result callback that only logs
     * the captured size, then turns effects on.
     */
    private void initEffectHelper() {
        if (mEffectHelper == null) {
            return;
        }
        // 结果回调
        mEffectHelper.addResultCallback(
                new AlgorithmInterface.ResultCallback<BufferCaptureTask.BufferCaptureTaskResult>() {
                    @Override
                    protected void doResult(
                            BufferCaptureTask.BufferCaptureTaskResult result, int seq) {
                        ULog.d(TAG,
                                String.format("result: (%d, %d)",
                                        result.size.getWidth(),
                                        result.size.getHeight()));

                    }
                });


        mEffectHelper.setEffectOn(true);
    }

    /**
     * Opening is asynchronous; on success the rest of the setup is queued onto the GL thread
     * because onCameraOpen releases GL objects, and on failure only a log line is written, so
     * mCameraChanging stays true and onDrawFrame keeps returning early.
     */
    public void openCamera() {
        mCameraProxy.openCamera(mCameraID, new CameraListener() {
            @Override
            public void onOpenSuccess() {
                if (mGLSurfaceView == null) {
                    return;
                }
                mGLSurfaceView.queueEvent(
                        () -> {
                            onCameraOpen();
                        });
            }

            @Override
            public void onOpenFail() {
                LogUtils.d("onOpenFail");
            }
        });
    }

    /**
     * Both preview size getters delegate to the camera proxy and need it to be non-null, which is
     * not the case after stopVideo.
     */
    public int getPreviewWidth() {
        return mCameraProxy.getPreviewWidth();
    }

    public int getPreviewHeight() {
        return mCameraProxy.getPreviewHeight();
    }

    /**
     * Runs on the GL thread once a camera is open; the preview size manager gets the display width
     * as both view dimensions and the preview's height and width in swapped order, and the effect
     * helper is told the same square image size, the camera orientation, mirroring and field of
     * view.
     */
    final void onCameraOpen() {
        mCameraProxy.startPreview(this);
        PreviewSizeManager.getInstance().update(
                UIUtil.getDisplayWidth(activity),
                UIUtil.getDisplayWidth(activity),
                getPreviewHeight(),
                getPreviewWidth(), true);
        mEffectHelper.setImageSize(
                UIUtil.getDisplayWidth(activity),
                UIUtil.getDisplayWidth(activity));
        mEffectHelper.adjustTextureBuffer(mCameraProxy.getOrientation(),
                mCameraProxy.isFlipHorizontal(), false);
        mEffectHelper.setFov(mCameraProxy.getFov()[0]);

        // The old output filter was set up for the previous camera's orientation and facing, so it
        // is destroyed here and onDrawFrame rebuilds it on the next frame.
        if(mOutputFilter != null) {
            mOutputFilter.destroy();
            mOutputFilter = null;
        }
        // Cleared last so frames are processed only after every setting above is in place.
        mCameraChanging = false;
    }

    public boolean isSupportTwoCamera() {
        return  Camera.getNumberOfCameras() > 1;
    }

    /**
     * Same handling as the sticker panel callback: a null path clears the sticker by sending an
     * empty string on the GL thread, nothing is sent when no GL view exists, and the result is
     * false in every case.
     */
    public boolean changFace(String path) {
        mSavedStickerPath = path;
        if (path != null) {
            changeUIState(UIState.STICKER);
        }

        if (mGLSurfaceView != null) {
            mGLSurfaceView.queueEvent(
                    () -> mEffectHelper.setSticker(path == null ? "" : path));
        }
        return false;
    }

    /**
     * stopVideo waits for the GL-side release, after which the same build sequence as initCamera
     * runs with the new size; because the output filter was released, the first frame recreates it
     * and tempBuffer at the new size.
     */
    public void updateVideoSize(RecordBitrate.VideoInfo videoSize) {
        stopVideo();
        this.mVSize = videoSize;

        mVideoShowView.setVisibility(View.VISIBLE);
        mVideoShowView.removeAllViews();
        calculateSize();

        mCameraProxy = new CameraProxy(activity);
        mCameraChanging = true;
        mFirstEnter = true;

        mEffectHelper = new EffectHelper(activity, EffectManager.EffectType.PREVIEW);
        mEffectHelper.setOnEffectListener(this);

        initEffectHelper();

        mFrameRator = new FrameRator();


        mGLSurfaceView = new GLSurfaceView(activity);
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        OrientationSensor.start(activity);

        mGLSurfaceView.onResume();

        if (this.face_helper != null) {
            mVideoShowView.addView(mGLSurfaceView,1, 1);
            mSurfaceView = new SurfaceView(activity);
            mSurfaceView.getHolder().addCallback(DYAndFaceURecorder.this);

            mVideoShowView
                    .addView(mSurfaceView, -1, -1);
        } else {
            mVideoShowView.addView(mGLSurfaceView, -1, -1);
        }
        View view = activity.findViewById(R.id.video_fps_info);
        if (view instanceof TextView) {
            fpsInfoText = (TextView) view;
            fpsInfoText.setVisibility(View.VISIBLE);
        }
        startUpdate();

    }

    /**
     * Ignored while a change is still running, so repeated taps cannot start overlapping switches;
     * a switch also needs a live GL view, a camera proxy and more than one camera.
     */
    public void switchCamera() {
        if (mGLSurfaceView == null || mCameraProxy == null ||
                Camera.getNumberOfCameras() == 1 || mCameraChanging) {
            return;
        }
        mCameraID = 1 - mCameraID;
        mCameraChanging = true;
        mGLSurfaceView.queueEvent(
                () -> mCameraProxy.changeCamera(mCameraID, new CameraListener() {
                    @Override
                    public void onOpenSuccess() {
                        if (mGLSurfaceView == null) {
                            return;
                        }
                        mGLSurfaceView.queueEvent(
                                () -> {
                                    LogUtils.d("onOpenSuccess");
                                    mCameraProxy.deleteTexture();
                                    onCameraOpen();
                                    if(mGLSurfaceView != null) {
                                        mGLSurfaceView.requestRender();
                                    }
                                    mEffectHelper.onCameraChanged();
                                });
                    }

                    @Override
                    public void onOpenFail() {
                        mCameraChanging = false;
                    }
                }));
    }

    /**
     * Restoration runs on the UI thread because it creates or reuses the effect fragment, which
     * works even if the panel has never been shown.
     */
    @Override
    public void onEffectInitialized() {
        // SDK 初始化完成回调, 仅首次进入时恢复上次的特效设置
        if (mFirstEnter == false) {
            return;
        }
        mFirstEnter = false;
        if (activity != null) {
            activity.runOnUiThread(()->{
                EffectFragment effectFragment = (EffectFragment) generateFragment(TAG_EFFECT);
                if (effectFragment != null) {
                    effectFragment.recoverLastTimes(activity);
                }
            });
        }
    }

    /**
     * Each new camera frame only requests a render; the GL thread does the work in onDrawFrame.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.requestRender();
        }
    }

    /**
     * Runs on the GL thread with its context current, so camera opening, effect helper
     * initialisation and status recovery all start from there, and the frame counter begins
     * timing.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GL10.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);

        openCamera();
        mEffectHelper.init();
        mEffectHelper.recoverStatus();
        mFrameRator.start();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mEffectHelper.onSurfaceChanged(width, height);
    }

    /**
     * Converts the camera orientation into the rotation drawFrame expects: 270 gives 90, 90 gives
     * 270, and 0 gives 360 because the result is not reduced modulo 360.
     */
    public int getCameraRotate() {
        return 360 - mCameraProxy.getOrientation();
    }

    /**
     * The base class returns 0; a return value of 1 makes generateEffectFragment build
     * EffectFragment2 instead.
     */
    protected int getEffectType() {
        return 0;
    }

    /**
     * The output is always mVSize, while the input is the camera preview size with the rotation
     * from getOutputRotation and the front-camera flag, so the filter scales and rotates preview
     * frames into the output size; for 480x640 the buffer is 460800 bytes.
     */
    protected void initOutputFilter(int width, int height) {
        mOutputFilter = new YuvOutputFilter(4);
        mOutputFilter.create();
        mOutputFilter.sizeChanged(mVSize.width, mVSize.height);
        mOutputFilter.setInputTextureSize(
                width, height, getOutputRotation(),
                mCameraProxy.isFrontCamera(), false);
        tempBuffer = new byte[mVSize.width * mVSize.height * 3 / 2];
    }

    protected int getOutputRotation() {
        return mCameraProxy.getOrientation();
    }

    /**
     * Per frame: skip while not ready, clear, pull the newest camera image into the OES texture,
     * let the effect helper render into a 2D texture, optionally draw it on screen, then read it
     * back as YUV and pass it on.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (activity == null) {
            return;
        }
        // The clear below is skipped along with everything else while a camera change is in
        // progress.
        if(mCameraChanging) {
            return;
        }
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (!mCameraProxy.isCameraValid()) {
            return;
        }

        mCameraProxy.updateTexture();

        BytedEffectConstants.Rotation deviceOrientation = OrientationSensor.getOrientation();
        mEffectHelper.setCameraPosition(mCameraProxy.isFrontCamera());
        int dstTexture = 0;
        dstTexture = mEffectHelper.processTexture(mCameraProxy.getPreviewTexture(),
                BytedEffectConstants.TextureFormat.Texture_Oes,
                mCameraProxy.getPreviewWidth(),
                mCameraProxy.getPreviewHeight(),
                mCameraProxy.getOrientation(),
                mCameraProxy.isFrontCamera(),
                deviceOrientation,
                mCameraProxy.getTimeStamp());

        this.mDstTexture = dstTexture;

        int cameraWidth = mCameraProxy.getPreviewWidth();
        int cameraHeight = mCameraProxy.getPreviewHeight();
        // Only without a face helper is the processed texture drawn to the GL view; with one, the
        // GL view is 1x1 and the face helper's SurfaceView shows the picture.
        if (face_helper == null && mDstTexture != -1) {
            mEffectHelper.drawFrame(mDstTexture,
                    BytedEffectConstants.TextureFormat.Texure2D,
                    cameraWidth,
                    cameraHeight,
                    getCameraRotate(),
                    mCameraProxy.isFrontCamera(),
                    false);
        }
        // Created lazily on the first frame after each camera open, because onCameraOpen and
        // stopVideo discard it.
        if (mOutputFilter == null) {
            // 初始化输出Filter
            initOutputFilter(cameraWidth, cameraHeight);
        }

        mOutputFilter.drawToTexture(mDstTexture);
        // Reads width*height*3/2 bytes of the output size into tempBuffer, which initOutputFilter
        // allocated with exactly that length.
        mOutputFilter.getOutput(tempBuffer, 0, mVSize.width * mVSize.height * 3 / 2);
        if (this.face_helper != null) {
            // The face helper works asynchronously while the next frame overwrites tempBuffer, so
            // it is given a copy; the direct path below is synchronous and passes the shared
            // buffer.
            final byte[] frame = tempBuffer.clone();
            FaceHelper.runAsyncGL(() -> {
                face_helper.processData(frame);
            });
        } else {
            pushVideoData(tempBuffer, mVSize.width, mVSize.height);
        }


        if (mFrameRator != null) {
            mFrameRator.addFrameStamp();
        }
    }

    /**
     * Does nothing once already stopped, because the GL view is cleared at the end of the queued
     * release; the view is paused and the frame counter and timer are stopped before release
     * starts.
     */
    private void stopVideo() {
        if (mGLSurfaceView == null) {
            return;
        }
        mGLSurfaceView.onPause();
        if (mFrameRator != null) {
            mFrameRator.stop();
            mFrameRator = null;
        }
        stopUpdate();


        // Once the view is detached its render thread has exited and runs no queued event.
        final boolean glThreadRunning = mGLSurfaceView.isAttachedToWindow();
        final CountDownLatch releaseDone = new CountDownLatch(1);
        // GL objects, the camera and the effect helper are released on the GL thread that owns
        // their context, and the face helper's output surface is detached there first.
        mGLSurfaceView.queueEvent(() -> {
            if (face_helper != null) {
                face_helper.setOutputSurface(0, null,false);
            }
            if(mOutputFilter != null) {
                mOutputFilter.destroy();
                mOutputFilter = null;
            }
            if (mCameraProxy != null) {
                mCameraProxy.releaseCamera();
                mCameraProxy.deleteTexture();
                mCameraProxy = null;
            }
            if (mEffectHelper != null) {
                mEffectHelper.destroy();
                mEffectHelper = null;
            }
            mGLSurfaceView = null;
            releaseDone.countDown();
        });
        // The caller blocks until the GL thread has finished the release, so the views removed
        // below are no longer in use; an interrupt ends the wait early and restores the interrupt
        // flag.
        try {
            if (glThreadRunning) {
                releaseDone.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        if (mVideoShowView != null) {
            mVideoShowView.removeAllViews();
            mVideoShowView.setVisibility(View.GONE);
        }
        if (fpsInfoText != null) {
            fpsInfoText.setVisibility(View.GONE);
        }

        // Effect settings are saved here so that the next onEffectInitialized can restore them.
        if (mEffectFragment != null) {
            mEffectFragment.saveLastTimes(activity);
            mEffectFragment.onClose();
        }
    }

    /**
     * Delivered on the main thread; only the first matching kind is handled, checked in the order
     * face change, video filter, hide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VideoEffectEvent(VideoEffectEvent event) {
        if (event.isChangeFace()) {
            showOrHideChangeFace();
        } else if(event.isVideoFilter()) {
            showOrHideVideoFilter();
        } else if(event.isHide()) {
            closeFeature();
        }
    }

    /**
     * Any open panel is hidden without animation before the effect panel is shown, so the switch
     * looks immediate.
     */
    private void showOrHideVideoFilter() {
        closeFeature(false);
        showFeature(TAG_EFFECT);
    }

    private void showOrHideChangeFace() {
        closeFeature(false);
        showFeature(TAG_STICKER);
    }


    public void onStop() {
        EventBus.getDefault().unregister(this);
        stopVideo();
    }

    /**
     * Needs a running GL view and a FragmentActivity; all changes go into one transaction that the
     * finally block commits, so a hide already queued is still applied when the method returns
     * early because the container or fragment is missing.
     */
    protected void showFeature(final String tag) {
        if (mGLSurfaceView == null) {
            return;
        }

        if (this.activity == null || !(this.activity instanceof FragmentActivity)) {
            return;
        }
        Fragment originFragment = showingFragment();

        FragmentManager fragmentManager =
                ((FragmentActivity) this.activity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Stays true only when no panel was visible, and only then are enter and exit animations
        // set.
        boolean hasShowing = true;
        try {
            // 已有面板正在显示时直接隐藏, 不使用动画
            if (originFragment != null && !originFragment.isHidden()
                    && originFragment.isAdded()) {
                hasShowing = false;
                fragmentTransaction.hide(originFragment);
            }

            //加入视图
            View container = activity.findViewById(R.id.douyin_board_container);
            if (container == null) {
                return;
            }
            container.setVisibility(View.VISIBLE);
            //加入动画
            if (hasShowing) {
                fragmentTransaction.setCustomAnimations(R.anim.board_enter, R.anim.board_exit);
            }
            Fragment showingFragment = generateFragment(tag);
            if (showingFragment == null) {
                return;
            }
            Fragment originFragmentByTag = fragmentManager.findFragmentByTag(tag);

            // A fragment not yet in the manager is added, one found under the same tag but as a
            // different instance is replaced, and the cached instance itself is only shown again.
            if (originFragmentByTag == null) {
                fragmentTransaction.add(R.id.douyin_board_container, showingFragment, tag);
            } else if (originFragmentByTag != showingFragment) {
                try {
                    fragmentTransaction.replace(R.id.douyin_board_container, showingFragment, tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            fragmentTransaction.show(showingFragment);

            // 通知外部页面显示
            EventBus.getDefault().post(new ViewShowEvent(tag, true));

        } finally {
            fragmentTransaction.commitNowAllowingStateLoss();
        }

    }

    public boolean closeFeature() {
        return closeFeature(true);
    }

    /**
     * Returns true only when a panel was visible, because showingFragment returns only added,
     * unhidden fragments; the container is hidden either way, and a failing commit is ignored.
     */
    public boolean closeFeature(boolean animate) {
        if (this.activity != null && this.activity instanceof FragmentActivity) {

            // 是否正在显示,
            Fragment originFragment = showingFragment();

            View container = activity.findViewById(R.id.douyin_board_container);
            if (container == null) {
                return false;
            }

            // 退出上次的
            if (originFragment != null && originFragment.isAdded() && !originFragment.isHidden()) {
                FragmentTransaction fragmentTransaction =
                        ((FragmentActivity) this.activity).getSupportFragmentManager()
                                .beginTransaction();
                if (animate) {
                    fragmentTransaction.setCustomAnimations(R.anim.board_enter, R.anim.board_exit);
                }
                try {
                    fragmentTransaction.hide(originFragment).commitNowAllowingStateLoss();
                } catch (Exception e) {
                }
                // The hide event is posted with the tag of whichever cached fragment was hidden,
                // so listeners learn which panel closed.
                if (originFragment == mStickerFragment) {
                    EventBus.getDefault().post(new ViewShowEvent(TAG_STICKER, false));
                } else if (originFragment == mEffectFragment) {
                    EventBus.getDefault().post(new ViewShowEvent(TAG_EFFECT, false));
                }
            }
            container.setVisibility(View.GONE);
            return originFragment != null;
        } else {
            return false;
        }

    }

    /*
     * 获取当前显示的页面
     */
    public Fragment showingFragment() {
        if (mEffectFragment != null && mEffectFragment.isAdded() && !mEffectFragment.isHidden()) {
            return mEffectFragment;
        }
        if (mStickerFragment != null && mStickerFragment.isAdded() && !mStickerFragment.isHidden()) {
            return mStickerFragment;
        }
        return null;
    }

    /**
     * Fragments are created once and cached, so later calls reuse the same instance and its
     * callback; an unknown tag yields null, which showFeature treats as nothing to show.
     */
    private Fragment generateFragment(String tag) {
        switch (tag) {
            case TAG_STICKER:
                if (mStickerFragment != null) {
                    return mStickerFragment;
                }

                mStickerFragment = new TabStickerFragment().setType(256);
                // Same handling as changFace: the path is saved, a null path clears the sticker
                // with an empty string, and the effect change runs on the GL thread.
                mStickerFragment.setCallback((String path) -> {
                    mSavedStickerPath = path;
                    if (path != null) {
                        changeUIState(UIState.STICKER);
                    }

                    if (mGLSurfaceView != null) {
                        mGLSurfaceView.queueEvent(
                                () -> mEffectHelper.setSticker(path == null ? "" : path));
                    }
                });
                return mStickerFragment;
            case TAG_EFFECT:
                if (mEffectFragment != null) {
                    return mEffectFragment;
                }
                mEffectFragment = generateEffectFragment();
                // Every effect change from the panel is queued onto the GL thread, because the
                // effect helper is used there while frames are drawn; when no GL view exists the
                // change is dropped.
                mEffectFragment.setCallback(new EffectFragment.IEffectCallback() {
                    @Override
                    public void updateComposeNodes(final String[] nodes) {
                        if (mGLSurfaceView != null) {
                            mGLSurfaceView.queueEvent(() -> {
                                mEffectHelper.setComposeNodes(nodes);
                                String node_res = "";
                                for (String str : nodes) {
                                    node_res += str + " ";
                                }
                            });
                        }
                    }

                    @Override
                    public void updateComposeNodes(final String[] nodes, final String[] tags) {
                        if (mGLSurfaceView != null) {
                            mGLSurfaceView.queueEvent(() -> {
                                mEffectHelper.setComposeNodes(nodes, tags);
                                String node_res = "";
                                for (String str : nodes) {
                                    node_res += str + " ";
                                }
                            });
                        }
                    }

                    @Override
                    public void updateComposerNodeIntensity(final String path,
                                                            final String key, final float intensity) {
                        if (mGLSurfaceView != null) {
                            mGLSurfaceView.queueEvent(() -> mEffectHelper.updateComposerNodeIntensity(path, key, intensity));
                        }
                    }

                    @Override
                    public void onFilterSelected(final String path) {
                        if (mGLSurfaceView != null) {
                            mGLSurfaceView.queueEvent(() -> {
                                mEffectHelper.setFilter(path == null ? "" : path);
                            });
                        }
                    }

                    @Override
                    public void onFilterValueChanged(final float value) {
                        if (mGLSurfaceView != null) {
                            mGLSurfaceView.queueEvent(() -> {
                                mEffectHelper.updateFilterIntensity(value);
                            });
                        }
                    }

                    @Override
                    public void onDefaultClick() {
                        changeUIState(DYAndFaceURecorder.UIState.EFFECT);
                    }

                    @Override
                    public boolean showResetDialog(final String type, final int tab_type) {

                        // When the dialog reports selection 102, both the given tab and the filter
                        // tab return to their defaults.
                        MMAlert.showMyAlertDialog(activity, String.format(type), new MMAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int witch) {
                                if (witch == 102 && mEffectFragment != null) {
                                    mEffectFragment.resetToDefault(tab_type);
                                    mEffectFragment.resetToDefault(EffectFragment.TAB_FILTER);
                                }
                            }
                        });
                        return true;
                    }

                    @Override
                    public void onOtherEmptyClick() {
                        closeFeature();
                    }
                });
                return mEffectFragment;
            default:
                return null;
        }
    }

    /**
     * Both panel variants get the same arguments: body effects enabled and the video effect type.
     */
    EffectFragment generateEffectFragment() {
        Bundle arg = new Bundle();
        EffectFragment effect;
        if (getEffectType() == 1) {
            effect = new EffectFragment2();
        } else {
            effect = new EffectFragment();
        }
        arg.putBoolean("body", true);
        arg.putSerializable("effect_type", EffectType.VIDEO);
        effect.setArguments(arg);
        return effect;
    }
    /**
     * 根据当前界面状态关闭对应的面板
     * EFFECT: 普通的特效界面
     * STICKER: 贴纸界面
     * ANIMOJI: 动物模型
     */
    protected void changeUIState(DYAndFaceURecorder.UIState state) {
        switch (state) {
            case EFFECT: {
                boolean unChooseSticker = false;
                if (mStickerFragment != null && mSavedStickerPath != null) {
                    mStickerFragment.onClose();
                    mSavedStickerPath = null;
                    unChooseSticker = true;
                }
                if (unChooseSticker) {
                    if (mGLSurfaceView != null) {
                        mGLSurfaceView.queueEvent(
                                () -> mEffectHelper.setSticker(""));
                    }
                }
                break;
            }
            case ANIMOJI: {
                if (mEffectFragment != null) {
                    mEffectFragment.onClose();
                }
                if (mStickerFragment != null) {
                    mStickerFragment.onClose();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Readiness is a flag kept in UserData, set by onEndTask after a successful unzip.
     */
    public boolean resourceReady() {
        return mUserData.isResourceReady();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onStartTask() {
        DialogUtil.showLoadingDialogForever(activity, "资源加载中");
    }

    /**
     * The dialog is hidden whatever the result, but setup continues only on success; after a
     * failure hasCamera stays false.
     */
    @Override
    public void onEndTask(boolean result) {
        DialogUtil.hideLoadingDialog();
        if (result) {
            mUserData.setResourceReady(true);
            mUserData.setVersion(1);
            initFaceU();
            initView();
        }
    }

    /**
     * Reports 0 once stopped, since stopVideo clears both the counter and the GL view.
     */
    public int getFrameRateImpl() {
        if (mGLSurfaceView != null && mFrameRator != null) {
            return mFrameRator.getFrameRate();
        }
        return 0;
    }

    private void startUpdate() {
        // Disposing any previous subscription first keeps at most one timer active across repeated
        // setups.
        stopUpdate();
        // 每秒触发一次, 当前不做任何处理
        updateDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        n -> {
                        }
                );
    }

    private void stopUpdate() {
        if (updateDisposable != null && !updateDisposable.isDisposed()) {
            updateDisposable.dispose();
            updateDisposable = null;
        }
    }

    /**
     * The panel is closed, then the GL-side release finishes before the face helper is
     * uninitialised, and unregistering is wrapped so a failure there, for example after onStop
     * already ran, does not escape.
     */
    public void clean() {
        closeFeature();
        stopVideo();
        if (face_helper != null) {
            face_helper.uninit();
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception exception) {

        }
    }

    /**
     * These capability answers are constants; changeFilter ignores its argument and reports false.
     */
    public boolean isSupportFace() {
            return true;
    }

    public boolean isSupportVideo() {
        return true;
    }

    public boolean isSupportFilter() {
        return false;
    }

    public boolean changeFilter(FilterUtil.FilterClass filterClass) {
        return false;
    }

    /**
     * The watermark filter is set at once when the asset copy already matches. Otherwise the copy
     * runs on the single background thread and setFilters is called from there once the copy
     * matches. Turning it off
     * leaves only the full-frame crop.
     */
    public void setOtherFilter(boolean isOn) {
        // Both filter chains start with a full-frame crop; the watermark chain adds a group that
        // overlays the copied picture at alpha 0.3.
        if (face_helper == null) {
            return;
        }
        if (isOn) {
            File waterprint = new File(CommonUtil.getFilterDir() + "waterprint.png");
            String picture = "[{\"type\":\"filter\", \"name\":\"crop\", \"region\":[0,0,1.0,1.0]},{\"type\":\"group\", \"group\":{\"p0\":{\"type\":\"input\", \"name\":\"picture\", \"path\":\"" + waterprint.getPath() + "\"},\"f0\":{\"name\":\"overlay\", \"alpha\":0.3, \"disable\":\"second\"}},\"in\":[\"f0\"],\"out\":\"f0\",\"pipe\":{\"f0\":[\"$\", \"p0\"]}}]";
            // The check reads assets and file sizes on the caller's thread; in the copy path
            // setFilters is called from the executor thread after a second check.
            if (checkFilesFassets(activity, "waterprint.png", CommonUtil.getFilterDir() + "waterprint.png")) {
                face_helper.setFilters(picture);
            } else {
                singleThreadExecutor.execute(() -> {
                    copyFilesFassets(activity, "waterprint.png", CommonUtil.getFilterDir() + "waterprint.png");
                    if (checkFilesFassets(activity, "waterprint.png", CommonUtil.getFilterDir() + "waterprint.png")) {
                        face_helper.setFilters(picture);
                    }
                });
            }

        } else {
            String filter1 = "[{\"type\":\"filter\", \"name\":\"crop\", \"region\":[0,0,1.0,1.0]}]";
            face_helper.setFilters(filter1);
        }

    }

    /**
     * Recursively compares an asset file or folder with a local copy: a non-empty asset listing is
     * treated as a folder whose local directory must exist and whose children must all match, and
     * a file matches when its local length equals the asset stream's available() count, for
     * example 20480 and 20480 gives true, while a missing file gives false.
     */
    public boolean checkFilesFassets(Context context, String fileName, String path) {
        try {
            String fileNames[] = context.getAssets().list(fileName);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(path);
                if (file.isDirectory() && file.exists()) {
                    for (String name : fileNames) {
                        if (!checkFilesFassets(context, fileName + "/" + name, path + "/" + name)) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else {//如果是文件
                InputStream open = context.getAssets().open(fileName);
                long lenth = open.available();
                open.close();
                File file = new File(path);
                if (file.exists()) {
                    long length = file.length();
                    if (length == lenth) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            ULog.d("DYAndFaceURecorderCheck", "exception: ", ex);
            return false;
        }
    }

    /**
     * Copy file or folder from assets
     */
    public void copyFilesFassets(Context context, String oldPath, String newPath) {
        try {
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {//如果是文件
                File file = new File(newPath);
                if (file.exists()) {
                    file.delete();
                }
                try (InputStream is = context.getAssets().open(oldPath);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The output description must match isRGB, because outputCallback treats the returned buffer
     * as RGBA in RGB mode and as NV21 otherwise.
     */
    public void setOutputs(int previewWidth, int previewHeight) {
        if (face_helper == null) {
            return;
        }
        if (isRGB) {
            face_helper.setOutputs("{\"type\" : \"output\", \"name\" : \"rgb\",\"size\" : ["+ previewWidth +"," + previewHeight +"]}");
        } else {
            face_helper.setOutputs("{\"type\" : \"output\", \"name\" : \"yuv\",\"pixfmt\" : \"nv21\", \"size\" : ["+ previewWidth +"," + previewHeight +"]}");
        }

    }
    /**
     * Keeps the matrix in a public field and passes it to the face helper as the matrix for input
     * 0.
     */
    public void setMatrix() {
        matrix = GlUtils.getOriginalMatrix();
        if (face_helper != null) {
            face_helper.setInputMatrix(0, matrix);
        }
    }

    /**
     * Scratch NV21 buffer used only by the face helper's RGBA conversion; it grows as needed and
     * is never shrunk.
     */
    private byte[] tempFaceHelpData;
    /**
     * Only registered on the face helper's SurfaceView; the helper input is set to mVSize,
     * matching the frames onDrawFrame sends, output goes to this surface, and filters start as the
     * plain crop.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (face_helper != null) {
            face_helper.setInputYUV(0, 2, mVSize.width, mVSize.height);
            face_helper.setOutputSurface(0, mSurfaceView.getHolder().getSurface(), false);
        }
        setMatrix();
        setOtherFilter(false);
        int output_width, output_height;
        if(output_size == null) {
            output_width = mVSize.width;
            output_height = mVSize.height;
        } else {
            output_width = output_size.width;
            output_height = output_size.height;
        }
        setOutputs(output_width, output_height);
        // Set after the face helper has its input, surface, matrix, filter and output configured.
        hasInitVideoConfig = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Nothing is released here; the face helper's output surface is detached by stopVideo on the
     * GL thread.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * The single sink for processed frames, reached from onDrawFrame directly or through the face
     * helper; it does nothing here, and because both paths reuse their buffers, code that keeps a
     * frame must copy it.
     */
    public void pushVideoData(byte[] data, int size_w, int size_h) {
    }

    /**
     * Hook called before the views are rebuilt in initCamera and updateVideoSize; it does nothing
     * here.
     */
    protected void calculateSize() {

    }
}
