/*
 * Drives a landscape sing-along video recording screen. Camera frames come from a DYVideoRecorder
 * and are pushed into a SongStudio, which records to the song's record file while lyrics scroll in
 * sync and a per-frame face check guides the singer into a target box. Startup runs onCreate, then
 * a delayed init that builds the lyric view, camera pipeline and receivers; the studio is only
 * created when the start button is pressed, so earlier frames are dropped. Shared flags
 * (isStartRecord, isStopped, isTimerBegin, isFinished) and the studio's numeric status decide what
 * the countdown, pause, rerecord, quit and phone-call paths do. When the studio reports status 5
 * after a take begins, a RECORD_FINISH message hands the result to MVActivity and tears everything
 * down.
 */
package cn.symetix.gallavia.mv;

import gallavia.cn.egl_test.FaceHelperFaceImpl;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.gallavia.songstudio.LocalRtmpClient;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.video.ChangeFaceDouYinView2;
import cn.symetix.gallavia.room.event.VideoEffectEvent;
import cn.symetix.gallavia.room.event.ViewShowEvent;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.ChangeFaceDouYinView;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;

import com.gallavia.douyin.ui.fragment.effect.EffectFragment;
import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.huajiao.Accelerometer;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.Event;
import com.garretra.kshare.requestobjs.Report;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.StreamDescription;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the face-match listener, whose success and failure callbacks swap the guide image, and
 * as the statistics callback, whose call() samples whether a face is on camera.
 */
public class VideoRecordActivity2 extends BaseFragmentActivity implements FaceHelperFaceImpl.FaceMatchListener, RecordSongStatisticUtil.ICallBack {

    /**
     * Camera frames enter the studio at 640x360; the OUT sizes are the dimensions sent with each
     * pushed frame, while the encoded size comes from RecordBitrate.
     */
    public static final int IN_VIDEO_WIDTH = 640;
    public static final int IN_VIDEO_HEIGHT = 360;
    public static final int OUT_VIDEO_WIDTH = 640;
    public static final int OUT_VIDEO_HEIGHT = 360;
    /**
     * Message code sent through handleMessage once the studio signals the end of a take; handled
     * by mHandler below.
     */
    private static final int RECORD_FINISH = 3008;
    /**
     * Request code for the permission round trip; onActivityResult sets hasCheck when it returns.
     */
    public static final int REQUEST_PERMISSION_CODE = 100;



    /**
     * Holds the camera preview; initVideo hands it to DYVideoRecorder and adjustUI resizes it to a
     * 16:9 area.
     */
    FrameLayout newSurfaceView;
    View root_view;
    /**
     * Overlay for the detected face rect; inw below zero makes checkFaceInback reload the preview
     * size into it.
     */
    FaceTestView face_view;

    @BindView(R.id.bottom_control_layout)
    ViewGroup mControlLayout;
    @BindView(R.id.change_face_layout)
    ViewGroup changeFaceParent;
    @BindView(R.id.bottom_tool_bar)
    ViewGroup mToolBar;
    @BindView(R.id.camera_bottom_scrollview)
    ViewGroup mRecordHorizontalScrollview;
    @BindView(R.id.lyric_layout)
    ViewGroup lyricLayout;

    /**
     * Root touch surface: clicks close open panels, and its intercept listener reveals the
     * controls during recording.
     */
    @BindView(R.id.surface_layout)
    RecordRootView rootView;

    @BindView(R.id.img_camera_switch)
    ImageView mCameraSwitch;
    @BindView(R.id.img_btn_filter)
    ImageView mRecordFilter;
    @BindView(R.id.record_change)
    ImageView mRecordChangeFace;
    @BindView(R.id.record_start_btn)
    TextView startBtn;
    @BindView(R.id.record_more)
    ImageView ivMore;

    @BindView(R.id.record_time)
    TextView recordTime;
    @BindView(R.id.tv_record_stop)
    TextView recordStop;
    @BindView(R.id.tv_record_cancel)
    TextView reRecord;
    @BindView(R.id.layout_recording_status)
    LinearLayout recordStatusLayout;
    @BindView(R.id.tv_recode_status)
    TextView recordStatus;
    @BindView(R.id.iv_recode_status_icon)
    ImageView recordStatusIcon;
    @BindView(R.id.pause_and_record)
    LinearLayout pauseAndRecord;

    /**
     * Progress ring that initLyricView starts full, at 100 of 100.
     */
    @BindView(R.id.bg_video_record)
    AcProgressView bgVideoRecord;

    @BindView(R.id.lyric_view)
    KalaOKLyricView mLyricView;
    @BindView(R.id.face_match_image)
    ImageView mFaceMatch ;
    @BindView(R.id.camera_count_down)
    ImageView countDownView;
    @BindView(R.id.start_layout)
    FrameLayout startLayout;



    public static final String EXTRA_SONG = "song";
    /**
     * Created on the first start press in initSongStudio and nulled by destroySongStudio; most
     * callers check for null first.
     */
    public SongStudio mSongStudio = null;
    private Song mSong;
    /**
     * Camera and effect pipeline, built once in initVideo and cleaned in onDestroy.
     */
    private DYVideoRecorder mFaceHelperImpl = null;

    private boolean hasInitVideoConfig = false;
    public boolean isReRecord = false;
    private int mLastBeautiful = 0;
    /**
     * Lyric line range copied from the song in initLyricView; a negative value makes setSlice skip
     * the sentence lookup.
     */
    public int startLine = -1;
    public int endLine = -1;
    /**
     * Slice start and end in ms of the song, derived from lyric sentences in setSlice; the
     * rerecord path resets startTime to 0.
     */
    private long startTime;
    private long endTime;
    /**
     * Both are kept as strings read from AudioManager properties and parsed with Integer.parseInt
     * when the studio and the stream description are built.
     */
    private String nativeSampleRate = ""; // 采样率
    private String nativeSampleBufSize = ""; // buffer
    /**
     * True only when the device reports fewer than 1024 frames per buffer; passed to the studio
     * and, negated, to every lyric time update.
     */
    private boolean isLowLatency = false;
    /**
     * Must be 0 for the original vocal track to be attached in initSongStudio.
     */
    private int mCheckRet = 0;

    public ChangeFaceList.Content.Result.Face.Zip zip;
    private boolean songStudioHaveMic = false;


    /**
     * Period in ms of mUpdateTimeTask and its initial delay.
     */
    private static final long DELAY_TIME = 50;
    public static String LAST_FACE_PATH;

    /**
     * Holder Song used only to locate or download the pitch feature file; created once by
     * initEigenFile.
     */
    private Song mEigenFile = null;
    private AudioEigen mAudioEigen = null;

    private MediaPlayer mediaPlayer;
    /**
     * Counts failed lyric requests; values below 3 trigger another initLyricData attempt.
     */
    private int errorNum = 0;

    /**
     * Song length in ms, filled by the MediaPlayer in initTotalTime or by the studio in
     * updateSchedule; totalTime becomes endTime - startTime once a slice end exists.
     */
    private long duration = 0;
    private long totalTime = 0;
    /**
     * isStartRecord blocks a second startRecord until pause handling or rerecord clears it;
     * isStopped marks a pause by the user, onStop or a call and also blocks startRecord.
     */
    private boolean isStartRecord = false;
    /**
     * Keeps the success fade from replaying on every frame; any failure callback clears it.
     */
    private boolean isFaceMatchAnim = false;
    private boolean isClickRecord;//是否点击录制按钮
    private boolean isStopped = false;
    /**
     * Set only when quit() itself paused the studio, so dismissing the exit dialog resumes in that
     * case alone.
     */
    private boolean isQuitResume = false;
    private boolean isFinished = false;//录制是否结束


    /**
     * Current countdown runnable, kept so onPause and the phone receiver can cancel it.
     */
    private Runnable countDownRunnable;
    private Accelerometer mAccelerometer;



    /**
     * Worker thread and its handler, recreated by startBackHandler and released in onDestroy.
     */
    private HandlerThread mBackHandlerThread = null;
    private Handler mBackHandler = null;
    /**
     * Auto-hide timer for the controls, started from the root intercept listener.
     */
    private Disposable disposable;

    /**
     * Last nonzero playedTime, replaced at finish by the length in ms of the raw record file.
     */
    private long recordMillSeconds = 0;
    /**
     * Set by the start button; until then touches on the root do not reveal the controls.
     */
    private boolean isStartBtnClick = false;
    private boolean isStartPreview = false;

    /**
     * Built in a field initializer on the main thread, so its messages and the posted countdown
     * and time-update runnables run on the UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RECORD_FINISH:
                    try {
                        // Skips the hand-off when the activity is already closing, so a late
                        // message does not launch MVActivity.
                        if (!isFinishing()) {
                            Song song;
                            try {
                                // A clone carries this take's line range, lyric and statistics so
                                // the untouched original can be passed beside it; if cloning is
                                // unsupported, the original itself is modified.
                                song = (Song) mSong.clone();
                            } catch (CloneNotSupportedException e) {
                                song = mSong;
                            }
                            song.startLine = startLine;
                            song.endLine = endLine;
                            song.lyricContent = lyricContent;
                            song.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(mSong.singinglog);
                            // Beauty parameters already on the song are kept; the statistics only
                            // fill them when empty.
                            if (TextUtils.isEmpty(song.beautyEffectParams)) {
                                song.beautyEffectParams = RecordSongStatisticUtil.getInstance().getParamRecordBeauty();
                            }
                            new Event().uploadAudioLog(song.uuid, nativeSampleBufSize, nativeSampleRate
                                    , "" + mSongStudio.getSyncTime());
                            //跳转

                            StreamDescription des = new StreamDescription(Integer.parseInt(nativeSampleRate), 2, 1);
                            // Recorded length is computed from the raw record file's byte count
                            // with the stream description; on any failure recordMillSeconds keeps
                            // its last value from updateSchedule.
                            try {
                                File rfile = new File(BaseSongStudio.RecordFilePath);
                                if (rfile.exists()) {
                                    recordMillSeconds = des.getMillsByByte(rfile.length());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reads the sync time and pitch from the studio, so it must run before
                            // destroySongStudio nulls it.
                            MVActivity.launch(VideoRecordActivity2.this, mSong, song, des, des.getMillsByFrame(mSongStudio.getSyncTime()), mSongStudio.getPitch(), totalTime);
                            destroySongStudio();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Theme, title removal and fullscreen flags come before super.onCreate and setContentView,
        // since window features must be requested before content is set.
        setTheme(ThemeUtils.getBlackThemeId());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_ls_video_record2);
        // face_view and root_view are looked up by hand; the annotated fields are filled by
        // ButterKnife.bind below.
        face_view = (FaceTestView) findViewById(R.id.test_play_uri);

        root_view = findViewById(R.id.root_view);

        ButterKnife.bind(this);
        // The song is read from the Serializable EXTRA_SONG key inside the "data" bundle extra.
        Bundle bundle = getIntent().getBundleExtra("data");
        mSong = (Song) bundle.getSerializable(EXTRA_SONG);

        // init runs only once the decor view's queue reaches this post and a further 60 ms pass,
        // keeping camera, lyric and receiver setup out of onCreate.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                }, 60);
            }
        });
        // Builds the change-face panel now; songCheckOK calls this again and it returns early
        // because the panel already has a child.
        initViewChangeFace();
    }

    private void init() {
        // Started here and again on each onResume; onPause stops it.
        mAccelerometer = new Accelerometer(getApplicationContext());
        mAccelerometer.start();

        initView();
        setListeners();
        registerPhoneStatReceiver();
    }


    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mAccelerometer != null) {
            mAccelerometer.start();
        }

        // hasCheck is only set after a permission activity result; if the check then returns true,
        // the screen closes with a toast instead of asking again.
        if (hasCheck) {
            if (RequestPermissionUtils.checkPermission(this, mPermissions, mPermissionsMusts)) {
                Toaster.showLongToast(R.string.record_permission_denied);
                finish();
                return;
            }
        }
        // Requests microphone and camera on every resume that gets this far.
        RequestPermissionUtils.RequestPermissionLandscape(this, mPermissions, mPermissionsMusts, REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mAccelerometer != null) {
            mAccelerometer.stop();
        }
        // A running countdown is cancelled on pause; clearing isStartRecord lets startRecord begin
        // a fresh countdown later.
        if (isTimerBegin) {
            mHandler.removeCallbacks(countDownRunnable);
            isStartRecord = false;
            isTimerBegin = false;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen while the studio is in status 3 pauses it; isStopped then keeps
        // startRecord from running until the pause button is pressed again.
        if (mSongStudio != null && mSongStudio.status == 3) {
            pauseRecord();
            isStartRecord = false;
            isStopped = true;
        }
    }

    @Override
    public void onDestroy() {
        // The studio is released before the camera pipeline, so frames pushed during cleanup find
        // mSongStudio null and are dropped.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        RecordSongStatisticUtil.getInstance().stopStatistic();
        destroySongStudio();
        if (Song.isDownLoading(mSong.uid)) {
            mSong.pauseLoad();
        }

        if (mFaceHelperImpl != null) {
            mFaceHelperImpl.clean();
            mFaceHelperImpl = null;
        }

        stopBackHandler();
        LyricManager.getInstance().cleanListener();

        if (mHandler != null) {
            // Removing every callback and message stops the update loop and the countdown; nulling
            // the handler turns later handleMessage calls into no-ops.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mLyricView != null) {
            mLyricView.setSeekToCallback(null);
            LyricController.getInstance().removeRender(mLyricView);
        }

        hasInitVideoConfig = false;

        if (mChangeFaceView != null) {
            mChangeFaceView.clean();
        }

        // Detaches the song's listener and cancels its work before dropping the reference.
        if (mSong != null) {
            mSong.setListener(null);
            mSong.cancel();
            mSong = null;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        unregisterPhoneStatReceiver();
    }

    /**
     * Does nothing once the studio is gone, so both the finish path and onDestroy can call it. The
     * slice flag is read before stopLocal, and two analytics events record the audio path, slice
     * use, echo settings and OS level.
     */
    private void destroySongStudio() {
        if (mSongStudio != null) {
            boolean isSlice = mSongStudio.isSlice();
            mSongStudio.stopLocal(false);
            mSongStudio.exitPollStatus();
            mSongStudio = null;

            Map<String, String> map = new HashMap<>();
            map.put("type", "opensl");
            map.put("media", "video");
            map.put("jiege", "" + isSlice);
            MobclickAgent.onEvent(KShareApplication.getInstance(), "recordtype", map);

            map = new HashMap<>();
            map.put("echo", "" + RecordParams.getInstance().isSupportEcho() + "_" + RecordParams.getInstance().isUserSetEcho());
            map.put("os", "" + Build.VERSION.SDK_INT);
            map.put("seek", "no");
            MobclickAgent.onEvent(KShareApplication.getInstance(), "opensltype", map);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks that permissions were requested, so the next onResume verifies them; every other
        // result goes to the sharing service.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            hasCheck = true;
        } else {
            SnsService.onActivityResult(requestCode, resultCode, data, this);
        }
    }


    private void initView() {
        initLyricView();
        getRecordSong();
    }

    /**
     * Maps the detected face box from preview-image coordinates into view coordinates and also
     * returns the fixed target box. Face x values scale by visibleHeight / picHeight and y values
     * by visibleWidth / picWidth, the x range is mirrored around half the visible height, and the
     * face rect is built with axes swapped (left=t, top=l). Returns null for a missing face or any
     * zero size.
     */
    public static Rect[] getRect(BefFaceInfo.FaceRect faceRect, int visibleWidth, int visibleHeight, int picWidth, int picHeight) {
        if (faceRect == null || picWidth == 0 || picHeight == 0 || visibleWidth == 0 || visibleHeight == 0) {
            return null;
        }
        float widthRatio = (float) visibleWidth / (float) picWidth;
        float heightRatio = (float) visibleHeight / (float) picHeight;
        int l = (int) (faceRect.getLeft() * heightRatio);
        int r = (int) (faceRect.getRight() * heightRatio);
        int t = (int) (faceRect.getTop() * widthRatio);
        int b = (int) (faceRect.getBottom() * widthRatio);
        int midX = visibleHeight / 2;
        // 以中线镜像左右边界
        int tempL;
        // Mirrors each x edge around midX: with midX 540, l 300 becomes 780 and r 600 becomes 480;
        // the min/max below restore l 480 and r 780.
        if (l < midX) {
            tempL = midX + (midX - l);
        } else {
            tempL = midX - (l - midX);
        }
        int tempR;
        if (r < midX) {
            tempR = midX + (midX - r);
        } else {
            tempR = midX - (r - midX);
        }
        l = tempL > tempR ? tempR : tempL;
        r = tempL > tempR ? tempL : tempR;
        // Keeps top above bottom after scaling.
        if (b <= t) {
            int temp = t;
            t = b;
            b = temp;
        }
        // Target box spans 40-60% of the width and 33-60% of the height; on a 1920x1080 view that
        // is 768,356 to 1152,648.
        int l2 = (int) (visibleWidth * 0.40f);
        int t2 = (int) (visibleHeight * 0.33f);
        int r2 = (int) (visibleWidth * 0.60f);
        int b2 = (int) (visibleHeight * 0.60f);

        // Example: view 1920x1080, preview 640x360 (both ratios 3), face left 100, right 200, top
        // 50, bottom 150 gives Rect(150, 480, 450, 780) for the face and Rect(768, 356, 1152, 648)
        // for the target.
        return new Rect[]{new Rect(t, l, b, r), new Rect(l2, t2, r2, b2)};
    }

    /**
     * Runs on every rendered frame from DYVideoRecorder.onDrawFrame, so each UI result is posted
     * to rootView. Only the first detected face is used; with no face, or with an unmeasured view
     * or preview, it reports the face as off position.
     */
    private void checkFaceInback() {
        if (mFaceHelperImpl != null && null != mFaceHelperImpl.mEffectHelper) {
            BefFaceInfo faceDetectResult = mFaceHelperImpl.mEffectHelper.getFaceDetectResult();
            BefFaceInfo.Face106[] face106s = faceDetectResult == null ? null : faceDetectResult.getFace106s();
            BefFaceInfo.FaceRect faceRect = null;
            if (face106s != null && face106s.length != 0) {
                faceRect = face106s[0].getRect();
            }

            if (face_view != null) {
                // The overlay reloads the preview size after switchCamera set it to -1.
                if (face_view.inw < 0) {
                    face_view.inw = mFaceHelperImpl.getPreviewWidth();
                    face_view.inh = mFaceHelperImpl.getPreviewHeight();
                }
                face_view.setRect(faceRect);
            }

            if (faceRect == null) {
                rootView.post(() -> faceMatchFailGravityOff());
                return;
            }
            int visibleWidth = rootView.getWidth();
            int visibleHeight = rootView.getHeight();
            if (visibleWidth > 0 && visibleHeight > 0 && mFaceHelperImpl.getPreviewHeight() > 0 && mFaceHelperImpl.getPreviewWidth() > 0) {
                Rect[] rectArray = getRect(faceRect, visibleWidth, visibleHeight, mFaceHelperImpl.getPreviewWidth(), mFaceHelperImpl.getPreviewHeight());
                if (rectArray == null) {
                    return;
                }
                Rect faceInCameraRect = rectArray[0];
                Rect defaultFaceRect = rectArray[1];

                // A face extending past the target on both sides is reported as too big.
                if (faceInCameraRect.left < defaultFaceRect.left && faceInCameraRect.right > defaultFaceRect.right) {
                    rootView.post(() -> faceMatchFailScaleTooBig());
                    return;
                } else {
                    // Any one edge past the target's sides or bottom counts as off position; the
                    // top edge is not checked.
                    if (faceInCameraRect.left < defaultFaceRect.left ||
                            faceInCameraRect.right > defaultFaceRect.right ||
                            faceInCameraRect.bottom > defaultFaceRect.bottom) {
                        rootView.post(() -> faceMatchFailGravityOff());
                        return;
                    }
                    // The average side gap must be within 25% of the target width and the bottom
                    // gap within 20% of its height, else the face is too small. With target
                    // 768-1152 by 356-648 the tolerances are 96 and 58; a face at 800-1100 with
                    // bottom 600 has gaps 42 and 48 and passes.
                    int offsetLeft = faceInCameraRect.left - defaultFaceRect.left;
                    int offsetRight = defaultFaceRect.right - faceInCameraRect.right;
                    int offsetXByAverage = (offsetLeft + offsetRight) / 2;
                    int offsetYByBottom = defaultFaceRect.bottom - faceInCameraRect.bottom;
                    int alterToleranceX = (defaultFaceRect.right - defaultFaceRect.left) * 25 / 100;
                    int alterToleranceY = (defaultFaceRect.bottom - defaultFaceRect.top) * 20 / 100;
                    boolean inTolerance = offsetXByAverage <= alterToleranceX && offsetYByBottom <= alterToleranceY;
                    if (!inTolerance) {
                        rootView.post(() -> faceMatchFailScaleTooSmall());
                        return;
                    }

                    rootView.post(() -> faceMatchSuccess());

                    return;
                }
            }
            // Reached when the view or preview has no size yet.
            rootView.post(() -> faceMatchFailGravityOff());
        }
    }

    /**
     * Creates the recorder once; its onDrawFrame hook drives the face check, and each frame it
     * pushes is forwarded to the studio with the fixed output size, rotation 0, timestamp 0 and no
     * key-frame flag.
     */
    private void initVideo() {
        newSurfaceView.setKeepScreenOn(true);
        if (mFaceHelperImpl == null) {
            mFaceHelperImpl = new DYVideoRecorder(newSurfaceView, this) {
                @Override
                public void onDrawFrame(GL10 gl) {
                    super.onDrawFrame(gl);
                    checkFaceInback();
                }

                @Override
                public void pushVideoData(byte[] data, int width, int height) {
                    super.pushVideoData(data, width, height);
                    VideoRecordActivity2.this.pushVideoData(data, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT, 0, 0, false);
                }
            };
            mFaceHelperImpl.initAll();
        }

        // The landscape encoder size is applied on every call, even when the recorder already
        // existed.
        RecordBitrate.VideoInfo info = RecordBitrate.get().getBitrate("landscape");
        mFaceHelperImpl.updateVideoSize(info);
        setFaceMatchPoints();
        // Layout adjustment runs later on rootView's message queue, after this setup returns.
        rootView.post(() -> adjustUI());
    }

    /**
     * Fits the preview to 16:9 inside the display. Wider than 1.8 (2340x1080 gives 2.17): preview
     * 1920x1080 centred on black, tool bar and lyrics get (2340-1920)/2 = 210 px on both sides and
     * the scroll bar on the right. Narrower than 1.7 (1280x800 gives 1.6): preview 1280x720.
     * Ratios from 1.7 to 1.8 keep the default layout.
     */
    private void adjustUI() {
        int height = DisplayUtils.getDisplayHeight(this);
        int width = DisplayUtils.getDisplayWidth(this);

        // The face-match image first fills the whole display; the branches below shrink it to the
        // preview area.
        RelativeLayout.LayoutParams faceMatchLayoutParams = new RelativeLayout.LayoutParams(width, height);
        faceMatchLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFaceMatch.setLayoutParams(faceMatchLayoutParams);

        RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams) countDownView.getLayoutParams();
        // Countdown sits 24% down the display; the narrow-screen branch replaces this with 24% of
        // the preview height.
        countParams.topMargin = (int) (0.24 * height);
        countDownView.setLayoutParams(countParams);

        float saleRadio = (float) width / height;
        int surfaceWidth;
        if (saleRadio > 1.8) {
            int changeFaceWidth = DisplayUtils.getDisplayWidth(this);
            surfaceWidth = height * 16 / 9;
            rootView.setBackgroundColor(ActivityCompat.getColor(this, android.R.color.black));
            RelativeLayout.LayoutParams surfaceViewLP = new RelativeLayout.LayoutParams(surfaceWidth, height);
            surfaceViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The surface size is applied through its own post, after the current layout work.
            newSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                    newSurfaceView.setLayoutParams(surfaceViewLP);
                }
            });

            RelativeLayout.LayoutParams recordHorParams = (RelativeLayout.LayoutParams) mRecordHorizontalScrollview.getLayoutParams();
            recordHorParams.rightMargin = (changeFaceWidth - surfaceWidth) / 2;
            mRecordHorizontalScrollview.setLayoutParams(recordHorParams);

            RelativeLayout.LayoutParams lyricLP = (RelativeLayout.LayoutParams) lyricLayout.getLayoutParams();
            lyricLP.leftMargin = (changeFaceWidth - surfaceWidth) / 2;
            lyricLP.rightMargin = (changeFaceWidth - surfaceWidth) / 2;

            lyricLayout.setLayoutParams(lyricLP);

            RelativeLayout.LayoutParams toolBarParams = (RelativeLayout.LayoutParams) mToolBar.getLayoutParams();
            toolBarParams.leftMargin = (changeFaceWidth - surfaceWidth) / 2;
            toolBarParams.rightMargin = (changeFaceWidth - surfaceWidth) / 2;
            mToolBar.setLayoutParams(toolBarParams);

            RelativeLayout.LayoutParams faceMatchSurfaceLayoutParams = new RelativeLayout.LayoutParams(surfaceWidth, height);
            faceMatchSurfaceLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mFaceMatch.setLayoutParams(faceMatchSurfaceLayoutParams);
        }
        if (saleRadio < 1.7) {
            rootView.setBackgroundColor(ActivityCompat.getColor(this, android.R.color.black));
            // Here surfaceWidth holds the letterboxed preview height, width * 9 / 16.
            surfaceWidth = width * 9 / 16;
            RelativeLayout.LayoutParams surfaceViewLP = new RelativeLayout.LayoutParams(width, surfaceWidth);
            surfaceViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            newSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                    newSurfaceView.setLayoutParams(surfaceViewLP);
                }
            });

            RelativeLayout.LayoutParams faceMatchSurfaceLayoutParams = new RelativeLayout.LayoutParams(width, surfaceWidth);
            faceMatchSurfaceLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mFaceMatch.setLayoutParams(faceMatchSurfaceLayoutParams);
            RelativeLayout.LayoutParams countDownParams = (RelativeLayout.LayoutParams) countDownView.getLayoutParams();
            countDownParams.topMargin = (int) (0.24 * surfaceWidth);
            countDownView.setLayoutParams(countDownParams);
        }

        // Toolbar title and back arrow are set up only on the first call; the arrow runs quit().
        if (isFirstEnter) {

            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            TextView textView = (TextView) findViewById(R.id.toolbar_title);
            textView.setText(mSong.name);
            ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.btn_back);
            ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
        }
        // Controls and the start button are shown on first entry, after which isFirstEnter stays
        // false.
        if (isFirstEnter) {
            mControlLayout.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);
            isFirstEnter = false;
        }

    }

    /**
     * Frames are dropped until the start button creates the studio; the rotation argument is not
     * forwarded and a literal 0 is sent in its place.
     */
    public void pushVideoData(byte[] data, int w, int h, int rotation, long timeStamp, boolean keyFrame) {
        if (mSongStudio != null) {
            mSongStudio.pushVideoData(data, data.length, w, h, 0, timeStamp, keyFrame);
        }
    }

    /**
     * True once setSlice has set either slice bound.
     */
    private boolean isSlice() {
        return startTime != 0 || endTime != 0;
    }


    /**
     * Receives panel-visibility events on the main thread; a hide event brings the feature buttons
     * back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VideoEffectEvent(ViewShowEvent event) {
        if (!event.show) {
            showFeature(true);
        }
    }

    /**
     * Closes whichever panel is open, change-face first and then the recorder's effect fragment,
     * and restores the feature buttons. Returning true lets quit() and root clicks consume the
     * action instead of going further.
     */
    private boolean hideFeature() {
        if (changeFaceParent.getVisibility() == View.VISIBLE) {
            showOrDismissChangeFaceView();
            showFeature(true);
            return true;
        }
        if (mFaceHelperImpl != null) {
            Fragment showing = mFaceHelperImpl.showingFragment();
            if (showing != null && showing.isAdded()) {
                mFaceHelperImpl.closeFeature(true);
                showFeature(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Fades root_view in or out; visibility is set at once, so the fade plays while the view
     * already has its final state.
     */
    private void showFeature(boolean isShow) {
        if (!isShow) {
            Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_out2);
            root_view.startAnimation(outAnim);
            root_view.setVisibility(View.GONE);
        } else {
            Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_in2);
            root_view.startAnimation(outAnim);
            root_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        rootView.setOnClickListener(view -> hideFeature());
        mCameraSwitch.setOnClickListener(v -> switchCamera());
        // Posts VideoEffectEvent(0) for the effect panel and hides the feature buttons; they
        // return when a ViewShowEvent with show false arrives.
        mRecordFilter.setOnClickListener(v -> {
            EventBus.getDefault().post(new VideoEffectEvent(0));
            showFeature(false);
        });
        mRecordChangeFace.setOnClickListener(view -> showOrDismissChangeFaceView());
        startBtn.setOnClickListener(view -> prepareRecord());
        ivMore.setOnClickListener(view -> feedback());
        recordStop.setOnClickListener(view -> recordStopAndStart());
        reRecord.setOnClickListener(view -> rerecord());

        // After the start button and outside a countdown, any touch on the root shows the
        // controls. While the studio is in status 3, a one-second interval hides them again at
        // tick 6, about six seconds later; an earlier timer is disposed first so only one runs.
        rootView.setOnInterceptListener(new RecordRootView.OnInterceptListener() {
            @Override
            public void onIntercept() {
                if (isStartBtnClick && !isTimerBegin) {
                    showControls();
                    if (disposable != null && !disposable.isDisposed()) {
                        disposable.dispose();
                        disposable = null;
                    }
                    if (mSongStudio != null && mSongStudio.status == 3) {
                        disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        if (aLong == 6L) {
                                            hideControls();
                                            disposable.dispose();
                                            disposable = null;
                                        }
                                    }
                                });
                    }


                }
            }
        });
    }


    private void getRecordSong() {
        songCheckOK();
    }


    /**
     * Starts the worker thread, shows the preview, then sets up the change-face panel, the song
     * length and the camera, in that order.
     */
    private void songCheckOK() {
        startBackHandler();
        newSurfaceView.setVisibility(View.VISIBLE);

        initViewChangeFace();
        initTotalTime();
        initVideo();
    }

    /**
     * Loads the song's fileURL into a MediaPlayer only to read its length; the prepared listener
     * stores the duration in ms in both totalTime and duration and releases the player. While
     * totalTime stays under 1000, updateSchedule takes the length from the studio instead.
     */
    private void initTotalTime() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mSong.fileURL);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                totalTime = duration = mp.getDuration();
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mediaPlayer = null;
                }
            }
        });
    }

    /**
     * Starts the progress ring full, links the lyric controller to the lyric manager and primes
     * the view with the song's line range; seek requests from the lyric view do nothing.
     */
    private void initLyricView() {
        bgVideoRecord.setMaxCount(100);
        bgVideoRecord.setCurrentCount(100);
        LyricManager.getInstance().addListener(LyricController.getInstance());
        mLyricView.setSeekToCallback(new LyricRender.SeekToCallback() {
            @Override
            public void seekTo(long seekTimeLong) {
            }
        });
        startLine = mSong.startLine;
        endLine = mSong.endLine;
        mLyricView.resetLyci(startLine, endLine);
    }

    /**
     * The studio is built once with the device sample rate and buffer size. The original track is
     * attached only if the song has one, mCheckRet is 0 and the local file exists and is
     * non-empty; a non-empty path to a missing or empty file clears isHasSong. Video sizes,
     * headset, microphone and latency settings are reapplied on every call.
     */
    private void initSongStudio() {
        getSampleRateBuf();

        if (mSongStudio == null) {
            mSongStudio = new SongStudio(Integer.parseInt(nativeSampleRate), Integer.parseInt(nativeSampleBufSize));
            mSongStudio.attachURL(mSong.fileURL);
            if (mSong.isHasSong && mCheckRet == 0) {
                if (!TextUtils.isEmpty(mSong.songLocalPath)) {
                    File file = new File(mSong.songLocalPath);
                    if (file.exists() && file.length() > 0) {
                        mSongStudio.setOriginalUrl(mSong.songLocalPath);
                    } else {
                        mSong.isHasSong = false;
                    }
                }
            }
        }

        RecordBitrate.VideoInfo info = RecordBitrate.get().getBitrate("landscape");
        mSongStudio.initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, info.width, info.height, info.bitrate);
        mSongStudio.headsetPlug(false);
        mSongStudio.setHaveMic(songStudioHaveMic);
        mSongStudio.setToLowLatency(isLowLatency);
    }

    /**
     * On API 17+ and unless RecordParams reports normal OpenSL mode, reads the output sample rate
     * and frames per buffer from AudioManager; low latency means a buffer under 1024 frames (240
     * gives true, 1024 false). An exception, such as a missing buffer property making
     * Integer.valueOf throw, and the other branches fall back to 44100 and 1024 with low latency
     * off.
     */
    private void getSampleRateBuf() {
        isLowLatency = false;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            if (Build.VERSION.SDK_INT >= 17 && !RecordParams.getInstance().isNormalOpensl()) {
                try {
                    nativeSampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                    nativeSampleBufSize = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
                    isLowLatency = true;
                    isLowLatency = Integer.valueOf(nativeSampleBufSize) < 1024 ? true : false;
                } catch (Exception e) {
                    isLowLatency = false;
                    nativeSampleRate = "44100";
                    nativeSampleBufSize = "1024";
                }
            } else {
                nativeSampleRate = "44100";
                nativeSampleBufSize = "1024";
            }
        } else {
            nativeSampleRate = "44100";
            nativeSampleBufSize = "1024";
        }
    }

    /**
     * Clears the current lyric, resolves the feature file, then reuses lyricContent from an
     * earlier response or fetches the lyric; a null song falls back to a fixed lyric URL. An
     * AudioEigen decoder is built only if the feature file exists locally.
     */
    private void initLyricData() {
        LyricManager.getInstance().setCurrentLyric(null);
        String url;
        if (mSong == null) {
            Song song = new Song();
            url = "http://lyrics.example/lrcx/150/250/39550.lrcx";

            song.lyric_path = url;
        } else {
            url = mSong.lyric_path;
        }
        String lyricPath = url;
        downloadEigenFile(mSong);
        if (!TextUtils.isEmpty(lyricContent)) {
            LyricManager.getInstance().setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl);
            bindLyricRender();
            if (mSong != null) {
                mSong.lyricContent = lyricContent;
            }
        } else {
            getLyricByApi(lyricPath);
        }

        // 加载歌曲的特征文件
        if (!TextUtils.isEmpty(mEigenFile.eigenFileUrl) && new File(mEigenFile.eigenFileUrl).exists()) {
            // 音频特征解码
            mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
        }
    }

    /**
     * Feature file path priority: the song's eigenFileUrl, then its uploadEigenFile, otherwise
     * downloadEigen on the holder; the result is copied back to the song so the next call returns
     * at the first check.
     */
    private void downloadEigenFile(Song song) {
        this.initEigenFile(song);
        if (mSong != null) {
            if (!TextUtils.isEmpty(mSong.eigenFileUrl)) {
                mEigenFile.eigenFileUrl = mSong.eigenFileUrl;
                return;
            }

            if (!TextUtils.isEmpty(mSong.uploadEigenFile)) {
                mEigenFile.eigenFileUrl = mSong.uploadEigenFile;
                return;
            }
            mEigenFile.downloadEigen();
            mSong.eigenFileUrl = mEigenFile.eigenFileUrl;
        }
    }

    /**
     * Creates the holder once, copying the song's ids; later calls keep the first holder.
     */
    private void initEigenFile(Song song) {
        if (mEigenFile == null) {
            mEigenFile = new Song();
            mEigenFile.uid = song.uid;
            mEigenFile.userId = song.userId;
            mEigenFile.fcid = song.fcid;
        }
    }

    /**
     * An empty path shows the R.string.ai_chang error; otherwise the lyric is fetched
     * asynchronously into the lyric cache directory and answered by mLyricListener.
     */
    private void getLyricByApi(String lyricPath) {
        if (TextUtils.isEmpty(lyricPath) || null == lyricPath) {
            setError(getResources().getString(R.string.ai_chang));
        } else {
            KShareUtil.runAsyncTask(lyricPath, mLyricListener, CommonUtil.getSongLyricPath(), true);
        }

    }

    /**
     * postInvalidate lets this run from any thread.
     */
    private void setError(String error) {
        if (mLyricView != null) {
            mLyricView.setError(error);
            mLyricView.postInvalidate();
        }
    }

    /**
     * The controller first learns the new lyric, drops old renders and adds this view, then jumps
     * to startTime so the view shows the slice start before playback.
     */
    private void bindLyricRender() {
        if (mLyricView == null) {
            return;
        }
        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
        LyricController.getInstance().clearRender();
        LyricController.getInstance().addRender(mLyricView);
        mLyricView.postInvalidate();
        // 初始化唱歌的时间
        LyricController.getInstance().updateByTime(startTime, !isLowLatency);
    }

    /**
     * Decodes a fallback lyric response as UTF-8 and passes non-empty text to initNetLyric; an
     * empty response is ignored.
     */
    private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {

        @Override
        public void requestFinished(KHttpRequest httpRequest) {
            byte[] data = httpRequest.getResponseData();
            try {
                String ret = new String(data, 0, data.length, "UTF-8");
                if (!TextUtils.isEmpty(ret)) {
                    initNetLyric(ret);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

    };

    private void initNetLyric(String lyricData) {
    }

    /**
     * Requests the song's network lyric URL after the main lyric has failed three times; an empty
     * or null URL is only logged.
     */
    private void getLyricNet(String reqLyric) {
        if ("".equals(reqLyric) || reqLyric == null) {
            ULog.d("BaseFragmentActivity", "Lyric url is null");
        } else {
            KShareUtil.runAsyncTask(reqLyric, mNetLyricListener, CommonUtil.getSongLyricPath());
        }
    }

    /**
     * Reposts itself every 50 ms for the handler's lifetime, refreshing time and lyrics only while
     * the studio is in status 3 or 4; beginRecord removes it before posting so only one loop runs.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // 更新界面
            if (mSongStudio != null && (mSongStudio.status == 3 || mSongStudio.status == 4)) {
                updateSchedule();
            }
            mHandler.postDelayed(this, DELAY_TIME);
        }

    };


    /**
     * Handles the main lyric download. Ignores it when the screen is closing, a lyric is already
     * loaded or the song is gone; decodes encoded lyrics with ACDec and plain ones as UTF-8,
     * registers them with the feature file path, builds the feature decoder if still missing, and
     * binds the render or shows the load error.
     */
    private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {

        @Override
        public void requestFinished(KHttpRequest httpRequest) {
            if (isFinishing()) {
                return;
            }
            byte[] data = httpRequest.getResponseData();

            if (!TextUtils.isEmpty(lyricContent)) {
                return;
            }
            if (mSong == null) {
                return;
            }
            // This first UTF-8 decode is overwritten by one of the branches below.
            try {
                lyricContent = new String(data, 0, data.length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (mSong.isEncode()) {
                lyricContent = ACDec.decodeLyric(data);
            } else {
                try {
                    lyricContent = new String(data, 0, data.length, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String eigenPath = mEigenFile != null ? mEigenFile.eigenFileUrl : null;
            boolean isLoad = LyricManager.getInstance().setCurrentLyric(lyricContent, eigenPath);
            if (!TextUtils.isEmpty(mEigenFile.eigenFileUrl) && new File(mEigenFile.eigenFileUrl).exists() && mAudioEigen == null) {
                // 音频特征解码
                mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
            }
            if (isLoad) {
                setError("");
                bindLyricRender();
            } else {
                setError(getResources().getString(R.string.lyric_get_error));
            }
        }

        @Override
        public void requestFailed(KHttpRequest httpRequest) {
            // The first two failures rerun initLyricData; from the third on, a 404 shows the
            // ai_chang text, any other error the load-error text, and the network lyric is
            // requested.
            errorNum++;
            if (errorNum < 3) {
                initLyricData();
            } else {
                if (httpRequest.getErrno() == 404) {
                    setError(getResources().getString(R.string.ai_chang));
                } else {
                    setError(getResources().getString(R.string.lyric_get_error));
                }
                if (mSong != null) {
                    getLyricNet(mSong.getNetLyrc());
                }
            }
        }
    };


    /**
     * Turns lyric line indexes into slice times in ms. Negative indexes or no lyric turn slicing
     * off and return. Otherwise startTime is the first line's start, endTime the last word's start
     * (or the line start), OFFSET_TIME is min(startTime, 6000) and lyricSeekTime min(1000,
     * OFFSET_TIME): startTime 500 gives 500 and 500, startTime 2000 gives 2000 and 1000.
     */
    public void setSlice(int timeBegin, int timeEnd) {
        try {
            if (timeBegin < 0 || timeEnd < 0 || LyricManager.getInstance().getCurrentLyric() == null) {
                mSongStudio.setSlice(false, startTime, endTime);
                mLyricView.resetLyci(timeBegin, timeEnd);
                return;
            }
            List<LyricHelper.LyricSentence> sens = mLyricView.getAllRealSentences();
            // An index at or past the number of loaded sentences leaves the slice times unchanged.
            if (sens != null && sens.size() > timeEnd) {
                startTime = sens.get(timeBegin).getTimeStart();
                if (sens.get(timeEnd).getLastWord() == null) {
                    endTime = sens.get(timeEnd).getTimeStart();
                } else {
                    endTime = sens.get(timeEnd).getLastWord().getTimeBegin();
                }
                KShareApplication.OFFSET_TIME = 6000;
                if (startTime < KShareApplication.OFFSET_TIME) {
                    KShareApplication.OFFSET_TIME = startTime;
                } else {
                    KShareApplication.OFFSET_TIME = 6000;
                }
                mSong.lyricSeekTime = 1000;
                mSong.lyricSeekTime = mSong.lyricSeekTime > KShareApplication.OFFSET_TIME ? (int) KShareApplication.OFFSET_TIME : mSong.lyricSeekTime;
                // End is pushed to at least startTime + totalTime. A 3000 ms tail follows the last
                // line; for earlier lines the tail is duration - endTime clamped to 0..3000, so
                // startTime 2000 with totalTime and duration 180000 gives endTime 182000 and a
                // tail of 0.
                if (endTime < startTime + totalTime) {
                    endTime = startTime + totalTime;
                }
                long fill = 3000;
                if (timeEnd + 1 < sens.size()) {
                    fill = duration - endTime;
                }
                fill = fill > 3000 ? 3000 : fill;
                fill = fill < 0 ? 0 : fill;
                endTime += fill;
                mLyricView.resetLyci(timeBegin, timeEnd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches play the same success fade, whether or not the start button was pressed.
     */
    @Override
    public void faceMatchSuccess() {
        if (!isStartBtnClick) {
            faceMatchAnim();
        } else {
            faceMatchAnim();
        }


    }

    /**
     * Plays once per success streak: shows the success image, fades it out over 500 ms and hides
     * it; a failure callback re-arms it.
     */
    private void faceMatchAnim() {
        if (!isFaceMatchAnim) {
            mFaceMatch.setVisibility(View.VISIBLE);
            mFaceMatch.setImageResource(R.drawable.img_face_match_success);
            isFaceMatchAnim = true;
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setDuration(500);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFaceMatch.setVisibility(View.GONE);
                    mFaceMatch.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mFaceMatch.startAnimation(aa);
        }
    }

    /**
     * Counts resume presses since the last countdown; a nonzero value makes startRecord resume the
     * paused studio instead of starting a new take.
     */
    private int mStartClickNum = 0;

    /**
     * Runs only when no start is already under way and the user has not paused; it shows the
     * recording UI, enlarges the lyric text and starts a 5 second countdown that either resumes or
     * begins recording.
     */
    private void startRecord() {
        if (!isStartRecord && !isStopped) {
            isStartRecord = true;
            if (mLyricView != null) {
                mLyricView.setAlpha(1f);
            }
            pauseAndRecord.setVisibility(View.VISIBLE);
            recordStatusLayout.setVisibility(View.VISIBLE);
            if (mLyricView != null) {
                mLyricView.changeLyricTextSize(UIUtil.getInstance().getTextSizeAjustDensity(22));

            }
            if (isReRecord) {
                isReRecord = false;
            }
            if (mStartClickNum > 0) {
                timerBeginRecord(true, 5);
            } else {
                timerBeginRecord(false, 5);
            }

            // Beauty statistics start here only when the song carries no beauty parameters yet.
            if (TextUtils.isEmpty(mSong.beautyEffectParams)) {
                RecordSongStatisticUtil.getInstance().startBeauty(true);
            }

        }
    }

    public void changeBeautiful(int level) {

    }



    /**
     * Each failure shows its own lasting hint image and re-arms the success fade.
     */
    @Override
    public void faceMatchFailGravityOff() {
        mFaceMatch.setVisibility(View.VISIBLE);
        mFaceMatch.setImageResource(R.drawable.img_face_match_gravity_off);
        isFaceMatchAnim = false;
    }

    @Override
    public void faceMatchFailScaleTooSmall() {
        mFaceMatch.setVisibility(View.VISIBLE);
        mFaceMatch.setImageResource(R.drawable.img_face_match_scale_small);
        isFaceMatchAnim = false;
    }

    @Override
    public void faceMatchFailScaleTooBig() {
        mFaceMatch.setVisibility(View.VISIBLE);
        mFaceMatch.setImageResource(R.drawable.img_face_match_scale_big);
        isFaceMatchAnim = false;
    }

    /**
     * True from countdown start until its last tick; blocks the root-touch reveal and the rerecord
     * dialog actions.
     */
    private boolean isTimerBegin = false;


    /**
     * Lyric text once loaded; a non-empty value makes initLyricData reuse it and later responses
     * be ignored, and RECORD_FINISH copies it to the result song.
     */
    private String lyricContent;

    /**
     * Creates the studio and loads lyrics before starting the countdown, because the countdown
     * ends in startRecord(0), which uses both.
     */
    private void prepareRecord() {
        isStartBtnClick = true;
        startLayout.setVisibility(View.GONE);
        initSongStudio();
        initLyricData();
        startRecord();

        MVDownloadUtils.startDownloadMVFontAndGuideVideo();
    }

    /**
     * @param ishow 倒计时结束后是否为继续录制
     */
    private void timerBeginRecord(boolean ishow, final int count) {
        // Shows a countdown image of five (count 5) or three (any other count) and ticks every
        // second on mHandler, so count 5 finishes 5 s later. At zero it either resumes the paused
        // studio and resets mStartClickNum (ishow true) or starts a fresh take with
        // startRecord(0). Each tick replays a 500 ms fade-and-scale pulse.
        isTimerBegin = true;
        hideControls();
        countDownView.setVisibility(View.VISIBLE);
        ObjectAnimator
                .ofFloat(countDownView, "alpha", 0.9f, 1.0f, 0.0f)
                .setDuration(500).start();

        ObjectAnimator
                .ofFloat(countDownView, "scaleX", 1.0f, 1.2f, 0.0f)
                .setDuration(500).start();
        ObjectAnimator
                .ofFloat(countDownView, "scaleY", 1.0f, 1.2f, 0.0f)
                .setDuration(500).start();
        if (count == 5) {
            countDownView.setImageResource(R.drawable.bg_record_five);
        } else {
            countDownView.setImageResource(R.drawable.bg_record_three);
        }
        countDownRunnable = new Runnable() {
            private int time = count;

            @Override
            public void run() {
                // time counts down from count; a count above 5 reaches the final branch on the
                // first tick, one second in.
                time--;
                if (time == 4) {
                    countDownView.setImageResource(R.drawable.bg_record_four);
                    mHandler.postDelayed(this, 1000);
                } else if (time == 3) {
                    countDownView.setImageResource(R.drawable.bg_record_three);
                    mHandler.postDelayed(this, 1000);
                } else if (time == 2) {
                    countDownView.setImageResource(R.drawable.bg_record_two);
                    mHandler.postDelayed(this, 1000);
                } else if (time == 1) {
                    countDownView.setImageResource(R.drawable.bg_record_one);
                    mHandler.postDelayed(this, 1000);
                } else {
                    hideControls();
                    if (isFinishing()) {
                        return;
                    }
                    countDownView.setVisibility(View.GONE);
                    mHandler.removeCallbacks(this);
                    if (ishow) {
                        resumeSongStudio();
                        resumeRecordUI();
                        mStartClickNum = 0;
                    } else {
                        startRecord(0);
                    }

                    isTimerBegin = false;
                }

                ObjectAnimator
                        .ofFloat(countDownView, "alpha", 0.9f, 1.0f, 0.0f)
                        .setDuration(500).start();

                ObjectAnimator
                        .ofFloat(countDownView, "scaleX", 1.0f, 1.2f, 0.0f)
                        .setDuration(500).start();
                ObjectAnimator
                        .ofFloat(countDownView, "scaleY", 1.0f, 1.2f, 0.0f)
                        .setDuration(500).start();


            }
        };
        mHandler.postDelayed(countDownRunnable, 1000);
    }

    /**
     * Type 0 records now: setSlice fixes startTime, endTime and lyric offsets from the line range,
     * while the studio's own slice covers the whole track, 0 to totalTime seconds, with no start
     * delay. Any other type first runs a countdown starting from that value.
     */
    private void startRecord(int type) {
        if (type == 0) {
            setSlice(startLine, endLine);

            mSongStudio.setSlice(true, (double) (0 / 1000f), (double) (totalTime / 1000f));
            mSongStudio.setStartDelay(0);
            callerRecord();
        } else {
            // 录制，展示倒计时
            timerBeginRecord(false, type);
        }
    }

    /**
     * In status 5 the take starts at once; otherwise a listener waits for status 5, stopLocal is
     * called and beginRecord later replaces that listener. Either way the pause button switches to
     * its recording look immediately.
     */
    private void callerRecord() {
        if (mSongStudio == null) {
            return;
        }
        if (mSongStudio.status == 5) {
            beginRecord();

            mSongStudio.startLocalSliceVideo(mSong.getRecordFileURL(), 0, 0);
        } else {
            mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
                @Override
                public int onStatusChanged(int status) {
                    if (status == 5) {
                        beginRecord();
                        mSongStudio.startLocalSliceVideo(mSong.getRecordFileURL(), 0, 0);
                    }
                    return 0;
                }
            });
            mSongStudio.stopLocal(false);
        }
        resumeRecord(true);
    }

    /**
     * May run inside the studio's status callback, so the UI change goes through runOnUiThread.
     * The finish listener sends RECORD_FINISH on the first status 5 not caused by a rerecord,
     * stopping statistics and returning -1; any other status clears isClickRecord. Lyric playback,
     * the 50 ms update loop and statistics then start.
     */
    private void beginRecord() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ivMore != null) {
                    ivMore.setVisibility(View.GONE);
                }
            }
        });

        mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
            @Override
            public int onStatusChanged(int status) {
                int retresult = 0;
                if (!isClickRecord && status == 5) {
                    if (!isFinished) {
                        RecordSongStatisticUtil.getInstance().stopStatistic();
                        isFinished = true;
                        handleMessage(RECORD_FINISH);
                    }
                    retresult = -1;
                } else if (status != 5) {
                    isClickRecord = false;
                }
                return retresult;
            }
        });

        // Reset after the listener is in place so this take can finish once.
        isFinished = false;

        mSongStudio.headsetPlug(false);
        mSongStudio.setHaveMic(songStudioHaveMic);
        playLyric();

        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);

        RecordSongStatisticUtil.getInstance().startStatistic(this, true);
        RecordSongStatisticUtil.getInstance().startBeauty(true);
    }

    private void resumeRecord() {
        resumeRecord(false);
    }

    // onlyUI 为 true 时只更新界面
    private void resumeRecord(boolean onlyUI) {
        // onlyUI just flips the buttons. Otherwise a studio in status 4 gets a 5 s countdown
        // before resuming, and any other state resumes at once.
        if (onlyUI) {
            resumeRecordUI();
        } else {
            if (mSongStudio != null && mSongStudio.status == 4) {
                timerBeginRecord(true, 5);
            } else {
                resumeSongStudio();
                resumeRecordUI();
            }
        }
    }


    /**
     * Acts only in status 3. The button changes to its start look once, guarded by the selected
     * flag, then lyrics and studio are paused.
     */
    private void pauseRecord() {
        if (mSongStudio == null || mSongStudio.status != 3) {
            return;
        }
        if (!recordStop.isSelected()) {
            recordStop.setSelected(true);
            Drawable pauseStartDrawable = getResources().getDrawable(R.drawable.record_btn_start);
            pauseStartDrawable.setBounds(0, 0, pauseStartDrawable.getMinimumWidth(), pauseStartDrawable.getMinimumHeight());
            recordStop.setCompoundDrawables(null, pauseStartDrawable, null, null);
            recordStop.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
            recordStop.setText(getResources().getString(R.string.start));
            recordStatus.setText(getResources().getString(R.string.pausing));
            recordStatusIcon.setImageResource(R.drawable.icon_record_status_stop);
        }

        pauseLyric();
        mSongStudio.pause();

    }

    /**
     * Reverse of the pause look, also guarded by the selected flag; the status text and icon are
     * reset every time.
     */
    private void resumeRecordUI() {
        if (recordStop.isSelected()) {
            recordStop.setSelected(false);
            Drawable pauseStartDrawable = getResources().getDrawable(R.drawable.record_btn_stop);
            pauseStartDrawable.setBounds(0, 0, pauseStartDrawable.getMinimumWidth(), pauseStartDrawable.getMinimumHeight());
            recordStop.setCompoundDrawables(null, pauseStartDrawable, null, null);
            recordStop.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
            recordStop.setText(getResources().getString(R.string.pause));
        }

        recordStatus.setText(getResources().getString(R.string.record_recording));
        recordStatusIcon.setImageResource(R.drawable.icon_recording_status);
    }

    /**
     * Resumes the studio and the lyric animation together; with no studio the lyrics stay paused
     * too.
     */
    private void resumeSongStudio() {
        if (mSongStudio != null) {
            mSongStudio.resume();
            playLyric();
        }
    }

    private void playLyric() {
        mLyricView.play();
    }

    private void pauseLyric() {
        mLyricView.pause();
    }

    /**
     * After onDestroy nulls mHandler, messages are dropped.
     */
    private void handleMessage(int what) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Called every 50 ms while recording or paused. A totalTime under 1000 is taken from the
     * studio, and a slice end makes it endTime - startTime. Lyrics follow startTime + playedTime -
     * lyricSeekTime, held at startTime until playedTime reaches lyricSeekTime: with startTime 2000
     * and seek 1000, playedTime 800 shows 2000 and 5000 shows 6000.
     */
    private void updateSchedule() {
        if (totalTime < 1000) {
            duration = mSongStudio.duration();
            totalTime = duration;
        }
        if (endTime > 0) {
            if (startTime < KShareApplication.OFFSET_TIME) {
                KShareApplication.OFFSET_TIME = startTime;
            }
            totalTime = endTime - startTime;
        }

        long recordTime = mSongStudio.playedTime();
        // A zero playedTime keeps the previous nonzero value.
        this.recordMillSeconds = recordTime == 0 ? this.recordMillSeconds : recordTime;
        if (endTime > 0) {
            // For a sliced take the local file is started once, when playedTime passes the
            // studio's start delay; hasCallSaveLocal stops a repeat.
            if (mSongStudio.isSlice && !mSongStudio.hasCallSaveLocal) {
                if (recordTime - mSongStudio.mStartDelay >= 0) {
                    mSongStudio.hasCallSaveLocal = true;
                    if (mSongStudio.mRtmpClient instanceof LocalRtmpClient) {
                        ((LocalRtmpClient) mSongStudio.mRtmpClient).startLocalFile();
                    }
                }
            }
            long mLyricRawTime = recordTime - mSong.lyricSeekTime;
            if (mLyricRawTime < 0) {
                LyricController.getInstance().updateByTime(startTime, !isLowLatency);
            } else {
                LyricController.getInstance().updateByTime(startTime + recordTime - mSong.lyricSeekTime, !isLowLatency);
            }
            String allTime = UIUtil.getInstance().toTime(recordTime) + " / " + UIUtil.getInstance().toTime(totalTime);
            this.recordTime.setText(allTime);
        } else {
            // Without a slice end, the lyric view's start draw word time is reset to 0 and lyrics
            // follow playedTime directly.
            mLyricView.setOnstartDrawWordTime(0);
            LyricController.getInstance().updateByTime(recordTime, !isLowLatency);
            String allTime = UIUtil.getInstance().toTime(recordTime) + " / " + UIUtil.getInstance().toTime(totalTime);
            this.recordTime.setText(allTime);
        }
    }

    /**
     * Pause button toggle: in status 3 it cancels the auto-hide timer and pauses, marking the stop
     * as the user's; in status 4 it clears the stop, bumps mStartClickNum so startRecord resumes
     * instead of restarting, and starts the countdown. Other states are ignored.
     */
    private void recordStopAndStart() {
        if (mSongStudio.status == 3) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                disposable = null;
            }
            pauseRecord();
            isStartRecord = false;
            isStopped = true;
        } else if (mSongStudio.status == 4) {
            isStopped = false;
            mStartClickNum++;
            startRecord();
        }
    }

    private void rerecord() {
        MobclickAgent.onEvent(this, "ClickRecord");
        showReRecordDialog();
    }

    /**
     * 重录dialog
     */
    private void showReRecordDialog() {
        // Pauses right after showing the prompt, so every answer starts from a paused studio. The
        // rerecord button is ignored during a countdown; otherwise it stops the update loop, sets
        // isClickRecord so the next status 5 does not finish the take, rewinds lyrics and clock to
        // 0, and calls startRecord. Any other answer, or cancel, resumes unless a countdown is
        // running.
        String alertMessage = getString(R.string.rerecord_alert_info);
        MMAlert.showMyAlertDialog(this, getString(R.string.rerecord_item), alertMessage, R.string.rerecord_item, R.string.cancel, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                if (whichButton == 102) { // 重录
                    if (isTimerBegin) {
                        return;
                    }
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    isClickRecord = true;
                    isStartRecord = false;
                    isStopped = false;
                    isReRecord = true;
                    startTime = 0;
                    LyricController.getInstance().updateByTime(startTime, !isLowLatency);
                    String allTime = UIUtil.getInstance().toTime(startTime) + " / " + UIUtil.getInstance().toTime(totalTime);
                    recordTime.setText(allTime);
                    recordStatus.setText(getResources().getString(R.string.pausing));
                    recordStatusIcon.setImageResource(R.drawable.icon_record_status_stop);

                    // A studio still in status 3 gets a no-op status listener before pausing, so
                    // it cannot trigger the finish path.
                    if (mSongStudio != null && mSongStudio.status == 3) {
                        mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
                            @Override
                            public int onStatusChanged(int status) {
                                return 0;
                            }
                        });
                        pauseRecord();
                    }

                    startRecord();

                } else {
                    if (isTimerBegin) {
                        return;
                    }
                    resumeRecord();
                }
            }

        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isTimerBegin) {
                    return;
                }
                resumeRecord();
            }
        });

        pauseRecord();
        return;
    }

    private void changeFace(String text) {

    }

    private void setBottomBtn(View view, int state) {

    }

    private void setGoneAdvancedSetting() {

    }

    private void setNumBtn(int num) {

    }


    /**
     * Quits any previous worker thread first, so repeated setup leaves a single thread.
     */
    private void startBackHandler() {
        stopBackHandler();
        mBackHandlerThread = new HandlerThread("record_back");
        mBackHandlerThread.start();
        mBackHandler = new Handler(mBackHandlerThread.getLooper());
    }

    private void stopBackHandler() {
        if (mBackHandlerThread != null) {
            mBackHandlerThread.quit();
            mBackHandler = null;
            mBackHandlerThread = null;
        }
    }

    /**
     * After switching, the overlay's input size is set to -1 so checkFaceInback reloads the new
     * preview size, and its rect is cleared; errors from the switch are only logged.
     */
    private void switchCamera() {
        try {
            if (mFaceHelperImpl != null) {
                mFaceHelperImpl.switchCamera();
                if (face_view != null) {
                    face_view.inw = -1;
                    face_view.inh = -1;
                    face_view.setRect(null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final int SHOW_HEAD_TIPS = 6007;
    private static final int CHANGE_HEAD_STATUS = 6006;

    /*
     * changeFace传入zip
     */
    public void FaceChange(ChangeFaceList.Content.Result.Face.Zip zip) {
        // Proceeds only when this instance is a RecordFragmentActivity; the cast to Object lets
        // the compiler accept that instanceof check. Otherwise the selection is ignored.
        if (!((Object) this instanceof RecordFragmentActivity)) {
            return;
        }
        this.zip = zip;
        ULog.d("BaseFragmentActivity", "FaceChange zip: " + zip);
        // No zip or no icon restores the default icon; the song's face id is cleared only while no
        // studio exists.
        if (zip == null || TextUtils.isEmpty(zip.icon)) {
            mRecordChangeFace.setImageResource(R.drawable.luzhi_change_face_icon);
            if (mSongStudio == null) {
                mSong.isUseFace = "";
            }
        } else {
            ImageLoaderUtil.getInstance().displayImage(zip.icon, mRecordChangeFace, ImageUtil.getDefaultChangeFaceItemOption());
            mSong.isUseFace = zip.id;
        }
    }

    private ChangeFaceView mChangeFaceView;

    /**
     * Builds the change-face grid once (span count 9, screen type 4) at the bottom of its parent;
     * item clicks update the icon through FaceChange, and face changes go to the recorder when it
     * exists.
     */
    private void initViewChangeFace() {
        if (changeFaceParent.getChildCount() > 0) {
            return;
        }
        final ChangeFaceDouYinView view = new ChangeFaceDouYinView2(this);
        view.setSpanCount(9);
        view.setFaceScreenType(4);
        view.setClickable(true);
        FrameLayout.LayoutParams faceViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        faceViewLayoutParams.gravity = Gravity.BOTTOM;

        changeFaceParent.addView(view, faceViewLayoutParams);
        view.setFaceChangeClick(new ChangeFaceView.ChangeFaceClick() {
            @Override
            public void onItemClick(ChangeFaceList.Content.Result.Face.Zip zip) {
                FaceChange(zip);
            }

            @Override
            public void onFaceChange(String zipId) {
                if (mFaceHelperImpl == null) {
                    return;
                }
                mFaceHelperImpl.changFace(zipId);
            }
        });
        view.setFragmentManager(getSupportFragmentManager());
        view.isUseStarTop(false);
        view.init();
    }


    /*
    *
    *  变脸
    * */
    public void faceChange(ChangeFaceList.Content.Result.Face.Zip zip) {
        // Same icon and face-id update as FaceChange, without the activity type check and loading
        // the icon with Glide and a placeholder.
        if (zip == null || TextUtils.isEmpty(zip.icon)) {
            mRecordChangeFace.setImageResource(R.drawable.luzhi_change_face_icon);
            if (mSongStudio == null) {
                mSong.isUseFace = "";
            }
        } else {
            GlideApp.with(this).load(zip.icon).placeholder(R.drawable.change_face_def_icon).into(mRecordChangeFace);

            mSong.isUseFace = zip.id;
        }

    }

    /**
     * Toggles the bottom panel with slide animations and hides the feature buttons while it is
     * open.
     */
    private void showOrDismissChangeFaceView() {
        if (changeFaceParent == null) {
            return;
        }
        boolean hiddle = changeFaceParent.getVisibility() == View.VISIBLE;
        if (!hiddle) {
            Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            changeFaceParent.startAnimation(outAnim);
            changeFaceParent.setVisibility(View.VISIBLE);
            showFeature(false);
        } else {
            Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            changeFaceParent.startAnimation(outAnim);
            changeFaceParent.setVisibility(View.GONE);
            showFeature(true);
        }
    }

    // 意见反馈
    private void feedback() {
        // Choices 0-4 plus cancel (5), with a null entry before cancel. Choices 1-3 send a report
        // for this song's bzid, each with its own report key, and choices 0-4 all show the success
        // toast.
        DialogManager.showSelectGroupDialog(this, new ArrayList<DialogManager.ItemInfo>() {
            {
                add(new DialogManager.ItemInfo(0, getResources().getString(R.string.song_studio_feedback1)));
                add(new DialogManager.ItemInfo(1, getResources().getString(R.string.song_studio_feedback2)));
                add(new DialogManager.ItemInfo(2, getResources().getString(R.string.song_studio_feedback3)));
                add(new DialogManager.ItemInfo(3, getResources().getString(R.string.song_studio_feedback4)));
                add(new DialogManager.ItemInfo(4, getResources().getString(R.string.song_studio_feedback5)));
                add(null);
                add(new DialogManager.ItemInfo(5, getResources().getString(R.string.cancel)));
            }
        }, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int which, String action, DialogManager.ItemInfo itemInfo) {
                switch (which) {
                    case 0:
                        Toaster.showShortToast(getResources().getString(R.string.feedback_success));
                        break;
                    case 1:
                        new Report().reportBanZou(mSong.bzid, mSong.name, action, APIKey.APIKey_Report_Banzou_Lowquality);
                        Toaster.showShortToast(getResources().getString(R.string.feedback_success));
                        break;
                    case 2:
                        new Report().reportBanZou(mSong.bzid, mSong.name, action, APIKey.APIKey_Report_Lyrc_Error);
                        Toaster.showShortToast(getResources().getString(R.string.feedback_success));
                        break;
                    case 3:
                        new Report().reportBanZou(mSong.bzid, mSong.name, action, APIKey.APIKey_Report_Lyrc_Unalign);
                        Toaster.showShortToast(getResources().getString(R.string.feedback_success));
                        break;
                    case 4:
                        Toaster.showShortToast(getResources().getString(R.string.feedback_success));
                        break;
                    case 5:
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Tool bar, bottom controls and the pause/rerecord row always change together; hideControls is
     * the inverse.
     */
    private void showControls() {
        mToolBar.setVisibility(View.VISIBLE);

        mControlLayout.setVisibility(View.VISIBLE);

        pauseAndRecord.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        mToolBar.setVisibility(View.GONE);

        mControlLayout.setVisibility(View.GONE);

        pauseAndRecord.setVisibility(View.GONE);
    }


    /**
     * Reached from the back key and the toolbar arrow. An open panel is closed instead of
     * quitting. Otherwise the exit dialog appears; cancelling resumes only if quit paused the
     * studio, the user had not stopped it, and no rerecord is pending.
     */
    private void quit() {

        if (hideFeature()) {
            return;
        }
        String alertMessage = getString(R.string.record_exit_alert_info);
        MMAlert.showMyAlertDialog(this, getString(R.string.exit), alertMessage, R.string.exit, R.string.cancel, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                if (whichButton == 102) { // 退出录制
                    finish();
                } else {
                    if (!isStopped && isQuitResume) {
                        isQuitResume = false;
                        if (!isReRecord) {
                            resumeRecord();
                        }
                    }
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!isStopped && isQuitResume) { // 之前暂停的时候才继续播放
                    isQuitResume = false;
                    if (!isReRecord) {
                        resumeRecord();
                    }
                }
            }
        });


        // The pause follows the dialog; isQuitResume records that quit caused it.
        if (mSongStudio != null && mSongStudio.status == 3) {
            pauseRecord();
            isQuitResume = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to quit() and not passed to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                quit();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Guards the one-time toolbar and control setup in adjustUI.
     */
    private boolean isFirstEnter = true;

    /**
     * Both permissions are marked mandatory for RequestPermissionUtils.
     */
    String[] mPermissions = {Manifest.permission.RECORD_AUDIO
            , Manifest.permission.CAMERA};

    boolean[] mPermissionsMusts = {true, true};
    /**
     * Set after the permission result returns; enables the check in onResume.
     */
    boolean hasCheck = false;

    @Override
    public boolean supportThemeChange() {
        return false;
    }

    private void setVisibleAdvancedSetting() {

    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    public void setFaceMatchPoints() {

    }

    private PhoneStatReceiver mPhoneStatReceiver;

    /**
     * Handles two broadcasts: effect-panel events sent under EffectFragment's simple class name,
     * and phone state changes.
     */
    public class PhoneStatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent == null ? null : intent.getAction();
            if (EffectFragment.class.getSimpleName().equals(action)) {
                // Integer.MIN_VALUE marks a missing type extra. For each of three effect types,
                // true data records 1, and false data records 2 only while the value is still -1,
                // so a 1 is never downgraded.
                int type = intent.getIntExtra("type", Integer.MIN_VALUE);
                boolean isData = intent.getBooleanExtra("data", false);
                if (type == Integer.MIN_VALUE) {
                    return;
                }
                RecordSongStatisticUtil rss = RecordSongStatisticUtil.getInstance();
                if (type == 65536) {
                    if (isData) {
                        rss.open_meiyan = 1;
                    } else if (rss.open_meiyan == -1) {
                        rss.open_meiyan = 2;
                    }
                } else if (type == 131072) {
                    if (isData) {
                        rss.open_meizhuang = 1;
                    } else if (rss.open_meizhuang == -1) {
                        rss.open_meizhuang = 2;
                    }
                } else if (type == 196608) {
                    if (isData) {
                        rss.open_filter = 1;
                    } else if (rss.open_filter == -1) {
                        rss.open_filter = 2;
                    }
                }
                return;
            }
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telMgr != null) {
                int callState = telMgr.getCallState();
                switch (callState) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                    // Ringing during status 3 pauses the take and marks it stopped; a countdown is
                    // cancelled only in that same case.
                    case TelephonyManager.CALL_STATE_RINGING:

                        if (mSongStudio != null && mSongStudio.status == 3) {
                            pauseRecord();
                            isStartRecord = false;
                            isStopped = true;
                            if (isTimerBegin) {
                                mHandler.removeCallbacks(countDownRunnable);
                                isTimerBegin = false;
                            }
                        }
                        break;
                }

            }

        }

    }

    /**
     * Registered from init and removed in onDestroy, with the highest priority for both actions.
     */
    public void registerPhoneStatReceiver() {
        mPhoneStatReceiver = new PhoneStatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction(EffectFragment.class.getSimpleName());
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mPhoneStatReceiver, filter);
    }

    public void unregisterPhoneStatReceiver() {
        if (mPhoneStatReceiver != null) {
            unregisterReceiver(mPhoneStatReceiver);
            mPhoneStatReceiver = null;
        }
    }

    /**
     * Statistics sampling hook: returns null while the recorder or its effect helper is missing,
     * else an event whose isOnCamera is true when the first detected face has a rect.
     */
    @Override
    public RecordSongStatisticUtil.SamplingEvent call() {
        // 采样人脸识别数据
        if (mFaceHelperImpl != null && null != mFaceHelperImpl.mEffectHelper) {
            RecordSongStatisticUtil.SamplingEvent event = new RecordSongStatisticUtil.SamplingEvent();
            BefFaceInfo faceDetectResult = mFaceHelperImpl.mEffectHelper.getFaceDetectResult();
            BefFaceInfo.Face106[] face106s = faceDetectResult == null ? null : faceDetectResult.getFace106s();
            BefFaceInfo.FaceRect faceRect = null;
            if (face106s != null && face106s.length != 0) {
                faceRect = face106s[0].getRect();
            }
            if (faceRect != null) {
                event.isOnCamera = true;
            }
            return event;
        }
        return null;
    }
}
