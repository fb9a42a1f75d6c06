package cn.symetix.gallavia.record;
import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.utils.CameraUtil;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.SongStudio;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import project.android.imageprocessing.FastImageProcessingPipeline;

@SuppressLint({ "ValidFragment", "NewApi" })
public class RecordMusicFragmentNoEffect extends Fragment implements
		View.OnClickListener, KalaOKLyricView.SeekToCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{

	private ChangeFaceList changeFaceList;
	private ProgressLoadingDialog dialog;
	private Song mChangeFaceSong;
	private ChangeFaceList mChangefaceCache;
	private TongingPopupWindow tongingPopupWindow;
	private TextView mTimerText = null;
	private long totalTime = 0;
	private Song mSong = null;
	private String songUrl = null;
	public long startTime;
	public long endTime;
	public BaseSongStudio mSongStudio = null;
	private boolean mShowNetLyric = false;
	public boolean isReRecord = false;
	private float scale = 0.0f;
	public boolean isShowJieGe = true;
	private BeautifulFilter mBeautiful = null;
	private View selectedFilterView = null;

	private TextView headsetNoticeView;
	private RelativeLayout rl_top,rl_bottom;
	private LinearLayout ll_main;
	private ScrollView sc;
	private int minHeight = 120;
	private int textItemHeight = 120;
	private int imageItemHeight = 120;
	private boolean isDown = false;
	private boolean isUp = false;

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private long changeTime = 0;
	private boolean isChanging = false;
	private boolean isFirstChangeIcon = true;
	protected String lyricContent;
	private HandlerThread mBackHanderThread = null;
	private Handler mBackHander = null;
	
	private boolean canRealTime = true;
	private boolean mUseFaceShape = true;
	
	private int UPDATA_DELAY = 300;
	private FastImageProcessingPipeline mPipeline = null;
	ACFaceResourceHelper mFaceResourceHelper = new ACFaceResourceHelper();
	long duration = 0;
	private boolean countDowning = false;
	
	protected boolean isVisible = true;
	public int startLine = -1;
	public int endLine = -1;
	
	// -1 until the first detection. After that it counts down from 20 to 0, one per 100 ms tick.
	private int mEmbracerDelayCount = -1;
	private int mInitiatorDealyCount = -1;

	private int error_num = 0;
	private Song mEigenFile = null;
	
	private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {
		@Override
		public void requestFinished(KHttpRequest httpRequest) {
			// The response can arrive after the fragment is detached; nothing is touched then.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			byte[] bs = httpRequest.getResponseData();
			// Only the first usable response is taken; once lyricContent is filled, later
			// responses are ignored.
			if (TextUtils.isEmpty(lyricContent) && mSong != null) {

				// Reads bs[0..2], so the response must hold at least three bytes here.
				ULog.d("ACDec", String.format("downloadlyric: %d, %d, %d",
						bs[0], bs[1], bs[2]));

				// Encoded lyrics go through ACDec; plain ones are read as UTF-8.
				if (mSong.isEncode()) {
					lyricContent = ACDec.decodeLyric(bs);

				} else
					try {
						lyricContent = new String(bs, 0, bs.length, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				String eigenFile = null;
				if (mEigenFile != null) {
					eigenFile = mEigenFile.eigenFileUrl;
				}
				// The eigen URL is passed only when mEigenFile is set, otherwise null.
				boolean isSuccess = LyricManager.getInstance()
						.setCurrentLyric(lyricContent, eigenFile);

				if (isSuccess) {
					setError("");
					bindLyricRender();
				} else {
					setError("歌词获取失败...");
				}
			}
		}

		@Override
		public void requestFailed(KHttpRequest httpRequest) {
			// Two retries at most: failures 1 and 2 restart initLyricData. The third reports an
			// error and falls back to the net lyric, if a song is set.
			error_num++;
			if (error_num < 3) {
				ULog.d("RecordMusicFragment", "retry getLyric: " + error_num);
				initLyricData();
			} else {
				if (httpRequest.getErrno() == 404) {
					setError("爱唱");
				} else {
					setError("歌词获取失败...");
				}
				ULog.d("RecordMusicFragment", "getLyricError: " + httpRequest.getErrno());

				if (mSong != null) {
					getLyricNet(mSong.getNetLyrc());
				}
			}
		}
	};

	// Polled on the main thread by mUpdateTimeTask, while the status ticks run on mBackHander, so
	// a concurrent queue is used.
	private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators = new ConcurrentLinkedQueue<SplitValueAnimator>();
	private SplitValueAnimator mCurrentAnimator = null;
	private int mLastAnimatorStatus = 0;
	private int mSplitStatus = 0;
	private long mNewStatusBegin = 0;
	
	private String mLastFaceId = null;

	// Uses the studio's mixed song. When there is none, a placeholder Song is built; songUrl is
	// still null at this point, so its fileURL stays null.
	public RecordMusicFragmentNoEffect(BaseSongStudio mSongStudio, boolean isRecord) {
		mSong = mSongStudio.mixedSong;
		isReRecord = isRecord;
		
		if (mSong == null) {
			mSong = new Song();
			mSong.fileURL = songUrl;
			mSong.lyric_path = "http://lyric.music.example/lrcx/150/250/39550.lrcx";
		}
		else if(mSongStudio.song != null && (mSongStudio.song.is_hechang || mSongStudio.song.is_invite)){
			isShowJieGe = false;
		}
	}

	private boolean isCycle = true;
	private final int STATUS_UPDATE_LYRC = 3006;
	private final int RECORD_FINISH = 3008;
	private float mCurrentSplit = 0.5f;
	private float mEndSplit = 0.25f;
	private boolean isMidStop = false; // 是否是录制过程中暂停
	private float SPLIT_GAP = 0.01f;

	private RecordSongStatus mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;

	public boolean isAddVideo; // 是否是后期添加视频

	private final int STATUS_ERROR_NOT_ALLOW = 5002;
	private final int STATUS_ERROR_USED = 5003;
	private final int STATUS_ERROR_MIC_INIT = 5004;
	private final int STATUS_ERROR_VIDEO_NOT_ALLOW = 5005;

	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {			
			if (mSongStudio != null && (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)) {
				updateSchedule();
			}
			// Reposts itself every 50 ms whatever the studio state, so it runs until removed from
			// mHandler. The schedule only advances while Recording or Paused, but animators are
			// polled on every tick.
			mHandler.postDelayed(this, 50);
			PollAndPlayAnimator();
		}		
	};
	private Runnable mUpdateAnimatorTask = new Runnable() {
		@Override
		public void run() {
			if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) {
				if (mSongStudio != null && (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)
						 && mAudioEigen != null) {
					long miliseconds = mSongStudio.getCurrentPlaybackTime();
					ULog.d("RecordMusicFragmentupdateAnimator","eigen getAt: " + mAudioEigen.getAt(miliseconds));
					// 2: both singing, 0: initiator only, 1: me only, 3: neither
					int status = 0;
					
					// Holdover: each detection reloads 20 ticks, and each silent tick spends one
					// while still counting as singing. At the 100 ms repost below, 20 ticks keep a
					// voice "on" for about 2 s after it stops, so brief breaths don't flip the
					// status.
					boolean isMeink = mSongStudio.isSinging();
					if (isMeink) {
						mEmbracerDelayCount = 20;
					} else if (mEmbracerDelayCount > 0) {
						--mEmbracerDelayCount;
						isMeink = true;
					}
					
					// The initiator's part is judged from the eigen data over the half second
					// ending at the current playback time. It gets the same 20-tick holdover as
					// the local singer.
					boolean isSpink = mAudioEigen.hasTone(miliseconds - 500, miliseconds,70);
					if (isSpink) {
						mInitiatorDealyCount = 20;
					} else {
						if (mInitiatorDealyCount > 0) {
							--mInitiatorDealyCount;
							isSpink = true;
						}
					}
					
					if (isSpink) {
						if (isMeink) {
							status = 2;
						} else {
							status = 0;
						}
					} else {
						if (isMeink) {
							status = 1;
						} else {
							status = 3;
						}
					}
					updateAnimator(status);
				}
				// This task reschedules itself on mBackHander every 100 ms only while the state is
				// VideoInvite_VideoHe. Once the state changes, the chain ends and has to be posted
				// again to resume.
				if (mBackHander != null) {
					mBackHander.postDelayed(this, 100);
				}
			}
			
		}
		
	};
	private int mLastBeautiful = 0;
	
	// Built without an explicit Looper, so it binds to the thread that constructs the fragment.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STATUS_UPDATE_LYRC: { // 歌词更新
				updateSchedule();
			}
				break;
			case RECORD_FINISH: {

				try{
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}

					if (dialog != null ) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
					}
	
					// The finish listener is cleared first so the studio does not report
					// completion again while the next screen is pushed.
					mSongStudio.setOnFinishListener(null);
					mSongStudio.song = mSong;
					// When cloning is unsupported, mixedSong shares the same object as mSong.
					try {
						mSongStudio.mixedSong = (Song) mSong.clone();
					} catch (CloneNotSupportedException e) {
						mSongStudio.mixedSong = mSong;
					}
					mSongStudio.mixedSong = changeSongStatus(mSongStudio.mixedSong);
					ULog.d("RecordMusicFragment","mSongStudioSong: " + mSongStudio.mixedSong + "; isinvite: " + mSongStudio.mixedSong);
					// The cut range and line range are written onto the object returned by
					// changeSongStatus, after the status change.
					mSongStudio.mixedSong.cut_start_time = startTime;
					mSongStudio.mixedSong.cut_end_time = endTime;
					mSongStudio.mixedSong.startLine = startLine;
					mSongStudio.mixedSong.endLine = endLine;
					mSongStudio.mixedSong.lyricContent = lyricContent;
					// The next screen depends on the studio type; a studio that is neither type
					// pushes nothing.
					if (mSongStudio != null
							&& mSongStudio instanceof SongStudio) {
						RecordMakeFragment fra = new RecordMakeFragment(
								(SongStudio) mSongStudio);
	
						KShareUtil.push(getActivity(), fra, R.id.hot_frag);
					} else if (mSongStudio instanceof LocalVideoSongStudio) {
						RecordVideoMakeFragment fra = new RecordVideoMakeFragment(
								(LocalVideoSongStudio) mSongStudio);
						fra.isAddVideo = isAddVideo;
						KShareUtil.push(getActivity(), fra, R.id.hot_frag);
					}

				}catch (Exception e)
				{

				}

			}
				break;
			case STATUS_ERROR_NOT_ALLOW: // 录制权限异常
				showException(getActivity(),
						R.string.record_not_allow_alert_info);
				break;
			case STATUS_ERROR_USED: // 录音被占用
				showException(getActivity(),
						R.string.record_exception_exit_alert_info);
				break;
			case STATUS_ERROR_MIC_INIT: // 初始化录音失败
				showException(getActivity(),
						R.string.record_exception_error_init);
				break;
			case STATUS_ERROR_VIDEO_NOT_ALLOW: // 摄像头权限异常
				CameraUtil.showException(getActivity(),
						R.string.record_camera_not_allow_alert_info, true);
				break;
			case 4002: {
				if (tongingPopupWindow != null) {
					tongingPopupWindow.dismissAudioProcess();
				}
			}
				break;
			case 4003: { // 更新歌名
				updateSwitcherText();
			}
				break;
			case 6000: { // changeface
				// A freshly loaded list wins over the cache.
				if (changeFaceList != null) {
					updaDataChangeFace(changeFaceList.content.result);
				} else if (mChangefaceCache != null) {
					updaDataChangeFace(mChangefaceCache.content.result);
				}
			}
				break;
			default:
				break;
			}
		}
	};

	private AudioEigen mAudioEigen = null;

	public boolean isFinish = false;
	private int showNum = 0;
	
	// Drag-scroll steps. Each case reposts itself every 200 ms while isDown or isUp holds and
	// moves by 10 px, about 50 px per second. 1 and 2 move the bottom handle, 4 and 5 the top, 3
	// and 6 both. The handles stay at least minHeight apart and inside ll_main.
	Handler mHandler_Intercept = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isDown) {
					mHandler_Intercept.sendEmptyMessageDelayed(1, 200);
					// Stops once the bottom handle would pass ll_main's height minus its own
					// height.
					if (rl_bottom.getY()+10 < ll_main.getMeasuredHeight()-rl_bottom.getHeight()) {
						sc.smoothScrollBy(0, 10);
						rl_bottom.setY(rl_bottom.getY()+10);
						setItemTextColor((int)rl_top.getY(), (int)rl_bottom.getY());
					}
				}
				
				break;
				
			case 2:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(2, 200);
					if (rl_bottom.getY() > minHeight) { 
						sc.smoothScrollBy(0, -10);
						if (rl_bottom.getY() - rl_top.getY() > minHeight) {
							rl_bottom.setY(rl_bottom.getY() - 10);
							setItemTextColor((int)rl_top.getY(), (int)rl_bottom.getY());
						}
					}

				}
				
				break;
				
			case 3:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(3, 200);
					sc.smoothScrollBy(0, -10);
					if (rl_bottom.getY() > minHeight && rl_bottom.getY() - rl_top.getY() >=minHeight) {
						rl_top.setY(rl_top.getY() - 10);
						rl_bottom.setY(rl_bottom.getY() - 10);
						setItemTextColor((int)rl_top.getY(), (int)rl_bottom.getY());
					}
				}
				
				break;
				
			case 4:
				if (isDown) {
					mHandler_Intercept.sendEmptyMessageDelayed(4, 200);
					if ((rl_top.getY()+minHeight+10) <= ll_main.getMeasuredHeight()) {
						sc.smoothScrollBy(0, 10);
						if (rl_bottom.getY() - rl_top.getY() > minHeight) { 
							rl_top.setY(rl_top.getY() + 10);
							setItemTextColor((int)rl_top.getY(), (int)rl_bottom.getY());
						}
					}
						
				}
				
				break;
			
			case 5:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(5, 200);
					sc.smoothScrollBy(0, -10);
					// Keeps the top handle at least 10 px from the top.
					if (rl_top.getY() > 10) {
						rl_top.setY(rl_top.getY() - 10);
						setItemTextColor((int)rl_top.getY(), (int)rl_bottom.getY());
					}
				}
				
				break;
				
			case 6:
				if (isDown) {
					mHandler_Intercept.sendEmptyMessageDelayed(6, 200);
					sc.smoothScrollBy(0, 10);
					if ((rl_top.getY()+minHeight+10) < ll_main.getMeasuredHeight() && rl_bottom.getY()+rl_bottom.getHeight()<ll_main.getMeasuredHeight()) {
						rl_bottom.setY(rl_bottom.getY() + 10);
						rl_top.setY(rl_top.getY() + 10);
						setItemTextColor((int)rl_top.getY(), (int)rl_bottom.getY());
					}
				}
				
				break;

			default:
				break;
			}
		};
	};

	private boolean bigEye = false;
	private boolean isfristRerecording = true;

	private int offset = 0;
	private int scrollViewWidth = 0;
	public boolean isSearchBreak = false;
	private int newfuNum = 0;
	private int dayanNum = 0;
	private int shoulianNum = 0;
	private int cheekNum = 0;
	private int jawNum = 0;
	private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {
		@Override
		public void requestFinished(KHttpRequest httpRequest) {
			byte[] bs = httpRequest.getResponseData();

			try {
				String lyricNetContent = new String(bs, 0, bs.length, "UTF-8");
				ULog.i("RecordMusicFragment", lyricNetContent);
				// Empty net lyric text is dropped without a message.
				if (!TextUtils.isEmpty(lyricNetContent)) {
					initNetLyric(lyricNetContent);
				}
			} catch (UnsupportedEncodingException e) {
			}
		}
	};

	private RecorderGiveUpReceiver mGiveUpReceiver = null;
	private boolean isHeadPhone = false;
	private boolean isFirstCheckHeadPhone = true;
    
    // 隐藏耳机提示
    Runnable mRunnable  = new Runnable() {
		
		@Override
		public void run() {
			if(headsetNoticeView != null){
				headsetNoticeView.setVisibility(View.GONE);
			}
		}
	};

	boolean isDownloadFail = false;
	boolean needDownload = true;
	int progress = 0;

	private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {
		@Override
		public void onRequestFailed(RequestObj rObj) {
			tipReDownload(rObj);
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			// Only song-info replies feed the change-face data; other keys are ignored.
			if (rObj.getAPIKey() == APIKey.APIKey_FanChang_Info || rObj.getAPIKey() == APIKey.APIKey_Song_Info) {
				mChangeFaceSong = (Song) rObj;
				initDataChangeFace();
				tipReDownload(rObj);
			}
		}
	};

	// 录制提示语
	String[] data = new String[] { "佩戴耳机可以减少杂音",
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
			"合唱互动乐趣多，快邀请好友加入合唱吧！" };
	private int i = 0;
	private List<String> mList_Song = new ArrayList<String>();
}
