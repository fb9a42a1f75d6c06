/*
 * Runs a live-room video source in one of two modes: camera capture through an effect engine, or a
 * picture view when video is off. In video mode a GLSurfaceView renderer opens the camera on the
 * GL thread. Each frame the effect helper processes the camera texture, the result is drawn on
 * screen, and a YUV output filter reads it back into a buffer that goes to pushVideoData and to a
 * JPG output whose images are published as snapshots. Effect and sticker panels are fragments in a
 * shared container; their callbacks queue effect changes onto the GL thread. Effect resources are
 * unzipped before either mode is built.
 */
package cn.symetix.gallavia.room.test;

import gallavia.cn.egl_test.JPGTimingOutput;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.PicViewObj;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.gl.YuvOutputFilter;
import cn.symetix.gallavia.player.PlayImageView;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.event.VideoEffectEvent;
import cn.symetix.gallavia.room.event.ViewShowEvent;
import cn.symetix.gallavia.room.snapshot.Snapshot;
import cn.symetix.gallavia.room.snapshot.SnapshotConfig;
import cn.symetix.gallavia.rtmpclient.VideoSize;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.VideoUtils;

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
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.LiveSongStudio;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveRecorderDouyin extends BaseLiveRecorder implements EffectInterface.OnEffectListener, SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer, UnzipTask.IUnzipViewCallback {
    /**
     * Panel states handled by changeUIState; only EFFECT and ANIMOJI change anything.
     */
    public enum UIState {EFFECT, STICKER, ANIMOJI}

    public static final String TAG_EFFECT = "effect";
    public static final String TAG_STICKER = "sticker";

    private static final String TAG = "LiveRecorderDouyin";
    /**
     * Placeholder sizes computed with isHalf false; calculateSize replaces all four before the
     * camera or output filter uses them.
     */
    public int IN_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(isFullShow(), false);
    public int IN_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(isFullShow(), false);
    public int OUT_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(isFullShow(), false);
    public int OUT_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(isFullShow(), false);

    protected FrameLayout mVideoShowView = null;

    private int mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Target aspect ratio for calculateSize; the constructor and updateVideoSize replace it, so
     * its width and height must be nonzero there.
     */
    protected VideoSize mVSize = new VideoSize(320, 320);

    /**
     * Set true before each effect helper is built so onEffectInitialized restores the effect panel
     * state once per build.
     */
    protected boolean mFirstEnter = true;

    /**
     * Volatile because the GL thread clears it in onCameraOpen while the main thread reads it in
     * switchCamera. It starts true so onDrawFrame draws nothing until a camera is open.
     */
    protected volatile boolean mCameraChanging = true;

    protected EffectHelper mEffectHelper;
    protected GLSurfaceView mSurfaceView;
    protected FrameRator mFrameRator;

    //------------------自己处理------------------
    protected byte[] tempBuffer;
    /**
     * Built lazily on the GL thread by onDrawFrame and destroyed in onCameraOpen, so the next
     * frame rebuilds it for the new preview size and orientation.
     */
    protected YuvOutputFilter mOutputFilter;

    //-----------------UI
    protected StickerFragment mStickerFragment;
    protected EffectFragment mEffectFragment;
    private TextView fpsInfoText = null;
    /**
     * Null means no sticker is applied; changeUIState(EFFECT) clears the engine sticker only when
     * this is set.
     */
    private String mSavedStickerPath;

    //------------------自己处理------------------
    private BaseLiveRecorder.LiveOutQuality mQuality = HIGHR_LOWQ;

    private UserData mUserData;
    private boolean mIsMyCpRoom = false;
    private PlayImageView mPicView = null;

    /**
     * Registers with EventBus before building the view; onStop unregisters. A null quality keeps
     * the HIGHR_LOWQ default.
     */
    public LiveRecorderDouyin(FrameLayout videoShowView, Activity activity, Song song, String songId, String performId, LiveSongStudio.SongStudioMod mod, boolean isVideo, VideoSize videoSize, BaseLiveRecorder.LiveOutQuality quality, boolean isHalf, boolean isFullShow, boolean isMyCpRoom) {
        super(activity, song, songId, performId, mod, isVideo, isHalf, isFullShow);
        mUserData = UserData.getInstance(activity);
        EventBus.getDefault().register(this);
        mSnapshotConfig = URLUtils.parseUrlToSnapshotConfig(UrlConfig.getConfigUrl("url_snapshot"));

        mVideoShowView = videoShowView;
        mVSize = videoSize;
        mIsMyCpRoom = isMyCpRoom;
        if (quality != null) {
            mQuality = quality;
        }
        LiveRoomShareObject.getInstance().setDouYinVideo(true);
        initView();
    }

    /**
     * Without unpacked resources, it starts UnzipTask and returns; onEndTask calls this again on
     * success. Otherwise video mode with a container builds the camera pipeline, and any other
     * case shows the picture view keyed by the current account uid.
     */
    private void initView() {
        if (resourceReady()) {
            if (isVideo && mVideoShowView != null) {
                initCamera();
            } else {
                openPicInfo(Session.getCurrentAccount().uid);
            }
        } else {
            new UnzipTask(this).execute("resource");
        }
    }

    /**
     * Protected factory so a subclass can supply its own proxy; initCamera and updateVideoSize
     * both call it.
     */
    protected void initCameraProxy() {
        mCameraProxy = new CameraProxy(activity);
    }

    //OpenGL + Camera
    protected CameraProxy mCameraProxy;

    /**
     * The order matters: calculateSize fixes the output sizes before any frame is drawn, and
     * mCameraChanging is raised before the renderer exists. GLSurfaceView requires the client
     * version before setRenderer and setRenderMode after it. RENDERMODE_WHEN_DIRTY means frames
     * are drawn only when onFrameAvailable requests a render.
     */
    private void initCamera() {
        mVideoShowView.setVisibility(View.VISIBLE);
        mVideoShowView.removeAllViews();
        calculateSize();
        initCameraProxy();
        mCameraChanging = true;
        mFirstEnter = true;
        mEffectHelper = new EffectHelper(activity, EffectManager.EffectType.PREVIEW);
        mEffectHelper.setOnEffectListener(this);
        initEffectHelper();
        mFrameRator = new FrameRator();
        mSurfaceView = new GLSurfaceView(activity);
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setRenderer(this);
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        OrientationSensor.start(activity);
        mSurfaceView.onResume();

        addRecordView(mVideoShowView, mSurfaceView, mVSize);

        View tmpView = activity.findViewById(R.id.video_fps_info);
        if (tmpView instanceof TextView) {
            fpsInfoText = (TextView) tmpView;
            fpsInfoText.setVisibility(View.VISIBLE);
        }
        startUpdate();
        initJPGOutput();
    }

    /**
     * The result callback only logs the captured buffer size; the call then switches effect
     * processing on.
     */
    private void initEffectHelper() {
        if (mEffectHelper == null) {
            return;
        }
        mEffectHelper.addResultCallback(new AlgorithmInterface.ResultCallback<BufferCaptureTask.BufferCaptureTaskResult>() {
            @Override
            protected void doResult(BufferCaptureTask.BufferCaptureTaskResult bufferCaptureTaskResult, int sequence) {
                ULog.d(TAG, String.format("result: (%d, %d)", bufferCaptureTaskResult.size.getWidth(), bufferCaptureTaskResult.size.getHeight()));
            }
        });
        mEffectHelper.setEffectOn(true);
    }

    /**
     * Called from onSurfaceCreated. The success callback queues onCameraOpen back onto the GL
     * thread because it touches GL state. On failure only a log line is written and
     * mCameraChanging stays true, so onDrawFrame keeps skipping frames.
     */
    public void openCamera() {
        mCameraProxy.openCamera(mCameraID, new CameraListener() {
            @Override
            public void onOpenSuccess() {
                if (mSurfaceView == null) return;
                mSurfaceView.queueEvent(() -> {
                            onCameraOpen();
                        }
                );
            }

            @Override
            public void onOpenFail() {
                LogUtils.d("onOpenFail");
            }
        });
    }

    public int getPreviewWidth() {
        return mCameraProxy.getPreviewWidth();
    }

    public int getPreviewHeight() {
        return mCameraProxy.getPreviewHeight();
    }

    /**
     * Must run on the GL thread. It starts preview with this recorder as the frame listener and
     * passes the preview height and width swapped to PreviewSizeManager. It gives the effect
     * helper a square image of display width by display width, plus orientation, flip and field of
     * view. Dropping the output filter forces a rebuild on the next frame, and mCameraChanging is
     * cleared last so drawing resumes only after setup.
     */
    final void onCameraOpen() {
        mCameraProxy.startPreview(this);
        PreviewSizeManager.getInstance().update(UIUtil.getDisplayWidth(activity), UIUtil.getDisplayWidth(activity),
                getPreviewHeight(), getPreviewWidth(), true);
        mEffectHelper.setImageSize(UIUtil.getDisplayWidth(activity), UIUtil.getDisplayWidth(activity));
        mEffectHelper.adjustTextureBuffer(mCameraProxy.getOrientation(), mCameraProxy.isFlipHorizontal(), false);
        mEffectHelper.setFov(mCameraProxy.getFov()[0]);
        if (mOutputFilter != null) {
            mOutputFilter.destroy();
            mOutputFilter = null;
        }
        mCameraChanging = false;
    }

    /**
     * Fits the target aspect ratio inside the base live size by shrinking one side; integer
     * division truncates. If the base were 720x1280 and mVSize 320x320, then 720*320/320 = 720 <
     * 1280, so the height becomes 720, giving 720x720. With mVSize 1x2, 720*2 = 1440 is not below
     * 1280, so the width becomes 1280*1/2 = 640, giving 640x1280.
     */
    protected void calculateSize() {
        IN_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(isFullShow(), isHalf());
        IN_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(isFullShow(), isHalf());
        OUT_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(isFullShow(), isHalf());
        OUT_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(isFullShow(), isHalf());

        if (IN_VIDEO_WIDTH * mVSize.height / mVSize.width < IN_VIDEO_HEIGHT) {
            IN_VIDEO_HEIGHT = IN_VIDEO_WIDTH * mVSize.height / mVSize.width;
            OUT_VIDEO_HEIGHT = OUT_VIDEO_WIDTH * mVSize.height / mVSize.width;
        } else {
            IN_VIDEO_WIDTH = IN_VIDEO_HEIGHT * mVSize.width / mVSize.height;
            OUT_VIDEO_WIDTH = OUT_VIDEO_HEIGHT * mVSize.width / mVSize.height;
        }

        ULog.d("calculateSize", IN_VIDEO_WIDTH + "x" + IN_VIDEO_HEIGHT + " => " + OUT_VIDEO_WIDTH + "x" + OUT_VIDEO_HEIGHT);
    }

    /**
     * Cancels any previous view's timer before replacing it. In full-show mode the view sits in a
     * LinearLayout of screen width by width*8/9 plus 44dp; a 1080 px wide screen gives 960 px plus
     * dp2px(44).
     */
    private void openPicInfo(String roomId) {
        if (mVideoShowView == null) return;
        mVideoShowView.setVisibility(View.VISIBLE);
        mVideoShowView.removeAllViews();
        if (mPicView != null) {
            mPicView.cancelTimer();
            mPicView = null;
        }
        mPicView = new PlayImageView(activity);
        mPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mPicView.setIsMyCpRoom(mIsMyCpRoom);
        mPicView.initData(roomId);
        ViewGroup.LayoutParams flp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isFullShow()) {
            LinearLayout tmpLinear = new LinearLayout(activity);
            int width = UIUtil.getInstance().getmScreenWidth();
            int height = (int) ((float) width * (8f / 9.0f)) + UIUtil.getInstance().dp2px(44.0f);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
            param.topMargin = 0;
            tmpLinear.addView(mPicView, param);
            mVideoShowView.addView(tmpLinear, flp);
        } else {
            mVideoShowView.addView(mPicView, flp);
        }
    }

    /**
     * -1 means the effect helper produced no texture this frame; drawFrame is skipped then.
     */
    protected int mDstTexture = -1;

    @Override
    public boolean isSupportTwoCamera() {
        return Camera.getNumberOfCameras() > 1;
    }

    @Override
    public boolean isSupportFilter() {
        return false;
    }

    @Override
    public boolean isSupportFace() {
        return true;
    }

    @Override
    public boolean isSupportVideo() {
        return true;
    }

    /**
     * Stores the path and queues setSticker on the GL thread, where the effect helper is used;
     * null becomes an empty string to clear the sticker. Without a surface view only the path is
     * stored. It always returns false.
     */
    @Override
    public boolean changFace(String face) {
        mSavedStickerPath = face;
        if (face != null) {
            changeUIState(UIState.STICKER);
        }

        if (mSurfaceView != null) {
            mSurfaceView.queueEvent(() -> {
                mEffectHelper.setSticker(face == null ? "" : face);
            });
        }
        return false;
    }

    @Override
    public boolean changeFilter(FilterUtil.FilterClass filterClass) {
        return false;
    }

    /**
     * Tears down the current pipeline through stopVideo, then repeats the initCamera steps with
     * the new size and passes the new sizes to updateInOutVideo. stopVideo's GL-thread teardown
     * compares each field with the captured old object, so it leaves these new objects alone.
     * mVideoShowView must be non-null here.
     */
    @Override
    public void updateVideoSize(VideoSize videoSize, LiveOutQuality quality) {
        mVSize = videoSize;
        if (quality != null) {
            mQuality = quality;
        }
        stopVideo();

        mVideoShowView.setVisibility(View.VISIBLE);
        mVideoShowView.removeAllViews();
        calculateSize();
        initCameraProxy();
        mCameraChanging = true;
        mFirstEnter = true;
        mEffectHelper = new EffectHelper(activity, EffectManager.EffectType.PREVIEW);
        mEffectHelper.setOnEffectListener(this);
        initEffectHelper();
        mFrameRator = new FrameRator();
        mSurfaceView = new GLSurfaceView(activity);
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setRenderer(this);
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        OrientationSensor.start(activity);
        mSurfaceView.onResume();

        addRecordView(mVideoShowView, mSurfaceView, mVSize);

        View tmpView = activity.findViewById(R.id.video_fps_info);
        if (tmpView instanceof TextView) {
            fpsInfoText = (TextView) tmpView;
            fpsInfoText.setVisibility(View.VISIBLE);
        }
        startUpdate();
        initJPGOutput();
        updateInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT, mQuality);
    }

    @Override
    public void switchCamera() {
        // Ignored while a switch or first open is in progress, or with one camera. 1 - id toggles
        // between CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT (1). On success a second
        // GL-thread task deletes the old texture, reruns onCameraOpen, and redraws. On failure the
        // flag is cleared so another switch can be tried.
        if (mSurfaceView == null || mCameraProxy == null || Camera.getNumberOfCameras() == 1 || mCameraChanging) return;
        mCameraID = 1 - mCameraID;
        mCameraChanging = true;
        mSurfaceView.queueEvent(
                () -> mCameraProxy.changeCamera(mCameraID, new CameraListener() {
                    @Override
                    public void onOpenSuccess() {
                        if (mSurfaceView == null) return;
                        mSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.d("onOpenSuccess");
                                mCameraProxy.deleteTexture();
                                onCameraOpen();
                                if (mSurfaceView != null)
                                    mSurfaceView.requestRender();
                                mEffectHelper.onCameraChanged();
                            }
                        });
                    }

                    @Override
                    public void onOpenFail() {
                        mCameraChanging = false;
                    }
                })
        );
    }

    @Override
    public void onStartRecord() {

    }

    @Override
    public void recordingException(AudioNodeMic.RecordErrorException e) {

    }

    @Override
    public void showHeadsetTip() {

    }

    @Override
    public void onChangeSong(Song song) {

    }

    @Override
    public void onEffectInitialized() {
        // Runs only for the first initialization after a pipeline build. Fragment work is posted
        // to the UI thread. generateFragment creates the effect fragment if needed so its saved
        // state can be recovered.
        if (!mFirstEnter) {
            return;
        }
        mFirstEnter = false;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                EffectFragment tmp = (EffectFragment) generateFragment(TAG_EFFECT);
                if (tmp != null) {
                    tmp.recoverLastTimes(activity);
                }
            });
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mSurfaceView != null)
            mSurfaceView.requestRender();
    }


    /**
     * Runs on the GL thread when the EGL surface is created, so the camera, effect helper and
     * frame counter start only once a GL context exists.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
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
     * Turns a camera orientation into its complement for display, for example 90 becomes 270, then
     * draws the processed texture on screen. It returns the same texture so onDrawFrame can feed
     * it to the output filter.
     */
    protected int drawFrame(int width, int height) {
        int orientation = 360 - mCameraProxy.getOrientation();

        mEffectHelper.drawFrame(mDstTexture, BytedEffectConstants.TextureFormat.Texure2D, width, height,
                orientation, mCameraProxy.isFrontCamera(), false);

        return mDstTexture;
    }

    /**
     * Skips frames while the camera is changing. It clears the screen before checking the camera,
     * so an invalid camera leaves a black frame. The OES preview texture is processed into a 2D
     * texture with the sensor rotation and timestamp. The result is drawn and read back as YUV for
     * streaming and snapshots.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (activity == null) return;
        if (mCameraChanging) return;
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (!mCameraProxy.isCameraValid()) return;

        mCameraProxy.updateTexture();

        //使用手机重力传感器获取的朝向
        BytedEffectConstants.Rotation rotation = OrientationSensor.getOrientation();
        mEffectHelper.setCameraPosition(mCameraProxy.isFrontCamera());
        //算法处理
        mDstTexture = mEffectHelper.processTexture(mCameraProxy.getPreviewTexture(), BytedEffectConstants.TextureFormat.Texture_Oes,
                mCameraProxy.getPreviewWidth(), mCameraProxy.getPreviewHeight(), mCameraProxy.getOrientation(), mCameraProxy.isFrontCamera(), rotation, mCameraProxy.getTimeStamp());
        //画面展示
        int tex = -1;
        int width = mCameraProxy.getPreviewWidth();
        int height = mCameraProxy.getPreviewHeight();
        // When processing returns -1, tex stays -1 and that value reaches drawToTexture.
        if (mDstTexture != -1) {
            tex = drawFrame(width, height);
        }
        // Created here on first use because it needs the GL context and the current preview size;
        // onCameraOpen and stopVideo destroy it to force this path again.
        if (mOutputFilter == null) {
            mOutputFilter = new YuvOutputFilter(4);
            mOutputFilter.create();
            mOutputFilter.sizeChanged(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
            mOutputFilter.setInputTextureSize(width, height, mCameraProxy.getOrientation(), mCameraProxy.isFrontCamera(), false);
            // Width*height*3/2 is the size of a 4:2:0 YUV frame; 720x720 gives 777600 bytes. The
            // buffer is reused every frame.
            tempBuffer = new byte[IN_VIDEO_WIDTH * IN_VIDEO_HEIGHT * 3 / 2];
        }

        mOutputFilter.drawToTexture(tex);
        int size = IN_VIDEO_WIDTH * IN_VIDEO_HEIGHT * 3 / 2;
        mOutputFilter.getOutput(tempBuffer, 0, size);
        pushVideoData(tempBuffer, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, false);
        // Null after onStop, so frames stop reaching the JPG output then.
        if (mJPGOutput != null) {
            mJPGOutput.onPreviewFrame(tempBuffer, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0);
        }
        if (mFrameRator != null) {
            mFrameRator.addFrameStamp();
        }
    }

    /**
     * Only acts in video mode with a live surface view. GL objects are captured into finals and
     * released in a task queued to the GL thread. Each field is cleared only if it still holds the
     * captured object, so an updateVideoSize that has already built replacements keeps them. The
     * effect panel saves its state before closing.
     */
    private void stopVideo() {
        if (!isVideo) {
            return;
        }
        if (mSurfaceView == null) {
            return;
        }
        mSurfaceView.onPause();
        if (mFrameRator != null) {
            mFrameRator.stop();
            mFrameRator = null;
        }
        stopUpdate();

        final GLSurfaceView surfaceView = mSurfaceView;
        final YuvOutputFilter outputFilter = mOutputFilter;
        final CameraProxy cameraProxy = mCameraProxy;
        final EffectHelper effectHelper = mEffectHelper;
        surfaceView.queueEvent(() -> {
            if (outputFilter != null) {
                outputFilter.destroy();
                if (mOutputFilter == outputFilter) mOutputFilter = null;
            }
            if (cameraProxy != null) {
                cameraProxy.releaseCamera();
                cameraProxy.deleteTexture();
                if (mCameraProxy == cameraProxy) mCameraProxy = null;
            }
            if (effectHelper != null) {
                effectHelper.destroy();
                if (mEffectHelper == effectHelper) mEffectHelper = null;
            }
            if (mSurfaceView == surfaceView) mSurfaceView = null;
        });

        if (mVideoShowView != null) {
            mVideoShowView.removeAllViews();
            mVideoShowView.setVisibility(View.GONE);
        }

        if (fpsInfoText != null) {
            fpsInfoText.setVisibility(View.GONE);
        }

        if (mEffectFragment != null) {
            mEffectFragment.saveLastTimes(activity);
            mEffectFragment.onClose();
        }
    }

    /**
     * Unregisters from EventBus first, then tears down whichever mode is active and drops the JPG
     * output.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        stopVideo();
        closePicInfo(Session.getCurrentAccount().uid);
        mJPGOutput = null;
    }

    /**
     * Cancels the picture timer and empties the container; does nothing in video mode, where
     * mPicView is null.
     */
    private void closePicInfo(String roomId) {
        if (mPicView == null) {
            return;
        }
        mPicView.cancelTimer();
        mVideoShowView.removeAllViews();
        mPicView = null;
    }

    /**
     * Delivered on the main thread; the first matching flag wins, checked as change face, then
     * video filter, then hide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VideoEffectEvent(VideoEffectEvent effectEvent) {
        if (effectEvent.isChangeFace()) {
            showOrHideChangeFace();
        } else if (effectEvent.isVideoFilter()) {
            showOrHideVideoFilter();
        } else if (effectEvent.isHide()) {
            closeFeature();
        }
    }

    /**
     * Closes the open panel without animation before showing the effect panel.
     */
    private void showOrHideVideoFilter() {
        closeFeature(false);
        showFeature(TAG_EFFECT);
    }

    /**
     * Closes the open panel without animation before showing the sticker panel.
     */
    private void showOrHideChangeFace() {
        closeFeature(false);
        showFeature(TAG_STICKER);
    }

    /**
     * Only works in video mode, where a surface view exists. Any visible panel is hidden first;
     * enter and exit animations play only when none was visible. The finally block commits the
     * transaction even on the early returns. commitNowAllowingStateLoss runs it at once, even
     * after state is saved.
     */
    protected void showFeature(String tag) {
        if (mSurfaceView == null) return;
        if (activity != null && activity instanceof FragmentActivity) {
            Fragment shownFrag = showingFragment();

            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            try {
                boolean animFlag = true;
                if (shownFrag != null && !shownFrag.isHidden() && shownFrag.isAdded()) {
                    transaction.hide(shownFrag);
                    animFlag = false;
                }

                View douyinContainer = activity.findViewById(R.id.douyin_board_container);
                if (douyinContainer == null) {
                    return;
                }
                douyinContainer.setVisibility(View.VISIBLE);
                if (animFlag) {
                    transaction.setCustomAnimations(R.anim.board_enter, R.anim.board_exit);
                }
                Fragment tmp = generateFragment(tag);
                if (tmp == null) {
                    return;
                }
                // Adds the fragment under its tag the first time and replaces only when a
                // different instance holds the tag; an existing same instance is just shown.
                Fragment added = fm.findFragmentByTag(tag);
                if (added == null) {
                    transaction.add(R.id.douyin_board_container, tmp, tag);
                } else if (added != tmp) {
                    try {
                        transaction.replace(R.id.douyin_board_container, tmp, tag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                transaction.show(tmp);
                EventBus.getDefault().post(new ViewShowEvent(tag, true));
            } finally {
                transaction.commitNowAllowingStateLoss();
            }
        }
    }

    public boolean closeFeature() {
        return closeFeature(true);
    }

    /**
     * Hides the visible panel and posts a ViewShowEvent for the sticker or effect fragment. The
     * container is hidden whenever it exists. The result is true when showingFragment found a
     * panel, even if it was not added or was already hidden.
     */
    public boolean closeFeature(boolean showAnim) {
        boolean isClose = false;
        if (activity != null && activity instanceof FragmentActivity) {
            Fragment shownFrag = showingFragment();
            View douyinContainer = activity.findViewById(R.id.douyin_board_container);
            if (douyinContainer == null) {
                return false;
            }
            if (shownFrag != null) {
                boolean addFlag = shownFrag.isAdded();
                boolean showFlag = !shownFrag.isHidden();
                if (addFlag && showFlag) {
                    FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    if (showAnim) {
                        transaction.setCustomAnimations(R.anim.board_enter, R.anim.board_exit);
                    }
                    transaction.hide(shownFrag).commitNowAllowingStateLoss();
                    if (shownFrag == mStickerFragment) {
                        EventBus.getDefault().post(new ViewShowEvent(TAG_STICKER, false));
                    } else if (shownFrag == mEffectFragment) {
                        EventBus.getDefault().post(new ViewShowEvent(TAG_EFFECT, false));
                    }
                }
            }
            douyinContainer.setVisibility(View.GONE);
            isClose = shownFrag != null;
        }
        return isClose;
    }

    /**
     * Checks only isHidden, so a fragment created but never added also counts as showing; the
     * effect panel wins if both qualify. Callers also check isAdded.
     */
    public Fragment showingFragment() {
        Fragment tmp = null;
        if (mEffectFragment != null && !mEffectFragment.isHidden()) {
            tmp = mEffectFragment;
        }
        if (tmp == null && mStickerFragment != null && !mStickerFragment.isHidden()) {
            tmp = mStickerFragment;
        }
        return tmp;
    }

    /**
     * Returns the cached fragment for a tag or creates and caches it with its callback; an unknown
     * tag gives null. Every callback that touches the effect helper queues the work onto the GL
     * thread.
     */
    private Fragment generateFragment(String fragTag) {
        Fragment tmp = null;
        switch (fragTag) {
            case TAG_STICKER: {
                if (mStickerFragment != null) {
                    return mStickerFragment;
                }
                // Same handling as changFace: stores the path and applies it on the GL thread,
                // with null sent as an empty string.
                StickerFragment.IStickerCallback call = new StickerFragment.IStickerCallback() {
                    @Override
                    public void onStickerChanged(String path) {
                        mSavedStickerPath = path;
                        if (path != null) {
                            changeUIState(UIState.STICKER);
                        }

                        if (mSurfaceView != null) {
                            mSurfaceView.queueEvent(() -> {
                                mEffectHelper.setSticker(path == null ? "" : path);
                            });
                        }
                    }
                };
                mStickerFragment = new TabStickerFragment().setType(256);
                mStickerFragment.setCallback(call);
                return mStickerFragment;
            }
            case TAG_EFFECT: {
                if (mEffectFragment != null) {
                    return mEffectFragment;
                }
                EffectFragment.IEffectCallback call = new EffectFragment.IEffectCallback() {
                    @Override
                    public void updateComposeNodes(String[] composeNodes) {
                        if (mSurfaceView != null) {
                            mSurfaceView.queueEvent(() -> {
                                mEffectHelper.setComposeNodes(composeNodes);
                                StringBuilder builder = new StringBuilder();
                                for (String s : composeNodes) {
                                    builder.append(s).append(" ");
                                }
                            });
                        }
                    }

                    @Override
                    public void updateComposeNodes(String[] composeNodes, String[] tags) {
                        if (mSurfaceView != null) {
                            mSurfaceView.queueEvent(() -> {
                                mEffectHelper.setComposeNodes(composeNodes, tags);
                                StringBuilder builder = new StringBuilder();
                                for (String s : composeNodes) {
                                    builder.append(s).append(" ");
                                }
                            });
                        }
                    }

                    @Override
                    public void updateComposerNodeIntensity(String node, String key, float intensity) {
                        if (mSurfaceView != null) {
                            mSurfaceView.queueEvent(() -> mEffectHelper.updateComposerNodeIntensity(node, key, intensity));
                        }
                    }

                    @Override
                    public void onFilterSelected(String name) {
                        if (mSurfaceView != null) {
                            mSurfaceView.queueEvent(() -> mEffectHelper.setFilter(name == null ? "" : name));
                        }
                    }

                    @Override
                    public void onFilterValueChanged(float value) {
                        if (mSurfaceView != null) {
                            mSurfaceView.queueEvent(() -> mEffectHelper.updateFilterIntensity(value));
                        }
                    }

                    @Override
                    public void onDefaultClick() {
                        changeUIState(UIState.EFFECT);
                    }

                    @Override
                    public boolean showResetDialog(String tip, int selectIndex) {
                        // On selection 102 it resets the given tab and the filter tab to defaults;
                        // it always reports the dialog as shown.
                        MMAlert.showMyAlertDialog(activity, String.format(tip), new MMAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int selectId) {
                                if (selectId == 102) {
                                    if (mEffectFragment != null) {
                                        mEffectFragment.resetToDefault(selectIndex);
                                        mEffectFragment.resetToDefault(EffectFragment.TAB_FILTER);
                                    }
                                }
                            }
                        });
                        return true;
                    }

                    @Override
                    public void onOtherEmptyClick() {
                        // Tapping outside the controls closes the panel with animation.
                        closeFeature();
                    }

                };
                mEffectFragment = generateEffectFragment();
                mEffectFragment.setCallback(call);
                return mEffectFragment;
            }
        }
        return tmp;
    }

    /**
     * Arguments ask for body options and the video effect type.
     */
    EffectFragment generateEffectFragment() {
        EffectFragment tmp = new EffectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("body", true);
        bundle.putSerializable("effect_type", EffectType.VIDEO);
        tmp.setArguments(bundle);
        return tmp;
    }

    /**
     * EFFECT closes the sticker panel and queues a clear of the engine sticker only when a sticker
     * path was saved, then forgets the path. ANIMOJI closes both panels.
     */
    protected void changeUIState(UIState state) {
        switch (state) {
            case EFFECT:
                boolean clearSticker = false;
                if (mStickerFragment != null) {
                    if (mSavedStickerPath != null) {
                        mStickerFragment.onClose();
                        clearSticker = true;
                        mSavedStickerPath = null;
                    }
                }

                if (clearSticker) {
                    if (mSurfaceView != null) {
                        mSurfaceView.queueEvent(() -> {
                            mEffectHelper.setSticker("");
                        });
                    }
                }
                break;
            case STICKER:
                break;
            case ANIMOJI:
                if (mEffectFragment != null) {
                    mEffectFragment.onClose();
                }
                if (mStickerFragment != null) {
                    mStickerFragment.onClose();
                }
                break;
            default:
                break;
        }
    }

    /*------------------------------------资源文件--------------------------------*/
    public boolean resourceReady() {
        return mUserData.isResourceReady();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onStartTask() {
        // The loading dialog stays until onEndTask hides it.
        DialogUtil.showLoadingDialogForever(activity, "资源加载中");
    }

    /**
     * On failure only the dialog is hidden, so neither mode is built. On success resources are
     * marked ready with version 1 and initView runs again.
     */
    @Override
    public void onEndTask(boolean isSuccess) {
        DialogUtil.hideLoadingDialog();
        if (isSuccess) {
            mUserData.setResourceReady(true);
            mUserData.setVersion(1);
            initView();
        }
    }

    /**
     * Returns 0 when no video surface or frame rater exists.
     */
    @Override
    public int getFrameRateImpl() {
        // Local copy so the null check and the call use the same object even if stopVideo clears
        // the field between them.
        FrameRator rator = mFrameRator;
        if (mSurfaceView == null || rator == null) {
            return 0;
        }
        return rator.getFrameRate();
    }

    private Disposable updateDisposable;

    /**
     * Disposes any earlier subscription first, so at most one one-second interval runs; it ticks
     * on the io scheduler and is observed on the main thread.
     */
    private void startUpdate() {
        stopUpdate();
        updateDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                });
    }

    private void stopUpdate() {
        if (updateDisposable != null && !updateDisposable.isDisposed()) {
            updateDisposable.dispose();
            updateDisposable = null;
        }
    }

    @Override
    public void startRecord() {
        // Passes the sizes from the last calculateSize to the base recorder after
        // super.startRecord.
        super.startRecord();
        initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT, mQuality);
    }

    @Override
    public void switchType(boolean video) {
        // No-op when the mode is unchanged. Otherwise it tears down both modes, stores the new
        // flag, and lets initView build the matching one.
        if (isVideo == video) return;
        stopVideo();
        closePicInfo(Session.getCurrentAccount().uid);
        isVideo = video;
        initView();
    }

    protected JPGTimingOutput mJPGOutput = null;

    /**
     * Each JPG produced from the frame buffer starts a new ImageThread to publish it.
     */
    protected void initJPGOutput() {
        mJPGOutput = null;
        mJPGOutput = new JPGTimingOutput(new JPGTimingOutput.JPGOutputCallback() {
            @Override
            public void jpgCreated(byte[] jpgBytes) {
                new ImageThread(jpgBytes).start();
            }
        });
    }

    /**
     * Hides any open panel before unregistering the receiver and running the base cleanup.
     */
    @Override
    public void clean() {
        closeFeature();
        unregisterReceiver();
        super.clean();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent ev) {
        if (ev == null) return;
        if (mPicView == null) return;
        if (ev.type == 14) {
            String pic = ev.data;
            PicViewObj extra = (PicViewObj) ev.obj;
            if (pic != null && (extra == null || extra.isShowPicView())) {
                mPicView.initData2(pic);
            } else {
                mPicView.cancelTimer();
                mPicView.setImageDrawable(null);
            }
        }
    }

    /**
     * Created and connected lazily by the first ImageThread, then reused by later threads.
     */
    private Snapshot mSnapshot;
    /**
     * Parsed from the snapshot URL in the constructor; when null, no Snapshot is created and
     * nothing is published.
     */
    private SnapshotConfig mSnapshotConfig;

    /**
     * Publishes one JPG per thread. Creation is synchronized on the recorder so threads running
     * together create and connect only one Snapshot. The room is set again before each publish, so
     * the current room is used.
     */
    private class ImageThread extends Thread {
        private byte[] jpgData;

        public ImageThread(byte[] data) {
            this.jpgData = data;
        }

        @Override
        public void run() {
            synchronized (LiveRecorderDouyin.this) {
                if (mSnapshot == null && mSnapshotConfig != null) {
                    mSnapshot = new Snapshot(LiveRoomShareObject.getInstance().mRoom, mSnapshotConfig.mHost, mSnapshotConfig.mPort);
                    mSnapshot.connect();
                }
            }

            if (mSnapshot != null) {
                mSnapshot.setRoom(LiveRoomShareObject.getInstance().mRoom);
                mSnapshot.publishSnapshot(jpgData, mPosition);
            }
        }
    }
}
