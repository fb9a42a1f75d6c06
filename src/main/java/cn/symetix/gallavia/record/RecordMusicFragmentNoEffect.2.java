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
		View.OnClickListener, KalaOKLyricView.SeekToCallback, 
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private ChangeFaceList changeFaceList;
	public long endTime;
	public boolean isAddVideo;
	private LinearLayout ll_main;
	private Song mChangeFaceSong;
	private ChangeFaceList mChangefaceCache;
	private RelativeLayout rl_bottom;
	private RelativeLayout rl_top;
	private ScrollView sc;
	public long startTime;
	private TongingPopupWindow tongingPopupWindow;

	// These what-codes share mHandler with 4002, 4003 and 6000, so all of them must stay distinct.
	private final int STATUS_UPDATE_LYRC = 3006;
	private final int RECORD_FINISH = 3008;
	private final int STATUS_ERROR_NOT_ALLOW = 5002;
	private final int STATUS_ERROR_USED = 5003;
	private final int STATUS_ERROR_MIC_INIT = 5004;
	private final int	STATUS_ERROR_VIDEO_NOT_ALLOW		= 5005;
	private RecordSongStatus		mRecordSongStatus	= RecordSongStatus.AudioOne_AudioOne;
	private TextView mTimerText = null;
	private long totalTime = 0;
	private Song mSong = null;
	private String songUrl = null;
	public BaseSongStudio				mSongStudio			= null;
	private boolean mShowNetLyric = false;

	public boolean isShowJieGe = true;
	private ProgressLoadingDialog dialog;
	private View selectedFilterView = null;

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private float mCurrentSplit = 0.5f;
	private float mEndSplit = 0.25f;
	private boolean isCycle = true;
	private boolean isMidStop = false;
	private float SPLIT_GAP = 0.01f;
	private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators = new ConcurrentLinkedQueue<>();
	private SplitValueAnimator mCurrentAnimator = null;
	private int mLastAnimatorStatus = 0;
	private int mSplitStatus = 0;
	private long mNewStatusBegin = 0;
	private int UPDATA_DELAY = 300;
	private int mLastBeautiful = 0;
	ACFaceResourceHelper mFaceResourceHelper = new ACFaceResourceHelper();
	private long changeTime = 0;
	private boolean isChanging = false;
	private boolean isFirstChangeIcon = true;
	private boolean mUseFaceShape = true;
	private String mLastFaceId = null;
	long duration = 0;

	private AudioEigen mAudioEigen = null;

	// Reposts itself every 50 ms no matter the studio state, so it keeps running until its
	// callbacks are removed from mHandler. The lyric schedule advances only while recording or
	// paused.
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if(mSongStudio != null && (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording ||
					mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused) ) {
				updateSchedule();
			}
			mHandler.postDelayed(this, 50);

			PollAndPlayAnimator();
		};
	};

	private int mEmbracerDelayCount = -1;
	private int mInitiatorDealyCount = -1;
	// Runs only for the VideoInvite_VideoHe mode. It reposts itself every 100 ms while that mode
	// holds, even when the studio is not recording, so it stops only when the mode changes or
	// mBackHander is null.
	private Runnable	mUpdateAnimatorTask	= new Runnable() {
		public void run() {
			if(mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) {
				if( mSongStudio != null &&
						(mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused) && mAudioEigen != null) {
					long miliseconds = mSongStudio.getCurrentPlaybackTime();
					ULog.d("RecordMusicFragmentupdateAnimator", "eigen getAt: " + mAudioEigen.getAt(miliseconds));
					boolean isSinging = mSongStudio.isSinging();
					// A detected voice holds isSinging true for 20 more ticks, about 2 s at 100 ms
					// per tick. This keeps short pauses from flickering the animation.
					if(isSinging) {
						mEmbracerDelayCount = 20;
					} else if(mEmbracerDelayCount > 0) {
						mEmbracerDelayCount--;
						isSinging = true;
					}
					// Looks at the last 500 ms of the eigen track with threshold 70. A hit is held
					// for 20 ticks in the same way as singing.
					boolean hasTone = mAudioEigen.hasTone(miliseconds - 500, miliseconds, 70);
					if(hasTone) {
						mInitiatorDealyCount = 20;
					} else if(mInitiatorDealyCount > 0) {
						mInitiatorDealyCount--;
						hasTone = true;
					}
					// The codes passed to updateAnimator are: 2 when both tone and singing, 0 for
					// tone only, 1 for singing only, 3 for neither.
					int status = hasTone ? (isSinging ? 2 : 0) : (isSinging ? 1 : 3);
					updateAnimator(status);
				}
				if(mBackHander != null) {
					mBackHander.postDelayed(this, 100);
				}
			}
		};
	};

	private boolean canRealTime = true;
	private Handler	mHandler	= new Handler() {
		// 接收消息，更新UI
		@Override
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STATUS_UPDATE_LYRC:
				updateSchedule();
				break;
			case RECORD_FINISH:
				try {
					// Navigation is skipped once the activity is gone or finishing, since pushing
					// a fragment then would fail.
					if (getActivity() != null && !getActivity().isFinishing()) {
						if(dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
                        // The finish listener is cleared first so this hand-off runs once per
                        // finish.
                        mSongStudio.setOnFinishListener(null);
                        mSongStudio.song = mSong;
                        try {
                            // mixedSong is cloned so the status change and cut fields below do not
                            // alter mSong. If cloning fails, both share one object and mSong gets
                            // these edits too.
                            mSongStudio.mixedSong = (Song)mSong.clone();
                        } catch (CloneNotSupportedException e) {
                            mSongStudio.mixedSong  = mSong;
                        }
                        // The cut fields must be set after this call, because they go on the
                        // object it returns.
                        mSongStudio.mixedSong = changeSongStatus(mSongStudio.mixedSong);
                        ULog.d("RecordMusicFragment", "mSongStudioSong: " + mSongStudio.mixedSong + "; isinvite: " + mSongStudio.mixedSong);
                        mSongStudio.mixedSong.cut_start_time = startTime;
                        mSongStudio.mixedSong.cut_end_time = endTime;
                        mSongStudio.mixedSong.startLine = startLine;
                        mSongStudio.mixedSong.endLine = endLine;
                        mSongStudio.mixedSong.lyricContent = lyricContent;
						if (mSongStudio instanceof SongStudio) {
							// The make screen is chosen by studio type. A studio that is neither
							// type finishes without leaving this screen.
							RecordMakeFragment	fra	= new RecordMakeFragment((SongStudio) mSongStudio);
							KShareUtil.push(getActivity(), fra, R.id.hot_frag);
						} else if( mSongStudio instanceof LocalVideoSongStudio) {
							RecordVideoMakeFragment fra = new RecordVideoMakeFragment((LocalVideoSongStudio) mSongStudio);
							fra.isAddVideo = isAddVideo;
							KShareUtil.push(getActivity(), fra, R.id.hot_frag);
						}

					}
				} catch (Exception e) {

				}
				break;
            case STATUS_ERROR_NOT_ALLOW:
                showException(getActivity(), R.string.record_not_allow_alert_info);
                break;
            case STATUS_ERROR_USED:
                showException(getActivity(), R.string.record_exception_exit_alert_info);
                break;
            case STATUS_ERROR_MIC_INIT:
                showException(getActivity(), R.string.record_exception_error_init);
                break;
            case STATUS_ERROR_VIDEO_NOT_ALLOW :
            	CameraUtil.showException(getActivity(), R.string.record_camera_not_allow_alert_info, true);
            	break;
            case 6000 :
            	// 更新变脸列表
            	if( changeFaceList != null ) {
            		updaDataChangeFace(changeFaceList.content.result);
            	} else if( mChangefaceCache != null ) {
            		updaDataChangeFace(mChangefaceCache.content.result);
            	}
            	break;
			case 4002: // 关闭
				if (tongingPopupWindow != null) {
					tongingPopupWindow.dismissAudioProcess();
				}

				break;
			case 4003: // 更新文字点击项
				updateSwitcherText();
				break;
			}
		};
	};

	protected String lyricContent;

	public boolean isReRecord = false;
	private float scale = 0f;

	private BeautifulFilter mBeautiful = null;
	
	private FastImageProcessingPipeline mPipeline = null;

	public int startLine = -1, endLine = -1;

	private boolean countDowning = false;

	protected boolean isVisible = true;

	boolean isDownloadFail = false;
	boolean needDownload = true;
	int progress = 0;
	private Song mEigenFile = null;

	private int showNum = 0;
	public boolean isFinish = false;
	private boolean bigEye = false;
	private boolean isfristRerecording = true;

	private int offset = 0;
	private int scrollViewWidth = 0;
    private int	newfuNum = 0;
    private int	dayanNum = 0;
    private int	shoulianNum = 0;
    private int	cheekNum = 0;
    private int	jawNum = 0;
    private int error_num = 0;
	
	private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {

		@Override
		public void requestFinished(KHttpRequest httpRequest) {
			byte[] bs = httpRequest.getResponseData();
			try {
				String lyricNetContent = new String(bs, 0, bs.length, "UTF-8");
				ULog.i("RecordMusicFragment", lyricNetContent);
				// An empty network response leaves the current lyric untouched.
				if(!TextUtils.isEmpty(lyricNetContent)) {
					initNetLyric(lyricNetContent);
				}
			} catch (UnsupportedEncodingException e) {
			}
		}
	};
	
	private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {

		@Override
		public void requestFinished(KHttpRequest httpRequest) {
			if(getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			byte[] bs = httpRequest.getResponseData();
			// Only the first usable response fills lyricContent. Later responses, such as those
			// from retries, are ignored once it is set.
			if(TextUtils.isEmpty(lyricContent) && mSong != null) {
				ULog.d("ACDec", String.format("downloadlyric: %d, %d, %d", bs[0], bs[1], bs[2]));
				// Encoded songs go through ACDec. All others are read as UTF-8.
				if(mSong.isEncode()) {
					lyricContent = ACDec.decodeLyric(bs);
				} else {
					try {
						lyricContent = new String(bs, 0, bs.length, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				String eigenFile = null;
				if (mEigenFile != null) {
					eigenFile = mEigenFile.eigenFileUrl;
				}
				
				// The eigen URL is passed only when mEigenFile is set, otherwise null.
				boolean isSuccess = LyricManager.getInstance().setCurrentLyric(lyricContent, eigenFile);
				if(isSuccess) {
					setError("");
					bindLyricRender();
				} else {
					setError("歌词获取失败...");
				}
			}
		}

		@Override
		public void requestFailed(KHttpRequest httpRequest) {
			// Failures 1 and 2 retry initLyricData. From the third failure on, an error is shown
			// and the network lyric URL is tried instead.
			error_num++;
			if(error_num < 3) {
                ULog.d("RecordMusicFragment", "retry getLyric: " + error_num);
			    initLyricData();
			} else {
                // A 404 gets a message of its own. Any other errno gets the generic lyric failure
                // text.
                if(httpRequest.getErrno() == 404) {
                    setError("爱唱");
                } else {
                    setError("歌词获取失败...");
                }

                ULog.d("RecordMusicFragment", "getLyricError: " + httpRequest.getErrno());
                if(mSong != null) {
                    getLyricNet(mSong.getNetLyrc());
                }
			}

		}
	};

    private RecorderGiveUpReceiver mGiveUpReceiver = null;
	
	private boolean isHeadPhone = false;
	private boolean isFirstCheckHeadPhone = true;
	private TextView		headsetNoticeView;
	private HandlerThread	mBackHanderThread	= null;
	private Handler			mBackHander			= null;

	// 隐藏耳机提示
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (headsetNoticeView != null) {
				headsetNoticeView.setVisibility(View.GONE);
			}
		}
	};

	private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {
		@Override
		public void onRequestFailed(RequestObj rObj) {
			tipReDownload(rObj);
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			// Only song-info and fan-chang-info responses load face-change data. Other keys are
			// ignored on success, but every failure still prompts a re-download.
			if (rObj.getAPIKey() == APIKey.APIKey_FanChang_Info || rObj.getAPIKey() == APIKey.APIKey_Song_Info) {
				mChangeFaceSong = (Song) rObj;
				initDataChangeFace();
				tipReDownload(rObj);
			}
		}
	};
	
	String[] data = new String[] { "\u4f69\u6234\u8033\u673a\u53ef\u4ee5\u51cf\u5c11\u6742\u97f3",
			"\u7528\u6e7f\u7eb8\u5dfe\u5305\u88f9\u9ea6\u514b\u98ce\u53ef\u4ee5\u9632\u6b62\u55b7\u9ea6",
			"\u5531\u6b4c\u524d\u5148\u6e05\u6e05\u55d3\u5b50\u3001\u54fc\u54fc\u97f3\u7b26\uff0c\u53ef\u4ee5\u653e\u677e\u58f0\u5e26",
			"\u4e3a\u83b7\u5f97\u6700\u4f73\u97f3\u8d28\uff0c\u6f14\u5531\u65f6\u8bf7\u4f7f\u7528\u8033\u673a",
			"\u5728\u623f\u95f4\u6f14\u5531\uff0c\u80fd\u7ed3\u8bc6\u66f4\u591a\u670b\u53cb",
			"\u5728\u623f\u95f4\u6f14\u5531\uff0c\u53ef\u4ee5\u5347\u7ea7\u66f4\u5feb",
			"\u52a0\u5165\u5408\u5531\u65f6\uff0c\u84dd\u8272\u7684\u6b4c\u8bcd\u8868\u793a\u5bf9\u65b9\u5df2\u5531\u8fc7",
			"\u5206\u4eab\u6b4c\u66f2\u65f6\u53c2\u52a0\u6d3b\u52a8\uff0c\u53ef\u4ee5\u66f4\u5feb\u5730\u5347\u7ea7",
			"\u5206\u4eab\u4f5c\u54c1\uff0c\u8ba9\u66f4\u591a\u7231\u5531\u6b4c\u7684\u4eba\u8ba4\u8bc6\u4f60\u5427",
			"\u5206\u4eab\u7684\u4f5c\u54c1\u5982\u679c\u5f88\u53d7\u6b22\u8fce\uff0c\u4f1a\u4e0a\u699c\u7684\u54e6",
			"\u6b4c\u66f2\u914d\u4e0a\u7f8e\u4e3d\u7684\u5c01\u9762\u56fe\u7247\u4f1a\u5438\u5f15\u66f4\u591a\u4eba\u6765\u542c",
			"\u5f55\u5236\u89c6\u9891\u65f6\uff0c\u6682\u505c\u540e\u7ee7\u7eed\u53ef\u91cd\u5f55\u4e0a\u53e5",
			"\u5408\u5531\u4e92\u52a8\u4e50\u8da3\u591a\uff0c\u5feb\u9080\u8bf7\u597d\u53cb\u52a0\u5165\u5408\u5531\u5427\uff01" };
	private int i = 0;
	private List<String> mList_Song = new ArrayList<>();
	// minHeight is the smallest allowed gap in pixels between the top and bottom selection frames.
	private int minHeight = 120;
	private int textItemHeight = 120;
	private int imageItemHeight = 120;
	private boolean isDown = false;
	private boolean isUp = false;
	
	public boolean isSearchBreak = false;

	// 按住拖动时持续滚动并移动上下选择框（1/4/6 向下，2/3/5 向上）
	Handler mHandler_Intercept = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isDown) {
					// Each case reschedules itself every 200 ms while its flag is held. Clearing
					// isDown or isUp ends the loop on the next tick.
					mHandler_Intercept.sendEmptyMessageDelayed(1, 200);
					// Case 1 moves only the bottom frame, by 10 px, and keeps it inside ll_main.
					if (rl_bottom.getY() + 10f < ll_main.getMeasuredHeight() - rl_bottom.getHeight()) {
						sc.smoothScrollBy(0, 10);
						rl_bottom.setY(rl_bottom.getY() + 10f);
						setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
					}
				}
				break;
			case 2:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(2, 200);
					// Case 2 shrinks from the bottom, but only while the two frames stay more than
					// minHeight apart.
					if (rl_bottom.getY() > minHeight) {
						sc.smoothScrollBy(0, -10);
						if (rl_bottom.getY() - rl_top.getY() > minHeight) {
							rl_bottom.setY(rl_bottom.getY() - 10f);
							setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
						}
					}
				}
				break;
			case 3:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(3, 200);
					sc.smoothScrollBy(0, -10);
					// Case 3 moves both frames up together, keeping their gap at least minHeight.
					if (rl_bottom.getY() > minHeight && rl_bottom.getY() - rl_top.getY() >= minHeight) {
						rl_top.setY(rl_top.getY() - 10f);
						rl_bottom.setY(rl_bottom.getY() - 10f);
						setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
					}
				}
				break;
			case 4:
				if (isDown) {
					mHandler_Intercept.sendEmptyMessageDelayed(4, 200);
					// Case 4 moves only the top frame down, and only while the gap stays above
					// minHeight.
					if (rl_top.getY() + minHeight + 10f <= ll_main.getMeasuredHeight()) {
						sc.smoothScrollBy(0, 10);
						if (rl_bottom.getY() - rl_top.getY() > minHeight) {
							rl_top.setY(rl_top.getY() + 10f);
							setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
						}
					}
				}
				break;
			case 5:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(5, 200);
					sc.smoothScrollBy(0, -10);
					// Case 5 moves the top frame up, stopping at 10 px from the top.
					if (rl_top.getY() > 10f) {
						rl_top.setY(rl_top.getY() - 10f);
						setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
					}
				}
				break;
			case 6:
				if (isDown) {
					mHandler_Intercept.sendEmptyMessageDelayed(6, 200);
					sc.smoothScrollBy(0, 10);
					// Case 6 moves both frames down while the bottom frame still fits inside
					// ll_main.
					if (rl_top.getY() + minHeight + 10f < ll_main.getMeasuredHeight()
							&& rl_bottom.getY() + rl_bottom.getHeight() < ll_main.getMeasuredHeight()) {
						rl_bottom.setY(rl_bottom.getY() + 10f);
						rl_top.setY(rl_top.getY() + 10f);
						setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public RecordMusicFragmentNoEffect() {
	}
}
