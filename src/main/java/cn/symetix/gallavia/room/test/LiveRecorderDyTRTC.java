/*
 * Drives the local video of a live room: either a camera preview run through the beauty and
 * sticker effect engine on a GLSurfaceView, or a picture view for the current account when video
 * is off. The constructor calls initView, which either starts the camera pipeline at once or
 * unzips the effect resources first and starts it from onEndTask. On the GL thread,
 * onSurfaceCreated opens the camera, camera frames trigger requestRender, and onDrawFrame
 * processes each frame, shows it, reads it back as a byte buffer and pushes it out. The same
 * buffer feeds a timed JPEG output whose images go to a Snapshot connection. Effect and sticker
 * panels are fragments opened by EventBus events, and their callbacks queue engine changes onto
 * the GL thread; mCameraChanging gates drawing while the camera is being set up.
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
import cn.symetix.gallavia.gl.YuvOutputFilter;
import cn.symetix.gallavia.player.PlayImageView;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.utils.GlideBlurTransformer;
import cn.symetix.gallavia.room.event.VideoEffectEvent;
import cn.symetix.gallavia.room.event.ViewShowEvent;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.snapshot.Snapshot;
import cn.symetix.gallavia.room.snapshot.SnapshotConfig;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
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
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.VideoParam;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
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

/**
 * One instance serves as the effect-init listener, the camera frame listener, the GL renderer and
 * the unzip callback, so these callbacks arrive on different threads and share the fields below.
 */
public class LiveRecorderDyTRTC extends BaseTRTCLiveRecorder implements EffectInterface.OnEffectListener, SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer, UnzipTask.IUnzipViewCallback {
    private static final String TAG = "LiveRecorderDyTRTC";
    /**
     * Container that holds either the GL surface or the picture view; it is emptied with
     * removeAllViews whenever the mode or the size changes.
     */
    protected FrameLayout mVideoShowView = null;
    /**
     * Null whenever video is not running; most methods test it before queueing work on the GL
     * thread, and stopVideo clears it from a queued GL event.
     */
    protected GLSurfaceView mSurfaceView;
    // 相机代理
    CameraProxy mCameraProxy;
    // 录制分辨率
    private VideoSize mVSize = new VideoSize(320, 320);
    /**
     * Camera index passed to the proxy; switchCamera flips it between 1 and 0.
     */
    private int mCameraID = 1;
    /**
     * Started in onSurfaceCreated, stamped once per drawn frame and read by getFrameRateImpl;
     * stopVideo stops it and sets it to null.
     */
    private FrameRator mFrameRator;
    // 第一次进入的标志
    protected boolean mFirstEnter = true;
    // 抖音核心库操作辅助类
    protected EffectHelper mEffectHelper;
    // UI交互相关
    protected EffectFragment mEffectFragment;

    /**
     * Created lazily by generateFragment and reused afterwards, like mEffectFragment.
     */
    protected StickerFragment mStickerFragment;
    /**
     * Each tag serves both as the fragment tag in the FragmentManager and as the key in
     * ViewShowEvent posts.
     */
    public static final String TAG_EFFECT = "effect";
    public static final String TAG_STICKER = "sticker";
    /**
     * Last sticker chosen; non-null means a sticker is active, and changeUIState(EFFECT) clears it
     * and removes the sticker from the engine.
     */
    private String mSavedStickerPath;
    /**
     * Volatile because switchCamera writes it on the UI thread, onCameraOpen and onOpenFail write
     * it from camera or GL callbacks, and onDrawFrame reads it on the GL thread; while true,
     * frames are skipped.
     */
    private volatile boolean mCameraChanging = true;
    /**
     * Optional FPS label found by id in the activity; it is shown while video runs and hidden in
     * stopVideo.
     */
    private TextView fpsInfoText = null;
    private PlayImageView mPicView = null;
    private boolean mIsMyCpRoom = false;
    /**
     * Output texture of processTexture; -1 means no processed texture, and the on-screen draw is
     * skipped.
     */
    private int mDstTexture = -1;
    /**
     * Output frame size set by calculateSize; equal values select raw byte pushing in onDrawFrame
     * instead of texture pushing.
     */
    private int mOutWidth, mOutHeight;
    /**
     * Readback buffer of width*height*3/2 bytes, allocated together with the output filter and
     * reused for every frame and for the JPEG output.
     */
    private byte[] tempBuffer;
    /**
     * Built in initJPGOutput and dropped in onStop; onDrawFrame feeds it only while it is
     * non-null.
     */
    private JPGTimingOutput mJPGOutput = null;
    /**
     * Created lazily on the GL thread in onDrawFrame; onCameraOpen and stopVideo destroy it so
     * that it is rebuilt for the current preview size and orientation.
     */
    private YuvOutputFilter mOutputFilter;
    private UserData mUserData;
    /**
     * Host and port for snapshot publishing, parsed from the "url_snapshot" config URL; when it is
     * null, ImageThread never creates a Snapshot.
     */
    private SnapshotConfig mSnapshotConfig;
    /**
     * Registers with EventBus, which onStop undoes, and marks the shared room object as using this
     * effect video. initView runs last because it needs mVSize and mUserData.
     */
    public LiveRecorderDyTRTC(LiveObject room, FrameLayout videoView, Activity activity, Song _song, Trtc serverInfo, boolean isEarBack, VideoParam _videoParam,
                              VideoSize vsize, LiveSongStudio.SongStudioMod mod, boolean doublePusher, boolean isMyCPRoom) {
        super(room, activity, _song, serverInfo, isEarBack, _videoParam, mod, doublePusher);
        mVideoShowView = videoView;
        mVSize = vsize;
        mIsMyCpRoom = isMyCPRoom;
        mUserData = UserData.getInstance(activity);
        mSnapshotConfig = URLUtils.parseUrlToSnapshotConfig(UrlConfig.getConfigUrl("url_snapshot"));
        EventBus.getDefault().register(this);
        LiveRoomShareObject.getInstance().setDouYinVideo(true);
        initView();
    }

    /**
     * Chooses the display path: video mode with a container starts the camera, or first unzips
     * resources if they are missing; any other case shows the account picture.
     */
    private void initView() {
        if (isVideo && mVideoShowView!= null) {
            if (resourceReady()) {
                initCamera();
            } else {
                // Asynchronous path: onStartTask shows a loading dialog, and onEndTask calls
                // initCamera only if the unzip succeeded.
                UnzipTask task = new UnzipTask(this);
                task.execute("resource");
            }
        } else {
            Account info = Session.getCurrentAccount();
            openPicInfo(info);
        }
    }
    /**
     * Builds the whole camera pipeline; the order matters because the renderer callbacks use
     * mEffectHelper and mFrameRator, and onDrawFrame uses the sizes from calculateSize.
     */
    private void initCamera() {
        // The unzip task can finish after the activity has begun finishing, so setup is abandoned
        // then.
        if (activity == null || activity.isFinishing()) return;
        // Removes the picture view and stops its timer before the GL surface takes the container.
        closePicInfo(null);
        mVideoShowView.setVisibility(View.VISIBLE);
        mVideoShowView.removeAllViews();
        calculateSize();
        mCameraProxy = new CameraProxy(activity);
        // Keeps onDrawFrame idle until onCameraOpen has finished configuring the engine for the
        // new camera.
        mCameraChanging = true;
        // 创建一个普通的EffectHelper
        mEffectHelper = new EffectHelper(activity, EffectManager.EffectType.PREVIEW);
        // Lets onEffectInitialized restore the saved panel settings once for this new helper.
        mFirstEnter = true;
        mEffectHelper.setOnEffectListener(this);
        initEffectHelper();
        mFrameRator = new FrameRator();
        mSurfaceView = new GLSurfaceView(activity);
        mSurfaceView.setEGLContextClientVersion(2);
        // The renderer must be set before setRenderMode; in WHEN_DIRTY mode a frame is drawn only
        // when onFrameAvailable calls requestRender.
        mSurfaceView.setRenderer(this);
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // 初始化方向传感器
        OrientationSensor.start(activity);

        // The GLSurfaceView resume call starts its GL thread, which then calls onSurfaceCreated
        // and opens the camera.
        mSurfaceView.onResume();
        addRecordView(mVideoShowView, mSurfaceView, mVSize);
        View fpsInfoView = activity.findViewById(R.id.video_fps_info);
        if (fpsInfoView instanceof TextView) {
            fpsInfoText = (TextView) fpsInfoView;
            fpsInfoText.setVisibility(View.VISIBLE);
        }
        // Starts the one-second ticker and the JPEG output; both are stopped or dropped again by
        // stopVideo and onStop.
        startUpdate();
        initJPGOutput();
    }

    /**
     * Registers a callback that only logs the size of each buffer-capture result, then switches
     * effect processing on; it does nothing when there is no helper.
     */
    private void initEffectHelper() {
        if (mEffectHelper == null) {
            return;
        }

        mEffectHelper.addResultCallback(new AlgorithmInterface.ResultCallback<BufferCaptureTask.BufferCaptureTaskResult> (){
            @Override
            protected void doResult(BufferCaptureTask.BufferCaptureTaskResult result, int gid) {
                ULog.d(TAG, String.format("result: (%d, %d)", result.size.getWidth(), result.size.getHeight()));
            }
        });
        mEffectHelper.setEffectOn(true);
    }

    /**
     * Opens the camera at mCameraID. On success, onCameraOpen is queued on the GL thread because
     * it touches GL state; on failure the event is only logged.
     */
    public void openCamera() {
        mCameraProxy.openCamera(mCameraID, new CameraListener() {
            @Override
            public void onOpenSuccess() {
                // The surface may already have been released by stopVideo when the camera opens.
                if (mSurfaceView == null) return;
                mSurfaceView.queueEvent(() -> onCameraOpen());
            }

            @Override
            public void onOpenFail() {
                LogUtils.d("onOpenFail");
            }
        });
    }

    /**
     * Both size getters delegate to the proxy, so they require an initialized mCameraProxy.
     */
    public int getPreviewWidth() {
        return mCameraProxy.getPreviewWidth();
    }

    public int getPreviewHeight() {
        return mCameraProxy.getPreviewHeight();
    }

    /**
     * Runs on the GL thread after a camera opens. It starts the preview with this object as the
     * frame listener, then sizes the engine to a square of display width, with the preview height
     * passed before the preview width.
     */
    final void onCameraOpen() {
        mCameraProxy.startPreview(LiveRecorderDyTRTC.this);

        PreviewSizeManager.getInstance().update(
                UIUtil.getDisplayWidth(activity),UIUtil.getDisplayWidth(activity),
                getPreviewHeight(), getPreviewWidth(), true);
        mEffectHelper.setImageSize(UIUtil.getDisplayWidth(activity), UIUtil.getDisplayWidth(activity));
        // Texture coordinates follow the camera's orientation and mirroring, and the field of view
        // comes from the first element of the proxy's array.
        mEffectHelper.adjustTextureBuffer(mCameraProxy.getOrientation(), mCameraProxy.isFlipHorizontal(), false);
        mEffectHelper.setFov(mCameraProxy.getFov()[0]);

        // Destroying the filter makes the next onDrawFrame rebuild it with the new camera's
        // preview size, orientation and facing.
        if (mOutputFilter != null) {
            mOutputFilter.destroy();
            mOutputFilter = null;
        }
        // Cleared last, so frames are drawn only after every step above has finished.
        mCameraChanging = false;
    }
    /**
     * Starts from the base output size for the current full or half layout, then shrinks one side
     * so the result has the aspect ratio of mVSize. mVSize width and height must be non-zero, and
     * integer division truncates.
     */
    private void calculateSize() {
        mOutWidth = VideoUtils.getDouyinLiveVideoWidth(isFullShow(), isHalf());
        mOutHeight = VideoUtils.getDouyinLiveVideoHeight(isFullShow(), isHalf());
        ULog.d(TAG, "calculateSize: " + mOutWidth + "x" + mOutHeight);
        // Example with a base of 720x1280: for mVSize 320x320, 720*320/320=720 is below 1280, so
        // the height becomes 720, giving 720x720; for 360x640, 720*640/360=1280 is not below 1280,
        // so the width becomes 1280*360/640=720, giving 720x1280.
        if (mOutWidth * mVSize.height / mVSize.width >= mOutHeight) {
            int width = mOutHeight * mVSize.width / mVSize.height;
            mOutWidth = width;
        } else {
            int height = mOutWidth * mVSize.height / mVSize.width;
            mOutHeight = height;
        }
        ULog.d(TAG, "calculateSize: " + mOutWidth + "x" + mOutHeight);
    }
    /**
     * Shows the picture view in place of video; it returns at once when there is no container.
     */
    private void openPicInfo(Account info) {
        if (mVideoShowView == null )
            return;
        boolean isHCMod = RoomHCInfo.get().isHC();
        mVideoShowView.setVisibility(View.VISIBLE);
        mVideoShowView.removeAllViews();
        // A previous picture view's timer is cancelled before it is replaced, so two timers never
        // cycle images into the same container.
        if (mPicView != null) {
            mPicView.cancelTimer();
            mPicView = null;
        }
        mPicView = new PlayImageView(activity);
        // While previewing, the container is hidden although the picture view is still built and
        // added.
        if(LiveRoomShareObject.is_previewing)
            mVideoShowView.setVisibility(View.GONE);
        mPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // In HC mode, a blurred copy of the account's original face image is shown and the timer
        // stays cancelled; otherwise the view loads by uid.
        if (isHCMod) {
            mPicView.cancelTimer();
            GlideApp.with(activity)
                    .load(info.face_original)
                    .apply(RequestOptions.bitmapTransform(new GlideBlurTransformer(activity, 25, 8)))
                    .into(mPicView.getImageView1());
        } else {
            mPicView.setIsMyCpRoom(mIsMyCpRoom);
            mPicView.initData(info.uid);
        }
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // In full-show mode outside HC, the picture is wrapped with a fixed size. For example, a
        // 1080 px wide screen gives a height of (int)(1080*0.8888889)=960 plus 44 dp in pixels.
        if (isFullShow()) {
            if (isHCMod)
                mVideoShowView.addView(mPicView,params2);
            else {
                LinearLayout linearLayout = new LinearLayout(activity);
                int screenWidth = UIUtil.getInstance().getmScreenWidth();
                int picHeight = (int) (screenWidth * 0.8888889f) + UIUtil.getInstance().dp2px(44);
                int screenHeight = picHeight;
                LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams(screenWidth, screenHeight);
                layoutParams.topMargin = 0;
                linearLayout.addView(mPicView, layoutParams);
                mVideoShowView.addView(linearLayout,params2);
            }
        } else {
            mVideoShowView.addView(mPicView, params2);
        }
    }
    /**
     * Records the sticker, switches the UI state when it is non-null, and queues setSticker on the
     * GL thread with "" standing for null. It always returns false, and with no surface the engine
     * is not updated.
     */
    @Override
    public boolean changFace(String stickerPath) {
        mSavedStickerPath = stickerPath;
        if (mSavedStickerPath != null) {
            changeUIState(UIState.STICKER);
        }
        if (mSurfaceView != null) {
            mSurfaceView.queueEvent(() -> {
                mEffectHelper.setSticker(stickerPath == null ? "" : stickerPath);
            });
        }
        return false;
    }

    /**
     * 用于在录制期间修改分辨率时调用
     *
     * @param vsize
     */
    @Override
    public void updateVideoSize(VideoSize vsize, BaseLiveRecorder.LiveOutQuality quality, VideoParam newParam) {
        ULog.d(TAG, "updateVideoSize: " + vsize + "; videoParam: " + newParam);

        // In HC mode, a request for the size already in use is ignored, so the camera is not
        // rebuilt.
        if(RoomHCInfo.get().isHC() && (mVSize != null && mVSize.equals(vsize))){
            return;
        }

        // Tears down the current pipeline, then rebuilds it with the same steps as initCamera,
        // except that the activity check and closePicInfo are left out.
        stopVideo();
        mVSize = vsize;
        mVideoShowView.setVisibility(View.VISIBLE);
        mVideoShowView.removeAllViews();
        // The superclass update runs after mVSize is replaced and before calculateSize, which
        // reads the new mVSize.
        super.updateVideoSize(vsize,quality,newParam);
        calculateSize();
        mCameraProxy = new CameraProxy(activity);
        mCameraChanging = true;
        // 创建一个普通的EffectHelper
        mEffectHelper = new EffectHelper(activity, EffectManager.EffectType.PREVIEW);
        mFirstEnter = true;
        mEffectHelper.setOnEffectListener(this);
        initEffectHelper();
        mFrameRator = new FrameRator();
        mSurfaceView = new GLSurfaceView(activity);
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setRenderer(this);
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // 初始化方向传感器
        OrientationSensor.start(activity);

        mSurfaceView.onResume();
        addRecordView(mVideoShowView, mSurfaceView, mVSize);
        View fpsInfoView = activity.findViewById(R.id.video_fps_info);
        if (fpsInfoView instanceof TextView) {
            fpsInfoText = (TextView) fpsInfoView;
            fpsInfoText.setVisibility(View.VISIBLE);
        }
        startUpdate();
        initJPGOutput();
    }

    /**
     * Needs a running surface, a camera proxy and more than one camera; a request made during an
     * unfinished change is ignored.
     */
    @Override
    public void switchCamera() {
        if (mSurfaceView != null && mCameraProxy != null && Camera.getNumberOfCameras() != 1) {
            if (mCameraChanging) {
                return;
            }
            mCameraID = mCameraID == 1 ? 0 : 1;
            // Set before queueing so onDrawFrame stops at once; onCameraOpen clears it on success
            // and onOpenFail clears it on failure.
            mCameraChanging = true;
            // The camera change runs on the GL thread. Its success callback queues a second GL
            // event that deletes the old texture, reconfigures through onCameraOpen, requests a
            // frame and notifies the engine.
            mSurfaceView.queueEvent(() -> {
                mCameraProxy.changeCamera(mCameraID, new CameraListener() {
                    @Override
                    public void onOpenSuccess() {
                        if (mSurfaceView == null) return;
                        mSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.d("onOpenSuccess");
                                mCameraProxy.deleteTexture();
                                onCameraOpen();
                                if (mSurfaceView != null) {
                                    mSurfaceView.requestRender();
                                }
                                mEffectHelper.onCameraChanged();
                            }
                        });
                    }

                    @Override
                    public void onOpenFail() {
                        // Clearing the flag allows later switches, but mCameraID keeps its toggled
                        // value.
                        mCameraChanging = false;
                    }
                });
            });
        }
    }

    /**
     * Runs only for the first initialization after a helper is created. Fragment work is posted to
     * the UI thread, where the effect panel is created if needed and restores the settings saved
     * by stopVideo.
     */
    @Override
    public void onEffectInitialized() {
        if (!mFirstEnter) {
            return;
        }
        mFirstEnter = false;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                EffectFragment fragment = (EffectFragment) generateFragment(TAG_EFFECT);
                if (fragment != null) {
                    fragment.recoverLastTimes(activity);
                }
            });
        }
    }

    /**
     * Called when the camera delivers a new frame; in WHEN_DIRTY mode, this request is what causes
     * onDrawFrame to run.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mSurfaceView != null) {
            mSurfaceView.requestRender();
        }
    }

    /**
     * Runs on the GL thread once the context exists. It opens the camera here so that onCameraOpen
     * and the engine's init run with a current context, then starts frame counting.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        openCamera();
        mEffectHelper.init();
        mEffectHelper.recoverStatus();
        mFrameRator.start();
    }

    /**
     * Passes the surface size to the engine so the preview is drawn to the full view.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mEffectHelper.onSurfaceChanged(width, height);
    }

    /**
     * A square output selects raw buffer pushing, and any other shape selects texture pushing. For
     * example, 720x720 pushes bytes and 720x1280 pushes the texture.
     */
    private boolean isYuvDataMode() {
        return mOutHeight == mOutWidth;
    }

    /**
     * Per-frame pipeline on the GL thread: update the camera texture, apply effects, draw the
     * preview, read back the frame, push it and feed the JPEG output.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (activity == null) return;
        // Skipped entirely while a camera is being set up, so nothing is cleared or pushed during
        // the switch.
        if (mCameraChanging) {
            return;
        }
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // With no valid camera, the frame stays cleared and nothing is pushed.
        if (!mCameraProxy.isCameraValid()) {
            return;
        }
        // Loads the newest camera image into the preview texture; it must come before
        // processTexture reads that texture.
        mCameraProxy.updateTexture();
        BytedEffectConstants.Rotation rotation = OrientationSensor.getOrientation();
        mEffectHelper.setCameraPosition(mCameraProxy.isFrontCamera());
        // ====== 将原始的Texture送入EffectSDK, 输出为带美颜、特效、滤镜的2D Texture ======
        mDstTexture = mEffectHelper.processTexture(
                mCameraProxy.getPreviewTexture(),
                BytedEffectConstants.TextureFormat.Texture_Oes,
                mCameraProxy.getPreviewWidth(),
                mCameraProxy.getPreviewHeight(),
                mCameraProxy.getOrientation(),
                mCameraProxy.isFrontCamera(),
                rotation,
                mCameraProxy.getTimeStamp());
        // The preview is drawn with rotation 360 minus the camera orientation; for example,
        // orientation 270 is drawn with rotation 90.
        int width = mCameraProxy.getPreviewWidth();
        int height = mCameraProxy.getPreviewHeight();
        // ====== 展示到屏幕上 ======
        if (mDstTexture != -1) {
            // 将处理后的Texture绘制到屏幕上，供用户预览
            mEffectHelper.drawFrame(mDstTexture,
                    BytedEffectConstants.TextureFormat.Texure2D,
                    width,
                    height,
                    360 - mCameraProxy.getOrientation(),
                    mCameraProxy.isFrontCamera(),
                    false);
        }
        // Created on first use after each reset, with the output size for the readback and the
        // camera's size, orientation and facing as input. For example, a 720x720 output gets a
        // buffer of 720*720*3/2 = 777600 bytes.
        if (mOutputFilter == null) {
            mOutputFilter = new YuvOutputFilter(4);
            mOutputFilter.create();
            mOutputFilter.sizeChanged(mOutWidth, mOutHeight);
            mOutputFilter.setInputTextureSize(width, height, mCameraProxy.getOrientation(), mCameraProxy.isFrontCamera(), false);
            tempBuffer = new byte[mOutWidth * mOutHeight * 3/2];
        }
        // The readback runs on every frame, even in texture mode, because the JPEG output always
        // uses tempBuffer.
        mOutputFilter.drawToTexture(mDstTexture);
        mOutputFilter.getOutput(tempBuffer, 0, mOutWidth * mOutHeight * 3/2);
        // A square output pushes the bytes; otherwise the processed texture with the preview size
        // and camera orientation goes to onTextureDraw.
        if (isYuvDataMode()) {
            pushVideoData(tempBuffer, mOutWidth, mOutHeight);
        } else {
            onTextureDraw(mDstTexture, width, height, mCameraProxy.isFrontCamera(), mCameraProxy.getOrientation());
        }
        // The JPEG output receives every frame's buffer; its callback hands finished images to
        // ImageThread.
        if (mJPGOutput != null) {
            mJPGOutput.onPreviewFrame(tempBuffer, mOutWidth, mOutHeight, 0);
        }
        // Counts only frames that reached this point, so skipped frames do not raise the rate.
        if (mFrameRator != null) {
            mFrameRator.addFrameStamp();
        }
    }

    /**
     * Stops video only when in video mode with a live surface. The GL surface is paused, the frame
     * counter and ticker are stopped, and the UI is cleaned up.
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
        ULog.d(TAG, "stopVideo");
        // Camera, filter and engine hold GL objects, so their release is queued to the GL thread
        // rather than done on the calling thread.
        mSurfaceView.queueEvent(() -> {
            if (mOutputFilter != null) {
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
            mSurfaceView = null;
        });

        // The container is emptied and hidden on the calling thread, separately from the queued GL
        // release.
        if (mVideoShowView != null) {
            mVideoShowView.removeAllViews();
            mVideoShowView.setVisibility(View.GONE);
        }
        if (fpsInfoText != null) {
            fpsInfoText.setVisibility(View.GONE);
        }
        // Saves the effect panel settings that onEffectInitialized later restores through
        // recoverLastTimes.
        if (mEffectFragment != null) {
            mEffectFragment.saveLastTimes(activity);
            mEffectFragment.onClose();
        }
        OrientationSensor.stop();
    }
    /**
     * Stops the picture view's timer and empties the container; it does nothing when no picture
     * view exists.
     */
    private void closePicInfo(String userID) {
        if (mPicView  == null)
            return;
        mPicView.cancelTimer();
        mVideoShowView.removeAllViews();
        mPicView = null;
    }
    /**
     * In changeUIState, only EFFECT and ANIMOJI have any effect; STICKER changes nothing.
     */
    public enum UIState {
        EFFECT,
        STICKER,
        ANIMOJI
    }
    /**
     * Runs on the main thread. Each event kind is checked in order, so the change-face flag wins
     * when several are set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VideoEffectEvent(VideoEffectEvent event) {
        if (event.isChangeFace()) {
            showOrHideChangeFace();
        } else if (event.isVideoFilter()) {
            showOrHideVideoFilter();
        } else if (event.isHide()) {
            closeFeature();
        }
    }

    /**
     * Hides whatever panel is showing, then shows the effect panel.
     */
    private void showOrHideVideoFilter() {
        closeFeature();
        showFeature(TAG_EFFECT);
    }

    /**
     * Hides whatever panel is showing, then shows the sticker panel.
     */
    private void showOrHideChangeFace() {
        closeFeature();
        showFeature(TAG_STICKER);
    }
    /**
     * Removes both panels in one transaction and posts a hide event for each one removed.
     * commitAllowingStateLoss lets this run after the activity state is saved, and the commit is
     * skipped when nothing was removed.
     */
    @Override
    public void clean() {
        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            boolean commit = false;
            if (mEffectFragment != null && mEffectFragment.isAdded()) {
                fragmentTransaction.remove(mEffectFragment);
                commit = true;
                EventBus.getDefault().post(new ViewShowEvent(TAG_EFFECT, false));
            }
            if (mStickerFragment != null && mStickerFragment.isAdded()) {
                fragmentTransaction.remove(mStickerFragment);
                commit = true;
                EventBus.getDefault().post(new ViewShowEvent(TAG_STICKER, false));
            }
            if (commit) {
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
        super.clean();
    }

    /**
     * Unregisters from EventBus before tearing down video so no panel events arrive during
     * teardown. Reading the uid requires a current account.
     */
    @Override
    public void onStop() {
        super.onStop();
        ULog.d(TAG, "onStop");
        EventBus.getDefault().unregister(this);
        stopVideo();
        closePicInfo(Session.getCurrentAccount().uid);
        mJPGOutput = null;
    }

    /**
     * Works only while video runs and the activity is a FragmentActivity. It hides the visible
     * panel, then adds or shows the tagged panel in the board container.
     */
    protected void showFeature(String tag) {
        if(mSurfaceView == null) {
            return;
        }
        if (activity == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        Fragment currentFragment = showingFragment();
        if (currentFragment != null && !currentFragment.isHidden()) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        View contentView = activity.findViewById(R.id.douyin_board_container);
        if (contentView == null) {
            return;
        }
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.board_enter, R.anim.board_exit);
        // A fragment already registered under the tag is reused; otherwise generateFragment builds
        // or returns the cached one.
        Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
        contentView.setVisibility(View.VISIBLE);
        if (targetFragment == null) {
            targetFragment = generateFragment(tag);
            if (targetFragment == null) {
                return;
            }
            fragmentTransaction.add(R.id.douyin_board_container, targetFragment, tag);
            // commitNow attaches the panel synchronously, so the ViewShowEvent below is posted
            // after it is shown.
            fragmentTransaction.show(targetFragment).commitNow();
        } else {
            fragmentTransaction.show(targetFragment).commitNow();
        }
        EventBus.getDefault().post(new ViewShowEvent(tag, true));
    }

    /**
     * Hides the visible panel and the board container, posting a hide event for the panel. It
     * returns whether a panel was showing, or false when there is no usable activity or container.
     */
    protected boolean closeFeature() {
        Fragment currentFragment = showingFragment();
        if (activity == null || !(activity instanceof FragmentActivity)) {
            return false;
        }
        View contentView = activity.findViewById(R.id.douyin_board_container);
        if (contentView == null) {
            return false;
        }
        if (currentFragment != null) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.board_enter, R.anim.board_exit);
            fragmentTransaction.hide(currentFragment).commitAllowingStateLoss();
            if (currentFragment == mStickerFragment) {
                EventBus.getDefault().post(new ViewShowEvent(TAG_STICKER, false));
            } else if (currentFragment == mEffectFragment) {
                EventBus.getDefault().post(new ViewShowEvent(TAG_EFFECT, false));
            }
        }
        contentView.setVisibility(View.GONE);
        return currentFragment != null;
    }

    /**
     * The effect panel is checked first and counts only if it is added and not hidden; the sticker
     * panel counts whenever it exists and is not hidden.
     */
    private Fragment showingFragment() {
        if (mEffectFragment != null && !mEffectFragment.isHidden() && mEffectFragment.isAdded()) {
            return mEffectFragment;
        }
        if (mStickerFragment != null && !mStickerFragment.isHidden()) {
            return mStickerFragment;
        }
        return null;
    }

    /**
     * Returns the cached panel for the tag, or creates it and wires its callbacks. An unknown tag
     * returns null.
     */
    private Fragment generateFragment(String tag) {
        Fragment fragment = null;
        switch (tag) {
            case TAG_EFFECT:
                if (mEffectFragment != null) {
                    fragment = mEffectFragment;
                } else {
                    fragment = generateEffectFragment();
                    ((EffectFragment) fragment).setCallback(new EffectFragment.IEffectCallback() {
                        // Each engine callback below queues its change on the GL thread, where the
                        // engine runs; when the surface is null, the change is not applied.
                        @Override
                        public void updateComposeNodes(String[] nodes) {
                            if (mSurfaceView != null) {
                                mSurfaceView.queueEvent(() -> {
                                    mEffectHelper.setComposeNodes(nodes);
                                    StringBuilder sb = new StringBuilder();
                                    for (String node : nodes) {
                                        sb.append(node).append(" ");
                                    }
                                });
                            }
                        }

                        @Override
                        public void updateComposeNodes(String[] nodes, String[] tags) {
                            if (mSurfaceView != null) {
                                mSurfaceView.queueEvent(() -> {
                                    mEffectHelper.setComposeNodes(nodes, tags);
                                    StringBuilder sb = new StringBuilder();
                                    for (String node : nodes) {
                                        sb.append(node).append(" ");
                                    }
                                });
                            }
                        }

                        @Override
                        public void updateComposerNodeIntensity(String node, String key, float intensity) {
                            if (mSurfaceView != null) {
                                mSurfaceView.queueEvent(() -> {
                                    mEffectHelper.updateComposerNodeIntensity(node, key, intensity);
                                });
                            }
                        }

                        @Override
                        public void onFilterSelected(String filterPath) {
                            if (mSurfaceView != null) {
                                mSurfaceView.queueEvent(() -> {
                                    mEffectHelper.setFilter(filterPath == null ? "" : filterPath);
                                });
                            }
                        }

                        @Override
                        public void onFilterValueChanged(float intensity) {
                            if (mSurfaceView != null) {
                                mSurfaceView.queueEvent(() -> {
                                    mEffectHelper.updateFilterIntensity(intensity);
                                });
                            }
                        }

                        @Override
                        public void onDefaultClick() {
                            changeUIState(UIState.EFFECT);
                        }

                        // Always returns true. Confirming resets both the given module and the
                        // filter tab.
                        @Override
                        public boolean showResetDialog(String listName, int moduleType) {
                            MMAlert.showMyAlertDialog(activity, String.format(listName), new MMAlert.OnAlertSelectId() {
                                @Override
                                public void onClick(int which) {
                                    // 102: 确认按钮
                                    if (which == 102) {
                                        if (mEffectFragment != null) {
                                            mEffectFragment.resetToDefault(moduleType);
                                            mEffectFragment.resetToDefault(EffectFragment.TAB_FILTER);
                                        }
                                    }
                                }
                            });
                            return true;
                        }

                        // A tap on the panel's empty area closes the panel.
                        @Override
                        public void onOtherEmptyClick() {
                            closeFeature();
                        }
                    });
                    mEffectFragment = (EffectFragment) fragment;
                }
                break;
            case TAG_STICKER:
                if (mStickerFragment != null) {
                    fragment = mStickerFragment;
                } else {
                    // The sticker callback does the same work as changFace: it records the path,
                    // updates the UI state and queues setSticker, with "" standing for null.
                    fragment = new TabStickerFragment().setType(256);
                    StickerFragment stickerFragment = (StickerFragment) fragment;
                    stickerFragment.setCallback(sticker -> {
                        mSavedStickerPath = sticker;
                        if (mSavedStickerPath != null) {
                            changeUIState(UIState.STICKER);
                        }
                        if (mSurfaceView != null) {
                            mSurfaceView.queueEvent(() -> {
                                mEffectHelper.setSticker(sticker == null ? "" : sticker);
                            });
                        }
                    });
                    mStickerFragment = (StickerFragment) fragment;
                }
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * Builds the effect panel with arguments that enable body options and select the video effect
     * type.
     */
    EffectFragment generateEffectFragment() {
        EffectFragment fragment = new EffectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("body", true);
        bundle.putSerializable("effect_type", EffectType.VIDEO);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * EFFECT clears an active sticker by closing the sticker panel, forgetting the path and
     * queueing setSticker(""); ANIMOJI closes both panels.
     */
    protected void changeUIState(UIState uiState) {
        boolean refresh1 = false;
        switch (uiState) {
            case EFFECT:
                if (mStickerFragment != null) {
                    if (mSavedStickerPath != null) {
                        mStickerFragment.onClose();
                        refresh1 = true;
                        mSavedStickerPath = null;
                    }
                }
                if (refresh1) {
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
        }
    }

    /**
     * Reads the persisted flag that onEndTask sets after a successful unzip, so later sessions
     * skip the unzip.
     */
    public boolean resourceReady() {
        return mUserData.isResourceReady();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * Shows a loading dialog that stays open until onEndTask hides it.
     */
    @Override
    public void onStartTask() {
        DialogUtil.showLoadingDialogForever(activity, "资源加载中");
    }

    /**
     * The dialog is hidden in every case; only a successful unzip records the resources as ready
     * with version 1 and starts the camera.
     */
    @Override
    public void onEndTask(boolean result) {
        DialogUtil.hideLoadingDialog();
        if (result) {
            mUserData.setResourceReady(true);
            mUserData.setVersion(1);
            initCamera();
        }
    }

    /**
     * Reports 0 while no surface exists; otherwise the rate comes from mFrameRator.
     */
    @Override
    public int getFrameRateImpl() {
        if(mSurfaceView == null) {
            return 0;
        }
        return mFrameRator.getFrameRate();
    }

    /**
     * Handle of the one-second ticker; stopUpdate disposes it and clears it.
     */
    private Disposable updateDisposable;

    /**
     * Disposes any earlier ticker first so that at most one runs; ticks arrive on the main thread
     * every second after a one-second delay.
     */
    private void startUpdate() {
        stopUpdate();
        updateDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUpdateTick);
    }

    private void stopUpdate() {
        if (updateDisposable != null && !updateDisposable.isDisposed()) {
            updateDisposable.dispose();
            updateDisposable = null;
        }
    }

    // 每秒触发一次，目前不做任何处理
    private void onUpdateTick(Long aLong) throws Exception {
    }

    /**
     * 切换实景模式和自定义模式
     *
     * @param isVideo // 是否为实景模式
     */
    @Override
    public void switchType(boolean isVideo) {
        // Does nothing if the mode is unchanged; otherwise it stops video and lets initView choose
        // the new path from the updated flag.
        if (this.isVideo == isVideo) {
            return;
        }
        stopVideo();
        this.isVideo = isVideo;
        initView();
    }
    /**
     * Always reports face-effect support.
     */
    @Override
    public boolean isSupportFace() {
        return true;
    }

    /**
     * Each JPEG the output produces is handed to a new ImageThread.
     */
    private void initJPGOutput() {
        mJPGOutput = null;
        mJPGOutput = new JPGTimingOutput(data -> {
            ImageThread thread = new ImageThread(data);
            thread.start();
        });
    }

    /**
     * Created by the first ImageThread that runs and shared by all later ones.
     */
    private Snapshot mSnapshot;
    /**
     * Publishes one JPEG off the render thread, creating and connecting the shared Snapshot on
     * first use.
     */
    private class ImageThread extends Thread {
        private byte [] jpgData;

        public ImageThread(byte [] jpg) {
            jpgData = jpg;
        }

        public void run() {
            // Locking on the outer instance makes concurrent threads create and connect only one
            // Snapshot.
            synchronized (LiveRecorderDyTRTC.this) {
                if (mSnapshot == null && mSnapshotConfig != null) {
                    mSnapshot = new Snapshot(LiveRoomShareObject.getInstance().mRoom, mSnapshotConfig.mHost, mSnapshotConfig.mPort);
                    mSnapshot.connect();
                }
            }
            // Publishing happens outside the lock, with the room re-read for each image and the
            // position from the base recorder.
            if (mSnapshot != null) {
                mSnapshot.setRoom(LiveRoomShareObject.getInstance().mRoom);
                mSnapshot.publishSnapshot(jpgData, mPosition);
            }
        }
    }
    /**
     * Handled only while a picture view exists. A non-null uid loads that user's pictures unless
     * the attached object says to hide them; a null object counts as show, and any other case
     * stops the timer and clears the image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent event) {
        // 14: 显示视频头像图片的事件类型
        if(event != null && mPicView != null && event.type == 14){
            String uid = event.data;
            PicViewObj picViewObj = (PicViewObj)event.obj;
            if(uid != null && (picViewObj == null || picViewObj.isShowPicView())){
                mPicView.initData2(uid);
            } else{
                mPicView.cancelTimer();
                mPicView.setImageDrawable(null);
            }
        }
    }
}
