package cn.symetix.gallavia.record;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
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
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.acface.FaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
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

public class RecordMusicFragment extends Fragment implements View.OnClickListener, LyricRender.SeekToCallback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private final int LOTTIE_WIDTH = 375;
	private final int LOTTIE_HEIGHT = 280;
	public GLScoreView mScoreView;
	private final int STATUS_UPDATE_LYRC = 3006;
	private final int RECORD_FINISH = 3008;
	
	private final int STATUS_ERROR_NOT_ALLOW = 5002;
	private final int STATUS_ERROR_USED = 5003;
	private final int STATUS_ERROR_MIC_INIT = 5004;
	private final int STATUS_ERROR_VIDEO_NOT_ALLOW = 5005;
	private RelativeLayout rl_top, rl_bottom;
	private ScrollView sc;
	private LinearLayout ll_main;
	private ProgressLoadingDialog dialog;
	
	private TongingPopupWindow tongingPopupWindow;
	private RecordSongStatus mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
	private TextView mTimerText = null;
	private TextView headsetNoticeView;
	private long totalTime = 0;
	private Song mSong = null;
	private String songUrl = null;
	public BaseSongStudio mSongStudio = null;
	private boolean mShowNetLyric = false;
	public boolean isReRecord = false;
				
	private FaceHelperFaceImpl mFaceHelperImpl = null;
	private float scale = 0.0f;
	private boolean show;
	private int pitchCrypt;

	public boolean isShowJieGe = true;
	public Song mReRecordSong = null;

	private BeautifulFilter mBeautiful = null;
	private ACFaceShapeFilter mFaceShapeFilter = null;
	private FaceShapeFilter mNomalFaceShapeFilter = null;
	private View selectedFilterView = null;

	private float mCurrentSplit = 0.5f;
	private float mEndSplit = 0.25f;
	private boolean isCycle = true;
	private boolean isMidStop = false;
	private float SPLIT_GAP = 0.01f;
	private HandlerThread mBackHanderThread = null;
	private Handler mBackHander = null;
	private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators = new ConcurrentLinkedQueue<SplitValueAnimator>();
	private SplitValueAnimator mCurrentAnimator = null;
	private int mLastAnimatorStatus = 0;
	private int mSplitStatus = 0;
	private long mNewStatusBegin = 0;
	private int UPDATA_DELAY = 300;

	private long changeTime = 0;
	private boolean isChanging = false;
	private boolean isFirstChangeIcon = true;
	private boolean mUseFaceShape = true;
	private boolean countDowning = false;
	protected boolean isVisible = true;
	
	private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {
		@Override
		public void requestFinished(KHttpRequest request) {
			byte[] data = request.getResponseData();
			try {
				String lyric = new String(data, 0, data.length, "UTF-8");
				ULog.i("RecordMusicFragment", lyric);
				// An empty body is ignored, so an existing lyric is never replaced by nothing.
				if (!TextUtils.isEmpty(lyric)) {
					initNetLyric(lyric);
				}
			} catch (UnsupportedEncodingException e) {
			}
		}
	};

	private FastImageProcessingPipeline mPipeline = null;
	private int mLastBeautiful = 0;
	
	ACFaceResourceHelper mFaceResourceHelper = new ACFaceResourceHelper();
	
	public RecordMusicFragment() {
	}
	private boolean hasInitVideoConfig = false;
	/**
	 * Copied into the mixed song when recording finishes.
	 */
	public int startLine = -1,endLine = -1;
	
	// hecheng音乐效果动画
	private AudioEigen mAudioEigen = null;
	/**
	 * Reposts itself every 50 ms on mHandler, so it keeps running until removed from that handler.
	 * The schedule only advances while recording or paused, but the split animator queue is polled
	 * on every tick.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if (mSongStudio != null
					&& (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)) {
				updateSchedule();
			}
			mHandler.postDelayed(this, 50);
			PollAndPlayAnimator();
		}
	};

	/**
	 * -1 means no hold has started yet. Any value of 0 or less reports silence.
	 */
	private int mEmbracerDelayCount = -1;
	private int mInitiatorDealyCount = -1;

	/**
	 * Polls every 100 ms on mBackHander, and only in the VideoInvite_VideoHe state. The early
	 * return does not repost, so any other state ends the loop, as does a null mBackHander.
	 */
	private Runnable mUpdateAnimatorTask = new Runnable() {
		@Override
		public void run() {
			if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe) {
				return;
			}
			// 合歌时播放动画更新
			if (mSongStudio != null
					&& (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)) {

				if (mAudioEigen != null) {
					long timestamp = mSongStudio.getCurrentPlaybackTime();
					ULog.d("RecordMusicFragmentupdateAnimator", "eigen getAt: " + mAudioEigen.getAt(timestamp));
					boolean hasEmbracerPlaying = mSongStudio.isSinging();
					// A detected voice sets a hold of 20 ticks, about 2 seconds at 100 ms per
					// tick. Each silent tick counts it down and still reports singing, which keeps
					// the animation from flickering on short pauses.
					if (hasEmbracerPlaying) {
						mEmbracerDelayCount = 20;
					} else if (mEmbracerDelayCount > 0) {
						mEmbracerDelayCount--;
						hasEmbracerPlaying = true;
					}

					// The initiator counts as singing if the eigen data shows a tone above 70 in
					// the last 500 ms, for example 9500 to 10000 ms at a playback time of 10000.
					boolean hasInitiatorPlaying = mAudioEigen.hasTone(timestamp - 500, timestamp, 70);
					if (hasInitiatorPlaying) {
						mInitiatorDealyCount = 20;
					} else if (mInitiatorDealyCount > 0) {
						mInitiatorDealyCount--;
						hasInitiatorPlaying = true;
					}

					// 0: 仅发起者, 1: 仅加入者, 2: 同时演唱, 3: 都没有声音
					int status = 0;
					if (hasInitiatorPlaying && !hasEmbracerPlaying) {
						status = 0;
					} else if (!hasInitiatorPlaying && !hasEmbracerPlaying) {
						status = 3;
					} else {
						status = 1;
						if (hasInitiatorPlaying && hasEmbracerPlaying) {
							status = 2;
						}
					}
					updateAnimator(status);
				}
			}

			if (mBackHander != null) {
				mBackHander.postDelayed(this, 100);
			}
		}
	};

	private boolean canRealTime = true;
	private int showNum = 0;
	public boolean isFinish = false;
	boolean isSeeking = false;
	private boolean bigEye = false;
	private boolean isfristRerecording = true;
	private int newfuNum = 0;
	private int dayanNum = 0;
	private int shoulianNum = 0;
	private int cheekNum = 0;
	private int jawNum = 0;
	private int error_num = 0;
	private int pitchRequestCount = 0;
	long duration = 0;// 合歌时长
	long recordmillseconds = 0;//录制时长
	public boolean isAddVideo;
	public long startTime;
	public long endTime;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment. The
	 * lyric, error and finish messages are handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STATUS_UPDATE_LYRC:
				RecordMusicFragment.this.updateSchedule();
				
				break;
			// Bails out if the activity is gone or finishing. Any exception in this block is
			// swallowed, so a failure here silently skips the push to the next fragment.
			case RECORD_FINISH:{
				try {
					if (getActivity() == null) {
						return;
					}
					if (getActivity().isFinishing()) {
						return;
					}
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
					RecordMusicFragment.this.mSongStudio.setOnFinishListener(null);
					RecordMusicFragment.this.mSongStudio.song = mSong;
					try {
						// The clone lets later edits to mixedSong leave mSong untouched. If
						// cloning fails, both names refer to one object and every edit below also
						// changes mSong.
						RecordMusicFragment.this.mSongStudio.mixedSong = (Song)mSong.clone();
					} catch (CloneNotSupportedException e) {
						RecordMusicFragment.this.mSongStudio.mixedSong = mSong;
					}

					RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "end"));
					if(!isAddVideo){
						RecordMusicFragment.this.mSongStudio.mixedSong.sentenceScore = mScoreView.getSentenceScore();
						mSong.score = mSong.heChangScore;
					}
					// changeSongStatus may return a different object, so the score, cut times,
					// lines and lyric must be set after this call to land on the stored song.
					RecordMusicFragment.this.mSongStudio.mixedSong = changeSongStatus(mSongStudio.mixedSong);
					ULog.d("RecordMusicFragment","mSongStudioSong: " + mSongStudio.mixedSong + "; isinvite: " + mSongStudio.mixedSong);
					RecordMusicFragment.this.mSongStudio.mixedSong.score = mScoreView.getUserScore();
					RecordMusicFragment.this.mSongStudio.mixedSong.cut_start_time = startTime;
					RecordMusicFragment.this.mSongStudio.mixedSong.cut_end_time = endTime;
					RecordMusicFragment.this.mSongStudio.mixedSong.startLine = startLine;
					RecordMusicFragment.this.mSongStudio.mixedSong.endLine = endLine;
					RecordMusicFragment.this.mSongStudio.mixedSong.lyricContent = lyricContent;

					// Only SongStudio and LocalVideoSongStudio lead to a make screen. Any other
					// studio type pushes nothing.
					if (RecordMusicFragment.this.mSongStudio != null && RecordMusicFragment.this.mSongStudio instanceof SongStudio) {
						RecordMakeFragment makeFragment = new RecordMakeFragment((SongStudio) RecordMusicFragment.this.mSongStudio);
						KShareUtil.push(getActivity(), makeFragment, R.id.hot_frag);
					}else if(RecordMusicFragment.this.mSongStudio instanceof LocalVideoSongStudio){
						RecordVideoMakeFragment videofragment = new RecordVideoMakeFragment((LocalVideoSongStudio) RecordMusicFragment.this.mSongStudio);
						videofragment.isAddVideo = isAddVideo;
						videofragment.setTotalTime(recordmillseconds);
						KShareUtil.push(getActivity(), videofragment, R.id.hot_frag);
					}
				} catch (Exception e) {
				} 
				break;
			}
			case STATUS_ERROR_MIC_INIT:
				showException(getActivity(), R.string.record_exception_error_init);
				break;
			case STATUS_ERROR_NOT_ALLOW:
				showException(getActivity(), R.string.record_not_allow_alert_info);
				break;
			case STATUS_ERROR_USED:
				showException(getActivity(), R.string.record_exception_exit_alert_info);
				break;
			case STATUS_ERROR_VIDEO_NOT_ALLOW:
				CameraUtil.showException(getActivity(), R.string.record_camera_not_allow_alert_info, true);
				break;
			case 4002:
				if(tongingPopupWindow != null){
					tongingPopupWindow.dismissAudioProcess();
				}
				break;
			case 4003:
				updateSwitcherText();
				break;
			case 6009:
				jumpHeader(false);
				break;
			case 6010:
				mixVideoChange((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	protected String lyricContent;
	private OnKHttpRequestListener mPitchListener = new OnKHttpRequestListener() {
		@Override
		public void requestFinished(KHttpRequest request) {
			ULog.out("mPitchListener.requestFinished");
			ULog.out("mPitchListener.isCache:" + request.isCache());
			if (getActivity() ==null || getActivity().isFinishing()) {
				return;
			}
			byte[] data = request.getResponseData();
			String buffer = "";
			final String finalPitchContent;
			if (mSong == null) {
				return;
			}
			// A pitchCrypt of 1 means the payload goes through ACDec. Otherwise it is read as
			// UTF-8, and an encoding failure leaves the buffer empty.
			if(pitchCrypt == 1) {
				buffer = ACDec.decodeLyric(data);
			} else {
				try {
					buffer = new String(data, 0, data.length, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			ULog.out(buffer);
			finalPitchContent = buffer;
			// A successful download resets the retry budget for later failures.
			pitchRequestCount = 0;
			new Thread(new Runnable() {
				public void run() {
					// Parsing runs off the UI thread. It needs a current lyric with at least one
					// sentence, because the first sentence's start time is the pitch offset.
					final GLScoreView.MusicScoreCriteria pitchs = GLScoreView.parse(finalPitchContent,((Sentence) LyricManager.getInstance().getCurrentLyric().getSentences().get(0)).getTimeStart());
					mSong.pitchContent = finalPitchContent;
					ULog.out("mPitchListener.pitchContent:" + mSong.pitchContent);
					ULog.out("mPitchListener.is_invite:" + mSong.is_invite);
					ULog.out("mPitchListener.is_hechang:" + mSong.is_hechang);
					initScoreDetail(new Runnable() {
						@Override
						public void run() {
							ULog.out("mPitchListener.sentenceScore:" + mSong.sentenceScore);
							mScoreView.attachData(pitchs,LyricManager.getInstance().getCurrentLyric(), mSong.is_invite,mSong.sentenceScore);
							showScoreRecorder();
							mScoreView.show();
							initPitchUi();
						}
					});
				}
			}).start();
		}

		@Override
		public void requestFailed(KHttpRequest request) {
			ULog.out("mPitchListener.requestFailed");
			if (mScoreView.getData() != null) {// 已有音调数据时不再重试
				return;
			}
			pitchRequestCount += 1;
			if (pitchRequestCount < 3) {
				ULog.d("RecordMusicFragment", "mPitchListener.retry: " + pitchRequestCount);
				initPitchData();
			} else {
				Toaster.showShortToast("下载练唱文件失败!");
				if(request.getErrno() == 404) {
					setError("爱唱");
				} else {
					setError("音调文件获取失败...");
				}
			}
		}
	};

	
	long mHeaderTime = 0;
	private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {
		@Override
		public void requestFinished(KHttpRequest request) {
			ULog.out("mLyricListener.requestFinished");
			if (getActivity() ==null || getActivity().isFinishing()) {
				return;
			}
			byte[] data = request.getResponseData();
			// The first response that fills lyricContent wins, and later responses are dropped.
			if (!TextUtils.isEmpty(lyricContent)) {
				return;
			}
			if (mSong == null) {
				return;
			}
			ULog.d("ACDec", String.format("downloadlyric: %d, %d, %d", data[0], data[1], data[2]));
			// Whether to decode with ACDec follows the song's encode flag, not pitchCrypt.
			if(mSong.isEncode()) {
				lyricContent = ACDec.decodeLyric(data);
			}else {
				try {
					lyricContent = new String(data, 0, data.length, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			ULog.out(lyricContent);
			
			String eigenUrl = mEigenFile != null ? mEigenFile.eigenFileUrl : null;
			boolean success = LyricManager.getInstance().setCurrentLyric(lyricContent, eigenUrl);
			// The header jump gets the parse result before the error text is set, whether parsing
			// succeeded or failed.
			jumpHeader(success);
			if (success) {
				setError("");
				bindLyricRender();
			} else {
				setError("歌词获取失败...");
			}

		}

		@Override
		public void requestFailed(KHttpRequest request) {
			ULog.out("mLyricListener.requestFailed");
			error_num += 1;
			if (error_num < 3) {
				ULog.d("RecordMusicFragment", "retry getLyric: " + error_num);
				initLyricData();
			} else {
				if(request.getErrno() == 404) {
					setError("爱唱");
				} else {
					setError("歌词获取失败...");
				}
				ULog.d("RecordMusicFragment", "getLyricError: " + request.getErrno());
				if (mSong != null) {
					getLyricNet(mSong.getNetLyrc());
				}
			}
		}
	};

	private RecorderGiveUpReceiver mGiveUpReceiver = null;

	private boolean isHeadPhone = false;
	
	private boolean isFirstCheckHeadPhone = true;
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(headsetNoticeView != null) {
				headsetNoticeView.setVisibility(View.GONE);
			}
		}
	};

	private int minHeight = 120;
	private int textItemHeight = 120;
	private int imageItemHeight = 120;

	private boolean isDown = false;
	private boolean isUp = false;
	
	boolean isDownloadFail = false;
	boolean needDownload = true;
	int progress = 0;

	String[] data = {"佩戴耳机可以减少杂音","用湿纸巾包裹麦克风可以防止喷麦","唱歌前先清清嗓子、哼哼音符，可以放松声带","为获得最佳音质，演唱时请使用耳机","在房间演唱，能结识更多朋友","在房间演唱，可以升级更快","加入合唱时，蓝色的歌词表示对方已唱过","分享歌曲时参加活动，可以更快地升级","分享作品，让更多爱唱歌的人认识你吧","分享的作品如果很受欢迎，会上榜的哦","歌曲配上美丽的封面图片会吸引更多人来听","录制视频时，暂停后继续可重录上句","合唱互动乐趣多，快邀请好友加入合唱吧！"};
	
	private int i = 0;
	private List<String> mList_Song = new ArrayList<String>();
	
	private Song mEigenFile = null;
	private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {
		@Override
		public void onRequestFailed(RequestObj result) {
			tipReDownload(result);
		}

		@Override
		public void onRequestFinished(RequestObj result) {
			if (result.getAPIKey() == APIKey.APIKey_FanChang_Info
					|| result.getAPIKey() == APIKey.APIKey_Song_Info) {
				tipReDownload(result);
				ULog.i(
						"RecordMusicFragment.SimpleRequestListener.onRequestFinished",
						"result:" + result);
			}
		}
	};
	
	/**
	 * Each case moves the selection by 10 px and reposts itself every 200 ms while isDown or isUp
	 * stays set. Clearing the flag stops the repeat. The scroll view is nudged by the same 10 px
	 * so the moving edge stays in view.
	 */
	Handler mHandler_Intercept = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Moves the bottom bar down, but only while it stays above the bottom of ll_main.
			case 1:
				if(isDown){
					mHandler_Intercept.sendEmptyMessageDelayed(1, 200);
					if(rl_bottom.getY() + 10 < ll_main.getMeasuredHeight() - rl_bottom.getHeight()){
						sc.smoothScrollBy(0, 10);
						rl_bottom.setY(rl_bottom.getY() + 10);
						setItemTextColor((int)rl_top.getY(), (int)rl_bottom.getY());
					}
				}
				break;
			// Moves the bottom bar up, but only while the gap to the top bar stays above
			// minHeight.
			case 2:
				if(isUp){
					mHandler_Intercept.sendEmptyMessageDelayed(2, 200);
					if(rl_bottom.getY()  > minHeight){
						sc.smoothScrollBy(0, -10);
						if(rl_bottom.getY()  - rl_top.getY() > minHeight){
							rl_bottom.setY(rl_bottom.getY() - 10);
							setItemTextColor((int)rl_top.getY(), (int)rl_bottom.getY());
						}
					}
				}
				break;
			// Moves both bars up together, keeping at least minHeight between them.
			case 3:
				if(isUp){
					mHandler_Intercept.sendEmptyMessageDelayed(3, 200);
					sc.smoothScrollBy(0, -10);
					if(rl_bottom.getY()  > minHeight && (rl_bottom.getY()  - rl_top.getY() >= minHeight)){
						rl_top.setY(rl_top.getY() - 10);
						rl_bottom.setY(rl_bottom.getY() - 10);
						setItemTextColor((int)rl_top.getY(), (int)rl_bottom.getY());
					}
				}
				break;
			// Moves the top bar down while the gap to the bottom bar is still above minHeight.
			case 4:
				if(isDown){
					mHandler_Intercept.sendEmptyMessageDelayed(4, 200);
					if(rl_top.getY() + minHeight + 10 <= ll_main.getMeasuredHeight()){
						sc.smoothScrollBy(0, 10);
						if(rl_bottom.getY()  - rl_top.getY() > minHeight){
							rl_top.setY(rl_top.getY() + 10);
							setItemTextColor((int)rl_top.getY(), (int)rl_bottom.getY());
						}
					}
				}
				break;
			// Moves the top bar up, stopping once it is 10 px or less from the top.
			case 5:
				if(isUp){
					mHandler_Intercept.sendEmptyMessageDelayed(5, 200);
					sc.smoothScrollBy(0, -10);
					if(rl_top.getY() > 10){
						rl_top.setY(rl_top.getY() - 10);
						setItemTextColor((int)rl_top.getY(), (int)rl_bottom.getY());
					}
				}
				break;
			// Moves both bars down together until the bottom bar reaches the end of ll_main.
			case 6:
				if(isDown){
					mHandler_Intercept.sendEmptyMessageDelayed(6, 200);
					sc.smoothScrollBy(0, 10);
					if(rl_top.getY() + minHeight + 10 < ll_main.getMeasuredHeight() && rl_bottom.getY() + rl_bottom.getHeight() < ll_main.getMeasuredHeight()){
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
	
}
