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

public class RecordMusicFragment2 extends BaseRecordFragment implements
        View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack,
        GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack{

    /**
     * Message codes handled by mHandler. The bare numbers in the switch below are codes sent from
     * elsewhere.
     */
    protected final int  STATUS_UPDATE_LYRC = 3006;
    protected final int RECORD_FINISH = 3008;
    private final int BEGIN_RECORD = 3009;
    private final int STATUS_ERROR_NOT_ALLOW = 5002;
    private final int STATUS_ERROR_USED = 5003;
    private final int STATUS_ERROR_MIC_INIT = 5004;
    private final int STATUS_ERROR_VIDEO_NOT_ALLOW = 5005;
    private final int BEGIN_CHANGEMOD = 7001;
    public TextView mTimerText = null;
    protected long totalTime = 0;
    public GLScoreView2 mScoreView;
    public TextView download_button;
    public ReplaceSeg replace_seg;
    public DragLyricView recordmusic_lyricsview_lyric;
    private String songUrl = null;
    private boolean mShowNetLyric = false;
    public boolean isReRecord = false;
    protected VolumeChangeObserver volumeChangeObserver = null;
    private float scale = 0;
    String nativeSampleRate = "";

    String nativeSampleBufSize = "";
    private Set<Integer> others_score_line = null;
    private ProgressLoadingDialog dialog;
    private TongingPopupWindow tongingPopupWindow;
    protected boolean is_shichang = false;
    protected boolean is_hepai = false;

    private boolean isRecovered = false;
    public Song mReRecordSong = null;

    private View record_btn_duchang;
    private View record_btn_hechang;
    public View record_btn_voice_video;
    private boolean init_is_hechang;

    protected boolean isStarted = false;
    private boolean hasInitSong = false;
    private int mCheckRet = 0;
    private CheckSong mCheckSong = null;
    private boolean needSkipToEnd = false;
    private int skipToEndTime = 0;
    private EchoGuideViewController mEchoGuideController = null;
    private boolean beginChangeMod = false;

    private LatencyModViewController latencyModViewController = null;

    long mHeaderTime = 0;
    private boolean needShowSkipHeadTimeLeft = false;

    boolean dissmissAniming = false;
    boolean jumpFooterShowing = false;

    private RelativeLayout rl_top, rl_bottom;
    private BeautifulFilter mBeautiful = null;
    private ACFaceShapeFilter mFaceShapeFilter = null;
    private FaceShapeFilter mNomalFaceShapeFilter = null;
    private View selectedFilterView = null;
    private AcProgressView record_download_progressbar;
    View loop_container;
    public boolean video_11 = true;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private float mEndSplit = 0.25f;
    private boolean isCycle = true;
    private boolean isMidStop = false;
    private float SPLIT_GAP = 0.01f;
    private HandlerThread mBackHanderThread = null;
    private Handler mBackHander = null;
    private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators = new ConcurrentLinkedQueue<>();
    private SplitValueAnimator mCurrentAnimator = null;
    private int mLastAnimatorStatus = 0;
    private int mSplitStatus = 0;
    private long mNewStatusBegin = 0;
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
    protected boolean isFinished=false;
    protected int lastStatus=-1;
    // Hold-over counters that keep a singer marked as singing for a few ticks after the tone stops
    private int mEmbracerDelayCount = -1;
    /**
     * Starts at -1, so no hold-over applies until the first tone sets it to 20.
     */
    private int mInitiatorDealyCount = -1;
    private Runnable mUpdateTimeTask = new Runnable() {

        // Main-thread tick every 50 ms. It reposts itself unconditionally, so it keeps running
        // until removed with removeCallbacks. The schedule is only advanced while the studio
        // status is 3 or 4.
        @Override
        public void run() {
            if (mSongStudio != null && (mSongStudio.status == 3 || mSongStudio.status == 4))
                updateSchedule();
            mHandler.postDelayed(this, 50L);
            PollAndPlayAnimator(true);
        }
    }, mUpdateAnimatorTask = new Runnable() {
        // Background poll that runs on mBackHander every 100 ms. It only does work in the two
        // VideoInvite modes. The early return below also skips the repost at the end, so a mode
        // change ends the loop for good until the task is posted again.
        @Override
        public void run() {
            ULog.d("SongStudio", "updateAnimator status: " + mRecordSongStatus + "; songStudio: " + mSongStudio);
            if (mSongStudio != null) {
                ULog.d("SongStudio", "updateAnimator status: " + mRecordSongStatus + "; songStudio: " + mSongStudio + "; status: " + mSongStudio.status);
            }
            if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe && mRecordSongStatus != RecordSongStatus.VideoInvite_AudioHe) {
                return;
            }

            // mAudioEigen stays null until the lyric response finds an existing eigen file, so no
            // status is pushed before that even in the right mode.
            if (mSongStudio != null && (mSongStudio.status == 3 || mSongStudio.status == 4) && mAudioEigen != null) {
                long position = mSongStudio.playedTime();
                boolean isStudioHasTone = mSongStudio.isSing();

                if (isStudioHasTone) {
                    // Holds the studio flag for 20 more ticks after the tone stops. At one tick
                    // per 100 ms that is about 2000 ms, so short gaps between phrases do not flip
                    // the animator.
                    mEmbracerDelayCount = 20;
                } else {
                    if (mEmbracerDelayCount > 0) {
                        mEmbracerDelayCount--;
                        isStudioHasTone = true;
                    }
                }

                // Looks back over the last 500 ms of eigen data. For example, at position 12000
                // the window is 11500..12000. Near the start of the song the lower bound goes
                // negative.
                boolean hasTone = mAudioEigen.hasTone(position - 500, position, 70);

                if (hasTone) {
                    mInitiatorDealyCount = 20;
                }
                else {
                    if (mInitiatorDealyCount > 0) {
                        mInitiatorDealyCount--;
                        hasTone = true;
                    }
                }
                // The two flags map to an animator status: both true gives 2, only hasTone gives
                // 0, only the studio flag gives 1, and neither gives 3.
                int status = 3;

                if (hasTone) {
                    status = isStudioHasTone ? 2 : 0;
                }
                else if (isStudioHasTone) {
                    status = 1;
                }

                updateAnimator(status);
            }

            // The repost is the only thing that keeps this loop alive. Once mBackHander is null
            // the task stops after its current run.
            if (mBackHander != null) {
                mBackHander.postDelayed(this, 100L);
            }
        }
    };
    private boolean canRealTime = true;
    long recordmillseconds=0;

    /**
     * Bound to the looper of the thread that builds the fragment. Every message is dropped once
     * the activity is gone or finishing.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null || getActivity().isFinishing())
                return;
            switch (msg.what) {
                case STATUS_UPDATE_LYRC:
                    updateSchedule();
                    break;
                case 4002:
                    if (tongingPopupWindow != null)
                        tongingPopupWindow.dismissAudioProcess();
                    break;
                case BEGIN_CHANGEMOD:
                    beginChangeMod();
                    break;
                case RECORD_FINISH:
                    // Closes every open dialog before leaving. The progress dialog is kept only
                    // when the flow moves on to the video make fragment. Any exception is logged
                    // and swallowed so the handler keeps running.
                    try {// 整个录唱结束
                        ULog.d("RecordMusicFragment", "activity: " + getActivity() + "; this: "+ RecordMusicFragment2.this);
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        ULog.d("RecordMusicFragment", "handler Record finish 001");
                        if (!isGotoRecordVideoMakeFragment() && dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                        if (mFinishDialog != null && mFinishDialog.isShowing()) {
                            mFinishDialog.dismiss();
                        }
                        if (mRerecordDialog != null && mRerecordDialog.isShowing()) {
                            mRerecordDialog.dismiss();
                        }
                        if (getActivity() != null && getActivity() instanceof RecordFragmentActivity) {
                            ((RecordFragmentActivity)getActivity()).closeGiveUpDialog();
                        }
                        if (replace_seg != null) {
                            // The sentence scores are read into the dialog here, before
                            // mScoreView.reset() clears them on the next lines.
                            ReplaceSegDialog dialog = new ReplaceSegDialog(getActivity(), mSong, mScoreView.getSentenceScore(), replace_seg, RecordMusicFragment2.this);
                            dialog.show();
                            mScoreView.reset();
                        } else {
                            doFinish2(false, true);
                        }

                    } catch (Exception ex) {
                        ULog.d("RecordMusicFragment", "save finash exceptino", ex);
                    }
                    break;
                case BEGIN_RECORD:
                    startRecord(3);
                    break;
                // Ignored in hepai mode. Otherwise it resets the download button to its start
                // state and fills the progress bar to 100.
                case 6001:
                    if (is_hepai)
                        return;
                    download_button.setSelected(false);
                    download_button.setClickable(true);
                    download_button.setText("开始");
                    record_download_progressbar.setCurrentCount(100);
                    break;
                case 6002:
                    if (mEigenFile != null)
                        mEigenFile.downloadEigen();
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
                    CameraUtil.showException(getActivity(), R.string.record_camera_not_allow_alert_info, true);
                    break;
                // A notice that is already visible is not replaced. Alpha is set to 0 before the
                // view becomes visible, and the posted fade to 1 runs after these lines, so the
                // text never flashes at full opacity.
                case 6005: {
                    String notice = (String) msg.obj;
                    if (echosetNoticeView != null) {
                        if (echosetNoticeView.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                ehcoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", 0.0f, 1.0f));
                            }
                        });
                        echosetNoticeView.setText(notice);
                        echosetNoticeView.setAlpha(0f);
                        echosetNoticeView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // arg1 carries the drawable resource id for the echo button background.
                case 6006: {
                    int resId = msg.arg1;
                    if (container != null) {
                        View echoButton = container.findViewById(R.id.record_btn_echo);
                        if (echoButton != null) {
                            echoButton.setBackgroundResource(resId);
                        }
                    }
                    break;
                }
                case 6007:
                    showHeadsetTip((String) msg.obj, msg.arg1);
                    break;
                case 6009:
                    jumpHeader(false);
                    break;
                case 6010:
                    mixVideoChange((String) msg.obj);
                    break;
                // Shown once per visible state. The preference flag is saved so the tip can be
                // suppressed later.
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
                        closeEchoBtnTipView.setAlpha(0f);
                        closeEchoBtnTipView.setVisibility(View.VISIBLE);
                        PreferencesUtils.savePrefBoolean(getActivity(), "show_close_echo_tips", true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private int showNum = 0;

    protected boolean restore_video = false;
    public boolean isFinish = false;
    boolean isSeeking = false;
    int seekCount = 0;
    private boolean bigEye = false;
    public boolean isLoop = false;
    protected boolean isfristRerecording=true;
    private boolean isJumpHead = false;
    public boolean isOriginal = false;

    public boolean isShowJieGe = false;
    private long click_time = 0;

    private final View.OnClickListener recordTypeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Mode clicks are ignored during the countdown or a mode change. Tapping the already
            // selected button changes nothing.
            if (countDowning || beginChangeMod)
                return;
            loop_container.setVisibility(View.GONE);
            if (checkClick() && !v.isSelected()) {
                ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.12f, 1.0f).setDuration(500).start();
                ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 1.12f, 1.0f).setDuration(500).start();
                v.setSelected(true);
                closeInterceptSongView(true);
                updateLyric();
                checkRLBottom();
                // Video is chosen when the voice/video toggle is not selected. Each case sets the
                // audio status first and overrides it with the video status.
                boolean isVideo =! record_btn_voice_video.isSelected();
                switch (v.getId()) {
                    case R.id.record_btn_duchang:
                        RecordRecoder.on_record_recordtype(getContext(), false);
                        mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
                        if (isVideo) {
                            mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
                        }
                        break;
                    case R.id.record_btn_hechang:
                        RecordRecoder.on_record_recordtype(getContext(), true);
                        mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
                        if (isVideo) {
                            mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                        }
                        break;
                    case R.id.record_big_mv:
                        mRecordSongStatus = RecordSongStatus.AudioOne_Audio_MV;
                        if (isVideo) {
                            mRecordSongStatus = RecordSongStatus.AudioOne_Video_MV;
                        }
                        break;
                }
                updateReadyUi();
                updateHeChangLine();
            }
        }

    };

    private boolean skipPause = false;
    private int error_num = 0;

    /**
     * An empty UTF-8 body is ignored and leaves the current lyric state unchanged.
     */
    private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {

        @Override
        public void requestFinished(KHttpRequest httpRequest) {
            byte[] data = httpRequest.getResponseData();
            String result = new String(data, 0, data.length, StandardCharsets.UTF_8);
            ULog.i("RecordMusicFragment", result);
            if (TextUtils.isEmpty(result))
                return;
            initNetLyric(result);
        }
    };

    private int pitchCrypt;
    private int pitchRequestCount = 0;

    private OnKHttpRequestListener mPitchListener = new OnKHttpRequestListener() {

        @Override
        public void requestFinished(KHttpRequest httpRequest) {
            ULog.d("RecordMusicFragment", "mPitchListener.isCache:" + httpRequest.isCache());
            if (getActivity() == null || getActivity().isFinishing())
                return;
            byte[] data = httpRequest.getResponseData();
            if (mSong == null)
                return;
            String result;
            // pitchCrypt 1 means the body goes through ACDec. Any other value reads it as UTF-8
            // text.
            if (pitchCrypt == 1) {
                result = ACDec.decodeLyric(data);
            } else {
                result = new String(data, 0, data.length, StandardCharsets.UTF_8);
            }
            pitchRequestCount = 0;
            final String finalPitchContent = result;

            // Parsing runs off the main thread. The score view is attached inside the runnable
            // handed to initScoreDetail.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mSong == null) {
                        return;
                    }
                    if (LyricManager.getInstance().getCurrentLyric() != null && LyricManager.getInstance().getCurrentLyric().getSentences() != null) {

                        // The first sentence's start time is the offset for the pitch data, so
                        // this needs a lyric with at least one sentence.
                        final GLScoreView.MusicScoreCriteria pitchs = GLScoreView.parse(finalPitchContent, ((Sentence) LyricManager.getInstance().getCurrentLyric().getSentences().get(0)).getTimeStart());
                        mSong.pitchContent = finalPitchContent;
                        ULog.d("RecordMusicFragment", "mPitchListener.is_invite:" + mSong.is_invite);
                        ULog.d("RecordMusicFragment", "mPitchListener.is_hechang:" + mSong.is_hechang);
                        initScoreDetail(new Runnable() {
                            @Override
                            public void run() {
                                if (mSong == null) {
                                    return;
                                }

                                // 如果是邀请歌曲 或者 是翻唱模式的时候，替换歌词不需要显示分数曲线
                                boolean isHideScoreLine = mSong.is_invite||  mSong.is_hechang && replace_seg != null;
                                mScoreView.attachData(pitchs, LyricManager.getInstance().getCurrentLyric(), isHideScoreLine, mSong.sentenceScore);
                                // Before recording starts, the data is only attached. The score
                                // view is shown here only once started or while re-recording.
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
        public void requestFailed(KHttpRequest httpRequest) {
            // A failure is ignored once score data is attached, so a late failure cannot overwrite
            // a pitch line that already loaded.
            if (mScoreView != null && mScoreView.getData() != null) {
                return;
            }

            // Up to three failures are tolerated: counts 1 and 2 retry, and the third shows the
            // toast and sets the error text. A success resets the count to zero.
            pitchRequestCount++;
            if (pitchRequestCount < 3) {
                ULog.d("RecordMusicFragment", "mPitchListener.retry: " + pitchRequestCount);
                initPitchData();
            } else {
                Toaster.showShortToast("下载练唱文件失败!");
                if (httpRequest.getErrno() == 404) {
                    setError("爱唱");
                } else {
                    setError("音调文件获取失败...");
                }

            }
        }
    };

    private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {

        @Override
        public void requestFinished(KHttpRequest httpRequest) {
            ULog.d("RecordMusicFragment", "lyric: iscache: " + httpRequest.isCache());
            if (getActivity() == null || getActivity().isFinishing())
                return;
            byte[] data = httpRequest.getResponseData();
            // Only the first usable lyric response is applied. Any later response, such as a retry
            // that lands after a success, returns here once lyricContent is set.
            if (!TextUtils.isEmpty(lyricContent))
                return;
            if (mSong == null)
                return;

            String urlPatch = null;
            boolean isSuccess;
            if (httpRequest.getUrl() != null)
                urlPatch = httpRequest.getUrl().toString();
            // A response from the GetLyrcURL endpoint is always plain UTF-8, whatever the song's
            // encode flag says. Only other URLs go through the decode rule below.
            boolean islocalLyricUrl = !TextUtils.isEmpty(urlPatch) && urlPatch.contains(UrlConfig.urlForApiKey(APIKey.APIKey_GetLyrcURL));

            ULog.d("RecordMusicFragment", "islocalLyricUrl=" + islocalLyricUrl);
            ULog.d("RecordMusicFragment", " lyricurl=" + urlPatch);
            ULog.d("RecordMusicFragment", "local lyric url=" + UrlConfig.urlForApiKey(APIKey.APIKey_GetLyrcURL));
            if (islocalLyricUrl) {
                lyricContent = new String(data, 0, data.length, StandardCharsets.UTF_8);
            } else
            if (mSong.isEncode()
                    || init_is_hechang && isAddVideo) {
                lyricContent = ACDec.decodeLyric(data);
            } else {
                lyricContent = new String(data, 0, data.length, StandardCharsets.UTF_8);
            }

            ULog.d("RecordMusicFragment", "getLyricByAPI_ mCrypt:"
                    + mSong.mCrypt);
            ULog.d("RecordMusicFragment", "getLyricByAPI_ isEncode:"
                    + mSong.isEncode());

            String eigenFile = null;
            if (mEigenFile != null)
                eigenFile = mEigenFile.eigenFileUrl;
            ULog.d("SongStudio", "lyric back eigenfile: " + eigenFile + "; audioeigen: " + mAudioEigen);

            isSuccess = LyricManager.getInstance().setCurrentLyric(lyricContent,
                    eigenFile);
            checkSkipFooter();
            // Builds AudioEigen at most once, and only when the eigen file is already on disk.
            // Without it the invite animator poll does nothing.
            if (mEigenFile != null && !TextUtils.isEmpty(mEigenFile.eigenFileUrl) && new File(mEigenFile.eigenFileUrl).exists() && mAudioEigen == null) {
                mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
            }
            ULog.d("RecordMusicFragment", "isSuccess=" + isSuccess);
            if (isSuccess) {
                setError("");
                // A width of 0 means the view has not been laid out yet. Binding is deferred to a
                // posted runnable so the render gets real dimensions.
                if (recordmusic_lyricsview_lyric.getWidth() == 0) {
                    recordmusic_lyricsview_lyric.post(() -> {
                        bindLyricRender();
                    });
                } else
                    bindLyricRender();
                hasLyric = true;
            } else {
                if (mSong.isQingChang()) {
                    setError("清唱");
                } else {
                    setError("歌词获取失败...");
                }
            }
            // The header is skipped only when the lyric loaded and the song is not sung from the
            // climax.
            jumpHeader(isSuccess && !singClimax());
            adjustStartEndLine();

            ULog.d("RecordMusicFragment", "set lyric end");
        }

        // Three attempts in total: failures 1 and 2 request again, and the third reports the error
        // and falls back to the net lyric.
        @Override
        public void requestFailed(KHttpRequest httpRequest) {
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
                if (mSong != null)
                    getLyricNet(mSong.getNetLyrc());
            }
        }
    };
    boolean isCanSeek = true;

    private RecorderGiveUpReceiver mGiveUpReceiver = null;

    private boolean isHaveMic = false;
    private boolean songStudioHeadPhone = false, mLastSongStudioEchoSet = true;
    private boolean songStudioHaveMic = false;
    private boolean lastHeadPhone = false;
    private boolean isFirstCheckHeadPhone = true;
    boolean hasShowEcho = false, hasShowNoEcho = false;
    boolean isFirstChangeHeadStatus = true;

    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // 这里执行隐藏提示的操作
            if (headsetNoticeView != null)
                headsetNoticeView.setVisibility(View.GONE);
        }
    };

    /**
     * 4000 ms for the headset toast and 5000 ms for the echo tip.
     */
    private int TOASTTIP_LONG = 1000 * 4;
    private int ECHOTIP_LONG = 1000 * 5;

    private TextView headsetNoticeView;
    private TextView echosetNoticeView;

    AnimatorHelper ehcoAnimHelper;
    AnimatorHelper closeEchoAnimHelper;

    private ImageView closeEchoBtnTipView;

    private int i = 0;

    private Dialog mFinishDialog;
    private Dialog mRerecordDialog;

    private ScrollView sc;

    private boolean show;

    protected String lyricContent;

    /**
     * Sets inherited state to fresh defaults. isRecovered is set to true last.
     */
    public RecordMusicFragment2() {
        ECHOTIP_SHORT = 1000 * 2;
        isDownloadFail = false;
        mEigenFile = null;
        mList_Song = new ArrayList<>();
        minHeight = -1;
        isDown = false;
        isUp = false;
        // Auto-scroll loop for the two drag handles. Each message reposts itself every 200 ms
        // while isDown or isUp holds, so clearing the flag stops it. Every step moves 10 px.
        mHandler_Intercept = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        if(isDown) {
                            mHandler_Intercept.sendEmptyMessageDelayed(1, 200);
                            // Compares the centre of the bottom handle with the limit. For
                            // example, y 400 and height 60 give 430.
                            if (rl_bottom.getY()+rl_bottom.getHeight()/2 < getBottomLimit()) {
                                sc.smoothScrollBy(0, 10);
                                rl_bottom.setY(rl_bottom.getY() + 10);
                                setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
                            }
                        }
                        break;

                    case 2:
                        if(isUp) {
                            mHandler_Intercept.sendEmptyMessageDelayed(2, 200);
                            if (rl_bottom.getY() > minHeight) {
                                sc.smoothScrollBy(0, -10);
                                // The bottom handle only moves up while the gap to the top handle
                                // stays above minHeight.
                                if (rl_bottom.getY() - rl_top.getY() > minHeight) {
                                    rl_bottom.setY(rl_bottom.getY() - 10);
                                    setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
                                }
                            }

                        }
                        break;
                    case 3:
                        if(isUp) {
                            mHandler_Intercept.sendEmptyMessageDelayed(3, 200);
                            sc.smoothScrollBy(0, -10);
                            if (rl_bottom.getY() > minHeight && rl_bottom.getY() - rl_top.getY() >= minHeight) {
                                rl_top.setY(rl_top.getY() - 10);
                                rl_bottom.setY(rl_bottom.getY() - 10);
                                setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
                            }

                        }
                        break;

                    case 4:
                        if(isDown) {
                            mHandler_Intercept.sendEmptyMessageDelayed(4, 200);
                            if (rl_top.getY() + rl_top.getHeight() / 2 < getTopLimit()) {
                                sc.smoothScrollBy(0, 10);
                                if ((rl_bottom.getY() + rl_bottom.getHeight() / 2 < getBottomLimit())) {
                                    rl_top.setY(rl_top.getY() + 10);
                                    setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
                                }
                            }
                        }
                        break;
                    case 5:
                        if(isUp) {
                            mHandler_Intercept.sendEmptyMessageDelayed(5, 200);
                            sc.smoothScrollBy(0, -10);
                            // The top handle stops once it is 10 px or less from the top.
                            if (rl_top.getY() > 10) {
                                rl_top.setY(rl_top.getY() - 10);
                                setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
                            }
                        }
                        break;
                    case 6:
                        if(isDown) {
                            mHandler_Intercept.sendEmptyMessageDelayed(6, 200);
                            sc.smoothScrollBy(0, 10);
                            // Both handles move together only while both centres are within their
                            // limits, which keeps the gap between them fixed.
                            if (rl_top.getY() + rl_top.getHeight() / 2 < getTopLimit() && rl_bottom.getY() + rl_bottom.getHeight() / 2 < getBottomLimit()) {
                                rl_bottom.setY(rl_bottom.getY() + 10);
                                rl_top.setY(rl_top.getY() + 10);
                                setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
                            }
                        }
                        break;

                }

            }
        };
        pitch_list = new LinkedList<>();
        isBigMvPreview = false;
        // Dialog requests are ignored. GL work is forwarded to Cocos2dxRenderer2.runAsync.
        cocos2dxHelperListener = new Cocos2dxHelper.Cocos2dxHelperListener() {
            @Override
            public void showDialog(String title, String message) {

            }

            @Override
            public void runOnGLThread(Runnable r) {
                Cocos2dxRenderer2.runAsync(r);
            }

        };
        mvEdit = new MVEdit();
        storyEnd = false;
        isStartTracking = false;
        isVideoPaused = false;
        gson = new Gson();
        hasSelectedMv = false;
        isRecovered = true;
    }
}
