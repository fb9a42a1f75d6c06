/*
 * Records a music video: the camera preview runs through the face-effect helper, which hands each
 * YUV frame it reports to the song studio while the accompaniment plays and the lyrics scroll.
 * Startup waits until the window is attached. init then builds the lyric view, the face-change
 * panel, the beauty settings and the camera surface. The studio itself is only created when the
 * start button is pressed. The main-thread handler drives three things: a per-second countdown, a
 * 50 ms progress loop that moves the lyrics and the time label, and the finish message that hands
 * the result to MVActivity. Pause, resume, re-record, back navigation and incoming calls all
 * coordinate through the studio's status value and the isStartRecord, isStopped, isTimerBegin and
 * isQuitResume flags.
 */
package cn.symetix.gallavia.mv;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import gallavia.cn.egl_test.OnCameraListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.VideoUtils;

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
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.Event;
import com.garretra.kshare.requestobjs.Report;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 *
 * description:视频录制
 */

public class VideoRecordActivity extends BaseFragmentActivity implements FaceHelperFaceImpl.FaceMatchListener {
    /**
     * Period in milliseconds of mUpdateTimeTask, so the time label and lyric position refresh
     * about twenty times a second (1000 / 50).
     */
    private static final long DELAY_TIME = 50;
    /**
     * Message code sent to mHandler when beginRecord's status listener sees status 5 outside a
     * re-record. The handler then launches the MV screen and finishes this one.
     */
    private static final int RECORD_FINISH = 3008;
    /**
     * Key under which launch stores the Song inside the "data" bundle. onCreate reads it back from
     * the same bundle, so the key and the bundle name must change together.
     */
    public static final
    String EXTRA_SONG = "song";

    private static final int CHANGE_HEAD_STATUS = 6006;
    private static final int SHOW_HEAD_TIPS = 6007;
    /**
     * Request code used by the permission request in onResume. onActivityResult matches it to set
     * hasCheck instead of forwarding the result to SnsService.
     */
    public static final int REQUEST_PERMISSION_CODE = 100;
    /**
     * Created by initSongStudio on the first start press and nulled by destroySongStudio. Camera
     * frames and lifecycle callbacks can arrive while it is still null, which is why most callers
     * test it first.
     */
    public SongStudio mSongStudio = null;

    /**
     * Camera and face-effect pipeline. It is created in initVideo and released and nulled in
     * onDestroy. The surface callbacks return early once it is null.
     */
    private FaceHelperFaceImpl mFaceHelperImpl = null;

    /**
     * Ensures the output format and the first beauty levels are pushed to the helper only on the
     * first surfaceCreated. Later surface recreations just restart the camera and keep the current
     * effect state. onDestroy clears it.
     */
    private boolean hasInitVideoConfig = false;

    /**
     * Input and output sizes come from the same VideoUtils width and height pair. initSongStudio
     * passes both to initInOutVideo, and the YUV callback labels every frame with the input size.
     */
    public static final int IN_VIDEO_HEIGHT = VideoUtils.getMvVideoHeight();
    public static final int IN_VIDEO_WIDTH = VideoUtils.getMvVideoWidth();
    public static final int OUT_VIDEO_HEIGHT = VideoUtils.getMvVideoHeight();
    public static final int OUT_VIDEO_WIDTH = VideoUtils.getMvVideoWidth();

    /**
     * Static, so the face resource last picked in the panel stays recorded across instances of
     * this screen. The panel's onFaceChange callback updates it.
     */
    public
    static String LAST_FACE_PATH = null;

    /**
     * Beauty levels. The first three hold an index from the level row, where index 6 on the
     * face-shape button opens the advanced sliders. cheekNum and jawNum hold seek bar percentages.
     * Each one is saved to preferences when the user changes it.
     */
    private int newfuNum = 0;
    private int dayanNum = 0;
    private int shoulianNum = 0;
    private int cheekNum = 0;
    private int jawNum = 0;

    /**
     * Set when the user confirms a re-record and cleared by the next startRecord. While it is set,
     * cancelling the exit dialog does not resume.
     */
    public boolean isReRecord = false;

    /**
     * Last level passed through changeBeautiful. It skips repeated changeSoft calls and preference
     * writes for the same level. It starts at 0, so picking level 0 first counts as no change.
     */
    private int mLastBeautiful = 0;

    /**
     * Lyric sentence range copied from the Song in initLyricView. A negative value makes setSlice
     * turn slicing off and record from the start.
     */
    public int startLine = -1;
    public int endLine = -1;

    /**
     * Filled by getSampleRateBuf before the studio is built. Both initSongStudio and the finish
     * handler parse them with Integer.parseInt, so they must hold digits by then.
     */
    private String nativeSampleRate = "";
    private String nativeSampleBufSize = "";

    private ChangeFaceView mChangeFaceView;

    /**
     * Used only to read the accompaniment length. The prepared callback releases it and sets it to
     * null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Decoded lyric text. Once it is non-empty, later download callbacks keep it and initLyricData
     * reuses it without a request. It is also copied into the Song handed to the MV screen.
     */
    private String lyricContent;

    /**
     * True when the device reports an output buffer under 1024 frames. It is passed to the studio,
     * and its negation goes to every lyric updateByTime call.
     */
    private boolean isLowLatency = false;

    /**
     * Must be 0 for initSongStudio to attach the local original-song file.
     */
    private int mCheckRet = 0;
    /**
     * Passed to setHaveMic in initSongStudio and beginRecord. It is not reassigned in this class,
     * so the studio is told false.
     */
    private boolean songStudioHaveMic = false;

    /**
     * Helper Song that carries only the ids and the eigen file path. initEigenFile builds it once
     * and it is reused across lyric loads.
     */
    private Song mEigenFile = null;

    /**
     * Created from the eigen file once that file exists on disk. Both the lyric callback and
     * initLyricData check for the file first.
     */
    private AudioEigen mAudioEigen = null;

    /**
     * Counts failed lyric downloads. Failures 1 and 2 retry initLyricData. From failure 3 on, an
     * error is shown and the net lyric is requested instead.
     */
    private int errorNum = 0;

    /**
     * Both in milliseconds. duration is the accompaniment length. totalTime is the right side of
     * the time label; with a slice end set, updateSchedule turns it into endTime - startTime.
     */
    private long duration = 0;
    private long totalTime = 0;

    /**
     * True during a re-record so beginRecord's listener does not treat status 5 as the end. The
     * first status other than 5 clears it.
     */
    private boolean isClickRecord;

    /**
     * Stops startRecord from running twice. It is cleared whenever recording is paused by the
     * user, by onStop, by a ringing call or by a cancelled countdown.
     */
    private    boolean isStartRecord = false;

    /**
     * Keeps the success fade from restarting on every successful match. Each failure callback
     * clears it, so the next success fades again.
     */
    private boolean isFaceMatchAnim = false;

    /**
     * Set by a user pause, onStop or a ringing call. startRecord refuses to run while it is set;
     * only the pause/resume button clears it.
     */
    private boolean isStopped = false;

    /**
     * Set when quit paused an active recording, so that closing the exit dialog without leaving
     * resumes it once.
     */
    private boolean isQuitResume = false;

    /**
     * Ensures RECORD_FINISH is sent once per recording even if the listener reports status 5
     * repeatedly. beginRecord resets it.
     */
    private boolean isFinished = false;

    /**
     * Background looper thread. songCheckOK starts it and onDestroy quits it; startBackHandler
     * always stops the previous one first.
     */
    private HandlerThread mBackHandlerThread = null;
    private Handler mBackHandler = null;

    /**
     * Both audio and camera are marked as required. hasCheck becomes true once the permission
     * screen returns with REQUEST_PERMISSION_CODE.
     */
    String[] mPermissions = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"};
    boolean[] mPermissionsMusts = {true, true};
    boolean hasCheck = false;

    /**
     * Its intercept listener is how a tap during recording brings the hidden controls back.
     */
    @BindView(R.id.root_view)
    RecordRootView rootView;

    @BindView(R.id.record_toolbar)
    ViewGroup mToolBar;

    @BindView(R.id.record_layout_control)
    ViewGroup mControlLayout;

    @BindView(R.id.record_horizontal_scrollview)
    ViewGroup mRecordHorizontalScrollview;

    /**
     * Binds the same view id as mLyricView below. The margins adjustUI sets on lyricLayout
     * therefore apply to the lyric view itself.
     */
    @BindView(R.id.lyric_view_video_record)
    ViewGroup lyricLayout;

    @BindView(R.id.record_change_face)
    ImageView mRecordChangeFace;

    @BindView(R.id.record_tv_btn)
    TextView mBtnTitle;

    @BindView(R.id.record_new_fu)
    LinearLayout mNewFuLayout;

    @BindView(R.id.record_bt_nenfu)
    ImageView mBtnNenFu;

    @BindView(R.id.record_bt_dayan)
    ImageView mBtnDaYan;

    @BindView(R.id.record_bt_shoulian)
    ImageView mBtnShouLian;

    @BindView(R.id.record_layout_advance)
    RelativeLayout mRLAdvancedSetting;

    @BindView(R.id.bt_gongter)
    SeekBar mBtnSeekBarCheek;

    @BindView(R.id.bt_tiexian)
    SeekBar mBtnSeekBarJew;

    @BindView(R.id.tv_gong_te_number)
    TextView tvCheekNumber;

    @BindView(R.id.tv_tie_xina_number)
    TextView tvJewNumber;

    @BindView(R.id.record_more)
    ImageView ivMore;

    @BindView(R.id.tv_advanced_break)
    ImageView tvAdvancedBreak;

    @BindView(R.id.rl_filter_top)
    RelativeLayout mRLFilterTop;

    @BindView(R.id.record_filter_content_layout)
    LinearLayout mFilterContentLayout;

    @BindView(R.id.rl_record_change_face)
    RelativeLayout changeFaceParent;

    @BindView(R.id.record_filter)
    ImageView mRecordFilter;

    @BindView(R.id.record_camera_switcher)
    ImageView mCameraSwitch;

    @BindView(R.id.record_start_btn)
    TextView startBtn;

    @BindView(R.id.record_pause)
    TextView recordStop;

    @BindView(R.id.record_restart)
    TextView reRecord;

    @BindView(R.id.start_layout)
    FrameLayout startLayout;

    @BindView(R.id.record_status_icon)
    ImageView recordStatusIcon;

    @BindView(R.id.record_status_layout)
    LinearLayout recordStatusLayout;

    @BindView(R.id.record_status)
    TextView recordStatus;

    @BindView(R.id.record_time)
    TextView recordTime;

    @BindView(R.id.record_before_and_after_layout)
    LinearLayout pauseAndRecord;
    
    @BindView(R.id.lyric_view_video_record)
    KalaOKLyricView mLyricView;

    @BindView(R.id.newsurfaceview_record)
    SurfaceView newSurfaceView;

    @BindView(R.id.new_fu0)
    View newfu0;

    @BindView(R.id.new_fu1)
    View newfu1;

    @BindView(R.id.new_fu2)
    View newfu2;

    @BindView(R.id.new_fu3)
    View newfu3;

    @BindView(R.id.new_fu4)
    View newfu4;

    @BindView(R.id.new_fu5)
    View newfu5;

    @BindView(R.id.gao_ji)
    View gaoji;

    @BindView(R.id.new_fu_scrollview)
    LinearLayout mNewFuScrollView;

    @BindView(R.id.record_face_match)
    ImageView mFaceMatch;

    @BindView(R.id.countdown_view)
    ImageView countDownView;

    /**
     * Progress view that initLyricView fills to its maximum of 100.
     */
    @BindView(R.id.progress_video_record)
    AcProgressView bgVideoRecord;


    /**
     * Song read from the launching intent. It supplies the accompaniment and recording paths,
     * lyric paths, line range, ids and face choice. onDestroy clears its listener, cancels it and
     * nulls it.
     */
    private Song mSong;

    /**
     * Starts this screen or VideoRecordActivity2, depending on VideoUtils.isUseNewFaceU, with the
     * song wrapped in a "data" bundle. When isNeedPause is set it first broadcasts
     * "ijk_videoview_pause" to whatever receivers listen for it.
     */
    public static void launch(Context context, Song song, boolean isNeedPause) {
        if (isNeedPause) {
            context.sendBroadcast(new Intent("ijk_videoview_pause"));
        }
        Class currClass = VideoUtils.isUseNewFaceU() ? VideoRecordActivity2.class : VideoRecordActivity.class;
        Intent intent = new Intent(context, currClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_SONG, song);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }


    /**
     * Theme, no-title and full-screen must be set before super.onCreate and setContentView for
     * them to take effect. init is posted to the decor view and then delayed another 60 ms, so it
     * runs after the hierarchy is attached. It is skipped entirely when the activity is restored
     * from saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getBlackThemeId());
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ls_video_record);
        ButterKnife.bind(this);

        Bundle bundle=getIntent().getBundleExtra("data");
        // Requires the intent built by launch, because the song is read out of the "data" bundle
        // and not from the top-level extras.
        mSong = (Song) bundle.getSerializable(EXTRA_SONG);
        if (savedInstanceState == null) {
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
        }

    }

    /**
     * The accelerometer starts before the views are built. Until init has run, onResume and
     * onPause skip it because the field is still null.
     */
    private void init() {
        mAccelerometer = new Accelerometer(getApplicationContext());
        mAccelerometer.start();
        initView();
        setListeners();
        registerPhoneStatReceiver();
    }

    /**
     * Keeps the screen on while visible. If hasCheck is set and checkPermission returns true, it
     * shows the denied toast and finishes. In every other case it asks for both permissions again.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(null != mAccelerometer) {
            mAccelerometer.start();
        }
        if (hasCheck && RequestPermissionUtils.checkPermission(this, mPermissions, mPermissionsMusts)) {
            Toaster.showLongToast(R.string.record_permission_denied);
            finish();
        } else {
            RequestPermissionUtils.RequestPermissionLandscape(this, mPermissions, mPermissionsMusts, REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * Cancels a pending countdown so it cannot start or resume recording while the screen is
     * hidden. Clearing isStartRecord lets a later startRecord run the countdown again.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(null != mAccelerometer) {
            mAccelerometer.stop();
        }

        if (isTimerBegin) {
            mHandler.removeCallbacks(countDownRunnable);
            isStartRecord = false;
            isTimerBegin = false;
        }
    }

    /**
     * Pauses only when the studio status is 3. Setting isStopped keeps startRecord blocked after
     * returning until the user presses the pause/resume button.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSongStudio != null && mSongStudio.status == 3) {
            pauseRecord();
            isStartRecord = false;
            isStopped=true;
        }
    }

    /**
     * The studio is stopped first, then the download, camera, background thread, lyric listeners,
     * handler, face panel, song, hide timer and phone receiver are released. mHandler is nulled
     * after its queue is cleared, which is why handleMessage checks it before use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroySongStudio();
        if (Song.isDownLoading(mSong.uid)) {
            mSong.pauseLoad();
        }
        if (mFaceHelperImpl != null) {
            mFaceHelperImpl.releaseCamera();
            mFaceHelperImpl.memoryClean();
            mFaceHelperImpl = null;
        }
        stopBackHandler();
        LyricManager.getInstance().cleanListener();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mLyricView != null) {
            mLyricView.setSeekToCallback(null);
            LyricController.getInstance().removeRender(mLyricView);
        }


        hasInitVideoConfig = false;

        if(mChangeFaceView!=null){
            mChangeFaceView.clean();
        }

        if (mSong != null) {
            mSong.setListener(null);
            mSong.cancel();
            mSong = null;
        }
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        unregisterPhoneStatReceiver();
    }

    /**
     * Reads isSlice before stopping and nulling the studio, then reports two analytics events
     * describing the record mode, echo settings and SDK level. A second call finds the field null
     * and does nothing. This matters because the finish handler calls it before finish leads to
     * onDestroy.
     */
    private void destroySongStudio() {
        if (mSongStudio != null) {
            boolean isSlice = mSongStudio.isSlice();
            mSongStudio.stopLocal(false);
            mSongStudio.exitPollStatus();
            mSongStudio = null;
            Map<String, String> type = new HashMap<String, String>();
            type.put("type", "opensl");
            type.put("media", "video");
            type.put("jiege", isSlice + "");
            MobclickAgent.onEvent(KShareApplication.getInstance(), "recordtype", type);

            Map<String, String> type2 = new HashMap<String, String>();
            type2.put("echo", RecordParams.getInstance().isSupportEcho() + "_" + RecordParams.getInstance().isUserSetEcho());
            type2.put("os", android.os.Build.VERSION.SDK_INT + "");
            type2.put("seek", "no");
            MobclickAgent.onEvent(KShareApplication.getInstance(), "opensltype", type2);

        }
    }

    /**
     * Only the permission screen's result sets hasCheck; any other request code goes to
     * SnsService.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            hasCheck = true;
        }else{
            SnsService.onActivityResult(requestCode, resultCode, intent, this);
        }
    }

    /**
     * Builds the lyric view first, because getRecordSong reaches initVideo, whose surface
     * callbacks later feed the lyric-dependent UI.
     */
    private void initView() {
        initLyricView();
        getRecordSong();
    }

    /**
     * Loads the saved levels, with defaults of 2 for the three buttons and 0 for the sliders. It
     * selects the first button and applies its level through setNumBtn. The first time, the helper
     * does not exist yet, so setNumBtn only records the level. For example, a saved 3 sets
     * mLastBeautiful to 3, and the first surfaceCreated then applies changeSoft(3).
     */
    private void initVideo() {
        newfuNum = PreferencesUtils.loadPrefInt(this, "key_nenfu", 2);
        dayanNum = PreferencesUtils.loadPrefInt(this, "key_dayan", 2);
        shoulianNum = PreferencesUtils.loadPrefInt(this, "key_shoulian", 2);
        cheekNum = PreferencesUtils.loadPrefInt(this, "key_cheek", 0);
        jawNum = PreferencesUtils.loadPrefInt(this, "key_jaw", 0);
        mBtnNenFu.setSelected(true);
        setNumBtn(newfuNum);

        // The labels show the saved slider percentages, formatted like "40%".
        tvCheekNumber.setText(String.format(Locale.getDefault(), "%d%s", cheekNum, "%"));
        tvJewNumber.setText(String.format(Locale.getDefault(), "%d%s", jawNum, "%"));

        // The other four levels are zeroed after the labels are set, so the first changeBeauty_MV
        // call in surfaceCreated applies zero for all of them whatever was saved.
        dayanNum = 0;
        shoulianNum = 0;
        cheekNum = 0;
        jawNum = 0;


        newSurfaceView.setKeepScreenOn(true);

        if (mFaceHelperImpl == null) {
            mFaceHelperImpl = new FaceHelperFaceImpl(this);
        }

        // Registers this activity for the face-match callbacks before the camera starts, so the
        // first detections already drive the hint images.
        setFaceMatchPoints();

        // Starts with no face resource applied.
        mFaceHelperImpl.removeFaceResPath();
        mFaceHelperImpl.setmSurfaceView(newSurfaceView);
        // On the first camera start, posts to the main thread to clear the surface background to
        // transparent. isStartPreview keeps this from happening more than once.
        mFaceHelperImpl.setCameraListener(new OnCameraListener() {
            @Override
            public void onCameraStarted() {
                if (!isStartPreview) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.setBackground(newSurfaceView, ActivityCompat.getDrawable(VideoRecordActivity.this, android.R.color.transparent));
                        }
                    });

                    isStartPreview = true;
                }
            }
        });
        // The camera only starts once a surface exists and stops when it is destroyed, so leaving
        // and returning to the screen restarts capture through these callbacks.
        newSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mFaceHelperImpl == null) {
                    return;
                }
                // adjustUI runs on every surface creation, but its toolbar setup only runs on the
                // first.
                adjustUI();
                mFaceHelperImpl.startCamera();
                if (!hasInitVideoConfig) {
                    // NV21 frames at the fixed input size are what the YUV callback below forwards
                    // to the studio.
                    mFaceHelperImpl.setOutputs(true, "nv21", IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
                    mFaceHelperImpl.changeSoft(newfuNum);
                    mFaceHelperImpl.changeBeauty_MV(dayanNum, shoulianNum, cheekNum, jawNum);
                    hasInitVideoConfig = true;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Keeps the helper's render size in step with the surface, including after
                // adjustUI changes the surface's layout params.
                if (mFaceHelperImpl != null) {
                    mFaceHelperImpl.setSize(width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Capture stops before the camera is released, so no frame is produced after
                // release.
                if (mFaceHelperImpl != null) {
                    mFaceHelperImpl.stopCapture();
                    mFaceHelperImpl.releaseCamera();
                }
            }
        });
        // Ignores the reported width and height and labels each frame with the fixed input size.
        // pushVideoData drops frames until the start button has created the studio.
        mFaceHelperImpl.setYuvOutput(new FaceHelperFaceImpl.YUVOutput() {
            @Override
            public void yuvDataCreated(int outindexprocess, byte[] yuvData, int width,
                                       int height) {
                pushVideoData(yuvData, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, false);
            }
        });
    }

    /**
     * Sizes the preview to 16:9 and centers it. For example, a 2160x1080 display (ratio 2.0 > 1.8)
     * gets width 1080*16/9 = 1920 with 120 px side margins. A 1920x1200 display (ratio 1.6 < 1.7)
     * gets height 1920*9/16 = 1080, letterboxed. A 1920x1080 display (about 1.78) keeps the layout
     * size.
     */
    private void adjustUI() {
        int height = DisplayUtils.getDisplayHeight(this);
        int width = DisplayUtils.getDisplayWidth(this);

        final RelativeLayout.LayoutParams faceMatchParams = new RelativeLayout.LayoutParams(width, height);
        faceMatchParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFaceMatch.setLayoutParams(faceMatchParams);

        RelativeLayout.LayoutParams countDownParams = (RelativeLayout.LayoutParams) countDownView.getLayoutParams();
        // Places the countdown 24% down the display, for example 259 px on a 1080-high screen. The
        // letterbox branch below recomputes it from the reduced height.
        countDownParams.topMargin = (int) (0.24 * height);
        countDownView.setLayoutParams(countDownParams);

        float radio = (float) width / height;
        if (radio > 1.8) {
            int maxWidth = DisplayUtils.getDisplayWidth(this);
            width = height * 16 / 9;
            rootView.setBackgroundColor(ActivityCompat.getColor(this, android.R.color.black));
            final RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(width, height);
            surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The new surface size is posted rather than set directly, so it is applied after this
            // surface callback returns.
            newSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                    newSurfaceView.setLayoutParams(surfaceParams);
                }
            });

            RelativeLayout.LayoutParams recordScrollParams = (RelativeLayout.LayoutParams) mRecordHorizontalScrollview.getLayoutParams();
            // The margin (maxWidth - width) / 2 lines the scroll view, lyrics and toolbar up with
            // the pillarboxed preview; in the 2160 px example it is 120.
            recordScrollParams.rightMargin = (maxWidth - width) / 2;
            mRecordHorizontalScrollview.setLayoutParams(recordScrollParams);
            RelativeLayout.LayoutParams lyricParams = (RelativeLayout.LayoutParams) lyricLayout.getLayoutParams();
            lyricParams.leftMargin = (maxWidth - width) / 2;
            lyricParams.rightMargin = (maxWidth - width) / 2;
            lyricLayout.setLayoutParams(lyricParams);
            RelativeLayout.LayoutParams toolBarParams = (RelativeLayout.LayoutParams) mToolBar.getLayoutParams();
            toolBarParams.leftMargin = (maxWidth - width) / 2;
            toolBarParams.rightMargin = (maxWidth - width) / 2;
            mToolBar.setLayoutParams(toolBarParams);

            // The face-match hint is resized to the preview area so its image lines up with the
            // visible camera picture.
            final RelativeLayout.LayoutParams faceMatchParams1 = new RelativeLayout.LayoutParams(width, height);
            faceMatchParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            mFaceMatch.setLayoutParams(faceMatchParams1);
        }
        if (radio < 1.7) {
            rootView.setBackgroundColor(ActivityCompat.getColor(this, android.R.color.black));
            height = width * 9 / 16;
            final RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(width, height);
            surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            newSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                    newSurfaceView.setLayoutParams(surfaceParams);
                }
            });
            final RelativeLayout.LayoutParams faceMatchParams1 = new RelativeLayout.LayoutParams(width, height);
            faceMatchParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            mFaceMatch.setLayoutParams(faceMatchParams1);

            RelativeLayout.LayoutParams countDownParams2 = (RelativeLayout.LayoutParams) countDownView.getLayoutParams();
            countDownParams2.topMargin = (int) (0.24 * height);
            countDownView.setLayoutParams(countDownParams2);
        }

        // The toolbar, title, back handler and start controls are set up only once, even though
        // adjustUI runs on every surfaceCreated.
        if (isFirstEnter) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            ((TextView) findViewById(R.id.toolbar_title)).setText(mSong.name);
            ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.btn_back);
            ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar back arrow goes through the same exit dialog as the hardware
                    // back key.
                    quit();
                }
            });

            mControlLayout.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);
            isFirstEnter = false;
        }
    }

    /**
     * Forwards the whole frame buffer with its length. Until the studio exists the frame is
     * dropped.
     */
    public void pushVideoData(byte[] data, int width, int height, int flags, long timestamp, boolean isKeyFrame) {
        if (mSongStudio != null) {

            mSongStudio.pushVideoData(data, data.length, width, height, flags, timestamp, isKeyFrame);
        }
    }

    /**
     * True when either slice boundary is set; both are 0 when no slice is in use.
     */
    private boolean isSlice() {
        return (startTime != 0 || endTime != 0);
    }


    private void setListeners() {

        // Tapping the overlay closes the filter and face panels and restores the controls. Before
        // the first start it shows the start button; afterwards it shows the pause/re-record row.
        mRecordHorizontalScrollview.setOnClickListener(v -> {
            mRecordHorizontalScrollview.setVisibility(View.GONE);
            mFilterContentLayout.setVisibility(View.GONE);
            changeFaceParent.setVisibility(View.GONE);
            mToolBar.setVisibility(View.VISIBLE);
            mControlLayout.setVisibility(View.VISIBLE);
            pauseAndRecord.setVisibility(View.GONE);
            if (!isStartBtnClick) {
                startLayout.setVisibility(View.VISIBLE);
            } else {
                pauseAndRecord.setVisibility(View.VISIBLE);
            }
        });

        // The empty click listener makes the content area clickable, so taps inside it do not
        // reach the overlay's close handler.
        mFilterContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mCameraSwitch.setOnClickListener(v -> switchCamera());

        mRecordFilter.setOnClickListener(v -> {
            mRecordHorizontalScrollview.setVisibility(View.VISIBLE);
            mFilterContentLayout.setVisibility(View.VISIBLE);
            setGoneAdvancedSetting();
            mControlLayout.setVisibility(View.GONE);
            pauseAndRecord.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
        });

        // The face-change button is hidden, so the panel is not reachable from this screen's
        // controls.
        mRecordChangeFace.setVisibility(View.GONE);
        mRecordChangeFace.setOnClickListener(v -> showOrDismissChangeFaceView());

        // Each top button passes its current level so the level row highlights the stored choice
        // when it is reselected.
        mBtnNenFu.setOnClickListener(v -> setBottomBtn(v, newfuNum));

        mBtnDaYan.setOnClickListener(v -> setBottomBtn(v, dayanNum));

        // The face-shape button swaps the sixth level button for the advanced entry; setBottomBtn
        // swaps them back for the other buttons.
        mBtnShouLian.setOnClickListener(v -> {
            setBottomBtn(v, shoulianNum);
            newfu5.setVisibility(View.GONE);
            gaoji.setVisibility(View.VISIBLE);
        });

        newfu0.setOnClickListener(v -> setNumBtn(0));

        newfu1.setOnClickListener(v -> setNumBtn(1));

        newfu2.setOnClickListener(v -> setNumBtn(2));

        newfu3.setOnClickListener(v -> setNumBtn(3));

        newfu4.setOnClickListener(v -> setNumBtn(4));

        newfu5.setOnClickListener(v -> setNumBtn(5));

        // Index 6 makes setNumBtn apply the stored cheek and jaw values, then the slider panel
        // opens.
        gaoji.setOnClickListener(v -> {
            setNumBtn(6);
            setVisibleAdvancedSetting();
        });
        startBtn.setOnClickListener(v -> prepareRecord());

        ivMore.setOnClickListener(v -> feedback());

        recordStop.setOnClickListener(v -> recordStopAndStart());

        reRecord.setOnClickListener(v -> rerecord());


        // Acts only after start was pressed, with no panel open and no countdown pending. Each tap
        // shows the controls and disposes the previous timer. While the studio status is 3 it
        // starts a new 1-second interval that hides the controls on tick 6, about six seconds
        // after the latest tap, because ticks start at 0.
        rootView.setOnInterceptListener(new RecordRootView.OnInterceptListener() {
            @Override
            public void onIntercept() {
               if(isStartBtnClick && mRecordHorizontalScrollview.getVisibility()!= View.VISIBLE && !isTimerBegin){
                   showControls();
                   if (disposable != null) {
                       if (!disposable.isDisposed()) {
                           disposable.dispose();
                           disposable = null;
                       }
                   }
                   if(null != mSongStudio && mSongStudio.status == 3 ){
                       disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                               .subscribeOn(Schedulers.io())
                               .observeOn(AndroidSchedulers.mainThread())
                               .subscribe(new Consumer<Long>() {
                                   @Override
                                   public void accept(Long aLong) throws Exception {
                                       if (aLong == 6) {
                                           hideControls();
                                           disposable.dispose();
                                           disposable=null;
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
     * Order matters: the background thread and surface come first, then the face panel and the
     * duration probe, and initVideo comes last because it registers the surface callbacks that
     * start the camera.
     */
    private void songCheckOK() {
        startBackHandler();
        newSurfaceView.setVisibility(View.VISIBLE);
        initViewChangeFace();
        initTotalTime();
        initVideo();
    }

    /**
     * prepare runs synchronously on this thread, and its exceptions are printed and ignored. The
     * duration is read in the prepared listener. While totalTime stays below 1000 ms,
     * updateSchedule keeps replacing it with the studio's own duration.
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
            public void onPrepared(MediaPlayer player) {
                duration = player.getDuration();
                totalTime = duration;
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
     * Turns lyric sentence indices into slice times in milliseconds. A negative index or no loaded
     * lyric tells the studio not to slice and only resets the lyric view. The studio must already
     * exist, which is why this is only reached from startRecord(0) after initSongStudio.
     */
    public void setSlice(int start, int end) {
        try {
            if (start < 0 || end < 0 || LyricManager.getInstance().getCurrentLyric() == null) {
                mSongStudio.setSlice(false, startTime, endTime);
                mLyricView.resetLyci(start, end);
                return;
            }
            List<LyricHelper.LyricSentence> sentences = mLyricView.getAllRealSentences();
            // Nothing changes unless the list has more than end entries, so an end index past the
            // lyric leaves the previous times in place.
            if (null != sentences && sentences.size() > end) {
                startTime = sentences.get(start).getTimeStart();
                // A sentence without a last word ends at its own start time; otherwise at its last
                // word's begin time.
                if (sentences.get(end).getLastWord() == null) {
                    endTime = sentences.get(end).getTimeStart();
                } else {
                    endTime = sentences.get(end).getLastWord().getTimeBegin();
                }

                // OFFSET_TIME is the lead-in before the slice start, capped at 6000 ms. For
                // example, startTime 4000 gives 4000 and startTime 20000 gives 6000.
                KShareApplication.OFFSET_TIME = 6000;
                if (startTime < KShareApplication.OFFSET_TIME) {
                    KShareApplication.OFFSET_TIME = startTime;
                } else {
                    KShareApplication.OFFSET_TIME = 6000;
                }
                // The lyric seek lead is 1000 ms unless OFFSET_TIME is smaller. For example,
                // startTime 500 makes both 500.
                mSong.lyricSeekTime = 1000;
                if (mSong.lyricSeekTime > KShareApplication.OFFSET_TIME) {
                    mSong.lyricSeekTime = (int) KShareApplication.OFFSET_TIME;
                }

                // endTime is pushed out to at least startTime + totalTime, so a slice is never
                // shorter than the current total.
                if (endTime < startTime + totalTime) {
                    endTime =startTime + totalTime;
                }

                // The tail after the slice is duration - endTime when more sentences follow,
                // otherwise 3000. It is capped at 3000 and a negative tail adds nothing. For
                // example, duration 60000 and endTime 58500 add 1500.
                long delay = end + 1 < sentences.size() ? (duration - endTime) : 3000;
                if (delay > 3000) {
                    delay = 3000;
                }
                endTime += delay < 0 ? 0 : delay;

                mLyricView.resetLyci(start, end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Routes success and failure callbacks from the helper to this activity's faceMatch methods.
     */
    public void setFaceMatchPoints() {
        mFaceHelperImpl.setFaceMatchListener(this);
    }

    /**
     * Runs the success fade whether or not recording has started.
     */
    @Override
    public void faceMatchSuccess() {
        if (!isStartBtnClick) {
            faceMatchAnim();
        }else {
            faceMatchAnim();
        }
    }

    /**
     * Shows the success image and fades it from opaque to transparent over 500 ms, then hides it.
     * isFaceMatchAnim blocks a restart until a failure callback clears it.
     */
    private void faceMatchAnim() {
        if (!isFaceMatchAnim) {
            mFaceMatch.setVisibility(View.VISIBLE);
            mFaceMatch.setImageResource(R.drawable.img_face_match_success);
            isFaceMatchAnim = true;
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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
            mFaceMatch.startAnimation(alphaAnimation);
        }
    }

    /**
     * Guarded by isStartRecord and isStopped, so repeated presses and paused states do nothing. It
     * shows the record row and enlarges the lyrics, then starts a 5-step countdown. That countdown
     * resumes the studio when mStartClickNum is positive, and otherwise starts a fresh recording.
     */
    private void startRecord() {
        if (!isStartRecord && !isStopped) {
            isStartRecord = true;
            if (mLyricView != null) {
                mLyricView.setAlpha(1.0f);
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
        }
    }

    /**
     * Each failure callback leaves its hint image visible until a later success fade hides it, and
     * re-arms that fade.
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
        mFaceMatch.setImageResource(R.drawable.img_face_match_scale_big);
        isFaceMatchAnim = false;
    }

    @Override
    public void faceMatchFailScaleTooBig() {
        mFaceMatch.setVisibility(View.VISIBLE);
        mFaceMatch.setImageResource(R.drawable.img_face_match_scale_small);
        isFaceMatchAnim = false;
    }


    /**
     * Set once the start button is pressed. It decides whether closing panels shows the start
     * button or the pause/re-record row, and it gates the tap-to-show handler.
     */
    private boolean isStartBtnClick = false;

    /**
     * Ensures the surface background is cleared only on the first camera start.
     */
    private boolean isStartPreview = false;

    /**
     * Counts pause/resume presses since the last finished countdown. A positive value makes the
     * countdown resume instead of starting over; the resume path resets it to 0.
     */
    private int mStartClickNum = 0;

    /**
     * Kept in a field so onPause and the phone receiver can remove the pending countdown step.
     */
    private Runnable countDownRunnable;

    /**
     * True while a countdown is pending. It blocks the tap-to-show handler and the re-record
     * dialog's actions.
     */
    private boolean isTimerBegin = false;


    /**
     * Makes adjustUI configure the toolbar only on its first run.
     */
    private boolean isFirstEnter = true;

    /**
     * The studio is created before the countdown starts because startRecord(0), reached when the
     * countdown ends, slices and records through it. The lyric download also starts here, so the
     * text can arrive during the countdown.
     */
    private void prepareRecord() {
        isStartBtnClick = true;
        startLayout.setVisibility(View.GONE);
        initSongStudio();
        initLyricData();
        startRecord();

        // 预先下载mv相关资源
        MVDownloadUtils.startDownloadMVFontAndGuideVideo();
    }

    /**
     * Hides the controls, shows the first image (five when time is 5, otherwise three) and plays a
     * 500 ms pop animation. The runnable then steps every second. With time 5 the images go 5, 4,
     * 3, 2, 1 and recording starts 5 s after the call. With time 3 they go three, two, one and
     * recording starts at 3 s.
     */
    private void timerBeginRecord(boolean isResume, int time) {
        isTimerBegin = true;
        hideControls();
        countDownView.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(countDownView, "alpha", new float[]{0.9f, 1.0f, 0.0f}).setDuration(500);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(countDownView, "scaleX", new float[]{1, 1.2f, 0.0f}).setDuration(500);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(countDownView, "scaleY", new float[]{1, 1.2f, 0.0f}).setDuration(500);
        alphaAnim.start();
        scaleXAnim.start();
        scaleYAnim.start();
        if (time == 5) {
            countDownView.setImageResource(R.drawable.bg_record_five);
        } else {
            countDownView.setImageResource(R.drawable.bg_record_three);
        }
        countDownRunnable = new Runnable() {
            private int time2 = time;

            @Override
            public void run() {
                time2--;
                if (time2 == 4) {
                    countDownView.setImageResource(R.drawable.bg_record_four);
                    mHandler.postDelayed(this, 1000);
                } else if (time2 == 3) {
                    countDownView.setImageResource(R.drawable.bg_record_three);
                    mHandler.postDelayed(this, 1000);
                } else if (time2 == 2) {
                    countDownView.setImageResource(R.drawable.bg_record_two);
                    mHandler.postDelayed(this, 1000);
                } else if (time2 == 1) {
                    countDownView.setImageResource(R.drawable.bg_record_one);
                    mHandler.postDelayed(this, 1000);
                } else {
                    // On reaching zero it stops rescheduling. The resume path resumes the studio
                    // and button and resets the click count; the fresh path starts a new
                    // recording. If the activity is finishing it stops without touching the studio
                    // and leaves isTimerBegin set.
                    hideControls();
                    if (isFinishing()) {
                        return;
                    }
                    countDownView.setVisibility(View.GONE);
                    mHandler.removeCallbacks(this);
                    if (isResume) {
                        resumeSongStudio();
                        resumeRecordUI();
                        mStartClickNum = 0;
                    } else {
                        startRecord(0);
                    }

                    isTimerBegin = false;
                }

                // The pop animation is replayed after every step, including the final one, where
                // it fades the last image out.
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(countDownView, "alpha", new float[]{0.9f, 1.0f, 0.0f}).setDuration(500);
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(countDownView, "scaleX", new float[]{1, 1.2f, 0.0f}).setDuration(500);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(countDownView, "scaleY", new float[]{1, 1.2f, 0.0f}).setDuration(500);
                alphaAnim.start();
                scaleXAnim.start();
                scaleYAnim.start();
            }
        };

        // The first step runs one second after the initial image appears.
        mHandler.postDelayed(countDownRunnable, 1000);
    }


    /**
     * The 6-second hide timer started by the tap interceptor. It is disposed by a user pause, by
     * the next tap and in onDestroy.
     */
    private Disposable disposable;

    /**
     * Last non-zero played time from the progress loop. The finish handler replaces it with a
     * length derived from the recorded PCM file's size when that file exists.
     */
    private long recordMillSeconds = 0;


    /**
     * With 0, it applies the lyric slice, tells the studio to slice from 0 to totalTime in seconds
     * (for example 215000 ms becomes 215.0) with no start delay, and records. Any other value only
     * runs a countdown of that length.
     */
    private void startRecord(int startTime) {
        if (startTime == 0) {
            setSlice(startLine, endLine);

            mSongStudio.setSlice(true, 0.0, totalTime / 1000.0f);
            mSongStudio.setStartDelay(0);
            callerRecord();
        } else {
            timerBeginRecord(false, startTime);
        }
    }

    /**
     * If the studio status is already 5 it begins at once. Otherwise it installs a listener that
     * begins when status 5 is reported and calls stopLocal(false). Either way resumeRecord(true)
     * refreshes only the button and status text.
     */
    private void callerRecord() {
        if (mSongStudio != null) {
            if (mSongStudio.status == 5) {
                beginRecord();

                mSongStudio.startLocalSliceVideo(mSong.getRecordFileURL(), 0, 0);
            } else {
                mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
                    @Override
                    public int onStatusChanged(int changeTo) {
                        if (changeTo == 5) {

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
    }

    /**
     * The more button is hidden through runOnUiThread, so the view change is applied on the main
     * thread whichever thread calls this.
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
        // Replaces any earlier listener. Outside a re-record, the first status 5 sends
        // RECORD_FINISH once and returns -1. During a re-record, status 5 is ignored until another
        // status clears isClickRecord.
        mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
            @Override
            public int onStatusChanged(int changeTo) {
                if (!isClickRecord) {
                    if (changeTo == 5) {
                        if (!isFinished) {
                            isFinished = true;
                            handleMessage(RECORD_FINISH);
                        }
                        return -1;
                    }
                } else {
                    if (changeTo != 5) {
                        isClickRecord = false;
                    }
                }
                return 0;
            }
        });
        // Reset after the listener is installed, so this recording's first status 5 is the one
        // that finishes it.
        isFinished = false;
        mSongStudio.headsetPlug(false);
        mSongStudio.setHaveMic(songStudioHaveMic);
        playLyric();
        // Removing before posting keeps a single progress loop even after a re-record begins
        // again.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);

    }

    private void resumeRecord() {
        resumeRecord(false);
    }

    /**
     * true means the studio is already starting, so only the UI changes. Otherwise, status 4 gets
     * a 5-step countdown before resuming, and any other status resumes immediately.
     */
    private void resumeRecord(boolean startRecord) {
        if (startRecord) {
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
     * Acts only when the studio status is 3. The button switches to its start look only if it is
     * not already selected, so repeated pauses do not redo the drawable work. The lyrics pause
     * together with the studio.
     */
    private void pauseRecord() {
        if (mSongStudio != null && mSongStudio.status == 3) {
            if (!recordStop.isSelected()) {
                recordStop.setSelected(true);
                Drawable drawable =getResources().getDrawable(R.drawable.record_btn_start);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                recordStop.setCompoundDrawables(null, drawable, null, null);
                recordStop.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
                recordStop.setText(getResources().getString(R.string.start));
                recordStatus.setText(getResources().getString(R.string.pausing));
                recordStatusIcon.setImageResource(R.drawable.icon_record_status_stop);
            }
            pauseLyric();
            mSongStudio.pause();
        }
    }

    /**
     * The button's drawable and text are swapped back only if it was selected; the status text and
     * icon are always set to recording.
     */
    private void resumeRecordUI() {
        if (recordStop.isSelected()) {
            recordStop.setSelected(false);
           Drawable drawable = getResources().getDrawable(R.drawable.record_btn_stop);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            recordStop.setCompoundDrawables(null, drawable, null, null);
            recordStop.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
            recordStop.setText(getResources().getString(R.string.pause));
        }
        recordStatus.setText(getResources().getString(R.string.record_recording));
        recordStatusIcon.setImageResource(R.drawable.icon_recording_status);
    }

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
     * Posts through mHandler so RECORD_FINISH is handled on the main thread. It does nothing after
     * onDestroy has nulled the handler.
     */
    private void handleMessage(int action) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = action;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * Called every 50 ms while the status is 3 or 4. It refreshes totalTime from the studio while
     * it is under 1000 ms. With a slice end set it uses endTime - startTime and lowers OFFSET_TIME
     * to startTime when that is smaller.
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

        long time = mSongStudio.playedTime();

        // A zero reading keeps the previous value, so a momentary zero does not reset the recorded
        // length.
        if (time != 0) {
            recordMillSeconds = time;
        }

        if (endTime > 0) {
            // The first time the played time reaches the studio's start delay, the local file
            // output starts, once, as recorded by hasCallSaveLocal.
            if (mSongStudio.isSlice && !mSongStudio.hasCallSaveLocal) {
                if (time - mSongStudio.mStartDelay >= 0) {
                    mSongStudio.hasCallSaveLocal = true;
                    if (mSongStudio.mRtmpClient instanceof LocalRtmpClient)
                        ((LocalRtmpClient) mSongStudio.mRtmpClient).startLocalFile();
                }
            }

            // The lyric position is the slice start plus played time minus the seek lead. For
            // example, startTime 20000, lead 1000 and time 5000 give 24000; a time of 500 holds
            // the lyric at 20000.
            if (time - mSong.lyricSeekTime < 0) {
                LyricController.getInstance().updateByTime(startTime, !isLowLatency);
            } else {
                LyricController.getInstance().updateByTime(startTime + time - mSong.lyricSeekTime, !isLowLatency);
            }

            String timeInfo = UIUtil.getInstance().toTime(time) + " / " + UIUtil.getInstance().toTime(totalTime);
            recordTime.setText(timeInfo);
        } else {
            // Without a slice end, the lyric follows the played time directly.
            mLyricView.setOnstartDrawWordTime(0);
            LyricController.getInstance().updateByTime(time, !isLowLatency);

            String timeInfo = UIUtil.getInstance().toTime(time) + " / " + UIUtil.getInstance().toTime(totalTime);
            recordTime.setText(timeInfo);
        }
    }


    /**
     * At status 3 it cancels the hide timer and pauses as a user stop. At status 4 it clears
     * isStopped and increments the click count, so startRecord resumes after a countdown. Any
     * other status is ignored.
     */
    private void recordStopAndStart() {

        if (mSongStudio.status == 3) {
            if(null != disposable && !disposable.isDisposed()){
                disposable.dispose();
                disposable=null;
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
     * Pauses as soon as the dialog is shown. Any button other than 102, and dismissal, resume
     * unless a countdown is pending. 102 stops the progress loop, marks a re-record, resets the
     * time label and lyrics to 0, swaps in a no-op listener, pauses if status is 3 and calls
     * startRecord. Whether that countdown resumes or restarts depends on mStartClickNum.
     */
    private void showReRecordDialog() {
        String info = getString(R.string.rerecord_alert_info);

        MMAlert.showMyAlertDialog(this, getString(R.string.rerecord_item), info, R.string.rerecord_item, R.string.cancel, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if (whichButton != 102) { // Button Cancel

                    if (isTimerBegin) {
                        return;
                    }

                    resumeRecord();
                } else { // Button OK
                    if (isTimerBegin) {
                        return;
                    }

                    mHandler.removeCallbacks(mUpdateTimeTask);

                    // isClickRecord keeps beginRecord's listener from finishing on the status 5
                    // produced while the studio restarts.
                    isClickRecord = true;

                    isStartRecord = false;

                    isStopped = false;

                    isReRecord = true;

                    startTime = 0;
                    LyricController.getInstance().updateByTime(startTime, !isLowLatency);

                    String timeInfo = UIUtil.getInstance().toTime(startTime) + " / " + UIUtil.getInstance().toTime(totalTime);
                    recordTime.setText(timeInfo);
                    recordStatus.setText(getResources().getString(R.string.pausing));
                    recordStatusIcon.setImageResource(R.drawable.icon_record_status_stop);

                    if (mSongStudio != null && mSongStudio.status == 3) {
                        mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
                            @Override
                            public int onStatusChanged(int changeTo) {
                                return 0;
                            }
                        });
                        pauseRecord();
                    }
                    startRecord();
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
    }


    /**
     * Always stops a previous thread first, so calling this twice leaves a single background
     * looper.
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
     * An empty path removes the current face resource. A path whose file does not exist is ignored
     * and the current face stays.
     */
    private void changeFace(String path) {

        if (TextUtils.isEmpty(path)) {
            mFaceHelperImpl.removeFaceResPath();
            return;
        }

        File f = new File(path);
        if (!f.exists()) {
            return;
        }
        if (mFaceHelperImpl != null) {
            mFaceHelperImpl.setFaceResPath(f);
        }
    }

    /**
     * Saves the new camera id under "camera_id" after switching. Exceptions are printed and
     * swallowed, so a failed switch leaves the screen running.
     */
    private void switchCamera() {
        try {
            if (mFaceHelperImpl != null) {
                mFaceHelperImpl.switchCamera();
                PreferencesUtils.savePrefInt(this, "camera_id", mFaceHelperImpl.getmCurrentCameraId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during field initialization on the main thread, so messages and the countdown and
     * progress runnables run on the main looper.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Works on a clone of the song, falling back to the original if cloning is
                // refused. It copies the line range and lyric in, logs the audio parameters, and
                // sizes the recording from the PCM file length. It launches MVActivity with the
                // sync time converted to milliseconds, pitch and totalTime. The studio is
                // destroyed only after launch, because launch reads from it.
                case RECORD_FINISH:
                    try {
                        if (!isFinishing()) {
                            Song song;
                            try {
                                song = (Song) mSong.clone();
                            } catch (CloneNotSupportedException e) {
                                song = mSong;
                            }
                            song.startLine = startLine;
                            song.endLine = endLine;
                            song.lyricContent = lyricContent;
                            new Event().uploadAudioLog(song.uuid, nativeSampleBufSize, nativeSampleRate, mSongStudio.getSyncTime() + "");
                            StreamDescription streamDescription = new StreamDescription(Integer.parseInt(nativeSampleRate), 2, 1);
                            try {
                                File fileTmp = new File(BaseSongStudio.RecordFilePath);
                                if (fileTmp.exists()) {
                                    long lPcmSize = fileTmp.length();
                                    recordMillSeconds = streamDescription.getMillsByByte(lPcmSize);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MVActivity.launch(VideoRecordActivity.this, mSong, song, streamDescription, streamDescription.getMillsByFrame(mSongStudio.getSyncTime()), mSongStudio.getPitch(), totalTime);

                            destroySongStudio();
                            VideoRecordActivity.this.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /**
     * Closes the advanced panel and puts the sixth level button back. If the tapped button was not
     * already selected, it becomes the only selected one and its stored level is applied.
     */
    private void setBottomBtn(View v, int num) {
        setGoneAdvancedSetting();
        gaoji.setVisibility(View.GONE);
        newfu5.setVisibility(View.VISIBLE);
        if (!v.isSelected()) {
            mBtnNenFu.setSelected(false);
            mBtnDaYan.setSelected(false);
            mBtnShouLian.setSelected(false);
            gaoji.setSelected(false);

            v.setSelected(true);
            setNumBtn(num);
        }
    }

    /**
     * Applies num to whichever top button is selected and saves it. For the face-shape button,
     * index 6 applies the stored cheek and jaw values and moves the sliders to them, while other
     * indices go to changeBeautyFaceShapeCHIN. The child at index num in the level row is
     * highlighted and every other child is cleared.
     */
    private void setNumBtn(int num) {
        mNewFuScrollView.setVisibility(View.VISIBLE);
        mBtnTitle.setVisibility(View.VISIBLE);
        if (mBtnNenFu.isSelected()) {
            mBtnTitle.setText(getResources().getString(R.string.nen_fu));
            newfuNum = num;
            changeBeautiful(num);
        } else if (mBtnDaYan.isSelected()) {
            mBtnTitle.setText(getResources().getString(R.string.da_yan));
            dayanNum = num;
            if (mFaceHelperImpl != null) {
                mFaceHelperImpl.changeBeautyFaceShapeEYES(num);
            }
            PreferencesUtils.savePrefInt(this, "key_dayan", num);
        } else if (mBtnShouLian.isSelected()) {
            mBtnTitle.setText(getResources().getString(R.string.shou_lian));
            shoulianNum = num;
            if (shoulianNum == 6) {
                if (mFaceHelperImpl != null) {
                    mFaceHelperImpl.changeBeautyFacePositionCheek_MV(cheekNum);
                    mFaceHelperImpl.changeBeautyFacePositionJaw_MV(jawNum);
                    mBtnSeekBarCheek.setProgress(cheekNum);
                    mBtnSeekBarJew.setProgress(jawNum);
                }
            } else {
                if (mFaceHelperImpl != null) {
                    mFaceHelperImpl.changeBeautyFaceShapeCHIN(num);
                }
            }
            PreferencesUtils.savePrefInt(this, "key_shoulian", num);
        }

        for (int i = 0; i < mNewFuLayout.getChildCount(); i++) {
            if (i == num) {
                mNewFuLayout.getChildAt(i).setSelected(true);
            } else {
                mNewFuLayout.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * Skips a repeat of the last level; otherwise applies it to the helper when present and saves
     * it under "key_nenfu".
     */
    public void changeBeautiful(int beautifulValue) {
        if (mLastBeautiful == beautifulValue) {
            return;
        }
        mLastBeautiful = beautifulValue;
        if (mFaceHelperImpl != null) {
            mFaceHelperImpl.changeSoft(beautifulValue);
        }
        PreferencesUtils.savePrefInt(VideoRecordActivity.this, "key_nenfu", beautifulValue);
    }


    /**
     * Listeners are reinstalled each time the panel opens. fromUser is ignored, so programmatic
     * setProgress calls, such as those in setNumBtn, also save, relabel and apply the value.
     */
    private void setVisibleAdvancedSetting() {
        mRLFilterTop.setVisibility(View.GONE);
        mRLAdvancedSetting.setVisibility(View.VISIBLE);

        tvAdvancedBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGoneAdvancedSetting();
            }
        });

        mBtnSeekBarCheek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cheekNum = progress;
                PreferencesUtils.savePrefInt(VideoRecordActivity.this, "key_cheek", cheekNum);
                String cheek = progress + "%";
                tvCheekNumber.setText(cheek);
                if (mFaceHelperImpl != null) {
                    mFaceHelperImpl.changeBeautyFacePositionCheek_MV(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mBtnSeekBarJew.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                jawNum = progress;
                PreferencesUtils.savePrefInt(VideoRecordActivity.this, "key_jaw", jawNum);
                String jew = progress + "%";
                tvJewNumber.setText(jew);
                if (mFaceHelperImpl != null) {
                    mFaceHelperImpl.changeBeautyFacePositionJaw_MV(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setGoneAdvancedSetting() {
        mRLFilterTop.setVisibility(View.VISIBLE);
        mRLAdvancedSetting.setVisibility(View.GONE);
    }


    /**
     * Builds a 3-column face panel. Choosing an item updates the button icon and the song's face
     * id. A finished face file is stored in LAST_FACE_PATH and applied through changeFace.
     */
    private void initViewChangeFace() {
        mChangeFaceView = new ChangeFaceView(this);
        mChangeFaceView.setSpanCount(3);
        mChangeFaceView.setFaceViewOrientation(1);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        changeFaceParent.removeAllViews();
        changeFaceParent.addView(mChangeFaceView, lp);
        mChangeFaceView.setFaceChangeClick(new ChangeFaceView.ChangeFaceClick() {

            @Override
            public void onItemClick(ChangeFaceList.Content.Result.Face.Zip zip) {
                faceChange(zip);
            }

            @Override
            public void onFaceChange(String filePath) {
                LAST_FACE_PATH = filePath;

                changeFace(filePath);
            }
        });
        mChangeFaceView.setFragmentManager(getSupportFragmentManager());
        mChangeFaceView.init();
    }


    /**
     * With an icon, loads it into the button and records the zip id on the song. Otherwise it
     * shows the default icon, and clears the song's face id only while no studio has been created
     * yet.
     */
    public void
    faceChange(ChangeFaceList.Content.Result.Face.Zip zip) {
        if (zip != null && !TextUtils.isEmpty(zip.icon)) {
            GlideApp.with(this).load(zip.icon).placeholder(R.drawable.change_face_def_icon).into(mRecordChangeFace);
            mSong.isUseFace = zip.id;
        } else {
            mRecordChangeFace.setImageResource(R.drawable.luzhi_change_face_icon);
            if (mSongStudio == null) {
                mSong.isUseFace = "";
            }

        }
    }

    /**
     * Opening the face panel also shows its overlay and hides the controls; closing it hides only
     * the panel.
     */
    private void showOrDismissChangeFaceView() {
        if (changeFaceParent.getVisibility() == View.GONE) {
            mRecordHorizontalScrollview.setVisibility(View.VISIBLE);
            changeFaceParent.setVisibility(View.VISIBLE);
            hideControls();

        } else {
            changeFaceParent.setVisibility(View.GONE);
        }
    }


    /**
     * Seven entries, with a null entry before cancel. Positions 1 to 3 send a report for the
     * accompaniment with a different report type each. Positions 0 and 4 only show the success
     * toast.
     */
    private void feedback() {
        List<DialogManager.ItemInfo> mItems = new ArrayList<DialogManager.ItemInfo>() {
            {
                add(new DialogManager.ItemInfo(0,
                        getResources().getString(R.string.song_studio_feedback1)));
                add(new DialogManager.ItemInfo(1,
                        getResources().getString(R.string.song_studio_feedback2)));
                add(new DialogManager.ItemInfo(2,
                        getResources().getString(R.string.song_studio_feedback3)));
                add(new DialogManager.ItemInfo(3,
                        getResources().getString(R.string.song_studio_feedback4)));
                add(new DialogManager.ItemInfo(4,
                        getResources().getString(R.string.song_studio_feedback5)));
                add(null);
                add(new DialogManager.ItemInfo(5, getResources()
                        .getString(R.string.cancel)));
            }
        };

        DialogManager.showSelectGroupDialog(this, mItems, 1, new DialogManager.OnClickListener() {

            @Override
            public void onItemClick(int position, String result, DialogManager.ItemInfo item) {

                switch (position) {
                    case 0:
                        Toaster.showShortToast(getResources().getString(R.string.feedback_success));
                        break;
                    case 1:
                        new Report().reportBanZou(mSong.bzid, mSong.name, result,
                                APIKey.APIKey_Report_Banzou_Lowquality);
                        Toaster.showShortToast(getResources().getString(R.string.feedback_success));
                        break;
                    case 2:
                        new Report().reportBanZou(mSong.bzid, mSong.name, result,
                                APIKey.APIKey_Report_Lyrc_Error);
                        Toaster.showShortToast(getResources().getString(R.string.feedback_success));
                        break;
                    case 3:
                        new Report().reportBanZou(mSong.bzid, mSong.name, result,
                                APIKey.APIKey_Report_Lyrc_Unalign);
                        Toaster.showShortToast(getResources().getString(R.string.feedback_success));
                        break;
                    case 4:
                        Toaster.showShortToast(getResources().getString(R.string.feedback_success));
                        break;
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }


    /**
     * Ignores responses when the screen is finishing, when a lyric is already held, or when the
     * song is gone. Encoded songs are decoded with ACDec, others as UTF-8. The text becomes the
     * current lyric, with the eigen path if known. The view is bound on success; on failure it
     * shows an error.
     */
    private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {
        @Override
        public void requestFinished(KHttpRequest request) {

            if (isFinishing()) {
                return;
            }

            byte[] bys = request.getResponseData();
            if (!TextUtils.isEmpty(lyricContent)) {
                return;
            }
            if (mSong == null) {
                return;
            }
            try {
                lyricContent = new String(bys, 0, bys.length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (mSong.isEncode()) {
                lyricContent = ACDec.decodeLyric(bys);
            } else {
                try {
                    lyricContent = new String(bys, 0, bys.length, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String path = null;
            if (mEigenFile != null) {
                path = mEigenFile.eigenFileUrl;
            }
            boolean ret = LyricManager.getInstance().setCurrentLyric(lyricContent, path);

            // mEigenFile is set here because initLyricData, the only caller of getLyricByApi, runs
            // downloadEigenFile first, and that creates it.
            if (!TextUtils.isEmpty(mEigenFile.eigenFileUrl) && new File(mEigenFile.eigenFileUrl).exists() && mAudioEigen == null) {
                mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
            }

            if (ret) {
                setError("");
                bindLyricRender();
            } else {
                setError(getResources().getString(R.string.lyric_get_error));
            }
        }

        // The retry goes through initLyricData, which clears the current lyric and re-resolves the
        // eigen file before requesting again.
        @Override
        public void requestFailed(KHttpRequest request) {
            errorNum++;
            if (errorNum < 3) {
                initLyricData();
            } else {
                if (request.getErrno() == 404) {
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
     * The progress view starts full. The lyric manager is wired to notify the controller, seek
     * requests from the view are ignored, and the view is limited to the song's sentence range.
     */
    private void initLyricView() {
        bgVideoRecord.setMaxCount(100);
        bgVideoRecord.setCurrentCount(100);


        LyricManager.getInstance().addListener(LyricController.getInstance());


        mLyricView.setSeekToCallback(new LyricRender.SeekToCallback() {
            @Override
            public void seekTo(long timeInMillis) {
            }
        });


        startLine = mSong.startLine;
        endLine = mSong.endLine;

        mLyricView.resetLyci(startLine, endLine);
    }

    /**
     * Slice bounds in milliseconds, set by setSlice. Both 0 means no slice. The re-record action
     * resets startTime to 0.
     */
    private long startTime;
    private long endTime;

    /**
     * Reads the device audio parameters first, because the constructor parses them. The studio is
     * built and the original song attached only once; the original is attached only if its local
     * file exists and is non-empty, otherwise isHasSong is cleared. Video sizes, headset, mic and
     * latency settings are reapplied on every call.
     */
    private void initSongStudio() {
        getSampleRateBuf();
        if (mSongStudio == null) {
            mSongStudio = new SongStudio(Integer.parseInt(nativeSampleRate), Integer.parseInt(nativeSampleBufSize));
            mSongStudio.attachURL(mSong.fileURL);

            if (mSong.isHasSong && mCheckRet == 0 && !TextUtils.isEmpty(mSong.songLocalPath)) {
                File songFile = new File(mSong.songLocalPath);
                if (songFile.exists() && songFile.length() > 0) {
                    mSongStudio.setOriginalUrl(mSong.songLocalPath);
                } else {
                    mSong.isHasSong = false;
                }
            }
        }
        mSongStudio.initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
        mSongStudio.headsetPlug(false);
        mSongStudio.setHaveMic(songStudioHaveMic);
        mSongStudio.setToLowLatency(isLowLatency);
    }

    /**
     * On API 17 and later, unless the record params ask for normal OpenSL, it reads the device's
     * output rate and buffer size. Low latency means a buffer under 1024; for example 192 frames
     * qualifies and 1024 does not. Any failure or older device falls back to "44100" and "1024"
     * with low latency off.
     */
    private void getSampleRateBuf() {
        isLowLatency = false;
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !RecordParams.getInstance().isNormalOpensl()) {
                try {
                    nativeSampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                    nativeSampleBufSize = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
                    isLowLatency = true;
                    int bufSize = Integer.valueOf(nativeSampleBufSize);
                    if (bufSize >= 1024) {
                        isLowLatency = false;
                    } else {
                        isLowLatency = true;
                    }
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
     * Clears the current lyric and resolves the eigen path. A held lyric is reused and bound
     * directly, otherwise a download starts. AudioEigen is replaced whenever the eigen file exists
     * on disk.
     */
    private    void initLyricData() {

        LyricManager.getInstance().setCurrentLyric(null);


        String path = null;

        if (mSong == null) {
            Song song = new Song();
            song.lyric_path = "http://lyrics.example/lrcx/150/250/39550.lrcx";
            path = song.lyric_path;
        } else {
            path = mSong.lyric_path;
        }

        downloadEigenFile(mSong);
        boolean isRet = !TextUtils.isEmpty(lyricContent);
        if (isRet) {
            LyricManager.getInstance().setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl);
            bindLyricRender();
            if (mSong != null) {
                mSong.lyricContent = lyricContent;
            }
        } else {
            getLyricByApi(path);
        }
        if (!TextUtils.isEmpty(mEigenFile.eigenFileUrl) && new File(mEigenFile.eigenFileUrl).exists()) {
            mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
        }
    }

    /**
     * Prefers the song's eigen URL, then its uploaded eigen file. Only if both are empty does it
     * download, then copy the resulting path back onto the song so later calls reuse it.
     */
    private void downloadEigenFile(Song song) {
        initEigenFile(song);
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
     * Created once and kept, so repeated lyric loads reuse the same ids and path.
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
     * A null or empty path shows the error text without making a request.
     */
    private void getLyricByApi(String lyricApi) {
        if (!"".equals(lyricApi) && lyricApi != null) {
            KShareUtil.runAsyncTask(lyricApi, mLyricListener, CommonUtil.getSongLyricPath(), true);
        } else {
            setError(getResources().getString(R.string.ai_chang));
        }
    }

    /**
     * Non-empty UTF-8 text from the net lyric request is handed to initNetLyric.
     */
    private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {
        @Override
        public void requestFinished(KHttpRequest request) {
            byte[] bys = request.getResponseData();
            try {
                String netLyric = new String(bys, 0, bys.length, "UTF-8");
                if (!TextUtils.isEmpty(netLyric)) {
                    initNetLyric(netLyric);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    private void initNetLyric(String result) {
    }

    private void getLyricNet(String lyricApi) {
        if (!"".equals(lyricApi) && lyricApi != null) {
            KShareUtil.runAsyncTask(lyricApi, mNetLyricListener, CommonUtil.getSongLyricPath());
        } else {
            ULog.d("BaseFragmentActivity", "Lyric url is null");
        }
    }

    /**
     * An empty string clears the error. postInvalidate lets this be called from a non-UI thread.
     */
    private void setError(String error) {
        if (mLyricView != null) {
            mLyricView.setError(error);
            mLyricView.postInvalidate();
        }
    }

    /**
     * Feeds the current lyric to the controller, makes this view the only render, redraws, then
     * positions the lyric at startTime.
     */
    private void bindLyricRender() {
        if (mLyricView == null) {
            return;
        }
        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
        LyricController.getInstance().clearRender();
        LyricController.getInstance().addRender(mLyricView);
        mLyricView.postInvalidate();
        LyricController.getInstance().updateByTime(startTime, !isLowLatency);
    }

    /**
     * Reschedules itself every 50 ms until its callbacks are removed; it updates only when the
     * studio status is 3 or 4.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (mSongStudio != null && (mSongStudio.status == 3 || mSongStudio.status == 4)) {
                updateSchedule();
            }
            mHandler.postDelayed(this, DELAY_TIME);
        }
    };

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
     * Shows the exit dialog. When the status is 3 it also pauses the studio and lyrics and sets
     * isQuitResume, without marking a user stop. Button 102 finishes the screen. Any other button,
     * or dismissal, resumes only if that pause happened here, the user has not stopped, and no
     * re-record is pending.
     */
    private void quit() {
        MMAlert.showMyAlertDialog(this, getString(R.string.exit), getString(R.string.record_exit_alert_info),
                R.string.exit, R.string.cancel, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton != 102) {//Button Cancel
                            if (!isStopped && isQuitResume) {
                                isQuitResume = false;
                                if (!isReRecord) {
                                    resumeRecord();
                                }
                            }
                        } else {//Button OK
                            finish();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!isStopped && isQuitResume) {
                    isQuitResume = false;
                    if (!isReRecord) {
                        resumeRecord();
                    }

                }
            }
        });

        if (mSongStudio != null && mSongStudio.status == 3) {
            if (!recordStop.isSelected()) {
                recordStop.setSelected(true);
               Drawable drawable = getResources().getDrawable(R.drawable.record_btn_start);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                recordStop.setCompoundDrawables(null, drawable, null, null);
                recordStop.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
                recordStop.setText(getResources().getString(R.string.start));
                recordStatus.setText(getResources().getString(R.string.pausing));
                recordStatusIcon.setImageResource(R.drawable.icon_record_status_stop);
            }
            pauseLyric();
            mSongStudio.pause();
            isQuitResume = true;
        }

    }

    /**
     * Back opens the exit dialog instead of closing the screen directly; other keys keep their
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                quit();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /* 检测电话状态变化接收器 */
    private PhoneStatReceiver mPhoneStatReceiver;

    /**
     * Registered in init and unregistered in onDestroy; the priority is the largest an intent
     * filter accepts.
     */
    public void registerPhoneStatReceiver() {
        mPhoneStatReceiver = new PhoneStatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mPhoneStatReceiver, filter);
    }

    /**
     * When a call is ringing and the status is 3, it pauses as a user stop. A pending countdown is
     * cancelled only inside that same status check.
     */
    public class PhoneStatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (null != telephonyManager && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                if (mSongStudio != null && mSongStudio.status == 3) {
                    pauseRecord();
                    isStartRecord = false;
                    isStopped = true;

                    if (isTimerBegin) {
                        mHandler.removeCallbacks(countDownRunnable);
                        isTimerBegin = false;
                    }
                }
            }
        }
    }

    /**
     * Nulls the field after unregistering, so a second call does nothing.
     */
    public void unregisterPhoneStatReceiver() {
        if (null != mPhoneStatReceiver) {
            unregisterReceiver(mPhoneStatReceiver);
            mPhoneStatReceiver = null;
        }
    }

    /**
     * Created in init; onResume and onPause start and stop it once it exists.
     */
    private Accelerometer mAccelerometer;

    /**
     * The screen stays on the black theme set in onCreate and opts out of theme changes.
     */
    @Override
    public boolean supportThemeChange() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }
}
