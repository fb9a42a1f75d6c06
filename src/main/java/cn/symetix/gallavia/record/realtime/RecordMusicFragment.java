package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import gallavia.cn.egl_test.GlVideoInput;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.acface.FaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTransform;
import cn.symetix.gallavia.record.mixvideo.MixVideoTypeView;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.CircleBitmapHelper;
import cn.symetix.gallavia.widget.GLScoreView;

import com.airbnb.lottie.LottieAnimationView;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

// Fragment that drives realtime song recording: lyrics, scoring, playback and video effects.
public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener,
		LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, TongingPopupWindow.ICallBack,
        RecordSongStatisticUtil.ICallBack{

	private static final String SPLITTER = "@-SPLITTER-@";
	private int TOASTTIP_LONG;
	private int ECHOTIP_LONG;
	private int ECHOTIP_SHORT;

	public final static int BEGIN_START_VIDEO = 6003;

	/**
	 * This is a blank final, so every constructor must assign it exactly once. The compiler
	 * rejects a constructor path that leaves it unset.
	 */
	private final int BEGIN_CHANGEMOD;

	public final static String TAG = "RecordMusicFragment";

	private RelativeLayout rl_top;

	private RelativeLayout rl_bottom;

	public RelativeLayout rl_pb;

	public ProgressBar pb;

	private TextView tv_top;

	private TextView tv_bottom;

	private long totalTime;

	/**
	 * java.util.Timer runs mTimerTask on its own background thread. Any view changes made from the
	 * task must be posted back to the main thread.
	 */
	private Timer mTimer;

	private TimerTask mTimerTask;

	public KalaOKLyricView two_line_lyricview;

	private LinearLayout ll_main;

	public TextView tv_timeleft;

	private TextView mTimerText;

	public TextView tv_score;

	public View ll_s;

	public TextView tv_s;

	public View ll_skipheader;

	public View ll_skipfooter;

	public View iv_skipheader;
	public View iv_skipfooter;

	public View tv_skipheader;

	public TextView head_title;

	public View tv_skipfooter;

	private final static long DELAY_TIME = 50;

	public TextView download_button;

	public View rl_hechang_cover;

	public RelativeLayout record_bg_face;
	
	public MixVideoTouchView mMixVideoTouchView;

	public FastImageProcessingView record_video;

	private View buttom_btn_filter;

	private ArrayList<FilterUtil.FilterClass> filterList;
	
	private YUVOutput mYUVOutput;
	
	private SplitFilter mSplitFilter;

	/**
	 * These status codes are blank finals like BEGIN_CHANGEMOD. Each one must be assigned exactly
	 * once in every constructor.
	 */
	private final int STATUS_UPDATE_LYRC;
	private final int RECORD_FINISH;
	private final int BEGIN_RECORD;
	private final int STATUS_ERROR_NOT_ALLOW; // 不允许录制，建立好多次都无效
	private final int STATUS_ERROR_USED; // 麦克风被占据不可用
	private final int STATUS_ERROR_MIC_INIT; // 初始化麦克风失败
	private final int STATUS_ERROR_VIDEO_NOT_ALLOW; // 录制视频失败

	public static final int DISS_JUMPHEAD = 6009;
	private static final int MIXVIDEO_CHANGE = 6010;
	public static final int UPDATE_DOWNBTN = 6001;

	private static final int BOTTOM_ScrollView_DOWN = 1;
	private static final int BOTTOM_ScrollView_UP = 2;
	private static final int BOTTOM_ScrollView_UP_2 = 3;
	private static final int TOP_ScrollView_DOWN = 4;
	private static final int TOP_ScrollView_UP = 5;
	private static final int TOP_ScrollView_DOWN_2 = 6;

	private static final int END_EQ = 100;

	private static final int CHANGE_FACE_CUE_GONE = 1001;

	public static final int CHANGE_HEAD_STATUS = 6006;

	private static final int DEFAULT_DELAY = 500;

	public static final int SHOW_ECHO_TIPS = 6005;

	public static final int SHOW_HEAD_TIPS = 6007;

	private static final int SHOW_MAX_TIPS = 3;

	/**
	 * A mutable static field shared by every instance of this fragment. A value written by one
	 * recording session stays visible to the next.
	 */
	public static long Slice_Add_End_Time;

	/**
	 * Evaluated once when the class is initialised, not per fragment. Input and output use the
	 * same VideoUtils width and height, so the pipeline neither scales nor changes aspect between
	 * in and out.
	 */
	public static final int IN_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
	public static final int IN_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
	public static final int OUT_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
	public static final int OUT_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();

	private int mCheckRet;

	private boolean hasInitSong;

	public WeiBo orig_weibo;

	private CheckSong mCheckSong;

	private TextView mLyricNetTextView;

	private MediaPlayer mediaPlayer;

	private TextView headsetNoticeView;

	private TextView echosetNoticeView;

	public static final int UPDATE_TIP_TEXT = 4003;

	public static final int DISMESS_AUDIO_PROCESS = 4002;

	public static final int BEGIN_DOWNLOADEIGEN = 6002;

	protected String lyricContent;

	protected int pro;

	int progress;

	public GLScoreView mScoreView;
	
	public long endTime;

	boolean isSeeking = false;

	int seekCount;

	private TongingPopupWindow tongingPopupWindow;

	public TextView tv_climax;

	private boolean isMidStop;

	private long mNewStatusBegin;

	protected boolean isClickRecord;
	
	private long startRecordTime;

	private MixVideoTypeView mixVideoTypeView;

	private MixVideoTransform mixVideoTransform;

	private float mCurrentSplit;

	private float mEndSplit;

	private View buttom_btn_shoulian;

	private View buttom_btn_dayan;

	private View buttom_btn_nenfu;

	private SeekBar btn_seekbar_cheek;
	public ImageView iv_test;

	private SeekBar btn_seekbar_jew;

	private ViewGroup change_face_parent;

	private ChangeFaceView mChangeFaceView;

	private TextView tv_jew_number;

	private TextView tv_cheek_number;

	private View record_btn_hechang;

	private View record_btn_duchang;

	private View record_horizontal_scrollview;

	private LinearLayout scrollview_content_layout;

	private ScrollView sc;

	TextView originalText;

	private View record_btn_voice_video;

	public View record_txt_audio;

	private View record_btn_heping;

	public ImageView record_report_btn;

	private View record_btn_duping;

	public RelativeLayout record_layout_1;

	public View record_ing_bottom;

	public View ll_video_setting;
	
	private CircleBitmapHelper meDrawableHelper;
	private CircleBitmapHelper otherDrawableHelper;

	boolean isStarted = false;

	private boolean init_is_hechang;

	private boolean init_is_invite;

	public View record_start_video_type;

	private HorizontalScrollView record_start_video_layout;

	public TextView tv_achievement;

	private long changeTime;// 模式切换时间
	private boolean isChanging;

	public long startTime;

	private AcProgressView record_download_progressbar;

	private TextView downloadButton;

	public LottieAnimationView mDownloadAnimation;
	
	private Dialog mFinishDialog;

	private LocalVideoInput mVideoInput;

	private GlVideoInput glVideoInput;

	private Dialog mRerecordDialog;

	public boolean isReRecord = false;
	private boolean isFirstChangeIcon;
	private boolean bigEye;

	private EffectCameraInput input;
	
	private VolumeChangeObserver volumeChangeObserver;

	private View selectedFilterView;

	private FilterUtil.FilterClass lastfilter;

	private View gaoji;

	private boolean isfristRerecording;

	private boolean isJumpHead;

	private float scale;

	private View newfu0;

	private View newfu1;

	private View newfu2;

	private View newfu3;

	private View newfu4;

	private View newfu5;

	private View mFilterBtn;

	private View mLyricNetView;

	private LyricRender mLyricView;

	private TextView mShowNetLyricButton;

	private boolean mShowNetLyric;

	boolean hasLyric;

	String nativeSampleRate;
	String nativeSampleBufSize;
	
	private ImageView countDownView;
	
	private View countDownBg;

	private View countDownOvalBg;

	CountDownTimer mCountDownTimer;

	private boolean countDowning;

	private ImageView closeEchoBtnTipView;

	private ProgressLoadingDialog dialog;

	private DialogManager.DialogInfo dialogInfo;

	private CropFilter cFilter;

	private FlipFilter flipFilter;

	private ScreenEndpoint screen;

	private FastImageProcessingPipeline mPipeline;

	private BeautifulFilter mBeautiful;
	private ACFaceShapeFilter mFaceShapeFilter;
	private FaceShapeFilter mNomalFaceShapeFilter;
	private FaceHelperFaceImpl mFaceHelperImpl;
	ACFaceResourceHelper mFaceResourceHelper;
	private int mLastBeautiful;
	private boolean mUseFaceShape;

	private boolean hasInitVideo;
	private boolean hasInitVideoConfig;

	AnimatorHelper achievementTextAnimHelper;
	AnimatorHelper closeEchoAnimHelper;
	AnimatorHelper ehcoAnimHelper;
	AnimatorHelper llVideoSettingAnimHelper;
	AnimatorHelper scoreRecorderAnimHelper;
	AnimatorHelper scoreRecorderSAnimHelper;
	AnimatorHelper skipHeaderAnimHelper;
	AnimatorHelper skipfooterAnimHelper;
	AnimatorHelper titleAnimHelper;
	AnimatorHelper twoLineLyricAnimHelper;

	TextSwitcher mSwitcher;

	private HeadsetPlugReceiver headsetPlugReceiver;

	private RecorderGiveUpReceiver mGiveUpReceiver;

	private boolean isLoop;
	private boolean show;
	private boolean switchPress;
	private int pitchCrypt;
	private String songUrl;

	public boolean isShowJieGe;
	public Song mReRecordSong;

	private boolean needSkipToEnd;
	private int skipToEndTime;

	private EchoGuideViewController mEchoGuideController;
	private boolean beginChangeMod;
	private LatencyModViewController latencyModViewController;

	long mHeaderTime;
	private boolean needShowSkipHeadTimeLeft;
	boolean dissmissAniming;
	boolean jumpFooterShowing;

	private boolean isCycle;
	private float SPLIT_GAP;
	/**
	 * The background thread's Looper exists only after start() has been called. mBackHander has to
	 * be created from that Looper afterwards, or constructing it fails.
	 */
	private HandlerThread mBackHanderThread;
	private Handler mBackHander;
	/**
	 * A lock-free thread-safe queue, so split animators can be added on one thread and taken on
	 * another without synchronizing. poll() returns null when the queue is empty, so callers must
	 * handle an empty queue.
	 */
	private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators;
	private SplitValueAnimator mCurrentAnimator;
	private int mLastAnimatorStatus;
	private int mSplitStatus;
	private int UPDATA_DELAY;

	long duration;
	protected boolean isVisible;
	public int startLine;
	public int endLine;
	private AudioEigen mAudioEigen;
	protected boolean isFinished;
	private int lastStatus;
	private Runnable mUpdateTimeTask;
	private int mEmbracerDelayCount;
	private int mInitiatorDealyCount;
	private Runnable mUpdateAnimatorTask;
	private boolean canRealTime;
	long recordmillseconds;
	private Handler mHandler;
	private int showNum;
	public boolean isFinish;

	private boolean isOriginal;

	private int newfuNum;
	private int dayanNum;
	private int shoulianNum;
	private int cheekNum;
	private int jawNum;
	private boolean skipPause;
	private int error_num;

	private OnKHttpRequestListener mNetLyricListener;
	private int pitchRequestCount;
	private OnKHttpRequestListener mPitchListener;
	private OnKHttpRequestListener mLyricListener;

	boolean isCanSeek;

	private boolean isHaveMic;
	private boolean songStudioHeadPhone;
	private boolean mLastSongStudioEchoSet;
	private boolean songStudioHaveMic;
	private boolean lastHeadPhone;
	private boolean isFirstCheckHeadPhone;
	boolean hasShowEcho;
	boolean hasShowNoEcho;
	boolean isFirstChangeHeadStatus;
	Runnable mRunnable;

	boolean isDownloadFail;
	private Song mEigenFile;
	String[] data;
	private int i;
	private List<String> mList_Song;
	private int minHeight;
	private int textItemHeight;
	private int imageItemHeight;
	private boolean isDown;
	private boolean isUp;
	Handler mHandler_Intercept;
	
	/**
	 * Maps give-up dialog broadcasts onto the recording state. A "record_give_up_show" action
	 * pauses recording, and "record_give_up_cannel" resumes it. The action strings must match the
	 * senders exactly, including the spelling "cannel".
	 */
	private class RecorderGiveUpReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts that arrive while the fragment is not visible are dropped entirely. A
			// hidden recorder is neither paused nor resumed by them.
			if(!isVisible) return;
			if ("record_give_up_cannel".equals(action)) {
				ULog.d(TAG, "give_up_cannel");
				// While the intercept-song layout is on screen, a cancel broadcast leaves
				// recording paused. Only that layout's own flow may resume it.
				if (container.findViewById(R.id.ll_intercept_song).getVisibility() == View.VISIBLE)
					return;
				resumeRecord();
			}
			// This is a separate if rather than an else-if. The two action strings differ, so at
			// most one branch runs per broadcast.
			if ("record_give_up_show".equals(action)) {
				pauseRecord(true);
			}
		}
	};

	private static final int SPLIT_DURATION = 700;
	
	private static final long ANI_DELAY_TIME = 100L;

	private static final int SHOW_CLOSE_ECHO_TIPS = 6011;
	
}
