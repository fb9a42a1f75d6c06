package cn.symetix.gallavia.record.realtime;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.acface.FaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.mv.bean.MVEdit;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer2;

/**
 * Recording screen fragment. It loads lyric and pitch data over HTTP, runs the segment selection
 * frames, switches the record type and drives the chorus singing animation.
 */
public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener,
        LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack,
        GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {

	public RecordMusicFragment2(Song song, Song mReSong, boolean isReRecord) {
		ECHOTIP_SHORT = 2000;
		isDownloadFail = false;
		mEigenFile = null;
		mList_Song = new ArrayList<>();
		minHeight = -1;
		isDown = false;
		isUp = false;
		// 按住选段边界时持续滚动，并移动上下选择框
		mHandler_Intercept = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// Case 1 moves the bottom frame down while its center is above
						// getBottomLimit().
						if (isDown) {
							mHandler_Intercept.sendEmptyMessageDelayed(1, 200L);
							if (rl_bottom.getY() + rl_bottom.getHeight() / 2 < getBottomLimit()) {
								sc.smoothScrollBy(0, 10);
								rl_bottom.setY(rl_bottom.getY() + 10.0f);
								setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
							}
						}
						break;
					case 2:
						if (isUp) {
							mHandler_Intercept.sendEmptyMessageDelayed(2, 200L);
							// Case 2 scrolls up, but the bottom frame moves up only while its gap
							// to the top frame exceeds minHeight, so the selection never shrinks
							// below that.
							if (rl_bottom.getY() > minHeight) {
								sc.smoothScrollBy(0, -10);
								if (rl_bottom.getY() - rl_top.getY() > minHeight) {
									rl_bottom.setY(rl_bottom.getY() - 10.0f);
									setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
								}
							}
						}
						break;
					case 3:
						if (isUp) {
							mHandler_Intercept.sendEmptyMessageDelayed(3, 200L);
							sc.smoothScrollBy(0, -10);
							// Case 3 moves both frames up together, keeping their gap.
							if (rl_bottom.getY() > minHeight && rl_bottom.getY() - rl_top.getY() >= minHeight) {
								rl_top.setY(rl_top.getY() - 10.0f);
								rl_bottom.setY(rl_bottom.getY() - 10.0f);
								setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
							}
						}
						break;
					case 4:
						if (isDown) {
							mHandler_Intercept.sendEmptyMessageDelayed(4, 200L);
							// Case 4 moves the top frame down while its center is above
							// getTopLimit() and the bottom frame is still inside its own limit.
							if (rl_top.getY() + rl_top.getHeight() / 2 < getTopLimit()) {
								sc.smoothScrollBy(0, 10);
								if (rl_bottom.getY() + rl_bottom.getHeight() / 2 < getBottomLimit()) {
									rl_top.setY(rl_top.getY() + 10.0f);
									setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
								}
							}
						}
						break;
					case 5:
						if (isUp) {
							mHandler_Intercept.sendEmptyMessageDelayed(5, 200L);
							sc.smoothScrollBy(0, -10);
							// Case 5 moves the top frame up and stops once its Y is 10 px or less,
							// so it cannot leave the top.
							if (rl_top.getY() > 10.0f) {
								rl_top.setY(rl_top.getY() - 10.0f);
								setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
							}
						}
						break;
					case 6:
						if (isDown) {
							mHandler_Intercept.sendEmptyMessageDelayed(6, 200L);
							sc.smoothScrollBy(0, 10);
							// Case 6 moves both frames down, but only while both centers are
							// inside their limits.
							if (rl_top.getY() + rl_top.getHeight() / 2 < getTopLimit()
									&& rl_bottom.getY() + rl_bottom.getHeight() / 2 < getBottomLimit()) {
								rl_bottom.setY(rl_bottom.getY() + 10.0f);
								rl_top.setY(rl_top.getY() + 10.0f);
								setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
							}
						}
						break;
					default:
						break;
				}
			}
		};
		pitch_list = new LinkedList<>();
		isBigMvPreview = false;
		// GL work is queued on the Cocos2dx renderer, and dialog requests are ignored.
		cocos2dxHelperListener = new Cocos2dxHelper.Cocos2dxHelperListener() {
			@Override
			public void runOnGLThread(Runnable runnable) {
				Cocos2dxRenderer2.runAsync(runnable);
			}

			@Override
			public void showDialog(String title, String message) {
			}
		};
		mvEdit = new MVEdit();
		storyEnd = false;
		isStartTracking = false;
		isVideoPaused = false;
		gson = new Gson();
		hasSelectedMv = false;
		mSong = song;
		this.mReRecordSong = mReSong;
		// mReSong is read unconditionally, so it must not be null. Its media type, line range and
		// cut times replace those on song.
		mSong.setMediaType(mReSong.getMediaType());
		mSong.startLine = mReSong.startLine;
		mSong.endLine = mReSong.endLine;
		mSong.cut_start_time = mReSong.cut_start_time;
		mSong.cut_end_time = mReSong.cut_end_time;
		this.isReRecord = isReRecord;
		if (mSong == null) {
			mSong = new Song();
			mSong.fileURL = songUrl;
			mSong.lyric_path = "http://lyric.example/lrcx/150/250/39550.lrcx";
		} else if (mSong != null) {
			if (mSong.is_hechang || mSong.is_invite) {
				isShowJieGe = false;
			}
			ULog.d("RecordMusicFragment", "song.lrc: " + mSong.lyric_path);
		}
	}

	AnimatorHelper closeEchoAnimHelper;
	AnimatorHelper ehcoAnimHelper;

	private boolean init_is_hechang;
	View loop_container;
	protected String lyricContent;
	public GLScoreView2 mScoreView;
	private int pitchCrypt;
	private AcProgressView record_download_progressbar;
	public DragLyricView recordmusic_lyricsview_lyric;
	public ReplaceSeg replace_seg;
	private ScrollView sc;
	private boolean show;
	private TongingPopupWindow tongingPopupWindow;

	protected final int STATUS_UPDATE_LYRC = 3006;
	protected final int RECORD_FINISH = 3008;
	private final int BEGIN_RECORD = 3009;

	private final int STATUS_ERROR_NOT_ALLOW = 5002;
	private final int STATUS_ERROR_USED = 5003;
	private final int STATUS_ERROR_MIC_INIT = 5004;
	private final int STATUS_ERROR_VIDEO_NOT_ALLOW = 5005;
	private final int BEGIN_CHANGEMOD = 7001;
	public TextView mTimerText = null;
	protected long totalTime = 0L;
	private String songUrl = null;

	private boolean mShowNetLyric = false;
	public boolean isReRecord = false;
	protected VolumeChangeObserver volumeChangeObserver = null;
	private float scale = 0;

	String nativeSampleRate = "";
	String nativeSampleBufSize = "";
	private Set<Integer> others_score_line = null;

	protected boolean is_shichang = false;
	protected boolean is_hepai = false;

	private boolean isRecovered = false;

	public Song mReRecordSong = null;

	protected boolean isStarted = false;

	private boolean hasInitSong = false;
	private int mCheckRet = 0;
	private CheckSong mCheckSong = null;

	private boolean beginChangeMod = false;

	private LatencyModViewController latencyModViewController = null;

	long mHeaderTime = 0L;

	private boolean needShowSkipHeadTimeLeft = false;
	private boolean needSkipToEnd = false;
	private int skipToEndTime = 0;

	private EchoGuideViewController mEchoGuideController = null;

	boolean dissmissAniming = false;
	boolean jumpFooterShowing = false;

	private BeautifulFilter mBeautiful = null;
	private ACFaceShapeFilter mFaceShapeFilter = null;
	private FaceShapeFilter mNomalFaceShapeFilter = null;
	private View selectedFilterView = null;

	public boolean video_11 = true;

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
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
	private long mNewStatusBegin = 0L;
	private int UPDATA_DELAY = 300;

	ACFaceResourceHelper mFaceResourceHelper = new ACFaceResourceHelper();

	private boolean hasInitVideo = false;
	protected boolean hasInitVideoConfig = false;

	long duration = 0;

	private boolean countDowning = false;

	protected boolean isVisible = true;

	public int startLine = -1;
	public int endLine = -1;

	private AudioEigen mAudioEigen = null;

	boolean hasLyric = false;

	protected boolean isFinished = false;

	boolean isCanSeek = true;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages that arrive after the activity is gone or finishing are dropped.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			switch (msg.what) {
				case 4002:
					if (tongingPopupWindow != null) {
						tongingPopupWindow.dismissAudioProcess();
					}
					break;
				// 更新进度条
				case 3006:
					updateSchedule();
					break;
				case BEGIN_RECORD:
					startRecord(3);
					break;
				// 录音完成
				case RECORD_FINISH:
					try {
						ULog.d("RecordMusicFragment", "activity: " + getActivity() + "; this: " + RecordMusicFragment2.this);
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						ULog.d("RecordMusicFragment", "handler Record finish 001");
						// 确保在视频编辑界面的时候，dialog不消失
						if (!isGotoRecordVideoMakeFragment()) {
							if (dialog != null && dialog.isShowing()) {

								dialog.cancel();
							}
						}

						if (mFinishDialog != null) {
							if (mFinishDialog.isShowing()) {
								mFinishDialog.dismiss();
							}
						}
						if (mRerecordDialog != null) {
							if (mRerecordDialog.isShowing()) {
								mRerecordDialog.dismiss();
							}
						}

						// 关闭放弃录制的对话框
						if (getActivity() != null && getActivity() instanceof RecordFragmentActivity) {
							((RecordFragmentActivity) getActivity()).closeGiveUpDialog();
						}

						if (replace_seg != null) {
							// The sentence scores are handed to the dialog before mScoreView is
							// reset.
							ReplaceSegDialog replaceSegDialog = new ReplaceSegDialog(getActivity(), mSong, mScoreView.getSentenceScore(), replace_seg, RecordMusicFragment2.this);
							replaceSegDialog.show();
							mScoreView.reset();

						} else {
							doFinish2(false, true);
						}
					} catch (Exception e) {
						ULog.d("RecordMusicFragment", "save finash exceptino", e);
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
				case STATUS_ERROR_VIDEO_NOT_ALLOW:
					CameraUtil.showException(getActivity(), R.string.record_camera_not_allow_alert_info,
							true);
					break;
				case BEGIN_CHANGEMOD:
					beginChangeMod();
					break;
				case 6007:
					String name = (String) msg.obj;
					int num = msg.arg1;
					showHeadsetTip(name, num);
					break;
				case 6005:
					String tip = (String) msg.obj;
					if (echosetNoticeView != null) {
						// If the tip is already visible it is left alone, so the fade-in does not
						// restart. The return ends handleMessage.
						if (echosetNoticeView.getVisibility() == View.VISIBLE) {
							return;
						}
						post(new Runnable() {
							@Override
							public void run() {
								ehcoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", 0.0f, 1.0f));
							}
						});
						echosetNoticeView.setText(tip);
						// Alpha starts at 0 before the view is shown, and the posted fade then
						// raises it to 1.
						echosetNoticeView.setAlpha(0);
						echosetNoticeView.setVisibility(View.VISIBLE);
					}
					break;
				case 6006: {
					int resid = msg.arg1;
					if (container != null) {
						View echoBtn = container.findViewById(R.id.record_btn_echo);
						if (echoBtn != null) {
							echoBtn.setBackgroundResource(resid);
						}
					}
					break;
				}
				case 6009:
					jumpHeader(false);
					break;
				case 6010:
					String videoPath = (String) msg.obj;
					mixVideoChange(videoPath);
					break;
				case 6011:
					if (closeEchoBtnTipView != null) {
						if (closeEchoBtnTipView.getVisibility() == View.VISIBLE) {
							return;
						}
						post(new Runnable() {
							@Override
							public void run() {
								closeEchoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", 0.0f, 1.0f));
							}
						});
						closeEchoBtnTipView.setAlpha(0);
						closeEchoBtnTipView.setVisibility(View.VISIBLE);
						// This records that the close-echo tip has been shown.
						PreferencesUtils.savePrefBoolean(getActivity(), "show_close_echo_tips", true);
					}
					break;
				case 6002:
					if (mEigenFile != null) {
						mEigenFile.downloadEigen();
					}
					break;
				case 6001:
					// In hepai mode, download completion leaves the button untouched.
					if (is_hepai) {
						return;
					}
					download_button.setSelected(false);
					download_button.setClickable(true);
					download_button.setText("开始");
					record_download_progressbar.setCurrentCount(100);
					break;
			}
		}
	};

	private View record_btn_duchang;
	public View record_btn_voice_video;
	private View record_btn_hechang;

	private int showNum = 0;

	protected boolean restore_video = false;

	public boolean isFinish = false;

	public TextView download_button;

	private ProgressLoadingDialog dialog;

	boolean isSeeking = false;

	int seekCount = 0;

	private Dialog mFinishDialog;

	private Dialog mRerecordDialog;

	private ImageView closeEchoBtnTipView;

	private boolean bigEye = false;

	private RelativeLayout rl_top;

	private RelativeLayout rl_bottom;

	public boolean isLoop = false;

	protected boolean isfristRerecording = true;

	private boolean isJumpHead = false;

	public boolean isOriginal = false;

	public boolean isShowJieGe = false;

	private TextView headsetNoticeView;
	private TextView echosetNoticeView;

	private boolean isHaveMic = false;
	private boolean songStudioHeadPhone = false;
	private boolean mLastSongStudioEchoSet = true;
	private boolean songStudioHaveMic = false;

	private boolean lastHeadPhone = false;
	private boolean isFirstCheckHeadPhone = true;

	boolean hasShowEcho = false;
	boolean hasShowNoEcho = false;
	boolean isFirstChangeHeadStatus = true;

	private long click_time = 0;

	private final View.OnClickListener recordTypeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The click is ignored during a countdown or a mode change, when checkClick rejects
			// it, or when this type is already selected.
			if (countDowning || beginChangeMod) {
				return;
			}
			loop_container.setVisibility(View.GONE);
			if (!checkClick()) {
				return;
			}
			if (v.isSelected()) {
				return;
			}
			ObjectAnimator animatorx = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.12f, 1f);
			animatorx.setDuration(500).start();
			ObjectAnimator animatory = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.12f, 1f);
			animatory.setDuration(500).start();
			v.setSelected(true);
			closeInterceptSongView(true);
			updateLyric();
			checkRLBottom();
			// The video variants are chosen when the voice/video toggle is not selected.
			boolean istingcat = !record_btn_voice_video.isSelected();
			switch (v.getId()) {
				// 合唱录制
				case R.id.record_btn_hechang:
					RecordRecoder.on_record_recordtype(getContext(), true);
					mRecordSongStatus = istingcat ? RecordSongStatus.AudioOne_VideoInvite
							: RecordSongStatus.AudioOne_AudioInvite;
					break;
				case R.id.record_big_mv:
					mRecordSongStatus = istingcat ? RecordSongStatus.AudioOne_Video_MV
							: RecordSongStatus.AudioOne_Audio_MV;
					break;
				// 独唱录制
				case R.id.record_btn_duchang:
					RecordRecoder.on_record_recordtype(getContext(), false);
					mRecordSongStatus = istingcat ? RecordSongStatus.AudioOne_VideoOne
							: RecordSongStatus.AudioOne_AudioOne;
					break;
			}
			updateReadyUi();
			updateHeChangLine();
		}
	};

	private boolean skipPause = false;

	private int error_num = 0;

	private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {
		@Override
		public void requestFinished(KHttpRequest request) {
			byte[] data = request.getResponseData();
			String content = new String(data, 0, data.length, StandardCharsets.UTF_8);
			ULog.i("RecordMusicFragment", content);
			if (!TextUtils.isEmpty(content)) {
				initNetLyric(content);
			}
		}
	};

	private int pitchRequestCount = 0;

	private OnKHttpRequestListener mPitchListener = new OnKHttpRequestListener() {
		@Override
		public void requestFinished(KHttpRequest request) {
			ULog.d("RecordMusicFragment", "mPitchListener.isCache:" + request.isCache());
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			byte[] data = request.getResponseData();
			if (mSong == null) {
				return;
			}
			// When pitchCrypt is 1 the data goes through ACDec; any other value reads it as UTF-8.
			final String pitchContent = pitchCrypt == 1 ? ACDec.decodeLyric(data)
					: new String(data, 0, data.length, StandardCharsets.UTF_8);
			// A success resets the counter, so a later failure again gets the full number of
			// retries.
			pitchRequestCount = 0;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mSong == null) {
						return;
					}
					if (LyricManager.getInstance().getCurrentLyric() != null
							&& LyricManager.getInstance().getCurrentLyric().getSentences() != null) {
						// Parsing runs off the main thread. Pitch times are aligned to the start
						// time of the first lyric sentence, so if no lyric is loaded yet the pitch
						// data is neither parsed nor stored.
						final GLScoreView.MusicScoreCriteria pitchs = GLScoreView.parse(pitchContent,
								((Sentence) LyricManager.getInstance().getCurrentLyric().getSentences().get(0)).getTimeStart());
						mSong.pitchContent = pitchContent;
						ULog.d("RecordMusicFragment", "mPitchListener.is_invite:" + mSong.is_invite);
						ULog.d("RecordMusicFragment", "mPitchListener.is_hechang:" + mSong.is_hechang);
						initScoreDetail(new Runnable() {
							@Override
							public void run() {
								if (mSong == null) {
									return;
								}
								// && binds tighter than ||, so an invite always counts as chorus,
								// while a hechang song counts as chorus only when replace_seg is
								// set.
								boolean isChorus = mSong.is_invite || mSong.is_hechang && replace_seg != null;
								mScoreView.attachData(pitchs, LyricManager.getInstance().getCurrentLyric(), isChorus,
										mSong.sentenceScore);
								if (isStarted || isReRecord) {
									showScoreRecorder();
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
				}
			}).start();
		}

		@Override
		public void requestFailed(KHttpRequest request) {
			if (mScoreView != null && mScoreView.getData() != null) {
				return;
			}
			// Three attempts in all: the first and second failures retry, and the third shows the
			// toast and sets the error. A failure that arrives after score data is already
			// attached is ignored.
			pitchRequestCount++;
			if (pitchRequestCount < 3) {
				ULog.d("RecordMusicFragment", "mPitchListener.retry: " + pitchRequestCount);
				initPitchData();
			} else {
				Toaster.showShortToast("下载练唱文件失败!");
				if (request.getErrno() == 404) {
					setError("爱唱");
				} else {
					setError("音调文件获取失败...");
				}
			}
		}
	};

	private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {
		@Override
		public void requestFinished(KHttpRequest request) {
			ULog.d("RecordMusicFragment", "lyric: iscache: " + request.isCache());
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			byte[] data = request.getResponseData();
			// The first lyric response wins; any later response, from cache, network or a retry,
			// is dropped once lyricContent is set.
			if (!TextUtils.isEmpty(lyricContent)) {
				return;
			}
			if (mSong == null) {
				return;
			}
			KURL url = request.getUrl();
			String eigenPath = null;
			String lyricUrl = url != null ? request.getUrl().toString() : null;
			boolean isLocalLyricUrl = !TextUtils.isEmpty(lyricUrl)
					&& lyricUrl.contains(UrlConfig.urlForApiKey(APIKey.APIKey_GetLyrcURL));
			ULog.d("RecordMusicFragment", "islocalLyricUrl=" + isLocalLyricUrl);
			ULog.d("RecordMusicFragment", " lyricurl=" + lyricUrl);
			ULog.d("RecordMusicFragment", "local lyric url=" + UrlConfig.urlForApiKey(APIKey.APIKey_GetLyrcURL));
			// ACDec decoding is used only for lyrics from a URL other than the local lyric API,
			// and then only for encoded songs or a chorus with video added; everything else is
			// read as plain UTF-8.
			if (!isLocalLyricUrl && (mSong.isEncode() || init_is_hechang && isAddVideo)) {
				lyricContent = ACDec.decodeLyric(data);
			} else {
				lyricContent = new String(data, 0, data.length, StandardCharsets.UTF_8);
			}
			ULog.d("RecordMusicFragment", "getLyricByAPI_ mCrypt:" + mSong.mCrypt);
			ULog.d("RecordMusicFragment", "getLyricByAPI_ isEncode:" + mSong.isEncode());
			if (mEigenFile != null) {
				eigenPath = mEigenFile.eigenFileUrl;
			}
			ULog.d("SongStudio", "lyric back eigenfile: " + eigenPath + "; audioeigen: " + mAudioEigen);
			boolean isSuccess = LyricManager.getInstance().setCurrentLyric(lyricContent, eigenPath);
			checkSkipFooter();
			// AudioEigen is created only once, and only if the eigen file exists on disk. The
			// invite animation relies on it to detect the initiator singing.
			if (mEigenFile != null && !TextUtils.isEmpty(mEigenFile.eigenFileUrl)
					&& new File(mEigenFile.eigenFileUrl).exists() && mAudioEigen == null) {
				mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
			}
			ULog.d("RecordMusicFragment", "isSuccess=" + isSuccess);
			if (isSuccess) {
				setError("");
				// A zero width means the view has not been laid out yet, so binding waits until
				// after layout.
				if (recordmusic_lyricsview_lyric.getWidth() == 0) {
					recordmusic_lyricsview_lyric.post(() -> bindLyricRender());
				} else {
					bindLyricRender();
				}
				hasLyric = true;
			} else if (mSong.isQingChang()) {
				setError("清唱");
			} else {
				setError("歌词获取失败...");
			}
			// 副歌录制时不跳过前奏
			jumpHeader(isSuccess && !singClimax());
			adjustStartEndLine();
			ULog.d("RecordMusicFragment", "set lyric end");
		}

		@Override
		public void requestFailed(KHttpRequest request) {
			error_num++;
			// The request is retried until the third failure. After that the error is shown and
			// the song's net lyric is requested instead.
			if (error_num < 3) {
				ULog.d("RecordMusicFragment", "retry getLyric: " + error_num);
				initLyricData();
			} else {
				if (request.getErrno() == 404) {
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

	protected int lastStatus = -1;

	private boolean canRealTime = true;

	long recordmillseconds = 0;

	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if (mSongStudio != null
					&& (mSongStudio.status == 3 || mSongStudio.status == 4)) {
				updateSchedule();
			}
			// This re-posts itself every 50 ms whatever the studio state, so the loop stops only
			// when the callback is removed from mHandler. The schedule is updated only in states 3
			// and 4.
			mHandler.postDelayed(this, 50);
			PollAndPlayAnimator(true);
		}
	};

	/**
	 * -1 means no hold is active; each counter is set to 20 whenever singing is detected.
	 */
	private int mEmbracerDelayCount = -1;
	private int mInitiatorDealyCount = -1;

	/**
	 * 实时调整动画
	 */
	private Runnable mUpdateAnimatorTask = new Runnable() {

		@Override
		public void run() {
			ULog.d("SongStudio", "updateAnimator status: " + mRecordSongStatus + "; songStudio: " + mSongStudio);
			if (mSongStudio != null) {
				ULog.d("SongStudio", "updateAnimator status: " + mRecordSongStatus + "; songStudio: " + mSongStudio + "; status: " + mSongStudio.status);
			}
			// Only the two VideoInvite modes animate. Returning here also skips the re-post below,
			// so the 100 ms loop ends in any other mode.
			if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe && mRecordSongStatus != RecordSongStatus.VideoInvite_AudioHe) {
				return;
			}
			if (mSongStudio != null
					&& (mSongStudio.status == 3 || mSongStudio.status == 4)
					&& mAudioEigen != null) {
				long pastTime = mSongStudio.playedTime();
				boolean isSingNow = mSongStudio.isSing();
				// Hold counters: after singing stops, the state still counts as singing for 20
				// more ticks (about 2 s at the 100 ms period), so short pauses do not make the
				// animation flicker.
				if (isSingNow) {
					mEmbracerDelayCount = 20;
				} else {
					if (mEmbracerDelayCount > 0) {
						mEmbracerDelayCount--;
						isSingNow = true;
					}
				}
				// The initiator's singing is checked over the 500 ms window that ends at the
				// current playback time.
				boolean isInitSing = mAudioEigen.hasTone(pastTime - 500, pastTime, 70);
				if (isInitSing) {
					mInitiatorDealyCount = 20;
				} else {
					if (mInitiatorDealyCount > 0) {
						mInitiatorDealyCount--;
						isInitSing = true;
					}
				}
				// 0: 只有发起者在唱，1: 只有自己在唱，2: 都在唱，3: 都没唱
				int status = 3;

				if (!isInitSing && isSingNow) {
					status = 1;
				} else if (isInitSing && !isSingNow) {
					status = 0;
				} else if (isInitSing && isSingNow) {
					status = 2;
				}
				updateAnimator(status);
			}
			if (mBackHander != null) {
				mBackHander.postDelayed(this, 100);
			}
		}
	};

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (headsetNoticeView != null) {
				headsetNoticeView.setVisibility(View.GONE);
			}
		}
	};

	private int TOASTTIP_LONG = 4000;
	private int ECHOTIP_LONG = 5000;

	private int i = 0;

}
