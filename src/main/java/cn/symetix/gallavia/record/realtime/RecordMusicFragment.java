/*
 * Runs one karaoke take from accompaniment check to hand-off. CheckSong confirms or downloads the
 * accompaniment, and songCheckOK picks a RecordSongStatus from the song's chorus, invite and media
 * flags. It then builds the ready or recording screen around an audio lyric view or a camera
 * pipeline, which may mix in a chorus video through animated split ratios. Lyric, pitch and score
 * data arrive through HTTP listeners that feed the lyric render and GLScoreView. A SongStudio
 * records while a 50 ms main-thread tick drives timer, lyrics and split legs and a background
 * thread judges who is singing. A status 5 outside a user restart leads to doFinish, which pushes
 * the make fragment.
 */
package cn.symetix.gallavia.record.realtime;

import butterknife.ButterKnife;
import gallavia.cn.egl_test.FaceHelperFaceImpl;
import gallavia.cn.egl_test.GlVideoInput;
import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import cn.gallavia.blackbeauty.utils.LottieAnimationUtils;
import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.gallavia.songstudio.LocalRtmpClient;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.util.ClimaxHelper;
import cn.symetix.gallavia.filter.FeiDaiFilter;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.filter.TianMeiFilter;
import cn.symetix.gallavia.filter.WeiMeiFilter;
import cn.symetix.gallavia.filter.YueGuangFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.acface.FaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.mv.MVDownloadUtils;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.ReportUtils;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.record.mixvideo.ChangeMixVideoFilterInterface;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilter;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilterType;
import cn.symetix.gallavia.record.mixvideo.MixVideoRect;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTransform;
import cn.symetix.gallavia.record.mixvideo.MixVideoTypeView;
import cn.symetix.gallavia.serverlog.SongLog;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.umeng.ClimaxRecoder;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.RecordUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.CircleBitmapHelper;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricHelper.LyricSentence;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.OnLyricChangeListener;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SyncSongManager;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.StreamDescription;
import cn.symetix.gallavia.aichangkey.ACDec;
import java.nio.charset.StandardCharsets;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.SongStudioInterface;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;
import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

// Fragment that drives realtime song recording: lyrics, scoring, playback and video effects.
/**
 * description:录音
 */
/**
 * 伴奏演唱界面。
 */
public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener,
		LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, TongingPopupWindow.ICallBack,
        RecordSongStatisticUtil.ICallBack{

	/**
	 * Separator inside the cached value of the "hechangpitch" preference, joining hasPitch,
	 * pitchPath and pitchCrypt for one song uid; initHeChangPitch splits and joins on this same
	 * text, so both sides have to change together.
	 */
	private static final String SPLITTER = "@-SPLITTER-@";
	/**
	 * Hide delay in ms (4000, set in the constructor) carried as arg1 of SHOW_HEAD_TIPS messages;
	 * the handler passes it to showHeadsetTip, which posts mRunnable after that delay to hide the
	 * notice.
	 */
	private int TOASTTIP_LONG;
	/**
	 * Five-second value passed to showEchoTip by the low-latency headphone reminder in
	 * beginRecord; it rides as arg1 of SHOW_ECHO_TIPS, while the fade-out comes from the runnable
	 * given to ehcoAnimHelper.
	 */
	private int ECHOTIP_LONG;
	private int ECHOTIP_SHORT;

	public final static int BEGIN_START_VIDEO = 6003;

	/**
	 * Code of the echo or latency mode restart, 7001 from the constructor; mHandler's switch
	 * matches the literal 7001 and the status listener sends it through handleMessage(7001), so
	 * all three places must agree.
	 */
	private final int BEGIN_CHANGEMOD;

	public final static String TAG = "RecordMusicFragment";

    /**
     * 名称:分数进度条
     */
    public RelativeLayout rl_pb;

	/**
	 * Score bar whose progress onSentenceAchievement sets to the score percentage plus 20, capped
	 * at 120.
	 */
	public ProgressBar pb;

	private TextView tv_top;

	private TextView tv_bottom;

	/**
	 * Length in ms shown after the slash of the timer. initTotalTime fills it from a MediaPlayer,
	 * updateSchedule falls back to SongStudio.duration() while it is under 1000, and in slice mode
	 * it becomes the slice length; checkSkipFooter does nothing while it is 0.
	 */
	private long totalTime;

	private Timer mTimer;

	private TimerTask mTimerTask;

	/**
	 * Two-line lyric shown over the camera preview; showTwoLineLyricVideoTop and
	 * showTwoLineLyricScoreViewCenter only move its top margin and zero its alpha, and
	 * twoLineLyricAnimHelper fades it back in.
	 */
	public KalaOKLyricView two_line_lyricview;

	private LinearLayout ll_main;

	/**
	 * Seconds-until-first-lyric text inside the skip-intro bar, refreshed by updateSchedule while
	 * needShowSkipHeadTimeLeft is set.
	 */
	public TextView tv_timeleft;

	/**
	 * Timer text "played/total", looked up in initRecordingView; updateSchedule rewrites it on
	 * every tick.
	 */
	private TextView mTimerText;

	public TextView tv_score;
    /**
     * 名称:打分文字
     */
    public TextView tv_s;

	/**
	 * Period in ms of mUpdateTimeTask, so lyrics, timer and split legs are updated about twenty
	 * times a second.
	 */
	private final static long DELAY_TIME = 50;

	/**
	 * Cover shown once over a video invite on the ready screen (see showCoverIfNeeded); clicking
	 * it hides the cover and shows record_txt_audio again.
	 */
	public View rl_hechang_cover;

	public RelativeLayout record_bg_face;
	
	/**
	 * Overlay that draws the mixed-video frames and reports drags; the drags shift crop rectangles
	 * held in mixVideoTransform and are sent on to glVideoInput.
	 */
	public MixVideoTouchView mMixVideoTouchView;

	public FastImageProcessingView record_video;

	/**
	 * Color filters, loaded once by initVideo; once the list is non-null, later initVideo calls
	 * stop right after wiring the buttons. The list index of the chosen filter is saved as
	 * "filter_id".
	 */
	private ArrayList<FilterUtil.FilterClass> filterList;
	
	/**
	 * Last stage of the old camera pipeline; its frames go through pushVideoData into SongStudio,
	 * mirrored. cleanTarget destroys it and nulls it.
	 */
	private YUVOutput mYUVOutput;
	
	/**
	 * Old-pipeline stage that composes the local chorus video with the camera chain; the split
	 * animators set its ratio when the new face library is off.
	 */
	private SplitFilter mSplitFilter;

	/**
	 * Codes set in the constructor to 3006, 3008, 3009 and 5002 to 5005; mHandler's switch and
	 * onDestroyView use the same literals, so a change here must be made there too.
	 */
	private final int STATUS_UPDATE_LYRC;
	private final int RECORD_FINISH;
	private final int BEGIN_RECORD;
	private final int STATUS_ERROR_NOT_ALLOW; // 不允许录制，建立好多次都无效
	private final int STATUS_ERROR_USED; // 麦克风被占据不可用
	private final int STATUS_ERROR_MIC_INIT; // 初始化麦克风失败
	private final int STATUS_ERROR_VIDEO_NOT_ALLOW; // 录制视频失败

	/**
	 * Codes sent to mHandler; DISS_JUMPHEAD hides the skip-intro bar and UPDATE_DOWNBTN turns the
	 * download button into the start button.
	 */
	public static final int DISS_JUMPHEAD = 6009;
	private static final int MIXVIDEO_CHANGE = 6010;
	public static final int UPDATE_DOWNBTN = 6001;

	/**
	 * what codes of mHandler_Intercept; the lyric-range touch listeners send the literals 1 to 6,
	 * the lower handle using the BOTTOM codes and the upper handle the TOP codes.
	 */
	private static final int BOTTOM_ScrollView_DOWN = 1;
	private static final int BOTTOM_ScrollView_UP = 2;
	private static final int BOTTOM_ScrollView_UP_2 = 3;
	private static final int TOP_ScrollView_DOWN = 4;
	private static final int TOP_ScrollView_UP = 5;
	private static final int TOP_ScrollView_DOWN_2 = 6;

	private static final int END_EQ = 100;

	/**
	 * Code 1001, which onDestroyView removes from mHandler by its literal.
	 */
	private static final int CHANGE_FACE_CUE_GONE = 1001;

	public static final int CHANGE_HEAD_STATUS = 6006;

	private static final int DEFAULT_DELAY = 500;

	/**
	 * Code whose handler fades in echosetNoticeView with the text from obj, unless the notice is
	 * already visible.
	 */
	public static final int SHOW_ECHO_TIPS = 6005;

	/**
	 * Code whose handler calls showHeadsetTip with obj as the text and arg1 as the hide delay.
	 */
	public static final int SHOW_HEAD_TIPS = 6007;

	private static final int SHOW_MAX_TIPS = 3;

	/**
	 * Extra ms appended after the last chosen sentence by setSlice. Being static, the latest
	 * setSlice of any instance sets it; setGLScoreViewSlice subtracts it so scoring ends at the
	 * last word while recording runs on.
	 */
	public static long Slice_Add_End_Time;

	/**
	 * Frame sizes for the camera side and for SongStudio output, read from VideoUtils when the
	 * class loads; input and output use the same values.
	 */
	public static final int IN_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
	public static final int IN_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
	public static final int OUT_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
	public static final int OUT_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();

	/**
	 * Result of the accompaniment check; initSongStudio attaches the local original only when it
	 * is 0, and initOriginalStatus disables the original button when it is 1.
	 */
	private int mCheckRet;

	/**
	 * Lets the one-time part of songCheckOK run once per view; onCreateView resets it.
	 */
	private boolean hasInitSong;

	public WeiBo orig_weibo;

	/**
	 * Checker of the current accompaniment; onDestroyView cancels it unless the checked song is a
	 * harmony take.
	 */
	private CheckSong mCheckSong;
    /**
     * 网络歌词文本
     */
    private TextView mLyricNetTextView;

	/**
	 * Player used only by initTotalTime to read the accompaniment length; its prepared callback
	 * releases and nulls it.
	 */
	private MediaPlayer mediaPlayer;

	public static final int UPDATE_TIP_TEXT = 4003;

	public static final int DISMESS_AUDIO_PROCESS = 4002;

	public static final int BEGIN_DOWNLOADEIGEN = 6002;

	/**
	 * Lyric text after decoding. Once it is non-empty mLyricListener ignores further responses;
	 * initLyricData reuses it without a download and doFinish copies it to the mixed song.
	 */
	protected String lyricContent;

	protected int pro;

	int progress;

    public GLScoreView mScoreView;// 评分view

	/**
	 * True while seekTo sits between pausing and resuming the studio, so a re-entrant seek does
	 * not start a second studio seek.
	 */
	boolean isSeeking = false;

	/**
	 * Lyric seeks made while recording, reported with isJumpHead in the analytics event sent from
	 * onDestroyView.
	 */
	int seekCount;

	/**
	 * Audio-effect popup; initRecordingView and every startRecord build a new one bound to the
	 * current SongStudio, and onDestroy destroys the last one.
	 */
	private TongingPopupWindow tongingPopupWindow;

	private boolean isMidStop;
    /**
     * Time at which the animator status first differed from mLastAnimatorStatus; -1 means no
     * change is pending. updateAnimator applies a new status only after UPDATA_DELAY has passed
     * since then.
     */
    private long mNewStatusBegin = -1;

	/**
	 * Marks the next SongStudio status 5 as a restart the user asked for (re-record, slice,
	 * climax) rather than the end of the song, so the status listener does not finish the take;
	 * the next status other than 5 clears it.
	 */
	protected boolean isClickRecord;
	
	private long startRecordTime;

	private MixVideoTypeView mixVideoTypeView;

	/**
	 * Frame layout parsed from the JSON handed to mixVideoChange; drags on the overlay move its
	 * input crops, which then go to glVideoInput.
	 */
	private MixVideoTransform mixVideoTransform;

	/**
	 * Latest ratio written by any split animator; each queued leg is restarted from it through
	 * updateBegin, so the split never jumps.
	 */
	private float mCurrentSplit;

	private float mEndSplit;
	public ImageView iv_test;

	private ViewGroup change_face_parent;

	private ChangeFaceView mChangeFaceView;

	private View record_horizontal_scrollview;

	private LinearLayout scrollview_content_layout;

	private ScrollView sc;

	TextView originalText;

	public View record_txt_audio;

	public ImageView record_report_btn;

	public RelativeLayout record_layout_1;

	public View record_ing_bottom;

	public View ll_video_setting;
	
	/**
	 * Circular icons for the chorus lyric: otherDrawableHelper for the partner with a blue ring,
	 * meDrawableHelper for the current user.
	 */
	private CircleBitmapHelper meDrawableHelper;
	private CircleBitmapHelper otherDrawableHelper;

	/**
	 * Set by startBtnClick; the pitch listener shows the score bar only when this or isReRecord is
	 * true.
	 */
	boolean isStarted = false;
    /**
     * Chorus flags as they were when the view was built; onDestroy writes them back to mSong,
     * since startBtnClick overwrites is_hechang.
     */
    private boolean init_is_hechang = false;
    private boolean init_is_invite = false;

	public View record_start_video_type;

	private HorizontalScrollView record_start_video_layout;

	/**
	 * Time of the last applied filter change; changeFilter ignores changes within 100 ms of it,
	 * and isChanging blocks a nested change.
	 */
	private long changeTime;// 模式切换时间
	private boolean isChanging;

	private AcProgressView record_download_progressbar;

	private TextView downloadButton;

	public LottieAnimationView mDownloadAnimation;

    private Dialog mFinishDialog;// 录制完成弹出的对话框

	/**
	 * Local chorus video of the old pipeline; its startWhenReady and resume follow SongStudio
	 * events 0 and 1.
	 */
	private LocalVideoInput mVideoInput;

	/**
	 * Chorus video of the new face path, created in the surface callback; it follows SongStudio
	 * events like mVideoInput and is destroyed in onDestroyView.
	 */
	private GlVideoInput glVideoInput;

	// 重录
	private Dialog mRerecordDialog;

    /**
     * 是否重录
     */
	// 是否需要重新录制
	public boolean isReRecord = false;
	private boolean isFirstChangeIcon;
	private boolean bigEye;

	/**
	 * Camera input of the old pipeline; onResume resumes it, and cleanTarget pauses, unwires and
	 * destroys it.
	 */
	private EffectCameraInput input;

    /**
     * 监听系统音量变化
     */
    private VolumeChangeObserver volumeChangeObserver;

	private View selectedFilterView;

	/**
	 * Color filter currently in the chain; changeTarget clears its targets before wiring the next
	 * one, and cleanTarget nulls it.
	 */
	private FilterUtil.FilterClass lastfilter;

	/**
	 * In a re-record, the lyric-range view scrolls to the chosen lines only the first time it
	 * opens; the range button clears this.
	 */
	private boolean isfristRerecording;

	/**
	 * Set when the skip-intro button is used; reported in the onDestroyView analytics.
	 */
	private boolean isJumpHead;

	/**
	 * Screen height over width; initRecordingView enlarges the video lyric text when it is below
	 * 1.7777778, the ratio of a 16:9 screen.
	 */
	private float scale;

	private View newfu0;

	private View newfu1;

	private View newfu2;

	private View newfu3;

	private View newfu4;

	private View mFilterBtn;

	private View mLyricNetView;

    /**
     * 显示歌词的Render
     */
    private LyricRender mLyricView;

    /**
     * 显示网络歌词的按钮
     */
    private TextView mShowNetLyricButton;

    private boolean mShowNetLyric = false;

	/**
	 * Set once lyrics load; jumpHeader offers the skip-intro bar only when it is true.
	 */
	boolean hasLyric;
	
	private ImageView countDownView;

	CountDownTimer mCountDownTimer;

	/**
	 * True while a countdown runs; onClick ignores every click in that time.
	 */
	private boolean countDowning;

	private ImageView closeEchoBtnTipView;

	private ProgressLoadingDialog dialog;

	/**
	 * Menu of the report button; the status listener dismisses it when the take finishes.
	 */
	private DialogManager.DialogInfo dialogInfo;

	/**
	 * Crop stage of the old pipeline, built with the bounds 0, 0.125, 1, 0.875; the camera chain
	 * always passes through it before the color filter.
	 */
	private CropFilter cFilter;

	private FlipFilter flipFilter;

	private ScreenEndpoint screen;

	private FastImageProcessingPipeline mPipeline;

	private BeautifulFilter mBeautiful;
	private ACFaceShapeFilter mFaceShapeFilter;
	private FaceShapeFilter mNomalFaceShapeFilter;
	private FaceHelperFaceImpl mFaceHelperImpl;
	ACFaceResourceHelper mFaceResourceHelper;
	/**
	 * Level last applied by changeBeautiful; asking for the same level again does nothing. It
	 * starts at 0.
	 */
	private int mLastBeautiful;
	/**
	 * Picks the face-shape stage in addTarget: false uses mNomalFaceShapeFilter when one exists,
	 * true uses mFaceShapeFilter.
	 */
	private boolean mUseFaceShape;

    /**
     * startRecord refuses a video take until initVideo sets this.
     */
    private boolean hasInitVideo = false;
    /**
     * Lets the surface callback apply the video configuration once; onDestroy clears it.
     */
    private boolean hasInitVideoConfig = false;
	AnimatorHelper llVideoSettingAnimHelper;

	TextSwitcher mSwitcher;

	private HeadsetPlugReceiver headsetPlugReceiver;

	private RecorderGiveUpReceiver mGiveUpReceiver;
	private boolean switchPress;
	private int pitchCrypt;
	private String songUrl;

	/**
	 * Whether the report menu offers the line-range item; the report button recomputes it from the
	 * lyric, the song and the record mode.
	 */
	public boolean isShowJieGe;
	public Song mReRecordSong;
	/**
	 * Set by checkSkipFooter when the song runs 5 s or more past its last sentence; updateSchedule
	 * shows the skip-outro bar once the played time reaches skipToEndTime.
	 */
	private boolean needSkipToEnd;// 是否跳转到指定时间
	/** 跳转到录歌时间 */
	private int skipToEndTime;

    /**
     * 回音教程的引导页
     */
    private EchoGuideViewController mEchoGuideController;
	/**
	 * True from the moment an echo or latency mode is picked until beginChangeMod's restart runs;
	 * onClick, climaxOnClick and both mode changes do nothing while it is set.
	 */
	private boolean beginChangeMod;
	private LatencyModViewController latencyModViewController;

	/**
	 * Seek target of the skip-intro button: one second before the first lyric, or 0 when the bar
	 * is withdrawn.
	 */
	long mHeaderTime;
	/**
	 * True while the skip-intro bar is offered; updateSchedule then refreshes its seconds left and
	 * hides it 500 ms before the first lyric.
	 */
	private boolean needShowSkipHeadTimeLeft;
	/**
	 * Keeps dismissJumpHeader from starting a second slide-out before the first one has hidden the
	 * bar.
	 */
	boolean dissmissAniming;
	boolean jumpFooterShowing;

	private boolean isCycle;
	private float SPLIT_GAP;
	/**
	 * Background thread and handler for mUpdateAnimatorTask; startBackHander replaces them and
	 * stopBackHander quits the thread and nulls both, which ends the task's repost loop.
	 */
	private HandlerThread mBackHanderThread;
	private Handler mBackHander;
	/**
	 * Split legs played in order by PollAndPlayAnimator on the main tick; cleanAnimator empties it
	 * before each new plan.
	 */
	private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators;
	private SplitValueAnimator mCurrentAnimator;
	/**
	 * Split status last applied by updateAnimator; 0 at start, then one of the values 0 to 3
	 * worked out in mUpdateAnimatorTask.
	 */
	private int mLastAnimatorStatus;
	/**
	 * Split mode: 1 after beginDuZhangAnimator, 0 after beginFenPinAnimator; updateAnimator reads
	 * it to pick the target ratio.
	 */
	private int mSplitStatus;
	/**
	 * Debounce in ms: a new singer status must hold for 300 ms of polls before the split moves.
	 */
	private int UPDATA_DELAY;
	/**
	 * False between onPause and onResume; the give-up receiver then ignores broadcasts and a
	 * finished countdown waits.
	 */
	protected boolean isVisible;
	private AudioEigen mAudioEigen;
	/**
	 * Lets the finish path of the status listener run once per take; beginRecord clears it.
	 */
	protected boolean isFinished;
	/**
	 * Status seen by the previous status-listener call, -1 before the first; a mode restart fires
	 * only when a 5 follows a different status.
	 */
	private int lastStatus;
	private Runnable mUpdateTimeTask;
	/**
	 * Hold counters for mUpdateAnimatorTask: hearing a voice sets one to 20 and each silent 100 ms
	 * poll lowers it, so a pause under 2 s still counts as singing.
	 */
	private int mEmbracerDelayCount;
	private int mInitiatorDealyCount;
	private Runnable mUpdateAnimatorTask;
	private boolean canRealTime;
	private Handler mHandler;
	private int showNum;
	/**
	 * 播放完成
	 */
	public boolean isFinish;

	private boolean isOriginal;
	/**
	 * True for one second after a slice start or re-record; jumpHeader then waits 1000 ms before
	 * showing the skip-intro bar.
	 */
	private boolean skipPause;
	/**
	 * Failed lyric downloads; on the third failure the retries stop and the net lyric is fetched.
	 */
	private int error_num;

	private OnKHttpRequestListener mNetLyricListener;
	/**
	 * Failed pitch downloads; a success resets it to 0.
	 */
	private int pitchRequestCount;
	private OnKHttpRequestListener mPitchListener;
	private OnKHttpRequestListener mLyricListener;

	/**
	 * False after a pause that must not allow seeking (dialogs, slice setup); seekTo does nothing
	 * until a resume sets it again.
	 */
	boolean isCanSeek;

	/**
	 * Whether the plugged headset reports a microphone, from the "microphone" extra of the headset
	 * broadcast.
	 */
	private boolean isHaveMic;
	/**
	 * Echo flag last passed to SongStudio.headsetPlug; always false in add-video takes.
	 */
	private boolean songStudioHeadPhone;
	/**
	 * Echo choice the user made, default true; a new headset plug applies it as the echo state.
	 */
	private boolean mLastSongStudioEchoSet;
	private boolean songStudioHaveMic;
	private boolean lastHeadPhone;
	private boolean isFirstCheckHeadPhone;
	boolean hasShowEcho;
	boolean hasShowNoEcho;
	// 变声耳机检测工作只用一次
	boolean isFirstChangeHeadStatus;
	Runnable mRunnable;

	/**
	 * Set when the accompaniment check fails; later Downloading callbacks are ignored and a click
	 * on the selected download button retries.
	 */
	boolean isDownloadFail;
	/**
	 * Song used only to fetch and hold this song's eigen file path; initEigenFile builds it once.
	 */
	private Song mEigenFile;
	String[] data;
	/**
	 * Rotating tip index; it only grows, and the modulo in updateSwitcherText picks the tip.
	 */
	private int i;
	/**
	 * Text of each row in the lyric-range list, with one blank row at each end.
	 */
	private List<String> mList_Song;
	private int minHeight;
	private int textItemHeight;
	private int imageItemHeight;
	/**
	 * Set while a range handle is held near the bottom (isDown) or top (isUp) edge; each
	 * auto-scroll message of mHandler_Intercept reposts itself only while its flag stays set.
	 */
	private boolean isDown;
	private boolean isUp;
	Handler mHandler_Intercept;
	
	/**
	 * 放弃录制对话框弹出时暂停录制，取消时恢复录制
	 */
	private class RecorderGiveUpReceiver extends BroadcastReceiver {

        /**
         * Pauses the take while the activity's give-up dialog is showing and resumes it when that
         * dialog is cancelled.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts while the fragment is paused are dropped; onPause has already paused the
            // take.
            if(!RecordMusicFragment.this.isVisible )
                return;
            if ("record_give_up_cannel".equals(action)) {
                ULog.d("RecordMusicFragment", "give_up_cannel");
                    // While the lyric-range view is open the take stays paused; closing that view
                    // resumes it.
                    if(container.findViewById(R.id.ll_intercept_song).getVisibility()==View.VISIBLE){
                        return;
                    }
                    resumeRecord();
            }

            if ("record_give_up_show".equals(action)) {
                // Pausing with canSeek true keeps lyric seeking allowed while the dialog is up.
                pauseRecord(true);
            }
        }


	};

	/**
	 * Length in ms of each split leg; createSplitAnimator sets the same 700 as a literal.
	 */
	private static final int SPLIT_DURATION = 700;
	
	private static final long ANI_DELAY_TIME = 100L;

	/**
	 * Code whose handler fades in the close-echo tip and records "show_close_echo_tips" in
	 * preferences.
	 */
	private static final int SHOW_CLOSE_ECHO_TIPS = 6011;

	/**
	 * The fragment the system recreates after a process death: message codes, tip durations and
	 * the field defaults, with no song yet.
	 */
	public RecordMusicFragment() {
		STATUS_UPDATE_LYRC = 3006;
		RECORD_FINISH = 3008;
		BEGIN_RECORD = 3009;
		STATUS_ERROR_NOT_ALLOW = 5002;
		STATUS_ERROR_USED = 5003;
		STATUS_ERROR_MIC_INIT = 5004;
		STATUS_ERROR_VIDEO_NOT_ALLOW = 5005;
		BEGIN_CHANGEMOD = 7001;
		TOASTTIP_LONG = 1000 * 4;
		ECHOTIP_LONG = 1000 * 5;
		ECHOTIP_SHORT = 1000 * 2;
		isCycle = true;
		SPLIT_GAP = 0.01f;
		// Starting split state; the one-screen and two-screen buttons change mEndSplit later.
		mEndSplit = 0.25f;
		mSplitAnimators = new ConcurrentLinkedQueue<SplitValueAnimator>();
		UPDATA_DELAY = 300;
		mFaceResourceHelper = new ACFaceResourceHelper();
		isVisible = true;
		lastStatus = -1;
		// -1 means no voice heard yet, so a first silent poll does not count as singing.
		mEmbracerDelayCount = -1;
		mInitiatorDealyCount = -1;
		canRealTime = true;
		isCanSeek = true;
		isFirstCheckHeadPhone = true;
		isFirstChangeHeadStatus = true;
		// Echo-on default until initSongStudio reads the saved setting.
		mLastSongStudioEchoSet = true;
		isfristRerecording = true;
		isDownloadFail = false;
		mEigenFile = null;
		mList_Song = new ArrayList<>();
		// Row height of the lyric-range list (item_intercept_text) and of its handles.
		minHeight = JiePianDuan.minHeight;
		textItemHeight = JiePianDuan.textItemHeight;
		imageItemHeight = JiePianDuan.imageItemHeight;
		isDown = false;
		isUp = false;
		// Tips rotated on the ready screen by updateSwitcherText, three seconds each, while the
		// tip layout is visible.
		data = new String[] {
				"佩戴耳机可以减少杂音",
				"用湿纸巾包裹麦克风可以防止喷麦",
				"唱歌前先清清嗓子、哼哼音符，可以放松声带",
				"为获得最佳音质，演唱时请使用耳机",
				"在房间演唱，能结识更多朋友",
				"在房间演唱，可以升级更快",
				"加入合唱时，蓝色的歌词表示对方已唱过",
				"分享歌曲时参加活动，可以更快地升级",
				"分享作品，让更多爱唱歌的人认识你吧",
				"分享的作品如果很受欢迎，会上榜的哦",
				"歌曲配上美丽的封面图片会吸引更多人来听",
				"录制视频时，暂停后继续可重录上句",
				"合唱互动乐趣多，快邀请好友加入合唱吧！"
		};
		// Main-thread tick every 50 ms while recording or paused; the split animators are polled on
		// every tick. It reposts itself until removed from mHandler.
		mUpdateTimeTask = new Runnable() {
			@Override
			public void run() {
				// Status 3 and 4 are the two states the stop button toggles (pause on 3, resume on
				// 4); before recording and after it ends the schedule is not touched.
				if (mSongStudio != null && (mSongStudio.status == 3 || mSongStudio.status == 4))
					updateSchedule();
				// Reposting before PollAndPlayAnimator keeps the loop alive even though that call
				// returns at once outside VideoInvite_VideoHe.
				mHandler.postDelayed(this, DELAY_TIME);
				PollAndPlayAnimator();
			}
		};
		// Background poll on mBackHander every 100 ms, only in the two VideoInvite modes: who is
		// singing (this take, or the tone of the eigen file of the invite) picks the split status.
		mUpdateAnimatorTask = new Runnable() {
			@Override
			public void run() {
				// Returning here also ends this loop for other modes; beginRecord and onResume
				// post it again.
				if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe && mRecordSongStatus != RecordSongStatus.VideoInvite_AudioHe) {
					return;
				}
				if (mSongStudio != null && (mSongStudio.status == 3 || mSongStudio.status == 4) && mAudioEigen != null) {
					// The played time places the eigen window; isSing reports the voice of the
					// current singer.
					long position = mSongStudio.playedTime();
					boolean isStudioHasTone = mSongStudio.isSing();
					if (isStudioHasTone) {
						mEmbracerDelayCount = 20;
					} else if (mEmbracerDelayCount > 0) {
						mEmbracerDelayCount--;
						isStudioHasTone = true;
					}
					// Looks for the invite singer's tone in the eigen data over the last 500 ms
					// with 70 as threshold. Example: at 42000 ms the window is 41500 to 42000.
					boolean hasTone = mAudioEigen.hasTone(position - 500, position, 70);
					if (hasTone) {
						mInitiatorDealyCount = 20;
					} else if (mInitiatorDealyCount > 0) {
						mInitiatorDealyCount--;
						hasTone = true;
					}
					// Status 2 means both sing, 0 only the invite singer, 1 only the current
					// singer, 3 neither; updateAnimator moves the split for 0 and 1 and centers it
					// at 0.5 for 2 and 3.
					int status = 3;
					if (hasTone) {
						status = isStudioHasTone ? 2 : 0;
					} else if (isStudioHasTone) {
						status = 1;
					}
					final int animatorStatus = status;
					// The status goes to the main thread, so the animator queue and the debounce
					// fields are only touched there.
					mHandler.post(() -> updateAnimator(animatorStatus));
				}
				if (mBackHander != null) {
					mBackHander.postDelayed(this, 100L);
				}
			}
		};
		// Hides the headset notice after the delay given to showHeadsetTip.
		mRunnable = new Runnable() {
			@Override
			public void run() {
				if (headsetNoticeView != null)
					headsetNoticeView.setVisibility(View.GONE);
			}
		};
		// Receives the plain net lyric requested by getLyricNet after the regular lyric failed
		// three times; empty or missing bodies leave the screen unchanged.
		mNetLyricListener = new OnKHttpRequestListener() {
			@Override
			public void requestFinished(KHttpRequest httpRequest) {
				byte[] bytes = httpRequest.getResponseData();
				if (bytes == null)
					return;
				String result = new String(bytes, 0, bytes.length, StandardCharsets.UTF_8);
				if (TextUtils.isEmpty(result))
					return;
				initNetLyric(result);
			}
		};
		mPitchListener = new OnKHttpRequestListener() {
			@Override
			public void requestFinished(KHttpRequest httpRequest) {
				// A response after the activity is gone is dropped.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				byte[] bytes = httpRequest.getResponseData();
				if (mSong == null || bytes == null)
					return;
				// pitchCrypt 1 means the body goes through ACDec; otherwise it is UTF-8 text.
				final String pitchContent = pitchCrypt == 1 ? ACDec.decodeLyric(bytes)
						: new String(bytes, 0, bytes.length, StandardCharsets.UTF_8);
				pitchRequestCount = 0;
				// Parsing runs on a new thread; the score view is touched only inside the runnable
				// that initScoreDetail runs afterwards.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The first sentence of the lyric is needed to parse, so a pitch response
						// that arrives without a parsed lyric is dropped.
						if (mSong == null || LyricManager.getInstance().getCurrentLyric() == null
								|| LyricManager.getInstance().getCurrentLyric().getSentences() == null
								|| LyricManager.getInstance().getCurrentLyric().getSentences().isEmpty()) {
							return;
						}
						// The first sentence's start time is the offset of the pitch data.
						final GLScoreView.MusicScoreCriteria pitchs = GLScoreView.parse(pitchContent,
								((Sentence) LyricManager.getInstance().getCurrentLyric().getSentences().get(0)).getTimeStart());
						// Stored on the song so the same pitch text goes on with it.
						mSong.pitchContent = pitchContent;
						initScoreDetail(new Runnable() {
							@Override
							public void run() {
								if (mSong == null)
									return;
								// The score view gets pitch, lyric, the invite flag and any
								// sentence scores that initScoreDetail downloaded.
								mScoreView.attachData(pitchs, LyricManager.getInstance().getCurrentLyric(), mSong.is_invite, mSong.sentenceScore);
								// Before recording starts the data is only attached.
								if (isStarted || isReRecord) {
									showScoreRecorder();
									// In add-video takes the score view stays hidden.
									if (!isAddVideo) {
										mScoreView.show();
										if (isVideo()) {
											showTwoLineLyricVideoTop();
										}
									}
									initPitchUi();
								}
							}
						});
					}
				}).start();
			}

			@Override
			public void requestFailed(KHttpRequest httpRequest) {
				// A late failure cannot overwrite pitch data that already loaded.
				if (mScoreView != null && mScoreView.getData() != null)
					return;
				// Three attempts in all: failures 1 and 2 retry, the third reports.
				pitchRequestCount++;
				if (pitchRequestCount < 3) {
					// The retry sends the same request again through initPitchData.
					initPitchData();
				} else {
					ToastUtils.show(getActivity(), "下载练唱文件失败!");
					if (httpRequest.getErrno() == 404) {
						setError("爱唱");
					} else {
						setError("音调文件获取失败...");
					}
				}
			}
		};
		mLyricListener = new OnKHttpRequestListener() {
			@Override
			public void requestFinished(KHttpRequest httpRequest) {
				if (getActivity() == null || getActivity().isFinishing())
					return;
				byte[] bytes = httpRequest.getResponseData();
				// Only the first usable response is applied; a retry landing later is ignored.
				if (!TextUtils.isEmpty(lyricContent) || mSong == null || bytes == null)
					return;
				// The request URL shows which endpoint answered.
				String url = httpRequest.getUrl() != null ? httpRequest.getUrl().toString() : null;
				// The GetLyrcURL endpoint always answers plain UTF-8, whatever the song's flag says.
				boolean isLocalLyricUrl = !TextUtils.isEmpty(url) && url.contains(UrlConfig.urlForApiKey(APIKey.APIKey_GetLyrcURL));
				if (!isLocalLyricUrl && (mSong.isEncode() || init_is_hechang && isAddVideo)) {
					lyricContent = ACDec.decodeLyric(bytes);
				} else {
					lyricContent = new String(bytes, 0, bytes.length, StandardCharsets.UTF_8);
				}
				// The eigen path, when known, goes to LyricManager with the lyric text.
				String eigenFile = mEigenFile != null ? mEigenFile.eigenFileUrl : null;
				boolean isSuccess = LyricManager.getInstance().setCurrentLyric(lyricContent, eigenFile);
				// The outro check needs the lyric, so it is repeated once the lyric is in.
				checkSkipFooter();
				// AudioEigen is built once, and only when the eigen file is already on disk.
				if (mEigenFile != null && !TextUtils.isEmpty(mEigenFile.eigenFileUrl) && new File(mEigenFile.eigenFileUrl).exists() && mAudioEigen == null) {
					mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
				}
				if (isSuccess) {
					// An empty message clears any earlier error shown in the lyric view.
					setError("");
					bindLyricRender();
					hasLyric = true;
				} else if (mSong.isQingChang()) {
					setError("清唱");
				} else {
					setError("歌词获取失败...");
				}
				// singClimax runs only after a good lyric; with valid climax info it starts the
				// climax slice itself, and then no skip-intro bar is offered.
				jumpHeader(isSuccess && !singClimax());
				// Harmony and add-video takes re-map their saved line range onto the new lyric
				// here.
				adjustStartEndLine();
			}

			@Override
			public void requestFailed(KHttpRequest httpRequest) {
				// Three attempts in all; after the third the net lyric is used.
				error_num++;
				if (error_num < 3) {
					// The retry goes through initLyricData, which clears the current lyric and
					// asks again.
					initLyricData();
				} else {
					if (httpRequest.getErrno() == 404) {
						setError("爱唱");
					} else {
						setError("歌词获取失败...");
					}
					if (mSong != null)
						getLyricNet(mSong.getNetLyrc());
				}
			}
		};
		// Moves the lyric-range handles 10 px every 200 ms while a handle is held (isDown / isUp),
		// scrolling the lyric list with them; clearing the flag ends the loop.
		mHandler_Intercept = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case BOTTOM_ScrollView_DOWN:
						if (isDown) {
							mHandler_Intercept.sendEmptyMessageDelayed(BOTTOM_ScrollView_DOWN, 200);
							// Each tick moves the lower handle 10 px down and scrolls with it, but
							// only while it stays above the list bottom minus its own height.
							// Example: list 1200 px, handle 60 px: it stops once y + 10 reaches
							// 1140.
							if (rl_bottom.getY() + 10 < ll_main.getMeasuredHeight() - rl_bottom.getHeight()) {
								sc.smoothScrollBy(0, 10);
								rl_bottom.setY(rl_bottom.getY() + 10);
								setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
							}
						}
						break;
					case BOTTOM_ScrollView_UP:
						if (isUp) {
							mHandler_Intercept.sendEmptyMessageDelayed(BOTTOM_ScrollView_UP, 200);
							// The lower handle rises only while it stays more than minHeight below
							// the upper one; the list scrolls either way.
							if (rl_bottom.getY() > minHeight) {
								sc.smoothScrollBy(0, -10);
								if (rl_bottom.getY() - rl_top.getY() > minHeight) {
									rl_bottom.setY(rl_bottom.getY() - 10);
									setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
								}
							}
						}
						break;
					case BOTTOM_ScrollView_UP_2:
						if (isUp) {
							mHandler_Intercept.sendEmptyMessageDelayed(BOTTOM_ScrollView_UP_2, 200);
							sc.smoothScrollBy(0, -10);
							// Both handles rise together, keeping the gap between them.
							if (rl_bottom.getY() > minHeight && rl_bottom.getY() - rl_top.getY() >= minHeight) {
								rl_top.setY(rl_top.getY() - 10);
								rl_bottom.setY(rl_bottom.getY() - 10);
								setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
							}
						}
						break;
					case TOP_ScrollView_DOWN:
						if (isDown) {
							mHandler_Intercept.sendEmptyMessageDelayed(TOP_ScrollView_DOWN, 200);
							// The upper handle moves down only while one more minimum row still
							// fits below it and the gap stays over minHeight.
							if (rl_top.getY() + minHeight + 10 <= ll_main.getMeasuredHeight()) {
								sc.smoothScrollBy(0, 10);
								if (rl_bottom.getY() - rl_top.getY() > minHeight) {
									rl_top.setY(rl_top.getY() + 10);
									setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
								}
							}
						}
						break;
					case TOP_ScrollView_UP:
						if (isUp) {
							mHandler_Intercept.sendEmptyMessageDelayed(TOP_ScrollView_UP, 200);
							sc.smoothScrollBy(0, -10);
							// The upper handle never goes above 10 px.
							if (rl_top.getY() > 10) {
								rl_top.setY(rl_top.getY() - 10);
								setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
							}
						}
						break;
					case TOP_ScrollView_DOWN_2:
						if (isDown) {
							mHandler_Intercept.sendEmptyMessageDelayed(TOP_ScrollView_DOWN_2, 200);
							sc.smoothScrollBy(0, 10);
							// Both handles move down together while the lower one still fits
							// inside the list.
							if (rl_top.getY() + minHeight + 10 < ll_main.getMeasuredHeight()
									&& rl_bottom.getY() + rl_bottom.getHeight() < ll_main.getMeasuredHeight()) {
								rl_bottom.setY(rl_bottom.getY() + 10);
								rl_top.setY(rl_top.getY() + 10);
								setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
							}
						}
						break;
					default:
						break;
				}
			}
		};
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message is dropped once the activity is gone or finishing.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				// Codes from the constructor appear as literals below, because a switch needs
				// constants.
				switch (msg.what) {
					case 3006: // STATUS_UPDATE_LYRC
						updateSchedule();
						break;
					case 3008: // RECORD_FINISH
						// An exception while finishing is logged, so the handler keeps working.
						try {
							doFinish();
						} catch (Exception ex) {
							ULog.d("RecordMusicFragment", "record finish exception", ex);
						}
						break;
					case 3009: // BEGIN_RECORD: the loop restarts the take
						// With loop on, the same range starts again after a 5 s countdown.
						startRecord(3);
						break;
					case DISMESS_AUDIO_PROCESS:
						if (tongingPopupWindow != null)
							tongingPopupWindow.dismissAudioProcess();
						break;
					case UPDATE_TIP_TEXT:
						updateSwitcherText();
						break;
					case 5002: // STATUS_ERROR_NOT_ALLOW
						showException(getActivity(), R.string.record_not_allow_alert_info);
						break;
					case 5003: // STATUS_ERROR_USED
						showException(getActivity(), R.string.record_exception_exit_alert_info);
						break;
					case 5004: // STATUS_ERROR_MIC_INIT
						showException(getActivity(), R.string.record_exception_error_init);
						break;
					case 5005: // STATUS_ERROR_VIDEO_NOT_ALLOW
						CameraUtil.showException(getActivity(), R.string.record_camera_not_allow_alert_info, true);
						break;
					case UPDATE_DOWNBTN:
						// The accompaniment is ready: the download button becomes the start button.
						downloadButton.setSelected(false);
						downloadButton.setClickable(true);
						downloadButton.setText("开始");
						record_download_progressbar.setCurrentCount(100);
						break;
					case BEGIN_DOWNLOADEIGEN:
						if (mEigenFile != null)
							mEigenFile.downloadEigen();
						break;
					case SHOW_ECHO_TIPS: {
						// A notice already visible is not replaced; it fades in from alpha 0.
						if (echosetNoticeView != null) {
							if (echosetNoticeView.getVisibility() == View.VISIBLE)
								return;
							// The fade-in is posted, so it starts after the view has become
							// visible at alpha 0.
							post(new Runnable() {
								@Override
								public void run() {
									ehcoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", 0.0f, 1.0f));
								}
							});
							echosetNoticeView.setText((String) msg.obj);
							echosetNoticeView.setAlpha(0f);
							echosetNoticeView.setVisibility(View.VISIBLE);
						}
						break;
					}
					case CHANGE_HEAD_STATUS: {
						// arg1 carries the drawable of the echo button.
						if (container != null) {
							View echoButton = container.findViewById(R.id.record_btn_echo);
							if (echoButton != null)
								echoButton.setBackgroundResource(msg.arg1);
						}
						break;
					}
					case SHOW_HEAD_TIPS:
						showHeadsetTip((String) msg.obj, msg.arg1);
						break;
					case DISS_JUMPHEAD:
						jumpHeader(false);
						break;
					case MIXVIDEO_CHANGE:
						// obj carries the JSON sent by glVideoInput's mix-video listener.
						mixVideoChange((String) msg.obj);
						break;
					case SHOW_CLOSE_ECHO_TIPS:
						// Shown once per visible state; the preference records that it was shown.
						if (closeEchoBtnTipView != null) {
							if (closeEchoBtnTipView.getVisibility() == View.VISIBLE)
								return;
							post(new Runnable() {
								@Override
								public void run() {
									closeEchoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", 0.0f, 1.0f));
								}
							});
							closeEchoBtnTipView.setAlpha(0f);
							closeEchoBtnTipView.setVisibility(View.VISIBLE);
							PreferencesUtils.savePrefBoolean(getActivity(), "show_close_echo_tips", true);
						}
						break;
					case 7001: // BEGIN_CHANGEMOD
						beginChangeMod();
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * A new recording of song (not a fragment the system recreates, and not a re-record).
	 */
	public RecordMusicFragment(Song song) {
		// Message codes, listeners and defaults come from the no-argument constructor.
		this();
		mSong = song;
		// Without a song a placeholder is built.
		if (mSong == null) {
			mSong = new Song();
			mSong.fileURL = songUrl;
		} else if (mSong.is_hechang || mSong.is_invite) {
			// Chorus and invite takes never offer the line-range item.
			isShowJieGe = false;
		}
	}

	/**
	 * A re-record of mReSong (the mixed song of the earlier take) over song. Its media type, line
	 * range and cut times replace those of song; songCheckOK copies them again once the
	 * accompaniment is checked.
	 */
	public RecordMusicFragment(Song song, Song mReSong, boolean isReRecord) {
		this(song);
		mReRecordSong = mReSong;
		this.isReRecord = isReRecord;
		if (mReSong != null) {
			mSong.setMediaType(mReSong.getMediaType());
			mSong.startLine = mReSong.startLine;
			mSong.endLine = mReSong.endLine;
			mSong.cut_start_time = mReSong.cut_start_time;
			mSong.cut_end_time = mReSong.cut_end_time;
		}
	}

	/**
	 * End of the take: closes the open dialogs, builds the mixed song (scores, cut range, lyric,
	 * status) and hands both songs on to the make fragment, RecordVideoMakeFragment for video and
	 * RecordMakeFragment for audio.
	 */
	private void doFinish() {
		// Nothing is handed on without a studio, since the sync time and pitch come from it.
		if (mSongStudio == null || mSong == null)
			return;
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
		if (mFinishDialog != null && mFinishDialog.isShowing())
			mFinishDialog.dismiss();
		if (mRerecordDialog != null && mRerecordDialog.isShowing())
			mRerecordDialog.dismiss();
		// The activity's own give-up dialog is closed too, so it cannot resume a finished take.
		if (getActivity() instanceof RecordFragmentActivity)
			((RecordFragmentActivity) getActivity()).closeGiveUpDialog();
		Song mixedSong;
		// The mixed song is a clone when Song allows it, otherwise mSong itself, in which case the
		// edits below also change mSong.
		try {
			mixedSong = (Song) mSong.clone();
		} catch (CloneNotSupportedException e) {
			mixedSong = mSong;
		}
		RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "end"));
		// Sentence and user scores are copied only for a plain audio take.
		if (!isAddVideo && !mSong.isHeSheng && mScoreView != null) {
			mixedSong.sentenceScore = mScoreView.getSentenceScore();
			mixedSong.score = mScoreView.getUserScore();
			mSong.score = mSong.heChangScore;
		}
		// changeSongStatus sets the chorus, invite and media type on the clone from
		// mRecordSongStatus.
		mixedSong = changeSongStatus(mixedSong);
		// The clone carries this take's cut times and line range, so the make fragment trims the
		// same part.
		mixedSong.cut_start_time = startTime;
		mixedSong.cut_end_time = endTime;
		mixedSong.startLine = startLine;
		mixedSong.endLine = endLine;
		mixedSong.lyricContent = lyricContent;
		// The sample rate defaults to 48000 when none was read; the description converts
		// SongStudio's sync time from frames to milliseconds.
		StreamDescription des = new StreamDescription(TextUtils.isEmpty(nativeSampleRate) ? 48000 : Integer.parseInt(nativeSampleRate), 2, 1);
		long syncTime = des.getMillsByFrame(mSongStudio.getSyncTime());
		Fragment next;
		// Video takes go to the video make fragment with the recorded ms; audio takes also get the
		// original flag and an achievement level from total and user score.
		if (mRecordSongStatus.isVideo()) {
			RecordVideoMakeFragment vmf = new RecordVideoMakeFragment(mSong, mixedSong, des, syncTime, true, null);
			vmf.setPitch(mSongStudio.getPitch());
			vmf.isAddVideo = isAddVideo;
			vmf.setTotalTime(recordmillseconds);
			next = vmf;
		} else {
			RecordMakeFragment rmf = new RecordMakeFragment(mSong, mixedSong, des, syncTime, null, null);
			rmf.setPitch(mSongStudio.getPitch());
			rmf.orig_weibo = orig_weibo;
			rmf.is_orig = isOriginal;
			if (mScoreView != null) {
				rmf.achievement = GLScoreView.calcAchievementByScore(mScoreView.getTotalScore(), mScoreView.getUserScore());
			}
			next = rmf;
		}
		// Pushes the make fragment into the hot_frag container of the activity.
		KShareUtil.push(getActivity(), next, R.id.hot_frag);
	}
	
	public boolean isStarted() {
		return isStarted;
	}

	/**
	 * Takes the checked song as mSong, keeping the climax info found earlier, and 300 ms later, if
	 * the activity is alive, applies the re-record range, picks the record status and builds the
	 * ready or recording screen. The one-time part runs once per view; face panel, total time,
	 * eigen download and start button follow every time, unless the camera permission request
	 * returns first.
	 */
	private void songCheckOK(Song song, int ret) {
		// The checked song replaces mSong, so climax info on the old object is carried over first.
		song.mClimaxInfo = mSong.mClimaxInfo;
		mSong = song;
		ULog.d("RecordMusicFragment", "songCheckOK: " + mSong);

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (getActivity() == null || getActivity().isFinishing())
					return;

				showCoverIfNeeded();

				// A re-record reapplies the earlier take's range and climax state, which the check
				// result does not carry.
				if(mReRecordSong != null){
					mSong.setMediaType(mReRecordSong.getMediaType());
					mSong.startLine = mReRecordSong.startLine;
					mSong.endLine = mReRecordSong.endLine;
					mSong.cut_start_time = mReRecordSong.cut_start_time;
					mSong.cut_end_time = mReRecordSong.cut_end_time;
					mSong.isClimax = mReRecordSong.isClimax;
					mSong.isClimaxSong = mReRecordSong.isClimaxSong;
					mSong.mClimaxInfo = mReRecordSong.mClimaxInfo;
					mSong.lyricSeekTime = mReRecordSong.lyricSeekTime;
				}
				mCheckRet = ret;
				initOriginalStatus();
				if (!hasInitSong) {
					hasInitSong = true;
					initScoreView();
					// The back handler must exist before beginRecord posts mUpdateAnimatorTask to
					// it.
					startBackHander();
					isClickRecord = false;

				 	// Without camera permission the remembered media type falls back to audio.
				 	checkVideoPermission();
					// 如果是合唱，直接显示录制
					if (mSong.isHeSheng) {
						initSongStatus(mSong);
						initRecordingView(container);
					}else{
						if (isReRecord){
							// A re-record takes its mode from the earlier take's song.
							initSongStatus(mReRecordSong);
							initRecordingView(container);
						} else{
							// 重置上次的特效参数
							RecordFragmentActivity.LAST_FACE_PATH = null;
							RecordFragmentActivity.LAST_MIXVIDEO_ID = null;
							RecordFragmentActivity.LAST_MIXVIDEO_FILTER = null;
							// A new take waits on the download button, which UPDATE_DOWNBTN turns
							// into the start button.
							downloadButton.setOnClickListener(RecordMusicFragment.this);
							initSongStatus(mSong);
							initReadyUi(container);
						}
					}

					ULog.out("mRecordSongStatus.song.ishesheng:" + mSong.isHeSheng + "---" + mSong.hashCode());
					ULog.out("mRecordSongStatus.isVideo():" + mRecordSongStatus.isVideo());
					if (mRecordSongStatus.isVideo()) {
						// When permission is not yet granted, this returns early.
						// initViewChangeFace, initTotalTime, downloadEigenFile and updateBtn are
						// then skipped here; the grant callback runs them after starting the video.
						if (!checkPermission(true, new RequestPermissionUtils.PermissionListener() {
							@Override
							public void onPermissionGranted() {
								hasInitVideo = false;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										initVideo();
										initViewChangeFace();
										initTotalTime();
										downloadEigenFile(mSong);
										updateBtn();
									}
								});
							}

							@Override
							public void onPermissionDenied() {

							}
						}))
							return;
						hasInitVideo = false;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								initVideo();
							}
						});
					}else{
						// Audio keeps the tip rotation running.
						initTextSwitcher();
					}
				}

				initViewChangeFace();

				initTotalTime();

				downloadEigenFile(mSong);
				updateBtn();
			}
		}, 300);
	}

	/**
	 * Add-video takes reuse the recorded song without a check; otherwise CheckSong confirms or
	 * downloads the accompaniment, and its callbacks drive the download button, progress view and
	 * loading animation.
	 */
	private void getRecordSong() {

		if (isAddVideo) {
			songCheckOK(mSong, 0);// 视频不需要下载直接使用
		} else {
			mCheckSong = new CheckSong(mSong);
			isDownloadFail = false;
			mCheckSong.Check(new CheckSong.CheckSongListener() {

				@Override
				public void preCheck() {
					// The song is registered with SyncSongManager before the check begins.
					new SyncSongManager().addSong(mSong);
				}

				@Override
				public void ShouldUpdate() {
				}

				@Override
				public void CheckOk(int ret) {
					// A callback after the activity is gone is ignored.
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					songCheckOK(mCheckSong.getRecordSong(), ret);
					// The loading animation fades out and hides once the check ends, on success
					// and on failure alike.
					mDownloadAnimation.cancelAnimation();
					mDownloadAnimation.setAnimation(AnimationUtils.loadAnimation(RecordMusicFragment.this.getActivity(), cn.symetix.gallavia.R.anim.lottie_alpha_out));
					mDownloadAnimation.setVisibility(View.GONE);
				}

				@Override
				public void CheckError(CheckSong.Error error) {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					ToastUtils.show(getActivity(), "网络状态不好，下载伴奏失败，请稍后重试");
					mDownloadAnimation.cancelAnimation();
					mDownloadAnimation.setAnimation(AnimationUtils.loadAnimation(RecordMusicFragment.this.getActivity(), cn.symetix.gallavia.R.anim.lottie_alpha_out));
					mDownloadAnimation.setVisibility(View.GONE);
					// The button becomes a selected retry button; onClick calls getRecordSong
					// again when isDownloadFail is set.
					downloadButton.setText("重新下载");
					downloadButton.setSelected(true);
					downloadButton.setClickable(true);
					downloadButton.setOnClickListener(RecordMusicFragment.this);
					isDownloadFail = true;
				}

				@Override
				public void BeginDownload() {
					mDownloadAnimation.setAnimation(AnimationUtils.loadAnimation(RecordMusicFragment.this.getActivity(), cn.symetix.gallavia.R.anim.lottie_alpha_in));
					mDownloadAnimation.setVisibility(View.VISIBLE);
					// The animation is scaled by the screen density so the asset keeps its size in
					// dp.
					mDownloadAnimation.setScale((float) getResources().getDisplayMetrics().density);
					mDownloadAnimation.setAnimation("lottie/loading/songdowload.particle.0410.json");
					mDownloadAnimation.setImageAssetDelegate(new LottieAnimationUtils.DefaultImageAssetDelegate(getContext(),mDownloadAnimation.getImageAssetsFolder()));
					mDownloadAnimation.loop(true);
					mDownloadAnimation.playAnimation();
				}

				@Override
				public void Downloading(int record) {
					if (isDownloadFail || getActivity() == null || getActivity().isFinishing()){
						return;
					}
					// Progress is a percent, shown on the button and on the progress view whose
					// maximum is 100.
					downloadButton.setText("下载中 " + record + "%");
					record_download_progressbar.setCurrentCount(record);
				}
			});
		}
	}
	/**
	 * Downloads the sentence scores of the song's user and fcid through a request allowed to use
	 * the cache, stores them on mSong and then runs complete; a failure runs complete too, so the
	 * pitch data is attached either way.
	 */
	private void initScoreDetail(Runnable complete) {
		ULog.out("合唱initScoreDetail.start");
		final Song cloneSong = new Song();
		cloneSong.userId = mSong.userId;
		cloneSong.fcid = mSong.fcid;
		cloneSong.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
		cloneSong.mListener = new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				ULog.out("合唱initScoreDetail.finish,call in" + Thread.currentThread().getName());
				if (mSong == null) {
					return;
				}
				mSong.sentenceScore = cloneSong.sentenceScore;
				ULog.out("合唱分数详情sentenceScore:" + cloneSong.sentenceScore);
				complete.run();
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				ULog.out("合唱initScoreDetail.failed,call in" + Thread.currentThread().getName());
				complete.run();
			}
		};

		// The download starts from the main handler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cloneSong.downloadScore();
			}
		});
	}
	/**
	 * Wires the score view: its fetcher maps studio playback onto lyric time, a lyric listener
	 * requests pitch data whenever a lyric arrives, and for non-harmony takes a score listener
	 * updates grade, score bar and S marker.
	 */
	private void initScoreView() {
		// pitchCrypt comes from the song here; chorus takes replace it in initHeChangPitch.
		pitchCrypt = mSong.mCrypt;
		if (!isAddVideo && !mSong.isHeSheng) {
			// A fresh solo take starts with no grade.
			mSong.grade = null;
		}
		mScoreView.setFetcher(new GLScoreView.DataFetcher() {
			@Override
			public int acquirePlayTime() {
				if (mSongStudio != null) {
					int time = 0;
					try {
						time = (int) mSongStudio.getCurrentPlaybackTime();
						// Example: playback 8000 ms in a slice from 60000 with OFFSET_TIME 6000
						// gives 62000; without low latency that is 61710, and with a Bluetooth
						// headset 61510. A result below 0 becomes 0.
						if (startLine != -1) {
							time += startTime - KShareApplication.OFFSET_TIME;
						}
						if (!isLowLatency) {
							time = time - 290;
						}
						if (isBluetoothConnect()){
							time -= 200;
						}
						if (time < 0){
							time = 0;
						}
					} catch (Exception e) {
					}
					return time;
				}
				return 0;
			}

			@Override
			public int acquireVoiceScale() {
				// Current pitch from the studio, or 0 before it exists.
				return mSongStudio != null ? (int) mSongStudio.getCurrentPitch() : 0;
			}
		});

		LyricManager.getInstance().addListener(new OnLyricChangeListener() {
			@Override
			public void onLyricChangge(Lyric lyric) {
				if (lyric != null && mSong != null) {
					// Chorus and invite takes look up the partner's pitch info first; other takes
					// load the song's own pitch file.
					if (mSong.is_hechang || mSong.is_invite) {
						initHeChangPitch();
					} else {
						initPitchData();
					}
				}
			}
		});

		if (!mSong.isHeSheng) {
			// Harmony takes get no score listener, so score and grade stay as they are.
			mScoreView.addScoreListener(new GLScoreView.ScoreListener() {
				private GLScoreView.ScoreListener.Achievement preLevel;

				@Override
				public void onScoreGG(float score, String detail) {
					ULog.out("结束了分数详情:" + detail);
					mSong.sentenceScore = detail;
				}

				// Latest score from onAddScore, copied to mSong on each achievement and each
				// finished sentence.
				float score;
				@Override
				public void onAddScore(int continueCount, float score, float totalScore) {
					this.score = score;
				}

				@Override
				public void onSongAchievement(GLScoreView.ScoreListener.Achievement achievement) {

					ULog.out("达到了" + achievement.name());
					mSong.grade = achievement.name();
					mSong.score = score;

					// preLevel starts at the first achievement, so the text pops up only on a rise
					// after that.
					if (preLevel == null) {
						preLevel = achievement;
					}
					boolean moveS = false;
					// SSS shows its text on a rise and leaves the S marker where it already is.
					if (achievement == GLScoreView.ScoreListener.Achievement.SSS) {
						if (achievement.mIndex > preLevel.mIndex) {
							showChievementText(achievement);
						}
						return;
					} else {
						// S and SS move the marker one index past their own (5 to 6, 6 to 7) and
						// show text on a rise; lower levels put it back at S.
						if (achievement.mIndex >= GLScoreView.ScoreListener.Achievement.S.mIndex) {
							moveS(achievement.mIndex + 1);
							if (achievement.mIndex > preLevel.mIndex) {
								showChievementText(achievement);
							}
							moveS = true;
						}
					}

					GLScoreView.ScoreListener.Achievement achievement1 = GLScoreView.ScoreListener.Achievement.S;
					if (!moveS) {
						moveS(achievement1.mIndex );
					}
					preLevel = achievement;
				}

				@Override
				public void onSentenceAchievement(int level, GLScoreView.ScoreListener.SentenceAchievement sentenceAchievement, int score, float percent, int beat, float hitPercent) {
					mSong.totalScore = mScoreView.getTotalScore();
					mSong.score = this.score;

					// Example: score 45 of a total 90 gives 50, plus 20 is 70; results past 120
					// are capped at 120.
					double tempTotal = mSong.score * 1.0 / mSong.totalScore * 100;
					int finalScore = (int) (tempTotal + 20);
					finalScore = finalScore > 120 ? 120 : finalScore;

				    pb.setProgress(finalScore);
					tv_score.setText((int) mSong.score + "分");
				}
			});
		}
	}

	/**
	 * Pops the achievement text in with a bounce; the runnable given to achievementTextAnimHelper
	 * in initView shrinks and fades it afterwards.
	 */
	private void showChievementText(GLScoreView.ScoreListener.Achievement achievement) {
		tv_achievement.setText("达到了" + achievement.name());
		achievementTextAnimHelper.setInterpolator(new BounceInterpolator());
		achievementTextAnimHelper.updateProp(
				new AnimatorHelper.PropHolder("scaleX", 0f, 1f),
				new AnimatorHelper.PropHolder("scaleY", 0f, 1f),
				new AnimatorHelper.PropHolder("alpha", 0f, 1f)

		);
	}

	/**
	 * Shows the original-vocal button in state 0 (off), 1 (on) or -1 (disabled). Anonymous
	 * accounts and accounts below the required level never see it, and the echo notice shifts 45
	 * dp left to take its place.
	 */
	private void setOriginal(int status) {
		if (container == null)
			return;
		// A negative required level means 5; a level of 0 lets every account use the button.
		int level = RecordParams.getInstance().getSupportOriginal();
		if (level < 0) {
			level = 5;
		}
		if (level != 0) {
			if (Session.getCurrentAccount().isAnonymous() || Session.getCurrentAccount().mLevel < level) {
				container.findViewById(cn.symetix.gallavia.R.id.record_btn_original).setVisibility(
						View.GONE);
				echosetNoticeView.setTranslationX(UIUtil.getInstance().dp2px(-45f));
				updateCloseEchoTip(false);
				return;
			}
		}
		if (originalText == null) {
			originalText = (TextView) container.findViewById(cn.symetix.gallavia.R.id.record_btn_original);
		}
		if (originalText == null)
			return;
		// The button never shows in add-video or harmony takes.
		if (!isAddVideo) {
			originalText.setVisibility(View.VISIBLE);
		}

		if (mSong.isHeSheng) {
			originalText.setVisibility(View.GONE);
		}
		// The close-echo tip image depends on whether one or two buttons are visible.
		updateCloseEchoTip(originalText.getVisibility() == View.VISIBLE);
		switch (status) {
			case 0:
				originalText.setSelected(false);
				originalText.setTextColor(getResources().getColor(cn.symetix.gallavia.R.color.bb_text_normal));
				break;
			case 1:
				originalText.setSelected(true);
				originalText.setTextColor(getResources().getColor(cn.symetix.gallavia.R.color.original_select_text_color));
				break;
			case -1:
				originalText.setEnabled(false);
				originalText.setTextColor(getResources().getColor(cn.symetix.gallavia.R.color.disable_text_color));
				break;
		}
	}

	/**
	 * Add-video and harmony takes mark in TempSp that quitting should lead to the work list; other
	 * takes clear that mark.
	 */
	private void checkQuitNeedTurnToWorkListPage() {
		if (isAddVideo || mSong.isHeSheng) {
			ISp.BaseSp.getSp(getContext(),TempSp.class).setQuitTurnToWorkList();
		} else {
			ISp.BaseSp.getSp(getContext(),TempSp.class).removeQuitTurnToWorkList();
		}
	}

	/**
	 * Inflates the layout, binds the views, builds the static parts and starts the accompaniment
	 * check; the rest of the setup follows in songCheckOK.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isFinish = false;
		hasInitSong = false;
		// Face features start off; changeFaceShape, chageFacePosition and ChangeFace turn them on.
		VideoUtils.setCanUseFace(false);
		ViewGroup result = (ViewGroup) inflater.inflate(cn.symetix.gallavia.R.layout.activity_record_v3, null);
		this.container = result;
		RecordFragmentActivity.initStateBar(result.findViewById(cn.symetix.gallavia.R.id.header_layout));
		ButterKnife.bind(this, result);
		initView();
		getRecordSong();
		checkQuitNeedTurnToWorkListPage();
		return result;
	}



    /**
     * For chorus takes, keeps the partner's score and loads the accompaniment's pitch info. The
     * info is cached per song uid in the "hechangpitch" preferences as three parts joined by the
     * splitter, such as "true", the pitch path and "1"; a cache hit skips the API call.
     */
    private void initHeChangPitch() {
        ULog.out("合唱score:" + mSong.score);
        mSong.heChangScore = mSong.score;
        final SharedPreferences sp = getActivity().getSharedPreferences("hechangpitch",
                Context.MODE_PRIVATE);
        final String pitchstr = sp.getString(mSong.uid, null);
        if (pitchstr != null) {
            // The three parts are read in the order hasPitch, pitchPath, pitchCrypt.
            String pitchs[] = pitchstr.split("@-SPLITTER-@");
            mSong.hasPitch = Boolean.parseBoolean(pitchs[0]);
            mSong.pitchPath = pitchs[1];
            pitchCrypt = Integer.parseInt(pitchs[2]);
            initPitchData();
            ULog.out("合唱对应的练唱图已经下载过了!!!");
            return;
        }

        Song song = new Song();
        song.bzid = mSong.bzid;
        song.mListener = new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                ULog.out("合唱伴奏:" + obj);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (mSong == null)
                    return;

                Song pitchSong = (Song) obj;
                mSong.hasPitch = pitchSong.hasPitch;
                mSong.pitchPath = pitchSong.pitchPath;
                pitchCrypt = pitchSong.mCrypt;
                // Written in the same order as the cache hit reads it.
                sp.edit().putString(
                        mSong.uid,
                        mSong.hasPitch + "@-SPLITTER-@" + mSong.pitchPath + "@-SPLITTER-@"
                                + pitchCrypt).commit();
                initPitchData();
            }
        };

        song.doAPI(APIKey.APIKey_Song_Info);
        ULog.out("下载合唱伴奏!!!");
    }

    /**
     * Finds the partner's face URL, from the "hechangicon" cache per song uid or from an account
     * request, then starts the icon chain. Add-video invites skip the partner and load only the
     * current user's icon.
     */
    private void initSingerIconUrl() {
        ULog.out("initSingerIconUrl");

        final SharedPreferences sp = getActivity().getSharedPreferences("hechangicon",
                Context.MODE_PRIVATE);

        String otherpic = sp.getString(mSong.uid, "");
        ULog.out("otherpic:" + otherpic);
        if(isAddVideo && mSong.is_invite){
            initSingerIcon2();
            return;
        }

        if (!TextUtils.isEmpty(otherpic)) {
            mSong.singer_pic = otherpic;
            initSingerIcon1();
            return;
        }

        Account account = new Account();
        account.uid = mSong.userId;
        // Both outcomes continue the chain, so the lyric still loads when the request fails.
        account.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                Account account = (Account) obj;
                String otherUserPicUrl = account.getFace();
                mSong.singer_pic = otherUserPicUrl;
                sp.edit().putString(mSong.uid, otherUserPicUrl).commit();
                otherUserPicUrl = sp.getString(mSong.uid, "");
                initSingerIcon1();
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                initSingerIcon1();
            }
        });
        account.refresh();
    }

    /**
     * Loads the partner's face with a blue ring, or a default icon on failure, then goes on to the
     * current user's face.
     */
    private void initSingerIcon1() {
        ULog.out("initSingerIcon1");
        ULog.out("initSingerIcon.otherface:" + mSong.singer_pic);

        Glide.with(RecordMusicFragment.this).load(mSong.singer_pic)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(final Drawable resource,
                            Transition<? super Drawable> transition) {
                        // The helper is built on the main handler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                otherDrawableHelper = new CircleBitmapHelper(getActivity(),
                                        resource, getResources().getColor(
                                        R.color.lyric_hechang_blue), 50);
                                initSingerIcon2();
                            }
                        });

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                otherDrawableHelper = new CircleBitmapHelper(getActivity(),
                                        getResources().getDrawable(R.drawable.default_my_icon_fang),
                                        getResources().getColor(R.color.lyric_hechang_blue), 50);
                                initSingerIcon2();
                            }
                        });
                    }
                });

    }

    /**
     * Loads the current user's face; the ring is blue in add-video invites and white otherwise.
     * Either outcome goes on to initSingerIcon3.
     */
    private void initSingerIcon2() {
        ULog.out("initSingerIcon2");

        final String myface = Session.getCurrentAccount().getFace();

        ULog.out("myface:" + myface);
        Glide.with(RecordMusicFragment.this).load(myface).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                meDrawableHelper = new CircleBitmapHelper(getActivity(), resource, getResources()
                        .getColor((isAddVideo && mSong.is_invite) ? R.color.lyric_hechang_blue
                                : R.color.white), 50);

                initSingerIcon3();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                meDrawableHelper = new CircleBitmapHelper(getActivity(), getResources().getDrawable(
                        R.drawable.default_my_icon_fang), getResources().getColor(
                        (isAddVideo && mSong.is_invite) ? R.color.lyric_hechang_blue
                                : R.color.white), 50);
                initSingerIcon3();
            }
        });

    }

    /**
     * Attaches the icons to the lyric view and only then loads the lyric, so chorus lines are
     * drawn with faces; in add-video invites the current user's icon takes the partner slot.
     */
    private void initSingerIcon3() {

        ULog.out("initSingerIcon3");
        ULog.out("initSingerIcon3.mLyricView" + mLyricView);
        ULog.out("initSingerIcon3.otherDrawableHelper" + otherDrawableHelper);

        if (isAddVideo && mSong.is_invite) {
            if (mLyricView != null && meDrawableHelper != null) {
                mLyricView.attachChrusDrawableOther(meDrawableHelper.get());
            }
            if (mLyricView != null) {
                initLyricData();
            }
        } else {
            if (mLyricView != null && otherDrawableHelper != null) {
                mLyricView.attachChrusDrawableOther(otherDrawableHelper.get());
            }

            if (mLyricView != null && meDrawableHelper != null) {
                mLyricView.attachChrusDrawableMe(meDrawableHelper.get());
            }

            if (mLyricView != null) {
                initLyricData();
            }
        }
    }

    /**
     * Shows the chorus cover for a fresh video invite only while the "isShowCover" flag in the
     * "temp" preferences is unset, then sets it, so it appears once.
     */
    private void showCoverIfNeeded() {
        SharedPreferences sharedPerences = getActivity().getSharedPreferences("temp",
                Context.MODE_PRIVATE);
        boolean isShowCover = sharedPerences.getBoolean("isShowCover", false);
        if (mSong.is_invite
                && mSong.getMediaType() == WeiBo.MediaType.Video
                && !isAddVideo
                && !isReRecord
                && !isShowCover) {
            rl_hechang_cover.setVisibility(View.VISIBLE);
            record_txt_audio.setVisibility(View.INVISIBLE);
            sharedPerences.edit().putBoolean("isShowCover", true).commit();
        } else {
            rl_hechang_cover.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both the mode pick and the "no echo" choice of the echo guide restart the take through
     * changeEchoMode; the second also shows a self-echo tip image, hidden on tap, when
     * SystemDevice's device check passes.
     */
    private void initEchoGuideController() {
        mEchoGuideController = new EchoGuideViewController(getActivity(), (ViewGroup) container.findViewById(R.id.echo_guide_bottom_layout));
        mEchoGuideController.setOnModeDismiss(() -> {
            ULog.d(EchoGuideViewController.TAG, "dismiss");
        }).setOnModeSelect(id -> {
            ULog.d(EchoGuideViewController.TAG, "mod selected " + id);
            changeEchoMode();
        }).setOnNoUseEchoClick(() -> {
            ULog.d(EchoGuideViewController.TAG, "no selected mod ");
            changeEchoMode();
            if (SystemDevice.getInstance().isHuawei()) {
                container.findViewById(R.id.echo_self_tip_image).setVisibility(View.VISIBLE);
                container.findViewById(R.id.echo_self_tip_image).setOnClickListener(v -> {
                    v.setVisibility(View.GONE);
                });
            }
        });
    }

    /**
     * Stops the studio so the new echo mode takes effect. The stop's status 5 reaches the status
     * listener, which deletes the studio and sends code 7001, and beginChangeMod restarts
     * recording. The radio buttons stay locked for 3 s.
     */
    private void changeEchoMode() {
        if (beginChangeMod) {
            return;
        }
        beginChangeMod = true;
        if (mSongStudio != null) {
            // A locked guide counts as busy, so the status listener takes the restart path.
            mEchoGuideController.changeEchoRadioBtn(false); //不可点击

            if (mRecordSongStatus.isVideo()) {
                mSongStudio.stopLocal(false);
            } else {
                mSongStudio.stopThirdEcho();
                mSongStudio.stop();
            }

            mHandler.postDelayed(() -> {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (mEchoGuideController != null) {
                    mEchoGuideController.changeEchoRadioBtn(true);
                }
            }, 3000);
        }
    }

    /**
     * Shows a loading dialog for one second, then clears beginChangeMod and starts over with
     * startRecord(0), which builds a new studio since the old one was nulled.
     */
    private void beginChangeMod() {
        dialog = new ProgressLoadingDialog(getActivity(), getString(R.string.toast_mod_select));
        dialog.show();
        mHandler.postDelayed(() -> {
            beginChangeMod = false;
            startRecord(0);
            if (dialog != null) {
                dialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Same pattern as the echo guide: a mode pick restarts the take through changeLatencyMode.
     */
    private void initLatencyModController() {
        latencyModViewController = new LatencyModViewController(getActivity(), (ViewGroup) container.findViewById(R.id.latency_mod_bottom_layout));
        latencyModViewController.setOnModeDismiss(() -> {
            ULog.d(LatencyModViewController.TAG, "dismiss");
        }).setOnModeSelect(id -> {
            ULog.d(LatencyModViewController.TAG, "mod selected " + id);
            changeLatencyMode();
        });
    }

    /**
     * Mirrors changeEchoMode for the latency guide: stop, let the status listener see status 5 and
     * restart, unlock the radio after 3 s.
     */
    private void changeLatencyMode() {
        if (beginChangeMod) {
            return;
        }
        beginChangeMod = true;
        if (mSongStudio != null) {
            latencyModViewController.changeRadioBtn(false); //不可点击

            if (mRecordSongStatus.isVideo()) {
                mSongStudio.stopLocal(false);
            } else {
                mSongStudio.stopThirdEcho();
                mSongStudio.stop();
            }

            mHandler.postDelayed(() -> {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (latencyModViewController != null) {
                    latencyModViewController.changeRadioBtn(true);
                }
            }, 3000);
        }
    }

	private View record_btn_voice_video, record_btn_hechang, record_btn_duchang, countDownBg, countDownOvalBg;
	public View ll_s, tv_skipheader, iv_skipheader, tv_skipfooter, iv_skipfooter, ll_skipheader, ll_skipfooter;
	public TextView download_button, head_title;
	public TextView tv_climax, tv_achievement;
	AnimatorHelper titleAnimHelper, scoreRecorderAnimHelper, scoreRecorderSAnimHelper, ehcoAnimHelper, closeEchoAnimHelper,
			achievementTextAnimHelper, twoLineLyricAnimHelper, skipHeaderAnimHelper, skipfooterAnimHelper;

	private TextView headsetNoticeView, echosetNoticeView;

	private TextView tv_cheek_number, tv_jew_number;

	/**
	 * Slice bounds in song ms; both 0 means the whole song (see isSlice). setSlice extends endTime
	 * past the last word.
	 */
	public long startTime, endTime;

	private SeekBar btn_seekbar_cheek, btn_seekbar_jew;

	/**
	 * Builds the static part of the screen and lays out header, face area and bottom bar in dp
	 * from the screen size.
	 */
	private void initView() {
		LyricManager.getInstance().addListener(LyricController.getInstance());
		init_is_hechang = mSong.is_hechang;
		init_is_invite = mSong.is_invite;
		// A re-record hides the ready bars at once.
		if (isReRecord) {
			container.findViewById(R.id.record_start_bottom).setVisibility(View.GONE);
			container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
		}
		if (mSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
			download_button.setText("开始");
		}
		mScoreView.setAlpha(0.0f);
		record_report_btn.setVisibility(View.INVISIBLE);
		head_title.setVisibility(View.VISIBLE);
		rl_pb.setVisibility(View.INVISIBLE);
		ll_s.setVisibility(View.INVISIBLE);
		container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
		container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
		container.findViewById(R.id.record_btn_original).setVisibility(View.GONE);
		mMixVideoTouchView.setVisibility(View.GONE);
		titleAnimHelper = new AnimatorHelper(head_title, 500);
		scoreRecorderAnimHelper = new AnimatorHelper(rl_pb, 500);
		scoreRecorderSAnimHelper = new AnimatorHelper(ll_s, 500);
		headsetNoticeView = (TextView) container.findViewById(R.id.record_headset_notice);
		echosetNoticeView = (TextView) container.findViewById(R.id.record_echo_notice);
		closeEchoBtnTipView = (ImageView) container.findViewById(R.id.close_echo_btn_tip);
		// Each helper's runnable fades its view back out; the echo tips also become invisible 300
		// ms later, when that fade ends.
		ehcoAnimHelper = new AnimatorHelper(echosetNoticeView, 300, 5000, new Runnable() {
			@Override
			public void run() {
				ehcoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", echosetNoticeView.getAlpha(), 0.0f));
				echosetNoticeView.postDelayed(() -> echosetNoticeView.setVisibility(View.INVISIBLE), 300);
			}
		});
		closeEchoAnimHelper = new AnimatorHelper(closeEchoBtnTipView, 300, 5000, new Runnable() {
			@Override
			public void run() {
				closeEchoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", closeEchoBtnTipView.getAlpha(), 0.0f));
				closeEchoBtnTipView.postDelayed(() -> closeEchoBtnTipView.setVisibility(View.INVISIBLE), 300);
			}
		});
		achievementTextAnimHelper = new AnimatorHelper(tv_achievement, 500, 2000, new Runnable() {
			@Override
			public void run() {
				achievementTextAnimHelper.setInterpolator(new AccelerateDecelerateInterpolator());
				achievementTextAnimHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", tv_achievement.getScaleX(), 0f), new AnimatorHelper.PropHolder("scaleY", tv_achievement.getScaleY(), 0f), new AnimatorHelper.PropHolder("alpha", tv_achievement.getAlpha(), 0f));
			}
		});
		twoLineLyricAnimHelper = new AnimatorHelper(two_line_lyricview, 500);
		skipHeaderAnimHelper = new AnimatorHelper(ll_skipheader, 300);
		skipfooterAnimHelper = new AnimatorHelper(ll_skipfooter, 300);
		((TextView) container.findViewById(R.id.title_text)).setText(mSong.name);
		container.findViewById(R.id.back_rl).setOnClickListener(this);
		container.findViewById(R.id.record_report_btn).setOnClickListener(this);
		container.findViewById(R.id.record_bg_face).setOnClickListener(this);
		container.findViewById(R.id.record_mixvideo_touchview).setOnClickListener(this);
		RelativeLayout rl_layout1 = (RelativeLayout) container.findViewById(R.id.record_bg_face);

		// The face area is a square as wide as the screen.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_layout1.getLayoutParams();
		params.width = UIUtil.getInstance().getmScreenWidth();
		params.height = params.width;
		params.topMargin = UIUtil.getInstance().dp2px(110);
		rl_layout1.setLayoutParams(params);

		countDownView = (ImageView) container.findViewById(R.id.record_count_down);
		countDownView.setVisibility(View.GONE);
		countDownBg = container.findViewById(R.id.record_count_down_bg);
		countDownBg.setVisibility(View.GONE);
		countDownOvalBg = container.findViewById(R.id.record_count_down_oval_bg);
		countDownOvalBg.setVisibility(View.GONE);

		record_btn_hechang = container.findViewById(R.id.record_btn_hechang);
		record_btn_voice_video = container.findViewById(R.id.record_btn_voice_video);
		record_btn_duchang = container.findViewById(R.id.record_btn_duchang);
		downloadButton = (TextView) container.findViewById(R.id.download_button);
		downloadButton.setSelected(true);
		record_download_progressbar = (AcProgressView) container.findViewById(R.id.record_download_progressbar);
		record_download_progressbar.setMaxCount(100);
		record_btn_hechang.setOnClickListener(this);
		record_btn_duchang.setOnClickListener(this);
		record_btn_voice_video.setOnClickListener(this);
		
		
		// Cheek and jaw levels persist across takes under "key_cheek" and "key_jaw".
		cheekNum = PreferencesUtils.loadPrefInt(getActivity(), "key_cheek", 0);
		jawNum = PreferencesUtils.loadPrefInt(getActivity(), "key_jaw", 0);
			
		tv_cheek_number = (TextView) container.findViewById(R.id.tv_cheek_number);
		tv_cheek_number.setText(cheekNum+"%");
		
		tv_jew_number = (TextView) container.findViewById(R.id.tv_jew_number);
		tv_jew_number.setText(jawNum+"%");
		
		//实例化SeekBar 
		btn_seekbar_cheek = (SeekBar) container.findViewById(R.id.btn_seekbar_cheek);
		btn_seekbar_cheek.setProgress(cheekNum);
		
		btn_seekbar_jew =  (SeekBar) container.findViewById(R.id.btn_seekbar_jew);
		btn_seekbar_jew.setProgress(jawNum);

		ll_skipheader.setVisibility(View.GONE);
		ll_skipfooter.setVisibility(View.GONE);
		tv_skipheader.setOnClickListener(this);
		iv_skipheader.setOnClickListener(this);
		tv_skipfooter.setOnClickListener(this);
		iv_skipfooter.setOnClickListener(this);

		initTextSwitcher();

		rl_hechang_cover.setOnClickListener(this);
		change_face_parent = (ViewGroup) container.findViewById(R.id.change_face_parent);

		initEchoGuideController();

		initLatencyModController();

		tv_climax.setVisibility(View.GONE);

		// Heights are in dp: the status bar is converted from px, and 44 dp is taken for the
		// header.
		int statusBarHeight = (int) (RecordFragmentActivity.getStateBarHeight(getContext()) / UIUtil.getInstance().getDensity());
		int dpWidth = UIUtil.getInstance().getDPScreenWidth();
		// 计算可用高度
		int dpHeight = UIUtil.getInstance().getDPScreenHeight() - 44 - statusBarHeight;
		scale = 1f * UIUtil.getInstance().getmScreenHeight() / UIUtil.getInstance().getmScreenWidth();
		// The lyric animation height scales 240 dp at a 375 dp width; a 360 dp screen gives 230.
		int lyricHeight = 240 * dpWidth / 375;
		int bottomHeight = dpHeight - (dpWidth + 110);
		int topMargin = 110;
		// Example: 360 by 640 dp with a 24 dp bar gives dpHeight 572 and bottomHeight 572 - 470 =
		// 102; under 110 the top margin drops to 70 and bottomHeight becomes 142, so the first
		// layout below applies.
		if(bottomHeight < 110) {
			topMargin = 70;
			bottomHeight = dpHeight - (dpWidth + topMargin);
		}
		// 首先分割头部和上面的两个部分
		updateViewHeightAndMargin(container.findViewById(R.id.record_layout_1), topMargin, 0);
		// 根据剩余高度，判断底部按钮高度是否放得开
		if(bottomHeight > 110) {
			// 头像的高度
			updateViewHeightAndMargin(container.findViewById(R.id.record_bg_face), dpWidth, topMargin);
			updateViewHeightAndMargin(container.findViewById(R.id.record_start_bottom), bottomHeight, topMargin + dpWidth);
			updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), bottomHeight, topMargin + dpWidth);
		}else {
			container.findViewById(R.id.record_layout_1).setBackgroundResource(R.drawable.player_header_bg);
			mScoreView.setBackground(R.drawable.app_bg_small_translucent);
			// 歌词整体上移
			updateViewHeightAndMargin(container.findViewById(R.id.recordmusic_lyricsview_lyric), -1, topMargin);
			updateViewHeightAndMargin(container.findViewById(R.id.seekbar_layout), -1,  topMargin + 5);
			// 头像的高度
			updateViewHeightAndMargin(container.findViewById(R.id.record_bg_face), dpWidth, 0);
			bottomHeight = dpHeight - dpWidth;
			// 再次判断底部留存
			if(bottomHeight > 110) {
				updateViewHeightAndMargin(container.findViewById(R.id.record_start_bottom), bottomHeight, dpWidth);
				updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), bottomHeight, dpWidth);
			}else {
				bottomHeight = 110;
				updateViewHeightAndMargin(container.findViewById(R.id.record_start_bottom), bottomHeight, dpHeight - bottomHeight);
				updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), bottomHeight, dpHeight - bottomHeight);
				// 歌词再次整体上移
				int marginTop = dpWidth - (dpHeight - bottomHeight);
				updateViewHeightAndMargin(container.findViewById(R.id.ll_video_setting), -1, -1, marginTop);
				updateViewHeightAndMargin(container.findViewById(R.id.recordmusic_lyricsview_lyric), -1, -1, marginTop);
			}
		}

		ULog.d("RecordMusicFragment", "dpWidth: " + dpWidth + "; dpHeight: " + dpHeight + "; bottomHeight: " + bottomHeight + "; animationHeight: " + lyricHeight);

		// The download animation sits above the bottom bar, centered in the bar's extra height
		// over 110 dp.
		updateViewHeightAndMargin(mDownloadAnimation, lyricHeight, dpHeight - lyricHeight - (bottomHeight - 110) / 2, -1);
	}

	private void updateViewHeightAndMargin(View view, int heightInDp, int topMarginDp) {
		updateViewHeightAndMargin(view, heightInDp, topMarginDp, -1);
	}

	/**
	 * Values are dp; a negative value leaves that layout parameter as it is. The view must sit in
	 * a RelativeLayout.
	 */
	private void updateViewHeightAndMargin(View view, int heightInDp, int topMarginDp, int bottomMarginDp) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if(heightInDp >= 0) {
			params.height = UIUtil.getInstance().dp2px(heightInDp);
		}
		if(topMarginDp >= 0) {
			params.topMargin = UIUtil.getInstance().dp2px(topMarginDp);
		}
		if(bottomMarginDp >= 0) {
			params.bottomMargin = UIUtil.getInstance().dp2px(bottomMarginDp);
		}
		view.setLayoutParams(params);
	}

	/**
	 * Any nonzero bound counts as a slice; both 0 means the whole song.
	 */
	private boolean isSlice() {
		return startTime != 0 || endTime != 0;
	}

	/**
	 * Offers the skip-intro bar when olock is true, lyrics are loaded, the take is audio and the
	 * first lyric starts after 10 s; otherwise withdraws it. Climax takes, slices and songs named
	 * "清唱" never get it.
	 */
	private void jumpHeader(boolean olock) {
		ULog.d("RecordMusicFragment", "jumpHeader: " + olock+",isSlice="+isSlice()+",skipPause"+skipPause);

		if (mSong.isClimax || isSlice() || mSong.name.equals("清唱")) {
			// 高潮歌曲不支持此项功能

			dismissJumpHeader();
			return;
		}
		Lyric lyric = LyricManager.getInstance().getCurrentLyric();
		if (hasLyric && olock && !mRecordSongStatus.isVideo() && lyric != null && lyric.getTimeStart() > 10 * 1000) {
			
			// The bar waits 1 s right after a slice or re-record start (skipPause), otherwise it
			// shows at once.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						showJumpHeader();
					} catch (Exception e) {
					}
					
				}
			}, skipPause?1000:0);
			ULog.d("RecordMusicFragment", "jumpHeader: " + lyric.getTimeStart() + "; lyric: " + ((Sentence) lyric.getSentences().get(0)).getContent());
			// Example: first lyric at 25000 ms gives a skip target of 24000.
			mHeaderTime = lyric.getTimeStart() - 1 * 1000;
			//1.歌词开始前10s才出现按钮；2.暂停，点击暂停不出现跳过前奏按钮，播放1s再出现跳过按钮
			
		} else {
			if (ll_skipheader.getVisibility() == View.GONE)
				return;
			dismissJumpHeader();
			mHeaderTime = 0;
		}
	}

	/**
	 * Slides the bar in from its own width off to the left; measure(0, 0) gives a width before the
	 * first layout.
	 */
	private void showJumpHeader() {
		ULog.out("ll_skipheader.getWidth():" + ll_skipheader.getWidth());
		needShowSkipHeadTimeLeft = true;
		if (ll_skipheader.getVisibility() == View.VISIBLE)
			return;
		ll_skipheader.setVisibility(View.VISIBLE);
		ll_skipheader.measure(0, 0);
		ULog.out("ll_skipheader.getMeasuredWidth():" + ll_skipheader.getMeasuredWidth());
		skipHeaderAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", ll_skipheader.getMeasuredWidth() * -1.0f, 0f));
	}

	/**
	 * Slides the bar out and hides it when the slide ends; dissmissAniming blocks overlapping
	 * slide-outs.
	 */
	private void dismissJumpHeader() {
		if (!dissmissAniming && ll_skipheader.getVisibility() != View.GONE) {
			dissmissAniming = true;
			needShowSkipHeadTimeLeft = false;
			skipHeaderAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", 0f, ll_skipheader.getWidth() * -1.0f));
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ll_skipheader.setVisibility(View.GONE);
					dissmissAniming = false;
				}
			}, skipHeaderAnimHelper.getDuration());
		}
	}

	/**
	 * Decides whether to offer skipping the outro; video, slice and qing chang takes never get it.
	 * It needs both totalTime and the lyric, so it runs again when either arrives.
	 */
	private void checkSkipFooter() {
		if (mSong == null) {
			return;
		}
		if (mRecordSongStatus.isVideo() || isSlice() || mSong.isQingChang()) {
			needSkipToEnd = false;
			skipToEndTime = 0;
			return;
		}
		try {
			Lyric lyric = LyricManager.getInstance().getCurrentLyric();
			if (totalTime == 0 || lyric == null) {
				return;
			}
			// End time of the last sentence in ms.
			int end = (int) ((Sentence) lyric.getSentences().get(lyric.getSentences().size() - 1)).getTimeEnd();

			ULog.out("skipToEnd.totalTime:" + totalTime);
			ULog.out("skipToEnd.lastWordTime:" + end);

			if (totalTime - end >= 5 * 1000) {// 如果歌曲最后尾巴有5秒大于最后一句时间，认为还有未唱的部分
				needSkipToEnd = true;
				skipToEndTime = end;
			}
		} catch (Exception e) {
			// A lyric without sentences ends up here and withdraws the offer.
			needSkipToEnd = false;
			skipToEndTime = 0;
		}
	}

	/**
	 * Slides the skip-outro bar in from 100 dp to the left, unless it already shows or a mode
	 * guide is open.
	 */
	private void showJumpFooter() {
		if (jumpFooterShowing) {
			return;
		}
		if (mEchoGuideController != null && mEchoGuideController.isShow()) {
			return;
		}
		if (latencyModViewController != null && latencyModViewController.isShow()) {
			return;
		}
		ll_skipfooter.setVisibility(View.VISIBLE);
		skipfooterAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", -DisplayUtils.dip2px(getActivity(), 100) * 1f, 0f));
		jumpFooterShowing = true;
	}

	/**
	 * Also clears needSkipToEnd, so the bar does not come back in this take.
	 */
	private void dismissJumpFooter() {
		needSkipToEnd = false;
		skipfooterAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", 0f, -DisplayUtils.dip2px(getActivity(), 100) * 1f));
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ll_skipfooter.setVisibility(View.GONE);
				jumpFooterShowing = false;
			}
		}, skipfooterAnimHelper.getDuration());
	}


    /**
     * Native sample rate and buffer size as decimal strings; initSongStudio parses them, so
     * getSampleRateBuf must set them first.
     */
    String nativeSampleRate, nativeSampleBufSize;
    /**
     * Prepares the ready screen for the record status: which solo, chorus, audio and video buttons
     * are selected and which bars show. Add-video takes also take lyric and ranges from mSong.
     */
    private void initReadyUi(View startv) {
        record_btn_hechang.setSelected(false);
        record_btn_duchang.setSelected(false);
        record_btn_voice_video.setSelected(false);
        ULog.out("initReadyUi.mRecordSongStatus:" + mRecordSongStatus.name());
        switch (mRecordSongStatus) {
            case AudioOne_AudioOne:
                // Throughout this class, record_btn_voice_video selected means audio.
                record_btn_voice_video.setSelected(true);
                record_btn_duchang.setSelected(true);
                updateVoiceOrVideoStatus(true);
                startv.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                startv.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                break;
            case AudioOne_VideoOne:
                record_btn_duchang.setSelected(true);
                record_btn_voice_video.setSelected(false);
                updateVoiceOrVideoStatus(false);
                startv.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                startv.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                break;
            case AudioOne_AudioInvite:
                if (!isAddVideo) {
                    record_btn_hechang.setSelected(true);
                }
                record_btn_voice_video.setSelected(true);
                updateVoiceOrVideoStatus(false);
                startv.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                startv.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                break;
            case AudioOne_VideoInvite:
                startv.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                if (!isAddVideo) {
                    startv.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
                }
                startv.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
                startv.findViewById(R.id.tip_layout).setVisibility(View.GONE);
                record_btn_hechang.setSelected(true);
                record_btn_voice_video.setSelected(false);
                updateVoiceOrVideoStatus(false);
                break;
            case AudioInvite_AudioHe:
                startv.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                startv.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
                record_btn_hechang.setSelected(true);
                record_btn_voice_video.setSelected(true);
                updateVoiceOrVideoStatus(true);
                break;
            case VideoInvite_VideoHe:
                startv.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                startv.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
                startv.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                startv.findViewById(R.id.tip_layout).setVisibility(View.GONE);
                // The two-screen and one-screen buttons exist only in this mode, so they are
                // looked up here.
                record_btn_heping = startv.findViewById(R.id.record_btn_heping);
                record_btn_duping = startv.findViewById(R.id.record_btn_duping);
                record_btn_heping.setSelected(true);
                record_btn_heping.setOnClickListener(this);
                record_btn_duping.setOnClickListener(this);
                if(VideoUtils.isUseNewFaceU()){
                    initMixVideoTypeView();
                }
                break;
            default:
                break;
        }

        // Add-video reuses the earlier take's cut, so the ranges come from the song.
        if (isAddVideo) {
            startv.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            startv.findViewById(R.id.record_start_top).setVisibility(View.GONE);
            startv.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
            startv.findViewById(R.id.record_btn_tonging).setVisibility(View.GONE);
            startv.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);

            lyricContent = mSong.lyricContent;
            startTime = mSong.cut_start_time;
            endTime = mSong.cut_end_time;
            startLine = mSong.startLine;
            endLine = mSong.endLine;
        }

        if (null != mSong.mClimaxInfo) {
            startv.findViewById(R.id.record_start_top).setVisibility(View.GONE);
        }

        ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());

    }
    /**
     * Switches to the recording bar, binds its buttons, creates studio and effect popup, loads the
     * lyric (after the icons for chorus takes) and starts recording: audio at once, video after a
     * 5 s countdown, climax takes later from the lyric listener.
     */
    private void initRecordingView(ViewGroup recording) {
        record_start_video_type.setVisibility(View.GONE);
        recording.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.INVISIBLE);
        showOrHideSwapButton(false);
        recording.findViewById(R.id.record_start_top).setVisibility(View.GONE);
        recording.findViewById(R.id.record_start_bottom).setVisibility(View.GONE);
        recording.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        recording.findViewById(R.id.record_ing_bottom).setVisibility(View.VISIBLE);

        // 初始化按钮和添加事件
        recording.findViewById(R.id.record_btn_original).setOnClickListener(this);
        recording.findViewById(R.id.record_btn_tonging).setOnClickListener(this);

        recording.findViewById(R.id.record_btn_stop).setOnClickListener(this);
        recording.findViewById(R.id.record_btn_rerecord).setOnClickListener(this);
        recording.findViewById(R.id.record_btn_finish).setOnClickListener(this);

        recording.findViewById(R.id.record_btn_jiege).setOnClickListener(this);

        recording.findViewById(R.id.record_btn_echo).setOnClickListener(this);
        recording.findViewById(R.id.record_btn_echo).setVisibility(View.GONE);
        mTimerText = ((TextView) recording.findViewById(R.id.record_time));
        initLyricView();
        if (mLyricView != null) {
            if (null == mSong.mClimaxInfo) {
                ((View) mLyricView).setVisibility(View.VISIBLE);
            }
        }
        // Below 16:9 the video lyric text is enlarged to size 22.
        if (scale < 1.7777778f && scale > 0) {
            if (mLyricView instanceof KalaOKLyricView) {
                float textSize = UIUtil.getInstance().getTextSizeAjustDensity(22);
                ((KalaOKLyricView) mLyricView).changeLyricTextSize(textSize);
            }
        }

        // net lyric
        mLyricNetView = recording.findViewById(R.id.lyric_for_net_layout);
        mLyricNetTextView = (TextView) recording.findViewById(R.id.lyric_net_textview);
        mLyricNetView.setVisibility(View.GONE);
        mShowNetLyricButton = (TextView) recording.findViewById(R.id.show_net_lyric);
        mShowNetLyricButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        initSongStudio();

        boolean isLyricViewShow = mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne
                || mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite
                || mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne
                || mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite;
        tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio, (View) mLyricView, this, isLyricViewShow);

        tongingPopupWindow.setICallBack(this);
        tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());

        // Chorus or invite takes that are not harmony load the icons first and the lyric after
        // them.
        if (!((mSong.is_invite || mSong.is_hechang) && !mSong.isHeSheng)) {
            initLyricData();
        } else {
            initSingerIconUrl();
        }

        // With climax info on a fresh take, recording starts from climaxOnClick once the lyric is
        // in.
        if (null == mSong.mClimaxInfo || isReRecord || isAddVideo) {
            if (!mRecordSongStatus.isVideo()) {
                // Harmony starts from bindLyricRender, one second after the lyric is bound.
                if (!mSong.isHeSheng)
                    startRecord(0);
            } else
                timerBeginRecord(false, 5);
        }

        if (!mRecordSongStatus.isHechang()) {
            // The last media type is kept for solo takes only.
            PreferencesUtils.savePrefBoolean(getActivity(), "record_last_media", mRecordSongStatus.isVideo());
        }
        if (isAddVideo) {
            recording.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            recording.findViewById(R.id.record_start_top).setVisibility(View.GONE);
            recording.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
            recording.findViewById(R.id.record_btn_tonging).setVisibility(View.GONE);
            recording.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);

            lyricContent = mSong.lyricContent;
            startTime = mSong.cut_start_time;
            endTime = mSong.cut_end_time;
            startLine = mSong.startLine;
            endLine = mSong.endLine;
        }
        if(mMixVideoTouchView!=null){
            mMixVideoTouchView.enableShowFrames(false);
        }
        TextView textView = (TextView) recording.findViewById(R.id.record_status);
        // Harmony takes show their own status text.
        textView.setText(mSong.isHeSheng ? "录制和声中" : "录制中");

    }
  /**
   * Audio uses LyricView with its seek bar and seek callback; video uses KalaOKLyricView. A
   * re-record limits either one to the saved lines.
   */
  private void initLyricView() {

        if (!mRecordSongStatus.isVideo()) {
            mLyricView = (LyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric);
            ((LyricView) (mLyricView)).setMargins(DisplayUtils.dip2px(getContext(), 20),
                    DisplayUtils.dip2px(getContext(), 20));
            ((LyricView) (mLyricView)).setSeekToCallback(this);
            ((LyricView) mLyricView).setSeekToolBar(container.findViewById(R.id.seekbar_layout));
          ULog.out("initLyricView");
            container.findViewById(R.id.tip_layout_top).setVisibility(View.GONE);
        } else {
            mLyricView = (KalaOKLyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric_video);
            ((KalaOKLyricView) mLyricView).setSeekToCallback(this);
            container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        }

        if (this.isReRecord) {
            if (mLyricView instanceof KalaOKLyricView)
                ((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
            else
                ((LyricView) mLyricView).resetLyci(startLine, endLine);
        }
    }
  /**
   * Reads sample rate, buffer size and low-latency support; when RecordUtils returns null the
   * previous values stay.
   */
  private void getSampleRateBuf() {
    RecordUtils.SampleRateBuf srb = RecordUtils.getSampleRateBuf(getActivity());
    if(srb != null){
      isLowLatency = srb.isLowLatency;
      nativeSampleRate = srb.nativeSampleRate;
      nativeSampleBufSize = srb.nativeSampleBufSize;
    }
    ULog.d("RecordMusicFragment","nativeSampleReate: " + nativeSampleRate + "; nativeSampleBufSize: " + nativeSampleBufSize
        + "; isLowLatency: " + isLowLatency);
  }


  /**
   * Builds the studio once and attaches the accompaniment: the partner's audio for video invites
   * and harmony, the song file otherwise. Every call resets the echo and headset settings from
   * RecordParams.
   */
  private void initSongStudio() {
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    getSampleRateBuf();
    if (mSongStudio == null) {
      mSongStudio = new SongStudio(Integer.parseInt(nativeSampleRate), Integer.parseInt(nativeSampleBufSize));


      if (mSong.getMediaType() == WeiBo.MediaType.Video && mSong.is_invite && !isAddVideo) {
        mSongStudio.attachURL(mSong.audioFileURL);
      } else {
        if (mSong.isHeSheng) {// 和声状态下使用主唱的音频地址
          mSongStudio.attachURL(mSong.audioFileURL);
        } else {
          mSongStudio.attachURL(mSong.fileURL);
        }
      }
      // The original is used only when the check result is 0 and the local file is non-empty;
      // otherwise isHasSong is cleared and the original button stays disabled.
      if (mSong.isHasSong) {
        if (mCheckRet == 0) {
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

    }
    if (mRecordSongStatus.isVideo()) {
      mSongStudio.initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
    }

    // Echo choice: the saved setting, defaulting to echo support. With controllable echo the
    // default is true and self echo forces the headset flag on; otherwise echo is off without low
    // latency.
    mLastSongStudioEchoSet = RecordParams.getInstance().getLocalEchoSetting(RecordParams.getInstance().isSupportEcho());
    songStudioHeadPhone = RecordParams.getInstance().isSupportEcho();
    if (isAddVideo) {
      songStudioHeadPhone = false;
    }
    if (RecordParams.getInstance().isSupportControlEcho()) {
      if (RecordParams.getInstance().isEchoSelf())
        songStudioHeadPhone = true;
      mLastSongStudioEchoSet = RecordParams.getInstance().getLocalEchoSetting(true);
    } else {
      if (!isLowLatency) {
        mLastSongStudioEchoSet = false;
      }
    }
    mSongStudio.headsetPlug(songStudioHeadPhone);
    mSongStudio.setHaveMic(songStudioHaveMic);
    mSongStudio.setToLowLatency(isLowLatency);

    mSongStudio.setPitchListener(new SongStudioInterface.OnPitchChangeListener() {

      @Override
      public void OnChange(int delta) {
        // Pitch deltas from the studio move the score view.
        mScoreView.setPitchDelta(delta);
      }
    });

  }
  /**
   * Fills the filter strip once and selects the last filter, or the first when it is not in the
   * list.
   */
  public void initFilterView() {
        if (scrollview_content_layout != null) {
            return;
        }

        scrollview_content_layout = (LinearLayout) record_horizontal_scrollview
                .findViewById(R.id.scrollview_content_layout);
        scrollview_content_layout.removeAllViews();

        int selectedIndex = filterList.indexOf(lastfilter);
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        int size = filterList.size();
        for (int i = 0; i < size; i++) {
            if (filterList.get(i) != null) {
                View view = initFilterItemView(filterList.get(i));
                scrollview_content_layout.addView(view);

                if (i == selectedIndex) {
                    selectedFilterView((RelativeLayout) view);
                }
            }
        }
    }
    /**
     * Moves the selection ring and selected text from the old item to this one.
     */
    private void selectedFilterView(RelativeLayout selected) {
        if (selected == null) {
            return;
        }

        View icon = selected.findViewById(R.id.record_filter_icon);
        View name = selected.findViewById(R.id.record_filter_name);

        if (icon == null || name == null) {
            return;
        }

        if (selectedFilterView != null) {
            selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundDrawable(null);
            selectedFilterView.findViewById(R.id.record_filter_name).setSelected(false);
        }

        selectedFilterView = selected;
        selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundResource(
                R.drawable.filter_circle_selected_bg);
        selectedFilterView.findViewById(R.id.record_filter_name).setSelected(true);
    }

    /**
     * Statistics sample, only while status is 3. The vocal level is the tone scaled by the popup's
     * 0 to 100 voice bar: tone 80 at 50 gives 40.
     */
    @Override
    public RecordSongStatisticUtil.SamplingEvent call() {
        // status 3: recording in progress
        if (null != mSongStudio && mSongStudio.status == 3) {
            RecordSongStatisticUtil.SamplingEvent event = new RecordSongStatisticUtil.SamplingEvent();
            float voice = (float) tongingPopupWindow.getSeekBarVoice() / 100.0f;
            event.tone = mSongStudio.getTone();
            event.renshengb = ((int) (mSongStudio.getTone() * voice));
            event.banzoub = tongingPopupWindow.getSeekBarMusicSize();

            event.yuanchang = isOriginal;
            // 是否是上了镜头的唱歌
            event.isOnCamera = isVideo();
            event.nenfu = newfuNum;
            event.dayan = dayanNum;
            event.shoulian = shoulianNum;
            if (filterList != null) {
                event.filter = filterList.indexOf(lastfilter);
            }
            return event;
        }

        return null;
    }

    /**
     * Builds one filter item; locked filters show a lock and FilterViewOnClick refuses them.
     */
    private View initFilterItemView(FilterUtil.FilterClass fc) {
        if (fc == null) {
            return null;
        }

        View view = View.inflate(getActivity(), R.layout.item_filter_view, null);
        TextView name = (TextView) view.findViewById(R.id.record_filter_name);
        ImageView icon = (ImageView) view.findViewById(R.id.record_filter_icon);
        icon.setBackgroundDrawable(null);
        name.setSelected(false);
        name.setText(fc.mName);
        icon.setImageResource(fc.mIcon);
        view.setOnClickListener(new FilterViewOnClick(fc));
        View lock = view.findViewById(R.id.record_filter_lock);
        lock.setVisibility(fc.isLock ? View.VISIBLE : View.GONE);
        return view;
    }

    
    private View record_btn_heping,record_btn_duping;
    
    /**
     * Fades the settings bar in; the helper, built once, runs a fade back to alpha 0 from its
     * runnable.
     */
    public void showVideoSettingBar() {
        if (llVideoSettingAnimHelper == null) {
            llVideoSettingAnimHelper = new AnimatorHelper(ll_video_setting, 500, 3000, new Runnable() {
                @Override
                public void run() {
                    llVideoSettingAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", ll_video_setting.getAlpha(), 0.f));
                }
            });
        }
        ULog.out("showVideoSettingBar:" + ll_video_setting.getTranslationY());
        llVideoSettingAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", ll_video_setting.getAlpha(), 1.f));
    }

    
    /**
     * show or hide swap button for split video
     */
    private void showOrHideSwapButton(boolean show){
    	// With the swap button shown the change-face button is centered; without it the button is
    	// right-aligned with a 10 dp margin.
    	if (getActivity() != null && !getActivity().isFinishing()) {
   			if (show) {
   				container.findViewById(R.id.ll_record_btn_swap).setVisibility(View.VISIBLE);
   	   			container.findViewById(R.id.ll_record_btn_swap).setOnClickListener(this);
   	   			((LinearLayout)container.findViewById(R.id.ll_record_btn_changeface)).setGravity(Gravity.CENTER);
   	   			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) container.findViewById(R.id.record_btn_changeface).getLayoutParams();
   	   			lp.rightMargin = 0;
   	   			((ImageView)container.findViewById(R.id.record_btn_changeface)).setLayoutParams(lp);
			}else{
				container.findViewById(R.id.ll_record_btn_swap).setVisibility(View.GONE);
				((LinearLayout)container.findViewById(R.id.ll_record_btn_changeface)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) container.findViewById(R.id.record_btn_changeface).getLayoutParams();
   	   			lp.rightMargin = UIUtil.getInstance().dp2px(10.0f);
   	   			((ImageView)container.findViewById(R.id.record_btn_changeface)).setLayoutParams(lp);
			}
		}
    }
   
    /**
     * Builds the mix type picker once. A pick applies only with the new face library and a chorus
     * video: split types change the mix filter and start a split plan, pip types change the video
     * filter. Re-record and add-video start from the last pick.
     */
    private void initMixVideoTypeView(){
    	if (record_start_video_layout == null) {
    		record_start_video_type.setVisibility(View.GONE);
    		record_start_video_layout = (HorizontalScrollView) container.findViewById(R.id.record_start_new_video_type_layout);
    		record_start_video_layout.setVisibility(View.VISIBLE);
    		mixVideoTypeView = new MixVideoTypeView(getActivity());
    		mixVideoTypeView.setChangeMixVideoFilter(new MixVideoTypeView.ChangeMixVideoFilter() {
				
				@Override
				public void changeFilter(MixVideoFilter mixVideoFilter) {
					if (VideoUtils.isUseNewFaceU() && glVideoInput != null) {
						RecordFragmentActivity.LAST_MIXVIDEO_FILTER = mixVideoFilter;
						showOrHideSwapButton(mixVideoFilter.isSupportSwap());
						
						if (mixVideoFilter.getType() == MixVideoFilterType.Split) {
							if (mMixVideoTouchView != null) {
								mMixVideoTouchView.enableShowFrames(false);
							}
							glVideoInput.changeMixVideoFilter(mixVideoFilter.getType(), null, null);
							// The ids "split_video_1" and "split_video_2" choose
							// beginDuZhangAnimator and beginFenPinAnimator.
							if (mixVideoFilter.getZip().mId.equalsIgnoreCase("split_video_1")) {
								beginDuZhangAnimator();
							} else if (mixVideoFilter.getZip().mId.equalsIgnoreCase("split_video_2")) {
								beginFenPinAnimator();
							}
						} else if (mixVideoFilter.getType() == MixVideoFilterType.Pip) {
							glVideoInput.changeVideoFilter(mixVideoFilter.getZip().mId);
						}
					}
				}
			});
    		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		record_start_video_layout.removeAllViews();
    		record_start_video_layout.addView(mixVideoTypeView, lp);
    		if (isReRecord || isAddVideo) {
    			mixVideoTypeView.init(RecordFragmentActivity.LAST_MIXVIDEO_FILTER);
    		}else {
    			mixVideoTypeView.init(null);
			}
		}
    }
    
    private void updateVideoForDownload() {
    	ULog.d("RecordMusicFragment", "updateVideoForDownload");
    	if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) {
    		File videoFile = new File(mSong.fileURL);
    		if (!TextUtils.isEmpty(mSong.fileURL) && Song.isDownloaded(mSong.uid) && videoFile.exists()) {
    			FastImageProcessingView v = (FastImageProcessingView) container.findViewById(R.id.record_video);
    			mVideoInput = new LocalVideoInput(v, getActivity(), Uri.parse(mSong.fileURL));
    			mSplitFilter = new SplitFilter(0.5f);
    			mPipeline.addRootRenderer(mVideoInput);
    			changeTarget(lastfilter);
    			if (mSplitStatus == 0) {
    				record_btn_duping.setSelected(false);
    				mEndSplit = 0.33333334f;
    				//开始动画
    				isCycle = true;
    				SPLIT_GAP = 0.015f;
    				beginFenPinAnimator();
    			}else {
    				record_btn_heping.setSelected(false);
    				mEndSplit = 1.00f;
    				isCycle = true;
    				SPLIT_GAP = 0.05f;
    				beginDuZhangAnimator();
    			}
    		}
    	}
    	ULog.d("RecordMusicFragment", "mRecordSongStatus ="+mRecordSongStatus.toString());
    }
    
    /**
     * Replaces any running back thread with a new "record_back" thread and handler.
     */
    private void startBackHander() {
    	stopBackHander();
    	mBackHanderThread = new HandlerThread("record_back");
    	mBackHanderThread .start();
    	mBackHander = new Handler(mBackHanderThread.getLooper());
    }
    
    /**
     * quit drops queued tasks, and the null handler keeps mUpdateAnimatorTask from posting itself
     * again.
     */
    private void stopBackHander() {
    	if (mBackHanderThread != null) {
    		mBackHanderThread.quit();
    		mBackHander = null;
    		mBackHanderThread = null;
    	}
    }
    
    /**
     * Builds one split leg; its values are set from mBegin and mEnd when it starts, and each frame
     * writes the ratio to the active video path and to mCurrentSplit.
     */
    private SplitValueAnimator createSplitAnimator(final float fromStatus, final float toStatus) {
    	SplitValueAnimator animator = new SplitValueAnimator();

		animator.mBegin = fromStatus;
		animator.mEnd = toStatus;
		animator.mAnimator = ValueAnimator.ofFloat();
		animator.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                if (VideoUtils.isUseNewFaceU()) {
                	if (glVideoInput != null) {
						glVideoInput.setSplitAnim(value);
					}
				}else {
					if (mSplitFilter != null) {
						mSplitFilter.setRatio(value);
	                }
				}
                mCurrentSplit = value;
            }
        });
		
		animator.mAnimator.setDuration(700);
		return animator;
    }
    
    /**
     * One cycle of three legs: begin to middle, middle to end, end back to begin.
     */
    private List<SplitValueAnimator> createAnimator(float middle, float begin, float end) {
    	ArrayList<SplitValueAnimator> list = new ArrayList<SplitValueAnimator>(3);
    	
    	list.add(createSplitAnimator(begin, middle));
    	list.add(createSplitAnimator(middle, end));
    	list.add(createSplitAnimator(end, begin));
    	
    	return list;
    }
    
    /**
     * Drops queued legs and cancels the running one; with cleanCurrent a leg back to 0.5 is queued
     * with no delay.
     */
    private void cleanAnimator(boolean cleanCurrent) {
    	mSplitAnimators.clear();
    	if (mCurrentAnimator != null) {
    		mCurrentAnimator.cancel();
		}
    	if (cleanCurrent) {
			SplitValueAnimator firstSplit = createSplitAnimator(mCurrentSplit, 0.5f);
			firstSplit.mDelay = 0;
			mSplitAnimators.add(firstSplit);
		}
    }
    
    /**
     * Example: last status 3 and polls bring 1 at 0, 100, 200 and 300 ms; the fourth poll is 300
     * ms after the first, so 1 applies and a leg to 0.33333334 (split status 0) or 0 (split status
     * 1) is queued with 100 ms delay. A poll equal to the last status restarts the wait.
     */
    private void updateAnimator(int status){
    	if (mLastAnimatorStatus == status){
    		 mNewStatusBegin = -1;
    		 return;
    	}    		
    	if (mNewStatusBegin < 0){
    		mNewStatusBegin = System.currentTimeMillis();
    	}
    	if (System.currentTimeMillis() - mNewStatusBegin < UPDATA_DELAY){
    		return;
    	}
    	
    	mLastAnimatorStatus = status;
    	cleanAnimator(false);
    
    	float curr = mCurrentSplit;
    	float next = 0.5f;
    	switch (status) {
		case 0:
			if (mSplitStatus == 1)
				next = 1.0f;
			else
				next = 0.6666667f;
			break;
		case 1:
			if (mSplitStatus == 1) {
				next = 0;
			}else {
				next = 0.33333334f;
			}
			break;

		default:
			break;
		}
    	ULog.d("RecordMusicFragment", "updateAnimator: " + curr + "->" + next);
    	SplitValueAnimator temp = createSplitAnimator(curr, next);
    	temp.mDelay = 100;
    	mSplitAnimators.add(temp);
    }
    
    /**
     * Plan: current to 0, 0 to 0.5, then four cycles of 0.5 to 0 to 1 to 0.5; legs after the first
     * keep the default 500 ms delay. Sets split status 1.
     */
    private void beginDuZhangAnimator() {
    	cleanAnimator(false);
    	SplitValueAnimator go = createSplitAnimator(mCurrentSplit, 0f);
    	go.mDelay = 0;
    	mSplitAnimators.add(go);
    	SplitValueAnimator thalf = createSplitAnimator(0f, 0.5f);
		mSplitAnimators.add(thalf);
    	mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
    	mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
    	mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
    	mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
    	mSplitStatus = 1 ;
    	ULog.d("RecordMusicFragment", "begin DuzhanAnimator");
    }
    
    /**
     * Plan: start at 0 with the new face library or 0.5 otherwise, go to 2/3, back to 0.5, then
     * four cycles of 0.5 to 1/3 to 2/3 to 0.5. Sets split status 0.
     */
    private void beginFenPinAnimator() {
    	cleanAnimator(false);
    	if (VideoUtils.isUseNewFaceU()) {
    		mCurrentSplit = 0f;
		}else {
			mCurrentSplit = 0.5f; 
		}
    	SplitValueAnimator go = createSplitAnimator(mCurrentSplit, 0.6666667f);
    	go.mDelay = 0;
    	mSplitAnimators.add(go);
    	SplitValueAnimator thalf = createSplitAnimator(0.6666667f, 0.5f);
		mSplitAnimators.add(thalf);
    	mSplitAnimators.addAll(createAnimator(0.33333334f, 0.5f, 0.6666667f));
    	mSplitAnimators.addAll(createAnimator(0.33333334f, 0.5f, 0.6666667f));
    	mSplitAnimators.addAll(createAnimator(0.33333334f, 0.5f, 0.6666667f));
    	mSplitAnimators.addAll(createAnimator(0.33333334f, 0.5f, 0.6666667f));
    	mSplitStatus = 0 ;
    	ULog.d("RecordMusicFragment", "begin beginFenPinAnimator");
    }

	/**
	 * Sets up camera video. The new face library starts the camera from a surface callback that
	 * configures chorus video, mix filter, softening, filter and face shape once. The old library
	 * builds a pipeline from camera through face shape, beauty, crop and filter, with a split
	 * stage when a local video exists, into YUV output and screen. Buttons are rewired on every
	 * call.
	 */
	private void initVideo() {
		if(mSong.hasPitch && !isAddVideo) {
			showTwoLineLyricVideoTop();
		} else {
			showTwoLineLyricScoreViewCenter();
		}
		ULog.out("initVideo.mClimaxInfo="+mSong.mClimaxInfo);
		// A climax take hides the two-line lyric and pauses the score until the climax slice
		// starts.
		if(mSong.mClimaxInfo!=null&&!isAddVideo){//副歌再唱 隐藏twoline
			two_line_lyricview.setVisibility(View.GONE);
			mScoreView.pause();
		}
		// Levels default to 2 for softening, eyes and face and 0 for cheek and jaw; without face
		// support the shape levels become 0.
		newfuNum = PreferencesUtils.loadPrefInt(getActivity(), "key_nenfu", 2);
		dayanNum = PreferencesUtils.loadPrefInt(getActivity(), "key_dayan", 2);
		shoulianNum = PreferencesUtils.loadPrefInt(getActivity(), "key_shoulian", 2);
		cheekNum = PreferencesUtils.loadPrefInt(getActivity(), "key_cheek", 0);
		jawNum = PreferencesUtils.loadPrefInt(getActivity(), "key_jaw", 0);
		if(!VideoUtils.canUseFace()){
			dayanNum = 0;
			shoulianNum = 0;
			cheekNum = 0;
			jawNum = 0;
		}
		
		container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
		SurfaceView record_video_surface = null;
		FastImageProcessingView record_video0 = null;
		if(VideoUtils.isUseNewFaceU()){
			record_video_surface = (SurfaceView)container.findViewById(R.id.record_video_surface);
			record_video_surface.setVisibility(View.VISIBLE);
		}else{
			record_video0 = (FastImageProcessingView)container.findViewById(R.id.record_video);
			record_video0.setVisibility(View.VISIBLE);
		}
		
		ll_video_setting.setVisibility(View.VISIBLE);
		ll_video_setting.setAlpha(0.0f);
		showVideoSettingBar();
		
		buttom_btn_filter = container.findViewById(R.id.buttom_btn_filter);
		buttom_btn_filter.setSelected(true);
		buttom_btn_nenfu = container.findViewById(R.id.buttom_btn_nenfu);
		buttom_btn_dayan = container.findViewById(R.id.buttom_btn_dayan);
		buttom_btn_shoulian = container.findViewById(R.id.buttom_btn_shoulian);
		
		buttom_btn_filter.setOnClickListener(this);
		buttom_btn_nenfu.setOnClickListener(this);
		buttom_btn_dayan.setOnClickListener(this);
		buttom_btn_shoulian.setOnClickListener(this);
		
		newfu0 = container.findViewById(R.id.newfu0_layout);
		newfu0.setSelected(true);
		newfu0.setOnClickListener(this);
		
		newfu1 = container.findViewById(R.id.newfu1_layout);
		newfu1.setOnClickListener(this);
		
		newfu2 = container.findViewById(R.id.newfu2_layout);
		newfu2.setOnClickListener(this);
		
		newfu3 = container.findViewById(R.id.newfu3_layout);
		newfu3.setOnClickListener(this);
		
		newfu4 = container.findViewById(R.id.newfu4_layout);
		newfu4.setOnClickListener(this);
		
		newfu5 = container.findViewById(R.id.newfu5_layout);
		newfu5.setOnClickListener(this);
		
		gaoji = container.findViewById(R.id.gaoji_layout);
		gaoji.setOnClickListener(this);
		
		if (filterList != null) {
			return;
		}
		filterList = FilterUtil.getFilterList(getActivity());
		// Default filter id is 1; an id of 0 is never applied from the preference.
		int id = PreferencesUtils.loadPrefInt(getActivity(), "filter_id", 1);
		if(id > 0 && filterList != null && id < filterList.size()) {
			lastfilter = filterList.get(id);
		}
		if (VideoUtils.isUseNewFaceU()) {
			if(mFaceHelperImpl == null){
				mFaceHelperImpl = new FaceHelperFaceImpl(getActivity());
			}
			mFaceHelperImpl.removeFaceResPath();
			mFaceHelperImpl.setmSurfaceView(record_video_surface);
			record_video_surface.getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// The camera starts on every surface creation; the configuration below runs
					// once.
					if (mFaceHelperImpl == null) {
						return;
					}
					mFaceHelperImpl.startCamera();
					if (!hasInitVideoConfig) {
						if((mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe)
								&& (mSong.fileURL != null)) {
							ULog.d("RecordMusicFragment", "initVideo for video");
							File file = new File(mSong.fileURL);
							ULog.d("RecordMusicFragment", "initVideo for video:" + file.exists());
							ULog.d("RecordMusicFragment", "initVideo for video:" + Song.isDownloaded(mSong.uid));
							if(!TextUtils.isEmpty(mSong.fileURL) && file.exists()) {// 本地歌曲视频合唱
								ULog.d("RecordMusicFragment", "update video input");
								// Add-video reads the partner video from videoFileURL.
								String path = isAddVideo ? mSong.videoFileURL : mSong.fileURL;
								glVideoInput = new GlVideoInput(getActivity(), path, mFaceHelperImpl);
								glVideoInput.setChangeMixVideoListener(new ChangeMixVideoFilterInterface() {
									
									@Override
									public void OnMixVideoChange(String filterId) {
										RecordMusicFragment.this.mixVideoChange(filterId);
									}
								});
								glVideoInput.setVideoFilter(MixVideoFilterType.Split, null);
								boolean swap = false;
								// A re-record restores the last mix filter and swap.
								if(isReRecord && RecordFragmentActivity.LAST_MIXVIDEO_FILTER != null) {
									MixVideoFilter filter = RecordFragmentActivity.LAST_MIXVIDEO_FILTER;
									if(filter.getType() == MixVideoFilterType.Split) {
										glVideoInput.changeMixVideoFilter(filter.getType(), null, null);
										if(filter.getZip().mId.equalsIgnoreCase("split_video_1")) {
											beginDuZhangAnimator();
										} else if(filter.getZip().mId.equalsIgnoreCase("split_video_2")) {
											beginFenPinAnimator();
										}
										if(mMixVideoTouchView != null) {
											mMixVideoTouchView.enableShowFrames(false);
										}
									} else if(filter.getType() == MixVideoFilterType.Pip) {
										glVideoInput.changeVideoFilter(filter.getZip().mId);
									}

									if(RecordFragmentActivity.MIXVIDEO_SWAP) {
										swap = true;
										glVideoInput.swap(swap);
									}
								} else {
									showOrHideSwapButton(false);
									// A fresh take starts beginFenPinAnimator's plan after 800 ms.
									mHandler.postDelayed(() -> beginFenPinAnimator(), 800);
								}

								mMixVideoTouchView.setVisibility(View.VISIBLE);
                                mMixVideoTouchView.setOnFramesMove(new MixVideoTouchView.OnFramesMove() {
                                    @Override
                                    public void onFrameMove(int which, float x, float y, float w, float h) {
                                        if(mixVideoTransform == null) return;
                                        MixVideoRect inputCrops = mixVideoTransform.getInputCrop(which);
                                        if(inputCrops == null) return;

                                        // a crop covering the whole frame cannot be moved
                                        if(inputCrops.width == 1.0f && inputCrops.height == 1.0f) {
                                        } else {
                                            // Example: crop width 0.5, beginX 0.3, drag x -100
                                            // over w 400 gives beginX 0.55, which clamps to 0.5 so
                                            // the crop stays inside the frame.
                                            if(inputCrops.width != 1.0f) {
                                                inputCrops.beginX -= x / w;
                                                if(inputCrops.beginX < 0) inputCrops.beginX = 0;
                                                if(inputCrops.beginX + inputCrops.width >= 1.0f) inputCrops.beginX = 1.0f - inputCrops.width;
                                            }

                                            if(inputCrops.height != 1.0f) {
                                                inputCrops.beginY -= y / h;
                                                if(inputCrops.beginY < 0) inputCrops.beginY = 0;
                                                if(inputCrops.beginY + inputCrops.height >= 1.0f) inputCrops.beginY = 1.0f - inputCrops.height;
                                            }
                                            try {
                                                glVideoInput.setFrameRect(mixVideoTransform.getAllInputCrop());
                                            } catch (Exception e) {}
                                        }
                                    }
                                });
							}
						}else{
							// Without a chorus video the helper gets setOtherFilter(true).
							mFaceHelperImpl.setOtherFilter(true);
						}
						mFaceHelperImpl.setOutputs(true, null, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
						mFaceHelperImpl.changeSoft(newfuNum);
						mFaceHelperImpl.changeTarget(lastfilter);
						if(VideoUtils.isHighMachine()){
							mFaceHelperImpl.changeBeauty(dayanNum, shoulianNum, cheekNum,
									jawNum);
						}
						hasInitVideoConfig = true;
						
						// Re-record and add-video reapply the last face resource.
						if((isReRecord || isAddVideo) && !TextUtils.isEmpty(RecordFragmentActivity.LAST_FACE_PATH)) {
							ChangeFace(RecordFragmentActivity.LAST_FACE_PATH);
						}
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					if (mFaceHelperImpl != null) {
						mFaceHelperImpl.setSize(width, height);
					}
					ULog.d("RecordMusicFragment", "surfaceChanged: "+width+"x"+height);
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (mFaceHelperImpl != null) {
						mFaceHelperImpl.stopCapture();
						mFaceHelperImpl.releaseCamera();
					}
				}
			});
			
			mFaceHelperImpl.setYuvOutput(new FaceHelperFaceImpl.YUVOutput() {
				@Override
				public void yuvDataCreated(int pixFmt, byte[] data, int w, int h) {
					ULog.d("RecordMusicFragment", "yuvdatacreated pixfmt: "+pixFmt+"; "+w+" x "+h);
					// New-library frames are pushed unmirrored with rotation and timestamp 0.
					pushVideoData(data, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, false);
				}
			});
			if(mFaceHelperImpl.isCanSwitchCamera()){
				container.findViewById(R.id.ll_btn_camera_switch).setVisibility(View.VISIBLE);
				container.findViewById(R.id.ll_btn_camera_switch).setOnClickListener(this);
			}
			hasInitVideo = true;
		}else{
			ULog.d("RecordMusicFragment", "initVideo");
			
			mPipeline = new FastImageProcessingPipeline();        
			record_video0.setPipeline(mPipeline);
			
			input = new EffectCameraInput(record_video0, getActivity());
			input.setFaceEff(VideoUtils.canUseFace());
			input.setRecordException(new AudioNodeMic.RecordException() {
				
				@Override
				public void OnException(AudioNodeMic.RecordErrorException error) {
					// Before onDestroyView a camera error shows the camera permission alert
					// through code 5005.
					if(!isFinish) {
						mHandler.sendEmptyMessage(5005);
					}
				}
			});
			
			// A saved camera id chooses the camera.
			int cameraId = PreferencesUtils.loadPrefInt(getActivity(), "camera_id", -1);
			if (cameraId >= 0 && input != null) {
				input.setmCurrentCameraId(cameraId);
			}
			
			if((mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe)
					&& (mSong.fileURL != null)) {
				ULog.d("RecordMusicFragment", "initVideo for video");
				File file = new File(mSong.fileURL);
				ULog.d("RecordMusicFragment", "initVideo for video:" + file.exists());
				ULog.d("RecordMusicFragment", "initVideo for video:" + Song.isDownloaded(mSong.uid));
				if(!TextUtils.isEmpty(mSong.fileURL) && file.exists()) {// 本地歌曲视频合唱
					ULog.d("RecordMusicFragment", "update video input");
					String path = isAddVideo ? mSong.videoFileURL : mSong.fileURL;
					mVideoInput = new LocalVideoInput(record_video0, getActivity(), Uri.fromFile(new File(path)));
					mSplitFilter = new SplitFilter(0.5f);
					
					// The local chorus video starts with beginFenPinAnimator's plan.
					beginFenPinAnimator();
				}
			}
			
			screen = new ScreenEndpoint(mPipeline);
			mYUVOutput = new YUVOutput(new YUVOutput.YUVOutputCallback() {
				@Override
				public void yuvDataCreated(byte[] res) {
					ULog.d("RecordMusicFragment", "yuvdatacreated " + IN_VIDEO_WIDTH + " x "
							+ IN_VIDEO_HEIGHT);
					pushVideoData(res, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, true);
				}
			});
			mYUVOutput.setRenderSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
			cFilter = new CropFilter(0f, 0.125f, 1f, 0.875f);
			mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(newfuNum));
			flipFilter = new FlipFilter(0);
			
			mFaceShapeFilter = mFaceResourceHelper.createFilterForFaceShape();

			mFaceShapeFilter.setFaceShape(ACFaceShapeFilter.FaceShapeType.EYES, dayanNum);
			
			// Face level 6 is the advanced mode with separate cheek and jaw levels.
			if(shoulianNum == 6){//瘦脸
				mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Cheek, cheekNum);
				mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Jaw, jawNum);

			}else{
				mFaceShapeFilter.setFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN, shoulianNum );

			}
			
			input.setFaceShapeFilter(mFaceShapeFilter);
			
			changeTarget(lastfilter);
			
			// The chorus video is added to the pipeline before the camera.
			if (mVideoInput != null) {
				mPipeline.addRootRenderer(mVideoInput);
			}
			mPipeline.addRootRenderer(input);
			mPipeline.startRendering();
			
			
			// A face resource held by the activity is applied; otherwise the song records no face.
			if(((RecordFragmentActivity)getActivity()).zip!=null){//来自外部的Face
				FaceChange(((RecordFragmentActivity)getActivity()).zip);
			}else{
				mSong.isUseFace = "";
			}
			
			hasInitVideo = true;
			
			if(input.isCanSwitchCamera()){
				container.findViewById(R.id.ll_btn_camera_switch).setVisibility(View.VISIBLE);
				container.findViewById(R.id.ll_btn_camera_switch).setOnClickListener(this);
			}
		}
		container.findViewById(R.id.ll_record_btn_filter).setOnClickListener(this);
		container.findViewById(R.id.ll_record_btn_changeface).setOnClickListener(this);
		record_horizontal_scrollview = container.findViewById(R.id.layout_filter);
		record_horizontal_scrollview.setOnClickListener(this);
		
		// When Constants.is169 accepts the chorus video's width and height, an alert ends the
		// activity.
		if((mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) && (mSong.fileURL != null)) {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			try {
				String path = mSong.fileURL;
				media.setDataSource(path);
				String width = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String height = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				int widthI = Integer.parseInt(width);
				int heightI = Integer.parseInt(height);
				if(Constants.is169(widthI, heightI)) {
					new AlertDialog.Builder(getActivity())
					.setMessage("视频录制模式和当前视频不兼容，请在设置里切换到新视频模式或更新应用到最新版本")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							getActivity().finish();
						}
					}).setCancelable(false).show();
				}
			} catch (Exception e) {
			} finally {
				try {
					// The retriever is released in every case.
					media.release();
				} catch (Exception e) {
				}
			}
		}
		
	}


	/**
	 * Forwards frames to SongStudio; frames before the studio exists are dropped.
	 */
	public void pushVideoData(byte[] data, int width, int height, int rotation, long timestamp, boolean mirror) {
		if (mSongStudio != null) {
			mSongStudio.pushVideoData(data, data.length, width, height, rotation, timestamp, mirror);
		}
	}

	/**
	 * Tears down the old pipeline: each stage's targets are cleared under its lock, then the
	 * stages are destroyed. It returns at once when crop, flip or camera input was never built, as
	 * on the new face path.
	 */
	private void cleanTarget() {
		ULog.d("RecordMusicFragment", "cleanTarget begin: " + cFilter + "; input: " + input + "; flipFilter: " + flipFilter);
		if (cFilter == null || input == null || flipFilter == null) {
			return;
		}
		container.findViewById(R.id.record_video).setVisibility(View.GONE);
		ULog.d("RecordMusicFragment", "cleanTarget begin");
		synchronized (input.getLockObject()) {
			ULog.d("RecordMusicFragment", "input update: addtarget");
			input.onPause();
			input.getTargets().clear();
		}
		synchronized (cFilter.getLockObject()) {
			cFilter.getTargets().clear();
		}
		synchronized (flipFilter.getLockObject()) {
			flipFilter.getTargets().clear();
		}
		if (mBeautiful != null) {
			synchronized (mBeautiful) {
				mBeautiful.getTargets().clear();
			}
		}
		if (mFaceShapeFilter != null) {
			synchronized (mFaceShapeFilter) {
				mFaceShapeFilter.getTargets().clear();
			}
		}
		if (lastfilter != null && lastfilter.mFilter != null) {
			synchronized (lastfilter.mFilter.getLockObject()) {
				lastfilter.mFilter.getTargets().clear();
				lastfilter = null;
			}
		}
		if (mPipeline != null) {
			mPipeline.removeRootRenderer(input);
			mPipeline = null;
		}
		if (screen != null) {
			screen = null;
		}
		if (mYUVOutput != null) {
			mYUVOutput.destroy();
		}
		mYUVOutput = null;
		if (mVideoInput != null) {
			synchronized (mVideoInput.getLockObject()) {
				//清空targets
				mVideoInput.getTargets().clear();
			}
			synchronized (mSplitFilter.getLockObject()) {
				mSplitFilter.clearRegisteredFilterLocations();
			}
			mVideoInput.destroy();
			mSplitFilter.destroy();
		}
		input.destroy();
		cFilter.destroy();
		flipFilter.destroy();
		mBeautiful.destroy();
		mFaceShapeFilter.destroy();
		ULog.d("RecordMusicFragment", "cleanTarget end");
	}

	/**
	 * Rewires the old pipeline from scratch: camera, optional face shape, optional beauty, crop,
	 * optional filter. With a chorus video, video and camera chain are registered into the split
	 * stage, video first, and the split feeds YUV and screen; without it, the chain end feeds
	 * them.
	 */
	private void addTarget(BasicFilter filter) {
		if (input != null) {
			synchronized (input.getLockObject()) {
				ULog.d("RecordMusicFragment", "input update: addtarget");
				input.getTargets().clear();
			}
			synchronized (cFilter.getLockObject()) {
				cFilter.getTargets().clear();
			}
			synchronized (flipFilter.getLockObject()) {
				flipFilter.getTargets().clear();
			}
			if (mBeautiful != null) {
				synchronized (mBeautiful) {
					mBeautiful.getTargets().clear();
				}
			}
			if (mFaceShapeFilter != null) {
				synchronized (mFaceShapeFilter) {
					mFaceShapeFilter.getTargets().clear();
				}
			}
			if (mVideoInput != null) {
				//先清空一下
				synchronized (mVideoInput.getLockObject()) {
					mVideoInput.getTargets().clear();
				}
				synchronized (mSplitFilter.getLockObject()) {
					mSplitFilter.clearRegisteredFilterLocations();
				}
				//添加视频源
				mSplitFilter.registerFilterLocation(mVideoInput);
				//再添加S滤镜输入
				mVideoInput.addTarget(mSplitFilter);
				//添加相机输入
				input.setFaceEff(VideoUtils.canUseFace());
				GLTextureOutputRenderer mGLTextureOutputRenderer = input;
				if (VideoUtils.canUseFace()) {
					if (!mUseFaceShape && mNomalFaceShapeFilter != null) {
						//使用普通的人脸识别
						input.addTarget(mNomalFaceShapeFilter);
						mGLTextureOutputRenderer = mNomalFaceShapeFilter;
					} else if (mFaceShapeFilter != null) {
						//使用黑科技人脸识别
						input.addTarget(mFaceShapeFilter);
						mGLTextureOutputRenderer = mFaceShapeFilter;
					}
				}
				//如果使用了黑科技美颜，人脸识别的Filter或是input，加入到美颜滤镜中
				if (mBeautiful != null) {
					mGLTextureOutputRenderer.addTarget(mBeautiful);
					mBeautiful.addTarget(cFilter);
				} else {
					mGLTextureOutputRenderer.addTarget(cFilter);
				}
				if (filter == null) {
					mSplitFilter.registerFilterLocation(cFilter);
					cFilter.addTarget(mSplitFilter);
				} else {
					cFilter.addTarget(filter);
					mSplitFilter.registerFilterLocation(filter);
					filter.addTarget(mSplitFilter);
				}
				mSplitFilter.addTarget(mYUVOutput);
				mSplitFilter.addTarget(screen);
			} else {
				if (filter == null) {
					cFilter.addTarget(screen);
					cFilter.addTarget(mYUVOutput);
				} else {
					cFilter.addTarget(filter);
					filter.addTarget(screen);
					filter.addTarget(mYUVOutput);
				}
				input.setFaceEff(VideoUtils.canUseFace());
				GLTextureOutputRenderer mGLTextureOutputRenderer = input;
				if (VideoUtils.canUseFace()) {
					if (!mUseFaceShape && mNomalFaceShapeFilter != null) {
						//使用普通的人脸识别
						input.addTarget(mNomalFaceShapeFilter);
						mGLTextureOutputRenderer = mNomalFaceShapeFilter;
					} else if (mFaceShapeFilter != null) {
						//使用黑科技人脸识别
						input.addTarget(mFaceShapeFilter);
						mGLTextureOutputRenderer = mFaceShapeFilter;
					}
				}
				//如果使用了黑科技美颜，人脸识别的Filter或是input，加入到美颜滤镜中
				if (mBeautiful != null) {
					mGLTextureOutputRenderer.addTarget(mBeautiful);
					mBeautiful.addTarget(cFilter);
				} else {
					mGLTextureOutputRenderer.addTarget(cFilter);
				}
			}
		}
	}

	/**
	 * Makes filter the active color filter on the active path and saves its index as "filter_id";
	 * null removes the color filter.
	 */
	private void changeTarget(FilterUtil.FilterClass filter) {
		if (lastfilter != null && lastfilter.mFilter != null) {
			synchronized (lastfilter.mFilter.getLockObject()) {
				lastfilter.mFilter.getTargets().clear();
			}
		}
		if (VideoUtils.isUseNewFaceU()) {
			if (mFaceHelperImpl != null) {
				mFaceHelperImpl.changeTarget(filter);
			}
		} else {
			if (filter != null) {
				addTarget(filter.mFilter);
			} else {
				addTarget(null);
			}
		}
		if (filterList.indexOf(filter) >= 0) {
			PreferencesUtils.savePrefInt(getActivity(), "filter_id", filterList.indexOf(filter));
		}
		lastfilter = filter;
	}

	/**
	 * Ignores a change while one runs or within 100 ms of the last.
	 */
	public void changeFilter(FilterUtil.FilterClass fc, View filterview) {
		if (!isChanging && System.currentTimeMillis() - changeTime > 100) {
			isChanging = true;
			changeTime = System.currentTimeMillis();
			selectedFilterView((RelativeLayout) filterview);
			changeTarget(fc);
			isChanging = false;
		}
	}

	/**
	 * The old pipeline gets a new beauty stage and is rewired; the level is saved as "key_nenfu".
	 */
	public void changeBeautiful(int level) {
		if (mLastBeautiful == level) {
			return;
		}
		mLastBeautiful = level;
		if (VideoUtils.isUseNewFaceU()) {
			if (mFaceHelperImpl != null) {
				mFaceHelperImpl.changeSoft(level);
			}
		} else {
			mBeautiful = null;
			mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(level));
			changeTarget(lastfilter);
		}
		PreferencesUtils.savePrefInt(getActivity(), "key_nenfu", level);
	}

	/**
	 * A positive level turns face detection on and rewires so the face stage joins the chain.
	 */
	public void changeFaceShape(ACFaceShapeFilter.FaceShapeType type, int level) {
		if (mFaceShapeFilter != null) {
			mFaceShapeFilter.setFaceShape(type, level);
		}
		if (level > 0) {
			//在没有人脸识别时,试着去初始化一下
			VideoUtils.setCanUseFace(true);
			//只是为了刷新下黑科技人脸识别
			changeTarget(lastfilter);
		}
	}

	public void chageFacePosition(ACFaceShapeFilter.FacePositionType type, int level) {
		if (mFaceShapeFilter != null) {
			mFaceShapeFilter.setFacePosition(type, level);
		}
		//在没有人脸识别时,试着去初始化一下
		VideoUtils.setCanUseFace(true);
		//只是为了刷新下黑科技人脸识别
		changeTarget(lastfilter);
	}

	/**
	 * switchPress drops repeat presses until the switch ends; the new camera id is saved. The old
	 * pipeline also resets crop rotation and rewires.
	 */
	public void switchCamera() {
		if (switchPress) {
			return;
		} else {
			switchPress = true;
		}
		boolean useCamera2 = VideoUtils.isUseNewFaceU();
		try {
			if (useCamera2) {
				if (mFaceHelperImpl != null) {
					mFaceHelperImpl.switchCamera();
					PreferencesUtils.savePrefInt(getActivity(), "camera_id", mFaceHelperImpl.getmCurrentCameraId());
				}

			} else {
				if (input != null) {
					input.switchCamera();
					cFilter.resetCurRotation();
					changeTarget(lastfilter);
					PreferencesUtils.savePrefInt(getActivity(), "camera_id", input.getmCurrentCameraId());
				}
			}
		} catch (Exception e) {
		}
		switchPress = false;

	}

	/**
	 * Reads the accompaniment length with a throwaway player; the prepared callback sets totalTime
	 * and duration, rechecks the outro and releases the player.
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
				totalTime = duration = player.getDuration();
				checkSkipFooter();
				ULog.d("RecordMusicFragment", "totaltime onPrepared: " + totalTime);
				try {
					mediaPlayer.release();
				} catch (Exception e) {
				}
				mediaPlayer = null;
			}
		});
	}

	/**
	 * Shows a countdown from seconds, one step per second, then resumes (isResume) or starts a
	 * take. Any split plan is reset to 0.5 first.
	 */
	private void timerBeginRecord(boolean isResume, final int seconds) {

		cleanAnimator(true);

		countDowning = true;
		countDownView.setVisibility(View.VISIBLE);
		countDownBg.setVisibility(View.GONE);
		countDownOvalBg.setVisibility(View.VISIBLE);

		ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1, 0).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownOvalBg, "alpha", 0.9f, 1, 0).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownView, "scaleX", 1, 1.2f, 0).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownOvalBg, "scaleX", 1, 1.2f, 0).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownView, "scaleY", 1, 1.2f, 0).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownOvalBg, "scaleY", 1, 1.2f, 0).setDuration(500).start();
		if (seconds == 5) {
			countDownView.setImageResource(R.drawable.bg_record_five);
		} else {
			countDownView.setImageResource(R.drawable.bg_record_three);
		}
		mHandler.postDelayed(new Runnable() {
			// Example with 5: five shows at once, four after 1 s, one after 4 s, and the take
			// starts after 5 s.
			private int time = seconds;

			@Override
			public void run() {
				time -= 1;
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
					// The countdown ends here. If the activity is gone, nothing is started or
					// resumed; while the fragment is not visible, the start waits until it is.
					countDowning = false;
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					countDownView.setVisibility(View.GONE);
					countDownBg.setVisibility(View.GONE);
					countDownOvalBg.setVisibility(View.GONE);
					mHandler.removeCallbacks(this);
					if (!isVisible) {
						// While paused this waits a second at a time; time is already below 1, so
						// every wait comes back here.
						countDowning = true;
						mHandler.postDelayed(this, 1000);
						return;
					}
					if (isResume) {
						resumeSongStudio();
						resumeRecordUI();
						if (mScoreView != null) {
							mScoreView.play();
						}
					} else {
						startRecordTime = System.currentTimeMillis();
						startRecord(0);
					}
				}

				ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1, 0).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownOvalBg, "alpha", 0.9f, 1, 0).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownView, "scaleX", 1, 1.2f, 0).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownOvalBg, "scaleX", 1, 1.2f, 0).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownView, "scaleY", 1, 1.2f, 0).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownOvalBg, "scaleY", 1, 1.2f, 0).setDuration(500).start();
			}
		}, 1000);
	}

	// 高潮部分提示及校验
	private boolean singClimax() {
		// A re-record returns the saved climax flag; otherwise valid climax info starts the climax
		// slice through climaxOnClick(null), which skips the click analytics.
		if (isReRecord) {
			return mSong.isClimax;
		}
		ULog.out("singClimax.climax segment=" + mSong.mClimaxInfo);
		if (mSong.mClimaxInfo != null && mSong.mClimaxInfo.isValid()) {
			climaxOnClick(null);
			return true;
		}
		return false;
	}

	/**
	 * Asks ClimaxHelper for this accompaniment's climax unless a range is set or the song is a
	 * climax; the callback stores it and shows the climax button only for plain solo takes.
	 */
	private void initClimaxView() {
		ULog.out("initClimaxView.bzid=" + mSong.bzid + ",sid=" + mSong.sid);
		// Both lines at -1 means no range.
		boolean config_climax = startLine >= 0 || endLine >= 0;
		final boolean isclimax = !mSong.isClimax && !config_climax;

		if (!mSong.isClimax && isclimax) {

			ClimaxHelper climaxHelper = new ClimaxHelper(mSong.bzid);
			climaxHelper.getClimaxInfo();
			climaxHelper.setCallBack(climaxinfo -> {
				if (climaxinfo == null) {
					return;
				}
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if (mSong == null) {
					return;
				}
				mSong.sid = climaxinfo.id;
				mSong.mClimaxInfo = climaxinfo;

				if (mSong.mClimaxInfo != null && !isAddVideo && mSong.mClimaxInfo.isValid() && !mSong.isClimax && !mSong.isHeSheng && !mRecordSongStatus.isInvite() && !mRecordSongStatus.isHechang()) {
					tv_climax.setVisibility(View.VISIBLE);
				} else {
					tv_climax.setVisibility(View.GONE);
				}
			});

		}
	}

	/**
	 * Hides both mode guides.
	 */
	private void dissEchoGuide() {
		if (mEchoGuideController != null) {
			mEchoGuideController.disShow();
		}
		if (latencyModViewController != null) {
			latencyModViewController.disShow();
		}
	}


    /**
     * Starts the climax once; nothing happens without info or during a mode change.
     */
    public void climaxOnClick(View climax) {
        if (mSong.isClimax)
            return;

        if (mSong.mClimaxInfo == null)
            return;

        if (beginChangeMod) {
            return;
        }

        mSong.isClimax = true;

        dissEchoGuide();
        mSong.isClimaxSong = true;
        // 开启高潮
        climax(mSong.mClimaxInfo.beginLine, mSong.mClimaxInfo.endLine);
        tv_climax.setVisibility(View.GONE);

        if (climax != null)
            ClimaxRecoder.on_sing_climax_click(getContext());
    }

    /**跳到高潮
     * @param climaxBeginLine 高潮开始句
     * @param climaxEndLine 高潮结束句
     */
    private void climax(int climaxBeginLine, int climaxEndLine) {
        // 此处需要进行转换，因为高潮行数针对的是总歌词文件的行数，而录音的时候歌词是
        // 经过处理过的，所以此处需要转换
        int[] startStopArr = getRealLines(climaxBeginLine, climaxEndLine);
        // Converts full-lyric line numbers into indexes of the shown sentences and restarts
        // recording over that range with loop off; if a line is missing nothing more happens
        // beyond the climax flags already set.
        if (startStopArr.length > 1) {
        	startLine = startStopArr[0];
            endLine = startStopArr[1];
            if(startLine == -1 || endLine == -1) {
                return;
            }

            isLoop = false;
            isClickRecord = true;
            // 此处会重新setSlice必须在最后位置处理
            setJieGe();
        }
    }

    /**得到行转换
     */
    private int[] getRealLines(int climaxBeginLine, int climaxEndLine) {
        int[] result = new int[2];
        result[0] = -1;
        result[1] = -1;

        int start = -1;
        int stop = -1;

        List<LyricSentence> allRealSentence = mLyricView.getAllRealSentences();
        if(climaxBeginLine != -1 && climaxEndLine != -1) {
            if(allRealSentence != null) {
                for (LyricSentence vo : allRealSentence) {
                    if (vo.getIndex() == climaxBeginLine) {
                        start = allRealSentence.indexOf(vo);
                        break;
                    }
                }
                for (LyricSentence vo : allRealSentence) {
                    if (vo.getIndex() == climaxEndLine) {
                        stop = allRealSentence.indexOf(vo);
                    }
                }
            }

            result[0] = start;
            result[1] = stop;
            ULog.out("getRealLines:result=[" + result[0] + "," + result[1] + "]");
        }
        return result;
    }

    /**
     * Inverse of getRealLines: shown-sentence indexes back to full-lyric line numbers.
     */
    private int[] getOriginLines(int sentenceStart, int sentenceEnd) {
        int[] result = new int[2];
        result[0] = -1;
        result[1] = -1;

        List<LyricSentence> list = mLyricView.getAllRealSentences();
        if(sentenceStart < list.size() && sentenceEnd <= list.size() && sentenceStart != -1 && sentenceEnd != -1) {
            LyricSentence vo = list.get(sentenceStart);
            if(vo != null) {
                result[0] = vo.getIndex();
            }
            vo = list.get(sentenceEnd);
            if(vo != null) {
                result[1] = vo.getIndex();
            }
            ULog.out("getOriginLines:result=[" + result[0] + "," + result[1] + "]");
        }
        return result;
    }


    /**
     * 根据时间得到句子的行转换。
     *
     * @return 起止句的下标
     */
    private int[] getRealLinesByTime(long climaxBeginTime, long climaxEndTime) {
        // Start is the first sentence starting at or after the begin time; end is the last
        // sentence whose last word begins by the end time, or the last sentence.
        int[] result = new int[2];
        result[0] = -1;
        result[1] = -1;

        List<LyricSentence> allRealSentence = mLyricView.getAllRealSentences();
        if (allRealSentence != null) {
            for (LyricSentence vo : allRealSentence) {
                if (vo.getTimeStart() >= climaxBeginTime) {
                    result[0] = allRealSentence.indexOf(vo);
                    break;
                }
            }

            for (LyricSentence vo : allRealSentence) {
                if (vo.getLastWord() != null && vo.getLastWord().getTimeBegin() <= climaxEndTime) {
                    result[1] = allRealSentence.indexOf(vo);
                }
                if (result[1] == -1)
                    result[1] = allRealSentence.size() - 1;
            }
        }
        ULog.out("getOriginLinesByTime:result=[" + result[0] + "," + result[1] + "]");
        return result;
    }

    /**
     * Turns sentence indexes into times, trims the lyric view and sets the studio slice with a
     * lead-in (OFFSET_TIME) and a tail. Harmony uses no slice, climax takes lead in from the
     * climax start, other slices use up to 6 s lead-in and 3 s tail; negative lines turn slicing
     * off.
     */
    public void setSlice(int sentenceStart, int sentenceEnd) {
        ULog.d("RecordMusicFragment", "setSlice: startLine: " + sentenceStart + "; isAddVideo: " + isAddVideo);

        if(isAddVideo) {
            return;
        }

        try {
            ULog.d("RecordMusicFragment", "setSlice" + ".startLine: " + sentenceStart + "; endLine: " + sentenceEnd + "; getCurrentLyric: " + LyricManager.getInstance().getCurrentLyric());
            if(sentenceStart >= 0 && sentenceEnd >= 0 && LyricManager.getInstance().getCurrentLyric() != null) {

                List<LyricSentence> allRealSentence = mLyricView.getAllRealSentences();
                if (allRealSentence != null && allRealSentence.size() > sentenceEnd) {
                    // Start is the first sentence's start; end is the last word of the end
                    // sentence, or its start when it has no words.
                    startTime = allRealSentence.get(sentenceStart).getTimeStart();
                    if (allRealSentence.get(sentenceEnd).getLastWord() == null) {
                        endTime = allRealSentence.get(sentenceEnd).getTimeStart();
                    } else {
                        endTime = allRealSentence.get(sentenceEnd).getLastWord().getTimeBegin();
                    }
                    if (mLyricView instanceof KalaOKLyricView)
                        ((KalaOKLyricView) mLyricView).resetLyci(sentenceStart, sentenceEnd);
                    else
                        ((LyricView) mLyricView).resetLyci(sentenceStart, sentenceEnd);

                    ULog.d("RecordMusicFragment", "setSlice: startTime=" + startTime + ",endTime= " + endTime);

                    if (mSong.isHeSheng) {
                        KShareApplication.OFFSET_TIME = 0;
                        // 和声模式
                        ULog.d("RecordMusicFragment", "setSlice(hesheng)");
                        mSongStudio.setSlice(false, 0.0, 0.0);
                        return;
                    }
                    if(mSong.isClimax && mSong.mClimaxInfo != null
                                    && mSong.mClimaxInfo.startTime > 0 && mSong.mClimaxInfo.endTime > 0) {
                        // 高潮模式
                        KShareApplication.OFFSET_TIME = 5000;
                        mSong.lyricSeekTime = 0;
                        // Example: start 60000 and climax start 58000 give offset 2000, not over
                        // 5000, so OFFSET_TIME is 5000, lyricSeekTime 2000, the slice starts at 55
                        // s and the start delay is 3000.
                        long offset = startTime - mSong.mClimaxInfo.startTime;
                        if(offset <= 0)
                            offset = 0;

                        // The lead-in cannot exceed the start time.
                        if (startTime < KShareApplication.OFFSET_TIME)
                            KShareApplication.OFFSET_TIME = startTime;
                        else if(offset > KShareApplication.OFFSET_TIME) {
                            KShareApplication.OFFSET_TIME = (int) offset;
                        } else {
                            KShareApplication.OFFSET_TIME = 5000;
                        }

                        mSong.lyricSeekTime = (int) offset;
                        ULog.d("RecordMusicFragment", "setSlice" + ".climax: offset: " + offset + "; KShareApplication.OFFSET_TIME: " + KShareApplication.OFFSET_TIME);

                        // 有可能高潮区间大于录歌结束区间，即高潮一直在录
                        long offsetEnd = mSong.mClimaxInfo.endTime - endTime;
                        offsetEnd = offsetEnd > 0 ? offsetEnd : 0;

                        ULog.d("RecordMusicFragment", "setSlice" + ".climax: offsetEnd1: " + offsetEnd);

                        // Example: climax end 90000, endTime 88000, offsetTime 500: tail 2000 +
                        // 500 + 1000 = 3500, cut back so endTime stays within duration.
                        offsetEnd += mSong.mClimaxInfo.offsetTime;
                        ULog.d("RecordMusicFragment", "setSlice" + ".climax: offsetEnd2: " + offsetEnd);
                        offsetEnd += 1000; // 额外延长时间
                        ULog.d("RecordMusicFragment", "setSlice" + ".climax: offsetEnd3: " + offsetEnd);
                        // 不可超过原结束时间
                        if(endTime + offsetEnd > duration) {
                            offsetEnd = duration - endTime;
                        }
                        endTime += offsetEnd;
                        Slice_Add_End_Time = offsetEnd;
                        ULog.d("RecordMusicFragment", "setSlice" + ".climax: offsetEnd4: " + offsetEnd);
                    } else {
                        KShareApplication.OFFSET_TIME = 6000; // 默认提前时间
                        // Example: start 4000 gives a lead-in of 4000, and lyricSeekTime 1000
                        // stays.
                        mSong.lyricSeekTime = 1000; // 歌词延迟时间
                        if (startTime < KShareApplication.OFFSET_TIME)
                            KShareApplication.OFFSET_TIME = startTime;
                        if (mSong.lyricSeekTime > KShareApplication.OFFSET_TIME)
                            mSong.lyricSeekTime = (int) KShareApplication.OFFSET_TIME;

                        // With sentences after the range, the tail is the rest of the song up to 3
                        // s; at the last sentence it is 3 s. Example: 1800 ms left gives 1800.
                        long delay = (sentenceEnd + 1) < allRealSentence.size() ? (duration - endTime) : 3000l;
                        delay = delay > 3000l ? 3000l : delay; // 超过3秒，延迟3秒
                        delay = delay >= 0 ? delay : 0; // 为负时不延长
                        endTime += delay;
                        Slice_Add_End_Time = delay;
                        ULog.d("RecordMusicFragment", "endTime = " + endTime);
                    }

                    ULog.d("RecordMusicFragment", "setSlice: startTime=" + ((startTime - KShareApplication.OFFSET_TIME) / 1000.0f)
                            + ",endTime= " + endTime / 1000.0f);
                    // The studio gets seconds: start minus lead-in, and the extended end.
                    mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME) / 1000.0f, endTime / 1000.0f);
                    mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mSong.lyricSeekTime);
                }
            } else {
                mSongStudio.setSlice(false, startTime, endTime);
                if (mLyricView instanceof KalaOKLyricView)
                    ((KalaOKLyricView) mLyricView).resetLyci(sentenceStart, sentenceEnd);
                else
                    ((LyricView) mLyricView).resetLyci(sentenceStart, sentenceEnd);
            }
        } catch (Exception e) {
            ULog.d("RecordMusicFragment", "exception: ", e);
        }
    }

    /**
     * Clears the current lyric, starts the eigen download, uses lyricContent when present or
     * downloads from the song's lyric path, and opens the eigen file when it is on disk.
     */
    private void initLyricData() {
        ULog.out("initLyricData");
        LyricManager.getInstance().setCurrentLyric(null);
        String lyric = "";
        if (mSong == null) {
            Song song = new Song();
            // Without a song a fixed placeholder path is used.
            song.lyric_path = "http://lyric.music.example/lrcx/150/250/39550.lrcx";
            lyric = song.lyric_path;
        } else {
            lyric = mSong.lyric_path;
        }

        downloadEigenFile(mSong);

        boolean bRet;
        if (!TextUtils.isEmpty(lyricContent) && mSong != null) {
            // downloadEigenFile has built mEigenFile by now whenever mSong exists.
            bRet = LyricManager.getInstance().setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl);

            checkSkipFooter();
            bindLyricRender();
            mSong.lyricContent = lyricContent;
            hasLyric = true;

            jumpHeader(bRet);
        } else
            getLyricByApi(lyric);

        if (!TextUtils.isEmpty(mEigenFile.eigenFileUrl) && new File(mEigenFile.eigenFileUrl).exists()) {
            // 打开文件
            mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
        }
    }

    /**
     * An empty path shows the "歌坊" error and marks the take as having no lyric.
     */
    private void getLyricByApi(String lyric) {
        ULog.d("RecordMusicFragment", "getLyricByAPI: " + lyric);
        if (!"".equals(lyric) && lyric != null) {
            // 歌词路径不为空去下载歌词
            ULog.d("RecordMusicFragment", "getLyricAPI: " + lyric);
            KShareUtil.runAsyncTask(lyric, mLyricListener, CommonUtil.getSongLyricPath(), true);
        } else {
            ULog.d("RecordMusicFragment", "歌词url为空");
            setError("歌坊");
            hasLyric = false;
        }
    }

    /**
     * The original is enabled only when the song has one and the check result is not 1.
     */
    private void initOriginalStatus() {
        if (this.mSong == null)
            return;

        if (mSong.isHasSong && this.mCheckRet != 1) {
            setOriginal(0);
        } else {
            setOriginal(-1);
        }
    }

    /**
     * Prepares each studio start: report button, original state, climax button after 500 ms and
     * two-line lyric after 1 s; echo tips; status and event listeners; headset state; lyric
     * playback; and both polling loops.
     */
    private void beginRecord() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (record_report_btn != null)
                    record_report_btn.setVisibility(View.VISIBLE);

                isOriginal = false;
                // 设置原唱
                initOriginalStatus();

                mHandler.postDelayed(() -> {
                    // 显示高潮
                    if(getActivity() != null && !getActivity().isFinishing()) {
                        initClimaxView();
                    }
                }, 500);

                mHandler.postDelayed(() -> {
                    if(getActivity() != null && !getActivity().isFinishing()) {
                    try {
                        // 显示双行歌词
                        two_line_lyricview.setVisibility(View.VISIBLE);
                        AnimatorHelper.PropHolder prop = new AnimatorHelper.PropHolder("alpha",
                                two_line_lyricview.getAlpha(), 1.0f);
                        twoLineLyricAnimHelper.updateProp(prop);
                    } catch(Exception e) {

                    }
                    }
                }, 1000);
            }
        });

        // Low-latency audio without headphones gets a reminder after 1 s.
        if (isLowLatency && !mSong.isHeSheng && !isAddVideo) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null && !getActivity().isFinishing()) {
                        if (!isHeadPhone)
                            showEchoTip(getString(R.string.echo_tips_head), ECHOTIP_LONG);
                    }
                }
            }, 1000);
        }

        // 5秒后提示关闭耳返
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null && !getActivity().isFinishing()) {
                    // After 5 s, a headset echo that is not the device's own suggests closing
                    // echo.
                    if (songStudioHeadPhone && !RecordParams.getInstance().isEchoSelf()) {
                        showCloseEchoTip();
                    }
                }
            }
        }, 5000);

        mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {

            @Override
            public int onStatusChanged(int paramInt) {
                // Status 5 while a mode guide is busy deletes the studio and restarts through
                // 7001; status 5 without a user restart either loops (3009) or finishes once
                // (3008). The return is -1 on those paths and echoResult otherwise.
                ULog.d("RecordMusicFragment", "record finish OnFinishListener: status: " + paramInt
                            + "; isClickRe: " + isClickRecord + "; isLoop: " + isLoop + "; last: " + lastStatus);
                ULog.d("RecordMusicFragment", "record finish OnFinishListener songstudio: " + mSongStudio + "; this: " + this);
                int result = -1;
                int echoResult;
                // The lastStatus check keeps one stop from triggering two restarts.
                if (mEchoGuideController != null &&
                        (mEchoGuideController.isShow() || !mEchoGuideController.isClickable())
                        && lastStatus != paramInt && paramInt == 5) {
                    if (mSongStudio != null) {
                        mSongStudio.waitDelete();
                        mSongStudio = null;
                    }

                    lastStatus = paramInt;
                    handleMessage(7001);
                    echoResult = -1;
                } else {
                    echoResult = 0;
                }


                if (latencyModViewController != null &&
                        (latencyModViewController.isShow() || !latencyModViewController.isClickable())) {
                    if (lastStatus != paramInt && paramInt == 5) {
                        if (mSongStudio != null) {
                            mSongStudio.waitDelete();
                            mSongStudio = null;
                        }

                        lastStatus = paramInt;
                        handleMessage(7001);
                    } else {
                        result = echoResult;
                    }
                } else {
                    // 结束时的回调函数。
                    if (!isClickRecord && paramInt == 5) {
                        if (isLoop) {
                            handleMessage(3009); // 显示循环倒数回调。
                        } else {
                            if (!isFinished) {
                                isFinished = true;
                                if (dialogInfo != null) {
                                    dialogInfo.dialog.dismiss();
                                }

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mScoreView != null) {
                                            mScoreView.surfaceGone();
                                        }
                                    }
                                });
                                // Finishing goes through mHandler, so doFinish runs on the
                                // handler's thread.
                                handleMessage(3008); // 显示演唱结果，及其他操作
                            }
                        }
                    } else {
                        if(paramInt != 5) {
                            isClickRecord = false;
                        }
                        result = echoResult;
                    }
                }
                lastStatus = paramInt;

                ULog.d("RecordMusicFragment", "end record finish OnFinishListener songstudio: " + mSongStudio + "; this: " + this);
                return result;
            }
        });

        mSongStudio.setEventListener(new SongStudio.SongStudioEventsListener() {

            @Override
            public void onEvent(int paramInt) {
                // Event 0 starts the chorus video when ready and event 1 resumes it, on whichever
                // video path is active.
                if(VideoUtils.isUseNewFaceU()) {
                    // 录制开始
                    if (paramInt == 0) {
                        if (glVideoInput != null) {
                            glVideoInput.startWhenReady(0);
                        }
                    }

                    if (paramInt == 1) {
                        if (glVideoInput != null) {
                            glVideoInput.resume();
                        }
                    }
                } else {
                    // 录制开始
                    if (paramInt == 0) {
                        if (mVideoInput != null) {
                            mVideoInput.startWhenReady(0);
                        }
                    }

                    if (paramInt == 1) {
                        if (mVideoInput != null) {
                            mVideoInput.resume();
                        }
                    }
                }

            }
        });

        isFinished = false;

        // With echo support the echo flag follows the headset and the saved choice; add-video
        // never echoes.
        if (RecordParams.getInstance().isSupportEcho()) {
            songStudioHeadPhone = isHeadPhone;
            songStudioHeadPhone = songStudioHeadPhone ? mLastSongStudioEchoSet : songStudioHeadPhone;
            changeHeadStatus(songStudioHeadPhone, false, mLastSongStudioEchoSet);
            // 设置耳机
            songStudioHeadPhone = isAddVideo ? false : songStudioHeadPhone;
            mSongStudio.headsetPlug(songStudioHeadPhone);
        } else {
            songStudioHeadPhone = false;
            changeHeadStatus(songStudioHeadPhone, false, mLastSongStudioEchoSet);
            // 设置耳机
            songStudioHeadPhone = isAddVideo ? false : songStudioHeadPhone;
            mSongStudio.headsetPlug(songStudioHeadPhone);
        }

        mSongStudio.setHaveMic(songStudioHaveMic);// 设置自带麦克风

        // Effects are reset for each take.
        if (tongingPopupWindow != null) {
            tongingPopupWindow.resetEffectParam();
        }

        playLyric();

        // Both loops are removed before posting, so only one copy of each runs.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mBackHander.removeCallbacks(mUpdateAnimatorTask);
        mHandler.postDelayed(mUpdateTimeTask, 50);
        mBackHander.postDelayed(mUpdateAnimatorTask, 100);
    }

    private void playLyric() {
        if (mLyricView instanceof KalaOKLyricView)
            ((KalaOKLyricView)mLyricView).play();
        else
            ((LyricView)mLyricView).play();
    }

	private void pauseLyric() {
		if (mLyricView instanceof KalaOKLyricView) {
			((KalaOKLyricView) mLyricView).pause();
		} else {
			((LyricView) mLyricView).pause();
		}
	}
	
	/**
	 * Called every 50 ms in VideoInvite_VideoHe. A running leg is left alone; a waiting leg starts
	 * once its delay has passed since the first poll that saw it; a finished or cancelled leg is
	 * replaced by the next queued one. Every leg starts from mCurrentSplit.
	 */
	private void PollAndPlayAnimator(){
		if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe) {
			return;
		}
		
		if (mCurrentAnimator != null && mCurrentAnimator.isCancel == false) {
			if (mCurrentAnimator.isBegin) {
				if (mCurrentAnimator.isRunning()) {
					return;
				}
			} else {
				if (mCurrentAnimator.mDelay > 0) {
					if (mCurrentAnimator.mBeginTime == 0) {
						mCurrentAnimator.mBeginTime = System.currentTimeMillis();
					}
					
					if (System.currentTimeMillis() - mCurrentAnimator.mBeginTime < mCurrentAnimator.mDelay) {
						return;
					}
				}
				
				mCurrentAnimator.updateBegin(mCurrentSplit);
				mCurrentAnimator.start();
				return ;
			}
		}
		
		SplitValueAnimator pollAnimator = mSplitAnimators.poll();
		
		mCurrentAnimator = pollAnimator;
		
		if (mCurrentAnimator != null) {
			if (mCurrentAnimator.mDelay > 0) {
				if (mCurrentAnimator.mBeginTime == 0) {
					mCurrentAnimator.mBeginTime = System.currentTimeMillis();
				}
				
				if (System.currentTimeMillis() - mCurrentAnimator.mBeginTime < mCurrentAnimator.mDelay) {
					return;
				}
			}
			
			mCurrentAnimator.updateBegin(mCurrentSplit);
			mCurrentAnimator.start();
		}
	}
	
	
	/**
	 * Restarts the take. If the studio is already stopped (5) it starts at once; otherwise a
	 * one-shot listener starts it on the next status 5 and the studio is stopped. That listener's
	 * beginRecord puts the normal listener back. Video uses startLocal, audio startRecord.
	 */
	private void callreRecord() {
		beginRecord();
		if (mSongStudio != null) {
			if(mSongStudio.status == 5){
				beginRecord();
				if(mRecordSongStatus.isVideo()){
					mSongStudio.startLocal(mSong.getRecordFileURL(), 0, 0);
				}else{
					mSongStudio.startRecord(mSong.getRecordFileURL(),0,0);
				}
				
			}else{
				mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
					@Override
					public int onStatusChanged(int status) {
						ULog.d("RecordMusicFragment", "record finish OnFinishListener: status: " + status);
						if(status == 5) {
							ULog.d("RecordMusicFragment", "beginRecord 000");
							beginRecord();
							ULog.d("RecordMusicFragment", "beginRecord 001");
							if (mRecordSongStatus.isVideo()) {
								mSongStudio.startLocal(mSong.getRecordFileURL(), 0, 0);
							} else {
								mSongStudio.startRecord(mSong.getRecordFileURL(), 0, 0);
							}
							ULog.d("RecordMusicFragment", "beginRecord 002");
						}
						return 0;
					}
				});
				
				ULog.out("callreRecord.status="+mSongStudio.status+",need stop!!!");
				if(mRecordSongStatus.isVideo()){
					
					mSongStudio.stopLocal(false);
				}else{
					mSongStudio.stop();
				}
				ULog.d("RecordMusicFragment", "songstudio stop");
			}
			
			resumeRecord(true);

		}
	}



	
	/**
	 * Per tick: fixes the length, keeps the played time, allows for Bluetooth, updates the skip
	 * bars, starts a slice's local file and maps played time onto lyric time and timer text.
	 */
	private void updateSchedule() {
		if (mSongStudio != null && mSongStudio.status == 5) {
			return;
		}

		if (totalTime < 1000) {
			totalTime = duration = mSongStudio.duration();
			ULog.d("RecordMusicFragment", "totaltime = " + totalTime);
		}
		if (endTime > 0 && mSong.isHeSheng == false) {
			if (startTime < KShareApplication.OFFSET_TIME) {
				KShareApplication.OFFSET_TIME = startTime;
			}
			// Example: start 60000, end 90000, lyricSeekTime 1000 give 90000 - 59000 - 500 = 30500
			// ms.
			totalTime = endTime - (startTime - mSong.lyricSeekTime) - 500;
		}

		long playedTime = mSongStudio.playedTime();

		// 为 0 时保留上一次的录制时间
		if (playedTime != 0)
			recordmillseconds = playedTime;
		if (isBluetoothConnect()) {// 如果是蓝牙耳机修复两百毫秒
			playedTime -= 200;
		}
		if (playedTime < 0) {
			playedTime = 0;
		}

		// 跳过前奏
		if (needShowSkipHeadTimeLeft) {
			// Example: first lyric at 25000 and playback 12400 show 12 s left; past 24500 the bar
			// is hidden.
			int tempcurrentTime = (int) (mSongStudio.getCurrentPlaybackTime());
			if (tempcurrentTime > (LyricManager.getInstance().getCurrentLyric().getTimeStart() - 500)) {// 歌曲播放超过进度条就去掉
				dismissJumpHeader();
			} else {
				int currentTime = tempcurrentTime;
				if (currentTime > LyricManager.getInstance().getCurrentLyric().getTimeStart()) {
					currentTime = 0;
				}
				int timeLeft = (int) ((LyricManager.getInstance().getCurrentLyric().getTimeStart() - currentTime) / 1000);
				String text = String.format(getResources().getString(R.string.skip_timeleft), timeLeft);
				tv_timeleft.setText(text);
			}
		}
		// This runs every tick, but showJumpFooter returns while the bar shows.
		if (needSkipToEnd
				&& playedTime >= skipToEndTime) {// 跳转到指定时间
			showJumpFooter();

		}
		if (mVideoInput != null) {
			ULog.d("RecordMusicFragment", "video time: " + mVideoInput.getTime() + "; audio time: " + playedTime);
		}

		if (endTime > 0) {
			// 切片录制时，播放进度到达起始延迟后开始保存本地文件
			if (mSongStudio.isSlice && mSongStudio.hasCallSaveLocal == false && playedTime - mSongStudio.mStartDelay >= 0) {
				mSongStudio.hasCallSaveLocal = true;
				if (mSongStudio.mRtmpClient instanceof LocalRtmpClient) {
					((LocalRtmpClient) mSongStudio.mRtmpClient).startLocalFile();
				}
			}

			if (isAddVideo) {
				// Add-video holds the lyric at the start until lyricSeekTime has passed.
				if (playedTime - mSong.lyricSeekTime < 0) {
					LyricController.getInstance().updateByTime(startTime, !isLowLatency);
				} else {
					LyricController.getInstance().updateByTime(startTime + playedTime - mSong.lyricSeekTime, !isLowLatency);
				}
				mTimerText.setText(UIUtil.getInstance().toTime(playedTime) + " / " + UIUtil.getInstance().toTime(duration));

			} else {

				// During the lead-in the lyric stays at the start and shows seconds until singing:
				// OFFSET_TIME 6000 and played 2500 give 4.
				if (playedTime - KShareApplication.OFFSET_TIME < 0) {
					LyricController.getInstance().updateByTime(startTime, !isLowLatency);
					mTimerText.setText(UIUtil.getInstance().toTime(0) + "/" + UIUtil.getInstance().toTime(totalTime));
					if (mLyricView instanceof LyricView) {
						((LyricView) mLyricView).setOnstartDrawWordTime((int) ((KShareApplication.OFFSET_TIME - playedTime)/1000 + 1));
					} else {
						((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(
								(int) ((KShareApplication.OFFSET_TIME - playedTime)/1000 + 1));
					}
					return;
				} else {
					if (mLyricView instanceof LyricView) {
						
						((LyricView) mLyricView).setOnstartDrawWordTime(0);
					} else {
						((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(0);
					}
				}
				if (mSong.isHeSheng) {
					LyricController.getInstance().updateByTime(
							startTime + playedTime - (KShareApplication.OFFSET_TIME) - (mSong.lyricSeekTime),
							!isLowLatency);
				} else {
					// After the lead-in, lyric time is start plus played minus lead-in; harmony
					// also subtracts lyricSeekTime.
					LyricController.getInstance().updateByTime((startTime + playedTime - (KShareApplication.OFFSET_TIME)),
							!isLowLatency);
				}

				mTimerText.setText(UIUtil.getInstance().toTime(playedTime - (KShareApplication.OFFSET_TIME)) + "/" + UIUtil.getInstance().toTime(totalTime));
			}

			
		} else {
			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(0);
			} else {
				((LyricView) mLyricView).setOnstartDrawWordTime(0);
				((LyricView) mLyricView).setTotalTime(totalTime);
			}

			// Whole-song takes use the played time directly.
			LyricController.getInstance().updateByTime(playedTime, !isLowLatency);
			mTimerText.setText(UIUtil.getInstance().toTime(playedTime) + "/" + UIUtil.getInstance().toTime(totalTime));

		}
	}

	

	/**
	 * Sends what to mHandler, so callers on other threads have the code run on the handler's
	 * thread.
	 */
	public void handleMessage(final int what) {

		Message message = mHandler.obtainMessage();
		message.what = what;
		mHandler.sendMessage(message);
	}

	/**
	 * VideoInvite_AudioHe becomes VideoHeMissVideo, harmony over video keeps its type, and other
	 * takes get Video or Audio from the mode.
	 */
	private Song changeSongStatus(Song song) {
		if (song != null && mRecordSongStatus != null) {
			song.is_hechang = mRecordSongStatus.isHechang();
			song.is_invite = mRecordSongStatus.isInvite();
			if (mRecordSongStatus == RecordSongStatus.VideoInvite_AudioHe) {
				song.setMediaType(WeiBo.MediaType.VideoHeMissVideo);
			} else if (mSong.getMediaType() == WeiBo.MediaType.Video && mSong.isHeSheng) {
				song.setMediaType(song.getMediaType());
			} else {
				song.setMediaType(mRecordSongStatus.isVideo() ? WeiBo.MediaType.Video : WeiBo.MediaType.Audio);
			}
		}
		return song;
	}

	/**
	 * Parses the frame layout JSON; bad JSON is ignored. The frames are drawn only when a chorus
	 * video exists.
	 */
	private void mixVideoChange(String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		JSONObject object;
		try {
			object = new JSONObject(json);
		} catch (Exception e) {
			return;
		}
		if (mixVideoTransform == null) {
			mixVideoTransform = new MixVideoTransform();
		}
		mixVideoTransform.parseFromJson(object);
		mMixVideoTouchView.setVisibility(View.VISIBLE);
		if (glVideoInput != null) {
			mMixVideoTouchView.setFrames(mixVideoTransform.getAllFrames());
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMixVideoTouchView.enableShowFrames(true);
					mMixVideoTouchView.invalidate();
				}
			});
		}
	}

	long duration, recordmillseconds;

	/**
	 * Only the first exception shows an alert; showNum counts every call.
	 */
	public void showException(Activity activity, int i) {
		showNum++;
		if (!show) {
			show = true;
			CameraUtil.showException(getActivity(), i, true);
		}
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Restores song, re-record song and flag after process death, and registers a fresh volume
	 * observer that feeds the effect popup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mSong = (Song) savedInstanceState.getSerializable("song");
			ULog.out("!!!mSong=" + mSong);
			if (savedInstanceState.containsKey("resong")) {
				mReRecordSong = (Song) savedInstanceState.getSerializable("resong");
			}
			isReRecord = savedInstanceState.getBoolean("isReRecord", false);

		}

		if (volumeChangeObserver != null) {
			volumeChangeObserver.unregisterVolumeReceiver();
			volumeChangeObserver = null;
		}
		volumeChangeObserver = new VolumeChangeObserver(getContext());
		volumeChangeObserver.setOnVolumeChangeListener(new VolumeChangeObserver.OnVolumeChangeListener() {
			@Override
			public void onVolumeChange(int volume) {
				ULog.d("RecordMusicFragment", "onVolumeChange: " + volume);
				if (tongingPopupWindow != null) {
					tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
				}
			}
		});

		volumeChangeObserver.registerVolumeReceiver();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Saves the keys that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("song", mSong);
		if (mReRecordSong != null) {
			outState.putSerializable("resong", mReRecordSong);
		}
		outState.putBoolean("isReRecord", isReRecord);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
	}

	/**
	 * Restarts both polling loops, registers the receivers again and resets the overlay.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		MobclickAgent.onPageStart("录歌界面");
		if (input != null) {
			input.onResume();
		}

		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 50);
		}

		if (mBackHander != null) {
			mBackHander.removeCallbacks(mUpdateAnimatorTask);
			mBackHander.postDelayed(mUpdateAnimatorTask, 100);
		}

		initHeadSetReceive();
		registerGiveUpReceive();
		
		if (mMixVideoTouchView != null) {
			mMixVideoTouchView.resetInvalidate();
		}
		
	}

	/**
	 * Stops the loops and receivers and pauses the take with seeking allowed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
		MobclickAgent.onPageEnd("录歌界面");
		ULog.d("RecordMusicFragment", "onPause");

		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
		}

		if (mBackHander != null) {
			mBackHander.removeCallbacks(mUpdateAnimatorTask);
		}

		if (tongingPopupWindow != null) {
			tongingPopupWindow.dismissAudioProcess();
		}

		unregisterReceiver();
		unregisterGiveUpReceive();
		pauseRecord(true);
		
	}


    /**
     * Stops and deletes the studio, reports record type and echo analytics, cancels downloads,
     * frees both video paths, keeps the last media type for fresh solo takes, then removes all
     * handler work and lyric listeners.
     */
    @Override
    public void onDestroyView() {
        ULog.d("RecordMusicFragment", "onDestroyView");
        if(mSongStudio != null) {
        	// The slice flag is read while the studio still exists.
        	boolean isSliceMedia = mSongStudio.isSlice();
        	ULog.d("RecordMusicFragment", "studio 001 onDestroyView");
        	if(mRecordSongStatus.isVideo()) {
        		mSongStudio.stopLocal(false);
        	} else {
        		mSongStudio.stopThirdEcho();
        		mSongStudio.stop();
        	}
        	ULog.d("RecordMusicFragment", "studio 002 onDestroyView");
        	mSongStudio.waitDelete();
        	ULog.d("RecordMusicFragment", "studio 003 onDestroyView");
        	mSongStudio.exitPollStatus();
        	ULog.d("RecordMusicFragment", "studio 004 onDestroyView");
            mSongStudio = null;
            ULog.d("RecordMusicFragment", "studio end onDestroyView");
            Map<String, String> studioMap = new HashMap<String, String>();
            studioMap.put("type", "opensl");
            if(mRecordSongStatus.isVideo()) {
            	studioMap.put("media", "video");
            } else {
            	studioMap.put("media", "audio");
            }
            if(mRecordSongStatus.isHechang()) {
            	studioMap.put("rtype", "hechang");
            } else if(mRecordSongStatus.isInvite()) {
            	studioMap.put("rtype", "invite");
            } else {
            	studioMap.put("rtype", "normal");
            }
            studioMap.put("jiege", "" + isSliceMedia);
            MobclickAgent.onEvent(KShareApplication.getInstance(),
            		"recordtype", studioMap);
            
            Map<String, String> openslMap = new HashMap<String, String>();
            openslMap.put("echo", "" + RecordParams.getInstance().isSupportEcho() + "_" + RecordParams.getInstance().isUserSetEcho());
            openslMap.put("os", "" + android.os.Build.VERSION.SDK_INT);
            if(seekCount > 0) {
            	openslMap.put("seek", ("use_" + isJumpHead + "_" + seekCount));
            } else {
            	openslMap.put("seek", "no");
            }
            MobclickAgent.onEvent(KShareApplication.getInstance(),
            		"opensltype", openslMap);
            
            ULog.d("RecordMusicFragment", "testrecord: " + studioMap);
            ULog.d("RecordMusicFragment", "testopensl: " + openslMap);
        }
        if (Song.isDownLoading(mSong.uid)) {
            mSong.pauseLoad();
        }

        if (mCheckSong != null && mCheckSong.getRecordSong() != null
                && !mCheckSong.getRecordSong().isHeSheng) {
            mCheckSong.cancel();
        }
        ULog.d("RecordMusicFragment", "onDestroyView 001");
        if(glVideoInput != null) {
        	glVideoInput.destroy();
        }
        if(mFaceHelperImpl != null) {
        	ULog.d("RecordMusicFragment", "remove faceu");
        	mFaceHelperImpl.releaseCamera();
        	mFaceHelperImpl.memoryClean();
        	mFaceHelperImpl = null;
        }
        // Only fresh, non-add-video takes other than video invites update "lastMediaType".
        if(!isReRecord && (!mSong.is_invite || mSong.getMediaType() != WeiBo.MediaType.Video) && !isAddVideo) {
        	String record_type;
        	if(record_btn_voice_video.isSelected()) {
        		record_type = "a";
        	} else {
        		record_type = "v";
        	}
        	getContext()
        			.getSharedPreferences("temp", Context.MODE_PRIVATE).edit().putString("lastMediaType", record_type).commit();
        	ULog.d("RecordMusicFragment", "lastMediaType: " + record_type);
        }

        isFinish = true;
        ULog.d("RecordMusicFragment", "input update onDestroyView " + input);
        stopBackHander();
        cleanTarget();
        mHandler.removeMessages(1001);
        mHandler.removeMessages(DISMESS_AUDIO_PROCESS);
        mHandler.removeMessages(3009);
        mHandler.removeMessages(3006);
        mHandler.removeMessages(3008);
        mHandler.removeMessages(5002);
        mHandler.removeMessages(5003);
        mHandler.removeMessages(5004);
        mHandler.removeMessages(5005);
        mHandler.removeMessages(UPDATE_TIP_TEXT);
        mHandler.removeMessages(UPDATE_DOWNBTN);
        mHandler.removeMessages(BEGIN_DOWNLOADEIGEN);
        mHandler.removeMessages(SHOW_ECHO_TIPS);
        mHandler.removeMessages(CHANGE_HEAD_STATUS);
        mHandler.removeMessages(SHOW_HEAD_TIPS);
        mHandler.removeMessages(SHOW_CLOSE_ECHO_TIPS);
        mHandler.removeMessages(DISS_JUMPHEAD);

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        LyricManager.getInstance().cleanListener();
        if (volumeChangeObserver != null) {
            volumeChangeObserver.unregisterVolumeReceiver();
            volumeChangeObserver = null;
        }
        ULog.d("RecordMusicFragment", "onDestroyView end");
        super.onDestroyView();
    }

    /**
     * Frees score view, lyric render, popup, face and mix panels, and writes the original chorus
     * flags back to mSong before dropping it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScoreView != null) {
            mScoreView.onDestroy();
        }
        mScoreView = null;
        if (mLyricView != null) {
            mLyricView.setSeekToCallback(null);
            LyricController.getInstance().removeRender(mLyricView);
        }
        ULog.d("RecordMusicFragment", "onDestroy");
        hasInitVideo = false;
        hasInitVideoConfig = false;
        if (tongingPopupWindow != null) {
			tongingPopupWindow.destroy();
			tongingPopupWindow = null;
		}
        if (mChangeFaceView != null) {
            mChangeFaceView.clean();
        }
        if (mixVideoTypeView != null) {
			mixVideoTypeView.clean();
		}
        if (mSongStudio != null) {
        	 ULog.d("RecordMusicFragment", "onDestroy 001");
        	 ULog.d("RecordMusicFragment", "onDestroy 002");
            mSongStudio = null;
        }

        if (mSong != null) {
            mSong.is_invite = init_is_invite;
            mSong.is_hechang = init_is_hechang;
            mSong.setListener(null);
            mSong.cancel();
            mSong = null;
        }
    }

	/**
	 * A seek from the lyric view: withdraws the outro bar and, while recording or paused, moves
	 * score and studio. Harmony positions are relative to the cut start.
	 */
	@Override
	public void seekTo(long position) {
		dismissJumpFooter();
		checkSkipFooter();
        if (mSongStudio == null) {
            return;
        }
        if (false == isCanSeek)
            return;

        mScoreView.seekTo(position);
        if(mSongStudio.status == 3 || mSongStudio.status == 4) {
        	jumpHeader(false);
        	seekCount ++;
            if(!isSeeking) {
            	isSeeking = true;
            	mSongStudio.pause();
                if (mSong.isHeSheng) {
                    ULog.d("RecordMusicFragment",
                            "seekToTime: position before: " + position
                                    + "----mSong.cut_start_time:" + mSong.cut_start_time);
                    position -= mSong.cut_start_time;

                    ULog.d("RecordMusicFragment", "seekToTime: position after: " + position);
                }
                
                // Example: 12345 ms becomes 12.345 s.
                double time = ajustTime(position);
                mSongStudio.seekToTime(time, -1L);
                
                ULog.d("RecordMusicFragment",
                        "seekToTime: time: " + time + "; position: " + position
                                + "; totalTime:" + totalTime);
    		
            	mSongStudio.resume();
            	isSeeking = false;
            }
            playLyric();
            resumeRecordUI();
        }
	}
	
	/**
	 * Milliseconds to seconds, rounded half up to three decimals.
	 */
	private double ajustTime(long t) {
		BigDecimal bd = new BigDecimal(t/1000.0f);
		bd = bd.setScale(3, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}
	
	@Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        KShareUtil.showToast(getActivity(), "play error");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

	/**
	 * Tapping the preview shows the settings bar and closes filter, face and effect panels,
	 * bringing the recording bar back when the ready bar is gone.
	 */
	private void recordViewOnClick() {
		showVideoSettingBar();
		if (record_horizontal_scrollview != null && record_horizontal_scrollview.getVisibility() == View.VISIBLE) {
			record_horizontal_scrollview.setVisibility(View.GONE);
			if (container.findViewById(R.id.record_start_bottom).getVisibility() == View.GONE) {
				record_ing_bottom.setVisibility(View.VISIBLE);
			}
		}
		if (change_face_parent != null && change_face_parent.getVisibility() == View.VISIBLE) {
			change_face_parent.setVisibility(View.GONE);
			if (container.findViewById(R.id.record_start_bottom).getVisibility() == View.GONE) {
				record_ing_bottom.setVisibility(View.VISIBLE);
			}
		}
		if (tongingPopupWindow != null) {
			tongingPopupWindow.dismissAudioProcess();
		}
	}
	
	/**
     * voice or video btn status
     * 
     * @param isVoice
     *            true voice
     */
	private void updateVoiceOrVideoStatus(boolean isVoice) {
        // Child 0 of the parent is the audio label and child 2 the video label; the active one is
        // opaque and selected.
        if(isVoice) {
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setAlpha(1.0f);
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setAlpha(0.5f);
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setSelected(true);
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setSelected(false);
        } else {
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setAlpha(0.5f);
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setAlpha(1.0f);
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setSelected(false);
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setSelected(true);
        }
    }

	/**
	 * Switches the mode to its video form and builds the camera; modes without a video form only
	 * show a toast.
	 */
	private void selectedVideo() {
		RecordRecoder.on_record_mediatype(getContext(), true);
		if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne) {
			mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
		} else if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite) {
			mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
		} else if (mRecordSongStatus == RecordSongStatus.VideoInvite_AudioHe) {
			mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
		} else {
			ToastUtils.show(getActivity(), R.string.record_song_type_toast);
			return;
		}
		record_btn_voice_video.setSelected(false);
		updateVoiceOrVideoStatus(false);
		initVideo();
		View tipLayout = container.findViewById(R.id.tip_layout);
		tipLayout.setVisibility(View.GONE);

		if (mSong.is_invite || (mSong.is_hechang && isAddVideo)) {
			if (VideoUtils.isUseNewFaceU()) {
                container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.VISIBLE);
            } else {
                container.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
            }
            mMixVideoTouchView.setVisibility(View.VISIBLE);
		} else {
            container.findViewById(R.id.record_start_video_type).setVisibility(View.INVISIBLE);
			container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.INVISIBLE);
		}
		container.findViewById(R.id.btn_camera_switch).setVisibility(View.VISIBLE);
	}

    
    /**
     * Starts from the ready screen: builds the recording screen, then takes the chorus flag from
     * the chorus button and hides the range button for chorus or invite.
     */
    private void startBtnClick() {
		MVDownloadUtils.startDownloadMVFontAndGuideVideo();
		RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_init", "begin", "begin"));
		initRecordingView(container);
		if (record_btn_hechang.isSelected()) {
			mSong.is_hechang = true;
		} else {
			mSong.is_hechang = false;
		}
		
		if(mSong.is_invite || mSong.is_hechang) {
			container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
		}

		isStarted = true;
		RecordRecoder.on_record_start(getContext());
		SongLog.on_record_start(mSong.bzid);
	}
	

    private RelativeLayout rl_top,rl_bottom;

	@Override
	public void onClick(View v) {
		// Countdown and mode change block every click.
		if(countDowning || beginChangeMod){
			return;
		}
		switch (v.getId()) {
		case R.id.newfu0:
		case R.id.newfu0_layout:
			setNumBtn(0);
			break;
		case R.id.newfu1:
		case R.id.newfu1_layout:
			setNumBtn(1);			
			break;
		case R.id.newfu2:
		case R.id.newfu2_layout:
			setNumBtn(2);			
			break;
		case R.id.newfu3:
		case R.id.newfu3_layout:
			setNumBtn(3);			
			break;
		case R.id.newfu4:
		case R.id.newfu4_layout:
			setNumBtn(4);			
			break;
		case R.id.newfu5:
		case R.id.newfu5_layout:
			setNumBtn(5);			
			break;
		case R.id.gaoji_layout:
		case R.id.gaoji:
			setNumBtn(6);
			setVisiableAdvancedSetting();
			break;
		case R.id.buttom_btn_shoulian:
			setButtomBtn(v, shoulianNum);
			newfu5.setVisibility(View.GONE);
			gaoji.setVisibility(View.VISIBLE);
			break;
		case R.id.buttom_btn_dayan:
			setButtomBtn(v, dayanNum);
			break;
		case R.id.buttom_btn_nenfu:
			setButtomBtn(v, newfuNum);
			break;
		case R.id.buttom_btn_filter:
			setButtomBtn(v, 0);
			break;
		case R.id.ll_record_btn_filter:
			setGoneAdcancedSetting();
			this.showOrDismissFilter();
			break;
		case R.id.ll_record_btn_swap:
            if (glVideoInput != null) {
                glVideoInput.swap(true);
            }
			break;
		case R.id.ll_record_btn_changeface:
			if(isFirstChangeIcon){
				final ImageView record_btn_changeface = ((ImageView)container.findViewById(R.id.record_btn_changeface));
				record_btn_changeface.setImageResource(R.drawable.luzhi_change_face_icon);
				isFirstChangeIcon = false;
			}
			this.showOrDismissChangeFaceView();
			break;
		case R.id.record_btn_voice_video:
			if(v.isSelected()){
				// Video needs camera permission; the grant callback selects video later.
				boolean hasPermission = checkPermission(true, new RequestPermissionUtils.PermissionListener() {
					@Override
					public void onPermissionGranted() {
						selectedVideo();
					}
					
					@Override
					public void onPermissionDenied() {
						
					}
				});
				if(!hasPermission) {
					return;
				}
				selectedVideo();
			}else {
				RecordRecoder.on_record_mediatype(getContext(),false);
				if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				} else if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
				} else if(mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe){
					mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
				}
				record_btn_voice_video.setSelected(true);
				updateVoiceOrVideoStatus(true);
				container.findViewById(R.id.record_start_video_type)
						.setVisibility(View.INVISIBLE);
				container.findViewById(R.id.record_start_new_video_type_layout)
						.setVisibility(View.INVISIBLE);
				container.findViewById(R.id.record_video).setVisibility(View.GONE);
				container.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
				container.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
				container.findViewById(R.id.ll_video_setting).setVisibility(View.GONE);
				initTextSwitcher();

				two_line_lyricview.setVisibility(View.GONE);
				mMixVideoTouchView.setVisibility(View.GONE);
				if(VideoUtils.isUseNewFaceU()){
					container.findViewById(R.id.record_video_surface)
							.setVisibility(View.GONE);
				} else {
					container.findViewById(R.id.record_video).setVisibility(View.GONE);
				}
			}
			break;
		case R.id.download_button:
			// Selected means still downloading or failed; only a failure retries.
			if (v.isSelected()) {
				if(isDownloadFail){
					getRecordSong();
				}
			} else {
				boolean hasPermission = checkPermission(isVideo(), new RequestPermissionUtils.PermissionListener() {
					@Override
					public void onPermissionGranted() {
						startBtnClick();
					}
					
					@Override
					public void onPermissionDenied() {
						
					}
				});
				if(!hasPermission) {
					return;
				}
				startBtnClick();
			}
			break;
		// This branch forwards a back key press to the activity and logs the start of a give-up; a
		// drag on the lyric blocks it.
		case 2131297692:
            if (mLyricView instanceof LyricView && ((LyricView) mLyricView).isDraging()) {
                return;
            }
			try {
				((RecordFragmentActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} catch (Exception e) {
				// ignored
			}
			RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent(
					"si_record", "giveup", "begin"));
			break;
		case R.id.record_btn_tonging:
			if (tongingPopupWindow != null) {
				tongingPopupWindow.showOrDismissAudioProcess();
			}
			break;
		case R.id.record_btn_rerecord:
            if (mLyricView instanceof LyricView && ((LyricView) mLyricView).isDraging()) {
                return;
            }
			MobclickAgent.onEvent(getActivity(), "ClickRecord");
			// Status 0 has nothing to re-record.
			if (mSongStudio.status != 0) {
				showReRecordDialog();
			}
			break;
		case R.id.record_btn_duchang:
			RecordRecoder.on_record_recordtype(getContext(),false);
			if (!v.isSelected()) {
				if(mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite){
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				} else if(mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite){
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
				} else {
					ToastUtils.show(getActivity(),
							R.string.record_song_type_toast2);
					break;
				}
				ObjectAnimator.ofFloat(v, "scaleX", 1, 1.2f, 1).setDuration(500).start();
                ObjectAnimator.ofFloat(v, "scaleY", 1, 1.2f, 1).setDuration(500).start();
				v.setSelected(true);
				record_btn_hechang.setSelected(false);
			}
			break;
		case R.id.record_btn_hechang:
            RecordRecoder.on_record_recordtype(getContext(),true);
			if (!v.isSelected()) {
				if(mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne){
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
				} else if(mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne){
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
				} else {
					break;
				}
				ObjectAnimator.ofFloat(v, "scaleX", 1, 1.12f, 1).setDuration(500).start();
                ObjectAnimator.ofFloat(v, "scaleY", 1, 1.12f, 1).setDuration(500).start();
				v.setSelected(true);
				record_btn_duchang.setSelected(false);
			}
			break;
		case R.id.record_btn_heping:
			if (!v.isSelected()) {
				v.setSelected(true);
				record_btn_duping.setSelected(false);
				mEndSplit = 0.3333333333f;
				isCycle = true;
				SPLIT_GAP = 0.015f;
				beginFenPinAnimator();
			}
			break;
		case R.id.record_btn_duping:
			if (!v.isSelected()) {
				v.setSelected(true);
				record_btn_heping.setSelected(false);
				mEndSplit = 1f;
				isCycle = true;
				SPLIT_GAP = 0.05f;
				beginDuZhangAnimator();
			}
			break;
		case R.id.record_btn_finish:
            if (mLyricView instanceof LyricView && ((LyricView) mLyricView).isDraging()) {
                return;
            }
            // In a slice the lead-in does not count; the finish dialog needs more than 1 s.
            long duration = (endTime > 0) ? mSongStudio.playedTime() - KShareApplication.OFFSET_TIME
                    : mSongStudio.playedTime();
            if (mSongStudio != null && duration > 1000) {
                showFinishPopupWindow();
            }
			RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent(
					"si_record", "finish", "begin"));
			break;
		case R.id.record_report_btn:
            if (mLyricView instanceof LyricView && ((LyricView) mLyricView).isDraging()) {
                return;
            }
			// The range item needs a lyric and a solo, non-climax take of a song not named "清唱".
			isShowJieGe = !TextUtils.isEmpty(lyricContent);
			ULog.out("moremenu:mSong.is_hechang=" + mSong.is_hechang
					+ ", mSong.is_invite=" + mSong.is_invite);
			if (mRecordSongStatus.isHechang() || mRecordSongStatus.isInvite()) {
				isShowJieGe = false;
			}
			if(mSong.name.equals("清唱")) {
				isShowJieGe = false;
			}
			if(mSong.isClimax){
				isShowJieGe = false;
			}
			
			dissEchoGuide();

			ArrayList<DialogManager.ItemInfo> strs = new ArrayList<DialogManager.ItemInfo>() {
				{
					add(new DialogManager.ItemInfo(4, "录歌帮助", 0));
					if (!isAddVideo && !mSong.isHeSheng) {
						if (isShowJieGe) {
							add(new DialogManager.ItemInfo(0, "截取片段"));
						}
						if (mSong.hasPitch) {
							add(new DialogManager.ItemInfo(1, mScoreView.isVisible() ? "关闭音准器" : "打开音准器"));
						}
					}
					add(new DialogManager.ItemInfo(2, "反馈问题", 0));
					add(null);
					add(new DialogManager.ItemInfo(3, "取消"));
				}
			};
			dialogInfo = DialogManager.showSelectGroupDialog(getActivity(),
					strs, 1, new DialogManager.OnClickListener() {
				@Override
				public void onItemClick(int position, String name,
						DialogManager.ItemInfo iteminfo) {
					// The cases match the ids given to the ItemInfo entries.
					switch (position) {
					case 2:
						ReportUtils.ReportProblem(RecordMusicFragment.this.getActivity(), mSong);
						break;
					case 1:
						if (mScoreView.isVisible()) {
							mScoreView.hide();
							twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",two_line_lyricview.getAlpha(),0.0f));
							two_line_lyricview.postDelayed(new Runnable(){

								@Override
								public void run() {
									showTwoLineLyricScoreViewCenter();
									twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",two_line_lyricview.getAlpha(),1.0f));
								}}, 500);
							showTitle();
						} else {
							mScoreView.show();
							two_line_lyricview.postDelayed(new Runnable() {
								@Override
								public void run() {
									showTwoLineLyricVideoTop();
									twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",two_line_lyricview.getAlpha(),1.0f));
								}
							},500);
							showScoreRecorder();
						}
						break;
					case 0:
						container.findViewById(R.id.record_btn_jiege)
						.performClick();
						break;
					case 4: //录歌帮助
						SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams()
								.title("录歌帮助").url(UrlConfig.getConfigUrl("common_record_help")));
						break;
					}
				}

				@Override
				public void onCancel() {
					
				}
			});
			break;
		case R.id.record_btn_original:
			// The original toggles only while recording.
			if (null != mSongStudio && (mSongStudio.status == 3)) {
				isOriginal = !isOriginal;
				mSong.hadOpenOriginal = isOriginal;
				mSongStudio.enableOriginalType(isOriginal ? 1 : 0);
				setOriginal(isOriginal ? 1 : 0);
				RecordRecoder.on_recording_original(getContext(),mRecordSongStatus.isVideo(),isOriginal);
			}
			break;
		case R.id.record_btn_echo:
			// Echo toggles only with headphones; the choice is saved in RecordParams.
			if (isHeadPhone) {
				songStudioHeadPhone = !songStudioHeadPhone;
				changeHeadStatus(songStudioHeadPhone, true, mLastSongStudioEchoSet);
				mLastSongStudioEchoSet = songStudioHeadPhone;
				RecordParams.getInstance().setEchoSet(mLastSongStudioEchoSet);
				if (isAddVideo) {
					songStudioHeadPhone = false;
				}
				if (null != mSongStudio) {
					mSongStudio.headsetPlug(songStudioHeadPhone);
				}
			} else {
				showHeadsetTip(
						getString(R.string.echo_tips_no_head), 2000);
			}
			break;
		case R.id.record_btn_stop:
            if (mLyricView instanceof LyricView && ((LyricView) mLyricView).isDraging()) {
                return;
            }
            ULog.d("RecordMusicFragment", "record_btn_stop");
			// Pause on status 3, resume on status 4.
			if (mSongStudio.status == 3) {
				pauseRecord(true);
				RecordRecoder.on_recording_pause(getContext(),mRecordSongStatus.isVideo(),true);
			} else if (mSongStudio.status == 4) {
				ULog.d("RecordMusicFragment", "record_btn_stop");
				resumeRecord();
				RecordRecoder.on_recording_pause(getContext(),mRecordSongStatus.isVideo(),false);
			}

			break;
		case R.id.rl_hechang_cover:
			rl_hechang_cover.setVisibility(
					View.INVISIBLE);
			record_txt_audio.setVisibility(
					View.VISIBLE);
			break;
		case R.id.record_btn_jiege:
            if (mLyricView instanceof LyricView && ((LyricView) mLyricView).isDraging()) {
                return;
            }
			showInterceptSongView();
			isfristRerecording = false;
			break;
		case R.id.tv_sing_intercept:
			isClickRecord = true;
			startLine = (int) (rl_top.getY() / textItemHeight);
			endLine = (int) (rl_bottom.getY() / textItemHeight)-1;
			int[] originLines = getOriginLines(startLine, endLine);
			if(mSong.mClimaxInfo != null){
				// The range counts as the climax only when it is exactly the climax lines.
				if(mSong.mClimaxInfo.beginLine == originLines[0] && mSong.mClimaxInfo.endLine == originLines[1]){
					mSong.isClimax = true;
				} else {
					mSong.isClimax = false;
				}
			} else {
				mSong.isClimax = false;
			}
			setJieGe();
			break;
		case R.id.iv_intercept_close:
			closeInterceptSongView();
			resumeRecord();
			break;
		case R.id.ll_btn_camera_switch:
			switchCamera();
			break;
		case R.id.iv_toogle_loop:
			if(v instanceof MyToggleButtonRed){
				final MyToggleButtonRed btn = (MyToggleButtonRed)v;
				btn.toggle();
				isLoop = btn.isChecked();
			}
			break;
		case R.id.tv_skipheader:
			isJumpHead = true;
			ULog.d("RecordMusicFragment", "skipHeader: " + mHeaderTime);
			seekTo(mHeaderTime);
			jumpHeader(false);
			dismissJumpHeader();
			break;
		case R.id.iv_skipheader:
			dismissJumpHeader();
			break;
		case R.id.tv_skipfooter:
			// The studio skips the tail; the bar then stays gone.
			mSongStudio.skipTail();
			needSkipToEnd = false;
			dismissJumpFooter();
			break;
		case R.id.iv_skipfooter:
			dismissJumpFooter();
			break;
		case R.id.record_mixvideo_touchview:
		case R.id.record_bg_face:
			recordViewOnClick();
			break;
		default:
			break;
		}
        // The chorus divider shows only in AudioOne_VideoInvite for non-harmony takes, checked
        // again after every click.
        if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite && !mSong.isHeSheng) {
            container.findViewById(R.id.record_video_hechang_line).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.record_video_hechang_line).setVisibility(View.GONE);
        }
	}

	private boolean show = false, isLoop = false;

	private View buttom_btn_filter, buttom_btn_nenfu, buttom_btn_dayan, buttom_btn_shoulian, gaoji, newfu5;

	private int newfuNum, dayanNum, shoulianNum, cheekNum, jawNum;

	/**
	 * Applies a new range: withdraws the intro bar, shows score and video lyric, closes the range
	 * view, then pauses and restarts through a 5 s countdown. isClickRecord is set from a post,
	 * after the current handler work.
	 */
	private void setJieGe() {
		jumpHeader(false);
		mHandler.post(() -> {
			if (mSong.hasPitch) {
				mScoreView.show();
				showScoreRecorder();
			}
			if (mRecordSongStatus.isVideo()) {
				showTwoLineLyricVideoTop();
			}
		});
		closeInterceptSongView();
		skipPause = true;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				skipPause = false;
			}
		}, 1000);
		tv_climax.setVisibility(View.GONE);
		if (mRecordSongStatus.isVideo()) {
			pauseRecord(false);
			mHandler.post(() -> isClickRecord = true);
			startRecord(3);
		} else {
			pauseRecord(false);
			mHandler.post(() -> isClickRecord = true);
			startRecord(3);
		}
	}

	/**
	 * Shows the cheek and jaw sliders; each change saves its level and applies it to the active
	 * face path.
	 */
	private void setVisiableAdvancedSetting() {
		container.findViewById(R.id.rl_filter_top).setVisibility(View.GONE);
		container.findViewById(R.id.rl_advanced_setting).setVisibility(View.VISIBLE);
		container.findViewById(R.id.tv_advanced_break).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setGoneAdcancedSetting();
			}
		});

		btn_seekbar_cheek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				cheekNum = progress;
				PreferencesUtils.savePrefInt(getActivity(), "key_cheek", cheekNum);
				tv_cheek_number.setText(progress + "%");
				if(VideoUtils.isUseNewFaceU()) {
					if (null != mFaceHelperImpl)
						mFaceHelperImpl.changeBeautyFacePositionCheek(progress);
				} else {
					chageFacePosition(ACFaceShapeFilter.FacePositionType.Cheek, progress);
				}
				
			}
		});

		btn_seekbar_jew.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				jawNum = progress;
				PreferencesUtils.savePrefInt(getActivity(), "key_jaw", jawNum);
				tv_jew_number.setText(progress + "%");
				if(VideoUtils.isUseNewFaceU()) {
					if (null != mFaceHelperImpl)
						mFaceHelperImpl.changeBeautyFacePositionJaw(progress);
				} else {
					chageFacePosition(ACFaceShapeFilter.FacePositionType.Jaw, progress);
				}
			}
		});
	}

	private void setGoneAdcancedSetting() {
		container.findViewById(R.id.rl_filter_top).setVisibility(View.VISIBLE);
		container.findViewById(R.id.rl_advanced_setting).setVisibility(View.GONE);
	}

	/**
	 * Hides the filter strip and toggles the face panel.
	 */
	private void showOrDismissChangeFaceView() {
		record_horizontal_scrollview.setVisibility(View.GONE);
		if (change_face_parent.getVisibility() == View.GONE)
			change_face_parent.setVisibility(View.VISIBLE);
		else
			change_face_parent.setVisibility(View.GONE);
	}
	
	/**
	 * Applies a face resource path; an empty path removes it. On the old pipeline, type FaceU uses
	 * the built-in face stage, while FaceU_FaceShape and FaceShape build a shape filter from the
	 * file; each then rewires.
	 */
	private void ChangeFace(String path) {
		if (TextUtils.isEmpty(path)) {
			if(VideoUtils.isUseNewFaceU()) {
				mFaceHelperImpl.removeFaceResPath();
			} else { 
				mUseFaceShape = true;
				input.setFaceShapeFilter2(null);
				input.FaceUForPath(false, null);
				changeTarget(lastfilter);
			}
			return ;
		}
		File file = new File(path);
		// A missing file changes nothing.
		if(!file.exists())
			return ;
		if(VideoUtils.isUseNewFaceU()) {
			if (null != mFaceHelperImpl) {
				mFaceHelperImpl.setFaceResPath(file);
			}
		} else { 

			VideoUtils.setCanUseFace(true);

			ACFaceResourceHelper.FaceResourceType type = mFaceResourceHelper.parseType(file.getPath());

			if(type == ACFaceResourceHelper.FaceResourceType.FaceU) {
				mUseFaceShape = true;
				input.setFaceShapeFilter2(null);
				input.FaceUForPath(true, file.getPath());
				changeTarget(lastfilter);
			}

			if(type == ACFaceResourceHelper.FaceResourceType.FaceU_FaceShape) {
				mUseFaceShape = false;
				mNomalFaceShapeFilter = mFaceResourceHelper.createFilterByPath(file.getPath(), true);
				input.setFaceShapeFilter2(mNomalFaceShapeFilter);
				input.FaceUForPath(true, file.getPath());
				changeTarget(lastfilter);
			}

			if(type == ACFaceResourceHelper.FaceResourceType.FaceShape) {
				mUseFaceShape = false;
				mNomalFaceShapeFilter = mFaceResourceHelper.createFilterByPath(file.getPath(), true);
				input.setFaceShapeFilter2(mNomalFaceShapeFilter);
				changeTarget(lastfilter);
				input.FaceUForPath(false, file.getPath());
			}
		}
		
	}

	/**
	 * 初始化切换脸型页面
	 */
	private void initViewChangeFace() {
		// A new face panel replaces any earlier one; an item click updates the button icon and a
		// pick applies the path and keeps it for re-records.
		mChangeFaceView = new ChangeFaceView(getActivity());
		ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		change_face_parent.removeAllViews();
		change_face_parent.addView(mChangeFaceView, params);
		mChangeFaceView.setFaceChangeClick(new ChangeFaceView.ChangeFaceClick() {

			@Override
			public void onItemClick(ChangeFaceList.Content.Result.Face.Zip zip) {
				FaceChange(zip);
			}

			@Override
			public void onFaceChange(String path) {
				RecordFragmentActivity.LAST_FACE_PATH = path;
				ChangeFace(path);
			}
		});
		mChangeFaceView.setFragmentManager(getActivity().getSupportFragmentManager());
		mChangeFaceView.init();
	}

	/**
	 * 切换脸型
	 * 
	 * @param zip
	 */
	public void FaceChange(ChangeFaceList.Content.Result.Face.Zip zip) {
		((RecordFragmentActivity) getActivity()).zip = zip;
		ULog.d("RecordMusicFragment", "FaceChange zip: " + zip);
		// With an icon the button shows it and the song records the face id; without, the default
		// icon returns and the id is cleared only before the studio exists.
		if (null != zip && !TextUtils.isEmpty(zip.icon)) {
			ImageLoaderUtil.getInstance().displayImage(zip.icon, (ImageView) container.findViewById(R.id.record_btn_changeface),
					ImageUtil.getDefaultChangeFaceItemOption());
			mSong.isUseFace = zip.id;
		} else {
			((ImageView) container.findViewById(R.id.record_btn_changeface)).setImageResource(R.drawable.luzhi_change_face_icon);
			if (null == mSongStudio) {
				mSong.isUseFace = "";
			}
		}
	}

	@Override
	public void hideFragments(FragmentTransaction transaction) {
		if (null != mChangeFaceView) {
			mChangeFaceView.hideFragments(transaction);
		}

	}

	@Override
	public boolean isVisibleStarContent() {
		if (null != mChangeFaceView) {
			return mChangeFaceView.isVisibleStarContent();
		}
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		ULog.d("RecordMusicFragment", "onStop");
	}

	/**
	 * Switches the panel tab: clears every tab, selects this one and applies its stored level; the
	 * advanced item gives way to level 5.
	 */
	private void setButtomBtn(View v, int num) {
		setGoneAdcancedSetting();
		gaoji.setVisibility(View.GONE);
		newfu5.setVisibility(View.VISIBLE);
		if (!v.isSelected()) {
			buttom_btn_filter.setSelected(false);
			buttom_btn_nenfu.setSelected(false);
			buttom_btn_dayan.setSelected(false);
			buttom_btn_shoulian.setSelected(false);
			gaoji.setSelected(false);
			v.setSelected(true);
			setNumBtn(num);
		}
	}

	/**
	 * The filter tab shows the filter strip; other tabs show levels 0 to 6 and apply num to
	 * softening, eyes or face, where face level 6 applies the cheek and jaw levels. The chosen
	 * level's item is highlighted.
	 */
	private void setNumBtn(int num) {

		if (buttom_btn_filter.isSelected()) {
			((TextView) container.findViewById(R.id.buttom_btn_title)).setText("滤镜");
			container.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.VISIBLE);
			container.findViewById(R.id.newfu_scrollview).setVisibility(View.GONE);
		} else {
			container.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.GONE);
			container.findViewById(R.id.newfu_scrollview).setVisibility(View.VISIBLE);
			if (buttom_btn_nenfu.isSelected()) {
				((TextView) container.findViewById(R.id.buttom_btn_title)).setText("嫩肤");
				newfuNum = num;
				changeBeautiful(newfuNum);
			} else if (buttom_btn_dayan.isSelected()) {
				((TextView) container.findViewById(R.id.buttom_btn_title)).setText("大眼");
				dayanNum = num;
				if(VideoUtils.isUseNewFaceU()) {
					if (null != mFaceHelperImpl)
						mFaceHelperImpl.changeBeautyFaceShapeEYES(dayanNum);
				} else {
					changeFaceShape(ACFaceShapeFilter.FaceShapeType.EYES, dayanNum);
				}
				PreferencesUtils.savePrefInt(getActivity(), "key_dayan", num);
			} else if (buttom_btn_shoulian.isSelected()) {
				((TextView) container.findViewById(R.id.buttom_btn_title)).setText("瘦脸");
				shoulianNum = num;
				if(VideoUtils.isUseNewFaceU()) {
					if(num == 6) {
						if (null != mFaceHelperImpl) {
							mFaceHelperImpl.changeBeautyFacePositionCheek(cheekNum);
							mFaceHelperImpl.changeBeautyFacePositionJaw(jawNum);
						}
					} else {
						if (null != mFaceHelperImpl)
							mFaceHelperImpl.changeBeautyFaceShapeCHIN(shoulianNum);
					}
				} else {
					if(num == 6) {
						mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Cheek, cheekNum);
						mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Jaw, jawNum);
					} else {
						changeFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN, shoulianNum);
					}
				}
				PreferencesUtils.savePrefInt(getActivity(), "key_shoulian", num);
			}

			// 高亮当前选中的档位
			LinearLayout newfuLayout = (LinearLayout) container.findViewById(R.id.newfu_layout);
			for (int i = 0; i < newfuLayout.getChildCount(); i++) {
				if (i == num) {
					newfuLayout.getChildAt(i).setSelected(true);
					if (newfuLayout.getChildAt(i) instanceof ViewGroup) {
						if (((ViewGroup) newfuLayout.getChildAt(i)).getChildCount() > 0)
							((ViewGroup) newfuLayout.getChildAt(i)).getChildAt(0).setSelected(true);
					}
				} else {
					newfuLayout.getChildAt(i).setSelected(false);
					if (newfuLayout.getChildAt(i) instanceof ViewGroup) {
						if (((ViewGroup) newfuLayout.getChildAt(i)).getChildCount() > 0)
							((ViewGroup) newfuLayout.getChildAt(i)).getChildAt(0).setSelected(false);
					}
				}
			}
		}
	}

	/**
	 * Saves the index of the active filter when it is in the list.
	 */
	private void saveRecordFilter() {
		if (filterList != null) {
			int filter_id = filterList.indexOf(lastfilter);
			if (filter_id >= 0) {
				PreferencesUtils.savePrefInt(getActivity(), "filter_id", filter_id);
			}
		}
	}

	/**
	 * Ends the take on request: loop off, score hidden, "准备回放..." shown and studio stopped; the
	 * stop's status 5 reaches the listener, and doFinish cancels this dialog.
	 */
	@Override
	public void stopRecord() {
		ULog.d("RecordMusicFragment", "stopRecord");
		isLoop = false;
		if (getActivity() != null) {
			if (null != mScoreView) {
				mScoreView.surfaceGone();
			}
			dialog = new ProgressLoadingDialog(getActivity(), "准备回放...");
			dialog.show();
		}
		if (null!= mSongStudio) {
			if (mRecordSongStatus.isVideo()) {
				mSongStudio.stopLocal(false);
			} else {
                mSongStudio.stopThirdEcho();
                mSongStudio.stop();
			}
		}
		RecordSongStatisticUtil.getInstance().stopStatistic();
	}

	/**
	 * Pauses without seeking; confirming (102) restarts, video through a countdown and audio at
	 * once with skipPause set for 1 s.
	 */
	private void showReRecordDialog() {
		String content;
		if (isAddVideo) {
			content = getString(R.string.rerecord_alert_info_addvideo);
		} else {
			content = getString(R.string.rerecord_alert_info);
		}
		mRerecordDialog = MMAlert.showMyAlertDialog(getActivity(),
				getString(R.string.rerecord_item), content,
				R.string.rerecord_item, R.string.cancel,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int selectId) {
						if (selectId != 102) {
							resumeRecord();
							RecordRecoder.on_recording_rerecod(getContext(), mRecordSongStatus.isVideo(), false);
						}  else {
							dismissJumpFooter();
							isClickRecord = true;
							if (mRecordSongStatus.isVideo()) {
								startRecord(3);

							} else {
								skipPause = true;
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										skipPause = false;
									}
								}, 1000);
								startRecord(0);
							}
							RecordRecoder.on_recording_rerecod(getContext(), mRecordSongStatus.isVideo(), true);
						}
					}
				});
		mRerecordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ULog.d("RecordMusicFragment", "reRecord");
				resumeRecord();
			}
		});
		pauseRecord(false);
	}

	/**
	 * Checks the headset profile of the default adapter; no adapter means false.
	 */
	private boolean isBluetoothConnect() {
		long now = System.currentTimeMillis();
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}
		int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
		ULog.d("RecordMusicFragment", "isBluetoothConnect: " + (System.currentTimeMillis() - now));
		return (a2dp == BluetoothAdapter.STATE_CONNECTED);
	}


	//开始、结束高潮行数
    public int startLine, endLine;

    /**
     * 开始录制
     *
     * @param mode 0为重录
     */
    private void startRecord(int mode) {
        // Mode 0 starts now: slice, re-record slice, callreRecord, score restart and score slice.
        // Any other mode runs a 5 s countdown that comes back with 0. Video waits until initVideo
        // is done.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (mRecordSongStatus.isVideo() && !hasInitVideo) {
            return;
        }
        if (mRecordSongStatus.isInvite() || mRecordSongStatus.isHechang()) {
            isShowJieGe = false;
        }
        initSongStudio();
        ULog.out("startRecord:" + mSong.audioFileURL);

        boolean isAudioOne = mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne
                || mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite
                || mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne
                || mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite;//是否单人独唱
        // A new popup each start, so it binds to the current studio.
        tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio, (View) mLyricView, this, isAudioOne);
        tongingPopupWindow.setICallBack(RecordMusicFragment.this);
        tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat()); // 更新音量显示
        ULog.d("RecordMusicFragment", "startRecord: " + mode + "; isLowLatency: " + isLowLatency);
        tongingPopupWindow.setEchoProblemClick(new TongingPopupWindow.EchoProblemClick() {
            @Override
            public void echoProblemClick() {
                if (mEchoGuideController != null) {
                    dismissJumpFooter();
                    mEchoGuideController.show();
                }
            }

            @Override
            public void latencyModClick() {
                if (latencyModViewController != null) {
                    dismissJumpFooter();
                    latencyModViewController.show();
                }
            }
        });

        if (mode == 0) {
            ULog.d("SongStudio", "isReRecord: " + isReRecord + "; song: " + mSong.isHeSheng);
            setSlice(startLine, endLine);
            //重录
            if (isReRecord) {
                if (mSong.isHeSheng) {
                    // A harmony re-record uses no slice; other re-records with a cut reapply the
                    // saved slice.
                    KShareApplication.OFFSET_TIME = 0;
                    mSongStudio.setSlice(false, 0, 0);
                } else if (startTime > 0 && endTime > 0 && !isAddVideo) {
                    ULog.d("SongStudio", "setSlice");
                    mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME) / 1000f, endTime / 1000f);
                    mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mSong.lyricSeekTime);
                }
            }
            ULog.out("startRecord:" + startLine + "-" + endLine + "," + startTime + "-" + endTime);

            callreRecord();//重录
            if (mScoreView.getData() != null) {
                ULog.out("initPitchData重录");
                mScoreView.reStart();
            }
            setGLScoreViewSlice();
        } else {
            timerBeginRecord(false, 5);
        }

        // The skip-intro bar is offered only for whole-song audio.
        if (!mRecordSongStatus.isVideo() && !mSongStudio.isSlice()) {
            ULog.d("RecordMusicFragment", "");
            jumpHeader(true);
        } else {
            jumpHeader(false);
        }
        if (tongingPopupWindow != null) {
            if (!mSong.isHeSheng && !mSongStudio.isSlice()) {
                tongingPopupWindow.setShowProblem(true);
            } else {
                tongingPopupWindow.setShowProblem(false);
            }
        }
        RecordSongStatisticUtil.getInstance().startStatistic(this, isVideo());
    }

    /**
     * Scores from the start to endTime without the added tail; no range means the whole song.
     */
    private void setGLScoreViewSlice() {
        if (startLine == -1 || endLine == -1) {
            mScoreView.setSlice(0, 0);
        } else {
            mScoreView.setSlice(startTime, endTime - Slice_Add_End_Time);
        }
    }

    /**
     * 放弃录制
     */
    private void giveUprecord() {
        MMAlert.showMyAlertDialog(getActivity(), getString(R.string.exit),
                getString(R.string.record_exit_alert_info), R.string.exit, R.string.cancel, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                // 102 为确认按钮
                if (whichButton != 102) {
                    RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "giveup", "cancel"));
                    resumeRecord();
                } else {
                    RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "giveup", "ok"));
                    // 终止录制
                    if (RecordMusicFragment.this != null) {
                        if (RecordMusicFragment.this.getActivity() != null) {
                            RecordMusicFragment.this.getActivity().finish();
                        }
                    }
                }

            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "giveup", "cancel"));
                resumeRecord();
            }
        });
        pauseRecord(false);
    }

    /**
     * 获取网络歌词
     *
     * @param lyricUrl 歌词地址
     */
    private void getLyricNet(String lyricUrl) {
        // Fetches the plain lyric; an empty URL does nothing.
        if ("".equals(lyricUrl) || lyricUrl == null) {
            ULog.d("RecordMusicFragment", "歌词url为空");
            return;
        }
        KShareUtil.runAsyncTask(lyricUrl, this.mNetLyricListener,
                CommonUtil.getSongLyricPath());

    }

    /**
     * 初始化网络歌词
     *
     * @param lyric
     */
    private void initNetLyric(String lyric) {
        // Replaces the lyric render with plain text and hides the show button.
        if (mLyricNetView == null || mLyricNetTextView == null || mShowNetLyricButton == null)
            return;

        mShowNetLyric = true;
        ((View) mLyricView).setVisibility(View.INVISIBLE);
        mLyricNetView.setVisibility(View.VISIBLE);
        mShowNetLyricButton.setVisibility(View.GONE);
        mLyricNetTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLyricNetView.setVisibility(View.GONE);
                mShowNetLyricButton.setVisibility(View.GONE);
            }
        });
        mShowNetLyricButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLyricNetView.setVisibility(View.VISIBLE);
                mShowNetLyricButton.setVisibility(View.GONE);
            }
        });

        mLyricNetTextView.setText(lyric);
    }

    /**
     * Centers the lyric in the header: (header dp - 80) / 2 + 50 dp below the status bar; a 110 dp
     * header gives 65 dp.
     */
    private void showTwoLineLyricScoreViewCenter() {
        View layoutRecord = container.findViewById(R.id.record_layout_1);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutRecord.getLayoutParams();
        int t = (int) (param.height / getContext().getResources().getDisplayMetrics().density);
        ULog.out("showTwoLineLyricScoreViewCenter.recordHeight:" + t);
        ((RelativeLayout.LayoutParams) two_line_lyricview.getLayoutParams()).setMargins(0, DisplayUtils.dip2px(getActivity(),
                (t - 80) / 2 + 50) + RecordFragmentActivity.getStateBarHeight(getContext()), 0, 0);
        two_line_lyricview.setAlpha(0.0f);

    }

    /**
     * Places the lyric 55 dp below the header, leaving room for the score view.
     */
    private void showTwoLineLyricVideoTop() {
        View layoutRecord = container.findViewById(R.id.record_layout_1);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutRecord.getLayoutParams();
        int t = (int) (param.height / getContext().getResources().getDisplayMetrics().density);
        ULog.out("showTwoLineLyricScoreViewCenter.recordHeight:" + t);
        ((RelativeLayout.LayoutParams) two_line_lyricview.getLayoutParams()).setMargins(0, DisplayUtils.dip2px(getActivity(),
                t + 55) + RecordFragmentActivity.getStateBarHeight(getContext()), 0, 0);
        two_line_lyricview.setAlpha(0.0f);

    }

    /**
     * Fades the title out and the score bar in, then puts the marker at S.
     */
    private void showScoreRecorder() {
        head_title.setVisibility(View.VISIBLE);
        rl_pb.setVisibility(View.VISIBLE);

        titleAnimHelper.updateProp(new AnimatorHelper.PropHolder(
                "alpha", titleAnimHelper.getTarget().getAlpha(), 0.0f));
        scoreRecorderAnimHelper.updateProp(new AnimatorHelper.PropHolder(
                "alpha", scoreRecorderAnimHelper.getTarget().getAlpha(), 1.0f));
        moveS(GLScoreView.ScoreListener.Achievement.S.mIndex);
    }

    /**
     * Example: width 600 px and index 6 give 500 px minus 30 dp. The first move is set directly,
     * later ones animate.
     */
    private void moveS(int index) {
        final int width = rl_pb.getWidth();
        int x = 0;
        switch (index) {
            case 5:
                x = (int) (width * 0.75f);
                tv_s.setText(GLScoreView.ScoreListener.Achievement.S.name());
                break;
            case 6:
                x = (int) (width * 0.8333333f);
                tv_s.setText(GLScoreView.ScoreListener.Achievement.SS.name());
                break;
            case 7:
                x = (int) (width * 0.9166667f);
                tv_s.setText(GLScoreView.ScoreListener.Achievement.SSS.name());
                break;
        }

        x = x - DisplayUtils.dip2px(getActivity(), 30f);
        if (ll_s.getTranslationX() == 0) {
            ll_s.setTranslationX(x);
        } else {
            scoreRecorderSAnimHelper.updateProp(new AnimatorHelper.PropHolder(
                    "translationX", ll_s.getTranslationX(), x));
        }
        ll_s.setVisibility(View.VISIBLE);

    }

    private void showTitle() {
        head_title.setVisibility(View.VISIBLE);
        rl_pb.setVisibility(View.VISIBLE);
        titleAnimHelper.updateProp(new AnimatorHelper.PropHolder(
                "alpha", 0.0f, 1.0f));
        scoreRecorderAnimHelper.updateProp(new AnimatorHelper.PropHolder(
                "alpha", 1.0f, 0.0f));
    }

    /**
     * Add-video shows the lyric after 1 s with no pitch. Songs with pitch download it; others show
     * the lyric and hide the score.
     */
    private void initPitchData() {
        if (isAddVideo) {
            two_line_lyricview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (two_line_lyricview == null) {
                        return;
                    }
                    showTwoLineLyricScoreViewCenter();
                    ULog.out("initPitchData.show lyric!!!," + two_line_lyricview.getVisibility() + "," + two_line_lyricview.getAlpha());
                    twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
                            two_line_lyricview.getAlpha(), 1.0f));
                }
            }, 1000);
            return;
        }
        if (mSong != null && !mSong.isHeSheng && mSong.hasPitch) {
            KShareUtil.runAsyncTask(mSong.pitchPath, this.mPitchListener,
                    CommonUtil.getSongLyricPath(), true);
            ULog.out("是否有音调文件:" + mSong.hasPitch + "--------" + mSong.pitchPath);
        } else { // 没有音调文件也显示控件
            twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
                    two_line_lyricview.getAlpha(), 1.0f));
            mScoreView.hide();
        }
    }

    private void initPitchUi() {
        showTwoLineLyricVideoTop();
        two_line_lyricview.postDelayed(new Runnable() {
            @Override
            public void run() {
                twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
                        two_line_lyricview.getAlpha(), 1.0f));
            }
        }, 1000);
    }

    /**
     * Harmony and add-video takes re-derive line indexes from the saved times, trim the lyric and
     * place it at startTime.
     */
    private void adjustStartEndLine() {
        if (!isAddVideo && !mSong.isHeSheng) {
            return;
        }

        if (startLine <= 0 && endLine <= 0) {
            return;
        }

        ULog.out("lyricLines:oldStartLine=" + startLine + ",oldEndLine=" + endLine);
        int[] realLines = getRealLinesByTime(startTime, endTime);
        ULog.out("lyricLines:realStartLine=" + realLines[0] + ",realEndLine=" + realLines[1]);
        if (realLines[0] != -1 && realLines[1] != -1) {
            startLine = realLines[0];
            endLine = realLines[1];
            ULog.out("lyricLines:newStartLine=" + startLine + ",newEndLine=" + endLine);
        }
        if ((mLyricView instanceof KalaOKLyricView)) {
            ((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
        } else {
            ((LyricView) mLyricView).resetLyci(startLine, endLine);
        }
        LyricController.getInstance().updateByTime(startTime, !isLowLatency);
    }

    /**
     * Shows msg in whichever lyric view is active.
     */
    private void setError(String msg) {
        if (mLyricView != null) {
            ULog.d("RecordMusicFragment", msg);
            if ((mLyricView instanceof KalaOKLyricView)) {
                ((KalaOKLyricView) mLyricView).setError(msg);
            } else {
                ((LyricView) mLyricView).setError(msg);
            }
            ((View) mLyricView).postInvalidate();
        }
    }

    /**
     * Makes the lyric view the only render and places it at startTime, again after 500 ms; harmony
     * starts recording 1 s after that.
     */
    private void bindLyricRender() {
        if (mLyricView == null)
            return;
        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
        LyricController.getInstance().clearRender();
        LyricController.getInstance().addRender(mLyricView);
        LyricController.getInstance().updateByTime(startTime, !isLowLatency);
        ((View) mLyricView).postInvalidate();

        int delay = 500;

        mHandler.postDelayed(() -> {
            LyricController.getInstance().updateByTime(startTime, !isLowLatency);
            if (mSong != null && mSong.isHeSheng) {
                mHandler.postDelayed(() -> startRecord(0), 1000);
            }
        }, delay);
    }

    /**
     * 添加录制弹出框
     */
    private void showFinishPopupWindow() {
        // Pauses without seeking; confirm stops and finishes, cancel resumes.
        mFinishDialog = MMAlert.showMyAlertDialog(getActivity(), getString(R.string.wan_cheng),
                getString(R.string.alert_record_end), R.string.wan_cheng, R.string.cancel,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // 102 为确认按钮
                        if (whichButton != 102) {
                            RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "cancel"));
                            resumeRecord();
                            RecordRecoder.on_recording_complete(getContext(), mRecordSongStatus.isVideo(), false);
                        } else {
                            RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "stop"));
                            stopRecord();
                            RecordRecoder.on_recording_complete(getContext(), mRecordSongStatus.isVideo(), true);
                        }
                    }
                });
        mFinishDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ULog.d("RecordMusicFragment", "showFinishPopupWindow");
                RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "cancel"));
                resumeRecord();
            }
        });
        pauseRecord(false);
    }

    /**
     * 暂停录制
     */
    private void pauseRecord(boolean canSeek) {
        // Acts only while recording: flips the stop button to "开始" and pauses lyric, studio, score
        // and video; canSeek is stored in every case.
        isCanSeek = canSeek;
        ULog.d("RecordMusicFragment", "pauseRecord");
        if (mSongStudio != null && mSongStudio.status == 3) {
            View stopBtn = container.findViewById(R.id.record_btn_stop);
            if (!stopBtn.isSelected()) {
                stopBtn.setSelected(true);

                TextView btn = (TextView) stopBtn;

                Drawable btnDrawable = getResources().getDrawable(R.drawable.record_btn_start);
                btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
                btn.setCompoundDrawables(null, btnDrawable, null, null);
                btn.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
                btn.setText("开始");

                ((TextView) container.findViewById(R.id.record_status)).setText("暂停中");
                ((ImageView) container.findViewById(R.id.record_status_icon)).setImageResource(R.drawable.icon_record_status_stop);
            }

            pauseLyric();
            mSongStudio.pause();
            if (mScoreView != null)
                mScoreView.pause();
            if (VideoUtils.isUseNewFaceU()) {
                if (glVideoInput != null) {
                    glVideoInput.pause();
                }
            } else {
                if (mVideoInput != null)
                    mVideoInput.pause();
            }
        }
    }

    /**
     * 恢复录制按钮和录制状态的显示
     */
    private void resumeRecordUI() {
        // Puts the pause button and recording status back when the stop button is selected.
        View stopBtn = container.findViewById(R.id.record_btn_stop);
        if (stopBtn.isSelected()) {
            stopBtn.setSelected(false);

            TextView btn = (TextView) stopBtn;
            Drawable btnDrawable = getResources().getDrawable(R.drawable.record_btn_stop);
            btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
            btn.setCompoundDrawables(null, btnDrawable, null, null);
            btn.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
            btn.setText("暂停");

            ULog.out("resumeRecordUI.isHeSheng:" + mSong.isHeSheng);
            ((TextView) container.findViewById(R.id.record_status)).setText(mSong.isHeSheng ? "录制和声中" : "录制中");
            ((ImageView) container.findViewById(R.id.record_status_icon)).setImageResource(R.drawable.icon_recording_status);
        }
    }


    /**
     * Low-latency audio seeks to the current position, plus the slice offset for non-harmony
     * slices, before resuming.
     */
    private void resumeSongStudio() {
        if (mSongStudio != null) {
            if (isLowLatency() && !mRecordSongStatus.isVideo()) {
                int curTime = (int) mSongStudio.getCurrentPlaybackTime();
                boolean offset = (startLine != -1 && !mSong.isHeSheng);
                if (offset) {
                    curTime += (startTime - KShareApplication.OFFSET_TIME);
                }
                double timeSecond = ajustTime(curTime);
                mSongStudio.seekToTime(timeSecond, 0);
                mSongStudio.resume();
            }else {
                mSongStudio.resume();
            }
            playLyric();
            ULog.d("RecordMusicFragment", "input update: resumeSongStudio");
        }
    }
	/**
	 * uiOnly restores only the buttons; otherwise a paused video take resumes after a 5 s
	 * countdown and any other take resumes now.
	 */
	private void resumeRecord(boolean uiOnly) {
		isCanSeek = true;
		if (uiOnly) {
			resumeRecordUI();
		} else {
			ULog.d("RecordMusicFragment", "resumeRecord: " + mVideoInput);
			if (!mRecordSongStatus.isVideo() || mSongStudio == null || mSongStudio.status != 4) {
                resumeSongStudio();
                resumeRecordUI();
                if (mScoreView != null) {
                    mScoreView.play();
                }
			}else {
				timerBeginRecord(true, 5);
            }
		}
	}

	private void resumeRecord() {
		ULog.d("RecordMusicFragment", "resumeRecord");
		resumeRecord(false);
	}

	/**
	 * The null check keeps a single registration per resume.
	 */
	private void registerGiveUpReceive() {
		if (mGiveUpReceiver == null) {
			mGiveUpReceiver = new RecorderGiveUpReceiver();
			IntentFilter giveup_intentFilter = new IntentFilter();
			giveup_intentFilter.addAction("record_give_up_show");
			giveup_intentFilter.addAction("record_give_up_cannel");
			getActivity().registerReceiver(mGiveUpReceiver, giveup_intentFilter);
		}
	}

	private void unregisterGiveUpReceive() {
		if (mGiveUpReceiver != null) {
			getActivity().unregisterReceiver(mGiveUpReceiver);
			mGiveUpReceiver = null;
		}
	}

	/**
	 * The headset plug broadcast is sticky, so the current state arrives right after registration.
	 */
	private void initHeadSetReceive() {
		if (headsetPlugReceiver == null) {
			headsetPlugReceiver = new HeadsetPlugReceiver();
			IntentFilter headsetFilter = new IntentFilter();
			headsetFilter.addAction("android.intent.action.HEADSET_PLUG");
			getActivity().registerReceiver(headsetPlugReceiver, headsetFilter);
			ULog.d("RecordMusicFragment", "registerReceiver");
		}
	}

	private void unregisterReceiver() {
		if (headsetPlugReceiver != null) {
			getActivity().unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}
	}

	/**
	 * 根据耳机插拔状态更改UI 插上耳机展示变声，拔出耳机展示不变声 加耳机状态判断
	 */
	private void changeHeadStatus(boolean isOpen, boolean showToast, boolean showPlugTipInfo) {
		// Sets the echo icon and queues tips: an open tip when asked, a close tip with headphones,
		// and for low-latency or self echo without headphones a no-headset tip, or a Bluetooth tip
		// once a day.
		int echoRes = isOpen ? R.drawable.echo_select : R.drawable.echo_unselect;
        PreferencesUtils.loadPrefInt(getActivity(), "show_echo_tips", 0);
        // The handler receives the echo button drawable in arg1 of message CHANGE_HEAD_STATUS.
        Message echoBtnMsg = mHandler.obtainMessage(CHANGE_HEAD_STATUS, echoRes, 0);
        echoBtnMsg.sendToTarget();
        if (mSongStudio != null) {
            if (isOpen) {
                if (showToast) {
                    Message echoTipMsg = mHandler.obtainMessage(SHOW_HEAD_TIPS, TOASTTIP_LONG, 0, getString(R.string.open_echo));
                    echoTipMsg.sendToTarget();
                }
            }else {
                if (isHeadPhone || isFirstChangeHeadStatus) {
                    if (showPlugTipInfo && showToast) {
                        final String tip = getString(R.string.close_echo);
                        Message echoTipMsg = mHandler.obtainMessage(SHOW_HEAD_TIPS, TOASTTIP_LONG, 0, tip);
                        echoTipMsg.sendToTarget();
                    }
                }else if ((isLowLatency || RecordParams.getInstance().isEchoSelf())) {
                    String tip;
                    if (isBluetoothConnect()) {
                        long showTime = SharedPreferencesUtil.getShowBluetoothTimes(getContext());
                        long interval = System.currentTimeMillis() - showTime;
                        // Example: last shown 30 h ago, 108,000,000 ms, exceeds 86,400,000, so the
                        // tip shows and the time is saved.
                        final long ONE_DAY_MILLS = 1000 * 3600 * 24;
                        if (interval > ONE_DAY_MILLS) {
                            tip = getString(R.string.echo_tips_bluetooth);
                            SharedPreferencesUtil.setShowBluetoothTimes(getContext(), System.currentTimeMillis());
                        } else {
                            tip = null;
                        }
                    } else {
                        tip = getString(R.string.echo_tips_no_head);
                    }
                    if (tip != null) {
                        Message msg1 = mHandler.obtainMessage(SHOW_HEAD_TIPS, TOASTTIP_LONG, 0, tip);
                        msg1.sendToTarget();
                    }
                }
            }
            isFirstChangeHeadStatus = false;
        }
        if (tongingPopupWindow != null) {
            tongingPopupWindow.initEcho();
        }
    }

	/**
	 * Shows text now and hides it after delay ms; an earlier pending hide is cancelled.
	 */
	private void showHeadsetTip(String text, long delay) {
		if (headsetNoticeView != null) {
			headsetNoticeView.setText(text);
			headsetNoticeView.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, delay);
		}
	}

	private void showEchoTip(String text, long delay) {
		mHandler.obtainMessage(SHOW_ECHO_TIPS, (int) delay, 0, text).sendToTarget();
	}

	private void showCloseEchoTip() {
		mHandler.obtainMessage(SHOW_CLOSE_ECHO_TIPS).sendToTarget();
	}

	/**
	 * Picks the tip image for one or two visible buttons.
	 */
	private void updateCloseEchoTip(boolean singleToDouble) {
		if (closeEchoBtnTipView == null) {
			return;
		}
		if (singleToDouble) {
			closeEchoBtnTipView.setImageResource(R.drawable.close_echo_btn_tip_two);
		} else {
			closeEchoBtnTipView.setImageResource(R.drawable.close_echo_btn_tip_one);
		}
	}

	private void recordingException(AudioNodeMic.RecordErrorException ex) {
		if (ex == null) {
			ex = AudioNodeMic.RecordErrorException.MIC_REUSEED;
		}
		switch (ex) {
		case MIC_REUSEED:
			mHandler.sendEmptyMessage(5003);
			break;
		case MIC_ERROR:
			mHandler.sendEmptyMessage(5004);
			break;
		case MIC_NOT_ALLOW:
			mHandler.sendEmptyMessage(5002);
			break;
		default:
			break;
		}
	}
	/**
	 * Toggles the filter strip and scrolls to the active filter. Example: 60 px items with 10 px
	 * margin and index 3 give 210 px.
	 */
	public void showOrDismissFilter() {
		initFilterView();
		
		if (change_face_parent.getVisibility() == View.VISIBLE) {
			change_face_parent.setVisibility(View.GONE);
		}
		if (record_horizontal_scrollview.getVisibility() == View.VISIBLE) {
			record_horizontal_scrollview.setVisibility(View.GONE);
		} else {
			if(tongingPopupWindow!=null){
				tongingPopupWindow.dismissAudioProcess();
			}
			record_horizontal_scrollview.setVisibility(View.VISIBLE);
			//定位到上次的位置
			mHandler.postDelayed(() -> {
				int index = filterList.indexOf(lastfilter);
				
				if(index < 0 || index > filterList.size()){
					index = 0;
				}
				HorizontalScrollView scrollView= (HorizontalScrollView) record_horizontal_scrollview.findViewById(R.id.record_horizontal_scrollview);
				scrollView.smoothScrollTo((int) ((getResources().getDimension(R.dimen.bb_filter_item_size)+getResources().getDimension(R.dimen.bb_filter_item_merge))*index), 0);
			}, 200);
		}

	}

	private void checkVideoPermission() {
		// If camera permission has not been grant, refuse video mode.
		boolean videoMode = RequestPermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA);
		if (!videoMode) {
			getContext().getSharedPreferences("temp", 0).edit().putString("lastMediaType", "a").commit();
		}
	}

	/**
	 * Picks the record status, then shows the chorus divider only for non-harmony
	 * AudioOne_VideoInvite.
	 */
	private void initSongStatus(final Song song) {

		initRecordStatus(song);

		if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite &&!mSong.isHeSheng) {
			container.findViewById(R.id.record_video_hechang_line).setVisibility(View.VISIBLE);
		}else{
			container.findViewById(R.id.record_video_hechang_line).setVisibility(View.GONE);
		}

		mRecordSongStatus.isHeSheng = mSong.isHeSheng;
	}

	/**
	 * Maps chorus, invite and media type to a record status. Re-records and harmony take ranges
	 * and lyric from mSong; fresh solo takes use the last media type.
	 */
	private void initRecordStatus(Song song) {
		ULog.out("initRecordStatus:" + isReRecord);
		ULog.out("initRecordStatus.is_hechang:" + song.is_hechang);
		ULog.out("initRecordStatus.is_invite:" + song.is_invite);
		ULog.out("initRecordStatus.song.getMediaType():" + song.getMediaType());

		// Harmony is always handled like a re-record.
		if (song.isHeSheng) {
			isReRecord = true;
		}
		if (isReRecord) {

			lyricContent = mSong.lyricContent;
			startTime = mSong.cut_start_time;
			endTime = mSong.cut_end_time;

			startLine = mSong.startLine;
			endLine = mSong.endLine;
			if (song.is_invite || song.is_hechang || !isShowJieGe) {
				container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
			}

			if (song.is_hechang) {
				if (song.getMediaType() == WeiBo.MediaType.Audio) {
					mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
				} else if (song.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
					mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
				} else {
					mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
				}
				return;
			} else {
				if (song.is_invite) {
					if (song.getMediaType() == WeiBo.MediaType.Audio) {
						mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
					} else {
						mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
					}
					return;
				} else {
					if (song.getMediaType() == WeiBo.MediaType.Audio) {
						mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
					} else {
						mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;

					}
				}
			}

		} else {
			// Fresh solo takes follow the last media type saved.
			SharedPreferences share_pre=getContext().getSharedPreferences("temp", 0);
			String lastMediaType=share_pre.getString("lastMediaType","");
			ULog.out("lastMediaType fetch:"+lastMediaType);
			if(!mSong.is_invite && !mSong.is_hechang){
				if (lastMediaType.equals("v")) {
					song.setMediaType(WeiBo.MediaType.Video);
				}else {
					song.setMediaType(WeiBo.MediaType.Audio);
				}
			}


			if (song.is_hechang) {
				container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
				this.startTime = song.cut_start_time;
				this.endTime = song.cut_end_time;
				if (song.getMediaType() == WeiBo.MediaType.Audio) {
					mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
				} else {
					mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
				}
				return;
			} else {
				if (song.is_invite) {
					container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
					this.startTime = song.cut_start_time;
					this.endTime = song.cut_end_time;
					if (song.getMediaType() == WeiBo.MediaType.Audio) {
						// Add-video over an invite becomes AudioOne_VideoInvite.
						if (isAddVideo) {
							mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
						} else {
							mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
						}
					} else if(song.getMediaType() == WeiBo.MediaType.Video) {
						if (isAddVideo) {
							mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
						} else {
							mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
						}
					}else {
						mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
					}
					return;
				} else {
					if (song.getMediaType() == WeiBo.MediaType.Video) {
						mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
					} else {
						if (isAddVideo){
							mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
						}else {
							mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
						}
					}
				}
			}
		}
		ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());
	}

	/**
	 * Asks mHandler to turn the download button into the start button.
	 */
	private void updateBtn() {
		mHandler.obtainMessage(UPDATE_DOWNBTN).sendToTarget();
	}

	/**
	 * Builds the eigen holder once from the song's uid, userId and fcid.
	 */
	private void initEigenFile(Song song){
		if(mEigenFile == null){
			mEigenFile = new Song();

			mEigenFile.uid = song.uid;
			mEigenFile.userId = song.userId;
			mEigenFile.fcid = song.fcid;
		}
	}

	private void downloadEigenFile(Song song){
		if (mSong == null){
		    //If song is not inited, don't download eigen.
		    return;
        }
		// Init eigen file song
		initEigenFile(song);

		// Eigen path priority: the song's own path, then the uploaded one, else a download.
		if(!TextUtils.isEmpty(mSong.eigenFileUrl)){
			mEigenFile.eigenFileUrl = mSong.eigenFileUrl;
		}else if(!TextUtils.isEmpty(mSong.uploadEigenFile)){// Upload eigen file is not null, use it
			mEigenFile.eigenFileUrl = mSong.uploadEigenFile;
		}else {// Download Eigen DownFile from server.
			mEigenFile.downloadEigen();
			mSong.eigenFileUrl = mEigenFile.eigenFileUrl;
			ULog.d("SongStudio", "downloadEigenFile: " + mEigenFile.eigenFileUrl );
		}
	}

	public void initTextSwitcher() {
		if (mSwitcher == null) {
			mSwitcher = (TextSwitcher) container.findViewById(R.id.tip_text);
			mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
				@Override
				public View makeView() {
					TextView t = new TextView(getActivity());
					t.setTextAppearance(getActivity(), R.style.record_tip_text_style);
					t.setGravity(Gravity.CENTER);
					return t;
				}
			});
			mSwitcher.setInAnimation(getActivity(), R.anim.slide_in_bottom);
			mSwitcher.setOutAnimation(getActivity(), R.anim.slide_out_top);
		}
		// Removing queued UPDATE_TIP_TEXT messages before sending keeps a single rotation loop running.
		mHandler.removeMessages(UPDATE_TIP_TEXT);
		mHandler.sendEmptyMessage(UPDATE_TIP_TEXT);

	}

	/**
	 * 轮询文本
	 */
	private void updateSwitcherText() {
		// Example: 13 tips and i 14 show tip 1.
		mSwitcher.setText(data[i % data.length]);
		i++;
		mHandler.obtainMessage(1).what = i;
		// The rotation stops once the tip layout is hidden; initTextSwitcher restarts it.
		if (container.findViewById(R.id.tip_layout).getVisibility() == View.VISIBLE) {
			mHandler.sendEmptyMessageDelayed(UPDATE_TIP_TEXT, 3000L);
		}
	}

	/**
	 * 显示截取歌曲界面
	 */

	private void showInterceptSongView() {
		// Pauses the take and opens the lyric-range list; local songs and missing lyrics refuse
		// with a toast.
		if (mSong == null || mSong.isLocal) {
			ToastUtils.show(getActivity(), "本地歌曲不支持此功能");
			return;
		}

		List<LyricHelper.LyricSentence> datas = mLyricView.getAllRealSentences();

		if (datas == null) {
			ToastUtils.show(getActivity(), "歌词还没有下载完");
			return;

		}
		pauseRecord(true);
		container.findViewById(R.id.ll_intercept_song).setVisibility(View.VISIBLE);
		container.findViewById(R.id.ll_intercept_song).setOnClickListener(null);
		initInterceptSongView();
		initInterceptSongData(datas);

	}

	private void initInterceptSongView() {
		// Finds the range views and binds sing, loop and close.
		sc = (ScrollView) container.findViewById(R.id.sc);

		ll_main = (LinearLayout) container.findViewById(R.id.ll_mian);
		rl_top = (RelativeLayout) container.findViewById(R.id.rl_top);
		tv_top = (TextView) container.findViewById(R.id.tv_top);
		rl_bottom = (RelativeLayout) container.findViewById(R.id.rl_bottom);
		tv_bottom = (TextView) container.findViewById(R.id.tv_bottom);

		container.findViewById(R.id.tv_sing_intercept).setOnClickListener(this);
		container.findViewById(R.id.iv_toogle_loop).setOnClickListener(this);
		container.findViewById(R.id.iv_intercept_close).setOnClickListener(this);
	}

	public void closeInterceptSongView() {
		// Hides the range view and empties its rows.
		container.findViewById(R.id.ll_intercept_song).setVisibility(View.GONE);
		mList_Song.clear();
		if (ll_main != null)
			ll_main.removeAllViews();

	}

    @Override
    public void onBanZhouValue(int ban) {

    }

    @Override
    public void onRenShengValue(String value) {

    }

    @Override
    public void onNoteState(boolean state) {

    }

    @Override
    public void onOriginalValue(boolean isOriginal) {
    }
    private void initInterceptSongData(List<LyricHelper.LyricSentence> sentence) {
        // Row 0 and the last row are blank pads, so row k holds sentence k - 1.
        ll_main.removeAllViews();
        mList_Song.clear();
        mList_Song.add("      ");
        View layout = View.inflate(getActivity(), R.layout.item_intercept_text, null);
        TextView tv = (TextView) layout.findViewById(R.id.tv);
        tv.setText("      ");
        ll_main.addView(layout);
        for (int i = 0; i < sentence.size(); i++) {
            mList_Song.add(sentence.get(i).getContent());
            layout = View.inflate(getActivity(), R.layout.item_intercept_text, null);
            tv = (TextView) layout.findViewById(R.id.tv);
            tv.setText(sentence.get(i).getContent());
            //歌词内容
            ll_main.addView(layout);
        }
        mList_Song.add("      ");
        layout = View.inflate(getActivity(), R.layout.item_intercept_text, null);
        tv = (TextView) layout.findViewById(R.id.tv);
        tv.setText("      ");
        ll_main.addView(layout);
        rl_top.setY((textItemHeight) - imageItemHeight / 2);
        rl_bottom.setY((textItemHeight) * 2 - imageItemHeight/2);
        // A saved range places the handles at (startLine + 1) rows and (endLine + 2) rows, minus
        // half a handle, and colors those rows; without one the first sentence is chosen.
        if ((endLine + 1) > 0) {
            final int top = (startLine + 1) * textItemHeight - imageItemHeight / 2;
            final int bottom = (endLine + 1 + 1) * textItemHeight - imageItemHeight / 2;
            rl_top.setY(top);
            rl_bottom.setY(bottom);
            for (int i = startLine + 1; i < endLine + 1 + 1; i++) {
                tv = (TextView) ((LinearLayout) ll_main.getChildAt(i)).getChildAt(0);
                tv.setTextColor(Color.parseColor("#fe466e"));
            }
            if (isfristRerecording&&isReRecord) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //展示重录所选歌词
                        sc.smoothScrollBy(0, top);
                    }
                }, 100);
            }
        }else {
            tv = (TextView) ((LinearLayout) ll_main.getChildAt(1)).getChildAt(0);
            tv.setTextColor(Color.parseColor("#fe466e"));
        }
        tv_top.setOnTouchListener(new View.OnTouchListener() {

            float lastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    sc.requestDisallowInterceptTouchEvent(false);
                } else {
                    sc.requestDisallowInterceptTouchEvent(true);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getRawY() - lastY;
                        float f = rl_top.getY() + moveY;
                        // Dragging down near the bottom edge starts auto-scroll (code 4, or 6 when
                        // the gap is small); otherwise the handle moves, and at a small gap both
                        // move.
                        if (moveY >= 0) {
                            isUp = false;
                            if (rl_bottom.getY() - rl_top.getY() > minHeight + rl_bottom.getHeight()) {
                                if (event.getRawY() >= UIUtil.getInstance().getmScreenHeight() - minHeight - UIUtil.getInstance().dpTopx(60)) {
                                    isDown = true;
                                    mHandler_Intercept.removeCallbacksAndMessages(null);
                                    mHandler_Intercept.sendEmptyMessageDelayed(4, 20);
                                } else {
                                    isDown = false;
                                    rl_top.setY(f);
                                    setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                }
                            } else {
                                if (event.getRawY() > UIUtil.getInstance().getmScreenHeight() - minHeight - rl_bottom.getHeight() - UIUtil.getInstance().dpTopx(60)) {
                                    isDown = true;
                                    mHandler_Intercept.removeCallbacksAndMessages(null);
                                    mHandler_Intercept.sendEmptyMessageDelayed(6, 20);
                                } else {
                                    isDown = false;
                                    if (f + minHeight <= ll_main.getMeasuredHeight()) {
                                        rl_top.setY(f);
                                        rl_bottom.setY(f + minHeight);
                                        setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                    }
                                }
                            }
                        } else {
                            isDown = false;
                            if (rl_top.getY() > 0 && lastY < minHeight * 2 + UIUtil.getInstance().dpTopx(60)) {
                                isUp = true;
                                mHandler_Intercept.removeCallbacksAndMessages(null);
                                mHandler_Intercept.sendEmptyMessageDelayed(5, 20);
                            } else {
                                if (rl_top.getY() > 0 && f >= 0) {
                                    isUp = false;
                                    rl_top.setY(f);
                                    setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                }
                            }
                        }
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isUp = false;
                        isDown = false;
                        mHandler_Intercept.removeCallbacksAndMessages(null);
                        lastY = event.getRawY();
                        setLoactionY((int) rl_top.getY(), (int) rl_bottom.getY());
                        break;
                }
                return true;
            }
        });
        tv_bottom.setOnTouchListener(new View.OnTouchListener() {

            float lastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    sc.requestDisallowInterceptTouchEvent(false);
                } else {
                    sc.requestDisallowInterceptTouchEvent(true);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getRawY() - lastY;
                        float f = rl_bottom.getY() + moveY;
                        if (moveY >= 0) {
                            isUp = false;
                            // Near the bottom edge auto-scroll starts with code 1; near the top
                            // with code 2, or 3 when the gap is small.
                            if ((lastY > UIUtil.getInstance().getmScreenHeight() - minHeight * 2 - UIUtil.getInstance().dpTopx(44))) {
                                isDown = true;
                                mHandler_Intercept.removeCallbacksAndMessages(null);
                                mHandler_Intercept.sendEmptyMessageDelayed(1, 20);
                            } else {
                                isDown = false;
                                rl_bottom.setY(f);
                                setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                            }
                        } else {
                            isDown = false;
                            if (rl_bottom.getY() - rl_top.getY() > minHeight) {
                                if (lastY <= minHeight * 2 + UIUtil.getInstance().dpTopx(60)) {
                                    isUp = true;
                                    mHandler_Intercept.removeCallbacksAndMessages(null);
                                    mHandler_Intercept.sendEmptyMessageDelayed(2, 20);
                                } else {
                                    isUp = false;
                                    rl_bottom.setY(f);
                                    setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                }
                            } else {
                                if (lastY <= minHeight * 2 + 100 + UIUtil.getInstance().dpTopx(60)) {
                                    isUp = true;
                                    mHandler_Intercept.removeCallbacksAndMessages(null);
                                    mHandler_Intercept.sendEmptyMessageDelayed(3, 20);
                                } else {
                                    if (f - minHeight >= 0) {
                                        rl_bottom.setY(f);
                                        rl_top.setY(f - minHeight);
                                        setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                    }
                                }
                            }
                        }
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isUp = false;
                        isDown = false;
                        mHandler_Intercept.removeCallbacksAndMessages(null);
                        lastY = event.getRawY();
                        setLoactionY((int) rl_top.getY(), (int) rl_bottom.getY());
                        break;
                }
                return true;
            }


        });
    }

    private void setLoactionY(int topY, int bottomY) {
        //最终所选定的歌词位置处于item中间
        int mTopY = topY + imageItemHeight/2;
        int mBottomY = bottomY + imageItemHeight/2;
        int topM = mTopY%textItemHeight;
        int bottomM = mBottomY%textItemHeight;
        int top = topY;
        int bottom = bottomY;
        if ( topM >= textItemHeight/2) {
            top = topY + textItemHeight - topM;
        }else {
            top = topY - topM;
        }
        if (bottomM >= textItemHeight/2) {
            bottom = bottomY + textItemHeight - bottomM;
        }else {
            bottom = bottomY - bottomM;
        }
        if (top < textItemHeight - imageItemHeight/2) {//需要做出最上面的处理
            top = textItemHeight - imageItemHeight/2;
        }
        if (bottom > ll_main.getMeasuredHeight() - (textItemHeight*2 - imageItemHeight/2)) {
            bottom = ll_main.getMeasuredHeight() - (textItemHeight*2 - imageItemHeight/2);
        }
        if ((top) > ll_main.getMeasuredHeight() - (textItemHeight - imageItemHeight/2) - textItemHeight*2) {
            top = ll_main.getMeasuredHeight() - (textItemHeight - imageItemHeight/2)- textItemHeight*2;
        }
        if (bottom < textItemHeight*2 - imageItemHeight/2) {
            bottom = textItemHeight*2 - imageItemHeight/2;
        }
        rl_top.setY(top);
        rl_bottom.setY(bottom);
        setItemTextColor(top, bottom);
    }

    private void setItemTextColor(int topY, int bottomY) {
        // Colors rows whose top lies between the two handle centers.
        int top = topY + imageItemHeight/2;
        int bottom = bottomY + imageItemHeight/2;
        for (int i = 0; i < ll_main.getChildCount(); i++) {//第一个item是空字符串
            if (i == 0) {
                continue;
            }
            LinearLayout layout = (LinearLayout) ll_main.getChildAt(i);
            TextView tv = (TextView) layout.getChildAt(0);
            if (top <= layout.getY() && layout.getY() < bottom) {
                tv.setTextColor(Color.parseColor("#fe466e"));
            } else {
                tv.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }
    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * One split leg: isBegin marks a started leg, mDelay the wait before start (500 unless set),
     * mBeginTime the first poll that saw it.
     */
    private static class SplitValueAnimator {
        private ValueAnimator mAnimator = null;
        private boolean isBegin = false;
        private boolean isCancel = false;
        private int mDelay = 500;
        private long mBeginTime = 0;
        private float mBegin = 0;
        private float mEnd = 0;

        private SplitValueAnimator() {
            this.mDelay = 500;
            this.isBegin = false;
            this.isCancel = false;
            this.mBeginTime = 0;
        }

        public boolean isRunning() {
            if( this.mAnimator != null ) {
                return this.mAnimator.isRunning();
            }
            return false;
        }
        public void start() {
            if( this.mAnimator != null ) {
                this.mAnimator.setFloatValues(this.mBegin, this.mEnd);
                this.mAnimator.start();
                this.isBegin = true;
            }
        }

        public void updateBegin(float begin) {
            if( this.mAnimator != null && begin != this.mBegin ) {
                ULog.d("RecordMusicFragment", "updateBegin: " + this.mBegin + " -> " + begin);
                this.mBegin = begin;
            }
        }

        public void cancel() {
            if( this.mAnimator != null ) {
                this.mAnimator.cancel();
            }
            this.isCancel = true;
        }
    }

    /**
     * Tracks headset plug state; with echo support the echo follows the headset and the saved
     * choice.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			isHaveMic = (intent.getIntExtra("microphone", 0) == 1);
			ULog.d("RecordMusicFragment", "HeadsetPlugReceiver: " + intent);
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					isHeadPhone = false;
				} else if (intent.getIntExtra("state", 0) == 1) {
					isHeadPhone = true;
				}
				RecordParams.getInstance().setHeadPhoneIn(isHeadPhone);
                isFirstCheckHeadPhone = false;
                songStudioHaveMic = isHaveMic;
                if( mSongStudio != null ) {
                    mSongStudio.setHaveMic(songStudioHaveMic);
                }
                if(RecordParams.getInstance().isSupportEcho()) {
                    songStudioHeadPhone = isHeadPhone;
                    if(isHeadPhone)
                        songStudioHeadPhone = mLastSongStudioEchoSet;
                    changeHeadStatus(songStudioHeadPhone, isHeadPhone, mLastSongStudioEchoSet);
                    if( isAddVideo )
                        songStudioHeadPhone = false;
                    if( mSongStudio != null ) {
                        mSongStudio.headsetPlug(songStudioHeadPhone);
                    }
                }
				lastHeadPhone = isHeadPhone;
			}
		}

	}

    private class AutoSplitTimeTask extends TimerTask {

        @Override
        public void run() {
        }
    }

    /**
     * Refuses locked filters of the four listed types with a toast; otherwise applies the filter
     * and saves it.
     */
    private class FilterViewOnClick implements View.OnClickListener {

        FilterUtil.FilterClass mFilter;

        public FilterViewOnClick(FilterUtil.FilterClass filter) {
            this.mFilter = filter;
        }

        @Override
        public void onClick(View v) {
            if (mFilter.mFilter instanceof FeiDaiFilter) {
                if (mFilter.isLock) {
                    ToastUtils.show(getActivity(), "您需要绑定手机号来解锁此滤镜");
                    return;
                }
            }
            if (mFilter.mFilter instanceof TianMeiFilter) {
                if (mFilter.isLock) {
                    ToastUtils.show(getActivity(), "您需要绑定手机号来解锁此滤镜");
                    return;
                }
            }
            if (mFilter.mFilter instanceof YueGuangFilter) {
                if (mFilter.isLock) {
                    ToastUtils.show(getActivity(), "您需要分享歌曲到朋友圈来解锁此滤镜");
                    return;
                }
            }
            if (mFilter.mFilter instanceof WeiMeiFilter) {
                if (mFilter.isLock) {
                    ToastUtils.show(getActivity(), "您需要分享歌曲到朋友圈来解锁此滤镜");
                    return;
                }
            }
            if (v == selectedFilterView) {
                return;
            }
            changeFilter(mFilter, v);
            saveRecordFilter();
        }

    }
}
/* End of RecordMusicFragment.java */
