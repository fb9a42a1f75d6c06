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

@SuppressLint({"ValidFragment", "NewApi"})
public class RecordMusicFragmentNoEffect extends Fragment implements
		View.OnClickListener, KalaOKLyricView.SeekToCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private ChangeFaceList changeFaceList;
	private ProgressLoadingDialog dialog;
	public long startTime;
	public long endTime;
	public int startLine = -1;
	public int endLine = -1;
	public BaseSongStudio mSongStudio = null;
	private boolean mShowNetLyric = false;
	public boolean isAddVideo;
	public boolean isShowJieGe = true;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private boolean countDowning = false;
	protected boolean isVisible = true;
	private final int STATUS_UPDATE_LYRC = 3006;
	private final int RECORD_FINISH = 3008;
	private final int STATUS_ERROR_NOT_ALLOW = 5002;
	private final int STATUS_ERROR_USED = 5003;
	private final int STATUS_ERROR_MIC_INIT = 5004;
	private final int STATUS_ERROR_VIDEO_NOT_ALLOW = 5005;
	private boolean isFirstCheckHeadPhone = true;

	private RelativeLayout rl_top, rl_bottom;
	private LinearLayout ll_main;
	private ScrollView sc;
	private RecordSongStatus mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;

	private TextView headsetNoticeView;
	private TextView mTimerText = null;
	public boolean isReRecord;
	private long totalTime = 0;
	private Song mSong = null;
	protected String lyricContent;
	private TongingPopupWindow tongingPopupWindow;

	private String songUrl = null;
	private float scale = 0.000f;
	private BeautifulFilter mBeautiful = null;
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
	private FastImageProcessingPipeline mPipeline = null;
	private int mLastBeautiful = 0;
	ACFaceResourceHelper mFaceResourceHelper = new ACFaceResourceHelper();
	private Song mChangeFaceSong;
	private ChangeFaceList mChangefaceCache;
	private long changeTime = 0;
	private boolean isChanging = false;
	private boolean isFirstChangeIcon = true;
	public boolean isFinish;
	private boolean mUseFaceShape = true;
	private String mLastFaceId = null;
	long duration = 0;
	private AudioEigen mAudioEigen = null;

	// Runs every 50 ms on the UI handler and always reposts itself, so it keeps ticking until the
	// callbacks are removed. The schedule only advances while recording or paused, but the
	// animator queue is polled on every tick.
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (mSongStudio != null
					&& (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)) {
				updateSchedule();
			}
			mHandler.postDelayed(this, 50);
			PollAndPlayAnimator();
		}
	};
	private int mEmbracerDelayCount = -1;
	private int mInitiatorDealyCount = -1;
	// status: 0 only the initiator sings, 1 only the embracer, 2 both, 3 neither
	private Runnable mUpdateAnimatorTask = new Runnable() {
		public void run() {
			// The loop lives only in this mode: if the status changes, or mBackHander is null, it
			// stops reposting and must be posted again to resume.
			if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) {
				if (mSongStudio != null
						&& (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)
						&& mAudioEigen != null) {
					long miliseconds = mSongStudio.getCurrentPlaybackTime();
					ULog.d("RecordMusicFragmentupdateAnimator",
							"eigen getAt: " + mAudioEigen.getAt(miliseconds));
					boolean embracerSinging = mSongStudio.isSinging();
					// Hold-over: the check runs every 100 ms and the count is reset to 20 on each
					// detected note, so "singing" stays true for about 2 s (20 × 100 ms) after the
					// voice stops. This keeps the animation from flickering between short gaps.
					if (embracerSinging) {
						mEmbracerDelayCount = 20;
					} else if (mEmbracerDelayCount > 0) {
						embracerSinging = true;
						mEmbracerDelayCount--;
					}
					// Looks back over the last 500 ms of the accompaniment's eigen data, with the
					// same 20-tick hold-over as the live voice.
					boolean initiatorTone = mAudioEigen.hasTone(miliseconds - 500, miliseconds, 70);
					if (initiatorTone) {
						mInitiatorDealyCount = 20;
					} else if (mInitiatorDealyCount > 0) {
						initiatorTone = true;
						mInitiatorDealyCount--;
					}
					int status;
					if (initiatorTone) {
						if (embracerSinging) {
							status = 2;
						} else {
							status = 0;
						}
					} else {
						if (embracerSinging) {
							status = 1;
						} else {
							status = 3;
						}
					}
					updateAnimator(status);
				}
				if (mBackHander != null) {
					mBackHander.postDelayed(this, 100);
				}
			}
		}
	};
	private boolean canRealTime = true;

	// A null song is replaced by a placeholder with a fixed lyric path. songUrl is still null when
	// this runs, so fileURL stays null.
	public RecordMusicFragmentNoEffect(Song song) {
		mSong = song;
		if (mSong == null) {
			mSong = new Song();
			mSong.fileURL = songUrl;
			mSong.lyric_path = "http://lyrics.example/lrcx/150/250/39550.lrcx";
		}
		ULog.d("RecordFragmentActivity", "new fragment");
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case STATUS_UPDATE_LYRC:
				updateSchedule();
				break;
			case RECORD_FINISH:
				try {
					if (getActivity() != null && !getActivity().isFinishing()) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}

						// The finish listener is detached first so that a second finish callback
						// cannot push the next screen twice.
						mSongStudio.setOnFinishListener(null);
						mSongStudio.song = mSong;
						// mixedSong is normally a copy. If cloning fails it is the same object as
						// mSong, and the fields set below then change mSong as well.
						try {
							mSongStudio.mixedSong = (Song) mSong.clone();
						} catch (CloneNotSupportedException e) {
							mSongStudio.mixedSong = mSong;
						}
						// changeSongStatus runs before the cut range and lyric are written, so
						// those values are applied to whatever object it returns.
						mSongStudio.mixedSong = changeSongStatus(mSongStudio.mixedSong);
						ULog.d("RecordMusicFragment", "mSongStudioSong: "
								+ mSongStudio.mixedSong + "; isinvite: "
								+ mSongStudio.mixedSong);

						mSongStudio.mixedSong.cut_start_time = startTime;
						mSongStudio.mixedSong.cut_end_time = endTime;
						mSongStudio.mixedSong.startLine = startLine;
						mSongStudio.mixedSong.endLine = endLine;
						mSongStudio.mixedSong.lyricContent = lyricContent;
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

					}
				} catch (Exception e) {

				}
				break;
			case STATUS_ERROR_MIC_INIT:
				showException(getActivity(), R.string.record_exception_error_init);
				break;
			case STATUS_ERROR_USED:
				showException(getActivity(), R.string.record_exception_exit_alert_info);
				break;
			case STATUS_ERROR_NOT_ALLOW:
				showException(getActivity(), R.string.record_not_allow_alert_info);
				break;
			case STATUS_ERROR_VIDEO_NOT_ALLOW:
				CameraUtil.showException(getActivity(), R.string.record_camera_not_allow_alert_info, true);
				break;
			case 6000:
				// A freshly fetched list takes priority over the cached one. If both are null,
				// nothing is updated.
				if (changeFaceList != null) {
					updaDataChangeFace(changeFaceList.content.result);
				} else if (mChangefaceCache != null) {
					updaDataChangeFace(mChangefaceCache.content.result);
				}
				break;

			case 4003:
				updateSwitcherText();
				break;
			case 4002:
				if (tongingPopupWindow != null) {
					tongingPopupWindow.dismissAudioProcess();
				}
				break;
			default:
				break;
			}
		}
	};
	private int showNum = 0;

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

	private int error_num = 0;
	private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {

		@Override
		public void requestFinished(KHttpRequest httpRequest) {
			byte[] bs = httpRequest.getResponseData();
			try {
				String lyricNetContent = new String(bs, 0, bs.length, "UTF-8");
				ULog.i("RecordMusicFragment", lyricNetContent);
				// An empty response is ignored, so any lyric already shown stays in place.
				if (!TextUtils.isEmpty(lyricNetContent)
						) {
					initNetLyric(lyricNetContent);
				}
			} catch (UnsupportedEncodingException e) {

			}

		}
	};

	private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {

		@Override
		public void requestFinished(KHttpRequest httpRequest) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			byte[] bs = httpRequest.getResponseData();
			// Only the first lyric that arrives is applied. Later responses are dropped once
			// lyricContent is set.
			if (TextUtils.isEmpty(lyricContent) && mSong != null) {
				ULog.d("ACDec", String.format("downloadlyric: %d, %d, %d", bs[0], bs[1], bs[2]));
				// Encoded lyrics go through ACDec; all others are read as UTF-8.
				if (mSong.isEncode()) {
					lyricContent = ACDec.decodeLyric(bs);
				} else {
					try {
						lyricContent = new String(bs, 0, bs.length, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String eigenFile = null;

				// The eigen file URL is passed only when the eigen song info has already loaded;
				// otherwise null is passed.
				if (mEigenFile != null) {
					eigenFile = mEigenFile.eigenFileUrl;
				}

				boolean isSuccess = LyricManager.getInstance().setCurrentLyric(
						lyricContent, eigenFile);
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
			// The first two failures retry the download. The third gives up, shows an error that
			// depends on whether the status was 404, and falls back to the net lyric.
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

				ULog.d("RecordMusicFragment",
						"getLyricError: " + httpRequest.getErrno());
				if (mSong != null) {
					getLyricNet(mSong.getNetLyrc());
				}
			}
		}
	};

	private RecorderGiveUpReceiver mGiveUpReceiver = null;

	private boolean isHeadPhone = false;

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (headsetNoticeView != null) {
				headsetNoticeView.setVisibility(View.GONE);
			}
		}
	};

	boolean isDownloadFail = false;

	boolean needDownload = true;

	int progress = 0;

	// 获取特征值文件
	private Song mEigenFile = null;

	private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {
		@Override
		public void onRequestFailed(RequestObj rObj) {
			tipReDownload(rObj);
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			// Only song and FanChang info responses are handled here, because only those can be
			// cast to Song.
			if (rObj.getAPIKey() == APIKey.APIKey_FanChang_Info
					|| rObj.getAPIKey() == APIKey.APIKey_Song_Info) {

				mChangeFaceSong = (Song) rObj;
				initDataChangeFace();
				tipReDownload(rObj);

			}
		}
	};

	String[] data = { "佩戴耳机可以减少杂音", "用湿纸巾包裹麦克风可以防止喷麦",
			"唱歌前先清清嗓子、哼哼音符，可以放松声带", "为获得最佳音质，演唱时请使用耳机",
			"在房间演唱，能结识更多朋友", "在房间演唱，可以升级更快", "加入合唱时，蓝色的歌词表示对方已唱过",
			"分享歌曲时参加活动，可以更快地升级", "分享作品，让更多爱唱歌的人认识你吧",
			"分享的作品如果很受欢迎，会上榜的哦", "歌曲配上美丽的封面图片会吸引更多人来听",
			"录制视频时，暂停后继续可重录上句", "合唱互动乐趣多，快邀请好友加入合唱吧！" };
	int i = 0;
	private List<String> mList_Song = new ArrayList<String>();

	// Smallest allowed distance, in pixels, between the top and bottom bars.
	private int minHeight = 120;
	private int textItemHeight = 120;
	private int imageItemHeight = 120;
	private boolean isDown = false;
	private boolean isUp = false;
	// While a direction is held, repeats every 200 ms: scrolls and moves the top/bottom bars
	Handler mHandler_Intercept = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				if (isDown) {
					// Each case reposts itself before checking its bounds. The loop keeps running
					// at the limit until isDown or isUp is cleared; it just stops moving the bars.
					mHandler_Intercept.sendEmptyMessageDelayed(1, 200);
					// Case 1 moves the bottom bar down 10 px per tick, but only while it stays
					// inside ll_main.
					if (rl_bottom.getY() + 10 < ll_main
							.getMeasuredHeight() - rl_bottom.getHeight()) {
						sc.smoothScrollBy(0, 10);
						rl_bottom.setY(rl_bottom.getY() + 10);

						setItemTextColor((int) rl_top.getY(),
								(int) rl_bottom.getY());
					}

				}

				break;
			case 2:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(2, 200);

					// Case 2 moves the bottom bar up, but only while the gap above the top bar is
					// larger than minHeight.
					if (rl_bottom.getY() > minHeight) {

						sc.smoothScrollBy(0, -10);

						if ((rl_bottom.getY() - rl_top.getY()) > minHeight) {
							rl_bottom.setY(rl_bottom.getY() - 10);

							setItemTextColor((int) rl_top.getY(),
									(int) rl_bottom.getY());
						}

					}

				}

				break;
			case 3:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(3, 200);

					// Case 3 moves both bars up together. The view scrolls even when the bars
					// cannot move.
					sc.smoothScrollBy(0, -10);

					if (rl_bottom.getY() > minHeight) {
						if ((rl_bottom.getY() - rl_top.getY()) >= minHeight) {
							rl_top.setY(rl_top.getY() - 10);
							rl_bottom.setY(rl_bottom.getY() - 10);

							setItemTextColor((int) rl_top.getY(),
									(int) rl_bottom.getY());
						}
					}

				}

				break;
			case 4:
				if (isDown) {
					mHandler_Intercept.sendEmptyMessageDelayed(4, 200);

					// Case 4 moves the top bar down, keeping the gap to the bottom bar larger than
					// minHeight.
					if (rl_top.getY() + minHeight + 10 <= ll_main
							.getMeasuredHeight()) {
						sc.smoothScrollBy(0, 10);
						if (rl_bottom.getY() - rl_top.getY() > minHeight) {

							rl_top.setY(rl_top.getY() + 10);

							setItemTextColor((int) rl_top.getY(),
									(int) rl_bottom.getY());
						}

					}

				}

				break;
			case 5:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(5, 200);

					sc.smoothScrollBy(0, -10);

					// Case 5 moves the top bar up and stops 10 px from the top.
					if (rl_top.getY() > 10) {
						rl_top.setY(rl_top.getY() - 10);
						setItemTextColor((int) rl_top.getY(),
								(int) rl_bottom.getY());
					}

				}

				break;
			case 6:
				if (isDown) {

					mHandler_Intercept.sendEmptyMessageDelayed(6, 200);

					sc.smoothScrollBy(0, 10);

					// Case 6 moves both bars down together until the bottom bar reaches the bottom
					// of ll_main.
					if (rl_top.getY() + minHeight + 10 < ll_main
							.getMeasuredHeight()) {
						if (rl_bottom.getY() + rl_bottom.getHeight() < ll_main
								.getMeasuredHeight()) {
							rl_bottom.setY(rl_bottom.getY() + 10);
							rl_top.setY(rl_top.getY() + 10);

							setItemTextColor((int) rl_top.getY(),
									(int) rl_bottom.getY());
						}
					}

				}

				break;
			default:
				break;
			}
		};
	};

}
