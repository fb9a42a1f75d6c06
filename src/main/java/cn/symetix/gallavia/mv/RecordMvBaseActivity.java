/*
 * Runs the landscape karaoke MV recording screen. Two camera-specific subclasses supply the video
 * pipeline through the abstract hooks and feed camera frames into pushVideoData. Startup is
 * deferred until the first frame is drawn; it lays out a 16:9 preview and prepares the score view,
 * total time and original-track state. Tapping start builds the SongStudio engine, loads lyric,
 * eigen and pitch data, and counts down before recording. A 50 ms task polls the engine's played
 * time to move lyrics and the time label, while handler messages show echo and headset tips. When
 * the engine reports status 5, a clone of the song carrying scores and slice timing goes to the MV
 * making screen.
 */
package cn.symetix.gallavia.mv;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.gallavia.songstudio.LocalRtmpClient;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.RecordShareObjects;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.RecordUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;

import com.gallavia.douyin.ui.fragment.effect.EffectFragment;
import com.huajiao.Accelerometer;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.OnLyricChangeListener;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.requestobjs.Report;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.TongingPopupWindowLand;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.SongStudioInterface;
import com.garretra.songstudio.StreamDescription;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * MV 录制的基类 供 FU 或者 DY 使用
 */
public abstract class RecordMvBaseActivity extends BaseFragmentActivity implements TongingPopupWindowLand.ICallBack, RecordSongStatisticUtil.ICallBack {

    /**
     * Bundle key for the serialized Song; getIntentData reads it back from the bundle stored under
     * the "data" extra.
     */
    public static final String EXTRA_SONG = "song";
    /**
     * Optional bundle key for the theme zip; when launch gets a null theme it is absent and
     * mThemeZip stays null.
     */
    public static final String EXTRA_MV = "mv";

    /**
     * Picks the concrete recording screen from VideoUtils.isUseNewFaceU: the DY subclass when it
     * returns true, otherwise the FaceU subclass. Both extras are wrapped in one Bundle under
     * "data", which getIntentData requires to be present. showHalfDialog is accepted but not read
     * here.
     */
    public static void launch(Context context, Song song, boolean showSwitchDialog, boolean showHalfDialog, MV.Content.Result.Theme.Zip themeZip) {
		// When the switch flag is set, an "ijk_videoview_pause" broadcast goes out before the new
		// screen starts.
		if (showSwitchDialog) {
			context.sendBroadcast(new Intent("ijk_videoview_pause"));
		}
        // Raw Class type, because either subclass may be chosen at run time.
        Class classRes;
        if (VideoUtils.isUseNewFaceU()) {
            classRes = RecordMvDYActivity.class;
        } else {
            classRes = RecordMvFaceUActivity.class;
        }
        Intent intent = new Intent(context, classRes);
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_SONG, song);
        if (themeZip != null) {
            b.putSerializable(EXTRA_MV, themeZip);
        }
        // The extras travel inside a nested Bundle rather than as direct intent extras, so readers
        // must call getBundleExtra("data") first.
        intent.putExtra("data", b);
        context.startActivity(intent);
    }

    // ====== view ======
    @BindView(R.id.toolbar)
    ViewGroup mToolBar;
    /**
     * Root view whose intercept listener (set in initView) re-shows the controls during recording
     * and closes the tuning popup.
     */
    @BindView(R.id.record_layout)
    protected RecordRootView mRootView;

    @BindView(R.id.menu_linearlayout)
    ViewGroup mControlLayout;

    @BindView(R.id.record_bottom_btn_layout)
    LinearLayout mLLRecordControl;
    @BindView(R.id.main_page_slipon_layout)
    ViewGroup mRecordHorizontalScrollview;
	@BindView(R.id.lyric_layout)
	ViewGroup lyricLayout;

    @BindView(R.id.rl_start)
    FrameLayout mStartLayout;
    @BindView(R.id.record_ll_status)
    LinearLayout mRecordStatusLayout;

    @BindView(R.id.tv_tips_start)
    TextView mStartBtn;
    @BindView(R.id.rl_score)
    public ViewGroup scoreViewLayout;
    @BindView(R.id.tv_score_mini)
    public TextView tv_score_mini;
    @BindView(R.id.tv_score)
    public TextView tv_score;
    @BindView(R.id.score_view)
    public GLScoreView2 mScoreView;

    /**
     * Song being recorded. It is copied into a clone in doFinish, and onDestroy cancels it and
     * sets it to null, so async callbacks check it for null first.
     */
    protected Song mSong;

    @BindView(R.id.record_btn_original)
    TextView mBtnOriginal;

    @BindView(R.id.record_time)
    TextView recordTime;
    @BindView(R.id.bg_start_record)
    AcProgressView mBgStartRecord;

    @BindView(R.id.video_top_control_layout)
    protected ViewGroup videoTopControlLayout;

    /**
     * Container of the camera preview. It has no binding here, so it must already be non-null when
     * adjustUI and songCheckOK run, because both touch it.
     */
    protected FrameLayout recordVideoParent;

    @BindView(R.id.multi_lyricView)
    KalaOKLyricView mLyricView;

    @BindView(R.id.record_btn_pause)
    TextView mBtnPause;
    @BindView(R.id.record_btn_rerecord)
    TextView mBtnReRecord; // 重新录制
    @BindView(R.id.record_btn_action_more)
    ImageView mActionMore; // 反馈
    @BindView(R.id.record_btn_finish)
    TextView mBtnFinish;
    @BindView(R.id.record_btn_tonging)
    TextView mBtnTonging;

    @BindView(R.id.rl_score_recorder)
    public ViewGroup rl_pb;

    @BindView(R.id.ll_s)
    public View ll_s;

    @BindView(R.id.tv_s)
    public TextView tv_s;

    @BindView(R.id.tv_achievement)
    public TextView tv_achievement;

    @BindView(R.id.pb)
    public ProgressBar pb;

    @BindView(R.id.camera_switch)
    ImageView mBtnCameraSwitch;
    @BindView(R.id.camera_filter)
    ImageView mBtnFilter;
    @BindView(R.id.camera_change_face)
    ImageView mBtnChangeFace;
    @BindView(R.id.face_match)
    ImageView mFaceMatch;
    @BindView(R.id.count_down)
    ImageView countDownView;

    /**
     * Fade helpers for the echo notice and the close-echo tip, created in initView and driven by
     * the SHOW_ECHO_TIPS and SHOW_CLOSE_ECHO_TIPS messages.
     */
    AnimatorHelper ehcoAnimHelper, closeEchoAnimHelper;

    // ======animatorHelper=======
    AnimatorHelper scoreRecorderAnimHelper, achievementTextAnimHelper, scoreRecorderSAnimHelper;
    private TextView headsetNoticeView;
    private TextView echosetNoticeView;
    private ImageView closeEchoBtnTipView;

    // ======常量======
    private static final long DELAY_TIME = 50L;
    /**
     * Handler message codes. STATUS_UPDATE_LYRC and RECORD_FINISH are private, while the 600x
     * codes are public and posted by the tip helpers.
     */
    public static final int SHOW_ECHO_TIPS = 6005; // 显示开启或者关闭耳返的tips
    public static final int CHANGE_HEAD_STATUS = 6006;// 改变耳返图标状态
    public static final int SHOW_HEAD_TIPS = 6007; // 开启或者修改耳机检测之类的标记
    private static final int SHOW_CLOSE_ECHO_TIPS = 6011; // 显示关闭耳返按钮tips
    private final int STATUS_UPDATE_LYRC = 3006;
    private final int RECORD_FINISH = 3008;

    // ============stream 相关======================
    public static final int IN_VIDEO_WIDTH = 640;
    /**
     * Input camera size is fixed at 640x360. A 16:9 frame matches the layout maths in adjustUI.
     */
    public static final int IN_VIDEO_HEIGHT = 360;

    /**
     * The 640x360 output size is what initSongStudio passes as the engine's input size on every
     * call, whatever the bitrate table returns.
     */
    public static final int OUT_VIDEO_WIDTH = 640;
    public static final int OUT_VIDEO_HEIGHT = 360;

    private boolean hasInitVideo = false;
    private boolean hasInitVideoConfig = false;

    /**
     * Background looper thread named "record_back". startBackHandler replaces any earlier one and
     * onDestroy quits it.
     */
    private HandlerThread mBackHandlerThread = null;
    private Handler mBackHandler = null;

    /**
     * Lets adjustUI configure the toolbar and show the start layout only once, even if it runs
     * again.
     */
    private boolean isFirstEnter = true;

    // ====== 主题 MV 路径======
    protected MV.Content.Result.Theme.Zip mThemeZip = null;

    // ======SongStudio=======
    protected SongStudio mSongStudio = null;

    // SongStudio params
    private String nativeSampleRate = "";
    /**
     * Both values come back as strings from RecordUtils and are parsed with Integer.parseInt in
     * initSongStudio. doFinish falls back to 48000 Hz when the rate string is empty.
     */
    private String nativeSampleBufSize = "";

    /**
     * Low-latency audio path flag. It affects echo defaults, the 290 ms score delay compensation
     * and how LyricController.updateByTime is called.
     */
    private boolean isLowLatency = false;

    // =====片段录制======
    public int startLine = -1;
    /**
     * Slice bounds as lyric line indices; -1 in either one means the whole song is recorded. They
     * are copied from the song in getIntentData and converted to times in setSlice.
     */
    public int endLine = -1;

    // ====== eigen eigenFileUrl======
    private Song mEigenFile = null;
    /**
     * Built only when the eigen file exists on disk, either in initLyricData or after the lyric
     * download succeeds.
     */
    private AudioEigen mAudioEigen = null;
    /**
     * Lyric text after decoding. A non-empty value stops later lyric downloads from overwriting it
     * and is copied into the finished song.
     */
    private String lyricContent;

    /**
     * Count of failed lyric downloads. Attempts 1 and 2 retry; the third shows an error and falls
     * back to the net lyric.
     */
    private int errorNum = 0;
    /**
     * Length shown after the slash in the time label. It is taken from the media file, from the
     * engine when under 1 s, or from slice bounds in updateSchedule.
     */
    private long totalTime = 0;


    /**
     * Static so the value outlives this instance. It holds the tail added after the last slice
     * line, which setGLScoreViewSlice subtracts so scoring stops at the real lyric end.
     */
    public static long Slice_Add_End_Time;// 片段录制结束时间额外延长的时长
    /**
     * When above zero, startRecord() runs a resume countdown instead of a fresh start; the resume
     * path of the countdown resets it to 0.
     */
    private int mStartClickNum = 0;

    /**
     * True while a countdown is on screen. Root-view taps leave the controls hidden and a ringing
     * phone cancels the countdown while it is set.
     */
    private boolean isTimerBegin = false;
    /**
     * Set for a re-record. While true, pitch data becomes visible even before isStarted, and the
     * quit and cancel paths skip the automatic resume.
     */
    public boolean isReRecord = false;

    protected boolean isStartBtnClick = false;

    /**
     * Slice bounds in lyric milliseconds. Both are 0 for a full-song recording, which isSlice and
     * the endTime > 0 checks rely on. setSlice extends endTime by the added tail.
     */
    private long endTime;
    private long startTime;

    /**
     * Set by quit only when it actually paused an active recording, so dismissing the exit dialog
     * resumes only in that case.
     */
    private boolean isQuitResume = false;

    /**
     * Watches system volume. init replaces any earlier observer, and onDestroy unregisters it.
     */
    private VolumeChangeObserver volumeChangeObserver = null;
    /**
     * Main-thread handler for progress, finish and tip messages. Messages arriving after finishing
     * start are dropped so views are not touched during teardown.
     */
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing())
                return;
            switch (msg.what) {
                // Lets other code request one progress refresh through handleMessage(int), outside
                // the periodic mUpdateTimeTask.
                case STATUS_UPDATE_LYRC:
                    updateSchedule();
                    break;
                // Posted from the engine's status listener when status 5 arrives. Open dialogs are
                // closed first, because doFinish finishes the activity.
                case RECORD_FINISH:
                    try {
                        ULog.d("BaseFragmentActivity", "handler Record finish 001");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                        if (mFinishDialog != null && mFinishDialog.isShowing()) {
                            mFinishDialog.dismiss();
                        }
                        if (mRerecordDialog != null && mRerecordDialog.isShowing()) {
                            mRerecordDialog.dismiss();
                        }
                        // true asks doFinish to copy scores, slice bounds, lyric text and
                        // statistics into the finished song.
                        doFinish(true);
                    } catch (Exception e) {
                        ULog.d("BaseFragmentActivity", "save finash exceptino", e);
                    }
                    break;
                // arg1 carries the display time in milliseconds and obj the text, as built by
                // changeHeadStatus.
                case SHOW_HEAD_TIPS:
                    String text = (String) msg.obj;
                    long duration = msg.arg1;
                    showHeadsetTip(text, duration);
                    break;
                // A notice already visible is left alone, so repeated echo messages do not restart
                // its fade.
                case SHOW_ECHO_TIPS:
                    final String ts = (String) msg.obj;
                    if (echosetNoticeView != null) {
                        if (echosetNoticeView.getVisibility() == View.VISIBLE) {
                            break;
                        }

                        // The fade-in is posted so it starts after the text, alpha 0 and
                        // visibility below have been applied.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                ehcoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", 0f, 1f));
                            }
                        });

                        echosetNoticeView.setText(ts);
                        echosetNoticeView.setAlpha(0.0f);
                        echosetNoticeView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Sent by changeHeadStatus with the echo icon drawable in arg1. The case reads it
                // and does nothing further.
                case CHANGE_HEAD_STATUS:
                    int resId = msg.arg1;
                    break;
                // Shows the close-echo hint with the same fade as the echo notice and records in
                // preferences under "show_close_echo_tips" that it was shown.
                case SHOW_CLOSE_ECHO_TIPS:
                    if (closeEchoBtnTipView != null) {
                        if (closeEchoBtnTipView.getVisibility() == View.VISIBLE) {
                            break;
                        }

                        post(new Runnable() {
                            @Override
                            public void run() {
                                closeEchoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", 0f, 1f));
                            }
                        });

                        closeEchoBtnTipView.setAlpha(0.0f);
                        closeEchoBtnTipView.setVisibility(View.VISIBLE);
                        PreferencesUtils.savePrefBoolean(RecordMvBaseActivity.this, "show_close_echo_tips", true);
                    }
                    break;
            }
        }
    };
    /**
     * Time of the last accepted click for checkClick. Rejected clicks do not update it, so the 500
     * ms window is counted from the last click that went through.
     */
    private long click_time = 0;
    /**
     * Original-vocal toggle. It is flipped only while recording (status 3) and mirrored into
     * mSong.hadOpenOriginal.
     */
    public boolean isOriginal = false;

    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Updated by HeadsetPlugReceiver from the plug broadcast. Echo can be toggled only while this
     * is true.
     */
    protected boolean isHeadPhone = false; // 是否插入耳机
    private boolean isHaveMic = false; // 耳机是否有 Mic
    /**
     * Echo on/off value last handed to SongStudio.headsetPlug. It is on only when a headset is in
     * and the user's echo setting allows it.
     */
    private boolean songStudioHeadPhone = false; // 传给 SongStudio 的耳返状态
    private TongingPopupWindowLand tongingPopupWindow;
    /**
     * User's saved echo preference. When a headset is plugged in it becomes the engine echo state,
     * and doEchoClick writes it back to RecordParams.
     */
    private boolean mLastSongStudioEchoSet = true;
    private boolean songStudioHaveMic;

    private boolean lastHeadPhone = false;
    private int lastStatus = -1;

    private boolean isFirstCheckHeadPhone = true;

    /**
     * Set by doRerecord so the engine's next status-5 event, caused by the restart, does not count
     * as the song finishing. beginRecord's listener clears it on the next status other than 5.
     */
    protected boolean isClickRecord;

    /**
     * Guards startRecord() against running twice; onStop and an incoming call reset it together
     * with setting isStopped.
     */
    private boolean isStartRecord = false;
    /**
     * First start after the start button: shows lyrics at 22 dp scaled for density and the record
     * controls, then runs a 5-second countdown. The countdown is fresh, or a resume when
     * mStartClickNum is positive. Does nothing once started or after the screen was stopped.
     */
    private void startRecord () {
        if (isStartRecord || isStopped) {
            return;
        }
        isStartRecord = true;
        if (mLyricView != null) {
            mLyricView.setAlpha(1);
        }
        mLLRecordControl.setVisibility(View.VISIBLE);
        mRecordStatusLayout.setVisibility(View.VISIBLE);
        // The original button is enabled only when the song has an original vocal file.
        mBtnOriginal.setEnabled(mSong.isHasSong);
        if (mLyricView != null) {
            int textSize = UIUtil.getInstance().getTextSizeAjustDensity(22);
            mLyricView.changeLyricTextSize(textSize);
        }
        if (isReRecord) {// 是否继续录制
            isReRecord = false;
        }
        if (mStartClickNum > 0) {
            timerBeginRecord(true, 5);
        } else {
            timerBeginRecord(false, 5);
        }
        // Beauty statistics start only when the song carries no beauty parameters of its own.
        if (TextUtils.isEmpty(mSong.beautyEffectParams)) {
            RecordSongStatisticUtil.getInstance().startBeauty(true);
        }
    }

    /**
     * One-second RxJava ticker that keeps the controls visible after a root tap. It is disposed
     * before a new one is made and in onDestroy.
     */
    Disposable disposable;
    /**
     * Sends a bare message with only the what code, for codes whose handler cases need no
     * arguments, such as RECORD_FINISH.
     */
    public void handleMessage(int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    /**
     * Current countdown runnable, kept so an incoming call can remove it from mHandler.
     */
    private Runnable countDownRunnable;
    /**
     * Hides the toolbar, menu and bottom controls during the countdown and while recording; root
     * taps bring them back.
     */
    final void hideControls() {
        mToolBar.setVisibility(View.GONE);
        mControlLayout.setVisibility(View.GONE);
        mLLRecordControl.setVisibility(View.GONE);
    }

    private void showControls() {
        mToolBar.setVisibility(View.VISIBLE);
        mControlLayout.setVisibility(View.VISIBLE);
        mLLRecordControl.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: the theme and window features are set before super.onCreate and
     * setContentView, because Android requires requestWindowFeature before content is added.
     * ButterKnife binding must come before getIntentData and any view access.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Raises the shared-objects depth counter; onDestroy calls RecordShareObjects.onDestroy as
        // its final step.
        RecordShareObjects.getInstance().increaseDeep();
        setTheme(ThemeUtils.getBlackThemeId());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        ButterKnife.bind(this);
        getIntentData();
        // The call receiver is registered for the whole life of the screen and removed in
        // onDestroy, unlike the headset receiver, which follows resume and pause.
        registerPhoneStatReceiver();
        // 延时初始化，让界面先绘制
        if (savedInstanceState == null) {
            // init is delayed until after the first layout pass plus 60 ms so the screen draws
            // before heavy setup. It is skipped when restoring from saved state, so a recreated
            // activity does not run init.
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
     * Teardown stops the engine first, then pauses the song download if one is running, stops
     * statistics and the back thread, and detaches lyric listeners and renderers. It drops queued
     * handler work, releases the song, volume observer and accelerometer, disposes the ticker and
     * unregisters the call receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroySongStudio();
        // mSong is read here before the null check further down, so this line relies on
        // getIntentData having set it.
        if (Song.isDownLoading(mSong.uid)) {
            mSong.pauseLoad();
        }
        RecordSongStatisticUtil.getInstance().stopStatistic();
        stopBackHandler();
        LyricManager.getInstance().cleanListener();
        // Removing all callbacks and messages stops mUpdateTimeTask, pending countdown steps and
        // tip timers, so none of them runs against released objects.
        mHandler.removeCallbacksAndMessages(null);
        if (mLyricView != null) {
            mLyricView.setSeekToCallback(null);
            LyricController.getInstance().removeRender(mLyricView);
        }
        if (mSong != null) {
            mSong.setListener(null);
            mSong.cancel();
            mSong = null;
        }
        if (volumeChangeObserver != null) {
            volumeChangeObserver.unregisterVolumeReceiver();
            volumeChangeObserver = null;
        }
        if (mAccelerometer != null) {
            mAccelerometer.stop();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        unregisterPhoneStatReceiver();
        RecordShareObjects.getInstance().onDestroy();
    }

    /**
     * Restarts the 50 ms progress loop, removing any pending copy first so only one loop runs, and
     * registers the headset receiver that onPause removes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);
        }
        // Registering here delivers the current sticky headset-plug state to the receiver, so
        // headset status is refreshed after each return to the screen.
        initHeadSetReceive();
    }

    /**
     * If the engine is still recording (status 3), it is paused and isStopped is set.
     * startRecord() then becomes a no-op and dialog cancels will not resume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mSongStudio != null && mSongStudio.status == 3) {
            pauseRecord();
            isStartRecord = false;
            isStopped = true;
        }
    }

    /**
     * Set when the start button is pressed. Once set, pitch data that arrives later makes the
     * score view visible right away.
     */
    boolean isStarted = false;
    private boolean isFaceMatchAnim = false;
    private boolean isStopped = false;

    /**
     * Stops the progress loop, closes the tuning popup, drops the headset receiver and pauses
     * recording. pauseRecord does nothing unless the engine is in status 3.
     */
    @Override
    public void onPause() {
        super.onPause();
        // This call names the page start event inside onPause.
        MobclickAgent.onPageStart("录歌界面");
        ULog.d("BaseFragmentActivity", "onPause");
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
        if (tongingPopupWindow != null) {
            tongingPopupWindow.dismissAudioProcess();
        }
        unregisterReceiver();
        pauseRecord();
    }

    /**
     * 录制中按返回键,弹出退出录制
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens the quit dialog, which pauses the recording first; returning false
        // means the key is not consumed by this branch.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                quit();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Subclasses may override this to use a different layout, but it must contain every view bound
     * above.
     */
    protected int getLayoutRes() {
        return R.layout.activity_mv_record;
    }

    /**
     * Assumes the "data" bundle and its song are present; a launch that skips launch() would fail
     * here on the null bundle.
     */
    private void getIntentData() {
        Intent it = getIntent();
        Bundle ba = it.getBundleExtra("data");
        mSong = (Song) ba.getSerializable(EXTRA_SONG);
        mThemeZip = (MV.Content.Result.Theme.Zip) ba.getSerializable(EXTRA_MV);
        // The song's own slice lines are copied so setSlice can turn them into millisecond bounds
        // once lyrics are loaded.
        startLine = mSong.startLine;
        endLine = mSong.endLine;
    }

    private Accelerometer mAccelerometer;

    /**
     * Runs once after the first draw. It starts the accelerometer, then the volume observer
     * feeding the tuning popup. It then calls view setup, the subclass face views and the layout
     * adjustment before preparing the song for recording.
     */
    private void init() {
        // 重力捕捉
        mAccelerometer = new Accelerometer(getApplicationContext());
        mAccelerometer.start();

        // 检测系统音量
        if (volumeChangeObserver != null) {
            // A previous observer is unregistered before being replaced, so only one volume
            // receiver is active.
            volumeChangeObserver.unregisterVolumeReceiver();
            volumeChangeObserver = null;
        }
        volumeChangeObserver = new VolumeChangeObserver(this);
        // Volume changes push the current level, as a float, into the tuning popup when it exists.
        volumeChangeObserver.setOnVolumeChangeListener(new VolumeChangeObserver.OnVolumeChangeListener() {
            @Override
            public void onVolumeChange(int volume) {
                if (tongingPopupWindow != null) {
                    tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
                }
            }
        });
        volumeChangeObserver.registerVolumeReceiver();
        initView();
        // Subclass hook; it runs after initView so the common listeners and helpers already exist.
        initViewChangeFace();
        adjustUI();
        getRecordSong();
    }

    /**
     * Wires the buttons to protected actions that subclasses may override. It sets up the root-tap
     * control logic and builds the fade helpers for the score, achievement and echo tips. It also
     * connects LyricController to LyricManager updates.
     */
    protected void initView() {
        mRootView.setOnClickListener(v -> rootViewClick());
        mBtnCameraSwitch.setOnClickListener(v -> switchCamera());
        mBtnFilter.setOnClickListener(v -> showFilter(true));
        // The change-face button starts hidden; subclasses decide whether to show it.
        mBtnChangeFace.setVisibility(View.GONE);
        mBtnChangeFace.setOnClickListener(v -> showOrDismissChangeFaceView());

        mStartBtn.setOnClickListener(v -> prepareRecord());

        mActionMore.setVisibility(View.VISIBLE);
        mActionMore.setOnClickListener(v -> feedback());

        mBtnPause.setOnClickListener(v -> recordPauseOrResume());
        mBtnReRecord.setOnClickListener(v -> reRecord());
        mBtnFinish.setOnClickListener(v -> recordFinish());
        mBtnOriginal.setOnClickListener(v -> recordOriginal());
        mBtnTonging.setOnClickListener(v -> showOrDismissTonging());

        // Root taps first just close an open tuning popup. Otherwise, after start and outside a
        // countdown, they show the controls and, while recording, start a ticker that hides them
        // again.
        mRootView.setOnInterceptListener(() -> {
            if (tongingPopupWindow != null && tongingPopupWindow.isShowing()) {
                tongingPopupWindow.dismissAudioProcess();
                return;
            }

            if (isStartBtnClick && !isTimerBegin) {
                showControls();

                // Any earlier ticker is disposed so repeated taps do not stack several tickers.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                    disposable = null;
                }

                if (mSongStudio != null && mSongStudio.status == 3) {
                    // Ticks every 1000 ms from time 0 on an IO scheduler and handles them on the
                    // main thread. Each tick re-shows the controls. Once the start button is not
                    // visible and the engine is still recording, the ticker disposes itself and
                    // hides the controls.
                    disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long tick) throws Exception {
                                    showControls();
                                    if (isTimerBegin) {
                                        return;
                                    }

                                    if (mStartBtn != null && (mStartBtn.getVisibility() != View.VISIBLE)) {
                                        if (mSongStudio != null && mSongStudio.status == 3) {
                                            if (disposable != null && !disposable.isDisposed()) {
                                                disposable.dispose();
                                                disposable = null;
                                            }
                                            hideControls();
                                        }
                                    }
                                }
                            });
                }
            }
        });
        videoTopControlLayout.setOnClickListener(v -> recordViewClick());

        // The start-button ring is shown full: maximum 100 and current 100.
        mBgStartRecord.setMaxCount(100);
        mBgStartRecord.setCurrentCount(100);

        scoreRecorderAnimHelper = new AnimatorHelper(rl_pb, 500);
        scoreRecorderSAnimHelper = new AnimatorHelper(ll_s, 500);
        // Achievement text helper: the end runnable shrinks scaleX and scaleY to 0 and fades alpha
        // to 0 with an accelerate-decelerate curve.
        achievementTextAnimHelper = new AnimatorHelper(tv_achievement, 500, 2000, new Runnable() {
            @Override
            public void run() {
                achievementTextAnimHelper.setInterpolator(new AccelerateDecelerateInterpolator());
                achievementTextAnimHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", tv_achievement.getScaleX(), 0f),
                        new AnimatorHelper.PropHolder("scaleY", tv_achievement.getScaleY(), 0f),
                        new AnimatorHelper.PropHolder("alpha", tv_achievement.getAlpha(), 0f));
            }
        });

        // The three tip views are looked up by id rather than bound, so any may be null; the tip
        // code checks them for null before use.
        headsetNoticeView = (TextView) findViewById(R.id.record_headset_notice);
        echosetNoticeView = (TextView) findViewById(R.id.record_echo_notice);
        closeEchoBtnTipView = (ImageView) findViewById(R.id.close_echo_btn_tip);

        // The echo notice helper's end runnable fades alpha back to 0 and hides the view 300 ms
        // later, matching the 300 value passed to the helper.
        ehcoAnimHelper = new AnimatorHelper(echosetNoticeView, 300, ECHOTIP_LONG, new Runnable() {
            @Override
            public void run() {
                ehcoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", echosetNoticeView.getAlpha(), 0f));
                echosetNoticeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        echosetNoticeView.setVisibility(View.INVISIBLE);
                    }
                }, 300);
            }
        });

        closeEchoAnimHelper = new AnimatorHelper(closeEchoBtnTipView, 300, ECHOTIP_LONG, new Runnable() {
            @Override
            public void run() {
                closeEchoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", closeEchoBtnTipView.getAlpha(), 0f));
                closeEchoBtnTipView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeEchoBtnTipView.setVisibility(View.INVISIBLE);
                    }
                }, 300);
            }
        });

        // LyricController listens to LyricManager so a newly set lyric reaches the renderers;
        // onDestroy clears these listeners.
        LyricManager.getInstance().addListener(LyricController.getInstance());
    }

    /**
     * Start-button action: marks the screen started, hides the start layout, resets the score
     * view, builds the engine, loads lyric and eigen data and starts the first countdown. It also
     * begins the MV font and guide video downloads.
     */
    protected void prepareRecord () {
        isStartBtnClick = true;
        mStartLayout.setVisibility(View.GONE);

        isStarted = true;
        // initScoreView runs again here so the score listeners and pitch crypt flag reflect the
        // current song before recording.
        initScoreView();
        initSongStudio();
        initLyricData();
        startRecord();

        MVDownloadUtils.startDownloadMVFontAndGuideVideo();
    }

    /**
     * 反馈菜单
     */
    protected void feedback() {
        // Feedback menu: five report texts, a null entry and a cancel item with id 5.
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
            public void onItemClick(int position, String text, DialogManager.ItemInfo info) {
                // Positions 1 to 3 send an accompaniment report with a low quality, lyric error or
                // lyric misalignment key. Positions 0 and 4 send nothing but still show the
                // success toast. Any other value returns without a toast.
                switch (position) {
                    case 0:
                    case 4:
                        break;
                    case 1:
                        new Report().reportBanZou(mSong.bzid, mSong.name, text, APIKey.APIKey_Report_Banzou_Lowquality);
                        break;
                    case 2:
                        new Report().reportBanZou(mSong.bzid, mSong.name, text, APIKey.APIKey_Report_Lyrc_Error);
                        break;
                    case 3:
                        new Report().reportBanZou(mSong.bzid, mSong.name, text, APIKey.APIKey_Report_Lyrc_Unalign);
                        break;
                    default:
                        return;
                }
                Toaster.showShortToast(getResources().getString(R.string.feedback_success));
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Sizes the preview for a 16:9 video. Aspect ratios above 1.8 are pillarboxed, below 1.7
     * letterboxed, and those between keep the full-screen layout. Example: a 2160x1080 screen has
     * scale 2.0, so videoWidth = 1080*16/9 = 1920, with 240 px left over and 120 px margins on
     * each side.
     */
    private void adjustUI() {
        int height = DisplayUtils.getDisplayHeight(this);
        int width = DisplayUtils.getDisplayWidth(this);
        // Width over height. A 1920x1080 screen gives about 1.78, which falls between both
        // thresholds, so neither branch runs.
        float scale = width * 1f / height;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The face-match overlay starts at full screen size; both branches below resize it to the
        // video area.
        mFaceMatch.setLayoutParams(lp);

        // The countdown image sits 24% down the screen. For 1080 px height: topMargin =
        // (int)(1080*0.24) = 259.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) countDownView.getLayoutParams();
        rlp.topMargin = (int) (height * 0.24d);
        countDownView.setLayoutParams(rlp);

        //评分 根据视频的高度16:9计算
        ViewGroup.LayoutParams re = mScoreView.getLayoutParams();
        // Width that a full-height 16:9 video would take. The score view gets half of it: for 1080
        // px height, 1920 and 960.
        int videoWidth = height * 16 / 9;
        // The score view is resized before prepareSurface so its drawing surface uses the new
        // width.
        re.width = videoWidth / 2;
        mScoreView.setLayoutParams(re);
        // 重新 prepare 评分的 Surface
        mScoreView.prepareSurface();

        // PB
        ViewGroup.LayoutParams pbLp = rl_pb.getLayoutParams();
        // The score progress bar spans half the screen width, whatever the video size.
        pbLp.width = width / 2;
        rl_pb.setLayoutParams(pbLp);

        // Wide screens: black sides, with the video container, scroller, lyric area and score area
        // all shifted by half of the unused width.
        if (scale > 1.8) {
            // Unused horizontal space. Example: 2160 - 1920 = 240, split into two margins of 120.
            int horizontalIndent = DisplayUtils.getDisplayWidth(this) - videoWidth;
            // 1. add container video

            mRootView.setBackgroundColor(ActivityCompat.getColor(this,android.R.color.black));
            final RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                    videoWidth, height );
            videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The container's size is applied in a post so it lands after the current layout pass.
            recordVideoParent.post(new Runnable() {
                @Override
                public void run() {
                    recordVideoParent.setLayoutParams(videoLayoutParams);
                }
            });

            RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams)mRecordHorizontalScrollview.getLayoutParams();
            scrollParams.rightMargin = horizontalIndent/2;
            mRecordHorizontalScrollview.setLayoutParams(scrollParams);

			// The lyric layout gets equal left and right margins so lyrics stay inside the video
			// area.
			RelativeLayout.LayoutParams  mPbMarginParams = (RelativeLayout.LayoutParams)lyricLayout.getLayoutParams();
			int pbMargin = horizontalIndent/2;
			mPbMarginParams.leftMargin = pbMargin;
			mPbMarginParams.rightMargin = pbMargin;
			lyricLayout.setLayoutParams(mPbMarginParams);

            LinearLayout.LayoutParams scoreParams = (LinearLayout.LayoutParams)scoreViewLayout.getLayoutParams();
            scoreParams.leftMargin = horizontalIndent/2;
            scoreViewLayout.setLayoutParams(scoreParams);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mFaceMatch.setLayoutParams(params);
        }

        // Narrow screens: the video is full width and height = width*9/16. Example: 1280x960 has
        // scale 1.33 and videoHeight 720, centred with black bars.
        if (scale < 1.7) {
            mRootView.setBackgroundColor(ActivityCompat.getColor(this,android.R.color.black));
            // 1. add container video
            int videoHeight = width * 9 / 16;
            final RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                    width, videoHeight );
            videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            recordVideoParent.post(new Runnable() {
                @Override
                public void run() {
                    recordVideoParent.setLayoutParams(videoLayoutParams);
                }
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, videoHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mFaceMatch.setLayoutParams(params);

            // The countdown is re-placed at 24% of the video height instead of the screen height:
            // 720*0.24 gives 172.
            RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) countDownView.getLayoutParams();
            rlp1.topMargin = (int) (videoHeight * 0.24d);
            countDownView.setLayoutParams(rlp1);
        }

        // Toolbar setup runs only on the first pass. Back navigation goes through quit, so leaving
        // always shows the exit dialog.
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
                    quit();
                }
            });

            mControlLayout.setVisibility(View.VISIBLE);
            mStartLayout.setVisibility(View.VISIBLE);
            isFirstEnter = false;
        }
    }

    /**
     * Stops any previous back thread first, so only one "record_back" looper is alive.
     */
    private void startBackHandler() {
        stopBackHandler();

        mBackHandlerThread = new HandlerThread("record_back");
        mBackHandlerThread.start();
        mBackHandler = new Handler(mBackHandlerThread.getLooper());
    }

    /**
     * quit() ends the looper; both fields are cleared so a later call starts fresh.
     */
    private void stopBackHandler() {
        if (mBackHandlerThread != null) {
            mBackHandlerThread.quit();
            mBackHandler = null;
            mBackHandlerThread = null;
        }
    }

    /**
     * Runs songCheckOK directly, with no checks on the song beforehand.
     */
    private void getRecordSong() {
        songCheckOK();
    }

    /**
     * Pre-record preparation. It starts the back thread, shows the preview container and sets up
     * the score view. It then lets the subclass start the video and reads the song length before
     * setting the original button state.
     */
    private void songCheckOK() {
        startBackHandler();

        recordVideoParent.setVisibility(View.VISIBLE);
        initScoreView();
        // Subclass hook that starts the camera preview; recordVideoParent is already visible at
        // this point.
        initVideo();

        initTotalTime();
        initOriginalStatus();

    }

    /**
     * Reads the device's native audio rate, buffer size and low-latency support; initSongStudio
     * needs these before building the engine.
     */
    private void getSampleRateBuf() {
        RecordUtils.SampleRateBuf sampleRateBufs = RecordUtils.getSampleRateBuf(this);
        isLowLatency = sampleRateBufs.isLowLatency;
        nativeSampleRate = sampleRateBufs.nativeSampleRate;
        nativeSampleBufSize = sampleRateBufs.nativeSampleBufSize;
        ULog.d("BaseFragmentActivity", "nativeSampleReate: " + nativeSampleRate + "; nativeSampleBufSize: " + nativeSampleBufSize
                + "; isLowLatency: " + isLowLatency);
    }

    /**
     * Builds the engine once and reapplies video and echo settings on every call. It is called
     * from prepareRecord and again at every start or restart. Does nothing while finishing.
     */
    private void initSongStudio() {
        if (isFinishing()) {
            return;
        }
        // Runs on every call, so isLowLatency and the native values are refreshed before the echo
        // rules below use them.
        getSampleRateBuf();

        // The engine is created only once. Later calls reuse it and keep its attached
        // accompaniment and original URLs.
        if (mSongStudio == null) {
            // The sample rate and buffer size strings must hold integers; parseInt throws on an
            // empty string.
            mSongStudio = new SongStudio(Integer.parseInt(nativeSampleRate), Integer.parseInt(nativeSampleBufSize));
            String path = mSong.fileURL;
            // The song's fileURL is the accompaniment source; initTotalTime reads the same path
            // for the song length.
            mSongStudio.attachURL(path);
            // The original vocal is attached only if the local file exists and is not empty.
            // Otherwise isHasSong is cleared, which disables the original button and the popup
            // toggle.
            if (mSong.isHasSong && !TextUtils.isEmpty(mSong.songLocalPath)) {
                File organFile = new File(mSong.songLocalPath);
                if (organFile.exists() && organFile.length() > 0) {
                    mSongStudio.setOriginalUrl(mSong.songLocalPath);
                } else {
                    mSong.isHasSong = false;
                }
            }
            // In this class getInputVideoInfo returns null, so this block runs only if a subclass
            // overrides it. The output info wins when both exist, and one size is used for input
            // and output.
            if (getInputVideoInfo() != null) {
                RecordBitrate.VideoInfo videoInfo = getInputVideoInfo();
                RecordBitrate.VideoInfo outinfo = getOutputVideoInfo();
                videoInfo = outinfo != null ? outinfo : videoInfo;
                mSongStudio.initInOutVideo(videoInfo.width, videoInfo.height, videoInfo.width, videoInfo.height, videoInfo.bitrate);
            }
        }

        mSongStudio.setUseVideoEncoder(true);
        // The output size and bitrate come from the "landscape" entry, while the input is fixed at
        // OUT_VIDEO_WIDTH by OUT_VIDEO_HEIGHT (640x360).
        RecordBitrate.VideoInfo videoInfo = RecordBitrate.get().getBitrate("landscape");
        mSongStudio.initInOutVideo(OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT, videoInfo.width, videoInfo.height, videoInfo.bitrate);
        // The echo preference defaults to whether the device supports echo at all.
        mLastSongStudioEchoSet = RecordParams.getInstance().getLocalEchoSetting(RecordParams.getInstance().isSupportEcho());
        if (RecordParams.getInstance().isSupportEcho()) {
            songStudioHeadPhone = true;
        } else {
            songStudioHeadPhone = false;
        }
        // Devices without echo control force echo off unless low latency is available. Devices
        // with control take the saved setting with a default of on, and echo-self devices also set
        // the headphone flag.
        if (!RecordParams.getInstance().isSupportControlEcho()) {
            // 非低延迟时关闭回声设置
            if (!isLowLatency) {
                mLastSongStudioEchoSet = false;
            }
        } else {
            if (RecordParams.getInstance().isEchoSelf()) {
                songStudioHeadPhone = true;
            }
            mLastSongStudioEchoSet = RecordParams.getInstance().getLocalEchoSetting(true);
        }
        // Sends the initial echo and mic state; beginRecord and the headset receiver may change it
        // later.
        mSongStudio.headsetPlug(songStudioHeadPhone);
        mSongStudio.setHaveMic(songStudioHaveMic);
        mSongStudio.setToLowLatency(isLowLatency);
        // Pitch changes from the engine go straight to the score view as a delta.
        mSongStudio.setPitchListener(new SongStudioInterface.OnPitchChangeListener() {
            @Override
            public void OnChange(int delta) {
                mScoreView.setPitchDelta(delta);
            }
        });
    }

    /**
     * Stops the engine without saving (false), ends its status polling and drops it. It then logs
     * the record type, slice flag, echo support, user echo setting and SDK level to analytics.
     */
    private void destroySongStudio() {
        if (mSongStudio != null) {
            // The slice flag is read before the engine is released, since it is reported
            // afterwards.
            boolean slice = mSongStudio.isSlice();
            mSongStudio.stopLocal(false);
            mSongStudio.exitPollStatus();
            mSongStudio = null;

			Map<String, String> map = new HashMap<>();
			map.put("type", "opensl");
			map.put("media", "video");
			map.put("jiege", "" + slice);
			MobclickAgent.onEvent(KShareApplication.getInstance(), "recordtype", map);
			Map<String, String> opensltype = new HashMap<>();
			opensltype.put("echo", RecordParams.getInstance().isSupportEcho() + "_" + RecordParams.getInstance().isUserSetEcho());
			opensltype.put("os", Build.VERSION.SDK_INT + "");
			opensltype.put("seek", "no");
			MobclickAgent.onEvent(KShareApplication.getInstance(), "opensltype", opensltype);
        }
    }

    /**
     * Resumes the engine and the lyric animation together; used when a resume countdown ends.
     */
    private void resumeSongStudio() {
        if (mSongStudio != null) {
            mSongStudio.resume();
            playLyric();
        }
    }

    public boolean isStarted() {
        return isStarted;
    }


    /**
     * Real start step. With countDown 0 it sets the slice and restarts the engine's local
     * recording and the score. With any other value it runs a countdown that calls back here with
     * 0 when done. The first start and re-records both go through this method.
     */
    private void startRecord(int countDown) {
        if (isFinishing()) {
            return;
        }
        // A paused but visible score view is restarted, so a re-record after a pause keeps
        // scoring.
        if (mScoreView.getVisibility() == View.VISIBLE && mScoreView.isPaused()) {
            mScoreView.play();
        }

        // Engine settings are reapplied before each start, and the popup is created on first use
        // because it needs the engine.
        initSongStudio();
        initTongingPopupWindow();
        updateNoteValue();
        if (countDown == 0) {
            showControls();
            // setSlice turns startLine and endLine into times and sets OFFSET_TIME and
            // lyricSeekTime, which the progress and score code read afterwards.
            setSlice(startLine, endLine);
            // For a re-record with existing slice bounds, the engine slice is set again from the
            // saved times. The lead-in is OFFSET_TIME before startTime; the start delay is
            // OFFSET_TIME minus lyricSeekTime.
            if (isReRecord) {
                if (!isStarted) {
                    isStarted = true;
                }
                if (startTime > 0 && endTime > 0) {
                    mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME) / 1000f, endTime / 1000f);
                    mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mSong.lyricSeekTime);
                }
            }
            // Restarts the engine's local recording to the song's record file and installs the
            // status listeners.
            callreRecord();
            if (mScoreView.getData() != null) {
                mScoreView.reStart();
            }
            // Scoring must be limited after setSlice, because that step fixes startTime, endTime
            // and Slice_Add_End_Time.
            setGLScoreViewSlice();
        } else {
            // The countdown's final step calls startRecord(0), which runs this method again from
            // the top.
            timerBeginRecord(false, countDown);
        }


        if (tongingPopupWindow != null) {
            tongingPopupWindow.setShowProblem(false);
        }
    }

    /**
     * Shows the headset notice and schedules mRunnable to hide it after the given time. Any
     * earlier pending hide is removed, so the newest tip gets its full time.
     */
    private void showHeadsetTip(String tip, long duration) {
        if (headsetNoticeView != null) {
            headsetNoticeView.setText(tip);
            headsetNoticeView.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, duration);
        }
    }

    /**
     * The duration is copied into arg1, but the SHOW_ECHO_TIPS case does not read it; the fade
     * helper's own timing applies instead.
     */
    private void showEchoTip(String tip, long duration) {
        Message msg = mHandler.obtainMessage();
        msg.what = SHOW_ECHO_TIPS;
        msg.arg1 = (int) duration;
        msg.obj = tip;
        msg.sendToTarget();
    }

    /**
     * Only posts the message; the handler shows the hint once and saves the shown flag.
     */
    private void showCloseEchoTip() {
        Message msg = mHandler.obtainMessage();
        msg.what = SHOW_CLOSE_ECHO_TIPS;
        msg.sendToTarget();
    }

    /**
     * Picks one of two hint images: isMove true when the original button is visible, false when it
     * is hidden.
     */
    private void updateCloseEchoTip(boolean isMove) {
        if (closeEchoBtnTipView == null) {
            return;
        }
        if (isMove) {
            closeEchoBtnTipView.setImageResource(R.drawable.close_echo_btn_tip_two);
        } else {
            closeEchoBtnTipView.setImageResource(R.drawable.close_echo_btn_tip_one);
        }
    }

    /**
     * Shows the exit dialog and then pauses. Button 102 finishes the activity; any other button,
     * or cancelling, resumes with a countdown. The resume happens only if this call actually
     * paused a recording, the screen is not stopped and no re-record is in progress.
     */
    protected void quit() {
        Dialog exitDialog = MMAlert.showMyAlertDialog(this, getString(R.string.exit),
                getString(R.string.record_exit_alert_info), R.string.exit, R.string.cancel,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // 102 is the confirm button id returned by MMAlert; the finish and
                        // re-record dialogs use the same value.
                        if (whichButton == 102) {// 确定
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
                });

        // Dismissing by back or outside tap takes the same resume path as the cancel button.
        exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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

        // pauseRecord returns true only when it paused an active recording, which is what arms the
        // resume in the handlers above.
        if (pauseRecord()) {
            isQuitResume = true;
        }
    }

    /**
     * Set when the engine first reports status 5 and reset by beginRecord, so the finish path runs
     * once per recording session.
     */
    protected boolean isFinished = false;

    /**
     * Status 3 pauses and status 4 resumes through a 5-second countdown; other states ignore the
     * tap. mSongStudio must already exist, because it is read without a null check.
     */
    protected void recordPauseOrResume() {
        if (!checkClick())
            return;
        if (mSongStudio.status == 3) {
            pauseRecord();
        } else if (mSongStudio.status == 4) {
            resumeRecord();
        }
    }

    /**
     * 防止在短时间(500ms)连续点击屏幕
     *
     * @return true 可以操作, false不可以操作
     */
    public boolean checkClick() {
        // Example: accepted clicks at 1000 ms and 1300 ms: the second is rejected because 300 <
        // 500, and click_time stays 1000, so a click at 1550 is accepted.
        long cur_time = System.currentTimeMillis();
        if (cur_time - click_time < 500L) {
            return false;
        }
        click_time = cur_time;
        return true;
    }

    /**
     * Toggles the original vocal only while recording. The engine gets type 1 for original or 0
     * for accompaniment, and the button style follows through setOriginal.
     */
    protected void recordOriginal() {
        if (!checkClick())
            return;
        if (mSongStudio == null || mSongStudio.status != 3) {
            return;
        }

        isOriginal = !isOriginal;
        mSong.hadOpenOriginal = isOriginal;
        mSongStudio.enableOriginalType(isOriginal ? 1 : 0);
        setOriginal(isOriginal ? 1 : 0);
    }

	/**
	 * Opens or closes the tuning popup, which exists only after the first start, and refreshes its
	 * pitch note state.
	 */
	protected void showOrDismissTonging () {
		if (!checkClick())
			return;
		if (tongingPopupWindow != null) {
			tongingPopupWindow.showOrDismissAudioProcess();
		}
		updateNoteValue();
	}

    @Override
    public void onRenShengValue(String number) {
    }

    /**
     * A tap on the video area only closes the tuning popup.
     */
    protected void recordViewClick() {
        if (tongingPopupWindow != null)
            tongingPopupWindow.dismissAudioProcess();
    }

    /**
     * 空白区域点击事件
     */
    protected void rootViewClick () {
        // Plain root clicks also just close the popup; the control show/hide logic runs through
        // the intercept listener set in initView.
        if (tongingPopupWindow != null)
            tongingPopupWindow.dismissAudioProcess();
    }

    @Override
    public void onOriginalValue(boolean isOriginal) {
    }

    /**
     * Marks the next status-5 event as a restart rather than a finish, resets the score view and
     * starts a 3-second countdown.
     */
    public void doRerecord() {
        isClickRecord = true;
        initScoreView();
        startRecord(3);
    }

    /**
     * Kept so RECORD_FINISH can close it if the engine finishes while it is open.
     */
    private Dialog mRerecordDialog = null;

    /**
     * Ignored before the engine exists or while its status is 0.
     */
    protected void reRecord() {
        if (!checkClick())
            return;
        if (mSongStudio == null || mSongStudio.status == 0) {
            return;
        }
        showReRecordDialog();
    }

    /**
     * Pauses, then asks for confirmation. Button 102 re-records; any other button or a cancel
     * resumes through the 5-second countdown.
     */
    private void showReRecordDialog() {
        String info = getString(R.string.rerecord_alert_info);

        mRerecordDialog = MMAlert.showMyAlertDialog(this, getString(R.string.rerecord_item), info,
                R.string.rerecord_item, R.string.cancel, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton != 102) {
                            resumeRecord();
                        } else {// 重新录制
                            doRerecord();
                        }
                    }
                });
        mRerecordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resumeRecord();
            }
        });

        // The pause comes after the dialog is built, so both the cancel and button paths find a
        // paused engine to resume.
        pauseRecord();

    }

    private Dialog mFinishDialog = null;

    /**
     * Finish button. It needs an engine and more than 1 s of recorded time. For slices,
     * OFFSET_TIME is taken off first: with OFFSET_TIME 6000 and playedTime 6800, only 800 ms
     * counts and the tap is ignored.
     */
    protected void recordFinish() {
        if (!checkClick())
            return;
        if (mSongStudio == null) {
            return;
        }

        long currentTime = 0;
        if (endTime > 0) {
            currentTime = mSongStudio.playedTime() - KShareApplication.OFFSET_TIME;
        } else {
            currentTime = mSongStudio.playedTime();
        }
        if (mSongStudio != null && currentTime > 1 * 1000) {
            showFinishPopupWindow();
        }
    }

    /**
     * Pauses and asks to finish. Button 102 stops the engine through stopRecord, after which
     * status 5 triggers doFinish. Any other button or a cancel resumes, unless the activity is
     * finishing.
     */
    private void showFinishPopupWindow() {
        mFinishDialog = MMAlert.showMyAlertDialog(this, getString(R.string.wan_cheng), getString(R.string.alert_record_end), R.string.wan_cheng, R.string.cancel, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if (whichButton != 102) {
                    if (isFinishing()) {
                        return;
                    }
                    resumeRecord();
                } else {
                    stopRecord();
                }
            }
        });
        mFinishDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                resumeRecord();
            }
        });

        pauseRecord();

    }

    /**
     * @param bSaveToServer
     *            是否写入评分等录制信息
     */
    public void doFinish(boolean bSaveToServer) {
        // A clone carries the scored data to the make screen. If cloning is not supported the same
        // object is used, and the score fields are written onto mSong itself.
        Song mixedSong;
        try {
            mixedSong = (Song) mSong.clone();
        } catch (CloneNotSupportedException e) {
            mixedSong = mSong;
        }
        // 写入评分
        if (bSaveToServer) {
            // Sentence scores and the user score come from the score view at the moment of
            // finishing, together with the slice times and lines needed to cut the result.
            mixedSong.sentenceScore = mScoreView.getSentenceScore();
            mixedSong.score = mScoreView.getUserScore();
            mSong.score = mSong.heChangScore;
            mixedSong.cut_start_time = startTime;
            mixedSong.cut_end_time = endTime;
            mixedSong.startLine = startLine;
            mixedSong.endLine = endLine;
            mixedSong.lyricContent = lyricContent;

			// Statistics are built from the song's own singing log; beauty parameters from
			// statistics are used only when the song has none.
			mixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(mSong.singinglog);
			if (TextUtils.isEmpty(mixedSong.beautyEffectParams)) {
				mixedSong.beautyEffectParams = RecordSongStatisticUtil.getInstance().getParamRecordBeauty();
			}
        }

        mixedSong.mCrypt = mSong.mCrypt;
        // Describes the raw record file as PCM with the native sample rate, or 48000 Hz when
        // unknown, so its byte length can be turned into milliseconds.
        StreamDescription des = new StreamDescription(TextUtils.isEmpty(nativeSampleRate) ? 48000
                : Integer.parseInt(nativeSampleRate), 2, 1);
        String path = BaseSongStudio.RecordFilePath;
        try {
            File f = new File(path);
            if (f.exists()) {
                // Record length comes from the file size; if the file is missing,
                // recordMillSeconds keeps the last value written by updateSchedule.
                recordMillSeconds = des.getMillsByByte(f.length());
                ULog.d("BaseFragmentActivity", "recordmillseconds: " + recordMillSeconds + "; file: " + f.getPath());
            }
        } catch (Exception e) {

        }
        // Remembers the selected theme MV id in temporary preferences.
        if (mThemeZip != null) {
            ISp.BaseSp.getSp(this, TempSp.class).selectMv(mThemeZip.id);
        }
        // For slices, the lead-in before the lyric seek point is removed. Example: OFFSET_TIME
        // 6000 and lyricSeekTime 1000 take 5000 ms off the file length.
        if (isSlice()) {
            // 片段录制时减去前置跳过的时长
            recordMillSeconds = recordMillSeconds - (KShareApplication.OFFSET_TIME - mSong.lyricSeekTime);
        }
        // stopLocal(true) here differs from the false used elsewhere; the engine is stopped this
        // way before the make screen is launched.
        mSongStudio.stopLocal(true);
        // Subclass hook that releases the camera and video objects before leaving.
        cleanVideo();
        // Both the original and the mixed song are handed over through the shared-objects
        // singleton for the next screen.
        RecordShareObjects.getInstance().setSong(mSong);
        RecordShareObjects.getInstance().setMixedSong(mixedSong);
        // Passes the audio description, the engine's pitch, the record length and the theme zip on
        // to the MV making screen, then closes this one.
        MVMakeActivity.launch(this, MVMakeActivity.TYPE.VIDEO, des, 0, mSongStudio.getPitch(), recordMillSeconds, mThemeZip);
        finish();
    }

    /**
     * Called from doFinish once the engine has stopped; subclasses release their video pipeline
     * here.
     */
    public abstract void cleanVideo();

    /**
     * No-op hooks in the base class for the filter, change-face and camera-switch buttons;
     * subclasses with those features override them.
     */
    protected void showFilter(boolean b) {
    }

    protected void showOrDismissChangeFaceView () {

    }

    protected void switchCamera() {
    }

    /**
     * Subclass hook run from init after initView, for the face effect views.
     */
    public abstract void initViewChangeFace();

    /**
     * The popup's note toggle shows or hides the score view and its recorder text.
     */
    @Override
    public void onNoteState(boolean isTitle) {
        doClickNoteValue();
    }

    @Override
    public boolean supportThemeChange() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    /**
     * ********初始化**********
     */
    private void initTongingPopupWindow () {
        // The popup is built once, the first time a start happens, because it needs the engine and
        // the lyric view. Its interface reads the current fields at call time, so headset and
        // original changes show up without rebuilding it.
        if (tongingPopupWindow == null) {
            // Fixed answers: not harmony, no added video, video mode, not live. Original
            // availability follows mSong.isHasSong.
            TongingPopupWindowLand.TongingInterface tongingInterface = new TongingPopupWindowLand.TongingInterface() {
                @Override
                public boolean isHeSheng() {
                    return false;
                }

                @Override
                public boolean isLowLatency() {
                    return isLowLatency;
                }

                @Override
                public boolean isHeadPhone() {
                    return isHeadPhone;
                }

                @Override
                public boolean isOriginal() {
                    return isOriginal;
                }

                @Override
                public boolean haveOriginal() {
                    return mSong.isHasSong;
                }

                @Override
                public boolean isOriginalEnable() {
                    return mSong.isHasSong;
                }

                @Override
                public boolean isAddVideo() {
                    return false;
                }

                @Override
                public boolean isVideo() {
                    return true;
                }

                @Override
                public boolean isLive() {
                    return false;
                }
            };
            // Gets the engine instance that exists at this moment; the engine is created once per
            // screen, so the reference stays valid until destroySongStudio.
            tongingPopupWindow = new TongingPopupWindowLand(this, mSongStudio, mLyricView, tongingInterface, false, true);
            tongingPopupWindow.setmSong(mSong);
            tongingPopupWindow.setICallBack(this);
            // The popup's echo and original buttons go through the same paths as the toolbar
            // buttons, so checkClick and the status checks apply to them too.
            tongingPopupWindow.setTongingViewClick(new TongingPopupWindowLand.TongingViewClick() {
                @Override
                public void echoBtnClick() {
                    doEchoClick();
                }

                @Override
                public void originalBtnClick() {
                    recordOriginal();
                }
            });
        }
        // volumeChangeObserver must already exist; init creates it before any start can happen.
        tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
        tongingPopupWindow.updateOrigIfNeeded();
    }

    /**
     * A nonzero start or end time means a slice recording.
     */
    private boolean isSlice() {
        if (startTime != 0l || endTime != 0l)
            return true;
        else
            return false;
    }



    /**
     * Song length in milliseconds, written only by the media player's prepared callback in
     * initTotalTime; it stays 0 until then. setSlice caps the slice end with it.
     */
    long duration = 0;

    /**
     * Entry point for camera frames from the subclass; frames are dropped when no engine exists
     * yet or after it is released.
     */
    public void pushVideoData(byte[] data, int rotation, int width, int height, long timestamp, boolean isFrontCam) {
        if (mSongStudio != null) {
            mSongStudio.pushVideoData(data, data.length, rotation, width, height, timestamp, isFrontCam);
        }
    }

    /**
     * Turns the slice line indices into engine slice times. It also sets the static OFFSET_TIME
     * lead-in and the song's lyricSeekTime, which progress, score timing and doFinish all use
     * later. Any exception is logged and the slice is left as already set.
     */
    private void setSlice(int startLine, int endLine) {
        try {
            ULog.d("BaseFragmentActivity", "setSlice.startLine: " + startLine + "; endLine: " + endLine
                    + "; getCurrentLyric: "
                    + LyricManager.getInstance().getCurrentLyric());
            // Without valid lines or a loaded lyric the engine records the whole song and the
            // lyric view is reset for the full range.
            if (startLine < 0 || endLine < 0 || LyricManager.getInstance().getCurrentLyric() == null) {
                mSongStudio.setSlice(false, startTime, endTime);
                mLyricView.resetLyci(startLine, endLine);
                return;
            }
            // Lines are taken from the lyric view's real sentences. If the list has endLine or
            // fewer entries, nothing is changed and no slice is set.
            List<LyricHelper.LyricSentence> data = mLyricView.getAllRealSentences();
            // 重置歌词行，以正确显示录制进度
            if (data != null && data.size() > endLine) {
                // startTime is the first line's start. endTime is the start of the last word of
                // endLine, or that line's own start when it has no words.
                startTime = data.get(startLine).getTimeStart();
                if (data.get(endLine).getLastWord() == null) {
                    endTime = data.get(endLine).getTimeStart();
                } else {
                    endTime = data.get(endLine).getLastWord().getTimeBegin();
                }

                mLyricView.resetLyci(startLine, endLine);
                ULog.d("BaseFragmentActivity", "setSlice: startTime=" + startTime + ",endTime= " + endTime);

                // Extra time added after endTime so the end of the last line is not cut; it is
                // also stored in Slice_Add_End_Time.
                long offsetEnd = 0;
                // Chorus slices (climax info with positive bounds) start from a 5000 ms lead-in;
                // other slices start from a 6000 ms lead-in with a 1000 ms lyric seek.
                if (mSong.isClimax && mSong.mClimaxInfo != null && mSong.mClimaxInfo.startTime > 0
                        && mSong.mClimaxInfo.endTime > 0) {// 副歌
                    KShareApplication.OFFSET_TIME = 5000;
                    mSong.lyricSeekTime = 0;
                    // How far the slice start lies after the chorus start, floored at 0. Example:
                    // startTime 60000 and chorus start 58000 give offset 2000.
                    long offset = startTime - mSong.mClimaxInfo.startTime;
                    if (offset <= 0) {
                        offset = 0;
                    }

                    //如果副歌开始时间小于5s 则用副歌开始时间
                    if (startTime < KShareApplication.OFFSET_TIME) {
                        // The lead-in cannot go before the song start. An offset above 5000
                        // becomes the lead-in itself; otherwise 5000 stays. In the 2000 ms example
                        // OFFSET_TIME stays 5000.
                        KShareApplication.OFFSET_TIME = startTime;
                    } else if (offset > KShareApplication.OFFSET_TIME) {
                        KShareApplication.OFFSET_TIME = (int) offset;
                    } else {
                        KShareApplication.OFFSET_TIME = 5000;
                    }

                    // lyricSeekTime becomes the offset, so the start delay below is OFFSET_TIME -
                    // offset. In the example that is 5000 - 2000 = 3000 ms, and the slice starts
                    // at (60000-5000)/1000 = 55.0 s.
                    mSong.lyricSeekTime = (int) offset;
                    ULog.d("BaseFragmentActivity", "setSlice.climax: offset: " +offset + "; KShareApplication.OFFSET_TIME: " +KShareApplication.OFFSET_TIME);

					// The end tail covers any chorus time after the last line, plus the chorus
					// offsetTime, plus 1000 ms. It is then cut so endTime + offsetEnd does not
					// pass the song length.
					long result = mSong.mClimaxInfo.endTime - endTime;
					if (result > 0) {
						offsetEnd = result;
					}
					ULog.d("BaseFragmentActivity", "setSlice.climax: offsetEnd1: " +offsetEnd);

                    offsetEnd += mSong.mClimaxInfo.offsetTime;
                    ULog.d("BaseFragmentActivity", "setSlice.climax: offsetEnd2: " +offsetEnd);

                    offsetEnd += 1 * 1000;
                    ULog.d("BaseFragmentActivity", "setSlice.climax: offsetEnd3: " +offsetEnd);


					// Example: duration 200000, endTime 198000 and a computed tail of 3500 give a
					// tail of 2000, so endTime ends at 200000.
					if (endTime + offsetEnd > duration) {
						offsetEnd = duration - endTime;
					}

					endTime = endTime + offsetEnd;
					Slice_Add_End_Time = offsetEnd;
					ULog.d("BaseFragmentActivity", "setSlice.climax: offsetEnd4: " +Slice_Add_End_Time);

                } else {
                    // Plain slices: a 6000 ms lead-in, shortened to startTime when the slice
                    // starts earlier than that. lyricSeekTime is clamped so it never exceeds the
                    // lead-in.
                    KShareApplication.OFFSET_TIME = 6000;// 进度跳秒数
                    mSong.lyricSeekTime = 1000;
                    //如果开始时间小于跳秒数 则用开始时间
                    if (startTime < KShareApplication.OFFSET_TIME) {
                        KShareApplication.OFFSET_TIME = startTime;
                    }

                    // Example: startTime 500 gives OFFSET_TIME 500 and lyricSeekTime 500, so the
                    // start delay is 0. startTime 30000 keeps 6000 and 1000, giving a 5000 ms
                    // delay and a 24.0 s slice start.
                    if (mSong.lyricSeekTime > KShareApplication.OFFSET_TIME) {
                        mSong.lyricSeekTime = (int)KShareApplication.OFFSET_TIME;
                    }

                    offsetEnd = 0;
					// The tail is up to 3000 ms. If the slice ends on the last lyric line, the
					// full 3000 is used; otherwise the time left in the song is used, capped at
					// 3000 and floored at 0.
					long result = 3 * 1000;
					if (endLine + 1 < data.size()) {
						result = duration - endTime;
					}
					// Example: duration 200000 and endTime 198500 give result 1500, so 1500 ms is
					// added and Slice_Add_End_Time becomes 1500.
					offsetEnd = (result > 3 * 1000) ? (3 * 1000) : result;
					offsetEnd = (offsetEnd >= 0 ? offsetEnd : 0);

					endTime = endTime + offsetEnd; // 结束时修改时间
					Slice_Add_End_Time = offsetEnd;
                    ULog.d("BaseFragmentActivity", "endTime = " + endTime);
                }

                // The engine takes seconds as floats: the slice runs from (startTime -
                // OFFSET_TIME)/1000 to endTime/1000, with endTime already including the tail.
                mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME) / 1000f, (endTime) / 1000f);
                mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mSong.lyricSeekTime);
                ULog.d("BaseFragmentActivity", "setSlice: startTime=" + (startTime - KShareApplication.OFFSET_TIME) / 1000f + ",endTime= " + (endTime) / 1000f
                        + ", startDelay:" + (KShareApplication.OFFSET_TIME - mSong.lyricSeekTime));
            }
        } catch (Exception e) {
            ULog.d("BaseFragmentActivity", "exception: ", e);
        }
    }

    /**
     * Scoring covers startTime up to the lyric end, without the added tail. The whole song uses
     * (0, 0).
     */
    private void setGLScoreViewSlice () {
        if (startLine != -1 && endLine != -1) {
            mScoreView.setSlice(startTime, endTime - Slice_Add_End_Time);
        } else {
            mScoreView.setSlice(0, 0);
        }
    }

    private MediaPlayer mediaPlayer;

    /**
     * Reads the accompaniment length with a MediaPlayer. A failed prepare is only printed, and
     * then duration and totalTime stay as they were.
     */
    private void initTotalTime() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mSong.fileURL);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener releases the player and clears the field after copying the duration into
        // duration and totalTime.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = mp.getDuration();
                totalTime = duration;
                ULog.d("BaseFragmentActivity", "total time onPrepared: " + totalTime);
                try {
                    mediaPlayer.release();
                } catch (Exception e) {

                }
                mediaPlayer = null;

            }
        });
    }

    /**
     * Shows a countdown image and steps it down once a second on mHandler. A count of 5 shows five
     * to one (5 s); any other count starts at three (3 s). At zero it either resumes the engine
     * and UI or calls startRecord(0).
     */
    private void timerBeginRecord(final boolean isResume, final int count) {
        // Set for the whole countdown, so root taps do not bring controls back and a ringing phone
        // can cancel it.
        isTimerBegin = true;
        hideControls();
        countDownView.setVisibility(View.VISIBLE);
        // Each step pops the digit: alpha 0.9 to 1 to 0 and scale 1 to 1.2 to 0 over 500 ms.
        ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1, 0).setDuration(500).start();
        ObjectAnimator.ofFloat(countDownView, "scaleX", 1, 1.2f, 0).setDuration(500).start();
        ObjectAnimator.ofFloat(countDownView, "scaleY", 1, 1.2f, 0).setDuration(500).start();
        if (count == 5) {
            countDownView.setImageResource(R.drawable.bg_record_five);
        } else {
            countDownView.setImageResource(R.drawable.bg_record_three);
        }

        // The runnable keeps its own counter starting at count. Each run decreases it first, so
        // count 5 runs at time 4, 3, 2, 1 and 0.
        countDownRunnable = new Runnable() {
            private int time = count;// 倒计时秒数

            @Override
            public void run() {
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
                    // A countdown that ends while finishing stops here without starting or
                    // resuming the engine.
                    if (isFinishing())
                        return;
                    countDownView.setVisibility(View.GONE);
                    mHandler.removeCallbacks(this);
                    // Resume path (after pause, quit cancel or a re-record dialog cancel):
                    // restores the engine, lyrics, pause button and score. The start path goes
                    // through startRecord(0).
                    if (isResume) {
                        resumeSongStudio();
                        resumeRecordUI();
                        mStartClickNum = 0;
                        if (mScoreView != null)
                            mScoreView.play();
                    } else {
                        startRecord(0);
                    }
                    // Cleared only after the start or resume call, so root taps during that call
                    // still keep the controls hidden.
                    isTimerBegin = false;
                }

                ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1, 0).setDuration(500).start();
                ObjectAnimator.ofFloat(countDownView, "scaleX", 1, 1.2f, 0).setDuration(500).start();
                ObjectAnimator.ofFloat(countDownView, "scaleY", 1, 1.2f, 0).setDuration(500).start();
            }
        };
        // The first step runs one second after the initial image appears.
        mHandler.postDelayed(countDownRunnable, 1000);
    }

    /**
     * Pauses only in status 3 and returns whether it did. The button switches to the start icon
     * and the status label to paused, unless the button is already selected. Lyrics, engine, score
     * view and subclass video then pause together.
     */
    public boolean pauseRecord() {
        if (mSongStudio != null && mSongStudio.status == 3) {
            // The selected state marks the paused look, so repeated pauses do not redo the button
            // update.
            if (!mBtnPause.isSelected()) {
                mBtnPause.setSelected(true);
                Drawable drawable = getResources().getDrawable(R.drawable.record_btn_start);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mBtnPause.setCompoundDrawables(null, drawable, null, null);
                mBtnPause.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
                mBtnPause.setText("开始");
                TextView rs = (TextView) findViewById(R.id.record_status);
                rs.setText("暂停中");
                ImageView is = (ImageView) findViewById(R.id.record_status_icon);
                is.setImageResource(R.drawable.icon_record_status_stop);
            }

            pauseLyric();
            mSongStudio.pause();
            if (mScoreView != null) {
                mScoreView.pause();
            }

            // Subclass hook so the camera or encoder pauses with the audio.
            pauseVideo();
            return true;
        }
        return false;
    }

    public abstract void pauseVideo();

    /**
     * Loading dialog shown by stopRecord while waiting for the engine to finish; RECORD_FINISH
     * cancels it.
     */
    private ProgressLoadingDialog dialog;

    /**
     * Per-session setup before local recording: hides the feedback button, resets the original
     * state and restarts the progress loop. It also installs the engine status listener, sets the
     * echo and mic state with a tip, resets the popup effects and starts the lyrics and
     * statistics.
     */
    private void beginRecord() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActionMore != null) {
                    mActionMore.setVisibility(View.GONE);
                }
                initOriginalStatus();
            }
        });

        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);
        // Status 5 outside a re-record ends the session: statistics stop, the score surface goes
        // away and RECORD_FINISH is posted. The isFinished flag keeps repeated status-5 callbacks
        // from finishing twice.
        mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
            @Override
            public int onStatusChanged(int status) {
                int response;
                // The listener returns -1 for a finishing status 5 and 0 otherwise; the return
                // value goes back to the engine.
                if (!isClickRecord && status == 5) {// 录制完成
                    if (!isFinished) {// 可能多次触发
                        RecordSongStatisticUtil.getInstance().stopStatistic();
                        isFinished = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mScoreView != null)
                                    mScoreView.surfaceGone();
                            }
                        });
                        handleMessage(RECORD_FINISH);
                    }
                    response = -1;
                } else {
                    // Any status other than 5 clears the re-record flag on the main thread, so
                    // only the restart's own status 5 is ignored.
                    if (status != 5) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isClickRecord = false;
                            }
                        });
                    }
                    response = 0;
                }
                // Records the latest engine status reported to this listener.
                lastStatus = status;
                ULog.d("BaseFragmentActivity", "end record finish OnFinishListener songstudio: " + mSongStudio + "; this: " + this + ", status: "
                        + status);
                return response;
            }
        });

        mSongStudio.setEventListener(new SongStudio.SongStudioEventsListener() {
            @Override
            public void onEvent(int status) {
            }
        });

        // Reset after the listener is installed, so the next real status 5 can finish again.
        isFinished = false;

        // With echo support, echo is on only if a headset is plugged in and the saved setting
        // allows it, and a tip says whether a headset was found. Without support, echo is forced
        // off and no tip is shown.
        if (RecordParams.getInstance().isSupportEcho()) {
            songStudioHeadPhone = isHeadPhone; // 是否插入耳机
            if (songStudioHeadPhone) {
                songStudioHeadPhone = mLastSongStudioEchoSet;
            }
            changeHeadStatus(songStudioHeadPhone, false, mLastSongStudioEchoSet);
            mSongStudio.headsetPlug(songStudioHeadPhone);
            if (isHeadPhone) {
                showEchoTip(getString(R.string.echo_tips_head), ECHOTIP_LONG);
            } else {
                showEchoTip(getString(R.string.echo_tips_no_head), ECHOTIP_LONG);
            }
        } else {
            songStudioHeadPhone = false;
            changeHeadStatus(songStudioHeadPhone, false, mLastSongStudioEchoSet);
            mSongStudio.headsetPlug(songStudioHeadPhone);
        }
        // The mic flag last reported by the headset receiver is reapplied to the engine.
        mSongStudio.setHaveMic(songStudioHaveMic);
		if (tongingPopupWindow != null) {
			tongingPopupWindow.resetEffectParam();
		}
        playLyric();

        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);
        // Statistics start last, after the engine and lyrics are running.
        RecordSongStatisticUtil.getInstance().startStatistic(this, true);
    }

    /**
     * Tip durations in milliseconds: 5000 for echo notices and the fade helpers, 2000 for the
     * short no-headset tip on the echo button.
     */
    private int ECHOTIP_LONG = 5000;
    private int ECHOTIP_SHORT = 2000;

    // 改变耳返图标状态
    boolean isFirstChangeHeadStatus = true;
    /**
     * Display time for headset tips sent through SHOW_HEAD_TIPS in arg1.
     */
    private int TOASTTIP_LONG = 4000;

    /**
     * Hides the headset notice; showHeadsetTip schedules it and removes any earlier pending copy
     * first.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (headsetNoticeView != null) {
                headsetNoticeView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Sends the echo icon state and chooses a headset tip. With echo turned on by a plug event, it
     * says echo is open. With echo off, no headset and not the first call, it warns on low-latency
     * or echo-self devices. Otherwise, a plug event with echo enabled says echo was closed. Ends
     * by refreshing the popup's echo view.
     */
    private void changeHeadStatus(boolean isOpen, boolean isHeadChange, boolean echoSet) {
        int resId;
        resId = isOpen ? R.drawable.echo_select : R.drawable.echo_unselect;
        // Uses obtainMessage(what, arg1, arg2) with the drawable id in arg1.
        mHandler.obtainMessage(CHANGE_HEAD_STATUS, resId, 0).sendToTarget();

        // Tips are chosen only once an engine exists. The first-call flag is also cleared only
        // here, so calls made before the engine exists do not use up the first-call skip.
        if (mSongStudio != null) {
            if (isOpen) {
                if (isHeadChange) {
                    mHandler.obtainMessage(SHOW_HEAD_TIPS, TOASTTIP_LONG, 0, getString(R.string.open_echo))
                            .sendToTarget();
                }
            } else {
                if (!isHeadPhone && !isFirstChangeHeadStatus) {
                    if (isLowLatency || RecordParams.getInstance().isEchoSelf()) {
                        // A connected Bluetooth headset gets its own tip at most once per 86400000
                        // ms (24 h), with the time saved in preferences. Otherwise the no-headset
                        // tip appears each time.
                        if (isBluetoothConnect()) {
                            // 距离上次显示时间间隔为一天：86400000
                            long lastShowTimes = SharedPreferencesUtil.getShowBluetoothTimes(this);
                            long nowTimes = System.currentTimeMillis();
                            long intervalTimes = nowTimes - lastShowTimes;
                            // Example: last shown 90000000 ms before now, which is more than
                            // 86400000, so the tip shows and the saved time becomes now.
                            if (intervalTimes > 86400000) {
                                mHandler.obtainMessage(SHOW_HEAD_TIPS, TOASTTIP_LONG, 0,
                                        getString(R.string.echo_tips_bluetooth)).sendToTarget();
                                SharedPreferencesUtil.setShowBluetoothTimes(this, nowTimes);
                            }
                        } else {
                            mHandler.obtainMessage(SHOW_HEAD_TIPS, TOASTTIP_LONG, 0,
                                    getString(R.string.echo_tips_no_head)).sendToTarget();
                        }
                    }
                } else {
                    // echoSet is the preference before the change, so the closed tip appears only
                    // when echo had been enabled.
                    if (isHeadChange && echoSet) {
                        mHandler.obtainMessage(SHOW_HEAD_TIPS, TOASTTIP_LONG, 0, getString(R.string.close_echo))
                                .sendToTarget();
                    }
                }
            }
            // After the first engine-backed call, later calls with no headset may show the warning
            // tips above.
            isFirstChangeHeadStatus = false;
        }

        if (tongingPopupWindow != null) {
            tongingPopupWindow.initEcho();
        }
    }

    /**
     * Echo can be toggled only with a wired headset in. The new value is saved as the preference
     * and sent to the engine; without a headset a 2 s tip is shown instead.
     */
    public void doEchoClick() {
        if (isHeadPhone) {
            songStudioHeadPhone = !songStudioHeadPhone;
			// The old preference is passed as echoSet, so switching off shows the closed tip only
			// when echo had been on.
			changeHeadStatus(songStudioHeadPhone, true, mLastSongStudioEchoSet);
            mLastSongStudioEchoSet = songStudioHeadPhone;
            RecordParams.getInstance().setEchoSet(mLastSongStudioEchoSet);
			if (mSongStudio != null) {
				mSongStudio.headsetPlug(songStudioHeadPhone);
            }
        } else {
            showHeadsetTip(getString(R.string.echo_tips_no_head), ECHOTIP_SHORT);
        }
    }

    /**
     * Checks whether the Bluetooth headset profile is connected; devices without an adapter return
     * false. The result adds a 200 ms delay correction in scoring and progress.
     */
    private boolean isBluetoothConnect() {
        long currentTime = System.currentTimeMillis();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // 设备不支持蓝牙
            return false;
        }
        boolean isUse = adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        return isUse;
    }

    /**
     * Lyric play and pause follow the engine's resume and pause; both skip a missing lyric view.
     */
    private void playLyric() {
        if (mLyricView != null) {
            mLyricView.play();
        }
    }

    private void pauseLyric() {
        if (mLyricView != null) {
            mLyricView.pause();
        }
    }

    /**
     * Subclass hook called from songCheckOK to start the camera and preview.
     */
    public abstract void initVideo();

    /**
     * Clears the current lyric, resolves the eigen file and then either reuses lyric text already
     * fetched or downloads it. The AudioEigen is built when the eigen file is on disk. It is
     * called again by the lyric listener on retry.
     */
    private void initLyricData() {
        // 初始化歌词
        LyricManager.getInstance().setCurrentLyric(null);
        // With no song a built-in fallback lyric URL is used, but the eigen step below still reads
        // the song.
        String url = "";
        if (mSong == null) {
            Song song = new Song();
            song.lyric_path = "http://lyric.example/lrcx/150/250/39550.lrcx";
            url = song.lyric_path;
        } else {
            url = mSong.lyric_path;
        }
        // eigen
        downloadEigenFile(mSong);

        // Lyric text already fetched is set again with the eigen path, so a repeated call skips
        // the download.
        if (!TextUtils.isEmpty(lyricContent)) {
            LyricManager.getInstance().setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl);
            bindLyricRender();// 绑定歌词

            if (mSong != null) {
                mSong.lyricContent = lyricContent;
            }
        } else {
            getLyricByApi(url);
        }

        // The AudioEigen is created only for an existing file; otherwise the lyric listener may
        // create it after a download.
        if (!TextUtils.isEmpty(mEigenFile.eigenFileUrl) && new File(mEigenFile.eigenFileUrl).exists()) {
            mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
        }
    }

    /**
     * Picks the eigen file path: the song's own eigen URL, then its uploaded eigen file, and only
     * then downloadEigen. The downloaded path is stored back on the song for later calls.
     */
    private void downloadEigenFile(Song song) {
        initEigenFile(song);
        if (mSong != null) {
            if (!TextUtils.isEmpty(mSong.eigenFileUrl)) {
                mEigenFile.eigenFileUrl = mSong.eigenFileUrl;
            } else if (!TextUtils.isEmpty(mSong.uploadEigenFile)) {
                mEigenFile.eigenFileUrl = mSong.uploadEigenFile;
            } else {
                mEigenFile.downloadEigen();
                mSong.eigenFileUrl = mEigenFile.eigenFileUrl;
            }
        }
    }

    /**
     * The eigen holder is a separate Song created once, copying only uid, userId and fcid from the
     * song.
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
     * An empty or null URL shows the ai_chang text in the lyric view and fetches nothing.
     */
    private void getLyricByApi(String url) {
        if ("".equals(url) || url == null) {
            setError(getResources().getString(R.string.ai_chang));
            return;
        }
        // Runs the lyric download with results going to mLyricListener and files cached under the
        // song lyric path.
        KShareUtil.runAsyncTask(url, mLyricListener, CommonUtil.getSongLyricPath(), true);
    }

    /**
     * The lyric view shows the given text; an empty string clears an earlier error.
     */
    private void setError(String error) {
		if (mLyricView != null) {
			mLyricView.setError(error);
            mLyricView.postInvalidate();
		}
    }

    /**
     * Sends the current lyric to LyricController and makes the lyric view its only renderer. It
     * then jumps lyrics to startTime, which is 0 for a full song and the slice start otherwise.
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
     * Fallback fetch after lyric downloads fail three times; empty URLs are only logged.
     */
    private void getLyricNet(String url) {
        if ("".equals(url) || url == null) {
            ULog.d("BaseFragmentActivity", "Lyric url is null");
            return;
        }
        KShareUtil.runAsyncTask(url, mNetLyricListener, CommonUtil.getSongLyricPath());
    }

    /**
     * Decodes the fallback lyric as UTF-8 and passes non-empty text to initNetLyric.
     */
    private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {
        @Override
        public void requestFinished(KHttpRequest req) {
            byte[] responesData = req.getResponseData();
            try {
                String lyrc = new String(responesData, 0, responesData.length, "UTF-8");
                if (!TextUtils.isEmpty(lyrc)) {
                    initNetLyric(lyrc);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    };

    private void initNetLyric(String lrc) {
    }

    /**
     * Resets the score view for a new session: copies the pitch encryption flag, clears the grade
     * and hides the view with alpha 0. It installs the data fetcher, a lyric-change listener that
     * loads pitch data and the score listener. It runs at preparation, at each start button press
     * and at each re-record.
     */
    private void initScoreView () {
        pitchCrypt = mSong.mCrypt;
        mSong.grade = null;
        ULog.d("BaseFragmentActivity", "initScoreView");
        mScoreView.setAlpha(0);
        mScoreView.setBackground(R.drawable.bg_transparent);
        mScoreView.setFetcher(new GLScoreView.DataFetcher() {
            @Override
            public int acquirePlayTime () {
                // Play time for scoring. The engine's playback time is moved to lyric time for
                // slices, corrected for output delay and floored at 0. Exceptions leave the value
                // computed so far.
                int playTime = 0;
                if (mSongStudio != null) {
                    try {
                        playTime = (int) mSongStudio.getCurrentPlaybackTime();
                        // Example: playback 10000, startTime 30000 and OFFSET_TIME 6000 give 10000
                        // + 24000 = 34000. Without low latency that becomes 33710, and with a
                        // Bluetooth headset 33510.
                        if (startLine != -1) {
                            playTime += startTime - KShareApplication.OFFSET_TIME;
                        }

                        if (!isLowLatency) {
                            playTime -= 290;
                        }

                        ULog.d("BaseFragmentActivity", "playTime: " + playTime + "; startTime: " + startTime
                                + "; startLine: " + startLine);
                        if (isBluetoothConnect()) {
                            playTime -= 200;
                        }
                        playTime = Math.max(playTime, 0);
                    } catch (Exception e) {
                    }
                }
                return playTime;
            }

            @Override
            public int acquireVoiceScale () {
                // Current voice pitch from the engine as an int, or 0 before the engine exists.
                if (mSongStudio != null) {
                    int i = (int) mSongStudio.getCurrentPitch();
                    ULog.d("BaseFragmentActivity", "-------------音高:"+i);
                    return i;
                }
                return 0;
            }
        });
        // Each new lyric triggers the pitch data download, since parsing needs the lyric's first
        // sentence time.
        LyricManager.getInstance().addListener(new OnLyricChangeListener() {
            @Override
            public void onLyricChangge (Lyric lyric) {
                ULog.d("BaseFragmentActivity", "onLyricChange");
                if (lyric == null || mSong == null) {
                    return;
                }
                initPitchData();
            }

        });


        mScoreView.addScoreListener(new GLScoreView.ScoreListener() {
            // Holds the latest score from onAddScore; the achievement callbacks copy it into the
            // song.
            float score;

            @Override
            public void onAddScore(int line, float score2, float totalScore) {
                score = score2;
            }

            @Override
            public void onSentenceAchievement(int line, GLScoreView.ScoreListener.SentenceAchievement sa, int c, float baofa, int continueAddScore,
                                              float totalScore) {
                // After each sentence, the total and current score are stored on the song and the
                // mini label shows the score as an int, with negatives shown as 0.
                mSong.totalScore = mScoreView.getTotalScore();
                mSong.score = score;
                tv_score_mini.setText((int) (mSong.score < 0 ? 0 : mSong.score) + getResources().getString(R.string.mc_score));
            }

            // Best level seen so far. It starts at the first reported level, so the first report
            // never counts as an improvement.
            private GLScoreView.ScoreListener.Achievement preLevel;

			@Override
			public void onSongAchievement(GLScoreView.ScoreListener.Achievement level) {
				ULog.d("BaseFragmentActivity", "达到了" + level.name());
				mSong.grade = level.name();
				mSong.score = score;
				if (preLevel == null) {
					preLevel = level;
				}

                // At SSS the text shows only when it beats the previous level, and the method
                // returns before preLevel is updated.
                if (level == GLScoreView.ScoreListener.Achievement.SSS) {
                    if (level.mIndex > preLevel.mIndex) {
                        showChievementText(level);
                    }
                    return;
                } else {
                    // Levels from S upward move the marker to mIndex + 1 and announce
                    // improvements; lower levels park it at S's index.
                    if (level.mIndex >= GLScoreView.ScoreListener.Achievement.S.mIndex) {
                        moveS(level.mIndex + 1);
                        if (level.mIndex > preLevel.mIndex) {
                            showChievementText(level);
                        }
                    } else {
                        moveS(GLScoreView.ScoreListener.Achievement.S.mIndex);
                    }
                }

				preLevel = level;
			}

			// Stores the score detail data string on the song; the percent value is not used.
			@Override
			public void onScoreGG(float percent, String data) {
                mSong.sentenceScore = data;
			}
		});

	}

    private void initPitchUi () {
    }

    private void showChievementText (GLScoreView.ScoreListener.Achievement level) {
    }

    /**
     * The mini score label follows the score view: it is shown when pitch data arrives and toggled
     * by the note button.
     */
    private void showScoreRecorder () {
        tv_score_mini.setVisibility(View.VISIBLE);
    }

    private void hideScoreRecorder () {
        tv_score_mini.setVisibility(View.GONE);
    }

    /**
     * Places the grade marker along the progress bar: 5 at 75%, 6 at 83.3% and 7 at 91.7% of its
     * width, any other value at 0. The result then moves 30 dp left.
     */
    private void moveS (int width) {
        // Example: a 600 px bar with 30 dp at 90 px gives 450 - 90 = 360 for case 5 and 550 - 90 =
        // 460 for case 7.
        int x = rl_pb.getWidth();
        int toX = 0;
        switch (width) {
            case 5:
                toX = (int) ((float) x * 0.75f);
                tv_s.setText(GLScoreView.ScoreListener.Achievement.S.name());
                break;
            case 6:
                toX = (int) ((float) x * 0.8333333f);
                tv_s.setText(GLScoreView.ScoreListener.Achievement.SS.name());
                break;
            case 7:
                toX = (int) ((float) x * 0.9166667f);
                tv_s.setText(GLScoreView.ScoreListener.Achievement.SSS.name());
                break;
            default:
                toX = 0;
                break;
        }
        int index = DisplayUtils.dip2px(this, 30);
        toX = toX - index;
        // A marker still at 0 jumps into place; later moves animate from the current position.
        if (ll_s.getTranslationX() == 0) {
            ll_s.setTranslationX(toX);
        } else {
            scoreRecorderSAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", ll_s.getTranslationX(), toX));
        }

        ll_s.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the score view when the song has no pitch file. Otherwise it starts the pitch download
     * into mPitchListener, which also retries through this method.
     */
    private void initPitchData () {
        ULog.d("BaseFragmentActivity", "scoreview pitchdata: " + mSong.hasPitch);
        if (mSong == null || !mSong.hasPitch) {
            mScoreView.hide();
            return;
        }
        KShareUtil.runAsyncTask(mSong.pitchPath, mPitchListener, CommonUtil.getSongLyricPath(), true);
        ULog.d("BaseFragmentActivity", "是否有音调文件:" + mSong.hasPitch + "--------" + mSong.pitchPath);
    }

    /**
     * Copied from mSong.mCrypt in initScoreView; value 1 makes the pitch listener decode the
     * response with ACDec.
     */
    private int pitchCrypt;

    /**
     * Fetches stored sentence scores for the song, using cached data when present, copies them
     * into mSong and then runs the callback. The callback also runs on failure, so the caller
     * always gets a call.
     */
    private void initScoreDetail (Runnable complete) {
        ULog.d("BaseFragmentActivity", "合唱initScoreDetail.start");
        final Song song = new Song();
        song.userId = mSong.userId;
        song.fcid = mSong.fcid;
        // The cache policy lets the request use cached data.
        song.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        song.mListener = new SimpleRequestListener() {

            @Override
            public void onRequestFinished (RequestObj req) {
                super.onRequestFinished(req);
                ULog.d("BaseFragmentActivity", "合唱initScoreDetail.finish,call in" + Thread.currentThread().getName());

                if (mSong == null) {
                    return;
                }
                mSong.sentenceScore = song.sentenceScore;
                ULog.d("BaseFragmentActivity", "合唱分数详情sentenceScore:" + song.sentenceScore);
                complete.run();
            }

            @Override
            public void onRequestFailed (RequestObj req) {
                ULog.d("BaseFragmentActivity", "合唱initScoreDetail.failed,call in" + Thread.currentThread().getName());
                complete.run();
            }

        };

        // The download is started from the main thread through mHandler.
        mHandler.post(new Runnable() {

            @Override
            public void run () {
                song.downloadScore();
            }

        });

    }

    /**
     * Failed pitch requests in a row. A success resets it, and failures retry while it is below 3.
     */
    private int pitchRequestCount = 0;
    /**
     * Decodes pitch data, parses it on a new worker thread against the first lyric sentence,
     * attaches it to the score view and shows it once recording has started. Score details are
     * then fetched and the data attached again with them.
     */
    private OnKHttpRequestListener mPitchListener = new OnKHttpRequestListener() {

        @Override
        public void requestFinished (final KHttpRequest req) {
            ULog.d("BaseFragmentActivity", "mPitchListener.isCache:" + req.isCache());
            if (isFinishing()) {
                return;
            }
            byte[] responesData = req.getResponseData();
            if (mSong == null) {
                return;
            }
            String str = "";
            // Encrypted data goes through ACDec. Plain data is read as UTF-8 on API 19 or later
            // only; on older versions the text stays empty.
            if (pitchCrypt == 1) {
                str = ACDec.decodeLyric(responesData);
            } else {
                if (Build.VERSION.SDK_INT >= 19) {
                    str = new String(responesData, 0, responesData.length, StandardCharsets.UTF_8);
                }
            }

            final String content = str;

            pitchRequestCount = 0;

            // 在子线程解析音调数据
            new Thread(new Runnable() {
                @Override
                public void run () {

                    // The worker stops if the song was released or the lyric has no sentences, so
                    // parsing always has a first sentence time.
                    if (mSong == null) {
                        return;
                    }
                    if (LyricManager.getInstance().getCurrentLyric().getSentences() == null) {
                        return;
                    }

                    final GLScoreView.MusicScoreCriteria sc = GLScoreView.parse(content,
                            ((Sentence) LyricManager.getInstance().getCurrentLyric().getSentences().get(0)).getTimeStart());

                    mSong.pitchContent = content;
                    ULog.d("BaseFragmentActivity", "mPitchListener.is_invite:" + mSong.is_invite);
                    ULog.d("BaseFragmentActivity", "mPitchListener.is_hechang:" + mSong.is_hechang);

                    mScoreView.attachData(sc, LyricManager.getInstance().getCurrentLyric(), false, mSong.sentenceScore);
                    // Before start the data is only attached. After start, or for a re-record, the
                    // score view and mini label are shown on the main thread.
                    if (isStarted || isReRecord) {
                        mScoreView.post(new Runnable() {
                            @Override
                            public void run () {
                                showScoreRecorder();
                                mScoreView.show();
                                initPitchUi();
                            }
                        });
                    }
					// The second attach includes sentence scores fetched by initScoreDetail and
					// runs even when that fetch fails.
					initScoreDetail(new Runnable() {
						@Override
						public void run () {
                            if (mSong != null) {
                                mScoreView.attachData(sc, LyricManager.getInstance().getCurrentLyric(), false, mSong.sentenceScore);
                                if (isStarted || isReRecord) {
                                    showScoreRecorder();
                                    mScoreView.show();
                                    initPitchUi();
                                }
                            }
						}
					});
                }
            }).start();

        }

        @Override
        public void requestFailed (final KHttpRequest req) {
            // A failure after data is already attached is ignored, so a late error does not
            // overwrite working pitch data.
            if (mScoreView != null && mScoreView.getData() != null) {
                return;
            }
            pitchRequestCount++;
            // Counts 1 and 2 retry, so one request plus two retries. The third failure shows a
            // toast and an error in the lyric view, with separate text for HTTP 404.
            if (pitchRequestCount < 3) {
                ULog.d("BaseFragmentActivity", "mPitchListener.retry: " + pitchRequestCount);
                initPitchData();
            } else {
                Toaster.showShortToast("下载练唱文件失败!");
                if (req.getErrno() == 404)
                    setError("爱唱");
                else
                    setError("音调文件获取失败...");
            }

        }

    };
    /**
     * Runs every DELAY_TIME (50 ms) once started and reschedules itself even when idle. Progress
     * is updated only while recording or paused (status 3 or 4).
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // 仅在录制中或暂停时更新进度
            if (mSongStudio != null && (mSongStudio.status == 3 || mSongStudio.status == 4)) {
                updateSchedule();
            }
            mHandler.postDelayed(this, DELAY_TIME);
        }
    };

    /**
     * Latest non-zero engine playback time; doFinish replaces it with the record file's length and
     * subtracts the slice lead-in.
     */
    long recordMillSeconds = 0;// 录制时长

    /**
     * Stores the first lyric download that succeeds: decoded with ACDec when the song is encoded,
     * otherwise UTF-8. It is set with the eigen path, an AudioEigen is built if needed, and the
     * lyric view is bound or shows the error.
     */
    private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {
        @Override
        public void requestFinished(KHttpRequest req) {
            if (isFinishing()) {
                return;
            }
            byte[] responesData = req.getResponseData();
            // Once lyric text exists later responses are ignored, so the first success wins.
            if (!TextUtils.isEmpty(lyricContent)) {
                return;
            }
            if (mSong == null) {
                return;
            }
            try {
                lyricContent = new String(responesData, 0, responesData.length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (mSong.isEncode()) {
                lyricContent = ACDec.decodeLyric(responesData);
            } else {
                try {
                    lyricContent = new String(responesData, 0, responesData.length, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // The eigen path is passed only when the holder exists; the check right after reads
            // mEigenFile directly.
            String eigenUrl = mEigenFile != null ? mEigenFile.eigenFileUrl : null;
            boolean lyricSet = LyricManager.getInstance().setCurrentLyric(lyricContent, eigenUrl);
            if (!TextUtils.isEmpty(mEigenFile.eigenFileUrl) && new File(mEigenFile.eigenFileUrl).exists()
                    && mAudioEigen == null) {
                mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
            }
            if (lyricSet) {
                setError("");
                bindLyricRender();
            } else {
                setError(getResources().getString(R.string.lyric_get_error));
            }
        }

        @Override
        public void requestFailed(KHttpRequest req) {
            // Failure count across attempts. The first two failures restart initLyricData; the
            // third shows a 404 or generic error and tries the net lyric.
            errorNum++;
            if (errorNum < 3) {
                initLyricData();
            } else {
                if (req.getErrno() == 404) {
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
     * Moves lyrics and the time label from the engine's played time. For slices it subtracts the
     * lead-in, counts down until the lyric start and starts the slice file once the start delay
     * has passed. It does nothing after status 5.
     */
    private void updateSchedule() {
        if (mSongStudio != null && mSongStudio.status == 5) {
            return;
        }
        // A total under 1 s means the media player gave no length, so the engine's total time is
        // used.
        if (totalTime < 1 * 1000) {
            totalTime = mSongStudio.totalTime();
        }

        // Caps the lead-in at startTime here too, so progress maths match setSlice when the slice
        // starts near 0.
        if (endTime > 0) {
            if (startTime < KShareApplication.OFFSET_TIME) {
                KShareApplication.OFFSET_TIME = startTime;
            }

            // Slice length shown to the user. Example: endTime 45000, startTime 30000 and
            // lyricSeekTime 1000 give 45000 - 29000 - 500 = 15500.
            totalTime = endTime - (startTime - mSong.lyricSeekTime) - 500;
        }
        long playTime = mSongStudio.playedTime();
        // A zero reading keeps the last recorded length instead of resetting it.
        recordMillSeconds = playTime == 0 ? recordMillSeconds : playTime;
        // Bluetooth output delay is corrected by 200 ms for display and lyrics; values are floored
        // at 0 below.
        if (isBluetoothConnect()) {
            playTime -= 200;
        }
        playTime = playTime >= 0 ? playTime : 0;
        if (endTime > 0) {
            // The engine starts writing the local slice file only once playTime reaches its start
            // delay, and only once, guarded by hasCallSaveLocal.
            if (mSongStudio.isSlice) {
                if (!mSongStudio.hasCallSaveLocal && (playTime - mSongStudio.mStartDelay) >= 0) {
                    mSongStudio.hasCallSaveLocal = true;
                    if (mSongStudio.mRtmpClient instanceof LocalRtmpClient) {
                        ((LocalRtmpClient) mSongStudio.mRtmpClient).startLocalFile();
                    }
                }
            }

            // During the lead-in the lyric stays at startTime, the label shows 0 and the view
            // shows whole seconds left. Example: OFFSET_TIME 6000 and playTime 2500 give 3500/1000
            // + 1 = 4.
            if ((playTime - KShareApplication.OFFSET_TIME) < 0) {
                LyricController.getInstance().updateByTime(startTime, !isLowLatency);
                recordTime.setText(UIUtil.getInstance().toTime(0) + "/" + UIUtil.getInstance().toTime(totalTime));
                long time = (KShareApplication.OFFSET_TIME - playTime) / 1000 + 1;
                mLyricView.setOnstartDrawWordTime((int) time);
            } else {
                // After the lead-in, lyric time is startTime plus the time since the lead-in
                // ended.
                mLyricView.setOnstartDrawWordTime(0);// 跳秒数过去后 设为0
                LyricController.getInstance().updateByTime(startTime + playTime - KShareApplication.OFFSET_TIME,
                        !isLowLatency);
                recordTime.setText(UIUtil.getInstance().toTime((playTime - KShareApplication.OFFSET_TIME)) + "/"
                        + UIUtil.getInstance().toTime(totalTime));

                // Pause is disabled during the last 2 s of the slice; it stays disabled for the
                // rest of the session.
                long lenTime = totalTime - (playTime - KShareApplication.OFFSET_TIME);
                if (lenTime > 0 && lenTime <= 2 * 1000) {
                    if (mBtnPause != null) {
                        mBtnPause.setEnabled(false);
                    }
                }
            }

        } else {
            // Full song: played time maps directly to lyric time, and pause is disabled in the
            // last 2000 ms.
            mLyricView.setOnstartDrawWordTime(0);// 跳秒数过去后 设为0
            LyricController.getInstance().updateByTime(playTime, !isLowLatency);
            String time = UIUtil.getInstance().toTime(playTime) + " / " + UIUtil.getInstance().toTime(totalTime);
            recordTime.setText(time);

            long lenTime = totalTime - playTime;
            if (lenTime > 0 && lenTime <= 2 * 1000) {
                if (mBtnPause != null) {
                    mBtnPause.setEnabled(false);
                }
            }
        }
    }

    /**
     * Returns the pause button and status label to the recording look. The label reads harmony
     * recording when mSong.isHeSheng is set.
     */
    private void resumeRecordUI () {
        if (mBtnPause.isSelected()) {
            mBtnPause.setSelected(false);
            Drawable drawable = getResources().getDrawable(R.drawable.record_btn_stop);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mBtnPause.setCompoundDrawables(null, drawable, null, null);
            mBtnPause.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
            mBtnPause.setText("暂停");
            TextView rs = (TextView) findViewById(R.id.record_status);
            rs.setText(mSong.isHeSheng ? "录制和声中" : "录制中");
            ImageView is = (ImageView) findViewById(R.id.record_status_icon);
            is.setImageResource(R.drawable.icon_recording_status);
        }
    }

    /**
     * Default resume goes through the 5-second countdown, which also restarts the engine and
     * score.
     */
    public void resumeRecord() {
        resumeRecord(false);
    }

    /**
     * Shows a loading dialog and stops the engine without saving; the status-5 callback then posts
     * RECORD_FINISH, which closes the dialog and runs doFinish.
     */
    private void stopRecord() {
        if (!isFinishing()) {
            if (mScoreView != null) {
                mScoreView.surfaceGone();
            }
            dialog = new ProgressLoadingDialog(this, "准备回放...");
            dialog.show();
        }
        if (mSongStudio != null) {
            mSongStudio.stopLocal(false);
        }
    }

    /**
     * Restarts local recording to the song's record file. In status 5 it starts at once. Otherwise
     * a listener waits for the stop to reach status 5 before starting, and stopLocal(false) causes
     * that stop. The UI is then set to recording without a countdown.
     */
    private void callreRecord() {
        beginRecord();
        if (mSongStudio != null) {
            if (mSongStudio.status == 5) {
                beginRecord();
                mSongStudio.startLocal(mSong.getRecordFileURL(), 0, 0);
            } else {
                // This listener replaces the one beginRecord just installed until the restart
                // completes; the beginRecord call inside it puts the finish listener back.
                mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
                    @Override
                    public int onStatusChanged(int status) {
                        if (status == 5) {
                            beginRecord();
                            mSongStudio.startLocal(mSong.getRecordFileURL(), 0, 0);
                        }
                        return 0;
                    }
                });
                // The stop comes after the listener is installed, so the status-5 event it
                // produces is caught.
                mSongStudio.stopLocal(false);
            }
            resumeRecord(true);
        }
    }

    /**
     * true only switches the UI to recording, for callers where the engine is already running.
     * false starts the resume countdown.
     */
    public void resumeRecord(boolean stopRecord) {
        if (stopRecord) {
            resumeRecordUI();
        } else {
            timerBeginRecord(true, 5);
        }
    }

    /**
     * No original vocal gives -1 (disabled button); otherwise 0 (available, off).
     */
    private void initOriginalStatus() {
        if (mSong == null) {
            return;
        }

        if (!mSong.isHasSong) {// 无原唱
            setOriginal(-1);
        } else {
            setOriginal(0);
        }
    }

    /**
     * Shows or hides the original button by account level, then styles it: -1 disabled, 0 normal,
     * 1 selected. When hidden, the echo notice moves 45 dp left and the close-echo hint uses its
     * first image.
     */
    private void setOriginal(int status) {
        if (mBtnOriginal == null) {
            return;
        }
        // The required level comes from RecordParams; a negative value means level 5, and 0 means
        // no requirement.
        int originalLevel = RecordParams.getInstance().getSupportOriginal();
        if (originalLevel < 0) {
            originalLevel = 5;
        }
        // Anonymous accounts and accounts below the required level do not see the button, and the
        // popup is not refreshed in this case.
        if (originalLevel != 0
                && (Session.getCurrentAccount().isAnonymous() || Session.getCurrentAccount().mLevel < originalLevel)) {
            mBtnOriginal.setVisibility(View.GONE);
            if (echosetNoticeView != null) {
                echosetNoticeView.setTranslationX(UIUtil.getInstance().dp2px(-45));
            }
            updateCloseEchoTip(false);
            return;
        } else {
            mBtnOriginal.setVisibility(View.VISIBLE);
            updateCloseEchoTip(mBtnOriginal.getVisibility() == View.VISIBLE);
            switch (status) {
                case -1:
                    mBtnOriginal.setEnabled(false);
                    mBtnOriginal.setTextColor(getResources().getColor(R.color.disable_text_color));
                    break;
                case 0:
                    mBtnOriginal.setSelected(false);
                    mBtnOriginal.setTextColor(getResources().getColor(R.color.bb_text_normal));
                    break;
                case 1:
                    mBtnOriginal.setSelected(true);
                    mBtnOriginal.setTextColor(getResources().getColor(R.color.original_select_text_color));
                    break;
            }
        }
        // The popup's original toggle is updated only when the button is shown.
        if (tongingPopupWindow != null) {
            tongingPopupWindow.updateOrigIfNeeded();
        }
    }

    /**
     * Registers for ACTION_HEADSET_PLUG once; onPause unregisters it, so each resume registers
     * again and gets the sticky current state.
     */
    private void initHeadSetReceive() {
        if (headsetPlugReceiver == null) {
            headsetPlugReceiver = new HeadsetPlugReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(headsetPlugReceiver, intentFilter);
            ULog.d("BaseFragmentActivity", "registerReceiver");
        }
    }

    /**
     * Unregisters the headset receiver and clears the field so initHeadSetReceive can register
     * again.
     */
    private void unregisterReceiver () {
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
    }

    /**
     * Handles wired headset plug and unplug. It updates the headset and mic flags, RecordParams,
     * the engine mic and the popup echo view. On echo-capable devices it also recomputes engine
     * echo as headset-in and saved setting, with a tip.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The standard "microphone" extra is 1 when the headset has a mic.
            isHaveMic = intent.getIntExtra("microphone", 0) == 1 ? true : false;
            // Broadcasts without "state" change only the local mic flag.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    isHeadPhone = false;
                } else if (intent.getIntExtra("state", 0) == 1) {
                    isHeadPhone = true;
                }
                ULog.d("BaseFragmentActivity", "blue tooth onReceive isHeadPhone: " + isHeadPhone);
                RecordParams.getInstance().setHeadPhoneIn(isHeadPhone);
                isFirstCheckHeadPhone = false;
                songStudioHaveMic = isHaveMic;
                if (mSongStudio != null) {
                    mSongStudio.setHaveMic(songStudioHaveMic);
                }
                if (tongingPopupWindow != null)
                    tongingPopupWindow.changeEchoUiStatus(isHeadPhone);
                // Same rule as beginRecord: echo follows the saved setting with a headset and is
                // off without one.
                if (RecordParams.getInstance().isSupportEcho()) {
                    songStudioHeadPhone = isHeadPhone;
                    if (isHeadPhone) {
                        songStudioHeadPhone = mLastSongStudioEchoSet;
                    }
                    changeHeadStatus(songStudioHeadPhone, isHeadPhone, mLastSongStudioEchoSet);
                    if (mSongStudio != null) {
                        mSongStudio.headsetPlug(songStudioHeadPhone);
                    }
                }
                // Records the headset state after this broadcast was handled.
                lastHeadPhone = isHeadPhone;
            }
        }
    }

    /**
     * Tells the popup whether pitch data exists and whether the score view is visible; without
     * pitch both values are false.
     */
    private void updateNoteValue () {
        if (tongingPopupWindow == null) {
            return;
        }
        if (mSong.hasPitch) {
            tongingPopupWindow.updateNoteValue(true, mScoreView.isVisible());
        } else {
            tongingPopupWindow.updateNoteValue(false, false);
        }

    }

    /**
     * Toggles the score view and its mini label together.
     */
    private void doClickNoteValue () {
        if (mScoreView.isVisible()) {
            mScoreView.hide();
            hideScoreRecorder();
        } else {
            mScoreView.show();
            showScoreRecorder();
        }
    }

    /**
     * Created in onCreate and removed in onDestroy, so it lives for the whole screen.
     */
    private PhoneStatReceiver mPhoneStatReceiver;

    /**
     * Handles two broadcasts: the effect panel's statistics action and phone state changes. A
     * ringing phone during recording pauses, marks the screen stopped and cancels any countdown.
     */
    public class PhoneStatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            // A null intent is treated as a phone state event.
            String action = intent == null ? null : intent.getAction();
            if (EffectFragment.class.getSimpleName().equals(action)) {
                int type = intent.getIntExtra("type", Integer.MIN_VALUE);
                boolean open = intent.getBooleanExtra("data", false);
                // Effect broadcasts without a "type" extra are ignored.
                if (type == Integer.MIN_VALUE) {
                    return;
                }
                RecordSongStatisticUtil reportUtil = RecordSongStatisticUtil.getInstance();
                // Each type code sets one statistics flag: 1 when opened; 2 when closed while
                // still at -1, so an earlier open is kept.
                if (type == 65536) {
                    if (open) {
                        reportUtil.open_meiyan = 1;
                    } else {
                        if (reportUtil.open_meiyan == -1) {
                            reportUtil.open_meiyan = 2;
                        }
                    }
                } else if (type == 131072) {
                    if (open) {
                        reportUtil.open_meizhuang = 1;
                    } else {
                        if (reportUtil.open_meizhuang == -1) {
                            reportUtil.open_meizhuang = 2;
                        }
                    }
                } else if (type == 196608) {
                    if (open) {
                        reportUtil.open_filter = 1;
                    } else {
                        if (reportUtil.open_filter == -1) {
                            reportUtil.open_filter = 2;
                        }
                    }
                }
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null) {
                    return;
                }

                int callState = telephonyManager.getCallState();
                // Reacts only to ringing during active recording; other call states and paused
                // recordings are left alone.
                if (callState == TelephonyManager.CALL_STATE_RINGING && mSongStudio != null && mSongStudio.status == 3) {
                    pauseRecord();
                    isStartRecord = false;
                    isStopped = true;
                    // A running countdown is removed so it cannot restart recording during the
                    // call.
                    if (isTimerBegin) {
                        mHandler.removeCallbacks(countDownRunnable);
                        isTimerBegin = false;
                    }
                }
            }
        }
    }

    /**
     * Listens for phone state changes and the effect panel action, which is named after
     * EffectFragment's simple class name, at the highest priority.
     */
    public void registerPhoneStatReceiver () {
        mPhoneStatReceiver = new PhoneStatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(EffectFragment.class.getSimpleName());
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mPhoneStatReceiver, filter);
    }

    /**
     * Clears the field so a second call does nothing.
     */
    public void unregisterPhoneStatReceiver () {
        if (mPhoneStatReceiver != null) {
            unregisterReceiver(mPhoneStatReceiver);
            mPhoneStatReceiver = null;
        }
    }

    /**
     * Base versions return null; subclasses may override them to give initSongStudio a video size
     * and bitrate when the engine is first built.
     */
    public RecordBitrate.VideoInfo getInputVideoInfo() {
        return null;
    }

    public RecordBitrate.VideoInfo getOutputVideoInfo() {
        return null;
    }

    /**
     * Statistics callback; the base class supplies no sampling event.
     */
    @Override
    public RecordSongStatisticUtil.SamplingEvent call() {
        return null;
    }

}
