/*
 * Shows a bottom sheet that previews the camera through a GL effect pipeline so the user can pick
 * face adjustments, a filter and a sticker before confirming, then hands those choices to a
 * listener. The dialog drives an inner PreviewRecorder: onResume builds it and onPause cleans and
 * drops it, so the camera, GL surface and effect engine live only while the dialog is resumed. The
 * recorder renders camera frames on the GLSurfaceView thread, and every UI-side change to
 * effectHelper is queued onto that thread. The effect board and the change-face panel are kept
 * from showing together. Confirming turns saved preferences plus the last sticker path into a
 * PreviewSelectionState.
 */
package cn.symetix.gallavia.record.video;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.ui.dialog.BaseRoomDialog;
import cn.symetix.gallavia.room.event.UpMicVideoPreviewDismissEvent;
import cn.symetix.gallavia.rtmpclient.VideoSize;
import cn.symetix.gallavia.ui.ChangeFaceDouYinView;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.ui.IChangeFaceView;
import cn.symetix.gallavia.utils.CommonUtils;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.DisplayUtils;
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
import com.gallavia.douyin.utils.FrameRator;
import com.gallavia.douyin.utils.PreviewSizeManager;
import com.gallavia.douyin.utils.UserData;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 上麦视频预览弹层。
 * 预览页只负责拍摄设置与预览本身，确认后把最终选择状态返回给调用方。
 */
public class UpMicVideoPreviewDialogFragment extends BaseRoomDialog {

    public static final String TAG = "UpMicVideoPreviewDialogFragment";

    private FrameLayout recordVideoSurface;
    private ViewGroup boardContainer;
    private ViewGroup layoutFilter;
    private ViewGroup changeFaceParent;
    private View btnClose;
    private View btnCameraSwitch;
    private View btnFilter;
    private View btnChangeFace;

    /**
     * Non-null only between startPreview and releasePreview, that is from onResume to onPause,
     * which is why every use is null-checked.
     */
    private PreviewRecorder recorder;
    /**
     * Created lazily by initChangeFaceView and cleared by cleanupChangeFaceView; its non-null
     * state is what stops initChangeFaceView from building a second view.
     */
    private IChangeFaceView faceView;
    /**
     * Last path reported by the change-face view, passed into the confirmed selection unchanged;
     * null when no sticker was picked.
     */
    private String selectedStickerPath;
    private PreviewActionListener actionListener;

    /**
     * Host callback: onConfirm receives the snapshot when the confirm button is tapped, and
     * onDismiss fires from onDestroyView whenever the view is torn down, so a confirm is followed
     * by onDismiss as well.
     */
    public interface PreviewActionListener {
        void onConfirm(PreviewSelectionState selection);

        void onDismiss();
    }

    /**
     * Immutable snapshot handed to onConfirm: a filter id, five face-adjustment levels read from
     * preferences, and the sticker path.
     */
    public static class PreviewSelectionState {
        public final int filterId;
        public final int newfuNum;
        public final int dayanNum;
        public final int shoulianNum;
        public final int cheekNum;
        public final int jawNum;
        public final String stickerPath;

        public PreviewSelectionState(int filterId,
                                     int newfuNum,
                                     int dayanNum,
                                     int shoulianNum,
                                     int cheekNum,
                                     int jawNum,
                                     String stickerPath) {
            this.filterId = filterId;
            this.newfuNum = newfuNum;
            this.dayanNum = dayanNum;
            this.shoulianNum = shoulianNum;
            this.cheekNum = cheekNum;
            this.jawNum = jawNum;
            this.stickerPath = stickerPath;
        }
    }

    public static UpMicVideoPreviewDialogFragment newInstance() {
        return new UpMicVideoPreviewDialogFragment();
    }

    public void setPreviewActionListener(PreviewActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Registration here pairs with unregistration in onDestroy, so the dismiss event can close the
     * dialog even while its view is gone; the isRegistered check avoids registering the same
     * subscriber twice, which EventBus rejects.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Styles the dialog window before inflating: no title bar, a transparent background so the
     * layout's own shape shows, and a tap outside cancels the dialog.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        return inflater.inflate(R.layout.fragment_upmic_video_preview_dialog, container, false);
    }

    /**
     * Sizes the window in onStart, once the dialog window exists: full width, 75% of the screen
     * height, anchored to the bottom. On a 2400-pixel-tall display that gives 1800 pixels;
     * getPreviewContainerHeight falls back to the same 0.75 factor.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        android.view.Window window = dialog.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * 0.75f));
        android.view.WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recordVideoSurface = view.findViewById(R.id.record_video_surface);
        boardContainer = view.findViewById(R.id.douyin_board_container);
        layoutFilter = view.findViewById(R.id.layout_filter);
        changeFaceParent = view.findViewById(R.id.change_face_parent);
        btnClose = view.findViewById(R.id.btn_close);
        btnCameraSwitch = view.findViewById(R.id.btn_camera_switch);
        btnFilter = view.findViewById(R.id.btn_filter);
        btnChangeFace = view.findViewById(R.id.btn_change_face);

        // A tap on the root that no child consumes closes both panels.
        view.setOnClickListener(v -> closeBoard());
        // The empty listener consumes taps on the effect board so they do not fall through to the
        // root listener and close the board.
        if (boardContainer != null) {
            boardContainer.setOnClickListener(v -> {
            });
        }
        if (layoutFilter != null) {
            layoutFilter.setOnClickListener(v -> hideFilterPanel());
        }
        if (changeFaceParent != null) {
            changeFaceParent.setOnClickListener(v -> hideChangeFacePanel());
        }

        btnClose.setOnClickListener(v -> dismissAllowingStateLoss());
        // The selection is built before dismissing because dismissal leads to onPause, which
        // releases the recorder that buildPreviewSelectionState asks to save its effect state
        // first.
        View confirmButton = view.findViewById(R.id.btn_confirm);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(v -> {
                // Clicks for which isFastClick reports true are dropped, here and in the other
                // buttons.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                PreviewSelectionState selection = buildPreviewSelectionState();
                dismissAllowingStateLoss();
                if (actionListener != null) {
                    actionListener.onConfirm(selection);
                }
            });
        }
        btnCameraSwitch.setOnClickListener(v -> {
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (recorder != null) {
                recorder.switchCamera();
            }
        });
        btnFilter.setOnClickListener(v -> {
            if (CommonUtils.isFastClick()) {
                return;
            }
            showOrDismissFilterPanel();
        });
        btnChangeFace.setOnClickListener(v -> {
            if (CommonUtils.isFastClick()) {
                return;
            }
            showOrDismissChangeFacePanel();
        });

        // Posted so the change-face view is built after this layout pass;
        // showOrDismissChangeFacePanel calls initChangeFaceView again in case it has not run yet.
        view.post(this::initChangeFaceView);
    }

    /**
     * startPreview does nothing if a recorder already exists, and onPause releases it, so every
     * return to the resumed state builds a fresh recorder and GL surface.
     */
    @Override
    public void onResume() {
        super.onResume();
        startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePreview();
    }

    /**
     * releasePreview runs here again after onPause; that second call finds recorder null and only
     * hides panels. Views are nulled so the null checks in the helpers turn late calls into
     * no-ops.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePreview();
        cleanupChangeFaceView();
        recordVideoSurface = null;
        boardContainer = null;
        layoutFilter = null;
        changeFaceParent = null;
        btnClose = null;
        btnCameraSwitch = null;
        btnFilter = null;
        btnChangeFace = null;
        if (actionListener != null) {
            actionListener.onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Lets other code close the dialog by posting UpMicVideoPreviewDismissEvent; it is delivered
     * on the main thread because dismissing goes through the fragment manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpMicVideoPreviewDismissEvent(UpMicVideoPreviewDismissEvent event) {
        dismissAllowingStateLoss();
    }

    /**
     * Builds the recorder only when the surface container exists and the activity is not
     * finishing. The child fragment manager is passed so the effect fragment lives inside this
     * dialog's board container. initAll either starts the camera at once or first unpacks
     * resources.
     */
    private void startPreview() {
        if (recorder != null || recordVideoSurface == null) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        recorder = new PreviewRecorder(recordVideoSurface, activity, true,
                getChildFragmentManager(), boardContainer, R.id.douyin_board_container);
        recorder.initAll();
    }

    /**
     * Panels are hidden without animation while the recorder still exists, because
     * hideFilterPanelImmediately needs the recorder to hide its effect fragment.
     */
    private void releasePreview() {
        hideFilterPanelImmediately();
        hideChangeFacePanelImmediately();
        if (recorder != null) {
            recorder.clean();
            recorder = null;
        }
        closeBoard();
    }

    /**
     * Animated close of both panels; each half does nothing when its panel is not showing or, for
     * the filter board, when there is no recorder.
     */
    private void closeBoard() {
        hideFilterPanel();
        hideChangeFacePanel();
    }

    /**
     * Toggles the change-face panel. Opening it first hides the filter board without animation, so
     * only one panel shows at a time; initChangeFaceView does nothing if the view already exists.
     */
    private void showOrDismissChangeFacePanel() {
        if (changeFaceParent == null) {
            return;
        }
        if (changeFaceParent.getVisibility() == View.VISIBLE) {
            hideChangeFacePanel();
            return;
        }
        initChangeFaceView();
        hideFilterPanelImmediately();
        showPanel(changeFaceParent);
    }

    private void hideChangeFacePanel() {
        hidePanel(changeFaceParent);
    }

    /**
     * Chooses one of two change-face views by VideoUtils.isUserDouyin, makes it clickable so taps
     * inside it do not reach changeFaceParent's hide listener, and docks it at the bottom of the
     * parent. Sticker changes go to applyPreviewSticker and item clicks are ignored.
     */
    private void initChangeFaceView() {
        if (changeFaceParent == null || faceView != null) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (VideoUtils.isUserDouyin()) {
            faceView = new ChangeFaceDouYinView(activity);
            ((ChangeFaceDouYinView) faceView).setFaceScreenType(1);
            ((View) faceView).setClickable(true);
        } else {
            faceView = new ChangeFaceView(activity);
            ((View) faceView).setClickable(true);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // Clears the parent first so it only ever holds this one view.
        changeFaceParent.removeAllViews();
        changeFaceParent.addView((View) faceView, layoutParams);
        faceView.setFaceChangeClick(new ChangeFaceView.ChangeFaceClick() {
            @Override
            public void onItemClick(ChangeFaceList.Content.Result.Face.Zip face) {
            }

            @Override
            public void onFaceChange(String path) {
                applyPreviewSticker(path);
            }
        });
        faceView.setFragmentManager(activity.getSupportFragmentManager());
        faceView.isUseStarTop(false);
        faceView.init();
    }

    /**
     * Clearing faceView lets initChangeFaceView build a new view if the dialog view is created
     * again.
     */
    private void cleanupChangeFaceView() {
        if (changeFaceParent != null) {
            changeFaceParent.removeAllViews();
        }
        faceView = null;
    }

    /**
     * Reads whether the board is showing before hiding anything, because the immediate hide below
     * makes isEffectShowing false. Both panels are then collapsed without animation, and the board
     * either stays closed or reopens with its enter animation, which gives a toggle.
     */
    private void showOrDismissFilterPanel() {
        boolean effectShowing = recorder != null && recorder.isEffectShowing();
        hideChangeFacePanelImmediately();
        hideFilterPanelImmediately();
        if (recorder instanceof PreviewRecorder) {
            PreviewRecorder previewRecorder = recorder;
            if (effectShowing) {
                previewRecorder.closeFeature();
            } else {
                previewRecorder.openEffect();
            }
        }
    }

    private void hideFilterPanel() {
        if (recorder instanceof PreviewRecorder) {
            recorder.closeFeature();
        }
    }

    /**
     * Hides the effect fragment without animation and forces the filter layout and board container
     * to GONE, clearing any running animation on them first.
     */
    private void hideFilterPanelImmediately() {
        if (recorder instanceof PreviewRecorder) {
            recorder.closeFeature(false);
        }
        if (layoutFilter != null) {
            layoutFilter.clearAnimation();
            layoutFilter.setVisibility(View.GONE);
        }
        if (boardContainer != null) {
            boardContainer.clearAnimation();
            boardContainer.setVisibility(View.GONE);
        }
    }

    private void hideChangeFacePanelImmediately() {
        if (changeFaceParent != null) {
            changeFaceParent.clearAnimation();
            changeFaceParent.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the path for the confirmed selection even when there is no recorder; the recorder
     * applies it on its GL thread.
     */
    private void applyPreviewSticker(String path) {
        selectedStickerPath = path;
        if (recorder != null) {
            recorder.changFace(path);
        }
    }

    /**
     * Without a context the snapshot uses the same defaults as the preference reads below: filter
     * 1, the next three levels 2 and the last two 0. Otherwise the recorder's effect fragment is
     * asked to save its settings through saveLastTimes before the values are read back from
     * preferences.
     */
    private PreviewSelectionState buildPreviewSelectionState() {
        Context context = getContext();
        if (context == null) {
            return new PreviewSelectionState(1, 2, 2, 2, 0, 0, selectedStickerPath);
        }
        if (recorder != null) {
            recorder.saveCurrentEffectState();
        }
        return new PreviewSelectionState(
                PreferencesUtils.loadPrefInt(context, "filter_id", 1),
                PreferencesUtils.loadPrefInt(context, "key_nenfu", 2),
                PreferencesUtils.loadPrefInt(context, "key_dayan", 2),
                PreferencesUtils.loadPrefInt(context, "key_shoulian", 2),
                PreferencesUtils.loadPrefInt(context, "key_cheek", 0),
                PreferencesUtils.loadPrefInt(context, "key_jaw", 0),
                selectedStickerPath);
    }

    /**
     * Clears any running animation before setting VISIBLE, so a panel that was still sliding out
     * ends up shown and plays its enter animation.
     */
    private void showPanel(View panel) {
        if (panel == null) {
            return;
        }
        panel.clearAnimation();
        panel.setVisibility(View.VISIBLE);
        panel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.board_enter));
    }

    /**
     * Only visible panels animate out. GONE is set when the exit animation ends, so the panel
     * stays on screen while it slides away.
     */
    private void hidePanel(final View panel) {
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            return;
        }
        panel.clearAnimation();
        Animation exit = AnimationUtils.loadAnimation(getContext(), R.anim.board_exit);
        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                panel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        panel.startAnimation(exit);
    }

    /**
     * Owns the camera, the GLSurfaceView and the effect helper for one preview session. The call
     * order is initAll, then onSurfaceCreated on the GL thread opens the camera and initialises
     * the helper, onCameraOpen sizes the pipeline and clears cameraChanging, and onDrawFrame
     * renders each frame that onFrameAvailable requests. It also hosts the effect board fragment
     * in the dialog's container and unpacks resources first when they are missing. clean ends the
     * session, and the dialog drops the object afterwards.
     */
    static class PreviewRecorder implements EffectInterface.OnEffectListener, SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer, UnzipTask.IUnzipViewCallback {

        private static final String TAG_EFFECT = "effect";

        /**
         * Created lazily by getOrCreateFragment and kept for the recorder's life, so
         * showInContainer keeps reusing the same instance.
         */
        private EffectFragment effectFragment;

        private final FragmentActivity activity;
        private final FrameLayout videoShowView;
        private final UserData userData;
        private final FragmentManager fragmentManager;
        private final View containerView;
        private final int containerId;

        GLSurfaceView surfaceView;
        EffectHelper effectHelper;
        CameraProxy cameraProxy;

        /**
         * Fixed at construction; addRecordView uses only its aspect ratio to size the preview.
         */
        private final VideoSize videoSize = new VideoSize(
                VideoUtils.getLiveVideoWidth(true, false), VideoUtils.getLiveVideoHeight(true, false));

        /**
         * switchCamera toggles this between 0 and 1; it starts at 1.
         */
        private int cameraId = 1;
        /**
         * Makes onEffectInitialized act only once after each initCamera.
         */
        private boolean firstEnter = true;
        /**
         * Starts true so that onDrawFrame draws nothing and switchCamera refuses until
         * onCameraOpen finishes the first open; set true again for each switch.
         */
        private boolean cameraChanging = true;
        /**
         * Makes the effect board open by itself once, after the first effect initialisation.
         */
        private boolean pendingAutoOpenEffect = true;
        /**
         * Set by clean so that an unzip finishing later does not start the camera.
         */
        private boolean released;
        private FrameRator frameRator;
        private TextView fpsInfoText;
        private String savedStickerPath;

        PreviewRecorder(FrameLayout videoShowView,
                        FragmentActivity activity,
                        boolean portrait,
                        FragmentManager fragmentManager,
                        View containerView,
                        int containerId) {
            this.activity = activity;
            this.videoShowView = videoShowView;
            this.fragmentManager = fragmentManager;
            this.containerView = containerView;
            this.containerId = containerId;
            userData = UserData.getInstance(activity);
        }

        /**
         * Resources are unpacked on first use; onEndTask starts the camera only if the unzip
         * succeeds and clean has not run in the meantime.
         */
        void initAll() {
            if (resourceReady()) {
                initCamera();
            } else {
                new UnzipTask(this).execute("resource");
            }
        }

        private boolean resourceReady() {
            return userData.isResourceReady();
        }

        /**
         * Sets up one session on the UI thread. The flags are reset first so the new surface's
         * first effect initialisation restores settings and opens the board again. The GL surface
         * uses GLES 2 and renders only on request, and the camera itself is opened later from
         * onSurfaceCreated on the GL thread. The FPS label is looked up in the activity and shown
         * only if it is a TextView.
         */
        private void initCamera() {
            if (videoShowView == null) {
                return;
            }
            videoShowView.setVisibility(View.VISIBLE);
            videoShowView.removeAllViews();
            cameraProxy = new CameraProxy(activity);
            cameraChanging = true;
            firstEnter = true;
            pendingAutoOpenEffect = true;

            effectHelper = new EffectHelper(activity, EffectManager.EffectType.PREVIEW);
            effectHelper.setOnEffectListener(this);

            initEffectHelper();

            frameRator = new FrameRator();
            surfaceView = new GLSurfaceView(activity);
            surfaceView.setEGLContextClientVersion(2);
            surfaceView.setRenderer(this);
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            OrientationSensor.start(activity);
            surfaceView.onResume();
            addRecordView(videoShowView, surfaceView, videoSize);
            View fpsInfo = activity.findViewById(R.id.video_fps_info);
            if (fpsInfo instanceof TextView) {
                fpsInfoText = (TextView) fpsInfo;
                fpsInfoText.setVisibility(View.VISIBLE);
            }
            startUpdate();
        }

        /**
         * Registers a capture-result callback that only logs the result size, then turns effects
         * on.
         */
        private void initEffectHelper() {
            if (effectHelper == null) {
                return;
            }
            effectHelper.addResultCallback(new AlgorithmInterface.ResultCallback<BufferCaptureTask.BufferCaptureTaskResult>() {
                @Override
                protected void doResult(BufferCaptureTask.BufferCaptureTaskResult result, int key) {
                    ULog.d(TAG, String.format("result: (%d, %d)", result.size.getWidth(), result.size.getHeight()));
                }
            });
            effectHelper.setEffectOn(true);
        }

        /**
         * Sizes the preview to fill the container at the video's aspect ratio and centres it, with
         * negative margins cropping the overflow. Example: a 1080x1350 container with 720x1280
         * video gives 1080x1920 and topMargin (1350-1920)/2 = -285. A 1080x2400 container gives
         * 1920, which is less than 2400, so the height becomes 2400, the width 720*2400/1280 =
         * 1350 and leftMargin -135.
         */
        private void addRecordView(FrameLayout flContainer, View view, VideoSize displaySizeCfg) {
            if (flContainer == null || view == null) {
                return;
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout wrapperLayout = new FrameLayout(activity);

            int screenWidth = getPreviewContainerWidth(flContainer);
            int screenHeight = getPreviewContainerHeight(flContainer);

            int topMargin = 0;
            int leftMargin = 0;
            int previewWidth = screenWidth;
            int previewHeight = displaySizeCfg.height * previewWidth / displaySizeCfg.width;

            if(previewHeight < screenHeight) {
                previewHeight = screenHeight;
                previewWidth = displaySizeCfg.width * previewHeight / displaySizeCfg.height;
            }

            // realH, h and i are only logged.
            int realH = DisplayUtils.getScreenHeightPix(activity);
            int h = flContainer.getHeight();
            int i = flContainer.getMeasuredHeight();

            ULog.d(TAG, String.format("%d, %d; %d, %d, ; %d; %d, %d %s", screenWidth, screenHeight, previewWidth, previewHeight, realH, h, i, displaySizeCfg));

            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                    previewWidth,
                    previewHeight
            );

            if(previewWidth != screenWidth) {
                leftMargin = (screenWidth - previewWidth) / 2;
                videoParams.leftMargin = leftMargin;
            }

            if(previewHeight != screenHeight){
                topMargin = (screenHeight - previewHeight) / 2;
                videoParams.topMargin = topMargin;
            }

            wrapperLayout.addView(view, lp);
            flContainer.addView(wrapperLayout, videoParams);
        }

        /**
         * Falls back from laid-out width to measured width, then to a positive layout-params width
         * (MATCH_PARENT and WRAP_CONTENT are negative and so are skipped), then to the display
         * width, so a container not yet laid out still yields a positive size.
         */
        private int getPreviewContainerWidth(View flContainer) {
            int screenWidth = flContainer.getWidth();
            if (screenWidth <= 0) {
                screenWidth = flContainer.getMeasuredWidth();
            }
            if (screenWidth <= 0 && flContainer.getLayoutParams() != null) {
                screenWidth = flContainer.getLayoutParams().width;
            }
            if (screenWidth <= 0) {
                screenWidth = UIUtil.getDisplayWidth(activity);
            }
            return screenWidth;
        }

        /**
         * Same fallback chain as the width, ending at 75% of the screen height to match the window
         * height set in onStart.
         */
        private int getPreviewContainerHeight(View flContainer) {
            int screenHeight = flContainer.getHeight();
            if (screenHeight <= 0) {
                screenHeight = flContainer.getMeasuredHeight();
            }
            if (screenHeight <= 0 && flContainer.getLayoutParams() != null) {
                screenHeight = flContainer.getLayoutParams().height;
            }
            if (screenHeight <= 0) {
                screenHeight = (int) (UIUtil.getInstance().getmScreenHeight() * 0.75f);
            }
            return screenHeight;
        }

        /**
         * Ignored when there is no session, only one camera, or an open or switch still in
         * progress. The camera change runs on the GL thread. On success the old texture is
         * deleted, onCameraOpen reconfigures the pipeline and clears cameraChanging, a frame is
         * requested and the effect helper is told of the change. On failure only cameraChanging is
         * cleared.
         */
        void switchCamera() {
            if (surfaceView == null || cameraProxy == null) {
                return;
            }
            if (Camera.getNumberOfCameras() == 1) {
                return;
            }
            if (cameraChanging) {
                return;
            }

            // Flips 1 to 0 and 0 to 1.
            cameraId = 1 - cameraId;
            cameraChanging = true;
            surfaceView.queueEvent(() -> cameraProxy.changeCamera(cameraId, new CameraListener() {
                @Override
                public void onOpenSuccess() {
                    if (surfaceView == null) {
                        return;
                    }
                    surfaceView.queueEvent(() -> {
                        LogUtils.d("onOpenSuccess");
                        cameraProxy.deleteTexture();
                        onCameraOpen();
                        if (surfaceView != null) {
                            surfaceView.requestRender();
                        }
                        effectHelper.onCameraChanged();
                    });
                }

                @Override
                public void onOpenFail() {
                    cameraChanging = false;
                }
            }));
        }

        /**
         * Opens the camera with the current cameraId; on success onCameraOpen is queued onto the
         * GL thread, where the preview texture belongs.
         */
        private void openCamera() {
            if (cameraProxy == null) {
                return;
            }
            cameraProxy.openCamera(cameraId, new CameraListener() {
                @Override
                public void onOpenSuccess() {
                    if (surfaceView == null) {
                        return;
                    }
                    surfaceView.queueEvent(PreviewRecorder.this::onCameraOpen);
                }

                @Override
                public void onOpenFail() {
                    LogUtils.d("onOpenFail");
                }
            });
        }

        /**
         * Runs on the GL thread. It starts the preview with this object as the frame listener,
         * then gives the preview-size manager and the effect helper the container size, camera
         * orientation, mirroring and field of view. cameraChanging is cleared last, so onDrawFrame
         * begins drawing only once all of this is set.
         */
        final void onCameraOpen() {
            cameraProxy.startPreview(this);
            int displayWidth = getPreviewContainerWidth(videoShowView);
            int displayHeight = getPreviewContainerHeight(videoShowView);
            PreviewSizeManager.getInstance().update(displayWidth, displayHeight,
                    cameraProxy.getPreviewHeight(), cameraProxy.getPreviewWidth(), true);

            effectHelper.setImageSize(displayWidth, displayHeight);
            effectHelper.adjustTextureBuffer(cameraProxy.getOrientation(), cameraProxy.isFlipHorizontal(), false);
            effectHelper.setFov(cameraProxy.getFov()[0]);
            cameraChanging = false;
        }

        void openEffect() {
            showInContainer(TAG_EFFECT, true);
        }

        /**
         * The path is kept in savedStickerPath even without a surface; null is passed to
         * setSticker as the empty string.
         */
        void changFace(String stickerItemPath) {
            savedStickerPath = stickerItemPath;
            if (surfaceView != null && effectHelper != null) {
                surfaceView.queueEvent(() -> effectHelper.setSticker(stickerItemPath == null ? "" : stickerItemPath));
            }
        }

        void saveCurrentEffectState() {
            if (effectFragment != null) {
                effectFragment.saveLastTimes(activity);
            }
        }

        /**
         * True only when the effect fragment is the unhidden one and its container is VISIBLE; the
         * container check matters because closeFeature sets it GONE even when no fragment
         * transaction runs.
         */
        boolean isEffectShowing() {
            Fragment activeFragment = showingFragment();
            return activeFragment != null
                    && activeFragment == effectFragment
                    && containerView != null
                    && containerView.getVisibility() == View.VISIBLE;
        }

        /**
         * released is set before teardown so that a running UnzipTask does not restart the camera
         * in onEndTask.
         */
        void clean() {
            released = true;
            closeFeature(false);
            stopVideo();
        }

        /**
         * Hides whichever fragment is showing, makes the container visible, adds the requested
         * fragment or replaces a different one under the same tag, and shows it. The commit sits
         * in finally, so the hide is committed even when the tag is unknown and next is null;
         * committing now keeps isHidden up to date for isEffectShowing.
         */
        private void showInContainer(String what, boolean anim) {
            if (fragmentManager == null || containerView == null || surfaceView == null) {
                return;
            }

            Fragment current = showingFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            try {
                if (anim) {
                    ft.setCustomAnimations(R.anim.board_enter, R.anim.board_exit);
                }

                if (current != null && !current.isHidden() && current.isAdded()) {
                    ft.hide(current);
                }

                containerView.setVisibility(View.VISIBLE);
                Fragment next = getOrCreateFragment(what);
                if (next == null) {
                    return;
                }

                Fragment existing = fragmentManager.findFragmentByTag(what);
                if (existing == null) {
                    ft.add(containerId, next, what);
                } else if (existing != next) {
                    ft.replace(containerId, next, what);
                }
                ft.show(next);
            } finally {
                ft.commitNowAllowingStateLoss();
            }
        }

        /**
         * Hides the showing fragment synchronously, animated when asked, and always sets the
         * container GONE. The return value tells whether a fragment was showing.
         */
        public boolean closeFeature(boolean anim) {
            if (fragmentManager == null || containerView == null) {
                return false;
            }

            Fragment current = showingFragment();
            if (current != null && current.isAdded() && !current.isHidden()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                try {
                    if (anim) {
                        ft.setCustomAnimations(R.anim.board_enter, R.anim.board_exit);
                    }
                    ft.hide(current).commitNowAllowingStateLoss();
                } catch (Exception e) {
                }
            }
            containerView.setVisibility(View.GONE);
            return current != null;
        }

        public boolean closeFeature() {
            return closeFeature(true);
        }

        /**
         * Only TAG_EFFECT is known; any other tag gives null. Each callback forwards a panel
         * change to effectHelper through queueEvent, so effect calls run on the GL thread like the
         * rest of the pipeline, and null filter paths become the empty string.
         */
        private Fragment getOrCreateFragment(String what) {
            if (TAG_EFFECT.equals(what)) {
                if (effectFragment != null) {
                    return effectFragment;
                }

                effectFragment = generateEffectFragment();
                effectFragment.setCallback(new EffectFragment.IEffectCallback() {
                    @Override
                    public void updateComposeNodes(String[] nodes) {
                        if (surfaceView != null) {
                            surfaceView.queueEvent(() -> effectHelper.setComposeNodes(nodes));
                        }
                    }

                    @Override
                    public void updateComposeNodes(String[] tags, String[] nodes) {
                        if (surfaceView != null) {
                            surfaceView.queueEvent(() -> effectHelper.setComposeNodes(tags, nodes));
                        }
                    }

                    @Override
                    public void updateComposerNodeIntensity(String nodePath, String key, float value) {
                        if (surfaceView != null) {
                            surfaceView.queueEvent(() -> effectHelper.updateComposerNodeIntensity(nodePath, key, value));
                        }
                    }

                    @Override
                    public void onFilterSelected(String path) {
                        if (surfaceView != null) {
                            surfaceView.queueEvent(() -> effectHelper.setFilter(path == null ? "" : path));
                        }
                    }

                    @Override
                    public void onFilterValueChanged(float value) {
                        if (surfaceView != null) {
                            surfaceView.queueEvent(() -> effectHelper.updateFilterIntensity(value));
                        }
                    }

                    @Override
                    public void onDefaultClick() {
                        changeUIState();
                    }

                    @Override
                    public boolean showResetDialog(String name, int index) {
                        // The given tab and the filter tab are reset to defaults only when the
                        // dialog reports id 102.
                        MMAlert.showMyAlertDialog(activity, String.format(name), id -> {
                            if (id == 102 && effectFragment != null) {
                                effectFragment.resetToDefault(index);
                                effectFragment.resetToDefault(EffectFragment.TAB_FILTER);
                            }
                        });
                        return true;
                    }

                    // A tap on an empty part of the board closes it with animation.
                    @Override
                    public void onOtherEmptyClick() {
                        closeFeature();
                    }
                });
                return effectFragment;
            }
            return null;
        }

        private EffectFragment generateEffectFragment() {
            EffectFragment effectFragment = new EffectFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("body", true);
            bundle.putSerializable("effect_type", EffectType.VIDEO);
            effectFragment.setArguments(bundle);
            return effectFragment;
        }

        /**
         * Removes the applied sticker when the panel's default action is used, and does nothing if
         * no sticker is set.
         */
        private void changeUIState() {
            if (savedStickerPath != null && surfaceView != null) {
                savedStickerPath = null;
                surfaceView.queueEvent(() -> effectHelper.setSticker(""));
            }
        }

        @Override
        public Context getContext() {
            return activity;
        }

        /**
         * Acts only on the first initialisation after initCamera. The fragment work is run on the
         * UI thread: the effect fragment is created and its last settings restored, then the board
         * opens once, 100 ms later when a container exists.
         */
        @Override
        public void onEffectInitialized() {
            if (!firstEnter) {
                return;
            }
            firstEnter = false;
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    EffectFragment fragment = (EffectFragment) getOrCreateFragment(TAG_EFFECT);
                    if (fragment != null) {
                        fragment.recoverLastTimes(activity);
                    }
                    if (pendingAutoOpenEffect) {
                        pendingAutoOpenEffect = false;
                        if (containerView != null) {
                            containerView.postDelayed(this::openEffect, 100);
                        } else {
                            openEffect();
                        }
                    }
                });
            }
        }

        /**
         * In RENDERMODE_WHEN_DIRTY this request is what gets each new camera frame drawn.
         */
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (surfaceView != null) {
                surfaceView.requestRender();
            }
        }

        /**
         * Runs on the GL thread once the surface exists, so the camera texture and the effect
         * helper's GL setup share this context; recoverStatus restores the previous effect state.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glEnable(GL10.GL_DITHER);
            GLES20.glClearColor(0, 0, 0, 0);
            openCamera();
            effectHelper.init();
            effectHelper.recoverStatus();
            if (frameRator != null) {
                frameRator.start();
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if (effectHelper != null) {
                effectHelper.onSurfaceChanged(width, height);
            }
        }

        /**
         * Nothing is drawn until onCameraOpen clears cameraChanging. The buffer is cleared before
         * the camera validity check, so an invalid camera shows a transparent frame. The OES
         * camera texture is processed with camera and sensor orientation, and the 2D result is
         * drawn rotated by 360 minus the camera orientation; a result of -1 skips drawing for this
         * frame.
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            if (activity == null || cameraChanging || cameraProxy == null || effectHelper == null) {
                return;
            }

            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            if (!cameraProxy.isCameraValid()) {
                return;
            }

            cameraProxy.updateTexture();
            BytedEffectConstants.Rotation sensorOrientation = OrientationSensor.getOrientation();
            effectHelper.setCameraPosition(cameraProxy.isFrontCamera());

            int processedTexture = effectHelper.processTexture(
                    cameraProxy.getPreviewTexture(),
                    BytedEffectConstants.TextureFormat.Texture_Oes,
                    cameraProxy.getPreviewWidth(),
                    cameraProxy.getPreviewHeight(),
                    cameraProxy.getOrientation(),
                    cameraProxy.isFrontCamera(),
                    sensorOrientation,
                    cameraProxy.getTimeStamp());
            if (processedTexture != -1) {
                effectHelper.drawFrame(
                        processedTexture,
                        BytedEffectConstants.TextureFormat.Texure2D,
                        cameraProxy.getPreviewWidth(),
                        cameraProxy.getPreviewHeight(),
                        360 - cameraProxy.getOrientation(),
                        cameraProxy.isFrontCamera(),
                        false);
            }

            if (frameRator != null) {
                frameRator.addFrameStamp();
            }
        }

        /**
         * Pauses rendering and stops the FPS counter, then releases the camera and the effect
         * helper on the GL thread, where their GL objects were made. The UI thread waits on the
         * latch only while the render thread runs; an interrupt ends the wait and restores the
         * interrupt flag. Afterwards the preview views are removed and the effect fragment saves
         * its settings and closes.
         */
        private void stopVideo() {
            if (surfaceView == null) {
                return;
            }
            surfaceView.onPause();
            if (frameRator != null) {
                frameRator.stop();
                frameRator = null;
            }
            // Once the view is detached its render thread has exited and runs no queued event.
            final boolean glThreadRunning = surfaceView.isAttachedToWindow();
            final CountDownLatch releaseDone = new CountDownLatch(1);
            surfaceView.queueEvent(() -> {
                if (cameraProxy != null) {
                    cameraProxy.releaseCamera();
                    cameraProxy.deleteTexture();
                    cameraProxy = null;
                }
                if (effectHelper != null) {
                    effectHelper.destroy();
                    effectHelper = null;
                }
                surfaceView = null;
                releaseDone.countDown();
            });
            try {
                if (glThreadRunning) {
                    releaseDone.await();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (videoShowView != null) {
                videoShowView.removeAllViews();
                videoShowView.setVisibility(View.GONE);
            }
            if (fpsInfoText != null) {
                fpsInfoText.setVisibility(View.GONE);
            }
            if (effectFragment != null) {
                effectFragment.saveLastTimes(activity);
                effectFragment.onClose();
            }
        }

        /**
         * Returns the effect fragment while it is not hidden, and null otherwise.
         */
        public Fragment showingFragment() {
            if (effectFragment != null && !effectFragment.isHidden()) {
                return effectFragment;
            }
            return null;
        }

        /**
         * Shows a loading dialog with no timeout while resources unzip; onEndTask hides it.
         */
        @Override
        public void onStartTask() {
            DialogUtil.showLoadingDialogForever(activity, "资源加载中");
        }

        /**
         * On success marks the resources ready, at version 1, so later initAll calls skip the
         * unzip, then starts the camera unless clean has run. On failure only the loading dialog
         * is hidden and no preview starts.
         */
        @Override
        public void onEndTask(boolean success) {
            DialogUtil.hideLoadingDialog();
            if (success) {
                userData.setResourceReady(true);
                userData.setVersion(1);
                if (!released) {
                    initCamera();
                }
            }
        }

        private void startUpdate() {
        }

    }

}
