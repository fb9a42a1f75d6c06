package cn.symetix.gallavia.record.realtime;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.LottieAnimationUtils;
import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.GLScoreView;

import com.airbnb.lottie.LottieAnimationView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.OnLyricChangeListener;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SyncSongManager;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;

/**
 * description:录音
 */
public class RecordMusicFragment extends BaseRecordFragment implements
		View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, TongingPopupWindow.ICallBack,
		RecordSongStatisticUtil.ICallBack {
	public GLScoreView mScoreView;
	protected boolean isClickRecord;
	public int startLine;
	public int endLine;
	public boolean isStarted() {
		return isStarted;
	}

	AnimatorHelper achievementTextAnimHelper;

	TextView originalText;
	/**
	 * 播放完成
	 */
	public boolean isFinish;
	public long startTime;
	private int mCheckRet;
	private CheckSong mCheckSong;

	private TextView downloadButton;
	public ProgressBar pb;
	public TextView tv_score;
	public TextView tv_achievement;
	private TextView echosetNoticeView;

	public boolean isReRecord;
	public Song mReRecordSong;
	public LottieAnimationView mDownloadAnimation;
	private int pitchCrypt;
	private AcProgressView record_download_progressbar;
	boolean isStarted;
	private boolean hasInitSong;
	private boolean hasInitVideo;
	private Handler mHandler;
	private int i;

	private void songCheckOK(Song song, int ret) {
		// Climax info is taken from the current song before mSong is replaced by the checked one.
		song.mClimaxInfo = mSong.mClimaxInfo;
		mSong = song;
		ULog.d("RecordMusicFragment", "songCheckOK: " + mSong);

		// Runs 300 ms later and does nothing once the activity is gone or finishing.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (getActivity() == null || getActivity().isFinishing())
					return;

				showCoverIfNeeded();

				// For a re-record, media type, line range, cut times, climax data and lyric seek
				// time come from the earlier take.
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
				// One-time setup per view creation. onCreateView resets hasInitSong to false.
				if (!hasInitSong) {
					hasInitSong = true;
					initScoreView();
					startBackHander();
					isClickRecord = false;

				 	checkVideoPermission();
					// 如果是合唱，直接显示录制
					if (mSong.isHeSheng) {
						initSongStatus(mSong);
						initRecordingView(container);
					}else{
						if (isReRecord){
							initSongStatus(mReRecordSong);
							initRecordingView(container);
						} else{
							// 重置上次的特效参数
							RecordFragmentActivity.LAST_FACE_PATH = null;
							RecordFragmentActivity.LAST_MIXVIDEO_ID = null;
							RecordFragmentActivity.LAST_MIXVIDEO_FILTER = null;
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
						// then skipped. The grant callback only starts the video.
						if (!checkPermission(true, new RequestPermissionUtils.PermissionListener() {
							@Override
							public void onPermissionGranted() {
								hasInitVideo = false;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										initVideo();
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

	private void getRecordSong() {

		// Added video needs no accompaniment download and reports success with result 0.
		if (isAddVideo) {
			songCheckOK(mSong, 0);// 视频不需要下载直接使用
		} else {
			mCheckSong = new CheckSong(mSong);
			// Cleared before each check so that a retry shows progress again. Downloading ignores
			// progress after a failure.
			isDownloadFail = false;
			mCheckSong.Check(new CheckSong.CheckSongListener() {

				@Override
				public void preCheck() {
					new SyncSongManager().addSong(mSong);
				}

				@Override
				public void ShouldUpdate() {
				}

				@Override
				public void CheckOk(int ret) {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					songCheckOK(mCheckSong.getRecordSong(), ret);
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
					// The button is turned into a retry button.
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
					downloadButton.setText("下载中 " + record + "%");
					record_download_progressbar.setCurrentCount(record);
				}
			});
		}
	}
	boolean isDownloadFail;
	private void initScoreDetail(Runnable complete) {
		ULog.out("合唱initScoreDetail.start");
		// Only userId and fcid are copied into a separate Song, so the request fills that object.
		// Only sentenceScore is copied back into mSong.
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
				// complete runs on both success and failure, so the caller always continues.
				complete.run();
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				ULog.out("合唱initScoreDetail.failed,call in" + Thread.currentThread().getName());
				complete.run();
			}
		};

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cloneSong.downloadScore();
			}
		});
	}
	private void initScoreView() {
		pitchCrypt = mSong.mCrypt;
		// The grade is cleared only for a fresh solo recording. Added video and chorus keep
		// theirs.
		if (!isAddVideo && !mSong.isHeSheng) {
			mSong.grade = null;
		}
		mScoreView.setFetcher(new GLScoreView.DataFetcher() {
			@Override
			public int acquirePlayTime() {
				if (mSongStudio != null) {
					int time = 0;
					try {
						// The clock fed to the score view starts at the player position. When a
						// start line is set, startTime minus KShareApplication.OFFSET_TIME is
						// added. Then 290 ms come off when not low latency, and another 200 ms
						// over Bluetooth. For example, 10000 ms, not low latency, Bluetooth gives
						// 10000 - 290 - 200 = 9510. The result is clamped at 0. If the read
						// throws, the method returns 0 or the value computed so far.
						time = (int) mSongStudio.getCurrentPlaybackTime();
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
				return mSongStudio != null ? (int) mSongStudio.getCurrentPitch() : 0;
			}
		});

		LyricManager.getInstance().addListener(new OnLyricChangeListener() {
			@Override
			public void onLyricChangge(Lyric lyric) {
				if (lyric != null && mSong != null) {
					// Chorus or invite songs use the chorus pitch data.
					if (mSong.is_hechang || mSong.is_invite) {
						initHeChangPitch();
					} else {
						initPitchData();
					}
				}
			}
		});

		// Live scoring listeners are attached only when the song is not a chorus (isHeSheng).
		if (!mSong.isHeSheng) {
			mScoreView.addScoreListener(new GLScoreView.ScoreListener() {
				private GLScoreView.ScoreListener.Achievement preLevel;

				@Override
				public void onScoreGG(float score, String detail) {
					ULog.out("结束了分数详情:" + detail);
					mSong.sentenceScore = detail;
				}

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

					// The first achievement only seeds preLevel, so no text is shown for it. Text
					// is shown only when the level index rises above preLevel.
					if (preLevel == null) {
						preLevel = achievement;
					}
					boolean moveS = false;
					// SSS returns here, so it skips moveS and leaves preLevel unchanged.
					if (achievement == GLScoreView.ScoreListener.Achievement.SSS) {
						if (achievement.mIndex > preLevel.mIndex) {
							showChievementText(achievement);
						}
						return;
					} else {
						// From S up to below SSS, the marker moves one index past the level. Lower
						// levels keep it at S's index.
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

					// Percent of the total score plus 20, capped at 120. For example, 50 of 100
					// gives 70, and a full score gives 120. A zero totalScore makes the ratio
					// non-finite: a positive score then hits the cap, and 0/0 gives 0.
					double tempTotal = mSong.score * 1.0 / mSong.totalScore * 100;
					int finalScore = (int) (tempTotal + 20);
					finalScore = finalScore > 120 ? 120 : finalScore;

				    pb.setProgress(finalScore);
					tv_score.setText((int) mSong.score + "分");
				}
			});
		}
	}

	private void showChievementText(GLScoreView.ScoreListener.Achievement achievement) {
		tv_achievement.setText("达到了" + achievement.name());
		achievementTextAnimHelper.setInterpolator(new BounceInterpolator());
		achievementTextAnimHelper.updateProp(
				new AnimatorHelper.PropHolder("scaleX", 0f, 1f),
				new AnimatorHelper.PropHolder("scaleY", 0f, 1f),
				new AnimatorHelper.PropHolder("alpha", 0f, 1f)

		);
	}

	private void setOriginal(int status) {
		if (container == null)
			return;
		// A negative configured level falls back to 5. Level 0 shows the button to everyone.
		int level = RecordParams.getInstance().getSupportOriginal();
		if (level < 0) {
			level = 5;
		}
		if (level != 0) {
			// Anonymous or under-level accounts lose the button, and the echo notice shifts 45 dp
			// left to fill the gap.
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
		if (!isAddVideo) {
			originalText.setVisibility(View.VISIBLE);
		}

		if (mSong.isHeSheng) {
			originalText.setVisibility(View.GONE);
		}
		// The echo tip follows the visibility set just above, so these steps must stay in this
		// order.
		updateCloseEchoTip(originalText.getVisibility() == View.VISIBLE);
		// Status 0 means off and 1 means on. -1 disables the button. Any other value leaves its
		// style as it is.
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

	private void checkQuitNeedTurnToWorkListPage() {
		// Added video and chorus set the flag to return to the work list on quit. Every other case
		// clears it.
		if (isAddVideo || mSong.isHeSheng) {
			ISp.BaseSp.getSp(getContext(),TempSp.class).setQuitTurnToWorkList();
		} else {
			ISp.BaseSp.getSp(getContext(),TempSp.class).removeQuitTurnToWorkList();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isFinish = false;
		hasInitSong = false;
		VideoUtils.setCanUseFace(false);
		ViewGroup result = (ViewGroup) inflater.inflate(cn.symetix.gallavia.R.layout.activity_record_v3, null);
		// container must be set before initView and getRecordSong, because later steps look up
		// views through it.
		this.container = result;
		RecordFragmentActivity.initStateBar(result.findViewById(cn.symetix.gallavia.R.id.header_layout));
		ButterKnife.bind(this, result);
		initView();
		getRecordSong();
		checkQuitNeedTurnToWorkListPage();
		return result;
	}

	private boolean show;

}
