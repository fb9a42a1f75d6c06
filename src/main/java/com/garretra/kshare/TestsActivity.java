/*
 * Shows a full-screen GL preview of the front camera, runs each frame through the effect helper,
 * and opens a slide-in panel for beauty, filter and sticker settings. The surface renders only on
 * request: each camera frame calls onFrameAvailable, which requests a render, and onDrawFrame
 * passes the OES camera texture through processTexture and draws the result. Opening the camera,
 * starting the effect helper and tearing both down all happen on the GL thread, either inside
 * renderer callbacks or through queueEvent. Panel callbacks arrive on the UI thread and forward
 * each change the same way through queueEvent.
 */
package com.garretra.kshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRecorderDouyin;

import com.gallavia.douyin.base.EffectType;
import com.gallavia.douyin.base.ICheckAvailableCallback;
import com.gallavia.douyin.camera.CameraListener;
import com.gallavia.douyin.camera.CameraProxy;
import com.gallavia.douyin.core.v4.EffectHelper;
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
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RedBagItem;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TestsActivity extends BaseActivity
        implements EffectInterface.OnEffectListener, SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer, UnzipTask.IUnzipViewCallback {
    /**
     * Used both as FragmentManager tags and as keys for generateFragment; only TAG_EFFECT is added
     * to the board container here.
     */
    public static final String TAG_STICKER = "sticker";
    public static final String TAG_EFFECT = "effect";

    /**
     * Uses a plain explicit intent with no extras, so the screen starts with no input state.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, TestsActivity.class);
        context.startActivity(intent);
    }

    private CameraProxy mCameraProxy;
    private FrameRator mFrameRator;
    /**
     * Passed to openCamera; nothing here changes it, so the preview always uses the front camera.
     */
    private int mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
    protected EffectHelper mEffectHelper;
    /**
     * Volatile so that a write on the UI thread is seen by other threads without locking.
     */
    protected volatile boolean mIsPaused = false;
    protected GLSurfaceView mSurfaceView;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Holds -1 until processTexture returns a texture; onDrawFrame skips drawing while it is -1.
     */
    private int mDstTexture = -1;
    /**
     * Both fragments are created lazily in generateFragment and then reused, so their callbacks
     * are registered once.
     */
    protected EffectFragment mEffectFragment;
    protected StickerFragment mStickerFragment;
    /**
     * Cleared by the first onEffectInitialized, so the panel's reset to defaults happens once per
     * activity instance.
     */
    boolean mFirstEnter = true;
    /**
     * Last sticker path from the sticker panel; null means no sticker, and changeUIState(EFFECT)
     * clears it.
     */
    private String mSavedStickerPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tests);
        findViewById(R.id.button1).setOnClickListener(view -> {
            TestDouYinEffect();
        });

        // Builds a red-bag Gift holding one item: counts range from 1 to 100 with a default of 10,
        // and amounts range from 20000 to 20000000 with a default of 20000.
        findViewById(R.id.button2).setOnClickListener(view -> {
            Gift vb = new Gift();
            vb.mType = Gift.GiftType.RedBag;
            vb.redBagItems = new ArrayList<RedBagItem>();
            RedBagItem radbag = new RedBagItem();
            radbag.setType(RedBagItem.RedBagType.ALL);
            radbag.setFly_msg_amount(200000);
            radbag.setDefault_count(10);
            radbag.setMin_count(1);
            radbag.setDefault_amount(20000);
            radbag.setMax_count(100);
            radbag.setMax_amount(20000000);
            radbag.setMin_amount(20000);
            vb.redBagItems.add(radbag);
        });


        ((TextView) findViewById(R.id.button1)).setText("美颜");

        // Must run here, because onResume calls mSurfaceView.onResume without a null check.
        initVideo();

    }

    private void initVideo() {
        mSurfaceView = findViewById(R.id.surface_view);
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = UIUtil.getDisplayWidth(this);
        lp.height = UIUtil.getDisplayHeight(this);

        mSurfaceView.setLayoutParams(lp);

        // GLSurfaceView requires the client version before setRenderer, and setRenderMode only
        // after it; the when-dirty mode makes onFrameAvailable drive the drawing.
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setRenderer(this);
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mCameraProxy = new CameraProxy(this);
        mEffectHelper = new EffectHelper(this, EffectManager.EffectType.PREVIEW);
        mEffectHelper.setOnEffectListener(this);
        mFrameRator = new FrameRator();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Guards against a pause that arrives before initVideo has created the view.
        if(mSurfaceView == null) return;
        // The teardown is queued before the GL thread pauses, so it still runs with the EGL context.
        onPauseImpl();
        mSurfaceView.onPause();
    }

    /**
     * Stopping the frame counter and setting the flag happen at once on the UI thread, while
     * releasing the camera, its texture and the effect helper waits for the GL thread.
     */
    void onPauseImpl() {
        LogUtils.d("onPause");
        mIsPaused = true;
        mFrameRator.stop();
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mCameraProxy.releaseCamera();
                mCameraProxy.deleteTexture();
                mEffectHelper.destroy();
            }
        });
    }

    /**
     * Only clears the paused flag; reopening the camera is left to onSurfaceCreated.
     */
    void onResumeImpl() {
        LogUtils.d("onResumeImpl  " + getLocalClassName());
        mIsPaused = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL thread must resume before the flag is cleared, matching the reverse order used in
        // onPause.
        mSurfaceView.onResume();
        onResumeImpl();
    }

    /**
     * Called by the camera's SurfaceTexture for every new frame; requestRender is safe from any
     * thread and schedules one onDrawFrame.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mSurfaceView != null) {
            mSurfaceView.requestRender();
        }
    }

    /**
     * Reports every effect as available, so the panels gate none of them.
     */
    private final ICheckAvailableCallback mCheckAvailableCallback = new ICheckAvailableCallback() {
        @Override
        public boolean checkAvailable(int effect) {
            return true;
        }
    };

    public int getPreviewWidth() {
        return mCameraProxy.getPreviewWidth();
    }

    public int getPreviewHeight() {
        return mCameraProxy.getPreviewHeight();
    }

    /**
     * Runs on the GL thread through queueEvent. Width and height are passed swapped, so a preview
     * reported as 1280x720 sets the helper's image size to 720x1280.
     */
    private void onCameraOpen() {
        LogUtils.d("CameraSurfaceView onCameraOpen");
        mCameraProxy.startPreview(this);

        PreviewSizeManager.getInstance().update(mSurfaceView.getWidth(), mSurfaceView.getHeight(),
                getPreviewHeight(), getPreviewWidth(), true);

        mEffectHelper.setImageSize(mCameraProxy.getPreviewHeight(), mCameraProxy.getPreviewWidth());
        mEffectHelper.adjustTextureBuffer(mCameraProxy.getOrientation(), mCameraProxy.isFlipHorizontal(), false);
        // Only the first element of the camera's field-of-view array is used.
        mEffectHelper.setFov(mCameraProxy.getFov()[0]);
    }

    /**
     * The open result may arrive off the GL thread, so success hops onto it; failure is only
     * logged.
     */
    public void openCamera() {
        mCameraProxy.openCamera(mCameraID, new CameraListener() {
            @Override
            public void onOpenSuccess() {
                if(mSurfaceView == null){
                    return;
                }
                mSurfaceView.queueEvent(() -> onCameraOpen());
            }

            @Override
            public void onOpenFail() {
                LogUtils.d("onOpenFail");
            }
        });
    }

    /**
     * The unzip task callbacks have no behavior on this screen.
     */
    @Override
    public void onStartTask() {

    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void onEndTask(boolean bool) {

    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // onCameraOpen is queued, so it runs only after this method returns; the helper is
        // therefore initialised before setImageSize and adjustTextureBuffer reach it.
        openCamera();
        mEffectHelper.init();

        mEffectHelper.recoverStatus();// 恢复上一次特效状态
        mFrameRator.start();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Gives the helper the viewport size; the fields keep a copy of it.
        mEffectHelper.onSurfaceChanged(width, height);
        mWidth = width;
        mHeight = height;

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clearing first means that while the camera is not valid, each frame shows transparent
        // black instead of a stale image.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (!mCameraProxy.isCameraValid() ) {
            return;
        }

        // Latches the newest camera frame into the OES texture before it is processed.
        mCameraProxy.updateTexture();

        // Device rotation from the sensor is passed with the camera's own orientation, so the
        // helper gets both.
        BytedEffectConstants.Rotation orientation = OrientationSensor.getOrientation();
        mEffectHelper.setCameraPosition(mCameraProxy.isFrontCamera());

        mDstTexture = mEffectHelper.processTexture(
                mCameraProxy.getPreviewTexture(),
                BytedEffectConstants.TextureFormat.Texture_Oes,
                mCameraProxy.getPreviewWidth(),
                mCameraProxy.getPreviewHeight(),
                mCameraProxy.getOrientation(),
                mCameraProxy.isFrontCamera(),
                orientation,
                mCameraProxy.getTimeStamp());


        int width = mCameraProxy.getPreviewWidth();
        int height = mCameraProxy.getPreviewHeight();
        // The rotation undoes the camera orientation: 270 gives 90, 90 gives 270, and 0 gives 360.
        if (mDstTexture != -1)
            mEffectHelper.drawFrame(mDstTexture, BytedEffectConstants.TextureFormat.Texure2D, width, height, 360 - mCameraProxy.getOrientation(),
                    mCameraProxy.isFrontCamera(), false);
        mFrameRator.addFrameStamp();
    }

    /**
     * Performs the same teardown as onPauseImpl but leaves mIsPaused unchanged.
     */
    private void stopVideo() {
        mFrameRator.stop();
        mSurfaceView.queueEvent(() -> {
            mCameraProxy.releaseCamera();
            mCameraProxy.deleteTexture();
            mEffectHelper.destroy();
        });
    }

    /**
     * Fragment work is posted to the UI thread. Later inits, such as those after a resume, skip
     * the reset, so the state restored by recoverStatus is kept.
     */
    @Override
    public void onEffectInitialized() {
        if (!mFirstEnter) {
            return;
        }

        mFirstEnter = false;

        runOnUiThread(() -> {
            EffectFragment effectFragment = (EffectFragment) generateFragment(TAG_EFFECT);
            if (effectFragment != null) {
                effectFragment.resetToDefault(EffectFragment.TAB_BEAUTY);
                effectFragment.resetToDefault(EffectFragment.TAB_FILTER);
            }
        });
    }

    /**
     * Shows the effect panel, reusing the fragment already held by the FragmentManager when there
     * is one. commitNow attaches it synchronously, so the fragment is on screen before this method
     * returns.
     */
    private void TestDouYinEffect(){
        View boardView = findViewById(R.id.douyin_board_container);
        if (boardView == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.board_enter, R.anim.board_exit);
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_EFFECT);
        // The container is made visible before the transaction, so the enter animation plays in a
        // visible view.
        boardView.setVisibility(View.VISIBLE);
        if (fragment == null) {
            fragment = generateFragment(TAG_EFFECT);
            if (fragment == null) {
                return;
            }
            transaction.add(R.id.douyin_board_container, fragment, TAG_EFFECT).show(fragment).commitNow();
        } else {
            transaction.show(fragment).commitNow();
        }
    }

    /**
     * Returns the cached fragment for a tag, or builds it and wires its callbacks; any unknown tag
     * yields null.
     */
    private Fragment generateFragment(String fragmentTag) {
        switch (fragmentTag) {
            case TAG_EFFECT:
                if (mEffectFragment != null){
                    return mEffectFragment;
                }

                mEffectFragment = generateEffectFragment();
                // Every callback below queues its work onto the GL thread, where the helper's GL
                // state lives, and does nothing while the surface is null.
                mEffectFragment.setCheckAvailableCallback(mCheckAvailableCallback).setCallback(new EffectFragment.IEffectCallback() {
                    @Override
                    public void onDefaultClick() {
                        changeUIState(LiveRecorderDouyin.UIState.EFFECT);
                    }

                    @Override
                    public void updateComposeNodes(String[] nodes) {
                        if (mSurfaceView != null) {
                            mSurfaceView.queueEvent(() -> {
                                mEffectHelper.setComposeNodes(nodes);
                                StringBuilder stringBuilder = new StringBuilder();
                                for (String node : nodes) {
                                    stringBuilder.append(node);
                                    stringBuilder.append(" ");
                                }
                            });
                        }
                    }

                    @Override
                    public void updateComposeNodes(String[] avatarnodes, String[] stickernodes) {
                        if(mSurfaceView != null){
                            mSurfaceView.queueEvent(()->{
                                mEffectHelper.setComposeNodes(avatarnodes,stickernodes);
                                StringBuilder stringBuilder = new StringBuilder();
                                for (String node : avatarnodes) {
                                    stringBuilder.append(node);
                                    stringBuilder.append(" ");
                                }
                            });
                        }
                    }

                    @Override
                    public void updateComposerNodeIntensity(String path, String key, float intensity) {
                        if (mSurfaceView != null) {
                            mSurfaceView.queueEvent(() -> mEffectHelper.updateComposerNodeIntensity(path, key, intensity));
                        }
                    }

                    @Override
                    public void onFilterSelected(String path) {
                        if (mSurfaceView != null) {
                            // A null path becomes an empty string, which the helper receives as
                            // the filter path.
                            mSurfaceView.queueEvent(() -> mEffectHelper.setFilter(path == null ? "" : path));
                        }
                    }

                    @Override
                    public void onFilterValueChanged(float value) {
                        if (mSurfaceView != null) {
                            mSurfaceView.queueEvent(() -> mEffectHelper.updateFilterIntensity(value));
                        }
                    }

                    @Override
                    public void onOtherEmptyClick() {

                    }

                    @Override
                    public boolean showResetDialog(String nodePath, int nodeIntensity) {
                        return false;
                    }
                });
                return mEffectFragment;
            case TAG_STICKER:
                if (mStickerFragment != null){
                    return mStickerFragment;
                }
                mStickerFragment = new TabStickerFragment().setCheckAvailableCallback(mCheckAvailableCallback).setType(256);
                // The lambda parameter shadows the field of the same name, so the field is set
                // through this. A non-null path changes the UI state; a null path still reaches
                // the helper, as an empty sticker.
                mStickerFragment.setCallback(mSavedStickerPath -> {
                    this.mSavedStickerPath = mSavedStickerPath;
                    if (mSavedStickerPath != null) {
                        changeUIState(LiveRecorderDouyin.UIState.STICKER);
                    }

                    if (mSurfaceView != null) {
                        mSurfaceView.queueEvent(() -> mEffectHelper.setSticker(mSavedStickerPath == null ? "" : mSavedStickerPath));
                    }
                });
                return mStickerFragment;
        }
        return null;
    }

    EffectFragment generateEffectFragment() {
        EffectFragment effectFragment = new EffectFragment();
        Bundle args = new Bundle();
        // The arguments are set before the fragment is attached, as setArguments requires.
        args.putBoolean("body", true);
        args.putSerializable("effect_type", EffectType.VIDEO);
        effectFragment.setArguments(args);
        return effectFragment;
    }

    /**
     * Only EFFECT and ANIMOJI have branches; any other state falls through with no effect.
     */
    protected void changeUIState(LiveRecorderDouyin.UIState uiState) {
        switch (uiState) {
            case EFFECT:
                boolean needResetSticker = false;
                // Choosing a beauty default closes the sticker panel and clears the sticker, but
                // only when one was applied, so the helper is not told to remove a sticker that
                // was never set.
                if (mStickerFragment != null && mSavedStickerPath != null) {
                    mStickerFragment.onClose();
                    mSavedStickerPath = null;
                    needResetSticker = true;
                }

                if (needResetSticker) {
                    if (mSurfaceView != null) {
                        mSurfaceView.queueEvent(() -> mEffectHelper.setSticker(""));
                    }
                }
                break;
            case ANIMOJI:
                // Both panels are closed, whichever of them has been created.
                if (mEffectFragment != null) {
                    mEffectFragment.onClose();
                }
                if (mStickerFragment != null) {
                    mStickerFragment.onClose();
                }
                break;
        }
    }

}
