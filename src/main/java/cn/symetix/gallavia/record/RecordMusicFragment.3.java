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
    private int pitchCrypt;
    public Song mReRecordSong;
    public boolean isReRecord = false;
    private TongingPopupWindow tongingPopupWindow;
    public boolean isFinish = false;

    /**
     * LocalVideoSongStudio or SongStudio
     */
    public BaseSongStudio mSongStudio = null;
    private Song mSong = null;


    private boolean isHeadPhone = false;
    private boolean isFirstCheckHeadPhone = true;
    private ProgressLoadingDialog dialog;
    private TextView headsetNoticeView;

    private TextView mTimerText = null;
    private long totalTime = 0;

    private LinearLayout ll_main;
    protected String lyricContent;
    public GLScoreView mScoreView;
    private RelativeLayout rl_bottom;
    private RelativeLayout rl_top;
    private ScrollView sc;
    private boolean show;

    private RecordSongStatus mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
    private String songUrl = null;
    private boolean mShowNetLyric = false;
    private FaceHelperFaceImpl mFaceHelperImpl = null;
    private float scale = 0.0F;
    public boolean isShowJieGe = true;
    private BeautifulFilter mBeautiful = null;
    private ACFaceShapeFilter mFaceShapeFilter = null;
    private FaceShapeFilter mNomalFaceShapeFilter = null;
    private View selectedFilterView = null;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private float mCurrentSplit = 0.5F;
    private float mEndSplit = 0.25F;
    private boolean isCycle = true;
    private boolean isMidStop = false;
    private float SPLIT_GAP = 0.01F;
    private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators = new ConcurrentLinkedQueue<>();
    private SplitValueAnimator mCurrentAnimator = null;

    private int mSplitStatus = 0;
    private long mNewStatusBegin = 0;
    private int UPDATA_DELAY = 300;
    private FastImageProcessingPipeline mPipeline = null;
    private int mLastBeautiful = 0;
    ACFaceResourceHelper mFaceResourceHelper = new ACFaceResourceHelper();
    private boolean hasInitVideoConfig = false;

    private Handler mBackHander = null;
    private final int LOTTIE_WIDTH = 375;
    private final int LOTTIE_HEIGHT = 280;
    /**
     * Message codes handled by mHandler. The 3xxx codes drive progress and finish, and the 5xxx
     * codes pick the error dialog shown.
     */
    private final int STATUS_UPDATE_LYRC = 3006;
    private final int RECORD_FINISH = 3008;
    private final int STATUS_ERROR_NOT_ALLOW = 5002;
    private final int STATUS_ERROR_USED = 5003;
    private final int STATUS_ERROR_MIC_INIT = 5004;
    private final int STATUS_ERROR_VIDEO_NOT_ALLOW = 5005;


    private boolean isChanging = false;
    private boolean isFirstChangeIcon = true;
    private boolean mUseFaceShape = true;
    long duration = 0L;
    private boolean countDowning = false;
    public int startLine = -1;
    public int endLine = -1;

    private AudioEigen mAudioEigen = null;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment. The UI work done
     * here relies on that thread being the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case STATUS_UPDATE_LYRC:
                    updateSchedule();
                    break;
                case RECORD_FINISH:
                    try {
                        // The handoff needs a live activity to push the next fragment. A finish
                        // that arrives after the activity is gone or finishing does nothing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                            // The finish listener is detached before the studio is handed to the
                            // next fragment.
                            mSongStudio.setOnFinishListener(null);

                            mSongStudio.song = mSong;

                            // The clone lets the mixed song be edited without touching mSong. If
                            // cloning fails, both fields point to the same object, and every
                            // assignment below also changes mSong.
                            try {
                                mSongStudio.mixedSong = (Song) mSong.clone();
                            } catch (CloneNotSupportedException e) {
                                mSongStudio.mixedSong = mSong;
                            }
                            RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "end"));
                            // Sentence scores are copied only for audio recordings. In that case
                            // mSong.score is also replaced by heChangScore.
                            if (!isAddVideo) {
                                mSongStudio.mixedSong.sentenceScore = mScoreView.getSentenceScore();
                                mSong.score = mSong.heChangScore;
                            }
                            // changeSongStatus may return a different object, so the score, cut
                            // and lyric fields are set on whatever it returns.
                            mSongStudio.mixedSong = changeSongStatus(mSongStudio.mixedSong);
                            ULog.d("RecordMusicFragment", "mSongStudioSong: " + mSongStudio.mixedSong
                                    + "; isinvite: " + mSongStudio.mixedSong);
                            mSongStudio.mixedSong.score = mScoreView.getUserScore();
                            mSongStudio.mixedSong.cut_start_time = startTime;
                            mSongStudio.mixedSong.cut_end_time = endTime;
                            mSongStudio.mixedSong.startLine = startLine;
                            mSongStudio.mixedSong.endLine = endLine;
                            mSongStudio.mixedSong.lyricContent = lyricContent;
                            // A SongStudio goes to RecordMakeFragment. A LocalVideoSongStudio goes
                            // to RecordVideoMakeFragment along with the recorded milliseconds. Any
                            // other studio type pushes nothing.
                            if (mSongStudio != null && mSongStudio instanceof SongStudio) {
                                RecordMakeFragment saveFrag = new RecordMakeFragment((SongStudio) mSongStudio);
                                KShareUtil.push(getActivity(), saveFrag, R.id.hot_frag);
                            } else if (mSongStudio instanceof LocalVideoSongStudio) {
                                RecordVideoMakeFragment videosave = new RecordVideoMakeFragment((LocalVideoSongStudio) mSongStudio);
                                videosave.isAddVideo = isAddVideo;
                                videosave.setTotalTime(recordmillseconds);
                                KShareUtil.push(getActivity(), videosave, R.id.hot_frag);
                            }
                        }
                    } catch (Exception ex) {

                    }
                    break;
                case 4002:
                    if (tongingPopupWindow != null) {
                        tongingPopupWindow.dismissAudioProcess();
                    }
                    break;
                case 4003:
                    updateSwitcherText();
                    break;
                case 6009:
                    jumpHeader(false);
                    break;
                case 6010: {
                    String videoPath = (String) message.obj;
                    mixVideoChange(videoPath);
                    break;
                }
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
                    CameraUtil.showException(getActivity(), R.string.record_camera_not_allow_alert_info, true);
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (mSongStudio != null
                    && (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording
                    || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)) {
                updateSchedule();
            }
            // This task reposts itself every 50 ms whatever the studio status, so it keeps running
            // until its callbacks are removed. PollAndPlayAnimator is called on every tick, even
            // when no lyric update happens.
            mHandler.postDelayed(this, 50);
            PollAndPlayAnimator();
        }
    };

    private int mEmbracerDelayCount = -1;
    private int mInitiatorDealyCount = -1;

    /**
     * Picks the split animation state from whether the user and the original singer are singing;
     * a short delay count keeps each state alive across brief pauses.
     */
    private Runnable mUpdateAnimatorTask = new Runnable() {
        public void run() {
            // Returning here skips the repost at the bottom, so for any other status the task
            // stops rescheduling itself after its first run.
            if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe) {
                return;
            }
            if (mSongStudio != null
                    && (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording
                    || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)) {
                if (mAudioEigen != null) {
                    long current = mSongStudio.getCurrentPlaybackTime();
                    ULog.d("RecordMusicFragmentupdateAnimator", "eigen getAt: " + mAudioEigen.getAt(current));
                    boolean followMe = false;
                    boolean currentInitatorSinging = false;
                    if (mSongStudio.isSinging()) {
                        followMe = true;
                        // This task re-runs every 100 ms, so a count of 20 keeps followMe true for
                        // about 20 × 100 ms = 2 s after the user stops singing. That bridges short
                        // breaths between phrases.
                        mEmbracerDelayCount = 20;
                    } else {
                        if (mEmbracerDelayCount > 0) {
                            mEmbracerDelayCount--;
                            followMe = true;
                        }
                    }
                    // Checks the last 500 ms of the original track's eigen data, ending at the
                    // current playback position, for a tone. The 70 passed here is a hasTone
                    // argument.
                    if (mAudioEigen.hasTone(current - 500L, current, 70L)) {
                        currentInitatorSinging = true;
                        // This count works the same way for the initiator's voice: it is held for
                        // roughly 2 s after the last detected tone.
                        mInitiatorDealyCount = 20;
                    } else {
                        if (mInitiatorDealyCount > 0) {
                            mInitiatorDealyCount--;
                            currentInitatorSinging = true;
                        }
                    }
                    // Encoding passed to updateAnimator: 0 means only the initiator is singing, 1
                    // only the user, 2 both, and 3 neither.
                    int animatorStatus;
                    if (currentInitatorSinging) {
                        if (followMe) {
                            animatorStatus = 2;
                        } else {
                            animatorStatus = 0;
                        }
                    } else {
                        if (followMe) {
                            animatorStatus = 1;
                        } else {
                            animatorStatus = 3;
                        }
                    }
                    updateAnimator(animatorStatus);
                }
            }
            // The task reposts itself on the background handler every 100 ms. It ends once
            // mBackHander is null.
            if (mBackHander != null) {
                mBackHander.postDelayed(this, 100);
            }
        }
    };

    private int mLastAnimatorStatus = 0;


    private boolean canRealTime = true;
    long recordmillseconds = 0L;

    public long endTime;
    public long startTime;
    public boolean isAddVideo = false;

    private int showNum = 0;
    boolean isSeeking = false;
    private boolean bigEye = false;
    private boolean isfristRerecording = true;
    private int newfuNum = 0;
    private int dayanNum = 0;
    private int shoulianNum = 0;
    private int cheekNum = 0;
    private int jawNum = 0;
    /**
     * Counts failed lyric requests. It is not reset on success.
     */
    private int error_num = 0;

    private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {
        @Override
        public void requestFinished(KHttpRequest request) {
            byte[] responseData = request.getResponseData();
            try {
                String netLyric = new String(responseData, 0, responseData.length, "UTF-8");
                ULog.i("RecordMusicFragment", netLyric);
                // Only non-empty text reaches initNetLyric. An encoding failure drops the response
                // silently.
                if (!TextUtils.isEmpty(netLyric)) {
                    initNetLyric(netLyric);
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
    };

    /**
     * Counts consecutive failed pitch requests. It is reset on success.
     */
    private int pitchRequestCount = 0;

    private OnKHttpRequestListener mPitchListener = new OnKHttpRequestListener() {
        @Override
        public void requestFinished(KHttpRequest request) {
            ULog.out("mPitchListener.requestFinished");
            ULog.out("mPitchListener.isCache:" + request.isCache());
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            byte[] responseData = request.getResponseData();
            if (mSong == null) {
                return;
            }
            String pitchContent;
            // When pitchCrypt is 1 the body goes through ACDec. Otherwise it is read as UTF-8, and
            // an encoding failure leaves the content empty.
            if (pitchCrypt == 1) {
                pitchContent = ACDec.decodeLyric(responseData);
            } else {
                try {
                    pitchContent = new String(responseData, 0, responseData.length, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    pitchContent = "";
                }
            }
            ULog.out(pitchContent);
            // A successful response resets the retry count, so a later failure starts again with a
            // full set of attempts.
            pitchRequestCount = 0;
            final String finalPitchContent = pitchContent;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Parsing runs off the UI thread. The first sentence's start time of the
                    // current lyric is the offset, so the lyric must already be set and hold at
                    // least one sentence.
                    final GLScoreView.MusicScoreCriteria pitchs = GLScoreView.parse(finalPitchContent,
                            ((Sentence) LyricManager.getInstance().getCurrentLyric().getSentences().get(0))
                                    .getTimeStart());
                    mSong.pitchContent = finalPitchContent;
                    ULog.out("mPitchListener.pitchContent:" + mSong.pitchContent);
                    ULog.out("mPitchListener.is_invite:" + mSong.is_invite);
                    ULog.out("mPitchListener.is_hechang:" + mSong.is_hechang);
                    // Attaching the pitch data and showing the score view are deferred to this
                    // callback.
                    initScoreDetail(new Runnable() {
                        @Override
                        public void run() {
                            ULog.out("mPitchListener.sentenceScore:" + mSong.sentenceScore);
                            mScoreView.attachData(pitchs, LyricManager.getInstance().getCurrentLyric(),
                                    mSong.is_invite, mSong.sentenceScore);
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
            // A failure that arrives after score data is already attached is ignored.
            if (mScoreView.getData() != null) {
                return;
            }
            // Three attempts in all: failures 1 and 2 retry, and the third shows the toast and
            // sets the error text.
            pitchRequestCount++;
            if (pitchRequestCount < 3) {
                ULog.d("RecordMusicFragment", "mPitchListener.retry: " + pitchRequestCount);
                initPitchData();
            } else {
                Toaster.showShortToast("\u4e0b\u8f7d\u7ec3\u5531\u6587\u4ef6\u5931\u8d25!");
                // A 404 gets its own error text, separate from other failures.
                if (request.getErrno() == 404) {
                    setError("爱唱");
                } else {
                    setError("\u97f3\u8c03\u6587\u4ef6\u83b7\u53d6\u5931\u8d25...");
                }
            }
        }
    };

    long mHeaderTime = 0l;

    /** 歌词请求监听器 */
    private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {

        @Override
        public void requestFinished(KHttpRequest request) {
            ULog.out("mLyricListener.requestFinished");

            if (getActivity() == null || getActivity().isFinishing()) {

                return;
            }
            byte[] data = request.getResponseData();

            // Once lyric text is set, later responses, such as those from retries, are ignored.
            if (!TextUtils.isEmpty(lyricContent)) {
                return;
            }
            if (mSong == null) {
                return;
            }
            // This reads data[0], data[1] and data[2], so the response must hold at least three
            // bytes.
            ULog
                    .d(
                            "ACDec",
                            String.format("downloadlyric: %d, %d, %d", data[0],
                                    data[1], data[2]));
            // Whether the lyric needs ACDec decoding comes from the song itself, not from
            // pitchCrypt.
            if (mSong.isEncode()) {
                lyricContent = ACDec.decodeLyric(data);
            } else {
                try {
                    lyricContent = new String(data, 0, data.length, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
            }

            ULog.out(lyricContent);

            // The eigen file URL is passed along only if the eigen info has been loaded. Otherwise
            // null is passed.
            String eigenFile = null;
            if (mEigenFile != null) {
                eigenFile = mEigenFile.eigenFileUrl;
            }

            boolean isSetLyric = LyricManager.getInstance().setCurrentLyric(
                    lyricContent, eigenFile);

            // jumpHeader is told whether the lyric was accepted before the error text or render
            // binding is updated.
            jumpHeader(isSetLyric);

            if (isSetLyric) {
                setError("");
                bindLyricRender();
            } else {
                setError("歌词获取失败...");
            }
        }

        @Override
        public void requestFailed(KHttpRequest request) {
            ULog.out("mLyricListener.requestFailed");

            // Same three-attempt rule as the pitch request. After the last failure the error text
            // is set and the song's net lyric is requested instead.
            error_num++;

            if(error_num < 3){
                ULog.d("RecordMusicFragment", "retry getLyric: " + error_num);
                initLyricData();
            }else{
                if (request.getErrno() == 404) {
                    setError("爱唱");
                }else {
                    setError("歌词获取失败...");
                }
                ULog.d("RecordMusicFragment", "getLyricError: " + request.getErrno());
                // 用网络歌词
                if(mSong != null){
                    String lyric_path = null;
                    lyric_path = mSong.getNetLyrc();
                    getLyricNet(lyric_path);
                }
            }

        }
    };

    private RecorderGiveUpReceiver mGiveUpReceiver = null;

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
    private Song mEigenFile = null;

    private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {
        @Override
        public void onRequestFailed(RequestObj obj) {
            tipReDownload(obj);
        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            // Among finished requests, only the song info and FanChang info keys trigger
            // tipReDownload. Every failed request triggers it.
            if (obj.getAPIKey() == APIKey.APIKey_FanChang_Info || obj.getAPIKey() == APIKey.APIKey_Song_Info) {
                tipReDownload(obj);
                ULog.i("RecordMusicFragment.SimpleRequestListener.onRequestFinished", "result:" + obj);
            }
        }
    };

    /** 录制提示 */
    String[] data = new String[]{"\u4f69\u6234\u8033\u673a\u53ef\u4ee5\u51cf\u5c11\u6742\u97f3",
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
            "\u5408\u5531\u4e92\u52a8\u4e50\u8da3\u591a\uff0c\u5feb\u9080\u8bf7\u597d\u53cb\u52a0\u5165\u5408\u5531\u5427\uff01"};
    private int i = 0;
    private List<String> mList_Song = new ArrayList<>();
    private int minHeight = 120;
    private int textItemHeight = 120;
    private int imageItemHeight = 120;
    private boolean isDown = false;
    private boolean isUp = false;

    /**
     * Keeps moving the top/bottom selection bars in 10px steps every 200ms while a
     * scroll button is held (isDown / isUp).
     */
    Handler mHandler_Intercept = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (isDown) {
                        mHandler_Intercept.sendEmptyMessageDelayed(1, 200L);
                        // The bottom bar moves down only while its top edge stays above the
                        // container height minus its own height.
                        if (rl_bottom.getY() + 10.0F < ll_main.getMeasuredHeight() - rl_bottom.getHeight()) {
                            sc.smoothScrollBy(0, 10);
                            rl_bottom.setY(rl_bottom.getY() + 10.0F);
                            setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                        }
                    }
                    break;
                case 2:
                    if (isUp) {
                        mHandler_Intercept.sendEmptyMessageDelayed(2, 200L);
                        // The bottom bar moves up only while it stays more than minHeight below
                        // the top bar.
                        if (rl_bottom.getY() > minHeight) {
                            sc.smoothScrollBy(0, -10);
                            if (rl_bottom.getY() - rl_top.getY() > minHeight) {
                                rl_bottom.setY(rl_bottom.getY() - 10.0F);
                                setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                            }
                        }
                    }
                    break;
                case 3:
                    if (isUp) {
                        mHandler_Intercept.sendEmptyMessageDelayed(3, 200L);
                        // The view scrolls on every tick, but both bars move together only while
                        // their gap stays at least minHeight.
                        sc.smoothScrollBy(0, -10);
                        if (rl_bottom.getY() > minHeight && rl_bottom.getY() - rl_top.getY() >= minHeight) {
                            rl_top.setY(rl_top.getY() - 10.0F);
                            rl_bottom.setY(rl_bottom.getY() - 10.0F);
                            setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                        }
                    }
                    break;
                case 4:
                    if (isDown) {
                        mHandler_Intercept.sendEmptyMessageDelayed(4, 200L);
                        // The top bar moves down only while a minHeight selection still fits in
                        // the container and the gap stays above minHeight.
                        if (rl_top.getY() + minHeight + 10.0F <= ll_main.getMeasuredHeight()) {
                            sc.smoothScrollBy(0, 10);
                            if (rl_bottom.getY() - rl_top.getY() > minHeight) {
                                rl_top.setY(rl_top.getY() + 10.0F);
                                setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                            }
                        }
                    }
                    break;
                case 5:
                    if (isUp) {
                        mHandler_Intercept.sendEmptyMessageDelayed(5, 200L);
                        sc.smoothScrollBy(0, -10);
                        // The top bar moves up in 10 px steps until it reaches y ≤ 10.
                        if (rl_top.getY() > 10.0F) {
                            rl_top.setY(rl_top.getY() - 10.0F);
                            setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                        }
                    }
                    break;
                case 6:
                    if (isDown) {
                        mHandler_Intercept.sendEmptyMessageDelayed(6, 200L);
                        sc.smoothScrollBy(0, 10);
                        // Both bars move down together only while the top bar leaves room for
                        // minHeight and the bottom bar still fits inside the container.
                        if (rl_top.getY() + minHeight + 10.0F < ll_main.getMeasuredHeight()
                                && rl_bottom.getY() + rl_bottom.getHeight() < ll_main.getMeasuredHeight()) {
                            rl_bottom.setY(rl_bottom.getY() + 10.0F);
                            rl_top.setY(rl_top.getY() + 10.0F);
                            setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private long changeTime = 0L;

    protected boolean isVisible = true;

    private HandlerThread mBackHanderThread = null;

    /**
     * songStudio.song and songStudio.mixedSong are read directly here, so both must be non-null.
     * Media type, line range and cut times are copied from the mixed song onto the song.
     */
    public RecordMusicFragment(BaseSongStudio songStudio, boolean isReRecord) {
        mSong = songStudio.song;
        mReRecordSong = songStudio.mixedSong;
        this.isReRecord = isReRecord;
        mSong.setMediaType(songStudio.mixedSong.getMediaType());
        mSong.startLine = songStudio.mixedSong.startLine;
        mSong.endLine = songStudio.mixedSong.endLine;
        mSong.cut_start_time = songStudio.mixedSong.cut_start_time;
        mSong.cut_end_time = songStudio.mixedSong.cut_end_time;
        if (mSong == null) {
            mSong = new Song();
            mSong.fileURL = songUrl;
            mSong.lyric_path = "http://lyric.example/lrcx/150/250/39550.lrcx";
        } else if(songStudio.song != null && (songStudio.song.is_hechang || songStudio.song.is_invite)) {
            isShowJieGe = false;
        }
    }

}
