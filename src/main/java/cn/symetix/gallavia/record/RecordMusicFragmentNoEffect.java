package cn.symetix.gallavia.record;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.record.changeface.ChangeFaceCacheSelect;
import cn.symetix.gallavia.record.changeface.StarAssortmentFragment;
import cn.symetix.gallavia.room.MyCameraPreviewInput;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.NoPreloadViewPager;
import cn.symetix.gallavia.widget.SpringProgressView;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.BaseSongStudio;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

/**
 * The suppression covers the whole class, so lint will not flag calls above the minimum API level
 * anywhere in it.
 */
@SuppressLint({"ValidFragment", "NewApi"})
public class RecordMusicFragmentNoEffect extends Fragment implements View.OnClickListener,
		KalaOKLyricView.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	
	public static final int DISMESS_AUDIO_PROCESS = 4002;
	public static final int UPDATE_TIP_TEXT = 4003;
	public long startTime,endTime;
	private long totalTime;
	public boolean isAddVideo;
	private static final int SPLIT_DURATION = 700;
	private MediaPlayer mediaPlayer;
	private String songUrl;
	private Song mSong;
	public boolean isReRecord;
	public boolean isShowJieGe;
	private boolean isLoop;
	public int startLine,endLine;
	private boolean switchPress;
	public boolean isFinish;
    private HandlerThread mBackHanderThread;
    private Handler mBackHander,mHandler;
    private int UPDATA_DELAY;
    private static final int CHANGE_FACE_CUE_GONE = 0x3e9;//1001

	protected boolean isVisible;


    private boolean bigEye,isfristRerecording;
    boolean isDownloadFail;
    private FilterUtil.FilterClass lastfilter;
	private static final long DELAY_TIME = 50;
	private static final int END_EQ = 100;
    private static final long ANI_DELAY_TIME = 100;
	// These status codes are blank finals, so every constructor must assign each one exactly once
	// or the class will not compile.
	private final int STATUS_UPDATE_LYRC;
	private final int RECORD_FINISH;
	private final int STATUS_ERROR_NOT_ALLOW;
	private final int STATUS_ERROR_USED;
	private final int STATUS_ERROR_MIC_INIT;
	private final int STATUS_ERROR_VIDEO_NOT_ALLOW;

	private static final int DEFAULT_DELAY = 500;
    private float mCurrentSplit,mEndSplit;
    private boolean isCycle;
    protected int pro;
    protected String lyricContent;
    private ScrollView sc;
	private HorizontalScrollView mHorizontalScrollView;
    private static final int TOP_ScrollView_DOWN = 4;
    private static final int TOP_ScrollView_DOWN_2 = 6;
    private static final int TOP_ScrollView_UP = 5;
    private static final int BOTTOM_ScrollView_DOWN = 1;
    private static final int BOTTOM_ScrollView_UP = 2;
    private static final int BOTTOM_ScrollView_UP_2 = 3;
    private int scrollViewWidth;
	private boolean isUp,isDown;
	// Read once when the class is initialised. A later change in VideoUtils is not seen here.
	// Input and output sizes come from the same two getters.
	public static final int IN_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
	public static final int IN_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();

	public static final int OUT_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
	public static final int OUT_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
	public static final int UPDATE_CHANGE_FACE_UI = 6000;
	private TextView mTimerText;
	private LinearLayout ll_change_face_buttons;
    
    private BeautifulFilter mBeautiful;
    private int mLastBeautiful;
    ACFaceResourceHelper mFaceResourceHelper;
    private long changeTime;
    private boolean isChanging;
	private boolean isFirstChangeIcon;
	private String mLastFaceId;
	private long startRecordTime;
	private boolean mUseFaceShape;
    
    private int jawNum,cheekNum;
    private int shoulianNum,dayanNum,newfuNum;
    private int offset;
    private int showNum;
    public boolean isSearchBreak;
    private int error_num;
    long duration;
    private boolean countDowning;
    private ArrayList<FilterUtil.FilterClass> filterList;
    private ImageView countDownView;

    /***个人美容**/
	private View buttom_btn_dayan;//大眼
	private View buttom_btn_shoulian ;//瘦脸
	private View buttom_btn_nenfu;//嫩肤
	private View buttom_btn_filter;//滤镜
	private TextView tv_jew_number;
	private TextView tv_cheek_number;

	private TextView headsetNoticeView;
	/**
	 * 耳机状态广播接受者
	 */
	private HeadsetPlugReceiver headsetPlugReceiver;

	private class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				// The hasExtra check is needed because getIntExtra falls back to 0, so a broadcast
				// without "state" would otherwise be read as unplugged. A state of 0 shows the tip
				// for 7000 ms and clears isHeadPhone, 1 sets it, and any other value leaves it as
				// it was.
				if (intent.getIntExtra("state", 0) == 0) {
					showHeadsetTip(getResources().getString(R.string.no_headset_notice), 7000L);
					isHeadPhone = false;
				} else if (intent.getIntExtra("state", 0) == 1) {
					isHeadPhone = true;
				}
			}
		}
	}

	// Stays false until a headset broadcast with state 1 arrives.
	private boolean isHeadPhone;
	private boolean isFirstCheckHeadPhone;
	Handler mHandler_Intercept;
	private class RecorderGiveUpReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every give-up action is ignored while the fragment is not visible, so a broadcast
			// arriving then is lost, not queued.
			if(isVisible){
				if (action == "record_give_up_cannel" ) {
					ULog.d(TAG, "give_up_cannel");
					// container must already hold ll_intercept_song here, or findViewById returns
					// null and this throws. While that view is visible, a cancel does not resume
					// recording.
					if(container.findViewById(R.id.ll_intercept_song).getVisibility() == View.VISIBLE) return;
	                 
                    	 resumeRecord();
              }
			if (action == "record_give_up_show" ) {
				pauseRecord();
			}
			// Only this branch checks mSongStudio for null. The pause and resume branches call
			// methods of this class instead.
			if (action == "record_give_up_ok" && mSongStudio != null) {
				mSongStudio.stop();
			}
			}
		}
	}

		private RecorderGiveUpReceiver mGiveUpReceiver;
       /** Wraps a split-screen ValueAnimator together with its start state. */
       @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class SplitValueAnimator{
           private int mDelay = 500;
           private long mBeginTime = 0;
           private float mBegin = 0;
           private float mEnd = 0;
           private boolean isBegin = false;
           private boolean isCancel = false;
           private ValueAnimator mAnimator = null;
           
           /**
            * Private, so only the enclosing fragment creates these. It repeats the field defaults,
            * keeping delay at 500 and both flags false.
            */
           private SplitValueAnimator(){
               mDelay = 500;
               isBegin = false;
               isCancel = false;
               mBeginTime = 0;
           }
           
           /**
            * Null-safe: a wrapper with no animator reports not running.
            */
           public boolean isRunning(){
               return mAnimator != null ? mAnimator.isRunning() : false;
           }
           
           /**
            * With no animator this does nothing and isBegin stays false, so isBegin means the
            * animator really started.
            */
           public void start(){
               if(mAnimator != null){
                   mAnimator.start();
                   isBegin = true;
               }
           }
           
           /**
            * isCancel is set even with no animator, so a wrapper cancelled before it gets an
            * animator still reads as cancelled.
            */
           public void cancel(){
               if(mAnimator != null){
                   mAnimator.cancel();
               }
               isCancel = true;
           }
       }
       private CropFilter cFilter;
       // mCurrentAnimator is one of the SplitValueAnimator wrappers, so its isBegin and isCancel
       // flags can be checked, not just the raw animator.
       private SplitValueAnimator mCurrentAnimator;
       private int mLastAnimatorStatus;
       // The queue is thread-safe and non-blocking, so animators can be added on one thread and
       // taken on another. poll returns null when it is empty.
       private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators;
       private int mSplitStatus;
       private long mNewStatusBegin;
       private boolean canRealTime;
       private float SPLIT_GAP;/**分屏的间距**/
	private FastImageProcessingPipeline mPipeline;
	private boolean mShowNetLyric;

     private LinearLayout ll_main;
	private TextView tv_bottom;
	private TextView tv_top;
	public BaseSongStudio mSongStudio;

	private View gaoji;
	private LinearLayout scrollview_content_layout;
	private int minHeight;
     private FragmentManager fragmentManager;
   	private LyricRender mLyricView;
    
	private TextView downloadButton;
	private static final String TAG = "RecordMusicFragment";
	CountDownTimer mCountDownTimer;
    
    private boolean show;
    private View newfu0;
    private View newfu1;
    private View newfu2;
    private View newfu3;
    private View newfu4;
	private View newfu5;
	private View record_btn_duping;
	private View record_btn_hechang;
	private View record_btn_heping;
	private View record_btn_duchang;
    private TextView mShowNetLyricButton;
    private SplitFilter mSplitFilter;
	private SeekBar btn_seekbar_jew;
	private SeekBar btn_seekbar_cheek;
	private TextView mLyricNetTextView;
	private OnKHttpRequestListener mLyricListener;
	private OnKHttpRequestListener mNetLyricListener;
	boolean needDownload;
    private View record_btn_voice_video;
	private SpringProgressView record_download_progressbar;
	int progress;
	private Song mEigenFile;

	private ChangeFaceList changeFaceList;
	private ChangeFaceList changeFaceList_star;
	private NoPreloadViewPager change_face_pager;
	private View change_face_parent;
	private ViewGroup container;
	private ProgressLoadingDialog dialog;
	private FlipFilter flipFilter;
	private MyCameraPreviewInput input;
	private ChangeFacePageAdapter mChangeFacePageAdapter;
	private Song mChangeFaceSong;
	private ChangeFaceList mChangefaceCache;
	private ChangeFaceCacheSelect mChangefaceCacheSelect;
	private View mFilterBtn;
	private View mLyricNetView;
	private StarAssortmentFragment mStarAssortmentFragment;
	TextSwitcher mSwitcher;
	private LocalVideoInput mVideoInput;
	private YUVOutput mYUVOutput;
	private View record_horizontal_scrollview;
	private RelativeLayout rl_bottom;
	private RelativeLayout rl_top;
	private ScreenEndpoint screen;
	private TongingPopupWindow tongingPopupWindow;
	private RecordSongStatus mRecordSongStatus;
	private float scale;
	private View selectedFilterView;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private boolean isMidStop;
	private AudioEigen mAudioEigen;
	private Runnable mUpdateTimeTask;
	private int mEmbracerDelayCount;
	private int mInitiatorDealyCount;
	private Runnable mUpdateAnimatorTask;
	Runnable mRunnable;
	private SimpleRequestListener mSimpleRequestListener;
	String[] data;
	private int i;
	private List<String> mList_Song;
	private int textItemHeight;
	private int imageItemHeight;
}
