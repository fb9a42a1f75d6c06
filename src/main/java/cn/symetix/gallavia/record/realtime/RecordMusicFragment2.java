package cn.symetix.gallavia.record.realtime;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import butterknife.ButterKnife;
import cn.gallavia.blackbeauty.utils.LottieAnimationUtils;
import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.gallavia.songstudio.LocalRtmpClient;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.acface.FaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.interfaces.IUseZipRes;
import cn.symetix.gallavia.mv.ChoseMvThemeActivity;
import cn.symetix.gallavia.mv.MVActivity;
import cn.symetix.gallavia.mv.MVDownloadUtils;
import cn.symetix.gallavia.mv.MVMakeActivity;
import cn.symetix.gallavia.mv.RecordMvBaseActivity;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.mv.bean.MVEdit;
import cn.symetix.gallavia.mv.event.CloseHostEvent;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.InterceptLyricFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.RecordShareObjects;
import cn.symetix.gallavia.record.ReportUtils;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.record.api.GetThemeObject;
import cn.symetix.gallavia.record.mixvideo.ChangeMixVideoFilterInterface;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilter;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilterType;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilterUtil;
import cn.symetix.gallavia.record.mixvideo.MixVideoRect;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTransform;
import cn.symetix.gallavia.record.mixvideo.MixVideoTypeView;
import cn.symetix.gallavia.record.realtime.bean.PitchData1;
import cn.symetix.gallavia.record.realtime.bean.PitchData2;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.record.realtime.theme.RecordMakeFragment2;
import cn.symetix.gallavia.record.realtime.theme.RecordMakeFragment3;
import cn.symetix.gallavia.record.realtime.theme.RecordVideoMakeFragment2;
import cn.symetix.gallavia.record.realtime.theme.ThemeResDownload;
import cn.symetix.gallavia.record.realtime.theme.ThemeResPackage.ThemeSelectInfo;
import cn.symetix.gallavia.record.realtime.theme.ThemeResPackage;
import cn.symetix.gallavia.record.video.DYAndFaceURecorder;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.room.event.VideoEffectEvent;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.test.BaseLiveRecorder;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.widget.AbsBaseDialog;
import cn.symetix.gallavia.serverlog.SongLog;
import cn.symetix.gallavia.ui.ChangeFaceDouYinView;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.umeng.ClimaxRecoder;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.RecordUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.CircleBitmapHelper;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import cn.symetix.gallavia.widget.MyToggleButtonRed;
import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.facebook.drawee.drawable.RoundedCornersDrawable;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.gallavia.douyin.ui.fragment.effect.EffectFragment;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.OnLyricChangeListener;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.BanzouRecommentRes;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.Event;
import com.garretra.kshare.requestobjs.MvEvent;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SyncSongManager;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.SongStudioInterface;
import com.garretra.songstudio.StreamDescription;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import gallavia.cn.egl_test.GlVideoInput;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import okhttp3.Call;
import okhttp3.Request;
import org.cocos2dx.cpp.Story;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer2;
import org.cocos2dx.lib.Cocos2dxSurfaceView;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;
import tv.danmaku.ijk.media.NetworkUtils;

/**
 * Recording screen fragment. It loads lyric and pitch data over HTTP, runs the segment selection
 * frames, switches the record type and drives the chorus singing animation.
 */
/**
 * 合唱模式的录制界面,包括自由演唱界面
 * 
 */
/**
 * Recording screen that drives SongStudio through its status callbacks and keeps the lyric, score,
 * original-track and echo-tip views in step with it.
 */
/**
 * Recording screen fragment. When recording ends, doFinish2 builds the mixed song and opens the MV
 * maker or the matching make fragment.
 */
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
	/** 音乐长度 */
	protected long totalTime = 0L;

    /**
     * score view
     */
    public GLScoreView2 mScoreView;
    public TextView download_button;
	/**
	 * 片段信息
	 */
	public ReplaceSeg replace_seg;
    // ui
    // lyric view
	public DragLyricView recordmusic_lyricsview_lyric = null;
    private String songUrl = null;
    private boolean mShowNetLyric = false;
	// 录制发布数据相关
	// 重录
    public boolean isReRecord = false;
	//获取声音大小的广播
    protected VolumeChangeObserver volumeChangeObserver = null;
    private float scale = 0;
    String nativeSampleRate = "";

    String nativeSampleBufSize = "";
    private Set<Integer> others_score_line = null;
    private ProgressLoadingDialog dialog;
    private TongingPopupWindow tongingPopupWindow;
    // 是否是时长模式
    protected boolean is_shichang = false;
    protected boolean is_hepai = false;

    private boolean isRecovered = false;

    private int ECHOTIP_SHORT;
    private boolean isStartTracking;
    private boolean isVideoPaused;
    public Song mReRecordSong = null;
	private View record_btn_hechang;  //合唱
	// 语音视频切换
    /**
     * 视频模式的 音频录制开关
     * <p>
     * 选中就是隐藏视频录制
     */
    public View record_btn_voice_video;
    private boolean init_is_hechang;

    protected boolean isStarted = false;
    private boolean hasInitSong = false;
    private int mCheckRet = 0;
    private CheckSong mCheckSong = null;
    private boolean needSkipToEnd = false;
    private int skipToEndTime = 0;
    private EchoGuideViewController mEchoGuideController = null;
    /**
     * 选择模式已经被调用
     */
    private boolean beginChangeMod = false;

    private LatencyModViewController latencyModViewController = null;

	long mHeaderTime = 0L;
    private boolean needShowSkipHeadTimeLeft = false;

    boolean dissmissAniming = false;
    boolean jumpFooterShowing = false;

    private RelativeLayout rl_top, rl_bottom;
    private BeautifulFilter mBeautiful = null;
    private ACFaceShapeFilter mFaceShapeFilter = null;
    private FaceShapeFilter mNomalFaceShapeFilter = null;
	/**
	 * 当前选择的滤镜 view
	 */
    private View selectedFilterView = null;
    private AcProgressView record_download_progressbar;
    View loop_container;
    /**
     * 是否为 1:1 视频
     */
    public boolean video_11 = true;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private float mEndSplit = 0.25f;
    private boolean isCycle = true;
    private boolean isMidStop = false;
    // 改变量
    private float SPLIT_GAP = 0.01f;
	/* One Handler Thread */
    private HandlerThread mBackHanderThread = null;
    private Handler mBackHander = null;
	private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators = new ConcurrentLinkedQueue<SplitValueAnimator>();
    private SplitValueAnimator mCurrentAnimator = null;
    private int mLastAnimatorStatus = 0;
	/* change - animator - start 控件切换BEGIN */
    private int mSplitStatus = 0;
	private long mNewStatusBegin = -1L;
    private int UPDATA_DELAY = 300;

    ACFaceResourceHelper mFaceResourceHelper = new ACFaceResourceHelper();
    private boolean hasInitVideo = false;
    protected boolean hasInitVideoConfig = false;

    long duration = 0;
    private boolean countDowning = false;
    protected boolean isVisible = true;
	// 插入伴唱起始行 -1为不插入
    public int startLine = -1;
    public int endLine = -1;
    private AudioEigen mAudioEigen = null;
    boolean hasLyric = false;
    protected boolean isFinished=false;
    protected int lastStatus=-1;

    // Hold-over counters that keep a singer marked as singing for a few ticks after the tone stops
	/**
	 * -1 means no hold is active; each counter is set to 20 whenever singing is detected.
	 */
	private int mEmbracerDelayCount = -1;
    /**
     * Starts at -1, so no hold-over applies until the first tone sets it to 20.
     */
    private int mInitiatorDealyCount = -1;
	/**
	 * 实时调整动画
	 */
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

                final int animatorStatus = status;
                mHandler.post(() -> updateAnimator(animatorStatus));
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
	/* change - animator - end */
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

	// 当前截取的行号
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

	/**
	 * A new recording of song (not a fragment the system recreates, and not a re-record).
	 */
	public RecordMusicFragment2(Song song) {
		this();
		isRecovered = false;
		mSong = song;
		if (mSong != null && (mSong.is_hechang || mSong.is_invite)) {
			isShowJieGe = false;
		}
	}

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


    boolean isDownloadFail;

    public boolean isStarted() {
        return isStarted;
    }

	/**
	 * Static, so the selection is shared by all instances and outlives the fragment's view.
	 */
	/**
	 * Static, so a selection stays across instances. Its themeid is passed to RecordMakeFragment2.
	 */
	/**
	 * Static, so the chosen theme is shared across fragment instances and outlives any one of
	 * them.
	 */
	public static ThemeResPackage.ThemeSelectInfo selected_theme_info;
    public LottieAnimationView mDownloadAnimation;
    /**
     * 计分的阴影布局
     */
    public View header_layout;
    private boolean init_is_invite;
    public TextView record_btn_original;
    private Song mEigenFile;

    private void SendViewEventMessage(int action, Object object) {
        EventMessage msg = new EventMessage(EventMessage.EventMessageType.ViewMessage, action);
        msg.mObject = object;
        EventBus.getDefault().post(msg);
    }

    private void setOriginal(int recentNum) {
        if (container == null || record_btn_original == null) {
            return;
        }
        int supportOriginal = RecordParams.getInstance().getSupportOriginal();
        if (supportOriginal < 0) {
            // Default Support
            supportOriginal = 5;
        }

        // A value of 0 skips the level gate entirely. With the default of 5, an anonymous account
        // or one at level 4 loses the button.
        if (supportOriginal != 0 && (Session.getCurrentAccount().isAnonymous() || Session.getCurrentAccount().mLevel < supportOriginal)) {
            // supportOriginal == 0 just means Close
            record_btn_original.setVisibility(View.GONE);

            // With the button gone, the echo notice is pulled 45 dp left into the freed space (the duet
            // recorder finds no echo notice: initView looks it up off the hepai path only).
            if (echosetNoticeView != null)
                echosetNoticeView.setTranslationX(UIUtil.getInstance().dp2px(-45.0F));

            updateCloseEchoTip(false);
            return;
        }
        if (!isAddVideo) {
            record_btn_original.setVisibility(View.VISIBLE);
        }
        if (mSong.isHeSheng) {
            record_btn_original.setVisibility(View.GONE);
        }
        // This must run after both visibility changes above, since the tip follows the button's
        // final visibility.
        updateCloseEchoTip(record_btn_original.getVisibility() == View.VISIBLE);

        // Forcing -1 takes the switch into the disabled branch below.
        if (mReRecordSong != null && mReRecordSong.is_invite && replace_seg != null) {
            // Mean re-record or receive invita, it's not support
            recentNum = -1;
        }
        // 0 shows the button unselected, 1 selected and -1 disabled. Any other value leaves its
        // state unchanged.
        switch (recentNum) {
            case 0:
                record_btn_original.setSelected(false);
                record_btn_original.setTextColor(getResources().getColor(R.color.bb_text_normal));
                break;
            case 1:
                record_btn_original.setSelected(true);
                record_btn_original.setTextColor(getResources().getColor(R.color.original_select_text_color));
                break;
            case -1:
                record_btn_original.setEnabled(false);
                record_btn_original.setTextColor(getResources().getColor(R.color.disable_text_color));
                break;
            default:
                break;
        }
        if (tongingPopupWindow != null) {
            tongingPopupWindow.updateOrigIfNeeded();
        }
    }

    protected void songCheckOK(Song model, int isteamtype) {
        // These fields come from the song being replaced. mCrypt is carried over only when this is
        // not a re-record.
        if (mSong != null) {
            model.mClimaxInfo = mSong.mClimaxInfo;
            model.aspect_ratio = mSong.aspect_ratio;
            model.theme_template_id = mSong.theme_template_id;
            if(!isReRecord) {
                model.mCrypt = mSong.mCrypt;
            }
            getSongRecommentRes();
        }
        mSong = model;

        ULog.d("RecordMusicFragment", "songCheckOK: " + mSong);
        // The 300 ms delay means the runnable reads mSong when it runs, not when it is posted. If
        // the fragment is torn down first, the activity check stops the work.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity().isFinishing()) return;
                // On a re-record, the new song takes its media type, line range, cut times, climax
                // data and lyric seek time from the earlier recording. This overrides whatever the
                // check returned.
                if (mReRecordSong != null) {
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
                mCheckRet = isteamtype;
                initOriginalStatus();

                // One-time set-up per created view. onCreateView resets hasInitSong, so a second
                // songCheckOK only refreshes the original status, the theme, the total time and
                // the eigen file.
                if (!hasInitSong) {
                    hasInitSong = true;
                    initScoreView();
                    startBackHander();
                    isClickRecord = false;

                    checkVideoPermission();

                    if (mSong.isHeSheng) {
                        initSongStatus(mSong);
                        initRecordingView(container);
                    } else if (isReRecord) {
                        initSongStatus(mReRecordSong);
                        initRecordingView(container);
                    } else {
                        RecordFragmentActivity.LAST_FACE_PATH = null;
                        RecordFragmentActivity.LAST_MIXVIDEO_ID = null;
                        RecordFragmentActivity.LAST_MIXVIDEO_FILTER = null;

                        if (download_button != null) {
                            download_button.setOnClickListener(RecordMusicFragment2.this);
                        }
                        initSongStatus(mSong);
                        initReadyUi(container);
                    }

                    ULog.d("RecordMusicFragment", "mRecordSongStatus.song.ishesheng:" + mSong.isHeSheng + "---" + mSong.hashCode());
                    ULog.d("RecordMusicFragment", "isVideo():" + isVideo());
                    // If checkPermission returns false, initVideo waits for onPermissionGranted;
                    // the rest below runs on this pass either way.
                    if (isVideo()) {
                        if (checkPermission(true, new RequestPermissionUtils.PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // hasInitVideo is cleared before initVideo is posted, so the video
                                // set-up runs again after permission is granted.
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
                        })) {
                            hasInitVideo = false;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initVideo();
                                }
                            });
                        }
                    }
                }
                // A re-record reuses the static selection as is, even when it is null. Otherwise a
                // theme is picked only when none is selected yet.
                if (isReRecord) {
                    onThemeSelected(null, selected_theme_info);
                } else {
                    if (selected_theme_info == null) {
                        ARecordBean recordBean = RecordShareObjects.getInstance().getRecordBean();
                        if (recordBean == null || TextUtils.isEmpty(recordBean.forethemeid)) {
                            selected_theme_info = ThemeResPackage.ThemeSelectInfo.load();
                            onThemeSelected(null, selected_theme_info);
                        } else {
                            // 加入前置相框
                            GetThemeObject getThemeObject = new GetThemeObject(recordBean.forethemeid) {
                                @Override
                                public void parseOut(APIKey apiKey, Object object) {
                                    try {
                                        // A missing "result" object or any parse failure lands in
                                        // the catch, which falls back to the saved selection. A
                                        // fetched theme is applied but not stored in
                                        // selected_theme_info.
                                        ThemeResPackage.ThemeSelectInfo info = JSON.parseObject(object.toString()).getJSONObject("result").toJavaObject(ThemeResPackage.ThemeSelectInfo.class);
                                        if (info != null) {
                                            info.themeid = themeid;
                                            onThemeSelected(null, info);
                                        } else {
                                            selected_theme_info = ThemeResPackage.ThemeSelectInfo.load();
                                            onThemeSelected(null, selected_theme_info);
                                        }
                                    } catch (Exception e) {
                                        selected_theme_info = ThemeResPackage.ThemeSelectInfo.load();
                                        onThemeSelected(null, selected_theme_info);
                                    }
                                }
                            };
                            getThemeObject.doAPI();
                        }
                        // The fore theme id is cleared once the request is issued, so it is only
                        // requested once.
                        if (recordBean != null) {
                            recordBean.forethemeid = null;
                        }
                    }
                }
                initTotalTime();

                downloadEigenFile(mSong);
                updateBtn();
            }
        }, 300);
    }

    private void getRecordSong() {
        // This local shadows the field: here a re-record means only that replace_seg is set.
        boolean isReRecord = replace_seg != null;
        // These modes skip the song check and reuse the current song with team type 0.
        if (isAddVideo || isReRecord || is_shichang || is_hepai) {
            songCheckOK(mSong, 0);
        } else {
            mCheckSong = new CheckSong(mSong);
            isDownloadFail = false;
            mCheckSong.Check(new CheckSong.CheckSongListener() {
                // Set only by BeginDownload, so lyrics are bound in CheckOk only when a download
                // actually took place.
                boolean downloaded = false;

                @Override
                public void preCheck() {
                    SyncSongManager manager = new SyncSongManager();
                    manager.addSong(mSong);
                }

                @Override
                public void ShouldUpdate() {

                }

                @Override
                public void CheckOk(int isteamtype) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    boolean invideRecord = init_is_invite || init_is_hechang;
                    boolean needMeregeVideo = needMergeVideo();
                    boolean isHelp = (record_btn_voice_video == null || record_btn_voice_video.isSelected());
                    boolean isHeSheng = mSong != null && mSong.isHeSheng;
                    // The lyric view is only revealed while still INVISIBLE, never for HeSheng
                    // songs. For invite or hechang recordings it also needs the voice/video button
                    // to be selected or absent.
                    if (recordmusic_lyricsview_lyric != null && !isHeSheng && (!invideRecord || isHelp) && recordmusic_lyricsview_lyric.getVisibility() == View.INVISIBLE) {
                        recordmusic_lyricsview_lyric.setVisibility(View.VISIBLE);
                    }
                    songCheckOK(mCheckSong.getRecordSong(), isteamtype);

                    if (!is_hepai) {
                        mDownloadAnimation.cancelAnimation();
                        mDownloadAnimation.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lottie_alpha_out));
                        mDownloadAnimation.setVisibility(View.GONE);
                        if (downloaded) {
                            // This local shadows the field. The field is set to true regardless,
                            // while jumpHeader gets the value LyricManager returned.
                            boolean hasLyric = LyricManager.getInstance().setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl);
                            checkSkipFooter();
                            bindLyricRender();
                            mSong.lyricContent = lyricContent;

                            RecordMusicFragment2.this.hasLyric = true;
                            jumpHeader(hasLyric);
                        }
                    }
                    if (recordmusic_lyricsview_lyric != null) {
                        recordmusic_lyricsview_lyric.setBtmPad(false);
                        // The scroll is delayed 50 ms so it applies after the padding change has
                        // been laid out.
                        recordmusic_lyricsview_lyric.postDelayed(() -> recordmusic_lyricsview_lyric.scrollTo(0, 0), 50);
                    }
                }

                @Override
                public void BeginDownload() {
                    downloaded = true;
                    if (recordmusic_lyricsview_lyric != null) {
                        recordmusic_lyricsview_lyric.setVisibility(View.VISIBLE);

                        mDownloadAnimation.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lottie_alpha_in));
                        mDownloadAnimation.setVisibility(View.VISIBLE);
                        mDownloadAnimation.setScale(getResources().getDisplayMetrics().density);
                        mDownloadAnimation.setAnimation("lottie/loading/songdowload.particle.0410.json");
                        mDownloadAnimation.setImageAssetDelegate(new LottieAnimationUtils.DefaultImageAssetDelegate(getContext(), mDownloadAnimation.getImageAssetsFolder()));
                        mDownloadAnimation.loop(true);
                        mDownloadAnimation.playAnimation();
                    }
                }

                @Override
                public void CheckError(CheckSong.Error error) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ToastUtils.show(getActivity(), "网络状态不好，下载伴奏失败，请稍后重试");
                    if (download_button != null) {
                        mDownloadAnimation.cancelAnimation();
                        mDownloadAnimation.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lottie_alpha_out));
                        mDownloadAnimation.setVisibility(View.GONE);
                        download_button.setText("重新下载");
                        download_button.setSelected(true);
                        download_button.setClickable(true);
                        download_button.setOnClickListener(RecordMusicFragment2.this);
                    }
                    // Once set, later Downloading callbacks stop touching the progress UI.
                    isDownloadFail = true;
                }

                @Override
                public void Downloading(int p) {
                    // p is shown as a percentage, e.g. 42 reads "下载中 42%".
                    if (!isDownloadFail && getActivity() != null && !getActivity().isFinishing()) {
                        if (download_button != null) {
                            download_button.setText("下载中 " + p + "%");
                            record_download_progressbar.setCurrentCount(p);
                        }
                    }
                }
            });
        }
    }


    //是否接受检查退出参数，录制退出到作品库
    private void checkQuitNeedTurnToWorkListPage() {
        // Quitting turns to the work list only for add-video or HeSheng recordings. For every
        // other song the flag is cleared.
        if (!isAddVideo && !mSong.isHeSheng) {
            ISp.BaseSp.getSp(getContext(), TempSp.class).removeQuitTurnToWorkList();
        } else {
            ISp.BaseSp.getSp(getContext(), TempSp.class).setQuitTurnToWorkList();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A restored fragment finishes its activity, but view creation still continues below.
        if (isRecovered && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }

        isFinish = false;
        // Allows songCheckOK to run its one-time set-up again for this new view.
        hasInitSong = false;

        VideoUtils.setCanUseFace(false);
        this.container = (ViewGroup) inflater.inflate(getViewRes(), null);
        ButterKnife.bind(this, this.container);
        RecordFragmentActivity.initStateBar(header_layout);

        initView();

        // The lyric view stays hidden and the download button disabled for 1 s. After that the
        // button is enabled again. The lyrics are shown unless the download animation is running
        // or the song is HeSheng.
        if (recordmusic_lyricsview_lyric != null && download_button != null) {
            recordmusic_lyricsview_lyric.setVisibility(View.INVISIBLE);
            download_button.setEnabled(false);
            mHandler.postDelayed(() -> {
                download_button.setEnabled(true);
                if ((mDownloadAnimation == null || !mDownloadAnimation.isAnimating()) && recordmusic_lyricsview_lyric.getVisibility() == View.INVISIBLE &&!mSong.isHeSheng) {
                    recordmusic_lyricsview_lyric.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }

        // Runs after initView and the ButterKnife binding, since the check callbacks use the bound
        // views.
        getRecordSong();

        // These steps are skipped for hepai recordings.
        if (!is_hepai) {
            checkQuitNeedTurnToWorkListPage();
            initMvEvent();
        }

        initWearFace();
        return this.container;
    }

	// 截取开始时间
	/** 录制的开始时间 */
	// 伴奏起始时间
    public long startTime = 0;
	// 合唱相关view
	public TextView tv_score;
	public ProgressBar pb;
	public ScoreAnimView score_anim_view;
	public TextView tv_achievement;

	public LyricRender mLyricView;// 歌词

	private CircleBitmapHelper meDrawableHelper;
	private CircleBitmapHelper otherDrawableHelper;

	AnimatorHelper achievementTextAnimHelper;

	private void initWearFace() {
		// No face setup once the activity is gone or finishing.
		if (null == getActivity() || getActivity().isFinishing()) {
			return;
		} else {
			((RecordFragmentActivity) getActivity()).initWearFace(new Runnable() {
				public void run() {
					initViewChangeFace();
				}
			});
		}
	}

	/*
	 * 获取合唱分数详情
	 */
	private void initScoreDetail(final Runnable complete) {
		ULog.d("RecordMusicFragment", "合唱initScoreDetail.start");
		// 获取分數
		final Song cloneSong = new Song();
		cloneSong.userId = mSong.userId;
		cloneSong.fcid = mSong.fcid;
		cloneSong.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
		cloneSong.mListener = new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				ULog.d("RecordMusicFragment", "合唱initScoreDetail.finish,call in" + Thread.currentThread().getName());
				// With mSong gone, complete is not run.
				if (mSong == null)
					return;
				mSong.sentenceScore = cloneSong.sentenceScore;
				ULog.d("RecordMusicFragment", "合唱分数详情sentenceScore:" + cloneSong.sentenceScore);
				complete.run();
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				ULog.d("RecordMusicFragment", "合唱initScoreDetail.failed,call in" + Thread.currentThread().getName());
				// Failure still runs complete; mSong.sentenceScore keeps its old value.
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

	// 合唱评分相关
	private void initScoreView() {
		// Joint-shot mode has no scoring.
		if (is_hepai)
			return;
		pitchCrypt = mSong.mCrypt;
		// Grade is cleared except for video or HeSheng recordings, where an existing grade stays.
		if (!isAddVideo && !mSong.isHeSheng)
			mSong.grade = null;

		score_anim_view.attach(mScoreView);

		mScoreView.setRecordFragment(this);
		mScoreView.setFetcher(new GLScoreView.DataFetcher() {

			@Override
			public int acquirePlayTime() {
				if (mSongStudio != null) {
					int offset;
					try {
						// If reading the clock throws, 0 is returned. A throw in the adjustments
						// below keeps whatever offset was built so far.
						offset = (int) mSongStudio.getCurrentPlaybackTime();
					} catch (Exception e) {
						return 0;
					}
					try {
						if (startLine != -1) {
							// Starting mid-song at a chosen line shifts the clock by that start
							// time. Fixed latency corrections follow, and the sum never goes below
							// 0. Example: playback 1000, not low latency, Bluetooth on: 1000 - 290
							// - 200 = 510.
							offset += (startTime - KShareApplication.OFFSET_TIME);
						}
						if (!isLowLatency) {
							offset += -290;
						}
						if (isBluetoothConnect() ) {
							offset += -200;
						}
						if (offset < 0) {
							offset = 0;
						}
					} catch (Exception e) {
					}
					return offset;
				}
				return 0;
			}

			@Override
			public int acquireVoiceScale() {
				if (mSongStudio != null) {
					return (int) mSongStudio.getCurrentPitch();
				}
				return 0;
			}
		});
		LyricManager.getInstance().addListener(new OnLyricChangeListener() {
			@Override
			public void onLyricChangge(Lyric lyric) {
				if (null == lyric || null == mSong) {
					return;
				} else {
					// Chorus and invite songs load the other singer's pitch guide; others use
					// their own.
					if (mSong.is_hechang || mSong.is_invite) {
						initHeChangPitch();
					} else {
						initPitchData();
					}
				}
			}
		});

		// HeSheng recordings get no score listener, so the bar and text are not updated here.
		if (!mSong.isHeSheng) {
			mScoreView.addScoreListener(new GLScoreView.ScoreListener() {
				private GLScoreView.ScoreListener.Achievement preLevel;
				float score;

				@Override
				public void onAddScore(int scroe, float score, float scoreAdd) {
					this.score = score;
				}

				@Override
				public void onSongAchievement(GLScoreView.ScoreListener.Achievement level) {
					ULog.d("RecordMusicFragment", "达到了" + level.name());
					mSong.grade = level.name();
					mSong.score = score;
					// The first achievement only seeds preLevel, so it never shows the text.
					if (preLevel == null) {
						preLevel = level;
					}
					// SSS shows the text only when it rises above preLevel. It does not move S and
					// leaves preLevel unchanged.
					if (level == GLScoreView.ScoreListener.Achievement.SSS) {
						if (level.mIndex > preLevel.mIndex) {
							showChievementText(level);
						}
						return;
					}
					// From S upward the marker moves to index + 1. Anything lower parks it at S's
					// index.
					if (level.mIndex >= GLScoreView.ScoreListener.Achievement.S.mIndex) {
						int index = level.mIndex + 1;
						moveS(index);
						if (level.mIndex > preLevel.mIndex) {
							showChievementText(level);
						}
					} else {
						moveS(GLScoreView.ScoreListener.Achievement.S.mIndex);
					}
					preLevel = level;
				}

				/*
				 * 全局
				 */
				@Override
				public void onScoreGG(float scoreall, String mSentenceScore) {
					ULog.out("GLSurfaceView", "结束了分数详情:" + mSentenceScore);
					mSong.sentenceScore = mSentenceScore;
				}

				@Override
				public void onSentenceAchievement(int index, GLScoreView.ScoreListener.SentenceAchievement Ach,
						int rating, float score, int rectorScore, float scoreCali) {
					initOthersScore();
					ULog.d("", "rec score: " + rectorScore + " -> " + score + "," + scoreCali);
					// 刷新ui上获取到的分数
					mSong.totalScore = mScoreView.getTotalScore();
					mSong.score = this.score;

					float showScore = mSong.score;
					float totalScore = mSong.totalScore;
					// While re-recording a segment, the shown score is the score outside the
					// segment plus what this take has earned, measured against the segment's own
					// total.
					if (replace_seg != null) {
						replace_seg.tmp_score += scoreCali;

						showScore = replace_seg.score_without_seg + replace_seg.tmp_score;
						totalScore = replace_seg.totalScore;
					}
					if (showScore < 0)
						showScore = 0;
					// Keeps the division above finite when no sentence has been scored yet.
					if (totalScore < (float) 0.01)
						totalScore = (float) 0.01;

					// The bar starts at 20 for a zero score and is capped at 120. Example: 40 of
					// 80 gives 50 + 20 = 70; a full score gives 120.
					int percentage = (int) (showScore * 1.0 / totalScore * 100 + 20);
					if (percentage > 120)
						percentage = 120;

					pb.setProgress(percentage);
					tv_score.setText((int) showScore + getActivity().getResources().getString(R.string.mc_score));
				}

			});
		}
		if (replace_seg != null) {
			float score = replace_seg.totalScore;
			// 0.1 replaces a zero or negative total so the division stays finite.
			if (score <= 0) // incase totalScore==0 ,divide exception
				score = (float) 0.1;
			// This initial bar has no +20 base. Example: 30 of 60 gives 50.
			int percentage = (int) (replace_seg.score_without_seg * 100.0f / score);
			if (percentage > 120)
				percentage = 120;
			pb.setProgress(percentage);
			tv_score.setText((int) replace_seg.score_without_seg
					+ getActivity().getResources().getString(R.string.mc_score));
		}
	}

	private void showChievementText(GLScoreView.ScoreListener.Achievement level) {
		tv_achievement.setText("达到了" + level.name());
		achievementTextAnimHelper.setInterpolator(new BounceInterpolator());
		achievementTextAnimHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", (float) 0, (float) 1),
				new AnimatorHelper.PropHolder("scaleY", (float) 0, (float) 1),
				new AnimatorHelper.PropHolder("alpha", (float) 0, (float) 1));
	}

	/**
	 * 初始化合唱的guide
	 */
	private void initHeChangPitch() {
		ULog.d("RecordMusicFragment", "合唱score:" + mSong.score);
		// The current score is kept as the chorus score before the pitch data is reloaded.
		mSong.heChangScore = mSong.score;// 保存下合唱的分数
		final String splitter = "@-SPLITTER-@";
		final SharedPreferences sp = getActivity().getSharedPreferences("hechangpitch", Context.MODE_PRIVATE);
		String otherpitch = sp.getString(mSong.uid, null);
		if (otherpitch != null) {// 本地有的就直接取出来 如果没有就去请求数据
			// Cached value is "hasPitch@-SPLITTER-@pitchPath@-SPLITTER-@crypt" under the song uid.
			// It needs all three fields, and the third must parse as an int.
			String[] strs = otherpitch.split(splitter);
			mSong.hasPitch = Boolean.parseBoolean(strs[0]);
			mSong.pitchPath = strs[1];
			pitchCrypt = Integer.parseInt(strs[2]);
			initPitchData();
			ULog.d("RecordMusicFragment", "合唱对应的练唱图已经下载过了!!!");
			return;
		}
		Song song = new Song();
		song.bzid = mSong.bzid;
		song.mListener = new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				// The reply can arrive after the screen has closed or mSong has been released.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				if (mSong == null)
					return; // 数据回来时懒加载mSong已回收,直接返回

				Song song = (Song) obj;

				mSong.hasPitch = song.hasPitch;
				mSong.pitchPath = song.pitchPath;
				pitchCrypt = song.mCrypt;

				// Written synchronously in the cached format read above, so later visits skip the
				// request.
				sp.edit().putString(mSong.uid, mSong.hasPitch + splitter + mSong.pitchPath + splitter + pitchCrypt)
						.commit();
				initPitchData();
			}
		};
		song.doAPI(APIKey.APIKey_Song_Info);
		ULog.d("RecordMusicFragment", "下载合唱伴奏!!!");
	}

	/**
	 * 懒加载玩家头像
	 */
	private void initSingerIconUrl() {
		ULog.d("RecordMusicFragment", "initSingerIconUrl");
		final SharedPreferences sp = getActivity().getSharedPreferences("hechangicon", Context.MODE_PRIVATE);
		String otherpic = sp.getString(mSong.uid, "");
		ULog.d("RecordMusicFragment", "otherpic:" + otherpic);
		// Invite with video skips the other singer's face and loads only the user's own.
		if (isAddVideo && mSong.is_invite) {
			initSingerIcon2();
			return;
		}
		// An empty cached face triggers an account request, whose result is cached by song uid.
		if (!TextUtils.isEmpty(otherpic)) {
			mSong.singer_pic = otherpic;
			initSingerIcon1();
		} else {
			Account account = new Account();
			account.uid = mSong.userId;
			account.setListener(new SimpleRequestListener() {

				@Override
				public void onRequestFinished(RequestObj obj) {
					Account acc = (Account) obj;
					String face = acc.getFace();
					mSong.singer_pic = face;
					sp.edit().putString(mSong.uid, face).commit();
					sp.getString(mSong.uid, "");
					initSingerIcon1();
				}

				@Override
				public void onRequestFailed(RequestObj obj) {
					initSingerIcon1();
				}
			});
			account.refresh();
		}
	}

	/**
	 * 获取合唱玩家头像
	 */
	private void initSingerIcon1() {
		ULog.d("RecordMusicFragment", "initSingerIcon1");
		ULog.d("RecordMusicFragment", "initSingerIcon.otherface:" + mSong.singer_pic);
		Glide.with(this).load(mSong.singer_pic).into(new SimpleTarget<Drawable>() {
			@Override
			public void onResourceReady(final Drawable resource, Transition<? super Drawable> glideAnimation) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						otherDrawableHelper = new CircleBitmapHelper(getActivity(), resource, getResources()
								.getColor(R.color.lyric_hechang_blue), 50);
						initSingerIcon2();
					}
				});
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				// A failed load falls back to the default icon, so the chain always reaches
				// initSingerIcon2.
				super.onLoadFailed(errorDrawable);
				mHandler.post(new Runnable() {
					public void run() {
						otherDrawableHelper = new CircleBitmapHelper(getActivity(), getResources().getDrawable(
								R.drawable.default_my_icon_fang), getResources().getColor(
								R.color.lyric_hechang_blue), 50);
						initSingerIcon2();
					}
				});
			}
		});
	}

	private void initSingerIcon2() {
		ULog.d("RecordMusicFragment", "initSingerIcon2");
		String myface = Session.getCurrentAccount().getFace();
		ULog.d("RecordMusicFragment", "myface:" + myface);
		Glide.with(this).load(myface).into(new SimpleTarget<Drawable>() {
			@Override
			public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
				// For invite with video the user's own face takes the blue chorus color, because
				// it fills the "other" slot below.
				meDrawableHelper = new CircleBitmapHelper(getActivity(), resource, getResources().getColor(
						(isAddVideo && mSong.is_invite) ? R.color.lyric_hechang_blue : R.color.white), 50);
				initSingerIcon3();
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				meDrawableHelper = new CircleBitmapHelper(getActivity(), getResources().getDrawable(
						R.drawable.default_my_icon_fang),
						getResources().getColor((isAddVideo && mSong.is_invite) ? R.color.lyric_hechang_blue
								: R.color.white), 50);
				initSingerIcon3();
			}
		});
	}

	private void initSingerIcon3() {
		if (isAddVideo || isReRecord || isStarted()) {
			// Here the user's face is attached as the other singer and no "me" face is set.
			if (isAddVideo && mSong.is_invite) {
				if (mLyricView != null && meDrawableHelper != null)
					mLyricView.attachChrusDrawableOther(meDrawableHelper.get());
				if (mLyricView != null)
					initLyricData();
				return;
			}
			if (mLyricView != null && otherDrawableHelper != null)
				mLyricView.attachChrusDrawableOther(otherDrawableHelper.get());
			if (mLyricView != null && meDrawableHelper != null)
				mLyricView.attachChrusDrawableMe(meDrawableHelper.get());
			if (mLyricView != null)
				initLyricData();
		} else {
			// Before recording starts, faces go to the draggable preview lyric view instead of
			// mLyricView.
			if (otherDrawableHelper != null) {
				recordmusic_lyricsview_lyric.attachChrusDrawableOther(otherDrawableHelper.get());
			}
			if (meDrawableHelper != null) {
				recordmusic_lyricsview_lyric.attachChrusDrawableMe(meDrawableHelper.get());
			}
			recordmusic_lyricsview_lyric.resetDrawable();
		}
	}

	private void initEchoGuideController() {
		mEchoGuideController = new EchoGuideViewController(getActivity(),
				(ViewGroup) container.findViewById(R.id.echo_guide_bottom_layout));
		mEchoGuideController.setOnModeDismiss(() -> {
			ULog.d(EchoGuideViewController.TAG, "dismiss");
		}).setOnModeSelect((mod) -> {
			ULog.d(EchoGuideViewController.TAG, "mod selected " + mod);
			changeEchoMode();
		}).setOnNoUseEchoClick(() -> {
			ULog.d(EchoGuideViewController.TAG, "no selected mod ");
			changeEchoMode();
			// Huawei devices also show a tip image, which hides itself when tapped.
			if (SystemDevice.getInstance().isHuawei()) {
				container.findViewById(R.id.echo_self_tip_image).setVisibility(View.VISIBLE);
				container.findViewById(R.id.echo_self_tip_image).setOnClickListener((v) -> {
					v.setVisibility(View.GONE);
				});
			}
		});
	}

	/**
	 * 切换耳返模式
	 *
	 */
	private void changeEchoMode() {
		// Ignores repeated requests once a mode change has begun.
		if (beginChangeMod)
			return;
		beginChangeMod = true;
		if (mSongStudio != null) {
			// The radio button stays disabled while the echo is stopped and is re-enabled after
			// 3000.
			mEchoGuideController.changeEchoRadioBtn(false);
			// delay 切换按钮状态
			if (isVideo()) {
				// Video recording stops only the local path; audio stops the third-party echo
				// before the studio.
				mSongStudio.stopLocal(false);
			} else {
				mSongStudio.stopThirdEcho();
				mSongStudio.stop();
			}
			mHandler.postDelayed(() -> {
				// The delayed step is dropped if the screen has closed.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				if (mEchoGuideController != null)
					mEchoGuideController.changeEchoRadioBtn(true);
			}, 3000);
		}
	}


    public FrameLayout record_video_surface;

    public ViewGroup change_face_parent;

    protected ChangeFaceDouYinView faceView;

    private HorizontalScrollView record_start_new_video_type_layout;
    /**
     * 歌词上边的阴影布局
     */
    public View top_shadow;
    /**
     * 下边的按键布局
     */
    public View record_ing_bottom;

    LinearLayout btn_video11;
    ImageView btn_video11_iv;

    /**
     * 归集布局
     */
    public View ll_video_setting;

    // rec
    protected DYAndFaceURecorder rec_dy;

    /**
     * Shows a loading dialog, then after 1 s clears the mode-switch guard and restarts recording
     * from position 0. The guard set in changeLatencyMode is cleared only here.
     */
    private void beginChangeMod() {
        dialog = new ProgressLoadingDialog(getActivity(), getString(R.string.toast_mod_select));
        dialog.show();
        mHandler.postDelayed(() -> {
            beginChangeMod = false;
            startRecord(0);
            if (dialog != null) {
                dialog.dismiss();
            }
        }, 1000);
    }

    private void initLatencyModController() {
        ViewGroup layout = container.findViewById(R.id.latency_mod_bottom_layout);
        latencyModViewController = new LatencyModViewController(getActivity(), layout);
        latencyModViewController.setOnModeDismiss(() -> {
            ULog.d(LatencyModViewController.TAG, "dismiss");
        }).setOnModeSelect(i -> {
            ULog.d(LatencyModViewController.TAG, "mod selected " + i);
            changeLatencyMode();
        });
    }

    /**
     * Stops the current session so the new latency mode takes effect. Re-entry is ignored while a
     * switch is pending, so repeated radio taps do not stop the studio twice.
     */
    private void changeLatencyMode() {
        if (beginChangeMod) {
            return;
        }
        beginChangeMod = true;
        if (mSongStudio != null) {
            // The mode radio buttons stay disabled for 3 s, and are re-enabled only if the
            // activity is still alive then.
            latencyModViewController.changeRadioBtn(false);
            // Video mode stops only local output. Audio mode also stops the third-party echo
            // before stopping the studio.
            if (isVideo()) {
                mSongStudio.stopLocal(false);
            } else {
                mSongStudio.stopThirdEcho();
                mSongStudio.stop();
            }
            mHandler.postDelayed(() -> {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (latencyModViewController != null) {
                        latencyModViewController.changeRadioBtn(true);
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onScoreShow() {
        // In hepai mode the score, shadow and header backgrounds are left alone, here and in the
        // other shadow methods.
        if (is_hepai) {
            return;
        }
        if (isVideo()) {
            // Fades the score header in from alpha 0 to 1 over 1 s. This only happens in video
            // mode.
            ValueAnimator vAnim = ValueAnimator.ofFloat(0f, 1f);
            vAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    header_layout.setAlpha(alpha);
                }
            });
            vAnim.setDuration(1000);// 动画时长
            vAnim.start();
            header_layout.setBackgroundResource(R.drawable.bg_recorder_shadow4);
        }

        top_shadow.setVisibility(View.GONE);
    }

    @Override
    public void onScoreHide() {
        if (is_hepai) {
            return;
        }
        header_layout.setBackgroundColor(0);
        top_shadow.setVisibility(View.VISIBLE);
    }

    private void setScoreBg(boolean isChorus) {
        if (is_hepai) {
            return;
        }
        // Shadow backgrounds apply only to full-screen video, meaning video or added video that is
        // not 1:1.
        if ((isVideo() || isAddVideo) && !video_11) {
            mScoreView.setBackground(R.drawable.bg_recorder_shadow2);
            checkBtmShadow();
        } else {
            header_layout.setBackground(null);
        }
    }

    private void checkBtmShadow() {
        if (is_hepai) {
            return;
        }
        if ((isVideo() || isAddVideo) && !video_11) {

            if (!mScoreView.isVisible()) {
                header_layout.setBackgroundColor(0);
                top_shadow.setVisibility(View.VISIBLE);
            } else {
                top_shadow.setVisibility(View.GONE);
            }

            record_ing_bottom.setBackgroundResource(R.drawable.bg_recorder_shadow1);
        } else {
            top_shadow.setVisibility(View.GONE);
            record_ing_bottom.setBackground(null);
        }

        // Before recording starts, the header never keeps a background, whatever the branch above
        // set.
        if (!isStarted()) {
            header_layout.setBackgroundColor(0);
        }
    }

    protected void updateVideoSize() {
        if (ll_video_setting == null || record_video_surface == null || rec_dy == null) {
            return;
        }
        // A selected voice/video switch means video recording is hidden, so the surface is not
        // resized.
        if (record_btn_voice_video.isSelected()) {
            return;
        }

        record_video_surface.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) record_video_surface.getLayoutParams();
        BaseLiveRecorder.LiveOutQuality quality = BaseLiveRecorder.FULL_HIGHR_HIGHQ;
        boolean is11 = video_11;
        // A chorus with added video is always recorded 1:1, so the ratio button is hidden.
        if (mSong.is_hechang && isAddVideo) {
            is11 = true;
            //force 11
            btn_video11.setVisibility(View.GONE);
        }
        // Clears any output size from an earlier call, so only the full_add branch below supplies
        // one.
        rec_dy.setOutputSize(null);
        RecordBitrate.VideoInfo videoInfo;
        if (is11) {
            // 1:1
            boolean isFullAdd = (needMergeVideo() && !mSong.isVideo11());
            if (!isFullAdd) {
                if (layoutParams != null) {
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.record_bg_face);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.record_bg_face);
                }
                videoInfo = RecordBitrate.get().getBitrate("square");
                ULog.d("lz999", "v1");
            } else {
                if (layoutParams != null) {
                    // TODO Hardcode
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.record_bg_face);
                    // The preview is 16/18 of the screen width tall. For example, a width of 1080
                    // px gives 960 px.
                    layoutParams.height = DisplayUtils.getScreenWidthPix(getActivity()) * 16 / 18;
                }
                videoInfo = RecordBitrate.get().getBitrate("full_add");
                // The camera is sized to half the full_add width, while the full size is kept as
                // the recorder's output size.
                RecordBitrate.VideoInfo resizeInfo = new RecordBitrate.VideoInfo(videoInfo.bitrate, videoInfo.width / 2, videoInfo.height);
                rec_dy.setOutputSize(videoInfo);
                videoInfo = resizeInfo;
                ULog.d("lz999", "v2");
            }
        } else {
            if (layoutParams != null) {
                layoutParams.removeRule(RelativeLayout.ALIGN_TOP);
                layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            }
            videoInfo = RecordBitrate.get().getBitrate("full");
            ULog.d("lz999", "v3");
        }
        // Read after the branches above, so it holds the full_add size only when that branch ran.
        RecordBitrate.VideoInfo orgVideoInfo = rec_dy.getOutputSize();
        if (rec_dy.hasCamera()) {
            rec_dy.updateVideoSize(videoInfo);
        }
        ULog.d("lz999", "updateVideoSize: w: " + videoInfo.width + ", h: " + videoInfo.height);
        if (mSongStudio != null) {
            // When an output size was set, the studio is configured with it rather than with the
            // halved camera size.
            if (orgVideoInfo != null) {
                videoInfo = orgVideoInfo;
            }
            // The video encoder is turned off only for the VideoInvite_VideoHe status.
            mSongStudio.setUseVideoEncoder(mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe);
            mSongStudio.updateInOutVideo(videoInfo.width, videoInfo.height, videoInfo.width, videoInfo.height, videoInfo.bitrate, quality.getQuality());
            ULog.d("RecordMusicFragment", "updateInOutVideo " + videoInfo.width + "," + videoInfo.height + " - " + videoInfo.bitrate + ", " + mRecordSongStatus + ", hw: " + mSongStudio.useVideoEncoder);
        }

        if (layoutParams != null) {
            record_video_surface.setLayoutParams(layoutParams);
        }
        if (btn_video11_iv != null) {
            btn_video11_iv.setImageResource(is11 ? R.drawable.video_11 : R.drawable.video_916);
        }
        getActivity();
        // The face-change view is rebuilt after every size change, and the old one is cleaned
        // before a new one is created.
        if (faceView != null) {
            change_face_parent.removeAllViews();
            faceView.clean();
            faceView = null;
        }
        initViewChangeFace();
        checkBtmShadow();
    }


    private void checkRecordLyricView() {
        if (recordmusic_lyricsview_lyric == null) {
            return;
        }

        // Video mode hides the lyrics once recording has started or is being redone.
        if (isVideo() && (isReRecord || isStarted)) {
            recordmusic_lyricsview_lyric.setVisibility(View.GONE);
            return;
        }

        if (mSong.isQingChang()) {
            recordmusic_lyricsview_lyric.setVisibility(View.GONE);
            return;
        }

        if (!isStarted()) {
            if ((record_start_new_video_type_layout != null && record_start_new_video_type_layout.getVisibility() == View.VISIBLE)) {
                int h = record_start_new_video_type_layout.getHeight();
                // A height of 0 means the type bar is not laid out yet. The lyrics are hidden and
                // the margin is set after layout, unless recording has started by then.
                if (h == 0) {
                    recordmusic_lyricsview_lyric.setVisibility(View.GONE);
                    recordmusic_lyricsview_lyric.post(() -> {
                        if (isStarted()) {
                            return;
                        }
                        recordmusic_lyricsview_lyric.setVisibility(View.VISIBLE);
                        int h1 = record_start_new_video_type_layout.getHeight();
                        ((ViewGroup.MarginLayoutParams) recordmusic_lyricsview_lyric.getLayoutParams()).topMargin = h1 + DisplayUtils.dip2px(getContext(), 20);
                    });
                    return;
                }


                ((ViewGroup.MarginLayoutParams) recordmusic_lyricsview_lyric.getLayoutParams()).topMargin = h + DisplayUtils.dip2px(getContext(), 20);
            }
        }

        // A view set INVISIBLE elsewhere stays invisible.
        if (recordmusic_lyricsview_lyric.getVisibility() == View.INVISIBLE) {
            return;
        }
        recordmusic_lyricsview_lyric.setVisibility(View.VISIBLE);

    }
    public KalaOKLyricView two_line_lyricview;
    public View ll_skipheader;
    public View ll_skipfooter;
    public RelativeLayout rl_pb;
	// 截取结束时间
	/** 录制的结束时间 */
    public long endTime = 0;
    ViewGroup douyin_board_container;
    public View ll_s;
    public MixVideoTouchView record_mixvideo_touchview;
    public PlayerImageView theme_video_view;
    public RelativeLayout record_bg_face;

	// 顶部分数头
	public TextView head_title;
    public TextView tv_climax;
    View btn_theme;
    public RelativeLayout record_layout_1;
    public ImageView record_report_btn;
	private View record_btn_bigmv;  //大屏Mv
    private View countDownBg, countDownOvalBg;
    private ImageView countDownView;
    AnimatorHelper titleAnimHelper;

    AnimatorHelper scoreRecorderAnimHelper;
    AnimatorHelper scoreRecorderSAnimHelper;
    AnimatorHelper twoLineLyricAnimHelper;
    FrameLayout bigMvPreviewParent;
    Cocos2dxSurfaceView bigMvPreviewView;

	/**
	 * Pitch samples from the recording. They are copied for the next fragment and then cleared.
	 */
	final List<PitchDataBase> pitch_list;

    protected void initView() {

        // setStatusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        LyricManager.getInstance().addListener(LyricController.getInstance());

        // The song's initial hechang and invite flags are saved here, before any later changes to
        // the song.
        init_is_hechang = this.mSong.is_hechang;
        init_is_invite = this.mSong.is_invite;
        if (this.theme_video_view != null)
            theme_video_view.showVideo(false);
        if(this.mScoreView != null){
            mScoreView.visiableListener = this;
            mScoreView.addSoundListener(this);
            mScoreView.addScoreListener(this);
        }

        // After initialisation the pitch list always holds exactly one (0, 0) entry and is never
        // empty.
        pitch_list.clear();
        pitch_list.add(new PitchData1(0, 0));

        // A re-record outside hepai mode skips the start screen and goes straight to the score
        // background.
        if(isReRecord && !is_hepai){
            record_start_bottom.setVisibility(View.GONE);
            container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
            setScoreBg(true);
        }

        if(download_button != null){
            if(this.mSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo)
            download_button.setText("开始");
        }

        // On the non-hepai path these views are dereferenced without null checks. The layout must
        // provide every one of them.
        if(!is_hepai){
            this.mScoreView.setAlpha(0.0f);
            record_report_btn.setVisibility(View.INVISIBLE);

            head_title.setVisibility(View.VISIBLE);
            rl_pb.setVisibility(View.INVISIBLE);
            ll_s.setVisibility(View.INVISIBLE);

            container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
            container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
            record_btn_original.setVisibility(View.GONE);
            record_mixvideo_touchview.setVisibility(View.GONE);
            titleAnimHelper = new AnimatorHelper(head_title, 500);
            scoreRecorderAnimHelper = new AnimatorHelper(rl_pb, 500);
            scoreRecorderSAnimHelper = new AnimatorHelper(ll_s, 500);
            headsetNoticeView = container.findViewById(R.id.record_headset_notice);
            echosetNoticeView = container.findViewById(R.id.record_echo_notice);
            closeEchoBtnTipView = container.findViewById(R.id.close_echo_btn_tip);
            // The echo notice starts at 30% of the display width, e.g. 1080 px gives 324 px. The
            // multiplication comes first to avoid truncating to zero.
            ViewGroup.MarginLayoutParams echoParams = (ViewGroup.MarginLayoutParams) echosetNoticeView.getLayoutParams();
            int displayWidth = UIUtil.getDisplayWidth(getActivity());
            echoParams.leftMargin = displayWidth * 3 / 10;
            ehcoAnimHelper = new AnimatorHelper(echosetNoticeView, 300, 5 * 1000, new Runnable() {
                @Override
                public void run() {
                    ehcoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", echosetNoticeView.getAlpha(), 0f));
                    // The 300 ms delay matches the fade duration, so the view is hidden only once
                    // it is fully transparent.
                    echosetNoticeView.postDelayed(() -> echosetNoticeView.setVisibility(View.INVISIBLE), 300);
                }
            });
            closeEchoAnimHelper = new AnimatorHelper(closeEchoBtnTipView, 300, 5 * 1000, new Runnable() {
                @Override
                public void run() {
                    closeEchoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", closeEchoBtnTipView.getAlpha(), 0f));
                    // Same as the echo notice: hide the view after the 300 ms fade to zero alpha
                    // has finished.
                    closeEchoBtnTipView.postDelayed(() -> closeEchoBtnTipView.setVisibility(View.INVISIBLE), 300);
                }
            });
            achievementTextAnimHelper = new AnimatorHelper(tv_achievement, 500, 2 * 1000, new Runnable() {
                @Override
                public void run() {
                    // The achievement text shrinks to zero scale and fades out together.
                    achievementTextAnimHelper.setInterpolator(new AccelerateDecelerateInterpolator());
                    achievementTextAnimHelper.updateProp(
                            new AnimatorHelper.PropHolder("scaleX", tv_achievement.getScaleX(), 0f),
                            new AnimatorHelper.PropHolder("scaleY", tv_achievement.getScaleY(), 0f),
                            new AnimatorHelper.PropHolder("alpha", tv_achievement.getAlpha(), 0f)
                    );
                }
            });
            twoLineLyricAnimHelper = new AnimatorHelper(two_line_lyricview, 500);
            skipHeaderAnimHelper = new AnimatorHelper(ll_skipheader, 300);
            skipfooterAnimHelper = new AnimatorHelper(ll_skipfooter, 300);
        }

        TextView song_name = (TextView)container.findViewById(R.id.ko_game_name);
        song_name.setText(mSong.name);

        container.findViewById(R.id.record_btn_back).setOnClickListener(this);
        container.findViewById(R.id.record_report_btn).setOnClickListener(this);

        if(this.record_bg_face!=null){
            this.record_bg_face.setOnClickListener(this);
        }


        if(!is_hepai){
            container.findViewById(R.id.record_mixvideo_touchview).setOnClickListener(this);
            // This square, screen-width size is overwritten by the dp-based sizing further down in
            // this method.
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) record_bg_face.getLayoutParams());
            layoutParams.width = UIUtil.getInstance().getmScreenWidth();
            layoutParams.height = layoutParams.width;
            layoutParams.topMargin = UIUtil.getInstance().dp2px(110);
            record_bg_face.setLayoutParams(layoutParams);

        }

        countDownView = container.findViewById(R.id.record_count_down);
        countDownView.setVisibility(View.GONE);
        countDownBg = container.findViewById(R.id.record_count_down_bg);
        countDownBg.setVisibility(View.GONE);
        countDownOvalBg = container.findViewById(R.id.record_count_down_oval_bg);
        countDownOvalBg.setVisibility(View.GONE);

        if(!is_hepai) {
            record_btn_hechang = (View) container.findViewById(R.id.record_btn_hechang);
            record_btn_duchang = (View) container.findViewById(R.id.record_btn_duchang);
            record_btn_bigmv = container.findViewById(R.id.record_big_mv);
            record_btn_hechang.setOnClickListener(recordTypeClick);
            record_btn_duchang.setOnClickListener(recordTypeClick);
            record_btn_bigmv.setOnClickListener(recordTypeClick);

        }

        if(!is_hepai){
            record_btn_mv_topic.setVisibility(View.GONE);
            record_btn_song_fragment.setVisibility(View.GONE);
            btn_theme.setVisibility(View.GONE);

            download_button.setSelected(true);
            record_download_progressbar = container.findViewById(R.id.record_download_progressbar);
            // A maximum of 100 means progress values given to this bar are percentages.
            record_download_progressbar.setMaxCount(100);

            record_btn_voice_video.setOnClickListener(this);

            ll_skipheader.setVisibility(View.GONE);
            ll_skipfooter.setVisibility(View.GONE);

            tv_skipheader.setOnClickListener(this);
            iv_skipheader.setOnClickListener(this);
            tv_skipfooter.setOnClickListener(this);
            iv_skipfooter.setOnClickListener(this);

        }
        change_face_parent  = (ViewGroup) container.findViewById(R.id.change_face_parent);

        initEchoGuideController();
        initLatencyModController();

        if(this.tv_climax!=null)
            tv_climax.setVisibility(View.GONE);

        if(!is_hepai){
            //调整界面大小
            //状态栏高度
            int statusBarHeightDp = (int) (RecordFragmentActivity.getStateBarHeight(getContext()) / UIUtil.getInstance().getDensity());
            int dpWidth = UIUtil.getInstance().getDPScreenWidth();
            int dpHeight = UIUtil.getInstance().getDPScreenHeight() - 44 - statusBarHeightDp;

            // The float cast comes before the division, so the ratio keeps its fraction instead of
            // truncating to an integer.
            scale = (float)UIUtil.getInstance().getmScreenHeight()/UIUtil.getInstance().getmScreenWidth();

            // The multiplication runs before the integer division: width 375 gives 240, and width
            // 360 gives 230.
            int animationHeight = dpWidth * 240/375;

            //判断底部栏是否有 110dp 的空间，不够则把顶部间距减为 70dp
            int restHeight = dpHeight - (dpWidth + 110);

            int topMargin = 110;
            // restHeight is recomputed with the smaller margin so the checks below see the space
            // that is actually left.
            if(restHeight < 110) {
                topMargin = 70;
                restHeight = dpHeight - (dpWidth + topMargin);
            }

            //设置一下头部间距
            updateViewHeightAndMargin(record_layout_1, topMargin, 0);

            // A restHeight of exactly 110 falls into the else branch, just like a smaller value.
            if(restHeight > 110) {

                updateViewHeightAndMargin(record_bg_face, dpWidth, topMargin);
                //底部栏贴底
                RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) container.findViewById(R.id.record_ing_bottom).getLayoutParams());
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.removeRule(RelativeLayout.BELOW);
            }else{
                setScoreBg(true);
                //重要：结词控件高度 = -1 大于 0 会设置高度
                updateViewHeightAndMargin(container.findViewById(R.id.recordmusic_lyricsview_lyric), -1, topMargin);

                updateViewHeightAndMargin(container.findViewById(R.id.seekbar_layout), -1, topMargin + 5);
                //视频缩小
                updateViewHeightAndMargin(record_bg_face, dpWidth, 0);

                //重要将控件高度设置大于0则会设置控件高度
                restHeight = dpHeight - dpWidth;
                if(restHeight > 110){
                    updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), restHeight,  dpWidth);
                }else{  //歌词控件与底部按钮控件间距减少以填充底下空间，底部按钮占最底部 110
                    // The top margin of dpHeight - 110 pins the 110 dp bar to the bottom of the
                    // usable height.
                    updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), 110, dpHeight - 110);
                    //设置歌词控件的底部间距，使其可以覆盖底部按钮控件
                    updateViewHeightAndMargin(container.findViewById(R.id.recordmusic_lyricsview_lyric), -1, -1, dpWidth - (dpHeight - 110));

                    // restHeight is pinned to 110 so the centring offset in the animation margin
                    // below comes out as zero.
                    restHeight = 110;
                }

            }

            ULog.d("RecordMusicFragment", "dpWidth: " + dpWidth + "; dpHeight: " + dpHeight + "; bottomHeight: " + restHeight + "; animationHeight: " + animationHeight);

            // The animation is centred in whatever space the bottom bar has beyond 110 dp.
            // Example: dpWidth 375 gives animationHeight 240; with dpHeight 603 and restHeight 118
            // the top margin is 603 - 240 - 4 = 359 dp. The halving truncates.
            int animationTopMargin = dpHeight - animationHeight - (restHeight - 110)/2;
            if(RecordFragmentActivity.useImmersion()){
                animationHeight += RecordFragmentActivity.getStateBarHeight(this.getActivity());
            }

            updateViewHeightAndMargin(mDownloadAnimation, animationHeight, animationTopMargin, -1);
        }

        if(mRecordSongStatus.isHechang() || mRecordSongStatus.isInvite()){

        }
        boolean mClimaxShow = TextUtils.equals(mSong.name, "清唱") || mSong.isClimax;

        // On a re-record the existing lyric data is kept and not loaded again.
        if(!isReRecord)
            initLyricData();
        final int[] refresh_v_bg_ids = new int[]{
                R.id.btn_camera_switch,
                R.id.record_btn_filter,
                R.id.btn_video11,
                R.id.douyin_board_container,
                R.id.record_btn_changeface,
                R.id.change_face_parent,
                R.id.record_btn_change_face_ll,
        };
        // Some of these ids are missing from some layouts, so absent views are skipped.
        for (int i = 0; i < refresh_v_bg_ids.length; i++) {
            View view = container.findViewById(refresh_v_bg_ids[i]);
            if (null != view)
                view.setOnClickListener(this);
        }


        // A hechang or invite song with no added video forces video_11 on and hides its toggle.
        if (null != mSong && (mSong.is_hechang || mSong.is_invite)&&!isAddVideo) {
            this.video_11 = true;
            if (null != this.btn_video11)
                this.btn_video11.setVisibility(View.INVISIBLE);
        }
        // A re-record hides the video11 button found inside the video settings panel.
        if (this.isReRecord) {
            View view = ll_video_setting.findViewById(R.id.btn_video11);
            if (null != view) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        //清唱
        boolean isQingChang = mSong.isQingChang();
        if(isQingChang && this.recordmusic_lyricsview_lyric != null) recordmusic_lyricsview_lyric.setVisibility(View.GONE);

        boolean isHeSheng = mSong.isHeSheng;
        if(isHeSheng && this.recordmusic_lyricsview_lyric != null) this.recordmusic_lyricsview_lyric.setVisibility(View.GONE);

        if(this.mScoreView != null && !this.mScoreView.isVisible()) {
            this.header_layout.setBackgroundColor(Color.TRANSPARENT);
            this.top_shadow.setVisibility(View.VISIBLE);
        }

        if(replace_seg != null){
            container.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);
        }

        if(recordmusic_lyricsview_lyric != null){
            int padding = DisplayUtils.dip2px(KShareApplication.getInstance(), 20);
            recordmusic_lyricsview_lyric.setMargins(padding, padding);
        }

        // 大家唱 mv的预览，先做隐藏
        if (null != bigMvPreviewParent) {
            ViewGroup.LayoutParams layoutParams = bigMvPreviewParent.getLayoutParams();
            // The preview height is set to a 16:9 ratio of the screen width, e.g. 1080 px gives
            // 607 px after truncation.
            layoutParams.height = UIUtil.getInstance().getmScreenWidth() * 9 / 16;
            bigMvPreviewParent.setLayoutParams(layoutParams);
            bigMvPreviewParent.setVisibility(View.GONE);
            bigMvPreviewView.setVisibility(View.GONE);
        }
    }

    /**
     * 调整高度和间距
     */
    private void updateViewHeightAndMargin(View view, int heightDp, int topMarginDp) {
        // Passing -1 leaves the bottom margin as it is.
        updateViewHeightAndMargin(view, heightDp, topMarginDp, -1);
    }

    /**
     * 调整高度和间距
     *
     * @param view           需要调整的对象，比如控件
     * @param heightDp       dp scale 之后的 dp
     * @param topMarginDp    dp 之后的 dp
     * @param bottomMarginDp dp 之后的 dp
     */
    private void updateViewHeightAndMargin(View view, int heightDp, int topMarginDp, int bottomMarginDp) {
        // The view must sit in a RelativeLayout, or this cast throws. Any negative argument, -1 by
        // convention, leaves that field unchanged. Non-negative values are in dp and are converted
        // to pixels.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) view.getLayoutParams());
        if (heightDp >= 0)
            layoutParams.height = UIUtil.getInstance().dp2px(heightDp);
        if (topMarginDp >= 0)
            layoutParams.topMargin = UIUtil.getInstance().dp2px(topMarginDp);
        if (bottomMarginDp >= 0)
            layoutParams.bottomMargin = UIUtil.getInstance().dp2px(bottomMarginDp);
        view.setLayoutParams(layoutParams);
    }

    private boolean isSlice() {
        // Any non-zero start or end time marks the recording as a segment of the song.
        return startTime != 0 || endTime != 0;
    }

    private void jumpHeader(boolean bool) {
        ULog.d("RecordMusicFragment", "jumpHeader: " + bool + ",isSlice=" + isSlice() + ",skipPause" + skipPause);
        // Climax songs, segments and songs named "清唱" never show the skip-header button.
        if (mSong.isClimax|| isSlice() || mSong.name.equals("清唱")) {
            //跳片头，如果有高潮，无跳片头按钮
            dismissJumpHeader();
            return;
        }
        final Lyric lyric = LyricManager.getInstance().getCurrentLyric();
        // The button is offered only for audio recordings with lyrics whose first line starts more
        // than 10 s in.
        if (hasLyric && bool && !isVideo() && lyric != null && lyric.getTimeStart() > 10 * 1000) {
            if (is_shichang) {
                dismissJumpHeader();
            } else {
                // With skipPause set the button appears after 1 s, otherwise on the next handler
                // turn. Any exception from showing it is dropped here.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showJumpHeader();
                        } catch (Exception e) {

                        }
                    }
                }, skipPause ? 1000 : 0);
            }

            ULog.d("RecordMusicFragment", "jumpHeader: " + lyric.getTimeStart() + "; lyric: " + ((Sentence) lyric.getSentences().get(0)).getContent());
            // A skip jumps to 1 s before the first lyric, e.g. a start of 15000 ms gives 14000 ms.
            mHeaderTime = lyric.getTimeStart() - 1000;
        } else if (!is_hepai && this.ll_skipheader.getVisibility() != View.GONE) {
            dismissJumpHeader();
            mHeaderTime = 0;
        }
    }
    private TextView mLyricNetTextView, mShowNetLyricButton;
    private View mLyricNetView;
    private View record_btn_duchang, record_btn_heping, record_btn_duping;
    View record_btn_mv_topic, record_btn_song_fragment, record_start_bottom;

    public View record_start_video_type;


    /**
     * Order matters here: the switch sets the layout for each recording status, then the blocks
     * after it override it for add-video, climax, local, qingchang, replace-segment or shichang
     * songs, and for a missing privacy tip. Hepai mode leaves the ready UI untouched.
     */
    private void initReadyUi(View view) {
        if (is_hepai)
            return;
        record_btn_hechang.setSelected(false);
        record_btn_duchang.setSelected(false);
        record_btn_bigmv.setSelected(false);
        updateVoiceOrVideoUI(false);
        record_btn_mv_topic.setVisibility(View.GONE);
        record_btn_song_fragment.setVisibility(View.GONE);
        ULog.d("RecordMusicFragment", "initReadyUi.mRecordSongStatus:" + mRecordSongStatus.name());
        switch (mRecordSongStatus) {
            case AudioOne_AudioOne:
                record_btn_duchang.setSelected(true);
                updateVoiceOrVideoUI(true);
                updateVoiceOrVideoStatus(true);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                record_btn_song_fragment.setVisibility(View.VISIBLE);
                record_btn_mv_topic.setVisibility(View.GONE);
                break;
            case AudioOne_VideoOne:
                record_btn_duchang.setSelected(true);
                updateVoiceOrVideoUI(false);
                updateVoiceOrVideoStatus(false);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                record_btn_song_fragment.setVisibility(View.VISIBLE);
                record_btn_mv_topic.setVisibility(View.GONE);
                break;
            case AudioOne_AudioInvite:
                // When adding video to an invite, the chorus button stays unselected.
                if (!isAddVideo) {
                    record_btn_hechang.setSelected(true);
                }
                updateVoiceOrVideoUI(true);
                updateVoiceOrVideoStatus(true);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                record_btn_song_fragment.setVisibility(View.GONE);
                record_btn_mv_topic.setVisibility(View.GONE);
                break;
            case AudioOne_VideoInvite:
                view.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                if (!isAddVideo) {
                    view.findViewById(R.id.record_start_video_type).setVisibility(
                            View.VISIBLE);
                }
                view.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
                record_btn_hechang.setSelected(true);
                updateVoiceOrVideoUI(false);
                updateVoiceOrVideoStatus(false);
                record_btn_song_fragment.setVisibility(View.GONE);
                record_btn_mv_topic.setVisibility(View.GONE);
                break;
            case AudioInvite_AudioHe:
                view.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
                record_btn_hechang.setSelected(true);
                updateVoiceOrVideoUI(true);
                updateVoiceOrVideoStatus(true);
                record_btn_song_fragment.setVisibility(View.GONE);
                record_btn_mv_topic.setVisibility(View.GONE);
                break;
            case VideoInvite_VideoHe:
                view.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                view.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                // The heping and duping buttons are looked up only for VideoInvite_VideoHe; in
                // every other status these fields stay as they were.
                record_btn_heping = view.findViewById(R.id.record_btn_heping);
                record_btn_duping = view.findViewById(R.id.record_btn_duping);
                record_btn_heping.setSelected(true);
                record_btn_heping.setOnClickListener(this);
                record_btn_duping.setOnClickListener(this);
                initMixVideoTypeView();
                record_btn_song_fragment.setVisibility(View.GONE);
                record_btn_mv_topic.setVisibility(View.GONE);
                break;
            case AudioOne_Audio_MV:
                record_btn_bigmv.setSelected(true);
                updateVoiceOrVideoUI(true);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                checkAndOpenBigMvPreview();
                record_btn_song_fragment.setVisibility(View.VISIBLE);
                record_btn_mv_topic.setVisibility(View.VISIBLE);
                break;
            case AudioOne_Video_MV:
                record_btn_bigmv.setSelected(true);
                updateVoiceOrVideoUI(false);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                checkAndOpenBigMvPreview();
                record_btn_song_fragment.setVisibility(View.VISIBLE);
                record_btn_mv_topic.setVisibility(View.VISIBLE);
                break;
        }

        if (isAddVideo) {
            view.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            view.findViewById(R.id.record_start_top).setVisibility(View.GONE);
            view.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.record_btn_tonging).setVisibility(View.GONE);
            view.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);
            record_btn_song_fragment.setVisibility(View.GONE);
            // An add-video recording reuses the cut range and line range stored on the song.
            lyricContent = mSong.lyricContent;
            startTime = mSong.cut_start_time;
            endTime = mSong.cut_end_time;
            startLine = mSong.startLine;
            endLine = mSong.endLine;

            // This cast requires the bottom bar's layout params to be MarginLayoutParams.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) record_start_bottom.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.bottomMargin = DisplayUtils.dip2px(getContext(), 24);
        }

        if (mSong.mClimaxInfo != null || mSong.isLocal || mSong.isQingChang()) {
            record_btn_song_fragment.setVisibility(View.GONE);
        }

        if (replace_seg != null || is_shichang) {
            updateVoiceOrVideoUI(true);
            updateVoiceOrVideoStatus(true);
            record_btn_song_fragment.setVisibility(View.GONE);
            record_btn_mv_topic.setVisibility(View.GONE);
        }

        // The record-type row stays hidden until the privacy_tip preference is true.
        if (!SharedPreferencesUtil.getSimpleBoolean(KShareApplication.getInstance(), "privacy_tip")) {
            view.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
        }
        checkBtnTheme();
        ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());

    }

    private void initRecordingView(ViewGroup view) {
        initRecordingView(view, true);
    }

    /**
     * isFirst decides whether recording starts on its own. The one-argument overload always passes
     * true.
     */
    protected void initRecordingView(ViewGroup view, boolean isFirst) {
        record_start_video_type.setVisibility(View.GONE);
        View record_start_new_video_type_layout = view
                .findViewById(R.id.record_start_new_video_type_layout);
        record_start_new_video_type_layout.setVisibility(View.INVISIBLE);
        showOrHideSwapButton(false);
        view.findViewById(R.id.record_start_top).setVisibility(View.GONE);
        record_start_bottom.setVisibility(View.GONE);
        View record_ing_bottom = view.findViewById(R.id.record_ing_bottom);
        record_ing_bottom.setVisibility(View.VISIBLE);
        record_btn_original.setOnClickListener(this);
        view.findViewById(R.id.record_btn_tonging).setOnClickListener(this);
        view.findViewById(R.id.record_btn_stop).setOnClickListener(this);
        View record_btn_rerecord = view.findViewById(R.id.record_btn_rerecord);
        record_btn_rerecord.setOnClickListener(this);
        view.findViewById(R.id.record_btn_finish).setOnClickListener(this);
        view.findViewById(R.id.record_btn_jiege).setOnClickListener(this);
        view.findViewById(R.id.record_btn_echo).setOnClickListener(this);
        view.findViewById(R.id.record_btn_echo).setVisibility(View.GONE);
        if (is_shichang) {
            record_btn_rerecord.setVisibility(View.GONE);
        }
        this.mTimerText = (TextView) view.findViewById(R.id.record_time);

        initLyricView();
        // 初始化歌词显示
        if (mSong.isHeSheng || mLyricView == null || mSong.mClimaxInfo != null) {
            if (isReRecord && isVideo()) {
                if (mLyricView != null) {
                    if (mLyricView instanceof KalaOKLyricView) {
                        showTwoLineLyricVideoTop();
                        ((View) mLyricView).setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (mLyricView instanceof KalaOKLyricView) {
                showTwoLineLyricVideoTop();
            } else {
                ((View) mLyricView).setVisibility(View.VISIBLE);
            }
        }

        // Screens narrower than 16:9 (for example 4:3, about 1.33 against 1.78) get 22-unit lyric
        // text. A scale of zero or below skips the resize.
        if (scale < 16.0F / 9 && scale > 0) {
            if (mLyricView instanceof KalaOKLyricView) {
                ((KalaOKLyricView) mLyricView).changeLyricTextSize(UIUtil.getInstance().getTextSizeAjustDensity(22.0f));
            }
        }

        mLyricNetView = view.findViewById(R.id.lyric_for_net_layout);
        mLyricNetTextView = (TextView) view.findViewById(R.id.lyric_net_textview);
        mLyricNetView.setVisibility(View.GONE);
        mShowNetLyricButton = (TextView) view.findViewById(R.id.show_net_lyric);
        mShowNetLyricButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        initSongStudio();
        // Only the four AudioOne solo and invite statuses count here; the MV and chorus statuses
        // do not.
        boolean isHangchang = mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne
                || mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite
                || mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne
                || mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite;
        // The popup is built once. Later calls only swap the song studio, so the song, callback
        // and volume set at creation stay in place.
        if (tongingPopupWindow == null) {
            tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio,
                    ((View) mLyricView), this, isHangchang, replace_seg == null);
            tongingPopupWindow.setmSong(mSong);
            tongingPopupWindow.setICallBack(this);
            tongingPopupWindow.updateSystemVolume(volumeChangeObserver
                    .getCurrentVolumeFloat());
            tongingPopupWindow.updateOrigIfNeeded();
        } else {
            tongingPopupWindow.updateSongStudio(mSongStudio);
        }

        // Invite and chorus songs load singer icons instead of lyric data, unless they are
        // hesheng.
        if ((mSong.is_invite
                || mSong.is_hechang) && !mSong.isHeSheng) {
            initSingerIconUrl();
        } else {
            initLyricData();
        }
        // Auto-start happens only on the first init, and for climax songs only when re-recording
        // or adding video. Audio starts at 0 right away except for hesheng; video goes through
        // timerBeginRecord.
        if (isFirst && (mSong.mClimaxInfo == null || isReRecord || isAddVideo)) {
            if (!isVideo()) {
                if (!mSong.isHeSheng) {
                    startRecord(0);
                }
            } else {
                timerBeginRecord(false, 5);
            }
        }

        // Chorus statuses never overwrite the stored record_last_media choice.
        if (!mRecordSongStatus.isHechang()) {
            PreferencesUtils.savePrefBoolean(getActivity(),
                    "record_last_media", isVideo());
        }

        // The add-video overrides and the cut range from initReadyUi are applied again for the
        // recording layout.
        if (isAddVideo) {
            view.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            view.findViewById(R.id.record_start_top).setVisibility(View.GONE);
            view.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.record_btn_tonging).setVisibility(View.GONE);
            view.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);
            lyricContent = mSong.lyricContent;
            startTime = mSong.cut_start_time;
            endTime = mSong.cut_end_time;
            startLine = mSong.startLine;
            endLine = mSong.endLine;
        }
        if (record_mixvideo_touchview != null) {
            record_mixvideo_touchview.enableShowFrames(false);
        }
        ((TextView) view.findViewById(R.id.record_status)).setText(mSong.isHeSheng ? "录制和声中" : "录制中");
        if (isReRecord) {
            setScoreBg(true);
        }
        record_btn_mv_topic.setVisibility(View.GONE);
        record_btn_song_fragment.setVisibility(View.GONE);
        // Any big-MV preview opened on the ready screen is closed once recording starts.
        closeBigMvPreview();
    }

    AnimatorHelper skipHeaderAnimHelper, skipfooterAnimHelper;

    private void showJumpHeader() {
        if (ll_skipheader == null) {
            return;
        }

        // Climax and segment recordings never show the header panel.
        if (mSong.isClimax || isPianDuan()) {
            ll_skipheader.setVisibility(View.GONE);
            return;
        }

        ULog.d("RecordMusicFragment", "ll_skipheader.getWidth():" + ll_skipheader.getWidth());
        needShowSkipHeadTimeLeft = true;

        // An already visible header is not animated again, yet needShowSkipHeadTimeLeft has been
        // set true above.
        if (ll_skipheader.getVisibility() == View.VISIBLE) {
            return;
        }


        // The panel is visible only once recording has started, but the slide-in below is still
        // set up either way.
        ll_skipheader.setVisibility(isStarted() ? View.VISIBLE : View.GONE);

        // Measuring with 0, 0 (unspecified in both directions) gives a width even while the view
        // is GONE and not laid out yet. The panel then slides in from exactly its own width off
        // the left edge.
        ll_skipheader.measure(0, 0);
        ULog.d("RecordMusicFragment", "ll_skipheader.getMeasuredWidth():" + ll_skipheader.getMeasuredWidth());
        skipHeaderAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", -1.0f * ll_skipheader.getMeasuredWidth(), 0));
    }


    private void dismissJumpHeader() {
        // dissmissAniming blocks a second dismiss while one is running. It is cleared only by the
        // delayed runnable below.
        if (ll_skipheader == null || dissmissAniming) {
            return;
        }
        if (ll_skipheader.getVisibility() == View.GONE) {
            return;
        }
        dissmissAniming = true;
        needShowSkipHeadTimeLeft = false;
        // The header is visible here, so the laid-out width is used rather than a measured one.
        skipHeaderAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", 0, -1.0f * ll_skipheader.getWidth()));
        // The view is hidden only after the animation duration, so the slide-out can finish on
        // screen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_skipheader.setVisibility(View.GONE);
                dissmissAniming = false;
            }
        }, skipHeaderAnimHelper.getDuration());
    }

    private void checkSkipFooter() {
        if (mSong == null)
            return;
        // Video, slice and qingchang recordings never offer the jump to the end.
        if (isVideo() || isSlice() || mSong.isQingChang()) {
            needSkipToEnd = false;
            skipToEndTime = 0;
            return;
        }
        try {
            Lyric lyric = LyricManager.getInstance().getCurrentLyric();
            // A zero total time or a missing lyric returns without touching needSkipToEnd or
            // skipToEndTime.
            if (totalTime == 0 || lyric == null) {
                return;
            }
            // The end time of the last sentence counts as the last sung word. An empty sentence
            // list throws here, and the catch clears both skip fields.
            int lastWordTime = (int) ((Sentence) lyric.getSentences().get(lyric.getSentences().size() - 1)).getTimeEnd();


            ULog.d("RecordMusicFragment", "skipToEnd.totalTime:" + totalTime);
            ULog.d("RecordMusicFragment", "skipToEnd.lastWordTime:" + lastWordTime);

            // Offer a jump to the end only when at least 5000 ms of music follow the last word.
            // For example, totalTime 240000 and lastWordTime 232000 leave 8000 ms, so the jump
            // target becomes 232000. A shorter tail leaves both fields as they were.
            if ((totalTime - lastWordTime) >= 5000) {
                needSkipToEnd = true;
                skipToEndTime = lastWordTime;
            }

        } catch (Exception e) {
            needSkipToEnd = false;
            skipToEndTime = 0;
        }
    }

    private void showJumpFooter() {
        // The footer panel stays hidden while the echo guide or the latency overlay is showing. A
        // call made meanwhile is dropped, not queued.
        if (jumpFooterShowing) {
            return;
        }

        if (mEchoGuideController != null && mEchoGuideController.isShow()) {
            return;
        }

        if (latencyModViewController != null && latencyModViewController.isShow()) {
            return;
        }


        ll_skipfooter.setVisibility(View.VISIBLE);
        // The panel slides in from 100 dp left of its resting position. This is the same distance
        // dismissJumpFooter slides it back out.
        skipfooterAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", -1.0f * DisplayUtils
                .dip2px(getActivity(), 100), 0));
        jumpFooterShowing = true;
    }

    private void dismissJumpFooter() {
        // In hepai mode the footer is never dismissed and needSkipToEnd keeps its value.
        if (is_hepai) {
            return;
        }
        // needSkipToEnd is cleared at once, but jumpFooterShowing is cleared only after the
        // slide-out, so showJumpFooter cannot restart the panel mid-animation.
        needSkipToEnd = false;
        skipfooterAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", 0f, -1.0f * DisplayUtils.dip2px(getActivity(), 100)));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_skipfooter.setVisibility(View.GONE);
                jumpFooterShowing = false;
            }
        }, skipfooterAnimHelper.getDuration());
    }

	private MixVideoTypeView mixVideoTypeView;
	protected GlVideoInput glVideoInput;
	public WeiBo orig_weibo;

	private void getSampleRateBuf() {
		RecordUtils.SampleRateBuf sb = RecordUtils
				.getSampleRateBuf(getActivity());
		if (null != sb) {
			isLowLatency = sb.isLowLatency;
			nativeSampleRate = sb.nativeSampleRate;
			nativeSampleBufSize = sb.nativeSampleBufSize;
		}
		
		ULog.d("RecordMusicFragment", 
				"nativeSampleReate: " + nativeSampleRate + "; " + "nativeSampleBufSize: " + nativeSampleBufSize + "; isLowLatency: " + isLowLatency);
	}

	private void initLyricView() {
		// He-pai shows no lyrics, so mLyricView stays unset.
		if (is_hepai) {
			return;
		}
		if (!isVideo()) {
			mLyricView = (LyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric);
			((LyricView) mLyricView).setMargins(DisplayUtils.dip2px(getContext(), 20), DisplayUtils.dip2px(getContext(), 20));
			((LyricView) mLyricView).setSeekToCallback(this);
			((LyricView) mLyricView).setSeekToolBar(container.findViewById(R.id.seekbar_layout));
			ULog.d("RecordMusicFragment", "initLyricView");
		} else {
			mLyricView = (KalaOKLyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric_video);
			((KalaOKLyricView) mLyricView).setSeekToCallback(this);
		}

		// fix lyric
		if (replace_seg != null) {
			// This runs before resetLyci, so the rerecord range uses the adjusted lines.
			adjustStartEndLine();
		}
		// if rerecord, resetLyci to set resetLyrics.
		if (isReRecord) {
			if (mLyricView instanceof KalaOKLyricView)
				((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
			else
			((LyricView) mLyricView).resetLyci(startLine, endLine);
		}

	}

	protected void initSongStudioVideo() {
		RecordBitrate.VideoInfo videoInfo = rec_dy.getInputSize();
		RecordBitrate.VideoInfo voutInfo = rec_dy.getOutputSize();

		// The output size is used when present. The same size is passed as both input and output.
		videoInfo = voutInfo != null ? voutInfo : videoInfo;
		
		// mp4 invite he use software, other use hardware to encode video.
		mSongStudio.setUseVideoEncoder(mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe);
		mSongStudio.initInOutVideo(
			videoInfo.width, videoInfo.height,
			videoInfo.width, videoInfo.height, 
			videoInfo.bitrate
		);
		ULog.d("lz999", "initInOutVideo " + videoInfo.width + "," + videoInfo.height + " - " + videoInfo.bitrate + ", " + mRecordSongStatus + ", hw: " + mSongStudio.useVideoEncoder);
	}
	
	protected void initSongStudio() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		getSampleRateBuf();
		
		// The studio and its source URL are set up only once. The echo and headset settings below
		// are reapplied on every call.
		if (mSongStudio == null) {
			// nativeSampleRate and nativeSampleBufSize must hold integer strings here.
			// Integer.parseInt throws NumberFormatException on null or non-numeric text.
			mSongStudio = new SongStudio(
					Integer.parseInt(nativeSampleRate),
					Integer.parseInt(nativeSampleBufSize));
			String url = mSong.fileURL;
			boolean is_hesheng = replace_seg != null;
			// The first matching branch picks the source. is_hesheng comes from replace_seg and is
			// separate from mSong.isHeSheng. For an image he-pai, the local fullpath is used.
			if (is_hepai) {
				url = orig_weibo.isImage() ? mSong.fullpath : mSong.fileURL;
			} else if (is_shichang) {
				url = mSong.fileURL;
			} else if (is_hesheng && mSong.getMediaType() == WeiBo.MediaType.Video && !TextUtils.isEmpty(mSong.audioFileURL)) {
				url = mSong.audioFileURL;
			} else if (mSong.getMediaType() == WeiBo.MediaType.Video && mSong.is_invite && !isAddVideo && !is_hesheng) {
				url = mSong.audioFileURL; 
			} else if (mSong.isHeSheng && !is_hesheng) {
				url = mSong.audioFileURL;
			}

			mSongStudio.attachURL(url);
			ULog.d("_aaa", String.format("recordFileURL %s\naudioFileURL: %s\nfileURL: %s\nurl: %s", mSong.getRecordFileURL(), mSong.audioFileURL, mSong.fileURL, url));

			// The original track is attached only if the local file exists and is non-empty.
			// Otherwise isHasSong is cleared.
			if(mSong.isHasSong && mCheckRet == 0 && !TextUtils.isEmpty(mSong.songLocalPath)){
				File f = new File(mSong.songLocalPath);
				if(f.exists() && f.length()>0)
					mSongStudio.setOriginalUrl(mSong.songLocalPath); // set original music url
				else
					mSong.isHasSong = false;
			}

			if (isVideo() && rec_dy != null) {
				initSongStudioVideo();
			}
		}

		// set echo
		mLastSongStudioEchoSet = RecordParams.getInstance().getLocalEchoSetting(RecordParams.getInstance().isSupportEcho());
        songStudioHeadPhone = RecordParams.getInstance().isSupportEcho();
		// Adding video forces the headset flag off. The control-echo branch below can turn it back
		// on when echo-self is set, so the order of these steps matters.
		if(isAddVideo) {
			songStudioHeadPhone = false;
		}

        if (RecordParams.getInstance().isSupportControlEcho()) {
            if (RecordParams.getInstance().isEchoSelf())
                songStudioHeadPhone = true;

            mLastSongStudioEchoSet = RecordParams.getInstance().getLocalEchoSetting(true);
        } else if(!isLowLatency) { // 判断是否支持低延迟，不支持低延迟时，把默认的耳返关闭
			mLastSongStudioEchoSet = false;
		}

		mSongStudio.headsetPlug(songStudioHeadPhone);
		mSongStudio.setHaveMic(songStudioHaveMic);
		mSongStudio.setToLowLatency(isLowLatency);

		mSongStudio.setPitchListener(new SongStudioInterface.OnPitchChangeListener() {

            @Override
            public void OnChange(int pitch) {
                // Pitch changes are dropped until mScoreView exists.
                if (mScoreView != null)
                    mScoreView.setPitchDelta(pitch);
            }
        });

		if(isAddVideo) {
			mSongStudio.setStudioVolume(0, 1f);
		}
	}

	/**
	 * 改变选中的filterview
	 */
	private void selectedFilterView(RelativeLayout filterView) {
		// The selection switches only if the view has both an icon child and a name child. The
		// previous selection is cleared first.
		if (filterView != null && filterView.findViewById(R.id.record_filter_icon) != null && filterView.findViewById(R.id.record_filter_name) != null) {
			if (selectedFilterView != null) {
				selectedFilterView.findViewById(R.id.record_filter_icon)
						.setBackgroundDrawable(null);
				selectedFilterView.findViewById(R.id.record_filter_name)
						.setSelected(false);
			}
			selectedFilterView = filterView;
			selectedFilterView.findViewById(R.id.record_filter_icon)
					.setBackgroundResource(R.drawable.filter_circle_selected_bg);
			selectedFilterView.findViewById(R.id.record_filter_name)
					.setSelected(true);
		}
	}

	/**
	 * 是否显示换位，只有分屏和画中画时需要显示
	 */
	private void showOrHideSwapButton(boolean isSupport) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (isSupport) {
			container.findViewById(R.id.record_btn_swap).setVisibility(
					View.VISIBLE);
			container.findViewById(R.id.record_btn_swap)
					.setOnClickListener(this);
		} else {
			container.findViewById(R.id.record_btn_swap).setVisibility(
					View.GONE);
		}
	}

	/**
	 * 生成mixvideofilter 切换view
	 */
	private void initMixVideoTypeView() {
		
		// The type view is built only once. Later calls return at once.
		if (record_start_new_video_type_layout != null) {
			
			return;
		}
		record_start_video_type.setVisibility(View.GONE);
		record_start_new_video_type_layout = (HorizontalScrollView) container
				.findViewById(R.id.record_start_new_video_type_layout);
		showOrHideSwapButton(true);
		mixVideoTypeView = new MixVideoTypeView(getActivity());
		mixVideoTypeView
				.setChangeMixVideoFilter(new MixVideoTypeView.ChangeMixVideoFilter() {

					@Override
					public void changeFilter(MixVideoFilter filter) {
						// Filter changes made before glVideoInput exists are ignored, and
						// LAST_MIXVIDEO_FILTER is left unchanged.
						if(RecordMusicFragment2.this.glVideoInput == null)
						    return;
                        RecordFragmentActivity.LAST_MIXVIDEO_FILTER = filter;
                        showOrHideSwapButton(filter.isSupportSwap());
                        if (filter.getType() == MixVideoFilterType.Split) {
                            if(record_mixvideo_touchview!=null)
                                record_mixvideo_touchview.enableShowFrames(false);
                            RecordMusicFragment2.this.glVideoInput.changeMixVideoFilter(filter.getType(), null, null);

                            // The split animation is chosen by zip id. split_video_1 runs the
                            // mode-1 sequence, and split_video_2 runs the mode-0 sequence.
                            if (filter.getZip().mId.equalsIgnoreCase("split_video_1")) {
                                beginDuZhangAnimator();
                            } else if (filter.getZip().mId.equalsIgnoreCase("split_video_2")) {
                                beginFenPinAnimator();
                            }
                        } else if (filter.getType() == MixVideoFilterType.Pip) {
                            RecordMusicFragment2.this.glVideoInput
                                    .changeVideoFilter(filter.getZip().mId);
                        }
					}
				});
		this.checkVideoMerge();
		ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		record_start_new_video_type_layout.removeAllViews();
		record_start_new_video_type_layout.addView(mixVideoTypeView,
				linearLayoutParams);
		// When needMergeVideo() holds and mSong.isVideo11() does not, video_12 is forced and
		// stored as the last filter. Rerecord and add-video reuse the stored filter. Otherwise
		// nothing is preselected.
		if(needMergeVideo() && !mSong.isVideo11()) {
			RecordFragmentActivity.LAST_MIXVIDEO_FILTER = MixVideoFilterUtil.video_12;

			mixVideoTypeView.init(MixVideoFilterUtil.video_12);
		} else if(isReRecord || isAddVideo) {
			mixVideoTypeView.init(RecordFragmentActivity.LAST_MIXVIDEO_FILTER);
		} else {
			mixVideoTypeView.init(null);
		}
		checkRecordLyricView();
		if (isStarted()) {
			// INVISIBLE keeps the row's space in the layout once recording has started.
			record_start_new_video_type_layout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public RecordSongStatisticUtil.SamplingEvent call() {
		// status 3: the studio is currently recording
		if (mSongStudio != null && mSongStudio.status == 3) {
			boolean isBlueTooth = isBluetoothConnect();
			// The head style is set only when a headset is found. Otherwise the earlier value
			// stays.
			if(isHeadPhone){//有线耳机
				RecordSongStatisticUtil.getInstance().setHeadStyle("headplug");
			} else if(isBlueTooth) {
				RecordSongStatisticUtil.getInstance().setHeadStyle("bluetooth");
			}
			RecordSongStatisticUtil.SamplingEvent samplingEvent = new RecordSongStatisticUtil.SamplingEvent();
			// The voice seek bar is read as a percentage. For example, a tone of 10 with the voice
			// bar at 50 gives renshengb 5.
			float weizi = tongingPopupWindow.getSeekBarVoice() / 100f;
			samplingEvent.tone = mSongStudio.getTone();
			samplingEvent.renshengb = (int) (mSongStudio.getTone() * weizi);
			samplingEvent.banzoub = tongingPopupWindow.getSeekBarMusicSize();
			samplingEvent.yuanchang = record_btn_original == null ? false : record_btn_original.isSelected();
			samplingEvent.hasheadset = isHeadPhone || isBlueTooth;
			if (rec_dy != null && rec_dy.mEffectHelper != null && isVideo()) {
				BefFaceInfo faceInfo = rec_dy.mEffectHelper.getFaceDetectResult();
				BefFaceInfo.Face106[] faces = faceInfo == null ? null : faceInfo.getFace106s();
				// Only the first detected face is checked. isOnCamera stays at its default when
				// that face has no rect.
				BefFaceInfo.FaceRect face = faces == null || faces.length == 0 ? null : faces[0].getRect();
				if (face != null) {
					samplingEvent.isOnCamera = true;
				}
			}
			return samplingEvent;
		}
		return null;
	}

	/**
	 * Any existing thread is stopped first, so only one back handler thread runs.
	 */
	private void startBackHander() {
		stopBackHander();

		mBackHanderThread = new HandlerThread("record_back");
		mBackHanderThread.start();
		mBackHander = new Handler(mBackHanderThread.getLooper());
	}

	private void stopBackHander() {
		if (mBackHanderThread != null) {
			// quit() discards messages still pending on the looper.
			mBackHanderThread.quit();
			mBackHander = null;
			mBackHanderThread = null;
		}
	}

    /**
     * Last split value; each new animator starts from it so the layout does not jump.
     */
    private float mCurrentSplit;
	
	private SplitValueAnimator createSplitAnimator(
			float begin, float end) 
	{
		SplitValueAnimator splitAnimator = new SplitValueAnimator();
		splitAnimator.mBegin = begin;
		splitAnimator.mEnd = end;
		
		// The animator is created without values. The segment's range is held in mBegin and mEnd
		// of the wrapper.
		ValueAnimator vp = ValueAnimator.ofFloat();
		vp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				if (glVideoInput != null && glVideoInput.hasPlayer()) {
					glVideoInput.setSplitAnim(value);
				}
                // This is kept even when there is no player, so the next segment starts from where
                // this one stopped.
                mCurrentSplit = value;
			}
		});

		vp.setDuration(700);
		
    	splitAnimator.mAnimator = vp;
    	
    	return splitAnimator;
	}
	
	/**
	 * Returns three segments that form a loop starting and ending at b: b to a, a to c, then c
	 * back to b. With (0, 0.5f, 1.0f) the split goes 0.5 to 0, 0 to 1, then 1 to 0.5, so repeated
	 * loops chain without a jump.
	 */
	private List<SplitValueAnimator> createAnimator(float a, float b, float c) {
		List<SplitValueAnimator> result = new ArrayList<SplitValueAnimator>();
		result.add(createSplitAnimator(b, a));
		result.add(createSplitAnimator(a, c));
		result.add(createSplitAnimator(c, b));
		
		return result;
	}
	
	
	/**
	 * Drops every queued segment and cancels the running one. With left set, it queues an
	 * immediate return from the current split to the middle.
	 */
	private void cleanAnimator(boolean left) {
		mSplitAnimators.clear();
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}
		if (left) {
			
			SplitValueAnimator c = createSplitAnimator(mCurrentSplit, 0.5f);
			c.mDelay = 0;
			mSplitAnimators.add(c);
		}
	}

	/**
	 * Debounces split changes. A new status is applied only after it has differed from the last
	 * applied one for UPDATA_DELAY ms. Seeing the applied status again sets mNewStatusBegin to -1,
	 * so the wait restarts on the next change.
	 */
	private void updateAnimator(int status) {
		if (mLastAnimatorStatus == status) {
			mNewStatusBegin = -1;
			return;
		} else {
			if (mNewStatusBegin < 0) {
				mNewStatusBegin = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - mNewStatusBegin < UPDATA_DELAY) {
				return;
			}
		}
		mLastAnimatorStatus = status;
		cleanAnimator(false);
		
		float current = mCurrentSplit;
		
		// statuses 2 and 3 keep the split at the middle
		float end = 0.5f;
		// Status 0 moves the split toward 1.0 when mSplitStatus is 1, or toward 2/3 otherwise.
		// Status 1 moves it toward 0 or 1/3 in the same way. Any other status returns it to 0.5.
		switch (status) {
		case 0:
			switch (mSplitStatus) {
			case 1:
				// 1
				end = 1.0f;
				break;
			default:
				// 2/3
				end = 0.6666667f;
				break;
			}
			break;
		case 1:
			switch (mSplitStatus) {
			case 1:
				// 0
				end = 0;
				break;
			default:
				// 1/3
				end = 0.33333334f;
				break;
			}
			break;
		default:
			break;
		}
				
		ULog.d("RecordMusicFragment", "updateAnimator: " + current + "->" + end);
		
		final SplitValueAnimator splitValueAnimator = createSplitAnimator(current, end);
		// This segment waits 100 ms before starting, unlike the first segments of the begin
		// animations, which use 0.
		splitValueAnimator.mDelay = 100;
    	mSplitAnimators.add(splitValueAnimator);
	}
	
	/* fenping dizhan */
	private void beginDuZhangAnimator() {
		cleanAnimator(false);
		SplitValueAnimator c;
		
		c = createSplitAnimator(mCurrentSplit, 0);
		c.mDelay = 0;
		mSplitAnimators.add(c);

    	SplitValueAnimator a = createSplitAnimator(0, 0.5f);
    	mSplitAnimators.add(a);

    	mSplitAnimators.addAll(createAnimator(0, 0.5f, 1.0f));
    	mSplitAnimators.addAll(createAnimator(0, 0.5f, 1.0f));
    	mSplitAnimators.addAll(createAnimator(0, 0.5f, 1.0f));
    	mSplitAnimators.addAll(createAnimator(0, 0.5f, 1.0f));
    	
    	mSplitStatus = 1;
    	ULog.d("RecordMusicFragment", "begin DuzhanAnimator");
	}
	
	/**
	 * Mode 0 resets the split to 0 without animating. It then goes from 0 to 2/3, from 2/3 to 0.5,
	 * and runs four loops over 1/3, 0.5 and 2/3, ending at 0.5. Setting mSplitStatus to 0 makes
	 * updateAnimator use the 1/3 and 2/3 ends.
	 */
	private void beginFenPinAnimator() {
		cleanAnimator(false);
		mCurrentSplit = 0;
		
		SplitValueAnimator c = createSplitAnimator(
				0, 0.6666667f/* 2.0f / 3 */);
		c.mDelay = 0;
		mSplitAnimators.add(c);
		
		SplitValueAnimator a = createSplitAnimator(
				0.6666667f/* 2.0f / 3 */, 0.5f);
		mSplitAnimators.add(a);

    	mSplitAnimators.addAll(createAnimator(
    			1.0f / 3, 0.5f, 0.6666667f /* 2.0f / 3 */));
    	mSplitAnimators.addAll(createAnimator(
    			1.0f / 3, 0.5f, 0.6666667f /* 2.0f / 3 */));
    	mSplitAnimators.addAll(createAnimator(
    			1.0f / 3, 0.5f, 0.6666667f /* 2.0f / 3 */));
    	mSplitAnimators.addAll(createAnimator(
    			1.0f / 3, 0.5f, 0.6666667f /* 2.0f / 3 */));
    	
    	mSplitStatus = 0;
    	ULog.d("RecordMusicFragment", "begin beginFenPinAnimator");
	}
	
	private MixVideoTransform mixVideoTransform;
	private MediaPlayer mediaPlayer;

	public void showVideoSettingBar()
	{
		if (ll_video_setting == null)
			return;
		// The bar shows for hepai, or when the voice/video button is not selected. Big MV mode
		// always hides it.
		boolean show = false;
		if (!is_hepai)
		{
			if (record_btn_voice_video.isSelected())
			{
				show = false;
			}
			else
			{
				show = true;
			}
		}
		else
		{
			show = true;
		}
		if (mRecordSongStatus.isBigMv())
		{
			show = false;
		}
		ll_video_setting.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private boolean needMergeVideo()
	{
		try
		{
			// A hepai recording always mixes the two videos. Otherwise only VideoInvite_VideoHe
			// with a file URL does.
			if (is_hepai)
				return true;
			if (mSong == null)
				return false;
			if (mSong.isVideo11())
			{
				if (mSong.fileURL != null)
				{
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					try
					{
						mmr.setDataSource(mSong.fileURL);
						int width = Integer.parseInt(mmr
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
						int height = Integer.parseInt(mmr
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
						// The aspect ratio is stored only for non-square video, formatted as
						// "widthxheight", e.g. "720x1280". Unreadable or missing metadata is
						// ignored and leaves the old value.
						if (height != width)
						{
							String aspect_ratio = String.format("%dx%d", width, height);

							if (!TextUtils.equals(mSong.aspect_ratio, aspect_ratio))
								mSong.aspect_ratio = aspect_ratio;
						}
					}
					catch (Exception e)
					{
					}
					finally
					{
						mmr.release();
					}
				}
			}
			if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe
					&& mSong.fileURL != null)
				return true;
			return false;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}
	
	/** Hands a caught throwable on unchanged: unchecked ones as they are, checked ones wrapped. */
	private static RuntimeException rethrow$(Throwable thrown) {
		if (thrown instanceof RuntimeException) {
			throw (RuntimeException) thrown;
		}
		if (thrown instanceof Error) {
			throw (Error) thrown;
		}
		throw new RuntimeException(thrown);
	}

	protected void initVideo()
	{
		// For a climax (highlight) take that is not adding video or restoring, the two-line lyrics
		// are hidden and scoring is paused.
		if (mSong.mClimaxInfo != null && !isAddVideo && !restore_video) // 高潮处理
		{
			if (two_line_lyricview != null)
			{
				two_line_lyricview.setVisibility(View.GONE);
			}
			if (mScoreView != null)
			{
				mScoreView.pause(); // 直接停止
			}
		}
		
		ULog.d("RecordMusicFragment", "initVideo.mClimaxInfo=" + mSong.mClimaxInfo);
		
		// The previous recorder and GL input are torn down first, so each call starts with one
		// fresh recorder in an empty surface container.
		if (rec_dy != null)
		{
			rec_dy.clean();
			rec_dy = null;
		}
		if (glVideoInput != null)
		{
			glVideoInput.destroy();
			glVideoInput = null;
		}
		record_video_surface.removeAllViews();
		(rec_dy = new DYAndFaceURecorder(record_video_surface, getActivity(),
				needMergeVideo())
		{
			@Override
			public void onEndTask(boolean success)
			{
				DialogUtil.hideLoadingDialog();
				// On success, resources are marked ready before face and camera setup, and sizes
				// and buttons are refreshed only after that.
				if (success)
				{
					mUserData.setResourceReady(true);
					mUserData.setVersion(1);
					initFaceU();
					initCamera();
					RecordMusicFragment2.this.updateVideoSize();
					RecordMusicFragment2.this.updateBtn();
				}
			}
			
			@Override
			public void pushVideoData(byte[] data, int width,
					int height) {
				super.pushVideoData(data, width, height);
				// Frames always go to the recorder. They reach the song studio only after
				// recording has started.
				if (RecordMusicFragment2.this.isStarted && RecordMusicFragment2.this.mSongStudio != null)
				{
					RecordMusicFragment2.this.mSongStudio.pushVideoData(data, data.length, width, height, 0, 0L, false);
				}
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				super.surfaceCreated(holder);
				// The GL input is configured once. Later surface recreations skip this block
				// because the flag is set.
				if (!hasInitVideoConfig)
				{
					boolean isVideoInput = true;
					if (needMergeVideo() && face_helper != null)
					{
						File file = null;
						if (TextUtils.isEmpty(mSong.fileURL))
						{
							file = null;

						}
						else
						{
							file = new File(mSong.fileURL);

						}

						if (file != null && file.exists())
						{

							String inputPath = null;
							if (isAddVideo)
							{
								inputPath = mSong.videoFileURL;
							}
							else
							{
								inputPath = mSong.fileURL;
							}
							// Video input is forced except in hepai without added video. There,
							// only an ".mp4" source is treated as video, and anything else is
							// taken as a still picture.
							if (isAddVideo || !is_hepai)
							{
								isVideoInput = true;
							}
							else
							{
								isVideoInput = inputPath.endsWith(".mp4");
							}
							glVideoInput = new GlVideoInput(RecordMusicFragment2.this.getActivity(),
									inputPath, face_helper, RecordMusicFragment2.this.is_hepai, isVideoInput){
										@Override
										protected String getFaceInputSize()
										{
											// The face input size comes from the source dimensions
											// only for hepai video whose size is known. Otherwise
											// the default applies.
											if (false == isPic && inputWidth > 0 && inputHeight > 0 && RecordMusicFragment2.this.is_hepai )
												return inputWidth+","+inputHeight;
											return super.getFaceInputSize();
										}
										
										@Override
										public void onPrepared(MediaPlayer mp)
										{
											super.onPrepared(mp);
											RecordMusicFragment2.this.onGlPlayerPrepared(mp);
										}
							};
							glVideoInput.setChangeMixVideoListener(new ChangeMixVideoFilterInterface()
							{
								@Override
								public void OnMixVideoChange(
										String operation)
								{
									mixVideoChange(operation);
								}
							});
                            //默认分屏
							glVideoInput
									.setVideoFilter(
											MixVideoFilterType.Split,
											null);
							
							// Split is set first as the default. Hepai then switches to
							// picture-in-picture, and solo recording restores the last saved
							// layout if there is one.
							if (is_hepai)
							{
								glVideoInput.changeMixVideoFilter(MixVideoFilterType.Pip, null, null);
								updateHePaiVideo();
							}
							else
							{
								//如果有保存上次的画面设定,则恢复之前的设定
								if (RecordFragmentActivity.LAST_MIXVIDEO_FILTER != null)
								{
									MixVideoFilter filter = RecordFragmentActivity.LAST_MIXVIDEO_FILTER;
									if (filter.getType() == MixVideoFilterType.Split)
									{
										glVideoInput.changeMixVideoFilter(filter.getType(), null, null);
										if (filter.getZip().mId.equalsIgnoreCase("split_video_1"))
										{
											beginDuZhangAnimator();
										}
										else if (filter.getZip().mId.equalsIgnoreCase("split_video_2"))
										{
											beginFenPinAnimator();
										}
										//do not show frames
										if(record_mixvideo_touchview!=null)
											record_mixvideo_touchview.enableShowFrames(false);
									}
									else if (filter.getType() == MixVideoFilterType.Pip)
									{
										glVideoInput.changeVideoFilter(filter.getZip().mId);
									}
									if (RecordFragmentActivity.MIXVIDEO_SWAP)
									{
										glVideoInput.swap(true);
									}
								}
								else
								{
									// With no saved layout, the swap button is hidden and the
									// split animation starts after 800 ms.
									showOrHideSwapButton(false);
									mHandler.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											beginFenPinAnimator();
										}
									}, 800);
								}
								

							}
							if (record_mixvideo_touchview != null)
							{
								record_mixvideo_touchview
										.setVisibility(View.VISIBLE);
								record_mixvideo_touchview
										.setOnFramesMove(new MixVideoTouchView.OnFramesMove()
										{

											@Override
											public void onFrameMove(
													int frameIndex,
													float delta_x,
													float delta_y,
													float frame_width,
													float frame_height)
											{
												// In a crop rect, 1 means that axis already spans
												// the whole input. A rect that is 1 by 1 has nothing
												// to pan, and an axis with size 1 is left unchanged
												// below.
												if (mixVideoTransform == null)
													return;
												MixVideoRect rect = mixVideoTransform
														.getInputCrop(frameIndex);
												if (rect == null)
													return;
												if (rect.width == 1
														&& rect.height == 1)
													return;
												if (rect.width != 1)
												{
													// Crop coordinates are fractions of the input
													// (0..1), so the finger delta is divided by the
													// frame size. The crop moves against the drag. For
													// example, beginX 0.3, delta_x 100 and frame_width
													// 400 give 0.3 - 0.25 = 0.05.
													rect.beginX = rect.beginX
															- (delta_x / frame_width);
													// The crop is clamped to 0 <= beginX <= 1 - width so
													// it never leaves the input. With width 0.5, beginX
													// ends up between 0 and 0.5.
													if (rect.beginX < 0)
													{
														rect.beginX = 0;
													}
													if (rect.beginX
															+ rect.width >= 1)
													{
														rect.beginX = 1
																- rect.width;
													}
												}

												if (rect.height != 1)
												{
													rect.beginY = rect.beginY
															- (delta_y / frame_height);
													if (rect.beginY < 0)
													{
														rect.beginY = 0;
													}
													if (rect.beginY
															+ rect.height >= 1)
													{
														rect.beginY = 1
																- rect.height;
													}
												}

												// Every crop is pushed each move, not only the one
												// being dragged. A failure here drops this update,
												// and the next move sends the rects again.
												try
												{
													glVideoInput
															.setFrameRect(mixVideoTransform
																	.getAllInputCrop());
												}
												catch (Exception e)
												{

												}

											}
										});
							}

						}
					}
					hasInitVideoConfig = true;
				}
			}
		}).initAll();
		showVideoSettingBar();
		updateVideoSize();
		hasInitVideo = true;
		checkVideoMerge();
	}

	private FilterUtil.FilterClass lastfilter;
	private LocalVideoInput mVideoInput;
	private YUVOutput mYUVOutput;
	private ScreenEndpoint screen;
	private CropFilter cFilter;
	private EffectCameraInput input;
	private FlipFilter flipFilter;

	private void cleanTarget()
	{
		ULog.d("RecordMusicFragment", "cleanTarget begin: " + cFilter + "; input: " + input + "; flipFilter: " + flipFilter);
		// Nothing is released unless camera input, crop and flip filters all exist.
		if (cFilter == null || input == null || flipFilter == null)
			return;
		ULog.d("RecordMusicFragment", "cleanTarget begin");
		// Each node's target list is cleared under its own lock, with input paused first, before
		// anything is destroyed. This unlinks the filter chain before its parts are released.
		synchronized (input.getLockObject())
		{
			ULog.d("RecordMusicFragment", "input update: addtarget");
			input.onPause();
			input.getTargets().clear();
		}
		synchronized (cFilter.getLockObject())
		{
			cFilter.getTargets().clear();
		}
		synchronized (flipFilter.getLockObject())
		{
			flipFilter.getTargets().clear();
		}
		if (mBeautiful != null)
		{
			synchronized (mBeautiful)
			{
				mBeautiful.getTargets().clear();
			}
		}
		if (mFaceShapeFilter != null)
		{
			synchronized (mFaceShapeFilter)
			{
				mFaceShapeFilter.getTargets().clear();
			}
		}
		if (lastfilter != null)
		{
			if (lastfilter.mFilter != null)
			{
				synchronized (lastfilter.mFilter.getLockObject())
				{
					lastfilter.mFilter.getTargets().clear();
					// lastfilter is cleared only when it holds a filter. A FilterClass without one
					// stays set.
					lastfilter = null;
				}
			}
		}

		if (screen != null)
		{
			screen = null;
		}
		if (mYUVOutput != null)
		{
			mYUVOutput.destroy();
		}
		mYUVOutput = null;
		if (mVideoInput != null)
		{
			synchronized (mVideoInput.getLockObject())
			{
				mVideoInput.getTargets().clear();
			}
			mVideoInput.destroy();
		}
		input.destroy();
		cFilter.destroy();
		flipFilter.destroy();
		if (mBeautiful != null)
			mBeautiful.destroy();
		if (mFaceShapeFilter != null)
			mFaceShapeFilter.destroy();
		ULog.d("RecordMusicFragment", "cleanTarget end");
	}

	public void switchCamera()
	{
		if (rec_dy == null)
			return;
		rec_dy.switchCamera();
	}

	private void initTotalTime()
	{
		mediaPlayer = new MediaPlayer();
		try
		{

			mediaPlayer.setDataSource(mSong.fileURL);
			mediaPlayer.prepare();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{

			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// The duration in milliseconds is stored in both totalTime and duration. The probe
				// player is then released and dropped, because it is only used to read the length.
				totalTime = duration = mp.getDuration();
				checkSkipFooter();
				ULog.d("RecordMusicFragment", "totaltime onPrepared: " + totalTime);
				try
				{
					mediaPlayer.release();
				}
				catch (Exception e)
				{
					
				}
				mediaPlayer = null;
			}

		});
	}
	

	/**
	 * This is static, so every instance shares one value.
	 */
	public static long Slice_Add_End_Time;

	private long startRecordTime;

	protected void timerBeginRecord(final boolean isResume, final int T) {
		if(score_anim_view != null){
			score_anim_view.attach(null);
		}
		cleanAnimator(!is_hepai);
		countDowning = true;
		countDownView.setVisibility(View.VISIBLE);
		countDownBg.setVisibility(View.GONE);
		countDownOvalBg.setVisibility(View.VISIBLE);
		ObjectAnimator.ofFloat(countDownView, "alpha", new float[]{0.9F, 1.0F, 0.0F}).setDuration(500L).start();
		ObjectAnimator.ofFloat(countDownOvalBg, "alpha", new float[]{0.9F, 1.0F, 0.0F}).setDuration(500L).start();
		ObjectAnimator.ofFloat(countDownView, "scaleX", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
		ObjectAnimator.ofFloat(countDownOvalBg, "scaleX", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
		ObjectAnimator.ofFloat(countDownView, "scaleY", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
		ObjectAnimator.ofFloat(countDownOvalBg, "scaleY", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
		if(T == 5){
			countDownView.setImageResource(cn.symetix.gallavia.R.drawable.bg_record_five);
		}else{
			countDownView.setImageResource(cn.symetix.gallavia.R.drawable.bg_record_three);
		}
		if(record_report_btn != null && record_report_btn.getVisibility() != View.VISIBLE){
			record_report_btn.setVisibility(View.VISIBLE);
		}
		// Countdown: one tick per second until recording starts or resumes
		mHandler.postDelayed(new Runnable() {
			// The first tick runs 1 s after the call. With T=3 the screen shows three, two and
			// one, and recording starts about 3 s in. With T=5 the first tick shows four. Any T
			// other than 5 shows the three image at first.
			private int time = T;

			@Override
			public void run() {
				int remaining = time - 1;
				time = remaining;
				// On the four tick, a video re-record with no lyric yet fetches its lyric while
				// the countdown continues.
				if(remaining == 4){
					countDownView.setImageResource(cn.symetix.gallavia.R.drawable.bg_record_four);
					mHandler.postDelayed(this, 1000L);
					if(isVideo() && isReRecord && isAddVideo && TextUtils.isEmpty(lyricContent)
							&& mSong != null && mSong.lyric_path != null && !is_hepai){
						getLyricByApi(mSong.lyric_path);
					}
				}else if(remaining == 3){
					countDownView.setImageResource(cn.symetix.gallavia.R.drawable.bg_record_three);
					mHandler.postDelayed(this, 1000L);
				}else if(remaining == 2){
					countDownView.setImageResource(cn.symetix.gallavia.R.drawable.bg_record_two);
					mHandler.postDelayed(this, 1000L);
				}else if(remaining == 1){
					countDownView.setImageResource(cn.symetix.gallavia.R.drawable.bg_record_one);
					mHandler.postDelayed(this, 1000L);
				}else{
					// Cleared before the checks below, so the countdown counts as finished even
					// when recording does not start because the activity is gone. While the
					// fragment is hidden, the start waits until it is visible again.
					countDowning = false;
					if(getActivity() == null || getActivity().isFinishing()){
						return;
					}
					countDownView.setVisibility(View.GONE);
					countDownBg.setVisibility(View.GONE);
					countDownOvalBg.setVisibility(View.GONE);
					mHandler.removeCallbacks(this);
					if(!isVisible){
						countDowning = true;
						mHandler.postDelayed(this, 1000L);
						return;
					}
					if(isResume){
						resumeSongStudio();
						resumeRecordUI();
						if(mScoreView != null){
							mScoreView.play();
						}
					}else{
						// Only a fresh start records the start time. A resume continues the
						// studio, the UI and the score view instead.
						startRecordTime = System.currentTimeMillis();
						startRecord(0);
					}
				}
				ObjectAnimator.ofFloat(countDownView, "alpha", new float[]{0.9F, 1.0F, 0.0F}).setDuration(500L).start();
				ObjectAnimator.ofFloat(countDownOvalBg, "alpha", new float[]{0.9F, 1.0F, 0.0F}).setDuration(500L).start();
				ObjectAnimator.ofFloat(countDownView, "scaleX", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
				ObjectAnimator.ofFloat(countDownOvalBg, "scaleX", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
				ObjectAnimator.ofFloat(countDownView, "scaleY", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
				ObjectAnimator.ofFloat(countDownOvalBg, "scaleY", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
			}
		}, 1000L);
		checkRecordLyricView();
	}
	
	/**
	 * When re-recording, this only reports the stored flag. Otherwise it switches to the climax,
	 * if one is valid, once recording has started.
	 */
	private boolean singClimax(){
		if(isReRecord){
			return mSong.isClimax;
		}else{
			ULog.d("RecordMusicFragment", "singClimax.climax segment="+mSong.mClimaxInfo);
			if(isStarted() && mSong.mClimaxInfo != null && mSong.mClimaxInfo.isValid()){
				climaxOnClick(null);
				return true;
			}
			return false;
		}
	}

	private void initClimaxView() {
		if(is_hepai)
			return;
		if(getActivity() == null || getActivity().isFinishing() || mSong.isClimax || replace_seg != null || is_shichang)
			return;
		ClimaxSegment climaxSegment = ((RecordFragmentActivity)getActivity()).getClimaxSegment();

		if(climaxSegment == null){
			return;
		}
		if(mSong == null)
			return;
		mSong.sid = climaxSegment.id;
		mSong.mClimaxInfo = climaxSegment;
		// If either line is set, the climax button shows only when the climax lies inside the
		// current range.
		boolean lineValid = startLine < 0 && endLine < 0 ? false : true;
		boolean show = mSong.mClimaxInfo != null && !isAddVideo && mSong.mClimaxInfo.isValid() && !mSong.isHeSheng && !mRecordSongStatus.isInvite() && !mRecordSongStatus.isHechang();
		if (lineValid) {
			show = show && climaxSegment.beginLine >= startLine && climaxSegment.endLine <= endLine;
		}
		if(show){
			tv_climax.setVisibility(View.VISIBLE);
		}else{
			tv_climax.setVisibility(View.GONE);
		}
	}
	
	private void dissEchoGuide(){
		if(mEchoGuideController != null)
			mEchoGuideController.disShow();
		if(latencyModViewController != null){
			latencyModViewController.disShow();
		}
	}

	/**
	 * A null view means a call from code (singClimax), so the click statistic is recorded only for
	 * taps.
	 */
	public void climaxOnClick(View view) {
		if(mSong.isClimax)
			return;

		if(mSong.mClimaxInfo == null)
			return;
		if(beginChangeMod){
			return;
		}
		mSong.isClimax = true;
		dissEchoGuide();
		mSong.isClimaxSong = true;
		this.climax(mSong.mClimaxInfo.beginLine, mSong.mClimaxInfo.endLine);
		tv_climax.setVisibility(View.GONE);
		if(view != null)
			ClimaxRecoder.on_sing_climax_click(getContext());
	}
	
	/**
	 * The climax range is applied only when both lines map to real sentences.
	 */
	private void climax(int startline,int endline){
		int[] lines = getRealLines(startline, endline);
		if (lines.length > 1) {
			startLine = lines[0];
			endLine = lines[1];
			if(startLine != -1 && endLine != -1){
				isLoop = false;
				isClickRecord = true;
				setJieGe();
			}
		}
	}
	
	/**
	 * Maps original sentence indices to positions in the real-sentence list. The start takes the
	 * first match and the end takes the last match. Either stays -1 if it is not found or if the
	 * input is -1.
	 */
	public int[] getRealLines(int start,int end){
		int[] lines = new int[]{-1,-1};
		List<LyricHelper.LyricSentence> sentences = mLyricView.getAllRealSentences();
		
		if(start == -1 || end == -1)
			return lines;
		
		if(sentences != null){
			for(LyricHelper.LyricSentence sentence:sentences){
				if(sentence.getIndex() == start ){
					lines[0] = sentences.indexOf(sentence);
					break;
				}
			}
			
			for(LyricHelper.LyricSentence s:sentences){
				if(s.getIndex() == end )
					lines[1] = sentences.indexOf(s);
			}
		}
		ULog.d("RecordMusicFragment", "getRealLines:result=["+lines[0]+","+lines[1]+"]");
		return lines;
	}
	
	/**
	 * The reverse of getRealLines: list positions go back to original indices, and -1 is returned
	 * when a position is out of range.
	 */
	private int[] getOriginLines(int start,int end){
		int[] lines = new int[]{-1,-1};
		List<LyricHelper.LyricSentence> sentences = mLyricView.getAllRealSentences();
		
		
		if(sentences == null){
			return lines;
		}
		
		if(start >= sentences.size() || end >= sentences.size())
			return lines;
		
		if(start == -1 || end == -1)
			return lines;
				
		LyricHelper.LyricSentence startSentence = sentences.get(start);
		if(startSentence != null){
			lines[0] = startSentence.getIndex();
		}
		
		LyricHelper.LyricSentence endSentence = sentences.get(end);
		if(endSentence != null){
			lines[1] = endSentence.getIndex();
		}
				
		ULog.d("RecordMusicFragment", "getOriginLines:result=["+lines[0]+","+lines[1]+"]");
		return lines;
	}
	
	/**
	 * Start is the first sentence beginning at or after time1. End is the last sentence whose last
	 * word begins at or before time2.
	 */
	private int[] getRealLinesByTime(long time1,long time2){
		int[] lines = new int[]{-1,-1};
		List<LyricHelper.LyricSentence> sentences = mLyricView.getAllRealSentences();
		
		if(sentences != null){
			for(LyricHelper.LyricSentence sentence:sentences){
				if(sentence.getTimeStart() >= time1 ){
					lines[0] = sentences.indexOf(sentence);
					break;
				}
			}
			
			for(LyricHelper.LyricSentence s:sentences){
				if(s.getLastWord() != null && s.getLastWord().getTimeBegin() <= time2 ){
					lines[1] = sentences.indexOf(s);
				}
				
				if(lines[1] == -1){
					lines[1] = sentences.size() - 1;
				}
			}
		}
		
		ULog.d("RecordMusicFragment", "getOriginLinesByTime:result=["+lines[0]+","+lines[1]+"]");
		return lines;
	}
	
	public void setSlice(int startLine, int endLine) {

		ULog.d("RecordMusicFragment", "setSlice: startLine: " + startLine + "; isAddVideo: " + isAddVideo);
		if (isAddVideo || is_shichang) {
			return;
		}
		boolean isEditedReplaceSong = replace_seg != null;
		try {
			ULog.d("RecordMusicFragment", "setSlice.startLine: " + startLine
					+ "; endLine: " + endLine
					+ "; getCurrentLyric: "
					+ LyricManager.getInstance().getCurrentLyric());
			// 歌曲编辑时，选中截取区域
			if (!isEditedReplaceSong && (startLine < 0 || endLine < 0 || LyricManager.getInstance()
					.getCurrentLyric() == null)) {
				// Slicing is turned off and the lyric view is reset to the requested lines when
				// the lines are invalid or no lyric is loaded. A replace segment skips this check
				// and keeps the startTime/endTime it already has.
				mSongStudio.setSlice(false, startTime, endTime);
				if (mLyricView instanceof KalaOKLyricView) {
					((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
				} else {
					((LyricView) mLyricView).resetLyci(startLine, endLine);
				}
				return;
			}

			List<LyricHelper.LyricSentence> sentences = mLyricView.getAllRealSentences();
			// This guards the get(endLine) below. Only a replace segment can reach this point with
			// negative lines.
			if (sentences == null || sentences.size() <= endLine) {
				return;
			}
			
			if(!isEditedReplaceSong){
				startTime = sentences.get(startLine).getTimeStart();
				if(sentences.get(endLine).getLastWord() == null)
					endTime = sentences.get(endLine).getTimeStart();//不管句子如何断句，歌词显示都一句一句显示
				else
					endTime = sentences.get(endLine).getLastWord().getTimeBegin();
			}
			
			if(mLyricView instanceof KalaOKLyricView)
				((KalaOKLyricView)mLyricView).resetLyci(startLine, endLine);
			else
				((LyricView)mLyricView).resetLyci(startLine, endLine);
			
			ULog.d("RecordMusicFragment", "setSlice: startTime="+startTime+",endTime= "+endTime);

			long offsetEnd = 0;
			// A hesheng song records unsliced with no lead-in. This happens after
			// startTime/endTime and the lyric range have been set.
			if(!isEditedReplaceSong && mSong.isHeSheng) {
				KShareApplication.OFFSET_TIME = 0;
				ULog.d("RecordMusicFragment", "setSlice(hesheng)");
				mSongStudio.setSlice(false, 0, 0);
				return;
			}

			// In a climax slice the lead-in is normally 5000 ms, cut to startTime if the song
			// starts sooner, or raised to the gap to the climax start if that gap is larger.
			// Example: startTime 62000 and climax start 60000 give offset 2000, so the slice
			// starts at 57 s and the start delay is 3000.
			if(!isEditedReplaceSong && mSong.isClimax && mSong.mClimaxInfo != null && mSong.mClimaxInfo.startTime > 0
					&& mSong.mClimaxInfo.endTime > 0){
				KShareApplication.OFFSET_TIME = 5000;
				mSong.lyricSeekTime = 0;
				long offset = startTime - mSong.mClimaxInfo.startTime;
				if(offset <= 0)
					offset = 0;
				
				if (startTime < KShareApplication.OFFSET_TIME) {
					KShareApplication.OFFSET_TIME = startTime;
				} else {
					if (offset > KShareApplication.OFFSET_TIME) {
						KShareApplication.OFFSET_TIME = (int) offset;
					} else {
						KShareApplication.OFFSET_TIME = 5000;
					}
				}
				mSong.lyricSeekTime = (int) offset;
				ULog.d("RecordMusicFragment", "setSlice.climax: offset: " + offset + "; KShareApplication.OFFSET_TIME: " + KShareApplication.OFFSET_TIME);

				// The tail is the part of the climax past the last lyric word (never negative),
				// plus offsetTime, plus 1000. It is capped so that it never runs past duration.
				// Example: endTime 90000, climax end 91000 and offsetTime 500 give 2500, so
				// endTime becomes 92500.
				offsetEnd = mSong.mClimaxInfo.endTime - endTime;
				if(offsetEnd <= 0)
					offsetEnd = 0;
				ULog.d("RecordMusicFragment", "setSlice.climax: offsetEnd1: " + offsetEnd);

				offsetEnd += mSong.mClimaxInfo.offsetTime;
				ULog.d("RecordMusicFragment", "setSlice.climax: offsetEnd2: " + offsetEnd);

				offsetEnd += 1000;
				ULog.d("RecordMusicFragment", "setSlice.climax: offsetEnd3: " + offsetEnd);

				if (endTime + offsetEnd > duration) {
					offsetEnd = duration - endTime;
				}
				endTime += offsetEnd;
				Slice_Add_End_Time = offsetEnd;
				ULog.d("RecordMusicFragment", "setSlice.climax: offsetEnd4: " + offsetEnd);
			}else {
				// The default lead-in is 6000 ms with a lyric seek of 1000. Both are cut so that
				// the slice start is never below zero and the start delay is never negative.
				// Example: startTime 400 gives a lead-in of 400, a seek of 400 and a delay of 0.
				KShareApplication.OFFSET_TIME = 6000;
				mSong.lyricSeekTime = 1000;
				if (startTime < KShareApplication.OFFSET_TIME) {
					KShareApplication.OFFSET_TIME = startTime;
				}
				
				if (mSong.lyricSeekTime > KShareApplication.OFFSET_TIME) {
					mSong.lyricSeekTime = (int) KShareApplication.OFFSET_TIME;
				}
				// The tail is at most 3000 ms and never below zero. If more lines follow, it is
				// also limited to the time left before duration. A replace segment gets no tail.
				if(endLine+1 < sentences.size()){
					offsetEnd = duration - endTime;
				}else{
					offsetEnd = 3000;
				}
				offsetEnd = offsetEnd > 3000 ? 3000: offsetEnd;
				offsetEnd = offsetEnd < 0 ? 0 : offsetEnd;
				if(isEditedReplaceSong){
					offsetEnd = 0;
				}
				endTime += offsetEnd;
				Slice_Add_End_Time = offsetEnd;
				ULog.d("RecordMusicFragment", "endTime = " + endTime);
			}
			// Times are milliseconds here but are passed in seconds. The start delay is the
			// lead-in minus the lyric seek.
			mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME)/1000f, (endTime/1000f));
			mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mSong.lyricSeekTime );
			ULog.d("RecordMusicFragment", "setSlice: startTime="+(startTime - KShareApplication.OFFSET_TIME)/1000F+",endTime= "+(endTime/1000F)
					+ ", startDelay:" + (KShareApplication.OFFSET_TIME - mSong.lyricSeekTime));
		} catch (Exception e) {
			ULog.d("RecordMusicFragment", "exception: ", e);
		}
	}

	private void initLyricData(){
		if(is_hepai)
			return;
		
		ULog.d("RecordMusicFragment", "initLyricData");
		String lyricUrl;
		// Cleared first so that a lyric from an earlier song is never used while the new one
		// loads.
		LyricManager.getInstance().setCurrentLyric(null);
		
		if (mSong == null) {
			Song song = new Song();
			song.lyric_path = "http://lyric.example/lrcx/150/250/39550.lrcx";
			lyricUrl = song.lyric_path;
		} else {
			lyricUrl = mSong.lyric_path;
		}
		downloadEigenFile(mSong);
		
		if(!TextUtils.isEmpty(lyricContent) && mSong != null){
			boolean lyciValid =  LyricManager.getInstance().setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl);
			checkSkipFooter();
			bindLyricRender();
			mSong.lyricContent = lyricContent;
			hasLyric = true;
			jumpHeader(lyciValid);
		} else if(!isAddVideo){
			getLyricByApi(lyricUrl);
		}
		String eigenFileUrl = this.mEigenFile.eigenFileUrl;
		if(!TextUtils.isEmpty(eigenFileUrl)){
			File file = new File(eigenFileUrl);
			// The eigen data is built only when the file already exists locally.
			if(file.exists()){
				mAudioEigen = new AudioEigen(this.mEigenFile.eigenFileUrl);
			}
		}
	}
    private DialogManager.DialogInfo dialogInfo;
    JiePianDuan jie_ge;
    public FrameLayout jiege_container;

    private void getLyricByApi(String url) {
        ULog.d("RecordMusicFragment", "getLyricByAPI_: " + url);
        if (replace_seg != null) {
            String lyricUrl = null;
            if (mEigenFile != null) {
                lyricUrl = mEigenFile.eigenFileUrl;
            }
            lyricContent = null;
            if (replace_seg != null) {
                lyricContent = replace_seg.lyricContent;
            }
            // The segment's own lyric text is used here, so no download is started on this path.
            boolean set_res = LyricManager.getInstance().setCurrentLyric(lyricContent, lyricUrl);
            checkSkipFooter();
            if (mEigenFile != null && !TextUtils.isEmpty(mEigenFile.eigenFileUrl) && new File(mEigenFile.eigenFileUrl).exists()) {
                if (mAudioEigen == null) {
                    mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
                }
            }
            setError("");
            // A width of 0 means the lyric view has not been laid out yet, so binding waits for a
            // posted run after layout.
            if (recordmusic_lyricsview_lyric.getWidth() == 0) {
                recordmusic_lyricsview_lyric.post(() -> bindLyricRender());
            } else {
                bindLyricRender();
            }
            hasLyric = true;
            // The header is skipped only when the lyric was accepted and the climax section is not
            // being sung.
            if (set_res && !singClimax()) {
                jumpHeader(true);
            } else {
                jumpHeader(false);
            }
            return;
        }

        // A null or empty URL leaves the screen without lyrics.
        if ("".equals(url) || url == null) {
            ULog.d("RecordMusicFragment", "歌词url为空");
            setError("爱唱");
            hasLyric = false;
            // A chorus re-record of a song with no lyric restarts by itself after 1 s.
            if (mSong.isHeSheng && isReRecord && !mSong.haslyric) {
                mHandler.postDelayed(() -> doRerecord(), 1000);
            }
            return;
        } else {
            ULog.d("RecordMusicFragment", "getLyricAPI: " + url);
            String lyricPath = CommonUtil.getSongLyricPath();
            // The download result arrives later through mLyricListener, not in this method.
            KShareUtil.runAsyncTask(url, mLyricListener, lyricPath, true);
        }
    }

    private void initOriginalStatus() {
        if (mSong == null) {
            return;
        }
        // The original track is offered only when the song has one and mCheckRet is not 1;
        // otherwise the control gets -1.
        if (mSong.isHasSong && mCheckRet != 1) {
            setOriginal(0);
        } else {
            setOriginal(-1);
        }
    }

    private void check_recordmusic_lyricsview_lyric_container() {
        if (recordmusic_lyricsview_lyric == null) {
            return;
        }

        ViewGroup mRoot = (ViewGroup) recordmusic_lyricsview_lyric.getParent();

        // The view has already been moved, so repeated calls do nothing.
        if (mRoot == record_bg_face) {
            return;
        }
        // The position rules point at siblings in the old parent and would not resolve in
        // record_bg_face, so they and the margins are cleared first.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordmusic_lyricsview_lyric.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        mRoot.removeView(recordmusic_lyricsview_lyric);
        container.removeView(mRoot);

        // Index 0 puts the lyrics beneath the other children of record_bg_face.
        record_bg_face.addView(recordmusic_lyricsview_lyric, 0, layoutParams);

        if (mSong.isHeSheng) {
            if (recordmusic_lyricsview_lyric.getVisibility() != View.VISIBLE) {
                recordmusic_lyricsview_lyric.setVisibility(View.VISIBLE);
            }
        }

        // 纯音频且无视频画面时，背景区域铺满
        if (record_video_surface.getVisibility() != View.VISIBLE && mSong.getMediaType() == WeiBo.MediaType.Audio) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) record_bg_face.getLayoutParams();
            lp.removeRule(RelativeLayout.ABOVE);
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.bottomMargin = DisplayUtils.dip2px(getContext(), 144.0F);
        }
    }

    protected void onSongStudioEvent(int what) {
        if (glVideoInput == null) {
            return;
        }
        // Only events 0 and 1 are handled; any other value is ignored.
        if (what == 0) {
            glVideoInput.startWhenReady();
        } else if (what == 1) {
            glVideoInput.resume();
        }
    }

    private void beginRecord() {
        // 开始录音
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                checkBtmShadow();

                check_recordmusic_lyricsview_lyric_container();

                if (recordmusic_lyricsview_lyric != null) {
                    recordmusic_lyricsview_lyric.setBtmPad(isStarted());
                    recordmusic_lyricsview_lyric.setCanTouch(isStarted());
                    recordmusic_lyricsview_lyric.setScale1st(true);
                }

                if (loop_container != null) {
                    loop_container.setVisibility(View.GONE);
                    container.removeView(loop_container);
                }

                // The segment picker is built only once per fragment.
                if (jie_ge == null && jiege_container != null) {
                    jiege_container.removeAllViews();
                    jie_ge = new JiePianDuan(RecordMusicFragment2.this);
                    jiege_container.setVisibility(View.INVISIBLE);
                    jiege_container.addView(jie_ge.container);
                    jie_ge.init();
                }

                if (record_report_btn != null) {
                    if (record_report_btn.getVisibility() != View.VISIBLE) {
                        record_report_btn.setVisibility(View.VISIBLE);
                    }
                }

                // Cleared first so initOriginalStatus starts from the accompaniment state.
                isOriginal = false;
                initOriginalStatus();

                mHandler.postDelayed(() -> {
                    // Delayed tasks can outlive the screen, so each one checks the activity first.
                    if (getActivity() == null || getActivity().isFinishing()) return;
                    initClimaxView();
                }, 500);

                mHandler.postDelayed(() -> {
                    if (two_line_lyricview != null) {
                        if (getActivity() == null || getActivity().isFinishing()) return;
                        try {
                            two_line_lyricview.setVisibility(View.VISIBLE);
                            twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", two_line_lyricview.getAlpha(), 1f));
                        } catch (Exception e) {

                        }
                    }
                }, 1000);
            }
        });

        if (isLowLatency && !mSong.isHeSheng && !isAddVideo) {//低延迟打开,显示耳机提示
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (!isHeadPhone) {
                        showEchoTip(getString(R.string.echo_tips_head), ECHOTIP_LONG);
                    }
                }
            }, 1000);
        }

        if (!PreferencesUtils.loadPrefBoolean(getActivity(), "show_close_echo_tips", false)) { // 显示关闭回声提示
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (songStudioHeadPhone && !RecordParams.getInstance().isEchoSelf()) {
                        showCloseEchoTip();
                    }
                }
            }, 3000);
        }
        mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
            @Override
            public int onStatusChanged(int status) {
                int ret = -1;
                // Only the first switch from -1 to status 3 in this mode triggers the automatic
                // skip and original-track switch.
                if (is_shichang && lastStatus == -1 && status == 3) {
                    mHandler.postDelayed(() -> {
                        boolean isOriginalBtnEnable = record_btn_original.getVisibility() == View.VISIBLE && record_btn_original.isEnabled();
                        if (!isOriginal && isOriginalBtnEnable) {
                            isOriginal = true;
                            mSongStudio.enableOriginalType(1);
                            setOriginal(1);
                        }
                        RecordMusicFragment2.this.onClick(tv_skipheader);
                        RecordMusicFragment2.this.onClick(container.findViewById(R.id.record_btn_tonging));
                        ToastUtils.show(getActivity(), "已为您自动跳过前奏并打开原唱");
                    }, 500);
                }
                int fallbackRet = 0;
                ULog.d("RecordMusicFragment", "record finish OnFinishListener: status: " + status + "; isClickRe: " + isClickRecord + "; isLoop: " + isLoop + "; last: " + lastStatus);
                ULog.d("RecordMusicFragment", "record finish OnFinishListener songstudio: " + mSongStudio + "; this: " + this);
                // Status 5 while the echo guide is open or locked is a forced stop: the studio is
                // released and BEGIN_CHANGEMOD is sent. Comparing with lastStatus means this runs once per
                // transition.
                if (mEchoGuideController != null && (mEchoGuideController.isShow() || !mEchoGuideController.isClickable())
                        && lastStatus != status && status == 5) {
                    if (mSongStudio != null) {
                        mSongStudio.waitDelete();
                        mSongStudio = null;
                    }
                    lastStatus = status;
                    handleMessage(BEGIN_CHANGEMOD);
                    // Kept as the return value for the paths below that would otherwise return 0.
                    fallbackRet = -1;
                }
                // The latency dialog gets the same forced-stop handling as the echo guide.
                if (latencyModViewController != null && (latencyModViewController.isShow() || !latencyModViewController.isClickable())) {
                    if (lastStatus != status && status == 5) {
                        if (mSongStudio != null) {
                            mSongStudio.waitDelete();
                            mSongStudio = null;
                        }
                        lastStatus = status;
                        handleMessage(BEGIN_CHANGEMOD);
                    } else {
                        ret = fallbackRet;
                    }
                } else if (!isClickRecord && status == 5) {
                    if (isLoop) {
                        handleMessage(BEGIN_RECORD);
                    } else {

                        // isFinished guards against reporting the end twice if status 5 arrives
                        // again.
                        if (!isFinished) {
                            isFinished = true;
                            if (dialogInfo != null) {
                                dialogInfo.dialog.dismiss();
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mScoreView != null) {
                                        // The score surface is hidden on the handler thread, not
                                        // on the callback's thread.
                                        mScoreView.surfaceGone();
                                    }
                                }
                            });
                            handleMessage(RECORD_FINISH);
                        }
                    }
                } else {
                    // A user-started stop keeps isClickRecord through status 5 so it is not taken
                    // for a natural end; any other status clears it.
                    if (status != 5) {
                        mHandler.post(() -> isClickRecord = false);
                    }
                    ret = fallbackRet;
                }
                // Saved after all branches so the next call compares with this status.
                lastStatus = status;
                ULog.d("RecordMusicFragment", "end record finish OnFinishListener songstudio: " + mSongStudio + "; this: " + this + ", status: " + status);
                return ret;
            }
        });
        mSongStudio.setEventListener(new SongStudio.SongStudioEventsListener() {

            @Override
            public void onEvent(int what) {
                onSongStudioEvent(what);
            }
        });
        // Reset only after the new listener is in place.
        isFinished = false;
        
        if (RecordParams.getInstance().isSupportEcho()) { // 开启回声监听
            // With headphones plugged in, echo monitoring follows the last saved echo choice
            // instead of the plug state.
            songStudioHeadPhone = isHeadPhone;
            if (isHeadPhone) {
                songStudioHeadPhone = mLastSongStudioEchoSet;
            }
            // The UI gets the headphone state before the video override below, so the studio and
            // UI can differ when video is added.
            changeHeadStatus(songStudioHeadPhone, false, mLastSongStudioEchoSet);
            if (isAddVideo) {
                songStudioHeadPhone = false;
            }
            mSongStudio.headsetPlug(songStudioHeadPhone);
        } else {
            // Without echo support, monitoring is always off.
            songStudioHeadPhone = false;
            changeHeadStatus(songStudioHeadPhone, false, mLastSongStudioEchoSet);
            if (isAddVideo) {
                songStudioHeadPhone = false;
            }
            mSongStudio.headsetPlug(songStudioHeadPhone);
        }
        mSongStudio.setHaveMic(songStudioHaveMic);

        if (tongingPopupWindow != null) {
            tongingPopupWindow.resetEffectParam();
        }

        playLyric();

        // Pending runs are removed first so a second beginRecord does not start a second update
        // loop on either handler.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mBackHander.removeCallbacks(mUpdateAnimatorTask);
        mHandler.postDelayed(mUpdateTimeTask, 50);
        mBackHander.postDelayed(mUpdateAnimatorTask, 100);
    }

    private void playLyric() {
        if (is_hepai) {
            return;
        }
        // Any view that is not a KalaOKLyricView is cast to LyricView, so mLyricView must be one
        // of these two types.
        if (mLyricView instanceof KalaOKLyricView) {
            ((KalaOKLyricView) mLyricView).play();
        } else {
            ((LyricView) mLyricView).play();
        }
    }

    private void pauseLyric() {
        if (is_hepai) {
            return;
        }
        if (mLyricView instanceof KalaOKLyricView) {
            ((KalaOKLyricView) mLyricView).pause();
        } else {
            ((LyricView) mLyricView).pause();
        }
    }
    /**
     * Called repeatedly to advance a queue of split animations one at a time; it does nothing
     * outside VideoInvite_VideoHe.
     */
    private void PollAndPlayAnimator(boolean scaleSmall) {
        if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe) {
            return;
        }
        // A cancelled animator is dropped and the next one is taken from the queue.
        if (mCurrentAnimator != null && !mCurrentAnimator.isCancel) {
            if (!mCurrentAnimator.isBegin) {
                if (mCurrentAnimator.mDelay > 0) {
                    if (mCurrentAnimator.mBeginTime == 0) {
                        // The delay is counted from the first poll, not from enqueueing. Example:
                        // with mDelay 300 and the first poll at t=1000, polls before t=1300 return
                        // without starting it.
                        mCurrentAnimator.mBeginTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - mCurrentAnimator.mBeginTime < mCurrentAnimator.mDelay) {
                        return;
                    }
                }
                mCurrentAnimator.updateBegin(mCurrentSplit);
                mCurrentAnimator.start();
                return;
            } else if (mCurrentAnimator.isRunning()) {
                return;
            }
        }

        // An empty queue leaves mCurrentAnimator null until more animators are added.
        mCurrentAnimator = mSplitAnimators.poll();
        if (mCurrentAnimator != null) {
            if (mCurrentAnimator.mDelay > 0) {
                if (mCurrentAnimator.mBeginTime == 0) {
                    mCurrentAnimator.mBeginTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - mCurrentAnimator.mBeginTime < mCurrentAnimator.mDelay) {
                    return;
                }
            }
            mCurrentAnimator.updateBegin(mCurrentSplit);
            mCurrentAnimator.start();
        }
    }
	public TextView tv_timeleft;

	public void handleMessage(int what) {
		// obtainMessage reuses a pooled message; only what is set.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	private Song changeSongStatus(Song songs) {
		// Null song or status returns the argument unchanged.
		if(songs != null && mRecordSongStatus != null) {
			songs.is_hechang = mRecordSongStatus.isHechang();
			songs.is_invite = mRecordSongStatus.isInvite();
			if(mRecordSongStatus == RecordSongStatus.VideoInvite_AudioHe) {
                songs.setMediaType(WeiBo.MediaType.VideoHeMissVideo);
            } else if(mSong.getMediaType() == WeiBo.MediaType.Video && mSong.isHeSheng) {
				songs.setMediaType(songs.getMediaType());
			} else {
				songs.setMediaType(isVideo() ? WeiBo.MediaType.Video : WeiBo.MediaType.Audio);
			}
		}
		return songs;
	}
			
	private void callreRecord() {
		
		beginRecord();
		
		if(mSongStudio != null) {
			if(mSongStudio.status == 5) {
				beginRecord();
				if(isVideo()) {
					mSongStudio.startLocal(mSong.getRecordFileURL(), 0, 0);
				} else {
					mSongStudio.startRecord(mSong.getRecordFileURL(), 0, 0);
				}
			} else {
				// Status is not 5 yet, so the listener is registered before stopping; recording
				// restarts from the callback once the status reaches 5.
				mSongStudio
				.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {

					@Override
					public int onStatusChanged(int status) {
						ULog.d("RecordMusicFragment",
								"record finish OnFinishListener: status: "
										+ status);
						if (status == 5) {
							ULog.d("RecordMusicFragment", "beginRecord 000");
							beginRecord();
							ULog.d("RecordMusicFragment", "beginRecord 001");

							if(isVideo()) {
								mSongStudio.startLocal(mSong.getRecordFileURL(), 0, 0);
							} else {
								mSongStudio.startRecord(mSong.getRecordFileURL(), 0, 0);
							}
							ULog.d("RecordMusicFragment", "beginRecord 002");
						}
						return 0;
					}
				});

				ULog.d("RecordMusicFragment", "callreRecord.status=" + mSongStudio.status+",need stop!!!");
				if(isVideo()) {
					mSongStudio.stopLocal(false);
				} else {
					mSongStudio.stop();
				}
				ULog.d("RecordMusicFragment", "songstudio stop");
			}
			resumeRecord(true);
		}
	}

	protected void updateSchedule() {
		if(mSongStudio != null && mSongStudio.status == 5){
			return;
		}
		// A total under 1000 ms counts as not yet known and is read from the studio.
		if(totalTime < 1000) {
			totalTime = duration = mSongStudio.duration();
			ULog.d("RecordMusicFragment", "totaltime = "+totalTime);
		}
		
		if(endTime > 0) {
			if(!mSong.isHeSheng) {
				// OFFSET_TIME is only ever lowered here, so it never exceeds startTime.
				if(startTime < KShareApplication.OFFSET_TIME) {
					KShareApplication.OFFSET_TIME = startTime;
				}
				// Recording length trims the lyric lead-in and 500 ms, e.g. endTime 180000,
				// startTime 30000, lyricSeekTime 10000 gives 180000 - 20000 - 500 = 159500.
				totalTime = endTime - (startTime - mSong.lyricSeekTime) - 500;
			}
		}
		
		/**
		 * 蓝牙连接时播放时间减去200ms
		 * */
		long playedTime = mSongStudio.playedTime();
		// A zero reading keeps the last nonzero played time rather than resetting it.
		recordmillseconds = playedTime == 0 ? recordmillseconds : playedTime;
		if(isBluetoothConnect()) {
			playedTime -= 200;
		}
		// Clamp after the Bluetooth shift so early readings never go negative.
		playedTime = playedTime < 0 ? 0 : playedTime;
		
		if(needShowSkipHeadTimeLeft) {
			int currentPosition = (int) mSongStudio.getCurrentPlaybackTime();
			// The skip-intro prompt is hidden once playback is within 500 ms of the first lyric.
			if(currentPosition > LyricManager.getInstance().getCurrentLyric().getTimeStart() - 500) {
				dismissJumpHeader();
			} else {
				currentPosition = currentPosition > LyricManager.getInstance().getCurrentLyric().getTimeStart() ? 0 : currentPosition ;
				// Whole seconds until the first lyric, truncated, e.g. lyric start 12500 and
				// position 3000 give 9.
				currentPosition = (int) ((LyricManager.getInstance().getCurrentLyric().getTimeStart() - currentPosition) / 1000);
				String timeleftStr = String.format(getResources().getString(R.string.skip_timeleft), currentPosition);
				tv_timeleft.setText(timeleftStr);
			}
		}
		
		if(needSkipToEnd && playedTime >= skipToEndTime) {
			showJumpFooter();
		}
		
		if(mVideoInput != null) {
			ULog.d("RecordMusicFragment", "video time: " + mVideoInput.getTime() + "; audio time: " + playedTime);
		}

		if(endTime > 0){
			if (mSongStudio.isSlice) {
				// In slice mode the local file is started once; hasCallSaveLocal stops repeat
				// starts on later ticks.
				if (!mSongStudio.hasCallSaveLocal && (playedTime - mSongStudio.mStartDelay >= 0)) {
					mSongStudio.hasCallSaveLocal = true;
					if (mSongStudio.mRtmpClient instanceof LocalRtmpClient) {
						((LocalRtmpClient) mSongStudio.mRtmpClient).startLocalFile();
					}
				}
			}

			if(isAddVideo) {
				/**
				 * 如果当前歌词的开始时间比伴奏开始时间早就不用计算偏移量了
				 * */
				if(playedTime - mSong.lyricSeekTime< 0) {
					LyricController.getInstance().updateByTime(startTime , !isLowLatency);
				} else {
					LyricController.getInstance().updateByTime(startTime + playedTime - mSong.lyricSeekTime, !isLowLatency);
				}
				if(mTimerText != null){
					mTimerText.setText(UIUtil.getInstance().toTime(playedTime) + " / " + UIUtil.getInstance().toTime(duration));
				}
				long timeleft = duration - playedTime;
				// The stop button is disabled only during the last 2000 ms, not after time runs
				// out.
				if(timeleft > 0 && timeleft <= 2000) {
					View stopBtn = container.findViewById(R.id.record_btn_stop);
					if(stopBtn != null) {
						stopBtn.setEnabled(false);
					}
				}
			} else {
				// Before OFFSET_TIME is reached the lyric holds at startTime and a countdown is
				// drawn, e.g. offset 5000 and played 3200 give 1 + 1 = 2.
				if(playedTime - KShareApplication.OFFSET_TIME < 0) {
					LyricController.getInstance().updateByTime(startTime , !isLowLatency);
					if(mTimerText != null){
						mTimerText.setText(UIUtil.getInstance().toTime(0) + "/" + UIUtil.getInstance().toTime(totalTime));
					}
					
					if(mLyricView != null) {
						// Any lyric view that is not a LyricView is cast to KalaOKLyricView, so
						// mLyricView must be one of the two.
						if(mLyricView instanceof LyricView) {
							((LyricView)mLyricView).setOnstartDrawWordTime((int)((KShareApplication.OFFSET_TIME - playedTime) / 1000 + 1));
						} else {
							((KalaOKLyricView)mLyricView).setOnstartDrawWordTime((int)((KShareApplication.OFFSET_TIME - playedTime) / 1000 + 1));
						}
					}
				} else {
					if (mLyricView != null) {
						if (mLyricView instanceof LyricView) {
							((LyricView) mLyricView).setOnstartDrawWordTime(0);
						} else {
							((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(0);
						}
					}
					
					// Duet recordings also subtract lyricSeekTime from the lyric position.
					if(mSong.isHeSheng) {
						LyricController.getInstance().updateByTime(startTime + playedTime - KShareApplication.OFFSET_TIME - mSong.lyricSeekTime, !isLowLatency);
					} else {
						LyricController.getInstance().updateByTime(startTime + playedTime - KShareApplication.OFFSET_TIME, !isLowLatency);
					}
					
					if(mTimerText != null){
						mTimerText.setText(UIUtil.getInstance().toTime(playedTime - KShareApplication.OFFSET_TIME) + "/" + UIUtil.getInstance().toTime(totalTime));
					}
					
					long timeleft = totalTime - (playedTime - KShareApplication.OFFSET_TIME);
					if(timeleft > 0 && timeleft <= 2000) {
						View stopBtn = container.findViewById(R.id.record_btn_stop);
						if(stopBtn != null) {
							stopBtn.setEnabled(false);
						}
					}
				}
			}
		} else {
			if(mLyricView != null) {
				if(mLyricView instanceof KalaOKLyricView) {
					((KalaOKLyricView)mLyricView).setOnstartDrawWordTime(0);
				} else {
					((LyricView)mLyricView).setOnstartDrawWordTime(0);
					((LyricView)mLyricView).setTotalTime(totalTime);
				}
				LyricController.getInstance().updateByTime(playedTime, !isLowLatency);
			}
			if(mTimerText != null){
				mTimerText.setText(UIUtil.getInstance().toTime(playedTime) + "/" + UIUtil.getInstance().toTime(totalTime));
			}
			
			long timeleft = totalTime - playedTime;
			if(timeleft > 0 && timeleft <= 2000) {
				View stopBtn = container.findViewById(R.id.record_btn_stop);
				if(stopBtn != null) {
					stopBtn.setEnabled(false);
				}
			}
		}
	}

	public void initOthersScore() {
		if(others_score_line == null && replace_seg != null) {
			// The set is only built for invites without an accompaniment song; otherwise it stays
			// null and this check runs again on the next call.
			others_score_line = (!mSong.isHasSong && mSong.is_invite) ? new HashSet<Integer>() : null;
			if(others_score_line != null) {
				try{
					List<Sentence> sentences = recordmusic_lyricsview_lyric.getAllSentence();
					for(int i = 0; i < sentences.size(); i++) {
						// The set records sentence indices, not sentence times, for left-position
						// lines.
						if(sentences.get(i).getPosition() == Sentence.Position.LEFT) others_score_line.add(i);
					}
				}catch(Exception e){
					ULog.e("RecordMusicFragment", e);
				}
			}
		}
	}

	private MV.Content.Result.Theme.Zip mThemeZip;

	/** 录音结束后生成混音歌曲，并进入下一个页面 */
	public void doFinish2(boolean finishNow, final boolean ok) {

		// Without a song studio nothing is mixed and no page opens.
		if (mSongStudio == null) {
			return;
		}

		// Edits go to a clone so mSong keeps the original values. If clone fails, tempSong stays
		// the same object as mSong and every later edit also changes mSong.
		Song tempSong = mSong;
		try {
			tempSong = (Song) mSong.clone();
		} catch (CloneNotSupportedException e) {
		}
		RecordSongStatus status = mRecordSongStatus;
		// A replaced segment is always mixed as audio, so each video status maps to its audio
		// counterpart. This mapped status is used only for changeSongStatus below.
		if (replace_seg != null) {
			if (status == RecordSongStatus.AudioOne_VideoOne)
				status = RecordSongStatus.AudioOne_AudioOne;
			else if (status == RecordSongStatus.AudioOne_VideoInvite)
				status = RecordSongStatus.AudioOne_AudioInvite;
			else if (status == RecordSongStatus.VideoInvite_VideoHe)
				status = RecordSongStatus.VideoInvite_AudioHe;
		}
		if (ok) {

			if (replace_seg != null) {

				try {
					initOthersScore();
					JSONObject ob = null;

					// The previous sentence scores come from replace_seg if present, else from the
					// uploaded score file. If neither exists, ob stays null and the cloned scores
					// are kept.
					if (!TextUtils.isEmpty(replace_seg.sentenceScore)) {
						ob = new JSONObject(replace_seg.sentenceScore);
					} else if (!TextUtils.isEmpty(mSong.uploadScoreFile)) {
						File scoreFile = new File(mSong.uploadScoreFile);
						StringBuilder sb = new StringBuilder();
						BufferedReader br = null;
						try {
							br = new BufferedReader(new FileReader(scoreFile));
							String line;
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}
						} finally {
							try {
								br.close();
							} catch (Exception e) {
							}
						}
						ob = new JSONObject(sb.toString());
					}

					if (ob != null) {
						int lineIndex, index;
						JSONArray score = ob.getJSONArray("sentence");
						JSONObject lineOb;
						JSONArray lines = new JSONObject(mScoreView.getSentenceScore()).getJSONArray("sentence");
						// beginLine and endLine are inclusive. The loop stops at the end of the
						// current score lines, and it skips lines in others_score_line, which
						// initOthersScore fills.
						for (int i = replace_seg.beginLine; i <= replace_seg.endLine; ++i) {
							if (i >= lines.length()) {
								break;
							}
							if (others_score_line != null && others_score_line.contains(i)) {
								continue;
							}
							lineOb = lines.getJSONObject(i);
							index = lineOb.optInt("index");
							// A line with no score defaults to 0.01, which is under 3. Such a line
							// keeps the previous score.
							float finalScore = (float) lineOb.optDouble("score", 0.01f);
							// 如果replace后的部分小于3分，评分维持replace的评分
							if (finalScore < 3.0f) {
								continue;
							}
							// Lines are matched by their "index" field, not by array position,
							// because the two arrays need not line up.
							for (int j = 0; j < score.length(); ++j) {
								lineOb = score.getJSONObject(j);
								lineIndex = lineOb.optInt("index");
								if (lineIndex == index) {
									lineOb.put("score", finalScore);
									break;
								}
							}
						}

						tempSong.sentenceScore = ob.toString();

						// The total is rebuilt as the sum of positive line scores; missing (-1)
						// and zero lines add nothing. For example, lines scoring 80, -1 and 70
						// give 150.
						tempSong.score = 0f;
						for (int j = 0; j < score.length(); ++j) {
							lineOb = score.getJSONObject(j);
							float s = (float) lineOb.optDouble("score", -1);
							if (s > 0) {
								tempSong.score += s;
							}
						}
					}

				} catch (Exception e) {
					ULog.e("RecordMusicFragment", e);
				}
			} else if (mScoreView != null) {

				// Sentence and user scores are copied only for a plain solo recording. mSong.score
				// is then replaced by heChangScore.
				if (!isAddVideo && !mSong.isHeSheng && replace_seg == null) {
					tempSong.sentenceScore = mScoreView.getSentenceScore();
					tempSong.score = mScoreView.getUserScore();
					mSong.score = mSong.heChangScore;
				}
			}
			ULog.d("RecordMusicFragment", "handler Record finish 002");
			// changeSongStatus reads mRecordSongStatus, so the mapped status is swapped in for
			// that one call and then restored. Later checks such as isBigMv() still see the real
			// recording status.
			RecordSongStatus s = mRecordSongStatus;
			mRecordSongStatus = status;
			tempSong = changeSongStatus(tempSong);
			mRecordSongStatus = s;
			if (replace_seg != null) {
				if (mSong.isHasSong) {
					if (replace_seg.new_song) {
						if (mReRecordSong != null) {
							tempSong.is_hechang = mReRecordSong.is_hechang;
							tempSong.is_invite = mReRecordSong.is_invite;
						} else {
							tempSong.is_hechang = mSong.is_hechang;
							tempSong.is_invite = mSong.is_invite;
						}
					} else {
						tempSong.is_hechang = mSong.is_hechang;
						tempSong.is_invite = mSong.is_invite;
					}
				} else if (replace_seg.new_song) {
					if (mReRecordSong != null && mReRecordSong.is_invite) {
						tempSong.is_invite = mReRecordSong.is_invite;
					}
				}
			} else {
				tempSong.cut_start_time = startTime;
				tempSong.cut_end_time = endTime;
				tempSong.startLine = startLine;
				tempSong.endLine = endLine;
			}
			tempSong.lyricContent = lyricContent;

			new Event().uploadAudioLog(tempSong.uuid, nativeSampleBufSize, nativeSampleRate, mSongStudio.getSyncTime() + "");
		} else {
			// With is_shichang, an unfinished recording closes the activity. It skips navigation
			// and the CloseHostEvent at the end.
			if (this.is_shichang) {
				this.getActivity().finish();
				return;
			}
			tempSong.cut_start_time = mSong.cut_start_time;
			tempSong.cut_end_time = mSong.cut_end_time;
			tempSong.startLine = mSong.startLine;
			tempSong.endLine = mSong.endLine;
			tempSong.lyricContent = lyricContent;

			if (replace_seg != null) {

				if (mReRecordSong != null) {
					tempSong.is_invite = mReRecordSong.is_invite;
				}
			}
			if (replace_seg != null && !TextUtils.isEmpty(replace_seg.sentenceScore)) {
				tempSong.sentenceScore = replace_seg.sentenceScore;

			}
			tempSong.score = replace_seg.score;
		}
		/** 添加音频描述 */
		StreamDescription des = new StreamDescription(TextUtils.isEmpty(nativeSampleRate) ? 48000 : Integer.parseInt(nativeSampleRate), 2, 1);

		ULog.d("RecordMusicFragment", "RECORD_FINISH.mixedSong:" + tempSong);
		ULog.d("RecordMusicFragment", "RECORD_FINISH.StreamDescription:" + des);
		ULog.d("RecordMusicFragment", "RECORD_FINISH.totalTime:" + recordmillseconds);
		ULog.d("RecordMusicFragment", "RECORD_FINISH.mSongStudio.duration():" + mSongStudio.duration());

		RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "end"));
		tempSong.editByMVMode = mSong.editByMVMode;
		tempSong.mCrypt = mSong.mCrypt;
		if (replace_seg != null && RecordShareObjects.getInstance().getMvSegmentStoreObjects() != null) {
			String fileRecord = BaseSongStudio.RecordFilePath;

			// A new recording reads the current record file; otherwise the per-uid pcm in the
			// songs directory is used. If that file is missing, recordmillseconds keeps its
			// previous value.
			fileRecord = replace_seg.new_song ? fileRecord : CommonUtil.getSongsDir() + mSong.uid + "_rec.pcm";
			// pcm文件可能不存在
			try {
				File recFile = new File(fileRecord);
				if (recFile.exists()) {
					recordmillseconds = des.getMillsByByte(recFile.length());
					ULog.d("RecordMusicFragment", "recordmillseconds: " + recordmillseconds + "; file: " + recFile.getPath());
				}
			} catch (Exception e) {
			}
			if (isSlice()) {
				// The right side is evaluated first. With OFFSET_TIME 3000 and lyricSeekTime 1000,
				// 2000 ms is removed from the recorded length.
				recordmillseconds -= KShareApplication.OFFSET_TIME - mSong.lyricSeekTime;
			}

			RecordShareObjects.MVSegmentStoreObjects mvo = RecordShareObjects.getInstance().getMvSegmentStoreObjects();
			// Only AudioOne_Audio_MV opens the maker in audio mode; every other stored status
			// opens it as video.
			MVMakeActivity.TYPE type = (mvo.recordSongStatus == RecordSongStatus.AudioOne_Audio_MV) ? MVMakeActivity.TYPE.AUDIO : MVMakeActivity.TYPE.VIDEO;
			if (mvo.mThemeZip != null) {
				ISp.BaseSp.getSp(getContext(), TempSp.class).selectMv(mvo.mThemeZip.id);
			}
			RecordShareObjects.getInstance().setSong(mSong);
			RecordShareObjects.getInstance().setMixedSong(tempSong);
			ULog.d("_aaa", String.format("01 mv make fragment cut_start: %d, cut_end: %d; mixed start: %d, end: %d",
					mSong.cut_start_time, mSong.cut_end_time, tempSong.cut_start_time, tempSong.cut_end_time));
			MVMakeActivity.launch(getContext(), type, des, 0L, mSongStudio.getPitch(), recordmillseconds, mvo.mThemeZip);
			// Clearing the store means a later finish does not take this MV path again.
			RecordShareObjects.getInstance().setMvSegmentStoreObjects(null);
			getActivity().finish();
			return;
		}

		// Big MV recordings go straight to the MV maker as audio, after applying the slice trim.
		if (mRecordSongStatus.isBigMv()) {
			if (mThemeZip != null) {
				ISp.BaseSp.getSp(getContext(), TempSp.class).selectMv(mThemeZip.id);
			}
			if (isSlice()) {
				recordmillseconds -= KShareApplication.OFFSET_TIME - mSong.lyricSeekTime;
			}
			RecordShareObjects.getInstance().setSong(mSong);
			RecordShareObjects.getInstance().setMixedSong(tempSong);
			MVMakeActivity.launch(getContext(), MVMakeActivity.TYPE.AUDIO, des, 0L, mSongStudio.getPitch(), recordmillseconds, mThemeZip);
			getActivity().finish();
			return;
		}

		final Song finalMixedSong = tempSong;
		final Fragment fra;
		ULog.d("RecordMusicFragment", "dofinish mixedSong:" + tempSong);
		ULog.d("RecordMusicFragment", "dofinish mSong:" + mSong);
		if (isGotoRecordVideoMakeFragment()) {
			// Decoding the accompaniment runs on the io scheduler; the result is handled on the
			// main thread, where fragments and dialogs may be touched.
			Observable.create(new ObservableOnSubscribe<Object>() {
				@Override
				public void subscribe(ObservableEmitter<Object> e) throws Exception {
					if (mSong.isHeSheng) {
						ULog.d("RecordMusicFragment", "mSong.audioFileURL:" + (new File(mSong.audioFileURL)).exists());
						ULog.d("RecordMusicFragment", "解码开始时间:" + new Date().toString());
						// Decoding is needed only for isHeSheng songs. It writes the song pcm at
						// the same sample rate as the mix, with 2 channels.
						FFMpegUtils.GetPCM(mSong.audioFileURL, BaseSongStudio.songPcmFilePath, des.getSampleRate(), 2);
						ULog.d("RecordMusicFragment", "解码结束时间:" + new Date().toString());
					}
					e.onNext(new Object());
				}
			}).observeOn(AndroidSchedulers.mainThread()).
					subscribeOn(Schedulers.io()).
					subscribe(new Consumer<Object>() {
						Fragment fra = null;

						@Override
						public void accept(Object obj) throws Exception {
							// The newer video make fragment is used only from Android M, and not
							// for hechang, hepai or video_11 songs.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
									((replace_seg == null && !mSong.isHeSheng) || (TextUtils.isEmpty(mSong.theme_template_id)))
									&& !mSong.is_hechang && !is_hepai && !video_11) {
								List<PitchDataBase> tmpPitch = new LinkedList<>();

								// pl may be pitch_list itself, so it is copied into tmpPitch
								// before pitch_list is cleared. Otherwise the fragment would
								// receive an empty list.
								List<PitchDataBase> pl = (replace_seg == null ? pitch_list : replace_seg.mergePitch(pitch_list));
								if (pl != null && pl.size() > 0) {
									tmpPitch.addAll(pl);
								}
								pitch_list.clear();

								RecordVideoMakeFragment2 rvmf = new RecordVideoMakeFragment2(mSong,
										finalMixedSong, des, des.getMillsByFrame(mSongStudio.getSyncTime()), true,
										replace_seg, tmpPitch);
								fra = rvmf;
								Bundle bundle = new Bundle();
								bundle.putBoolean("key_presave_tag", true);
								rvmf.setArguments(bundle);

								rvmf.setPitch(mSongStudio.getPitch());
								// For a replacement, video_11 comes from the song itself, and
								// isAddVideo is always false.
								rvmf.isAddVideo = replace_seg == null ? isAddVideo : false;
								rvmf.video_11 = replace_seg == null ? video_11 : mSong.isVideo11();

								String fileRecord = BaseSongStudio.RecordFilePath;
								fileRecord = (replace_seg == null || replace_seg.new_song) ? fileRecord : CommonUtil.getSongsDir() + mSong.uid + "_rec.pcm";
								// pcm文件可能不存在
								try {
									File recFile = new File(fileRecord);
									if (recFile.exists()) {
										recordmillseconds = des.getMillsByByte(recFile.length());
										ULog.d("RecordMusicFragment", "recordmillseconds: " + recordmillseconds + "; file: " + recFile.getPath());
									}
								} catch (Exception e) {
								}
								ULog.d("RecordMusicFragment", "isSlice():" + isSlice() + "  isAddVideo:" + isAddVideo + "  OFFSET_TIME:" + KShareApplication.OFFSET_TIME + " replace_seg isn null:" + (replace_seg == null));
								if (replace_seg != null) {
									ULog.d("RecordMusicFragment", "replace_seg.new_song:" + replace_seg.new_song);
								}
								// Trimming applies only to a finished, sliced recording without
								// added video. For a replacement it applies only when the old song
								// was also sliced.
								if (ok && isSlice() && !isAddVideo) {
									/** 此处判断题目歌曲，如果原唱为切歌模式且为替换，重新计算音频合成时长 */
									if (replace_seg != null) {
										if (replace_seg.oldSongIsSlice) {
											recordmillseconds -= KShareApplication.OFFSET_TIME - mSong.lyricSeekTime;
										}
									} else {
										recordmillseconds -= KShareApplication.OFFSET_TIME - mSong.lyricSeekTime;
									}
								}
								rvmf.setTotalTime(recordmillseconds);
							} else {
								RecordVideoMakeFragment vmf = new RecordVideoMakeFragment(mSong, finalMixedSong, des,
										des.getMillsByFrame(mSongStudio.getSyncTime()), true, replace_seg);
								fra = vmf;
								vmf.setPitch(mSongStudio.getPitch());
								vmf.video_11 = replace_seg == null ? video_11 : mSong.isVideo11();
								if (is_hepai) {
									vmf.hepai_song = mSong;
									vmf.heiap_weibo = orig_weibo;
									// With is_hepai, orig_weibo must be set; its nickname, tid and
									// fcid are copied into the mixed song.
									finalMixedSong.hcUserName = orig_weibo.nickname;
									finalMixedSong.tid = orig_weibo.tid;
									finalMixedSong.baseURL = mSong.fileURL;
									finalMixedSong.hepai_id = orig_weibo.fcid;
								}
								String fileRecord = BaseSongStudio.RecordFilePath;
								fileRecord = (replace_seg == null || replace_seg.new_song) ? fileRecord : CommonUtil.getSongsDir() + mSong.uid + "_rec.pcm";
								// pcm文件可能不存在
								try {
									File recFile = new File(fileRecord);
									if (recFile.exists()) {
										recordmillseconds = des.getMillsByByte(recFile.length());
										ULog.d("RecordMusicFragment", "recordmillseconds: " + recordmillseconds + "; file: " + recFile.getPath());
									}
								} catch (Exception e) {
								}
								if (ok && isSlice() && !isAddVideo) {

									if (replace_seg != null) {
										if (replace_seg.oldSongIsSlice) {
											recordmillseconds -= KShareApplication.OFFSET_TIME - mSong.lyricSeekTime;
										}
									} else {
										recordmillseconds -= KShareApplication.OFFSET_TIME - mSong.lyricSeekTime;
									}
								}

								vmf.setTotalTime(recordmillseconds);
							}
							if (null != dialog && dialog.isShowing()) {
								dialog.cancel();
							}
							// Local and qingchang songs first ask for a name. Both dialog buttons
							// push the same fragment, and an empty name leaves the current name
							// unchanged.
							if (!mSong.isLocal && !mSong.isQingChang()) {
								KShareUtil.push(getActivity(), fra, R.id.hot_frag);
							} else {
								FragmentActivity activity = getActivity();
								final Fragment ffra = fra;
								AbsBaseDialog ed = new AbsBaseDialog(activity) {
									EditText dialog_edittext;

									@Override
									protected int getViewRes() {
										return R.layout.bb_qingchang_dialog;
									}

									@Override
									protected void init(Window window) {
										super.init(window);
										String title = "为你的清唱起个名字吧";
										if (mSong.isLocal) {
											title = "为你的本地伴奏起个名字吧";
										}
										((TextView) findViewById(R.id.dialog_title)).setText(title);
										dialog_edittext = (EditText) findViewById(R.id.dialog_edittext);
										dialog_edittext.setText(mSong.name);
										findViewById(R.id.dialog_cancel_button).setOnClickListener(v -> {
                                            dismiss();
                                            KShareUtil.push(getActivity(), ffra, R.id.hot_frag);
                                        });

										findViewById(R.id.dialog_positive_button).setOnClickListener(v -> {
                                            dismiss();
                                            String name = dialog_edittext.getText().toString().trim();
                                            if (!TextUtils.isEmpty(name)) {
                                                mSong.name = name;
                                                if (finalMixedSong != null) {
                                                    finalMixedSong.name = name;
                                                }
                                            }
                                            KShareUtil.push(getActivity(), ffra, R.id.hot_frag);

                                        });
									}
								};
								// The dialog cannot be dismissed by back or an outside touch, so
								// the only ways out are the two buttons, and both navigate on.
								ed.setCancelable(false);
								ed.setCanceledOnTouchOutside(false);
								ed.show();
							}
						}
					});
		} else {

			int sdk_version = Build.VERSION.SDK_INT;
			// The return values are not used.
			SystemDevice.getTotalMemory();
			SystemDevice.getNumCores();
			// The newer make fragment is used only from Android M, outside child mode, and not for
			// is_shichang, invite or hechang songs.
			if (sdk_version >= Build.VERSION_CODES.M && !PreferencesUtils.isChildMode() && !is_shichang &&
					!mSong.is_invite && !mSong.is_hechang
					&& (!mSong.isHeSheng || TextUtils.isEmpty(mSong.theme_template_id))
			) {

				List<PitchDataBase> tmpPitch;

				// Copy before clearing, because tmpPitch is pitch_list itself when there is no
				// replace segment.
				tmpPitch = (replace_seg == null ? pitch_list : replace_seg.mergePitch(pitch_list));
				List<PitchDataBase> pl = new LinkedList<>();
				if (tmpPitch != null && tmpPitch.size() > 0) {
					pl.addAll(tmpPitch);
				}
				pitch_list.clear();

				String tid = null;
				if (selected_theme_info != null) {
					tid = selected_theme_info.themeid;
				}
					RecordMakeFragment2 rmf = new RecordMakeFragment2(mSong, finalMixedSong, des,
							des.getMillsByFrame(mSongStudio.getSyncTime()), replace_seg, pl, tid);
					fra = rmf;
					Bundle bundle = new Bundle();
					bundle.putBoolean("key_presave_tag", true);
					rmf.setArguments(bundle);

					// This branch passes recordmillseconds as is, without recomputing it from the
					// pcm file length.
					rmf.totalTime = recordmillseconds;
					rmf.setPitch(mSongStudio.getPitch());
					rmf.orig_weibo = orig_weibo;
					rmf.is_orig = isOriginal;
			} else {
				RecordMakeFragment rmf = new RecordMakeFragment(mSong, finalMixedSong, des,
						des.getMillsByFrame(mSongStudio.getSyncTime()), null,
						replace_seg
				);
				fra = rmf;
				rmf.setPitch(mSongStudio.getPitch());
				rmf.orig_weibo = orig_weibo;
				rmf.is_shichang = is_shichang;
				rmf.is_orig = isOriginal;
			}

			// The achievement is set only when fra is a RecordMakeFragment and a score view
			// exists.
			if (fra instanceof RecordMakeFragment && mScoreView != null) {
				float tscore = mScoreView.getTotalScore();
				float uscore = mScoreView.getUserScore();
				((RecordMakeFragment) fra).achievement = GLScoreView.calcAchievementByScore(tscore, uscore);
			}

			// The naming dialog is shown only on the RecordMakeFragment2 path, and never for a
			// segment replacement or for is_shichang.
			if (!is_shichang && (mSong.isLocal || mSong.isQingChang()) && replace_seg == null
					&& fra instanceof RecordMakeFragment2) {

				FragmentActivity activity = getActivity();
				final Fragment ffra = fra;
				final Song fmixsong = tempSong;
				AbsBaseDialog ed = new AbsBaseDialog(activity) {
					EditText dialog_edittext;

					@Override
					protected int getViewRes() {
						return R.layout.bb_qingchang_dialog;
					}

					@Override
					protected void init(Window window) {
						super.init(window);

						String title = "为你的清唱起个名字吧";
						if (mSong.isLocal) {
							title = "为你的本地伴奏起个名字吧";
						}
						((TextView) findViewById(R.id.dialog_title)).setText(title);
						dialog_edittext = (EditText) findViewById(R.id.dialog_edittext);
						dialog_edittext.setText(mSong.name);
						findViewById(R.id.dialog_cancel_button).setOnClickListener(v -> {
                            dismiss();
                            KShareUtil.push(getActivity(), ffra, R.id.hot_frag);
                        });

						findViewById(R.id.dialog_positive_button).setOnClickListener(v -> {
                            dismiss();
                            String name = dialog_edittext.getText().toString().trim();
                            if (!TextUtils.isEmpty(name)) {
                                mSong.name = name;
                                if (fmixsong != null) {
                                    fmixsong.name = name;
                                }
                            }
                            KShareUtil.push(getActivity(), ffra, R.id.hot_frag);

                        });
					}

				};
				ed.setCancelable(false);
				ed.setCanceledOnTouchOutside(false);
				ed.show();
			} else {
				KShareUtil.push(getActivity(), fra, R.id.hot_frag);
			}
		}

		// Posted at once, even on the asynchronous path before its fragment is pushed. It is not
		// reached after the early returns above.
		EventBus.getDefault().post(new CloseHostEvent());
	}


	public View record_txt_audio;
	public View record_txt_video;
	private View record_horizontal_scrollview;

	/**
	 * True in video mode, for a video replace segment recorded as video, or for a video He Sheng
	 * song with no theme template id.
	 */
	private boolean isGotoRecordVideoMakeFragment(){
		ULog.d("RecordMusicFragment","isVideo："+mSong.getMediaType().isVideo());
		return isVideo()
				|| (replace_seg != null && mSong.getMediaType().isVideo() && mRecordSongStatus.isVideo()
				|| (TextUtils.isEmpty(mSong.theme_template_id)&& mSong.getMediaType().isVideo() && mSong.isHeSheng));
	}

	/**
	 * Does nothing for is_hepai, and ignores empty or unparseable JSON without reporting it. The
	 * transform is created once and reused on later calls.
	 */
	private void mixVideoChange(String data) {
		if (is_hepai) {
			return;
		}
		if (TextUtils.isEmpty(data))
			return;

		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (Exception e) {
			return;
		}
		if (mixVideoTransform == null) {
			mixVideoTransform = new MixVideoTransform();
		}

        mixVideoTransform.parseFromJson(json);
        // The touch view is shown even when there is no GL input, but frames are only set when one
        // exists.
        record_mixvideo_touchview.setVisibility(View.VISIBLE);
        if (glVideoInput != null) {
            record_mixvideo_touchview.setFrames(mixVideoTransform.getAllFrames());
            // Enabling frames and invalidating are posted to the UI thread, while setFrames runs
            // on the caller's thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    record_mixvideo_touchview.enableShowFrames(true);
                    record_mixvideo_touchview.invalidate();
                }
            });
        }
	}

	/**
	 * Every call is counted in showNum, but only the first call shows the dialog, because nothing
	 * here sets show back to false.
	 */
	public void showException(final Activity activity, final int exception){

        showNum++;
        if(!show){
            show = true;
            CameraUtil.showException(getActivity(), exception, true);
        }
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Without a replace_seg the segment bounds keep their current values, which are 0 by default.
	 */
	public void initSeg() {
		if (replace_seg != null) {
			startLine = replace_seg.beginLine;
			endLine = replace_seg.endLine;
			startTime = replace_seg.startTime;
			endTime = replace_seg.endTime;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        if(activity instanceof  RecordFragmentActivity){
            RecordFragmentActivity recordFragmentActivity = (RecordFragmentActivity) activity;
            this.is_shichang = recordFragmentActivity.is_shichang;
        }

        // The intent extra is used only if replace_seg was not already assigned. initSeg must run
        // after this line to pick it up.
        if (replace_seg == null) {
            replace_seg = (ReplaceSeg) getActivity().getIntent().getSerializableExtra("replace_seg");
        }

        initSeg();

        if (mSong != null && !isReRecord) {
			mSong.setAspectIfNeeded();
		}

        // 从上次bundle获取数据
        if (savedInstanceState != null) {
            mSong = (Song) savedInstanceState.getSerializable("song");
            ULog.d("RecordMusicFragment", "!!!mSong=" + mSong);
            if (savedInstanceState.containsKey("resong")) {
                mReRecordSong = (Song) savedInstanceState
                        .getSerializable("resong");
            }

            isReRecord = savedInstanceState.getBoolean("isReRecord", false);
        }

        // Drops any earlier observer first, so only one volume receiver stays registered.
        if(volumeChangeObserver!= null){
            volumeChangeObserver.unregisterVolumeReceiver();
            volumeChangeObserver = null;
        }

        volumeChangeObserver = new VolumeChangeObserver(getContext());
        volumeChangeObserver.setOnVolumeChangeListener(new VolumeChangeObserver.OnVolumeChangeListener() {
            @Override
            public void onVolumeChange(int volume) {
                ULog.d("RecordMusicFragment","onVolumeChange: " + volume);
                if(tongingPopupWindow!= null){
                    tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
                }
            }
        });
        volumeChangeObserver.registerVolumeReceiver();
        
		// video_11 comes from the song only when re-recording, which requires mSong to be non-null
		// in that case.
		video_11 = isReRecord ? mSong.isVideo11() : false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The chorus and big-MV buttons stay hidden while the privacy_tip preference is false.
		if(!SharedPreferencesUtil.getSimpleBoolean(KShareApplication.getInstance(),"privacy_tip")){
			record_btn_hechang.setVisibility(View.GONE);
			record_btn_bigmv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putSerializable("song", mSong);
		if (mReRecordSong != null) {
			outState.putSerializable("resong", mReRecordSong);
        }

        outState.putBoolean("isReRecord", isReRecord);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
	}

    @Override
    public void onStop() {
        super.onStop();
        ULog.d("RecordMusicFragment", "onStop");

		// restore_video records that the video pipeline was torn down here, so onResume rebuilds
		// it with initVideo.
		restore_video = mRecordSongStatus != null && isVideo() && rec_dy != null;
		if (restore_video) {
			if (rec_dy != null) {
				if(glVideoInput != null) {
                    glVideoInput.destroy();
                }

                // Cleared so that the video configuration runs again on rebuild.
                hasInitVideoConfig = false;

                rec_dy.clean();
                rec_dy = null;
			}
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		MobclickAgent.onPageStart("录歌界面");
		if(input != null)
			input.onResume();
		if(mHandler != null){
			// Removing before posting stops repeated resumes from queuing duplicate update tasks.
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 50);
        }

        if (mBackHander != null) {
            mBackHander.removeCallbacks(mUpdateAnimatorTask);
            mBackHander.postDelayed(mUpdateAnimatorTask, 100);
        }
		initHeadSetReceive();
		registerGiveUpReceive();
		if(record_mixvideo_touchview != null) {
			record_mixvideo_touchview.resetInvalidate();
		}
		// The big-MV preview takes priority. restore_video then stays true, so the video rebuild
		// waits for a later resume.
		if(record_btn_bigmv != null && record_btn_bigmv.isSelected()){
			checkAndOpenBigMvPreview();
		}else if (restore_video) {
			 initVideo();
			 restore_video = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
		MobclickAgent.onPageEnd("录歌界面");
		ULog.d("RecordMusicFragment", "onPause");
		if(mHandler != null){
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
        if (mBackHander != null) {
            mBackHander.removeCallbacks(mUpdateAnimatorTask);
        }
		if(tongingPopupWindow != null) {
			tongingPopupWindow.dismissAudioProcess();
		}
		unregisterReceiver();
		unregisterGiveUpReceive();
		// Recording is paused and the preview closed whenever the fragment leaves the foreground.
		// onResume reopens the preview if its button is still selected.
		pauseRecord(true);
		closeBigMvPreview();
	}

	@Override
	public void onDestroyView() {
		ULog.d("RecordMusicFragment", "onDestroyView");
		if (mSongStudio != null) {
			// Read before the studio reference is cleared, because the stats below need it.
			boolean isPiece = mSongStudio.isSlice();
			ULog.d("RecordMusicFragment", "studio 001 onDestroyView");
			// Video stops with stopLocal(false); audio stops the third echo before stopping.
			// waitDelete and exitPollStatus then run before the reference is dropped.
			if (isVideo()) {
				mSongStudio.stopLocal(false);
			} else {
				mSongStudio.stopThirdEcho();
				mSongStudio.stop();
			}
			ULog.d("RecordMusicFragment", "studio 002 onDestroyView");
			mSongStudio.waitDelete();
			ULog.d("RecordMusicFragment", "studio 003 onDestroyView");
			mSongStudio.exitPollStatus();
			ULog.d("RecordMusicFragment", "studio 004 onDestroyView");
			mSongStudio = null;
			ULog.d("RecordMusicFragment", "studio end onDestroyView");

			// Match:testrecord
			HashMap<String, String> recordMap = new HashMap<String, String>();
			recordMap.put("type", "opensl");
			if (isVideo()) {
				recordMap.put("media", "video");
			}else{
				recordMap.put("media", "audio");
			}
			// A hechang status takes precedence over invite when both are set.
			if(mRecordSongStatus.isHechang()){
				recordMap.put("rtype", "hechang");
			} else if(mRecordSongStatus.isInvite()){
                recordMap.put("rtype", "invite");
            } else {
				recordMap.put("rtype", "normal");
			}

			recordMap.put("jiege", isPiece+"");
			MobclickAgent.onEvent(KShareApplication.getInstance(), "recordtype",
					recordMap);

			// Match:testopensl
			HashMap<String, String> resultMap = new HashMap<String, String>();
			resultMap.put("echo", RecordParams.getInstance().isSupportEcho()+"_"+RecordParams.getInstance().isUserSetEcho());
			resultMap.put("os", Build.VERSION.SDK_INT + "");
			if(seekCount > 0){
				resultMap.put("seek", "use_"+isJumpHead+"_"+seekCount);
			}else{
				resultMap.put("seek", "no");
			}

			MobclickAgent.onEvent(KShareApplication.getInstance(), "opensltype",
					resultMap);
			ULog.d("RecordMusicFragment", "testrecord: "+ recordMap);
			ULog.d("RecordMusicFragment", "testopensl: "+ resultMap);
		}

		// mSong must be non-null here, because uid is read unconditionally.
		if (Song.isDownLoading(mSong.uid)) {
			mSong.pauseLoad();
		}

		// Song checks are cancelled only for songs that are not He Sheng.
		if(mCheckSong!= null && mCheckSong.getRecordSong() != null && !mCheckSong.getRecordSong().isHeSheng){
			mCheckSong.cancel();
		}
		ULog.d("RecordMusicFragment", "onDestroyView 001");
		if(glVideoInput != null) {
			glVideoInput.destroy();
			glVideoInput = null;
		}

		if(rec_dy != null)
		{
			rec_dy.clean();
			rec_dy = null;
		}
		isFinish = true;

		ULog.d("RecordMusicFragment", "input update onDestroyView " + input );

		stopBackHander();
		cleanTarget();
		mHandler.removeMessages(1001);
        mHandler.removeMessages(4002);
        mHandler.removeMessages(BEGIN_RECORD);
        mHandler.removeMessages(STATUS_UPDATE_LYRC);
        mHandler.removeMessages(RECORD_FINISH);
        mHandler.removeMessages(STATUS_ERROR_NOT_ALLOW);
        mHandler.removeMessages(STATUS_ERROR_USED);
        mHandler.removeMessages(STATUS_ERROR_MIC_INIT);
        mHandler.removeMessages(STATUS_ERROR_VIDEO_NOT_ALLOW);
        mHandler.removeMessages(6001);
        mHandler.removeMessages(6002);
        mHandler.removeMessages(6005);
        mHandler.removeMessages(6006);
        mHandler.removeMessages(6007);
        mHandler.removeMessages(6009);
        mHandler.removeMessages(6011);
        // Also clears every remaining message and callback on this handler, including the periodic
        // update task.
        mHandler.removeCallbacksAndMessages(null);
		LyricManager.getInstance().cleanListener();
		if(volumeChangeObserver!=null){
            volumeChangeObserver.unregisterVolumeReceiver();
            volumeChangeObserver = null;
        }
		ULog.d("RecordMusicFragment", "onDestroyView end");
		if(rec_dy != null)
		{
			rec_dy.clean();
			rec_dy = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if(FullShowLiveRoomFragment.askShiChang()){
			FullShowLiveRoomFragment.askShiChang(false);
		}

		if(theme_video_view != null) {
			theme_video_view.destory();
		}

		super.onDestroy();
		if(mScoreView != null) {
			mScoreView.onDestroy();
		}
		mScoreView = null;

		// Detaches the render from the LyricController singleton and clears its callback, so the
		// singleton no longer calls into this fragment.
		if (mLyricView != null) {
			mLyricView.setSeekToCallback(null);
			LyricController.getInstance().removeRender(mLyricView);

		}

		ULog.d("RecordMusicFragment", "onDestroy");
		hasInitVideo = false;
		hasInitVideoConfig = false;

		if (tongingPopupWindow != null) {
			tongingPopupWindow.destroy();
			tongingPopupWindow = null;
		}

		if (rec_dy != null) {
			rec_dy.clean();
			rec_dy = null;
		}

		if (mixVideoTypeView != null) {
			mixVideoTypeView.clean();
		}
		if (mSongStudio != null) {
			ULog.d("RecordMusicFragment", "onDestroy 001");

			ULog.d("RecordMusicFragment", "onDestroy 002");
			mSongStudio = null;
		}
		// Puts the invite and hechang flags back to their init_* values before the song's listener
		// is removed and the song is cancelled.
		if (mSong != null) {
			mSong.is_invite = init_is_invite;
			mSong.is_hechang = init_is_hechang;
			mSong.setListener(null);
			mSong.cancel();
			mSong = null;
		}
	}

	@Override
	public void seekTo(long time) {
		dismissJumpFooter();
		checkSkipFooter();
		// The footer calls above run even when no seek happens.
		if(mSongStudio == null){
			return;
		}
        if(!isCanSeek)
            return;
        // Seeks before the segment start are ignored. startTime stays 0 unless a replace_seg set
        // it.
        if(time < startTime) {
			return;
		}
		mScoreView.seekTo(time);
		// The studio is only paused, moved and resumed while its status is 3 or 4. In any other
		// state only the score view moves.
		if(mSongStudio.status == 3 || mSongStudio.status == 4) {
			jumpHeader(false);
			seekCount++;

            // isSeeking is true only during this pause, seek and resume sequence. A seekTo that
            // arrives inside it skips the studio seek but still refreshes the lyrics and the
            // recording UI.
            if (!isSeeking) {
                isSeeking = true;
                mSongStudio.pause();
                if (mSong.isHeSheng) {
                    ULog.d("RecordMusicFragment", "seekToTime: position before: " + time + "----" + "mSong.cut_start_time:" + mSong.cut_start_time);
                    // He Sheng songs are offset by cut_start_time before seeking. For example,
                    // 30000 ms with cut_start_time 10000 seeks the studio to 20.0 s, and
                    // adjustPitch gets that same shifted value.
                    time = time - mSong.cut_start_time;
                    ULog.d("RecordMusicFragment", "seekToTime: position after: " + time);
                }
                double t = ajustTime(time);
                mSongStudio.seekToTime(t, -1);
				ULog.d("RecordMusicFragment", "seekToTime: time: " + t + "; position: " + time + "; totalTime:" + totalTime);
				mSongStudio.resume();
				isSeeking = false;
				adjustPitch(t);
            }
		    playLyric();
		    resumeRecordUI();
		}
	}

	/**
	 * Converts milliseconds to seconds rounded half-up to three decimals, e.g. 12345 ms gives
	 * 12.345 and 61500 ms gives 61.5. The division is done in float, so the value carries float
	 * precision before BigDecimal rounds it.
	 */
	private double ajustTime(long time)
	{
		float ftime  = time/1000.0f;
		return new BigDecimal(ftime).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		KShareUtil.showToast(getActivity(), "play error");
		// Returning false makes MediaPlayer go on to call the completion listener.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts as soon as preparation finishes.
		mp.start();
    }

	private void recordViewOnClick(){
		// The recording bottom bar comes back only when the start bar is hidden.
		if(record_horizontal_scrollview != null && record_horizontal_scrollview.getVisibility() == View.VISIBLE){
			record_horizontal_scrollview.setVisibility(View.GONE);
			if(record_start_bottom.getVisibility() == View.GONE){
				record_ing_bottom.setVisibility(View.VISIBLE);
			}
		}
		if(change_face_parent != null && change_face_parent.getVisibility() == View.VISIBLE){
			change_face_parent.setVisibility(View.GONE);
			if(record_start_bottom.getVisibility() == View.GONE){
				record_ing_bottom.setVisibility(View.VISIBLE);
			}
		}
		
		if(tongingPopupWindow != null){
			tongingPopupWindow.dismissAudioProcess();
		}
	}

	private void updateVoiceOrVideoUI(boolean isAudio) {
		// The toggle is selected when audio is chosen.
		record_btn_voice_video.setSelected(isAudio);

		record_txt_audio.setSelected(isAudio);
		record_txt_video.setSelected(!isAudio);
	}

	private void updateVoiceOrVideoStatus(boolean isAudio) {
		// Switching to audio releases the recorder and GL input. Switching to video leaves them as
		// they are, and the settings bar and bottom bar are refreshed either way.
		if(isAudio) {
			if(rec_dy != null) {
				rec_dy.clean();
				rec_dy = null;
			}
			if(glVideoInput != null) {
				glVideoInput.destroy();
				glVideoInput = null;
			}
		}
		showVideoSettingBar();
		checkRLBottom();
	}

	private void selectedVideo() {
		RecordRecoder.on_record_mediatype(getContext(), true);
		// Only these four audio states have a video counterpart. Any other state shows a toast and
		// leaves the UI unchanged.
		if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne) {
			mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
		} else if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite) {
			mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
		}
		else if (mRecordSongStatus == RecordSongStatus.VideoInvite_AudioHe) {
			mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
		} else if (mRecordSongStatus == RecordSongStatus.AudioOne_Audio_MV) {
			mRecordSongStatus = RecordSongStatus.AudioOne_Video_MV;
		} else {
			ToastUtils.show(getActivity(), R.string.record_song_type_toast);
			return;
		}
		updateVoiceOrVideoUI(false);

		if (record_btn_bigmv.isSelected()) {
			checkAndOpenBigMvPreview();
		}else {
			updateVoiceOrVideoStatus(false);
			initVideo();
			checkVideoMerge();
			checkRecordLyricView();
			checkBtmShadow();
		}
		updateHeChangLine();
	}

	private void checkVideoMerge() {
		if (record_start_new_video_type_layout == null) return ;
		// view 区别处理
		if (mSong.is_invite || (mSong.is_hechang && isAddVideo)) {
			record_start_new_video_type_layout.setVisibility(View.VISIBLE);
			showOrHideSwapButton(false);
			record_mixvideo_touchview.setVisibility(View.VISIBLE);
			if (!mSong.isVideo11()) {
				record_start_new_video_type_layout.setVisibility(View.INVISIBLE);
				if (mSong.is_invite || mSong.is_hechang) {
					showOrHideSwapButton(true);
				}
			}
		} else { //非音视频合唱时 
			record_start_video_type.setVisibility(View.INVISIBLE);
			record_start_new_video_type_layout.setVisibility(View.INVISIBLE);
			showOrHideSwapButton(false);
		}
		// Once recording has started, the type layout stays hidden whatever the branches above
		// chose.
		if (isStarted()) {
			if ( record_start_new_video_type_layout.getVisibility() != View.INVISIBLE) {
				record_start_new_video_type_layout.setVisibility(View.INVISIBLE);
			}
		}
	}

	private boolean isPianDuan(){//分段功能是否可用 返回true可用
		// Segment recording needs a replace segment and two non-negative lines.
		return replace_seg != null 
				&& startLine >= 0 && endLine >= 0;
	}	
	
	/**
	 * 点击开始按钮后，如果是大屏MV，直接跳到预览界面，否则开始录制界面
	 */
	protected void startBtnClick() {
		// The big MV path hands the song to RecordMvBaseActivity and finishes this activity. None
		// of the normal recording setup below runs for it.
		if(mRecordSongStatus == RecordSongStatus.AudioOne_Video_MV) {
			if ( isSlice()) {
				mSong.startLine = startLine;
				mSong.endLine = endLine;
			}
			if (mSong.mClimaxInfo != null && mSong.mClimaxInfo.isValid()) {
				int[] result = getRealLines(mSong.mClimaxInfo.beginLine, mSong.mClimaxInfo.endLine);
				// The mapped range is used only when at least two values come back. If either line
				// is still -1, the climax range is not applied.
				if (result.length > 1) {
					startLine = result[0];
					endLine = result[1];
				}
				//设置高潮歌词范围
				if (startLine != -1 && endLine != -1) {
					mSong.startLine	=  		startLine;
					mSong.endLine 	=		endLine;
					mSong.isClimax 	= 		true;
					mSong.isClimaxSong =	true;
				}
			}
			RecordMvBaseActivity.launch(getContext(), mSong, false,true,mThemeZip);
			getActivity().finish();
			return;
		}
		
		if (replace_seg != null) {
			if (record_mixvideo_touchview != null) {
				record_mixvideo_touchview.setVisibility(View.GONE);
			}
			if (recordmusic_lyricsview_lyric != null) {
				recordmusic_lyricsview_lyric.seekToCurrent();
			}
		}
		// The last chosen media type is remembered only for a plain fresh recording: no hepai, no
		// replace segment, no re-record, no video invite and no added video. It stores "a" when
		// the voice button is selected, otherwise "v".
		if (!is_hepai && replace_seg == null && !isReRecord && (!mSong.is_invite || mSong.getMediaType() != WeiBo.MediaType.Video) && !isAddVideo) {
			String s;
			if (record_btn_voice_video.isSelected()) {
				s = "a";
			} else {
				s = "v";
			}
			getContext().getSharedPreferences("temp", 0).edit().putString("lastMediaType", s).commit();
		}
		check_recordmusic_lyricsview_lyric_container();
		if (loop_container != null) {
			loop_container.setVisibility(View.GONE);
		}
		// This is read before initRecordingView, which gets its inverse. Later it chooses between
		// segment recording and climax singing.
		boolean near = isPianDuan();
		if (!is_hepai) {
			MVDownloadUtils.startDownloadMVFontAndGuideVideo();
		}

		RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_init", "begin", "begin"));
		// The chorus flag is taken from its button only when the start bar is visible. Otherwise
		// mSong.is_hechang keeps its current value.
		boolean on = !is_hepai && 
				container.findViewById(R.id.record_start_top).getVisibility() == View.VISIBLE;
		if (on) {
			mSong.is_hechang = record_btn_hechang.isSelected();
		} 
		initRecordingView(container, !near);
		// 隐藏截歌按钮
		if (replace_seg != null || mSong.is_invite || mSong.is_hechang) {
			View jg = container.findViewById(R.id.record_btn_jiege);
			if (jg != null) {
				jg.setVisibility(View.GONE);
			}
		}
		isStarted = true;
		boolean isVideo = false;
		RecordRecoder.on_record_start(getContext());
		SongLog.on_record_start(mSong.bzid);
		if (!is_hepai) {
			// Video recording needs no hepai, no audition, no replace segment and an unselected
			// voice button. Video swaps mLyricView to the video lyric view and rebinds it, while
			// audio removes the video settings view.
			if (!is_shichang && replace_seg == null && ! record_btn_voice_video.isSelected()) {
				isVideo = true;
			}
			if (isVideo) {
				ll_video_setting.findViewById(R.id.btn_video11).setVisibility(View.INVISIBLE);
				recordmusic_lyricsview_lyric.setVisibility(View.GONE);
				mLyricView = (KalaOKLyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric_video);
				((KalaOKLyricView) mLyricView).setSeekToCallback(this);
				bindLyricRender();
			} else {
				recordmusic_lyricsview_lyric.setFade(true);
				container.removeView(ll_video_setting);
			}
			setScoreBg(true); //显示分数背景
		}
		if (near) {
			doJiege();
		} else if (!isAddVideo){
			if (mSong.mClimaxInfo != null && mSong.mClimaxInfo.isValid()) {
				singClimax();
			}
		}
		if (isAddVideo) {
			// Lyrics are fetched for added video only when none are loaded yet.
			if(TextUtils.isEmpty(lyricContent) && mSong != null && mSong.lyric_path != null) {
				getLyricByApi(mSong.lyric_path);
			}
		}
	}

	private void doJiege() {
		isClickRecord = true;
		// 所选分段与高潮段一致时标记为高潮
		int[] returnLines = getOriginLines(startLine, endLine);
		if (mSong.mClimaxInfo != null) {
			// The segment counts as the climax only when both mapped lines match the climax range
			// exactly.
			if (mSong.mClimaxInfo.beginLine == returnLines[0] && mSong.mClimaxInfo.endLine == returnLines[1]) {
				mSong.isClimax = true;
			} else {
				mSong.isClimax = false;
			}
		} else {
			mSong.isClimax = false;
		}

		setJieGe();
	}

	// 500毫秒内的重复点击返回false
	protected boolean checkClick() {
		long now = System.currentTimeMillis();
		// Rejected clicks do not move click_time, so the window runs from the last accepted click.
		// With clicks at 1000, 1400 and 1600 ms, the 1400 click is dropped and the 1600 click
		// passes.
		if (now - click_time < 500L) {
			return false;
		}
		click_time = now;
		return true;
	}

	/**
	 * 原唱开启处理
	 */
	public void doOrigSing() {
		// Toggling happens only while the studio status is 3. The song flag, the studio and the UI
		// are all switched together.
		if (mSongStudio != null && mSongStudio.status == 3) {
			isOriginal = !isOriginal;
			mSong.hadOpenOriginal = isOriginal;
			mSongStudio.enableOriginalType(isOriginal ? 1 : 0);
			setOriginal(isOriginal ? 1 : 0);
			RecordRecoder.on_recording_original(getContext(), isVideo(), isOriginal);
		}
	}

    public static final String TAG = "RecordMusicFragment";
    public View iv_skipfooter, iv_skipheader;// 跳过片头片尾 退出按钮
    public View tv_skipfooter, tv_skipheader;// 跳过片头片尾 Button
    View iv_toogle_loop;
    protected boolean isClickRecord;

    @Override
    public void onClick(View v) {
        // While a countdown runs or a mode change is under way every click is dropped, including
        // back and finish, and updateHeChangLine is not reached either.
        if (countDowning || beginChangeMod) {//倒计时不允许点击
            return;
        }
        switch (v.getId()) {
            case R.id.btn_video11:
                // The 1:1 video size can only be toggled before recording starts; the choice is
                // saved under "Key_video11" so it carries over to later sessions.
                if (isStarted || !checkClick()) {
                    return;
                }
                video_11 = !video_11;
                PreferencesUtils.savePrefBoolean(getActivity(), "Key_video11", video_11);
                updateVideoSize();
                break;
            case R.id.change_face_parent:
                if (!checkClick()) {
                    return;
                }
                showOrDismissChangeFaceView();
                break;
            case R.id.record_bg_face:
            case R.id.record_mixvideo_touchview:
                recordViewOnClick();
                break;
            case R.id.download_button:
                if (!checkClick()) {
                    return;
                }
                // Once a replace segment is set, the download button does nothing.
                if (replace_seg != null) {//只有在歌曲没有下载情况下才能试听
                    return;
                }
                // An unselected button starts recording, either at once if permission is already
                // held or later from the grant callback; a selected button only retries the
                // download, and only after a failed one.
                if (!v.isSelected()) {
                    if (checkPermission(isVideo(), new RequestPermissionUtils.PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            startBtnClick();
                        }

                        @Override
                        public void onPermissionDenied() {

                        }
                    })) {
                        startBtnClick();
                    } else {
                        return;
                    }
                } else {
                    if (isDownloadFail) {
                        getRecordSong();
                    }
                }
                break;
            case R.id.record_report_btn:
                if (mLyricView instanceof LyricView) {
                    if (((LyricView) mLyricView).isDraging()) {
                        return;
                    }
                }
                isShowJieGe = !TextUtils.isEmpty(lyricContent);
                ULog.d(TAG, "moremenu:mSong.is_hechang=" + mSong.is_hechang + ", mSong.is_invite=" + mSong.is_invite);
                if (mRecordSongStatus.isHechang() || mRecordSongStatus.isInvite()) { // 和唱视频歌词显示不完全，双人合唱暂时不需要后跳过
                    isShowJieGe = false;
                }
                if (mSong.name.equals("清唱")) {
                    isShowJieGe = false;
                }
                if (mSong.isClimax) {
                    isShowJieGe = false;
                } else {
                    isShowJieGe = false;
                }
                dissEchoGuide();
                // The case values in the item listener below match the first ItemInfo argument (4
                // help, 0 clip, 1 pitch, 2 feedback, 3 cancel), so keep both in step when adding
                // items.
                final ArrayList<DialogManager.ItemInfo> items = new ArrayList<DialogManager.ItemInfo>() {
                    {
                        add(new DialogManager.ItemInfo(4, "录歌帮助", 0));
                        // Clip and pitch entries are offered only without added video and for
                        // non-HeSheng songs; the clip entry also needs isShowJieGe, no 试唱 mode and
                        // no replace segment.
                        if (!isAddVideo && mSong.isHeSheng == false) {//加入视频录制无法点击
                            if (!is_shichang && isShowJieGe && replace_seg == null) {
                                add(new DialogManager.ItemInfo(0, "截取片段"));
                            }
                            if (mSong.hasPitch) {
                                add(new DialogManager.ItemInfo(1, mScoreView.isVisible() ? "关闭音准器" : "打开音准器"));
                            }
                        }
                        add(new DialogManager.ItemInfo(2, "反馈问题", 0));
                        add(null);
                        add(new DialogManager.ItemInfo(3, "取消"));
                    }
                };
                dialogInfo = DialogManager.showSelectGroupDialog(getActivity(), items, 1, new DialogManager.OnClickListener() {
                    @Override
                    public void onItemClick(int position, String item, DialogManager.ItemInfo obj) {
                        switch (position) {
                            case 0: // 截取片段
                                container.findViewById(R.id.record_btn_jiege).performClick();
                                break;
                            case 2: // 反馈问题
                                ReportUtils.ReportProblem(getActivity(), mSong);
                                break;
                            case 1: { // 打开或关闭音准器
                                doClickNoteValue();
                                updateNoteValue();
                            }
                            break;
                            case 4: {// 录歌帮助
                                String url = UrlConfig.getConfigUrl("common_record_help");

                                SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().title("录歌帮助").url(url));
                            }
                            break;
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                });
                break;
            case R.id.tv_skipfooter:
                // needSkipToEnd is cleared after skipping the tail so the footer prompt is not
                // raised again for the same song end.
                mSongStudio.skipTail();
                needSkipToEnd = false;
                dismissJumpFooter();
                break;
            case R.id.tv_skipheader:
                // isJumpHead is set before seeking so code reacting to the seek sees that the
                // header was skipped on purpose.
                isJumpHead = true;
                ULog.d(TAG, "skipHeader: " + mHeaderTime);
                seekTo(mHeaderTime);
                jumpHeader(false);
                dismissJumpHeader();
                break;
            case R.id.record_btn_voice_video:
                if (!checkClick()) {
                    return;
                }
                if (v.isSelected()) {//切换到视频模式
                    // If permission must still be asked, this click returns early and skips
                    // checkRecordLyricView and checkBtnTheme; the grant callback therefore calls
                    // checkBtnTheme itself after selectedVideo.
                    if (checkPermission(true, new RequestPermissionUtils.PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            selectedVideo();
                            checkBtnTheme();
                        }

                        @Override
                        public void onPermissionDenied() {

                        }
                    })) {
                        selectedVideo();
                    } else {
                        return;
                    }
                } else {//切换到语音模式
                    RecordRecoder.on_record_mediatype(getContext(), false);
                    // Each video status maps to its audio counterpart; any other status is left as
                    // it is.
                    if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne) {
                        mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
                    } else if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
                        mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
                    } else if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) {
                        mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
                    } else if (mRecordSongStatus == RecordSongStatus.AudioOne_Video_MV) {
                        mRecordSongStatus = RecordSongStatus.AudioOne_Audio_MV;
                    }
                    updateVoiceOrVideoUI(true);
                    updateVoiceOrVideoStatus(true);
                    // Audio MV keeps its big preview; every other audio mode hides the video views
                    // and marks the video setup as not done.
                    if (mRecordSongStatus == RecordSongStatus.AudioOne_Audio_MV) {
                        checkAndOpenBigMvPreview();
                    } else {
                        container.findViewById(R.id.record_start_video_type).setVisibility(View.INVISIBLE);
                        container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.INVISIBLE);
                        container.findViewById(R.id.ll_video_setting).setVisibility(View.GONE);
                        two_line_lyricview.setVisibility(View.GONE);
                        record_mixvideo_touchview.setVisibility(View.GONE);
                        record_video_surface.setVisibility(View.GONE);
                        hasInitVideoConfig = false;
                        checkRLBottom();
                        checkBtmShadow();
                    }
                }
                checkRecordLyricView();
                checkBtnTheme();
                break;
            case R.id.record_btn_original:
                if (!checkClick()) {
                    return;
                }
                doOrigSing();
                break;
            case R.id.record_btn_swap:
                if (!checkClick()) {
                    return;
                }
                if (glVideoInput != null) {
                    glVideoInput.swap(true);
                }
                break;
            case R.id.btn_camera_switch://旋转摄像头
                if (!checkClick()) {
                    return;
                }
                switchCamera();
                break;
            case R.id.iv_skipfooter:
                dismissJumpFooter();
                break;
            case R.id.iv_skipheader:
                dismissJumpHeader();
                break;
            case R.id.iv_toogle_loop:
                if (v instanceof MyToggleButtonRed) {
                    ((MyToggleButtonRed) v).toggle();
                    isLoop = ((MyToggleButtonRed) v).isChecked();
                }
                break;
            case R.id.record_btn_changeface:
                if (!checkClick()) {
                    return;
                }
                showOrDismissChangeFaceView();
                break;
            case R.id.douyin_board_container:
                if (rec_dy != null)
                    rec_dy.closeFeature(false);
                break;
            case R.id.iv_intercept_close:
                closeInterceptSongView(true);
                resumeRecord();
                break;
            case R.id.record_btn_echo:
                ULog.d(TongingPopupWindow.TAG, "record_btn_echo: click isHeadPhone: " + isHeadPhone);
                // Echo can only be toggled with headphones in; the echo choice is stored in
                // RecordParams, but while video is added the studio is told false even though the
                // stored choice stays on.
                if (isHeadPhone) {
                    songStudioHeadPhone = !songStudioHeadPhone;
                    changeHeadStatus(songStudioHeadPhone, true, mLastSongStudioEchoSet);
                    mLastSongStudioEchoSet = songStudioHeadPhone;
                    RecordParams.getInstance().setEchoSet(mLastSongStudioEchoSet);
                    if (isAddVideo)
                        songStudioHeadPhone = false;
                    if (mSongStudio != null) {
                        mSongStudio.headsetPlug(songStudioHeadPhone);
                    }
                } else {
                    showHeadsetTip(this.getString(R.string.echo_tips_no_head), 2000);
                }
                break;
            case R.id.record_btn_jiege:
                if (!checkClick()) {
                    return;
                }
                if (mLyricView instanceof LyricView) {
                    if (((LyricView) mLyricView).isDraging()) {
                        return;
                    }
                }
                if (jie_ge == null) {
                    return;
                }
                jie_ge.show(true);
                isfristRerecording = false;
                break;
            case R.id.record_btn_duping:
                // Duping and heping act as a pair: choosing one deselects the other, and clicking
                // the already selected one does nothing.
                if (!v.isSelected()) {
                    v.setSelected(true);
                    record_btn_heping.setSelected(false);
                    // Target split 1 with a step of 0.05, i.e. 20 steps from 0.
                    mEndSplit = 1;
                    isCycle = true;
                    SPLIT_GAP = 0.05f;
                    beginDuZhangAnimator();
                }
                break;
            case R.id.record_btn_heping:
                if (!v.isSelected()) {
                    v.setSelected(true);
                    record_btn_duping.setSelected(false);
                    // Target split of one third with a step of 0.015, i.e. about 22 steps from 0.
                    mEndSplit = 0.33333334f;
                    isCycle = true;
                    SPLIT_GAP = 0.015f;
                    beginFenPinAnimator();
                }
                break;
            case R.id.record_btn_filter:
                if (!checkClick()) {
                    return;
                }
                EventBus.getDefault().post(new VideoEffectEvent(0));
                break;
            case R.id.record_btn_tonging:
                if (!checkClick()) {
                    return;
                }
                if (tongingPopupWindow != null) {
                    tongingPopupWindow.showOrDismissAudioProcess();
                    updateNoteValue();
                }
                break;
            case R.id.record_btn_rerecord:
                if (!checkClick()) {
                    return;
                }
                if (mLyricView instanceof LyricView) {
                    if (((LyricView) mLyricView).isDraging()) {
                        return;
                    }
                }
                MobclickAgent.onEvent(getActivity(), "ClickRecord");
                // With studio status 0 the click is counted in analytics but no rerecord dialog
                // opens.
                if (mSongStudio.status == 0)
                    return;
                showReRecordDialog();
                break;
            case R.id.record_btn_finish:
                if (mLyricView instanceof LyricView) {
                    if (((LyricView) mLyricView).isDraging()) {
                        return;
                    }
                }
                // When endTime is set, OFFSET_TIME is taken off the played time first; the finish
                // popup opens only past 1000 ms, so with played time P it needs P minus
                // OFFSET_TIME above 1000.
                long ptime = endTime > 0 ? mSongStudio.playedTime() - KShareApplication.OFFSET_TIME : mSongStudio.playedTime();
                if (mSongStudio != null && ptime > 1000) {
                    showFinishPopupWindow();
                }
                // The finish time event is logged even when the popup was not shown.
                RecordFragmentActivity.addTimeEvent(
                        getActivity(),
                        new TimeEvent("si_record", "finish", "begin"));

                break;
            case R.id.record_btn_back:
            case R.id.iv_back_button:
                if (mLyricView instanceof LyricView) {
                    if (((LyricView) mLyricView).isDraging()) {
                        return;
                    }
                }
                // Back is routed through the activity's key handling with a null event; any
                // exception, such as a different host activity, is swallowed and the give-up event
                // is still logged.
                try {
                    ((RecordFragmentActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } catch (Exception e) {
                }

                RecordFragmentActivity.addTimeEvent(
                        getActivity(),
                        new TimeEvent("si_record", "giveup", "begin"));
                break;
            case R.id.record_btn_stop:
                if (!checkClick()) {
                    return;
                }
                if (mLyricView instanceof LyricView) {
                    if (((LyricView) mLyricView).isDraging()) {
                        return;
                    }
                }
                ULog.d(TAG, "record_btn_stop");
                // Status 3 pauses and status 4 resumes; any other status makes this button do
                // nothing.
                if (mSongStudio.status == 3) {
                    pauseRecord(true);
                    RecordRecoder.on_recording_pause(getContext(), isVideo(), true);
                } else if (mSongStudio.status == 4) {
                    ULog.d(TAG, "record_btn_stop");
                    resumeRecord();
                    RecordRecoder.on_recording_pause(getContext(), isVideo(), false);
                }
                break;
        }
        // Runs after every click that reaches a break, but not after the early returns above.
        updateHeChangLine();
    }

    /**
     * The chorus divider is shown only when the voice/video button is not selected, the hechang
     * button is selected, the status is AudioOne_VideoInvite, the song is not HeSheng and 1:1 is
     * on; in hepai mode it is left untouched.
     */
    private void updateHeChangLine() {
        if (is_hepai)
            return;
        View hechang_line = container.findViewById(R.id.record_video_hechang_line);
        if (!record_btn_voice_video.isSelected() && record_btn_hechang.isSelected()) {
            if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite && !mSong.isHeSheng && video_11) {
                hechang_line.setVisibility(View.VISIBLE);
            } else {
                hechang_line.setVisibility(View.GONE);
            }
        } else {
            hechang_line.setVisibility(View.GONE);
        }
    }


    /**
     * Starts recording a chosen clip: header skip off, score and lyric views restored, intercept
     * view closed, then pause and restart in the chosen mode.
     */
    public void setJieGe() {
        jumpHeader(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The score view appears only for songs with pitch data and no added video, while
                // the two-line lyric at the top is shown whenever recording video.
                if (mSong.hasPitch) {
                    if (!isAddVideo) {
                        mScoreView.show();
                        if (isVideo()) {
                            showTwoLineLyricVideoTop();
                        }
                    }
                    showScoreRecorder();
                }
                if (isVideo()) {
                    showTwoLineLyricVideoTop();
                }
            }
        });

        closeInterceptSongView(false); // 当开始录歌调用时,暂停暂停,截取按钮消失
        // skipPause stays true for one second after the restart and is then cleared by the delayed
        // runnable.
        skipPause = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                skipPause = false;
            }
        }, 1000);

        tv_climax.setVisibility(View.GONE); // 当调用开始录歌时,高潮截取按钮暂时消失
        int mode = 3;
        // Both lines must be zero or more to record a clip in mode 0; for example startLine 5 with
        // endLine -1 falls back to mode 3.
        if (startLine >= 0 && endLine >= 0) {
            mode = 0;
        } else {
            mode = 3;
        }
        if (isVideo()) {
            pauseRecord(false);
            // Posted rather than set directly, so when called on the handler's thread
            // isClickRecord becomes true only after startRecord has returned.
            mHandler.post(() -> isClickRecord = true);
            startRecord(mode);
        } else {
            pauseRecord(false);
            mHandler.post(() -> isClickRecord = true);
            startRecord(mode);
        }
    }

    private void setGoneAdcancedSetting() {
        container.findViewById(R.id.rl_filter_top).setVisibility(View.VISIBLE);
        container.findViewById(R.id.rl_advanced_setting).setVisibility(View.GONE);
    }


	private void showOrDismissChangeFaceView() {
		if (change_face_parent == null) {
			return;
		}
		boolean showIng = change_face_parent.getVisibility() == View.VISIBLE;
		if (!showIng) {
			change_face_parent.setVisibility(View.VISIBLE);
		} else {
			change_face_parent.setVisibility(View.GONE);
		}
	}

	protected void fragmentClick(View v) {
		if (v == null) {
			return;
		}
		if (!checkClick()) {
			return;
		}
		if (v.getId() == R.id.record_btn_song_fragment) {
			InterceptLyricFragment fragment = new InterceptLyricFragment();
			fragment.setRecordMusicFragment(this);
			KShareUtil.pushBottomNested(getFragmentManager(), fragment, R.id.fragment_content);
		} else {
			// Disabled for one second to swallow repeated taps while the picker is opening.
			v.setEnabled(false);
			v.postDelayed(() -> {
				v.setEnabled(true);
			}, 1000);
			try {
				// Fall back to the persisted selection when nothing is selected in memory.
				String theme_id = selected_theme_info == null ? null : selected_theme_info.themeid;
				if (TextUtils.isEmpty(theme_id)) {
					ThemeSelectInfo ti = ThemeSelectInfo.load();
					theme_id = ti == null ? null : ti.themeid;
				}
				RecordMakeFragment3 fragment3 = new RecordMakeFragment3((trp, select) -> {
					onThemeSelected(trp, select);
				}, theme_id);
				KShareUtil.pushBottomNested(getFragmentManager(), fragment3, R.id.fragment_content);
				// The theme video is hidden while the picker is shown. onThemeSelected shows it
				// again.
				if (theme_video_view != null) {
					theme_video_view.showVideo(false);
				}
			} catch (Exception e) {
				ULog.e("RecordMusicFragment", e);
			}
		}
	}
	void onThemeSelected(ThemeResPackage trp, ThemeSelectInfo select) {
		// Hepai mode ignores theme selection entirely, including re-showing the theme video.
		if (is_hepai) {
			return;
		}
		// Start a download only when the package is missing and not already downloading, so one
		// theme never gets two parallel downloads.
		if (trp != null && !trp.exist() && !ThemeResDownload.get().isDowloading(trp.themeid)) {
			ThemeResDownload.get().download(trp, false);
		}
		if (theme_video_view != null) {
			theme_video_view.showVideo(true);
		}
		// Nothing was selected and nothing is being selected, so there is no theme to apply or
		// clear.
		if (select == null && selected_theme_info == null) {
			return;
		}
		// Reference comparison first. If the same object is passed again, persistence is skipped
		// and the theme is re-applied. If it is a different object for the same theme id, the
		// method returns without re-applying.
		if (select != selected_theme_info) {
			if (select == null || selected_theme_info == null || !TextUtils.equals(trp.themeid, selected_theme_info.themeid)) {
				if (select != null) {
					ThemeSelectInfo ti = ThemeSelectInfo.load();
					// Write preferences only when the stored theme id differs from the new one.
					if (ti == null || !TextUtils.equals(ti.themeid, select.themeid)) {
						select.save();
					}
				} else {
					// A null selection clears the stored choice, so ThemeSelectInfo.load() stops
					// returning it.
					PreferencesUtils.removePref(getActivity(), "key_pref_sel_theme");
				}
			} else {
				return;
			}
		}
		selected_theme_info = select;
		boolean useTheme = selected_theme_info != null;
		// Default and PPT packages count as "no theme", even when a selection object exists.
		if (trp != null && trp.isDefaultOrPPT()) {
			useTheme = false;
		}
		if (isVideo() || !useTheme) { // 视频录制或未选主题时清除主题效果
			theme_video_view.setVisibility(View.GONE);
			theme_video_view.setVideo(false);
			mScoreView.setMusicDrawable(null);
			mScoreView.setMusicOutColor(0);
			mScoreView.setBallIcon(null);
			score_anim_view.setFlyBitmap(null);
		} else {
			if (select.bg_url != null) {
				theme_video_view.setVisibility(View.VISIBLE);
				// The background is treated as a video when ".mp4" appears anywhere after the
				// first character, as in "a.mp4?x=1". Otherwise it is loaded as an image.
				if (select.bg_url.indexOf(".mp4") > 0) {
					theme_video_view.playVideo(select.bg_url);
				} else {
					theme_video_view.setVideo(false);
					final ImageView imageView = theme_video_view.getImageView();
					Glide.with(imageView).load(select.bg_url).into(imageView);
				}
			}
			if (selected_theme_info.music_fly != null) {
				// The load is asynchronous. The bitmap is set when the callback fires, which can
				// be after a later selection has already run.
				ImageLoader.getInstance().loadImage(selected_theme_info.music_fly, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						score_anim_view.setFlyBitmap(loadedImage);
					}
				});
			} else {
				score_anim_view.setFlyBitmap(null);
			}
			if (selected_theme_info.music_tune != null) {
				ImageLoader.getInstance().loadImage(selected_theme_info.music_tune, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mScoreView.setBallIcon(loadedImage);
					}
				});
			} else {
				mScoreView.setBallIcon(null);
			}
			if (selected_theme_info.score_color != null) {
				String[] colors = selected_theme_info.score_color.toArray(new String[0]);
				if (colors == null || colors.length == 0) {
					mScoreView.setMusicDrawable(null);
					mScoreView.setMusicOutColor(0);
				} else {
					int[] colorInts = new int[colors.length];
					for (int i = 0; i < colors.length; i++) {
						// Color.parseColor throws IllegalArgumentException for an unparseable
						// entry, which leaves this method partway through.
						colorInts[i] = Color.parseColor(colors[i]);
					}
					Drawable d;
					// One color gives a solid fill. Two or more give a left-to-right gradient in
					// list order.
					if (colors.length == 1) {
						d = new ColorDrawable(colorInts[0]);
					} else {
						d = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorInts);
					}
					RoundedCornersDrawable rcd = new RoundedCornersDrawable(d);
					// A 100x100 bound with radius 100 clips the fill to fully rounded ends.
					rcd.setBounds(0, 0, 100, 100);
					float r = 100f;
					rcd.setRadius(r);
					rcd.setType(RoundedCornersDrawable.Type.CLIPPING);
					mScoreView.setMusicDrawable(rcd);
					// An opaque white outline is used only with a themed fill. Every cleared path
					// resets it to 0.
					mScoreView.setMusicOutColor(0xFFFFFFFF);
				}
			} else {
				mScoreView.setMusicDrawable(null);
				mScoreView.setMusicOutColor(0);
			}
		}
	}

	protected void mvTopicClick() {
		if (!checkClick()) {
			return;
		}
		// Request code 10081. The VIDEO_BEFORE type is used only in AudioOne_Video_MV status, and
		// every other status opens as AUDIO.
		ChoseMvThemeActivity.launchForResult(this, 10081, mSong, mRecordSongStatus == RecordSongStatus.AudioOne_Video_MV ? MVActivity.TYPE.VIDEO_BEFORE : MVActivity.TYPE.AUDIO, mThemeZip);
	}

	protected void initViewChangeFace() {
		// The face panel is built once. Any existing child means it was already added.
		if (change_face_parent.getChildCount() > 0) {
			return;
		}
		faceView = new ChangeFaceDouYinView(getActivity()) {
			protected void disposeDataChangeFace(ChangeFaceList.Content.Result result) {
				super.disposeDataChangeFace(result);
				Activity activity = RecordMusicFragment2.this.getActivity();
				if (RecordMusicFragment2.this.faceView != null && activity != null && !activity.isFinishing()) {
					if (activity instanceof RecordFragmentActivity) {
						if (!((RecordFragmentActivity)activity).useZipRes(result, new IUseZipRes() {

							public void onUseZipRes(ChangeFaceList.Content.Result.Face.Zip zip, int curPage) {
								// Face packages are applied only after video has been initialised.
								// Earlier callbacks are dropped.
								if (RecordMusicFragment2.this.hasInitVideo) {
									RecordMusicFragment2.this.faceView.setCurPage(curPage);
									RecordMusicFragment2.this.faceView.FaceChange(zip);
								}
							}
						})) {
							// When the activity does not take the zip resource, the face icon and
							// choice are reset.
							RecordMusicFragment2.this.FaceChange(null);
						}
					}
				}
			}
		};
		// Screen type 2 is used for video_11 and type 1 otherwise.
		faceView.setFaceScreenType(video_11 ? 2 : 1);
		faceView.setClickable(true);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		change_face_parent.addView(faceView, params);
		faceView.setFaceChangeClick(new ChangeFaceView.ChangeFaceClick() {

			public void onItemClick(final ChangeFaceList.Content.Result.Face.Zip zip) {
				FragmentActivity activity = getActivity();
				if (activity != null && (activity instanceof RecordFragmentActivity)) {
					((RecordFragmentActivity) getActivity()).zip = zip;
					FaceChange(zip);
				}
			}

			public void onFaceChange(String zipId) {
				if (rec_dy == null) {
					return;
				}
				rec_dy.changFace(zipId);

			}
		});
		faceView.setFragmentManager(getActivity().getSupportFragmentManager());
		faceView.isUseStarTop(false);
		faceView.init();

	}

	private void FaceChange(ChangeFaceList.Content.Result.Face.Zip zip) {
		ULog.d("RecordMusicFragment", "FaceChange zip: " + zip);
		ImageView imageView = (ImageView) container.findViewById(R.id.record_btn_changeface);
		if (zip != null && !TextUtils.isEmpty(zip.icon)) {
			if (imageView != null) {
				ImageLoaderUtil.getInstance().displayImage(zip.icon, imageView, ImageUtil.getDefaultChangeFaceItemOption());
			}
			mSong.isUseFace = zip.id;
		} else {
			if (imageView != null) {
				imageView.setImageResource(R.drawable.luzhi_change_face_icon);
			}
			// With a studio present, the previous face id is kept rather than cleared.
			if (mSongStudio == null) {
				mSong.isUseFace = "";
			}
		}
	}

	
	@Override
	public void hideFragments(FragmentTransaction ft) {
		if (rec_dy != null) {
			rec_dy.closeFeature();
		}

		if (change_face_parent.getVisibility() == View.VISIBLE) {
			change_face_parent.setVisibility(View.GONE);
		}
	}

	
	@Override
	public boolean isVisibleStarContent() {
		if (change_face_parent != null) {
			if (change_face_parent.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		if (rec_dy != null) {

			if (rec_dy.showingFragment() != null) {
				if (rec_dy.showingFragment().isAdded()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void stopRecord() {
		ULog.d("RecordMusicFragment", "stopRecord");
		isLoop = false;
		if (getActivity() != null) {
			if (mScoreView != null) {
				mScoreView.surfaceGone();
			}
			// Shown only while attached to an activity, since the dialog needs an activity
			// context.
			dialog = new ProgressLoadingDialog(getActivity(), "准备回放...");
			dialog.show();
		}
		
		if (mSongStudio != null) {
			// Video stops through stopLocal(false). Audio stops the third-party echo before
			// stopping the studio.
			if (isVideo()) {
				mSongStudio.stopLocal(false);
			} else {
				mSongStudio.stopThirdEcho();
				mSongStudio.stop();
			}
		}
		RecordSongStatisticUtil.getInstance(). stopStatistic();
	}
	
	public void doRerecord() {
		dismissJumpFooter();
		isClickRecord = true;
		initScoreView();
		if (isVideo()) {
			// Video restarts with argument 3 and audio with 0.
			startRecord(3);
		} else {
			// For one second after an audio re-record, skipPause is true.
			skipPause = true;
			mHandler.postDelayed(new Runnable() {
				public void run() {
					skipPause = false;
				}
			}, 1000);
			startRecord(0);
		}
		RecordRecoder.on_recording_rerecod(getContext(), isVideo(), true);
	}

	private void showReRecordDialog() {
		String info;
		if (isAddVideo) {
			info = getString(R.string.rerecord_alert_info_addvideo);
		} else {
			info = getString(R.string.rerecord_alert_info);
		}
		mRerecordDialog = MMAlert.showMyAlertDialog(this.getActivity(), getString(R.string.rerecord_item), info, R.string.rerecord_item, R.string.cancel, new MMAlert.OnAlertSelectId() {

			public void onClick(int whichButton) {
				// 102 is the confirm button id. Any other button resumes and logs the re-record as
				// declined.
				if (whichButton == 102) {
					doRerecord();
				} else {
					resumeRecord();
					RecordRecoder.on_recording_rerecod(getContext(), isVideo(), false);
				}
			}
		});
		// Back or outside-tap also resumes, but logs no decline event.
		mRerecordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				ULog.d("RecordMusicFragment", "reRecord");
				resumeRecord();
			}
		});
		// Recording is paused once the dialog is up. Every dismissal path resumes it.
		pauseRecord(false);
	}

	private boolean isBluetoothConnect() {
		long start = System.currentTimeMillis();
		// Only the headset profile is checked.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		boolean bluetooth = adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
		return  bluetooth;
	}
	public TextView tv_s;

	/**
	 * @param startType
	 *            为 0 时重新开始录制，其它值经倒计时后开始
	 */
	private void startRecord(int startType) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			// Video recording cannot start until the video side is initialised. Until then the
			// call does nothing.
			if (isVideo() && !hasInitVideo) {
				return;
			}
			if (isVideo()) {
				if (score_anim_view != null) {
					score_anim_view.attach(null);
				}
			} else {
				btn_theme.setVisibility(View.GONE);
			}
			if (mScoreView != null && mScoreView.getVisibility() == View.VISIBLE && mScoreView.isPaused()) {
				mScoreView.play();
			}
			// The studio must exist before the tonging popup below is given it.
			initSongStudio();
			ULog.d("RecordMusicFragment", "startRecord:" + mSong.audioFileURL);
			boolean isAudioOne = mRecordSongStatus == BaseRecordFragment.RecordSongStatus.AudioOne_AudioOne
					|| mRecordSongStatus == BaseRecordFragment.RecordSongStatus.AudioOne_AudioInvite
					|| mRecordSongStatus == BaseRecordFragment.RecordSongStatus.AudioOne_VideoOne
					|| mRecordSongStatus == BaseRecordFragment.RecordSongStatus.AudioOne_VideoInvite;
			if (container.findViewById(R.id.record_btn_tonging).getVisibility() == View.VISIBLE) {
				// The popup is created once and then reused. On later starts it only receives the
				// current studio.
				if (tongingPopupWindow == null) {
					tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio, (View) mLyricView, this,
							isAudioOne, replace_seg == null);
					tongingPopupWindow.setmSong(mSong);
					tongingPopupWindow.setICallBack(this);
				} else {
					tongingPopupWindow.updateSongStudio(mSongStudio);
				}
				updateNoteValue();
				tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
				ULog.d("RecordMusicFragment", "startRecord: " + startType + "; isLowLatency: " + isLowLatency);
				tongingPopupWindow.updateOrigIfNeeded();
				tongingPopupWindow.setEchoProblemClick(new TongingPopupWindow.EchoProblemClick() {
					@Override
					public void echoProblemClick() {
						if (mEchoGuideController != null) {
							dismissJumpFooter();
							mEchoGuideController.show();
						}
					}

					@Override
					public void latencyModClick() {
						if (latencyModViewController != null) {
							dismissJumpFooter();
							latencyModViewController.show();
						}
					}
				});
			}
			if (startType == 0) {
				ULog.d("SongStudio", "isReRecord: " + isReRecord + "; song: " + mSong.isHeSheng);
				// Passing -1 for both lines means no slice.
				setSlice(startLine, endLine);
				if (isReRecord) {
					// Once set, isStarted stays true for later re-records.
					if (!isStarted) {
						isStarted = true;
					}
					if (mSong.isHeSheng) {
						// A harmony re-record always covers the whole song, so the offset is reset
						// and slicing is turned off.
						KShareApplication.OFFSET_TIME = 0L;
						mSongStudio.setSlice(false, 0.0, 0.0);
					} else if (startTime > 0 && endTime > 0 && !isAddVideo) {
						// Slice bounds go from milliseconds to seconds, with the start moved back
						// by OFFSET_TIME. For example, startTime 12000, OFFSET_TIME 2000 and
						// endTime 30000 give a slice of 10.0 to 30.0 s. The start delay is then
						// OFFSET_TIME minus lyricSeekTime.
						mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME) / 1000.0f,
								endTime / 1000.0f);
						mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mSong.lyricSeekTime);
						ULog.d("RecordMusicFragment",
								"setSlice: startTime=" + (startTime - KShareApplication.OFFSET_TIME) / 1000.0f
										+ ",endTime= " + endTime / 1000.0f + ", startDelay:"
										+ (KShareApplication.OFFSET_TIME - mSong.lyricSeekTime));
					}
				}
				ULog.d("RecordMusicFragment",
						"startRecord:" + startLine + "-" + endLine + "," + startTime + "-" + endTime);
				callreRecord();
				if (mScoreView != null && mScoreView.getData() != null) {
					ULog.d("RecordMusicFragment", "initPitchData重录");
					mScoreView.reStart();
				}
				setGLScoreViewSlice();
			} else {
				timerBeginRecord(false, 5);
			}
			// The header jump animation is used only for full-length audio recording, not for
			// video or slices.
			if (!isVideo() && !mSongStudio.isSlice()) {
				ULog.d("RecordMusicFragment", "");
				jumpHeader(true);
			} else {
				jumpHeader(false);
			}
			if (tongingPopupWindow != null) {
				// The echo-problem entry is offered only for full-length, non-harmony recording.
				if (!mSong.isHeSheng && !mSongStudio.isSlice()) {
					tongingPopupWindow.setShowProblem(true);
				} else {
					tongingPopupWindow.setShowProblem(false);
				}
			}
			RecordSongStatisticUtil.getInstance().startStatistic(this, isVideo());
			// Beauty statistics start only when the song carries no beauty parameters.
			if (TextUtils.isEmpty(mSong.beautyEffectParams)) {
				RecordSongStatisticUtil.getInstance().startBeauty(isVideo());
			}
		}
	}

	private void setGLScoreViewSlice() {
		if (mScoreView == null) {
			return;
		}
		// The score view gets the slice end shortened by Slice_Add_End_Time. With no slice it gets
		// (0, 0).
		if (startLine != -1 && endLine != -1) {
			mScoreView.setSlice(startTime, endTime - Slice_Add_End_Time);
		} else {
			mScoreView.setSlice(0, 0);
		}
	}

	public void giveUprecord() {
		// Back handling runs in order: first close the jiege panel, then let the recorder close an
		// open feature, and only then ask to exit.
		if (jiege_container.getVisibility() == View.VISIBLE) {
			jiege_container.setVisibility(View.GONE);
			return;
		}
		if (rec_dy != null && rec_dy.closeFeature()) {
			return;
		}
		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.exit),
				getString(R.string.record_exit_alert_info), R.string.exit, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Any button id other than 102 counts as cancel and resumes recording.
						// Only 102 finishes the activity.
						if (whichButton != 102) {
							RecordFragmentActivity.addTimeEvent(getActivity(),
									new TimeEvent("si_record", "giveup", "cancel"));
							resumeRecord();
						} else {
							RecordFragmentActivity.addTimeEvent(getActivity(),
									new TimeEvent("si_record", "giveup", "ok"));
							if (RecordMusicFragment2.this != null && getActivity() != null) {
								getActivity().finish();
							}
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						RecordFragmentActivity.addTimeEvent(getActivity(),
								new TimeEvent("si_record", "giveup", "cancel"));
						resumeRecord();
					}
				});
		// The dialog does not block, so recording is paused here while it is showing. Both dismiss
		// paths call resumeRecord.
		pauseRecord(false);
	}

	private void getLyricNet(String url) {
		// A null or empty url only logs, and no request is made.
		if (!"".equals(url) && url != null) {
			KShareUtil.runAsyncTask(url, mNetLyricListener, CommonUtil.getSongLyricPath());
		} else {
			ULog.d("RecordMusicFragment", "歌词url为空");
		}
	}

	private void initNetLyric(String url) {
		// All three net-lyric views must exist. Otherwise nothing changes, and mShowNetLyric keeps
		// its value.
		if (mLyricNetView != null && mLyricNetTextView != null && mShowNetLyricButton != null) {
			mShowNetLyric = true;
			((View) mLyricView).setVisibility(View.INVISIBLE);
			mLyricNetView.setVisibility(View.VISIBLE);
			mShowNetLyricButton.setVisibility(View.GONE);
			mLyricNetTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLyricNetView.setVisibility(View.GONE);
					mShowNetLyricButton.setVisibility(View.GONE);
				}
			});

			mShowNetLyricButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLyricNetView.setVisibility(View.VISIBLE);
					mShowNetLyricButton.setVisibility(View.GONE);
				}
			});

			mLyricNetTextView.setText(url);
		}
	}

	private void showTwoLineLyricScoreViewCenter() {
		// The layout height is converted from px to dp. The lyric is centred below a 50 dp offset.
		// A 200 dp layout gives 50 + (200 - 80) / 2 = 110 dp, using integer division.
		int height = (int) (((RelativeLayout.LayoutParams) record_layout_1.getLayoutParams()).height / getContext()
				.getResources().getDisplayMetrics().density);
		int top = DisplayUtils.dip2px(getActivity(), 50 + (height - 80) / 2);

		ViewGroup.MarginLayoutParams p2 = (ViewGroup.MarginLayoutParams) two_line_lyricview.getLayoutParams();
		p2.topMargin = top + RecordFragmentActivity.getStateBarHeight(getContext());
		two_line_lyricview.setLayoutParams(p2);
		two_line_lyricview.setAlpha(0);
	}

	private void showTwoLineLyricVideoTop() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) record_layout_1.getLayoutParams();
		int topMargin = 0;
		// The score view height is added only when it is visible. Add-video uses 0, which gives 55
		// dp plus the status bar.
		int height = isAddVideo ? 0
				: (int) (layoutParams.height / getContext().getResources().getDisplayMetrics().density);
		if (mScoreView != null && mScoreView.getVisibility() == View.VISIBLE) {
			topMargin = height;
		}
		RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) two_line_lyricview.getLayoutParams();
		p2.topMargin = DisplayUtils.dip2px(getActivity(), topMargin + 55)
				+ RecordFragmentActivity.getStateBarHeight(getContext());
		two_line_lyricview.setAlpha(0);
	}

	private void showScoreRecorder() {
		if (isAddVideo) {
			return;
		}
		head_title.setVisibility(View.VISIBLE);
		rl_pb.setVisibility(View.VISIBLE);
		titleAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", titleAnimHelper.getTarget().getAlpha(),
				0.f));
		scoreRecorderAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
				scoreRecorderAnimHelper.getTarget().getAlpha(), 1.f));
		moveS(GLScoreView.ScoreListener.Achievement.S.mIndex);
	}

	/**
	 * @param i
	 *            成绩
	 */
	private void moveS(int i) {
		int width = rl_pb.getWidth();
		int real_w = 0;

		switch (i) {
		case 7:
			// Markers sit at 11/12, 10/12 and 9/12 of the bar width. With a width of 1200 px, SSS
			// lands at 1100, SS at 1000 and S at 900, each then less 30 dp. Other indices leave
			// real_w at 0.
			real_w = (int) (width * 0.9166667f);
			tv_s.setText(GLScoreView.ScoreListener.Achievement.SSS.name());
			break;
		case 6:
			real_w = (int) (width * 0.8333333f);
			tv_s.setText(GLScoreView.ScoreListener.Achievement.SS.name());
			break;
		case 5:
			real_w = (int) (width * 0.75f);
			tv_s.setText(GLScoreView.ScoreListener.Achievement.S.name());
			break;
		}

		real_w = real_w - DisplayUtils.dip2px(getActivity(), 30);
		// A zero translation is taken as the first placement, so the marker jumps there. Later
		// moves animate from the current position.
		if (ll_s.getTranslationX() == 0) {
			ll_s.setTranslationX(real_w);
		} else {
			scoreRecorderSAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX",
					ll_s.getTranslationX(), real_w));
		}

		ll_s.setVisibility(View.VISIBLE);
	}

	private void showTitle() {
		head_title.setVisibility(View.VISIBLE);
		rl_pb.setVisibility(View.VISIBLE);
		titleAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", 0.f,
				1.f));
		scoreRecorderAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
				1.f, 0.f));
	}

	private void initPitchData() {
		if (isAddVideo) {
			// Add-video skips pitch loading and fades in the two-line lyric after 1000 ms. The
			// view may be gone by then.
			two_line_lyricview.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (two_line_lyricview == null)
						return;
					twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
							two_line_lyricview.getAlpha(), 1.f));
				}
			}, 1000);
			return;
		}
		// The pitch file is fetched only for non-harmony songs that have pitch data. Otherwise the
		// two-line lyric is shown and the score view hidden.
		if (mSong != null && !mSong.isHeSheng && mSong.hasPitch) {
			// 是否有音调文件
			KShareUtil.runAsyncTask(mSong.pitchPath, mPitchListener, CommonUtil.getSongLyricPath(), true);
			ULog.d("RecordMusicFragment", "是否有音调文件:" + mSong.hasPitch + "--------" + mSong.pitchPath);
		} else {
			// 显示两行歌词
			if (isAddVideo) {
				showTwoLineLyricVideoTop();
			} else {
				ViewGroup.MarginLayoutParams p2 = (ViewGroup.MarginLayoutParams) two_line_lyricview.getLayoutParams();
				p2.topMargin = UIUtil.getInstance().dp2px(40) + RecordFragmentActivity.getStateBarHeight(getContext());
			}
			twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", two_line_lyricview.getAlpha(),
					1.f));
			if (mScoreView != null) {
				mScoreView.hide();
			}
		}
	}

	private void initPitchUi() {
		// 显示两行歌词
		showTwoLineLyricVideoTop();
		two_line_lyricview.postDelayed(new Runnable() {
			@Override
			public void run() {
				twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
						two_line_lyricview.getAlpha(), 1.f));
			}
		}, 1000);
	}

	private void adjustStartEndLine() {
		if (mLyricView == null) {
			return;
		}
		// Lines are recomputed from the time range only for add-video, harmony or replace-segment
		// recordings, and only when a line is set. If either recomputed line is -1, the old lines
		// are kept.
		if ((isAddVideo || mSong.isHeSheng || replace_seg != null) && (startLine > 0 || endLine > 0)) {
			ULog.d("RecordMusicFragment", "lyricLines:oldStartLine=" + startLine + ",oldEndLine=" + endLine);
			int[] lines = getRealLinesByTime(startTime, endTime);
			ULog.d("RecordMusicFragment", "lyricLines:realStartLine=" + lines[0] + ",realEndLine=" + lines[1]);
			if (lines[0] != -1 && lines[1] != -1) {
				startLine = lines[0];
				endLine = lines[1];
				ULog.d("RecordMusicFragment", "lyricLines:newStartLine=" + startLine + ",newEndLine=" + endLine);
			}
			// mLyricView must be a KalaOKLyricView or a LyricView. Any other LyricRender fails
			// this cast.
			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
			} else {
				((LyricView) mLyricView).resetLyci(startLine, endLine);
			}
			LyricController.getInstance().updateByTime(startTime, !isLowLatency);
		}
	}

	private void setError(String error) {
		if (mLyricView != null) {
			ULog.d("RecordMusicFragment", error);
			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).setError(error);
			} else {
				((LyricView) mLyricView).setError(error);
			}
			((View) mLyricView).postInvalidate();
		}
	}

	private void bindLyricRender() {
		// When recording has started and this is not a re-record, mLyricView keeps its current
		// render.
		if (isReRecord) {// 重录、合唱回听、补录
			mLyricView = isVideo() ? two_line_lyricview : recordmusic_lyricsview_lyric;
		} else if (!isStarted()) {// 未唱之前
			mLyricView = recordmusic_lyricsview_lyric;
		}
		if (mLyricView == null)
			return;

		LyricController.getInstance()
				.onLyricChangge(LyricManager.getInstance().getCurrentLyric());
		// Renders are cleared first, so only the newly bound view receives lyric updates.
		LyricController.getInstance().clearRender();
		LyricController.getInstance().addRender(mLyricView);
		LyricController.getInstance().updateByTime(startTime, !isLowLatency);

		if (replace_seg != null) {
			updateVoiceOrVideoUI(true);
		}

		// 重新唱了以后，去掉渐变色效果
		if (isReRecord && !isVideo()) {
			recordmusic_lyricsview_lyric.setFade(true);
		}

		((View) mLyricView).postInvalidate();

		// Lyric padding and touch are set 500 ms after binding. Harmony songs then auto-start
		// after another 1000 ms. Other songs auto-start only for a trial (shichang) or a replace
		// segment.
		mHandler.postDelayed(() -> {
			// 歌词高度
			recordmusic_lyricsview_lyric.setBtmPad(isStarted());
			recordmusic_lyricsview_lyric.setCanTouch(isStarted());
			LyricController.getInstance().updateByTime(startTime, !isLowLatency);

			if (mSong != null && mSong.isHeSheng && !is_shichang) {
				// 合声，直接开始录
				mHandler.postDelayed(() -> {
					// This delayed start can arrive after a manual start. Checking isStarted here
					// keeps recording from starting twice.
					if (isStarted) {
						return;
					}
					isStarted = true;
					// A replace segment goes through the countdown path (non-zero startType).
					// Otherwise recording restarts at once.
					startRecord(replace_seg != null ? 5 : 0);
				}, 1000);
			} else if ((is_shichang || replace_seg != null) && !isStarted()) {
				// The 100 ms wait lets the popup finish initialising before its controls are
				// updated.
				mHandler.postDelayed(() -> {
					// PopupWindow需要初始化，更新控制条UI
					updateVoiceOrVideoUI(true);

					// Recording starts only if the permission check passes. Otherwise nothing
					// further happens here.
					if (checkPermission(false, new RequestPermissionUtils.PermissionListener() {
						@Override
						public void onPermissionGranted() {
							startBtnClick();
						}

						@Override
						public void onPermissionDenied() {
						}
					})) {
						startBtnClick();
					}
				}, 100);
			}

		}, 500);

		if (replace_seg != null && !isReRecord && !isStarted() && (mSong.is_invite || mSong.is_hechang)) {
			initSingerIcon1();
		}
	}
    private HeadsetPlugReceiver headsetPlugReceiver;

    private void checkVideoPermission() {

        // 没有录视频的权限,记录一下录的音频
        if (!RequestPermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            // Writing "a" here is what getMediaType later reads for songs whose media type is not
            // video, so a session without camera permission is set up as audio; commit() writes
            // before the next read.
            getContext().getSharedPreferences("temp", Context.MODE_PRIVATE).edit().putString("lastMediaType", "a").commit();
        }
    }

    /**
     * Runs initRecordStatus first, then may replace the status. Hepai forces VideoInvite_VideoHe.
     * A front MV remaps only the two solo statuses. Add-video and re-record keep what
     * initRecordStatus chose.
     */
    private void initSongStatus(Song song) {
        initRecordStatus(song);
        mRecordSongStatus.isHeSheng = mSong.isHeSheng;
        if (!mSong.isHeSheng) {
            if (isAddVideo || isReRecord) {
                //补视频和重录，不需要显示画中画
            } else {
                if (is_hepai) {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                } else {
                    ARecordBean recordBean = RecordShareObjects.getInstance().getRecordBean();
                    if (recordBean != null && recordBean.isFrontMv()) {
                        switch (mRecordSongStatus) {
                            case AudioOne_AudioOne:
                                mRecordSongStatus = RecordSongStatus.AudioOne_Audio_MV;
                                break;
                            case AudioOne_VideoOne:
                                mRecordSongStatus = RecordSongStatus.AudioOne_Video_MV;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        updateHeChangLine();
    }

    private void initRecordStatus(Song song) {
        ULog.d("RecordMusicFragment", "initRecordStatus:" + isReRecord);
        ULog.d("RecordMusicFragment", "initRecordStatus.is_hechang:" + song.is_hechang);
        ULog.d("RecordMusicFragment", "initRecordStatus.is_invite:" + song.is_invite);
        ULog.d("RecordMusicFragment", "initRecordStatus.song.getMediaType():" + song.getMediaType());
        // A HeSheng song is always treated as a re-record, so its cut times and line range come
        // from mSong rather than replace_seg.
        if (song.isHeSheng) {
            isReRecord = true;
        }

        if (isReRecord) {
            lyricContent = mSong.lyricContent;
            startTime = mSong.cut_start_time;
            endTime = mSong.cut_end_time;
            startLine = mSong.startLine;
            endLine = mSong.endLine;

            // 合唱，接唱，和声作品不显示接歌开关
            if (song.is_invite || song.is_hechang) {
                container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            } else if (!isShowJieGe) {
                container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            }

            if (song.is_hechang) {
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
                } else if (song.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
                } else {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                }
                // This return, and the ones for invite songs, skip checkRecordLyricView and the
                // status log below; only solo songs reach them.
                return;
            } else if (song.is_invite) {
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
                } else {
                    mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                }
                return;
            } else {
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
                } else {
                    mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
                }
            }
        } else {
            // With no replace_seg, a solo song's media type is overwritten from getMediaType, and
            // invite or hechang songs take their cut times from the song. With a replace_seg, both
            // are kept as they are.
            if (replace_seg == null) {
                String mediaType = getMediaType();
                if (!mSong.is_invite && !mSong.is_hechang) {
                    if (mediaType.equals("v")) {
                        song.setMediaType(WeiBo.MediaType.Video);
                    } else {
                        song.setMediaType(WeiBo.MediaType.Audio);
                    }
                }
            }
            if (song.is_hechang) {

                if (replace_seg == null) {
                    startTime = song.cut_start_time;
                    endTime = song.cut_end_time;
                }

                // 根据类型进行区分
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
                } else {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                }
                return;

            } else if (song.is_invite) {

                if (replace_seg == null) {
                    startTime = song.cut_start_time;
                    endTime = song.cut_end_time;
                }

                // 根据类型进行区分
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    // While adding video to an audio invite, AudioOne_VideoInvite is chosen
                    // instead of AudioInvite_AudioHe, so no picture-in-picture is shown.
                    if (isAddVideo) { //补视频中，邀请的是音频，不需要画中画
                        mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                    } else {
                        mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
                    }
                } else if (song.getMediaType() == WeiBo.MediaType.Video) {
                    if (isAddVideo) { //补视频中，邀请的是视频，不需要画中画
                        mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                    } else {
                        mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                    }
                } else {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
                }
                return;
            } else {
                if (song.getMediaType() == WeiBo.MediaType.Video) {
                    mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
                } else {
                    if (isAddVideo) {
                        mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
                    } else {
                        mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
                    }
                }
            }
        }
        ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());
        checkRecordLyricView();
    }

    private String getMediaType() {
        boolean isLocalVideo = ((RecordFragmentActivity) getActivity()).isARecord();
        String mediaType = "v";
        if (isLocalVideo) {
            mediaType = ((RecordFragmentActivity) getActivity()).getARecordBean().isIsvideo() ? "v" : "a";
        } else {
            boolean isVideoMedia = mSong.getMediaType().isVideo();
            SharedPreferences sharedPreferences = isVideoMedia ? null : getContext().getSharedPreferences("temp", Context.MODE_PRIVATE);
            // A missing key yields "", which is not "v", so initRecordStatus sets the song to
            // Audio. The "v" default above is always overwritten by one of the two branches.
            mediaType = isVideoMedia ? "v" : sharedPreferences.getString("lastMediaType", "");
        }
        ULog.d("RecordMusicFragment", "lastMediaType fetch:" + mediaType);

        return mediaType;
    }

    private void updateBtn() {
        // Posting message 6001 defers the button update until mHandler processes it.
        mHandler.obtainMessage(6001).sendToTarget();
    }

    private void initEigenFile(Song song) {
        // Created only once; later songs do not change the uid, userId or fcid stored here.
        if (mEigenFile == null) {
            mEigenFile = new Song();
            mEigenFile.uid = song.uid;
            mEigenFile.userId = song.userId;
            mEigenFile.fcid = song.fcid;
        }
    }

    private void downloadEigenFile(Song song) {
        if (mSong == null) {
            return;
        }
        initEigenFile(song);

        // URL priority is mSong.eigenFileUrl, then uploadEigenFile, else a download. The
        // downloaded URL is copied back to mSong so later calls take the first branch.
        if (!TextUtils.isEmpty(mSong.eigenFileUrl)) {
            mEigenFile.eigenFileUrl = mSong.eigenFileUrl;
        } else if (!TextUtils.isEmpty(mSong.uploadEigenFile)) {
            mEigenFile.eigenFileUrl = mSong.uploadEigenFile;
        } else {
            mEigenFile.downloadEigen();
            mSong.eigenFileUrl = mEigenFile.eigenFileUrl;
            ULog.d("SongStudio", "downloadEigenFile: " + mEigenFile.eigenFileUrl);
        }
    }

    private void showFinishPopupWindow(){
        mFinishDialog = MMAlert.showMyAlertDialog(getActivity(), getString(R.string.wan_cheng), getString(R.string.alert_record_end), R.string.wan_cheng, R.string.cancel, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    // 102 is the confirm button and stops the recording; any other button resumes
                    // it.
                    case 102:
                        RecordFragmentActivity.addTimeEvent(getActivity(),new TimeEvent("si_record","finish","stop"));
                        stopRecord();
                        RecordRecoder.on_recording_complete(getContext(), isVideo(), true);
                        break;
                    default:
                        if (getActivity() == null) return;
                        RecordFragmentActivity.addTimeEvent(getActivity(),new TimeEvent("si_record","finish","cancel"));
                        resumeRecord();
                        RecordRecoder.on_recording_complete(getContext(), isVideo(), false);
                        break;
                }
            }
        });
        // Back or outside-touch cancel resumes like the cancel button but does not report
        // on_recording_complete.
        mFinishDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ULog.d("RecordMusicFragment", "showFinishPopupWindow");
                RecordFragmentActivity.addTimeEvent(getActivity(),new TimeEvent("si_record","finish","cancel"));
                resumeRecord();
            }
        });
        // The dialog pauses recording with seeking disabled. Either dialog button or cancelling it
        // is expected to end the pause, by stopping or resuming.
        pauseRecord(false);
    }

    public void pauseRecord(boolean isResume) {
        isCanSeek = isResume;
        ULog.d("RecordMusicFragment", "pauseRecord");
        // Pausing only acts when the studio status is 3. isCanSeek is still set from the argument
        // even when nothing is paused.
        if (mSongStudio != null && mSongStudio.status == 3) {
            View btn = container.findViewById(R.id.record_btn_stop);
            // The selected state of the stop button marks the paused UI, so repeated pauses do not
            // redo the button and status changes.
            if (!btn.isSelected()) {
                btn.setSelected(true);
                TextView tv = (TextView) btn;
                Drawable drawable = getResources().getDrawable(R.drawable.record_btn_start);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv.setCompoundDrawables(null, drawable, null, null);
                tv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
                tv.setText("开始");

                View statusText = container.findViewById(R.id.record_status);
                if (statusText != null)
                    ((TextView) statusText).setText("暂停中");
                View statusIcon = container.findViewById(R.id.record_status_icon);
                if (statusIcon != null)
                    ((ImageView) statusIcon).setImageResource(R.drawable.icon_record_status_stop);
            }
            pauseLyric();
            mSongStudio.pause();
            if (mScoreView != null)
                mScoreView.pause();
            if (glVideoInput != null) {
                glVideoInput.pause();
            }
        }
    }

    private void resumeRecordUI() {
        View btn = container.findViewById(R.id.record_btn_stop);
        // Mirrors pauseRecord: the UI is changed only if the button is still in its paused,
        // selected state.
        if (btn.isSelected()) {
            btn.setSelected(false);
            TextView tv = (TextView) btn;
            Drawable drawable = getResources().getDrawable(R.drawable.record_btn_stop);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, drawable, null, null);
            tv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
            tv.setText("暂停");
            ULog.d("RecordMusicFragment", "resumeRecordUI.isHeSheng:" + mSong.isHeSheng);

            View statusText = container.findViewById(R.id.record_status);
            if (statusText != null)
                ((TextView) statusText).setText(mSong.isHeSheng ? "录制和声中" : "录制中");
            View statusIcon = container.findViewById(R.id.record_status_icon);
            if (statusIcon != null)
                ((ImageView) statusIcon).setImageResource(R.drawable.icon_recording_status);
        }
    }

    private void resumeSongStudio() {
        if (mSongStudio != null) {
            if (isLowLatency() && !isVideo()) {
                // Low-latency audio-only resume seeks to the current playback position before
                // resuming. When startLine is not -1 the position is shifted by startTime minus
                // OFFSET_TIME, e.g. playback 5000 with startTime 30000 adds 30000 minus
                // OFFSET_TIME.
                int time = (int) mSongStudio.getCurrentPlaybackTime();
                if (startLine != -1 && !mSong.isHeSheng) {//重录或者导入
                    time = (int) (time + (startTime - KShareApplication.OFFSET_TIME));
                }
                double perc = ajustTime(time);
                mSongStudio.seekToTime(perc, 0L);  // 重录/切歌，需要seek到开唱时间
                mSongStudio.resume();
            } else
                mSongStudio.resume();
            playLyric();
        }
    }

    /**
     * Always re-enables seeking, whichever path is taken.
     */
    private void resumeRecord(boolean isFirst) {
        isCanSeek = true;
        // isFirst only switches the UI to recording; the studio, lyrics and score view are left
        // untouched.
        if (isFirst) // 已经开始走这运行这
            resumeRecordUI();
        else {
            // A video session with status 4 restarts through the 5-unit countdown instead of
            // resuming the studio directly.
            if (isVideo() && mSongStudio != null && mSongStudio.status == 4) {
                timerBeginRecord(true, 5);
            } else {
                resumeSongStudio();
                resumeRecordUI();
                if (mScoreView != null)
                    mScoreView.play();
            }
        }
    }

    protected void resumeRecord() {
        ULog.d("RecordMusicFragment", "resumeRecord");
        resumeRecord(false);
    }

    private void registerGiveUpReceive() {
        // The null check prevents registering twice. Unregister must run on the same activity, and
        // it clears the field so the receiver can be registered again.
        if (mGiveUpReceiver == null) {
            mGiveUpReceiver = new RecorderGiveUpReceiver();
            IntentFilter filter = new IntentFilter();

            filter.addAction("record_give_up_show");
            filter.addAction("record_give_up_cannel");
            filter.addAction(EffectFragment.class.getSimpleName());

            getActivity().registerReceiver(mGiveUpReceiver, filter);
        }
    }

    private void unregisterGiveUpReceive() {
        if (mGiveUpReceiver != null) {
            getActivity().unregisterReceiver(mGiveUpReceiver);
            mGiveUpReceiver = null;
        }
    }

    private void initHeadSetReceive() {
        if (headsetPlugReceiver == null) {
            headsetPlugReceiver = new HeadsetPlugReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.HEADSET_PLUG");
            getActivity().registerReceiver(headsetPlugReceiver, filter);
            ULog.d("RecordMusicFragment", "registerReceiver");
        }
    }

    private void unregisterReceiver() {
        if (headsetPlugReceiver != null) {
            getActivity().unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
    }

    private void changeHeadStatus(boolean isSound, boolean type, boolean headPhone) {
        int img = isSound ? R.drawable.echo_select : R.drawable.echo_unselect;
        PreferencesUtils.loadPrefInt(getActivity(), "show_echo_tips", 0);

        // The echo icon resource goes in arg1 and is applied when mHandler handles message 6006.
        mHandler.obtainMessage(6006, img, 0).sendToTarget();

        if (mSongStudio != null) {
            if (isSound) {
                if (type) {
                    String msg = getString(R.string.open_echo);
                    mHandler.obtainMessage(6007, TOASTTIP_LONG, 0, msg).sendToTarget();
                }
            } else {
                // The no-headset tip appears only when no headphone was already connected and this
                // is not the first status change, and only in low-latency or echo-self mode.
                if (!isHeadPhone && !isFirstChangeHeadStatus) {//原本没有戴上耳机
                    if (isLowLatency || RecordParams.getInstance().isEchoSelf()) {
                        if(isBluetoothConnect()) {//蓝牙耳机提示
                            long time = SharedPreferencesUtil.getShowBluetoothTimes(getContext());
                            // 1000 * 60 * 60 * 24 = 86,400,000 ms. The bluetooth tip shows at most
                            // once per day, and the timestamp is saved only when the tip is shown.
                            if(System.currentTimeMillis() - time > 1000 * 60 * 60 * 24) { //1天显示一次
                                String msg = getString(R.string.echo_tips_bluetooth);
                                mHandler.obtainMessage(6007, TOASTTIP_LONG, 0, msg).sendToTarget();
                                SharedPreferencesUtil.setShowBluetoothTimes(getContext(), System.currentTimeMillis());
                            }
                        } else {
                            String msg = getString(R.string.echo_tips_no_head);
                            mHandler.obtainMessage(6007, TOASTTIP_LONG, 0, msg).sendToTarget();
                        }
                    }
                } else {
                    if (type && headPhone) {
                        String msg = getString(R.string.close_echo);
                        mHandler.obtainMessage(6007, TOASTTIP_LONG, 0, msg).sendToTarget();
                    }
                }
            }
            // The first-change flag is cleared only once a studio exists, so calls made before
            // that keep the first-change behaviour.
            isFirstChangeHeadStatus = false;
        }

        //更新耳机弹窗按钮
        if (tongingPopupWindow != null) {
            tongingPopupWindow.initEcho();
        }
    }

    private void showHeadsetTip(String msg, long sencond) {
        if (headsetNoticeView != null) {
            headsetNoticeView.setText(msg);
            headsetNoticeView.setVisibility(View.VISIBLE);
            // Removing the pending hide first restarts the timer on each new tip instead of
            // stacking hides. The delay is passed straight to postDelayed, so it is in
            // milliseconds.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, sencond);
        }
    }

    private void showEchoTip(String msg, long sencond) {
        // The duration travels as int in arg1; values beyond int range are truncated.
        mHandler.obtainMessage(6005, (int) sencond, 0, msg).sendToTarget();
    }

    private void showCloseEchoTip() {
        mHandler.obtainMessage(6011).sendToTarget();
    }

    private void updateCloseEchoTip(boolean showEnd) {
        if (closeEchoBtnTipView == null)
            return;
        if (showEnd) {
            closeEchoBtnTipView.setImageResource(R.drawable.close_echo_btn_tip_two);
        } else {
            closeEchoBtnTipView.setImageResource(R.drawable.close_echo_btn_tip_one);
        }
    }

    /**
     * 库抛出异常
     */
    private void recordingException(AudioNodeMic.RecordErrorException type) {
        // A null error is reported as MIC_REUSEED. Values not listed in the switch send no
        // message.
        if (type == null) {
            type = AudioNodeMic.RecordErrorException.MIC_REUSEED;
        }
        switch (type) {
            case MIC_NOT_ALLOW:
                mHandler.sendEmptyMessage(STATUS_ERROR_NOT_ALLOW);
                break;
            case MIC_REUSEED:
                mHandler.sendEmptyMessage(STATUS_ERROR_USED);
                break;
            case MIC_ERROR:
                mHandler.sendEmptyMessage(STATUS_ERROR_MIC_INIT);
                break;
        }
    }


	// 拖动歌词相关
	private LinearLayout ll_main;
	private TextView tv_top;
	private TextView tv_bottom;
	private List<String> mList_Song;// 歌词每行的文字
	private boolean isUp;
	private boolean isDown;
	private int minHeight;// 上下两个块的最小距离

	Handler mHandler_Intercept;

	@Override
	public boolean isVideo() {
		// This is never video while a replace segment is set or is_shichang is true.
		return super.isVideo() && replace_seg == null && !is_shichang;
	}

	// 根据是否为视频调整底部红框的右边距
	private void checkRLBottom() {

		// The margins are left alone while recording has started.
		if (isStarted) {
			return;
		}
		// 拖拽歌词功能未开启就不需要处理位置
		if (recordmusic_lyricsview_lyric.isDragEnabled()) {
			View view = rl_bottom.findViewById(cn.symetix.gallavia.R.id.tv_bottom);
			// In video mode the bottom box keeps 60dp clear on the right and its label has no
			// margin. Otherwise the label alone gets 12dp.
			if (isVideo()) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rl_bottom
						.getLayoutParams();

				lp.rightMargin = DisplayUtils.dip2px(getContext(), 60.0F);
				rl_bottom.setLayoutParams(lp);
				ViewGroup.MarginLayoutParams lp_b = (ViewGroup.MarginLayoutParams) view
						.getLayoutParams();
				lp_b.rightMargin = 0;
				view.setLayoutParams(lp_b);
			} else {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rl_bottom
						.getLayoutParams();
				lp.rightMargin = 0;
				rl_bottom.setLayoutParams(lp);
				ViewGroup.MarginLayoutParams lp_b = (ViewGroup.MarginLayoutParams) view
						.getLayoutParams();
				lp_b.rightMargin = DisplayUtils.dip2px(getContext(), 12.0F);
				view.setLayoutParams(lp_b);
			}
		}
	}

	private void showInterceptSongView() {
		// Local songs and a missing song both stop here.
		if (mSong == null || mSong.isLocal) {
			ToastUtils.show(getActivity(), "本地歌曲不支持此功能");
			return;
		}
		List<LyricHelper.LyricSentence> list = recordmusic_lyricsview_lyric
				.getAllRealSentences();
		// A null sentence list means the lyrics are not loaded yet.
		if (list == null) {
			ToastUtils.show(getActivity(), "歌词还没有下载完");
			return;
		}

		// Recording is paused before the range view opens.
		if (isStarted()) {
			pauseRecord(true);
		}
		recordmusic_lyricsview_lyric.enableDrag(false);

		// 初始化一些预览用的控件
		initInterceptSongView();
		// 初始化一些预览的数据
		initInterceptSongData(list);

	}

	/**
	 * @Title: initInterceptSongView
	 * @Description: 初始化一些预览用的控件
	 */
	private void initInterceptSongView() {
		// The views are taken once from the lyric view and reused afterwards.
		if (sc == null) {
			sc = recordmusic_lyricsview_lyric;
		}
		if (ll_main == null) {
			ll_main = recordmusic_lyricsview_lyric.getLinearLayout();
		}
		if (rl_top == null) {
			rl_top = recordmusic_lyricsview_lyric.rl_top;
		}
		if (tv_top == null) {
			tv_top = recordmusic_lyricsview_lyric.tv_top;
		}

		if (rl_bottom == null) {
			rl_bottom = recordmusic_lyricsview_lyric.rl_bottom;
		}
		if (tv_bottom == null) {
			tv_bottom = recordmusic_lyricsview_lyric.tv_bottom;
		}
		iv_toogle_loop.setOnClickListener(this);
	}

	/**
	 * 关闭拖拽歌词
	 */
	public void closeInterceptSongView(boolean ct) {
		recordmusic_lyricsview_lyric.enableDrag(false);
		// Only when ct is true is the range reset to -1. Otherwise the previous lines stay.
		if (ct) {
			startLine = -1;
			endLine = -1;
		}
		setItemTextColor();
	}

	/**
	 * @Title: getBottomLimit
	 * @Description: 底层可拉动的极限位置
	 */
	int getBottomLimit() {
		// 最后一行歌词的下沿位置
		int height = recordmusic_lyricsview_lyric.lineHeight;
		int count = ll_main.getChildCount();
		if (count == 0) {
			return 0;
		}
		int height1 = rl_bottom.getHeight();
		int baseline = DragLyricView.baseline;
		// The lower edge of the last lyric row. It is 0 when no rows exist.
		return (int) ll_main.getChildAt(count - 1).getY() + height;
	}

	/**
	 * 顶部可拉动的极限位置
	 */
	int getTopLimit() {
		int y = getBottomLimit() - recordmusic_lyricsview_lyric.lineHeight;
		// One row above the bottom limit, never negative.
		return y < 0 ? 0 : y;
	}

	public ClimaxSegment getClimaxSegment() {
		return ((RecordFragmentActivity) getActivity()).getClimaxSegment();
	}

	/**
	 * @Title: initInterceptSongData
	 * @Description: 初始化一些预览的数据
	 */
	private void initInterceptSongData(List<LyricHelper.LyricSentence> list) {
		// The list and the box positions are set only on the first open. Opening again keeps the
		// range the user chose.
		if (mList_Song.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				mList_Song.add(list.get(i).getContent());
			}

			ClimaxSegment seg = ((RecordFragmentActivity) getActivity())
					.getClimaxSegment();
			int top = 0;
			// The default range is rows 0 to 3. The bottom box sits below its last row: with
			// lineHeight 80 it is at 80 * 4 = 320.
			int bottom = 3;
			if (seg != null && seg.beginLine > 0 && seg.endLine > 0) {
				int lines[] = getRealLines(seg.beginLine, seg.endLine);
				// A -1 from getRealLines means that climax line has no matching lyric row, and the
				// default range is kept.
				if (lines[0] != -1 && lines[1] != -1) {
					top = lines[0];
					bottom = lines[1];
				}
			}

			rl_top.setY(recordmusic_lyricsview_lyric.lineHeight * top);
			rl_bottom.setY(recordmusic_lyricsview_lyric.lineHeight
					* (bottom + 1));
			recordmusic_lyricsview_lyric.scrollTo(0,
					recordmusic_lyricsview_lyric.lineHeight * top);
		}

		tv_top.setOnTouchListener(new View.OnTouchListener() {
			float lastY = 0;
			int limit_t;
			int limit_b;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The ScrollView may intercept again only on ACTION_UP. Otherwise it would take
				// over the vertical drag and scroll the lyrics.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					sc.requestDisallowInterceptTouchEvent(false);
				} else {
					sc.requestDisallowInterceptTouchEvent(true);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					int location[] = new int[2];
					recordmusic_lyricsview_lyric.getLocationOnScreen(location);
					// limit_t and limit_b are screen coordinates 40dp below the top and 10dp above
					// the bottom of the lyric view. Going past them posts a message every 20ms to
					// auto-scroll instead of moving the box.
					limit_t = location[1] + UIUtil.getInstance().dp2px(40.0F);
					limit_b = location[1] + recordmusic_lyricsview_lyric.getHeight()
							- UIUtil.getInstance().dp2px(10.0F);
					break;
				case MotionEvent.ACTION_MOVE:
					// 如果到顶部了就不需要了想上移动了
					if (rl_top.getY() + rl_top.getHeight() / 2 > getTopLimit()) {
						break;
					}
					float v = rl_top.getY() + (event.getRawY() - lastY);
					if (event.getRawY() - lastY >= 0) {// 向下移动
						isUp = false;
						// 截取区域大于最小高度时，只移动顶部
						if (rl_bottom.getY() - rl_top.getY() > minHeight) {
							if (event.getRawY() >= limit_b) {// 当超过线时，自动向下滚动一行
								isDown = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(4,
										20);

							} else {
								isDown = false;
								rl_top.setY(v);
								setItemTextColor((int) rl_top.getY(),
										(int) rl_bottom.getY());
							}
							// 截取区域已是最小高度，则整体下移
						} else {
							// 如果当前已经到屏幕最底部，且手指还在往下拖动，则自动下滚一行
							if (event.getRawY() > limit_b) {
								isDown = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(6,
										20);
							} else {
								isDown = false;
								// 当前截取的底部距离未超过歌词的总高度时，才能滑动
								if (v + minHeight <= ll_main.getMeasuredHeight()) {
									rl_top.setY(v);
									rl_bottom.setY(v + minHeight);
									setItemTextColor((int) rl_top.getY(),
											(int) rl_bottom.getY());
								}
							}
						}
					} else {// 向上移动
						isDown = false;
						// 手指超过上边界时，自动向上滚动一行
						if (rl_top.getY() > 0 && lastY < limit_t) {
							isUp = true;
							mHandler_Intercept.removeCallbacksAndMessages(null);
							mHandler_Intercept.sendEmptyMessageDelayed(5, 20);
						} else if (rl_top.getY() > 0 && v >= 0) {
							isUp = false;
							rl_top.setY(v);
							setItemTextColor((int) rl_top.getY(),
									(int) rl_bottom.getY());
						}
					}
					// The offset is taken from the last event, so each move applies only the new
					// distance.
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					isUp = false;
					isDown = false;
					mHandler_Intercept.removeCallbacksAndMessages(null);
					lastY = event.getRawY();
					// When the finger lifts, both boxes snap to whole rows.
					setLoactionY();
					break;

			}

				return true;
			}
		});

		tv_bottom.setOnTouchListener(new View.OnTouchListener() {
			float lastY = 0;
			int limit_t;
			int limit_b;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					sc.requestDisallowInterceptTouchEvent(false);
				} else {
					sc.requestDisallowInterceptTouchEvent(true);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					int location[] = new int[2];
					recordmusic_lyricsview_lyric.getLocationOnScreen(location);
					limit_t = location[1] + UIUtil.getInstance().dp2px(40.0F);
					limit_b = location[1] + recordmusic_lyricsview_lyric.getHeight()
							- UIUtil.getInstance().dp2px(10.0F);
					break;
				case MotionEvent.ACTION_MOVE:
					// 如果到底部了就不需要了想下移动了
					if (rl_bottom.getY() + rl_bottom.getHeight() / 2 > getBottomLimit()) {
						break;
					}
					float v = rl_bottom.getY() + (event.getRawY() - lastY);
					if (event.getRawY() - lastY >= 0) {// 向下移动
						isUp = false;
						// 手指超过下边界时，自动向下滚动一行
						if (lastY > limit_b) {
							isDown = true;
							mHandler_Intercept.removeCallbacksAndMessages(null);
							mHandler_Intercept.sendEmptyMessageDelayed(1, 20);
						} else {
							isDown = false;
							rl_bottom.setY(v);
							setItemTextColor((int) rl_top.getY(),
									(int) rl_bottom.getY());
						}
					} else {// 向上移动
						isDown = false;
						// 当前截取的大于最小高度，只移动底部
						if (rl_bottom.getY() - rl_top.getY() > minHeight) {
							// 当超过线时，自动向上滚动一行
							if (lastY <= limit_t) {
								isUp = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(2,
										20);
							} else {
								isUp = false;
								rl_bottom.setY(v);
								setItemTextColor((int) rl_top.getY(),
										(int) rl_bottom.getY());
							}
						} else {
							// 手指接近顶部且还在往上拖动，则自动上滚一行
							if (lastY <= minHeight * 2 + 100
									+ UIUtil.getInstance().dpTopx(60.0f)) {
								isUp = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(3,
										20);
							} else {
								// 截取的顶部不会超出歌词顶部时，整体上移
								if (v - minHeight >= 0) {
									rl_bottom.setY(v);
									rl_top.setY(v - minHeight);
									setItemTextColor((int) rl_top.getY(),
											(int) rl_bottom.getY());
								}
							}
						}
					}
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					isUp = false;
					isDown = false;
					mHandler_Intercept.removeCallbacksAndMessages(null);
					lastY = event.getRawY();
					setLoactionY();
					break;

			}

				return true;
			}
		});
	}

	/**
	 * @Title: setLoactionY
	 * @Description: 手指抬起时，红框移到一个整行位置上
	 */
	private void setLoactionY() {
		if (rl_top == null || rl_bottom == null || ll_main == null) {
			return;
		}
		int top_h = rl_top.getHeight();
		int bottom_h = rl_bottom.getHeight();
		int padding = ll_main.getPaddingTop();
		int baseline = DragLyricView.baseline;
		int lineHeight = recordmusic_lyricsview_lyric.lineHeight;
		int top = (int) rl_top.getY();
		int bottom = (int) rl_bottom.getY();
		int count = ll_main.getChildCount();

		// Snaps the top box to a row, rounding up once it is within a quarter row of the next.
		// With lineHeight 80 and top 65, (65 + 20) / 80 = 1, so row 1.
		int index = (top + lineHeight / 4) / lineHeight;
		int index2 = bottom / lineHeight;
		// A bottom row at or above the top row would leave an empty range, so the bottom is forced
		// to the row after the top.
		boolean isSpacing = index >= index2;
		// 这个其实是需要向下滚，注意中间会空出行来，但是实际上有可能并没有走完一整行高度，所以要比较一下距离
		if (isSpacing) {
			index2 = index + 1;
		}
		if (minHeight < 0) {
			minHeight = lineHeight;
		}
		// The top row is clamped to the last child, so a range that starts past the end still maps
		// to a real row.
		index = index >= count ? count - 1 : index;
		int v_top = (int) ll_main.getChildAt(index).getY() - bottom_h / 2
				- baseline / 2;
		int v_bottom = (int) ll_main.getChildAt(index2 >= count ? count - 1 : index2).getY()
				- bottom_h / 2 - baseline / 2;

		// 底部超过一行的一半，或已越过最后一行时，多截取一行
		boolean needAdd = !isSpacing
				&& (index2 >= count || bottom % lineHeight > lineHeight / 2);
		if (needAdd) {
			v_bottom += lineHeight;
		}
		int bottom_limit = getBottomLimit();
		v_bottom = v_bottom > bottom_limit ? bottom_limit : v_bottom;

		v_top = v_top < 0 ? 0 : v_top;
		v_bottom = v_bottom <= v_top ? (v_top + lineHeight) : v_bottom;

		rl_top.setY(v_top);
		rl_bottom.setY(v_bottom);
		setItemTextColor(v_top, v_bottom);
	}

	/**
	 * @Title: setItemTextColor
	 * @Description: 更改落入截取区域的歌词颜色
	 */
	private void setItemTextColor() {
		if (rl_top == null || rl_bottom == null) {
			return;
		}
		if (!recordmusic_lyricsview_lyric.isDragEnabled()) {
			setItemTextColor(Integer.MAX_VALUE, Integer.MIN_VALUE);
		}
		// 获取顶部距离
		else {
			setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
		}
	}

	/**
	 * @Title: setItemTextColor
	 * @Description: 更改落入截取区域的歌词颜色，区域取自两个红框当前的位置
	 */
	private void setItemTextColor(int top_, int bottom_) {
		int top_h = rl_top.getHeight();
		int bottom_h = rl_bottom.getHeight();
		int padding = ll_main.getPaddingTop();
		int baseline = DragLyricView.baseline;
		int lineHeight = recordmusic_lyricsview_lyric.lineHeight;
		// A row counts as selected when its vertical centre lies between the centres of the two
		// boxes.
		int top = (int) rl_top.getY() + top_h / 2;
		int bottom = (int) rl_bottom.getY() + bottom_h / 2;
		int count = ll_main.getChildCount();

		int index = -1;
		int index2 = -1;
		// A hidden top box pushes the top to MAX_VALUE, so no row is selected.
		if (rl_top.getVisibility() != View.VISIBLE) {
			top = Integer.MAX_VALUE;
		}

		// 根据当前两个块的位置获取选中的歌词行
		for (int i = 0; i < count; i++) {
			TextView child = (TextView) ll_main.getChildAt(i);
			float y = child.getY();
			float percent = (y + (child.getHeight() + y - y) / 2);
			// 在这个区间的，都是选中该歌词的
			if (top <= percent && bottom >= percent) {
				index = index < 0 ? i : index;
				index2 = index2 < i ? i : index2;
				child.setTextColor(Color.parseColor("#fe466e"));
			} else {
				child.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		// startLine and endLine stay -1 when no row centre falls inside the boxes.
		if (index2 >= 0 && index >= 0 && index > index2) {
			index2 = index;
		}
		// 拖拽歌词功能未开启就不需要处理位置
		if (recordmusic_lyricsview_lyric.isDragEnabled()) {
			startLine = index;
			endLine = index2;
		}
	}
	
	private void updateNoteValue() {
		if (is_hepai) {
			return;
		}
		if (tongingPopupWindow == null) {
			return;
		}
		// Songs without pitch data get the pitch display off, whatever the score view shows.
		if (mSong.hasPitch) {
			tongingPopupWindow.updateNoteValue(true, mScoreView.isVisible());
		} else {
			tongingPopupWindow.updateNoteValue(false, false);
		}
	}
	boolean isBigMvPreview;

	private enum RecordType {
		DuChang, Invite, DaPian, Other
	}

	private MVEdit mvEdit;

	private boolean hasSelectedMv = false;
	private MV mMV;

	/**
	 * 歌词显示与音乐打分按钮启动
	 */
	private void doClickNoteValue() {
		// On hide, the lyrics fade out first. After 500 ms they are moved to the centre while
		// invisible, then faded back in.
		if(mScoreView.isVisible()) {
			mScoreView.hide();
			twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", two_line_lyricview.getAlpha(), 0f));
			two_line_lyricview.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showTwoLineLyricScoreViewCenter();
					twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", two_line_lyricview.getAlpha(), 1f));
				}
			}, 500);
		}else {
			// The score view is not shown while a video is added, but the lyric layout and score
			// recorder still switch.
			if(!isAddVideo) {
				mScoreView.show();
			}
			showTwoLineLyricVideoTop();
			twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", two_line_lyricview.getAlpha(), 1f));
			showScoreRecorder();
		}
	}

	@Override
	public void onNoteState(boolean isHide) {
		doClickNoteValue();
	}

	@Override
	public void onSoundData(int time, float value) {
		// Samples at time 0 are dropped.
		if(time==0) {return;}
		ULog.d("room_hc", "onSoundData playTime:" + time + "-------------音高:" + value);
		// The pitch is truncated, not rounded: 61.8 is stored as 61.
		pitch_list.add(new PitchData1(time, (int)value));
	}

	@Override
	public void onSentenceAchievement(int sentenceindex, GLScoreView.ScoreListener.SentenceAchievement sentenceAchievement, int max_kge,
									  float total_score, int index, float totalScoeNoReward) {
		// Negative indexes and sentence 0 are skipped. pitch_list mixes these sentence entries
		// with PitchData1 samples in arrival order.
		if(index<0 || sentenceindex == 0) {return ;}
		{
			PitchData2 pd2 = new PitchData2(sentenceindex);
			pd2.grade = "none";
			pd2.index = index;
			pd2.continuous_hit_desc = sentenceAchievement==null?"":sentenceAchievement.toShowText();
			// Truncated like the pitch values: 87.9 becomes 87.
			pd2.totalscore = (int)total_score ;
			pitch_list.add(pd2);
		}
	}

	/**
	 * The first match wins, so a status that reports several modes is classified by this order.
	 */
	private RecordType getCurrentType() {
		if(mRecordSongStatus.isDuChange()) {
			return RecordType.DuChang;
		}
		if(mRecordSongStatus.isInvite()) {
			return RecordType.Invite;
		}
		if(mRecordSongStatus.isBigMv()) {
			return RecordType.DaPian;
		}
		return RecordType.Other;
	}

	private void updateReadyUi() {
		RecordType type = getCurrentType();
		boolean isAudio = !mRecordSongStatus.isVideo();

		switch(type) {
		case DuChang:
			record_btn_duchang.setSelected(true);
			record_btn_bigmv.setSelected(false);
			record_btn_hechang.setSelected(false);
            record_btn_song_fragment.setVisibility(View.VISIBLE);
            record_btn_mv_topic.setVisibility(View.GONE);
			container.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
			container.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
			closeBigMvPreview();
			updateVoiceOrVideoUI(isAudio);
			updateVoiceOrVideoStatus(isAudio);
			record_btn_song_fragment.setVisibility(View.VISIBLE);
			record_btn_mv_topic.setVisibility(View.GONE);

			break;
		case Invite:
			record_btn_hechang.setSelected(true);
			record_btn_duchang.setSelected(false);
			record_btn_bigmv.setSelected(false);
			container.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
			container.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
            record_btn_song_fragment.setVisibility(View.GONE);
            record_btn_mv_topic.setVisibility(View.GONE);
			closeBigMvPreview();
			updateVoiceOrVideoUI(isAudio);
			updateVoiceOrVideoStatus(isAudio);
            record_btn_song_fragment.setVisibility(View.GONE);
            record_btn_mv_topic.setVisibility(View.GONE);
			break;
		// DaPian always passes true, skips updateVoiceOrVideoUI and opens the big MV preview
		// instead of closing it.
		case DaPian:
			record_btn_bigmv.setSelected(true);
			record_btn_hechang.setSelected(false);
			record_btn_duchang.setSelected(false);
            record_btn_song_fragment.setVisibility(View.GONE);
            record_btn_mv_topic.setVisibility(View.GONE);
			container.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
			container.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
			updateVoiceOrVideoStatus(true);

            checkAndOpenBigMvPreview();
            record_btn_song_fragment.setVisibility(View.VISIBLE);
            record_btn_mv_topic.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
		checkRecordLyricView();
		checkBtmShadow();
        // Runs after the switch, so it overrides the fragment button for every type.
        if(mSong.mClimaxInfo != null || mSong.isLocal || mSong.isQingChang()) {
            // 高潮、本地、清唱歌曲不显示片段
            record_btn_song_fragment.setVisibility(View.GONE);
        }

		// Segment or duration mode forces true for both updates and hides both buttons, overriding
		// everything set above.
		if(replace_seg != null || is_shichang ) { // 片段视频模式或者是时长模式
			updateVoiceOrVideoUI(true);
			updateVoiceOrVideoStatus(true);

            record_btn_song_fragment.setVisibility(View.GONE);
            record_btn_mv_topic.setVisibility(View.GONE);
        }
		if(isVideo()) {
			checkVideoMerge();
            // Video is initialized only while rec_dy is null. initVideo is posted in both paths,
            // so it runs after the current UI pass.
            if(rec_dy == null) {
                boolean perm =
                        checkPermission(true, new RequestPermissionUtils.PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // 权限申请开启后的回调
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
                        });
                // Without permission the method returns here, so checkBtnTheme is skipped until
                // the grant callback path runs.
                if(!perm){
                    return ;
                }
                hasInitVideo = false;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        initVideo();
                    }
                });
            }
        }
		checkBtnTheme();
	}


	void checkBtnTheme() {
		boolean isVideo = isVideo();
		// The theme button exists only for audio solo recording.
		boolean need = !isVideo && getCurrentType() == RecordType.DuChang;
		if(!need) {
			btn_theme.setVisibility(View.GONE);
			// The visibility checks keep pause and resume from running again when the state has
			// not changed.
			if(theme_video_view.getVisibility()!=View.GONE) {
				theme_video_view.setVisibility(View.GONE);
				theme_video_view.pause();
			}
		}else {
			btn_theme.setVisibility(View.VISIBLE);
			if(theme_video_view.getVisibility()!=View.VISIBLE) {
				theme_video_view.setVisibility(View.VISIBLE);
				theme_video_view.resume();
				// With no theme chosen, the view is shown with setVideo(false).
				if(selected_theme_info == null) {
					theme_video_view.setVideo(false);
				}
			}
		}
	}

	private void checkAndOpenBigMvPreview() {
        ULog.out("CheckBigMv", "checkAndOpenBigMvPreview begin");
		if(!record_btn_bigmv.isSelected() ) {
			return ;
		}
		// Already open: only reapply the stored theme. Running initCocos2dx again would add a
		// second surface callback and call run() a second time.
		if(isBigMvPreview) {
			if(mThemeZip != null) {
				selectBigMvStory(mThemeZip);
			}
			return;
		}
		// The view is made visible before initCocos2dx, and the flag is set only after it, so the
		// early return above never skips initialization.
		bigMvPreviewParent.setVisibility(View.VISIBLE);
		bigMvPreviewView.setVisibility(View.VISIBLE);
		initCocos2dx();
		isBigMvPreview = true;
		if(mThemeZip != null ) {
			selectBigMvStory(mThemeZip);
		}

	}

	private void closeBigMvPreview() {
        if(isBigMvPreview) {
            // The renderer is paused only if it is running. The story and its callback are always
            // torn down while the preview is open.
            if(Cocos2dxRenderer2.isStatusRunning()) {
                Cocos2dxRenderer2.onPause();
            }
            Story.stopStory();
            Story.setCallback(null);
            Cocos2dxHelper.unbindHelperListener();
            bigMvPreviewParent.setVisibility(View.GONE);
            bigMvPreviewView.setVisibility(View.GONE);
        }
		// Cleared even when the preview was never open, so the next checkAndOpenBigMvPreview
		// always starts from scratch.
		isBigMvPreview = false ;
	}

	private void selectBigMvStory(MV.Content.Result.Theme.Zip theme) {
        ULog.out("CheckBigMv", "selectBigMvStory: " + theme);
		if(theme == null) {
			return ;
		}
		// The theme is kept even outside big MV mode, so checkAndOpenBigMvPreview can apply it
		// once that mode is selected.
		mThemeZip = theme;
		if(!mRecordSongStatus.isBigMv()) {
			return ;
		}
		Cocos2dxRenderer2.onResume();
		initStory(theme.id + ".zip");
		startPlay();
	}

	private void initCocos2dx() {
		ULog.d("RecordMusicFragment", "initCocos2dx");
		Cocos2dxHelper.init(KShareApplication.getInstance(), cocos2dxHelperListener);
		bigMvPreviewView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				Cocos2dxRenderer2.bindSurface(surfaceHolder.getSurface());
			}
			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
				Cocos2dxRenderer2.onSurfaceSizeChanged(surfaceHolder.getSurface(), width, height);
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
				Cocos2dxRenderer2.unbindSurface(surfaceHolder.getSurface());
			}
		});
		Cocos2dxRenderer2.run();
		Story.setCallback(new Story.Callback(){
			@Override
			public void onStoryProgress(float curTime, float totalTime) {
			}
			@Override
			public void onStoryCaptureEnd() {
			}
			@Override
			public void onStoryChanged() {
			}
			@Override
			public void onStoryEnd(int reason, int err) {
				// reason 0 means the story ended normally: the preview is restarted from the
				// beginning after 1000 ms, which loops it.
				if(reason == 0){
					storyEnd = true;
					ULog.d("RecordMusicFragment", "story is end " + isVisible());
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							startPlay();
							Cocos2dxRenderer2.onResume();
						}
					}, 1000);

				}
				String errMsg = "";
				// With reason 1, err 0 shows a message and reloads, err 1 shows a message only,
				// and err 2 reloads without a message. Other values do nothing.
				if(reason == 1){
					if(err == 0){
						errMsg = getResources().getString(R.string.parse_source_error);
						reloadMV();
					}else if(err == 1){
						errMsg = getResources().getString(R.string.no_scene);
					}else if(err == 2){
						reloadMV();
					}
				}
				if(!TextUtils.isEmpty(errMsg)){
					Toaster.showShort(getActivity(), errMsg);
				}
			}
		});
		bigMvPreviewView.setVisibility(View.VISIBLE);
	}

	private Cocos2dxHelper.Cocos2dxHelperListener cocos2dxHelperListener;
	private Gson gson;
	private boolean storyEnd;
	private void initStory(String name) {
		ULog.d("RecordMusicFragment", "MVActivity.initStory:" + name + "; duration: " + mSong.mDuration + "; totalTime: " + totalTime);
		// preview is true only for AudioOne_Video_MV, and the uvideo asset below follows this
		// flag.
		if(mRecordSongStatus == RecordSongStatus.AudioOne_Video_MV){
			mvEdit.props.preview = true;
		}else{
			mvEdit.props.preview = false;
		}
		mvEdit.themename = name;
		String videoeditroot = CommonUtil.getMVThemeDir();
		mvEdit.videoeditroot = videoeditroot;
		if(!TextUtils.isEmpty(mSong.lyric_path)){
			mvEdit.lrc = getLyricPath();
		}
		mvEdit.starttime = 0.0f;
		mvEdit.luaencode = "encode";
		mvEdit.async = true;
		// Zero or negative totalTime falls back to the fixed 100000 before the division below.
		if(totalTime>0) {
			mvEdit.duration = totalTime ;
		}
		else {
			mvEdit.duration = 100000;
		}
		// Worked number: totalTime 240000 gives duration 240; with no positive totalTime the
		// fallback 100000 gives 100.
		mvEdit.duration = mvEdit.duration/1000;
		mvEdit.props.title = mSong.name;
		if(Session.getCurrentAccount() != null&&!TextUtils.isEmpty(Session.getCurrentAccount().nickname)){
			mvEdit.props.singer = Session.getCurrentAccount().nickname;
		}else{
			mvEdit.props.singer = null;
		}
		mvEdit.props.lyric_start_time = 0.0f;
		// toast is true only when no theme zip has been stored.
		if(mThemeZip == null){
			mvEdit.props.toast = true;
		}else{
			mvEdit.props.toast = false;
		}
		if(mvEdit.props.preview){
			mvEdit.assets.uvideo = "preview.png";
		}else{
			mvEdit.assets.uvideo = "";
		}
		mvEdit.assets.stinger = videoeditroot + "/" + "stingerpic.png";
		mvEdit.assets.blackpic = videoeditroot + "/" +"blackcoverpic.png";
		mvEdit.assets.transpic = videoeditroot + "/" + "transparentpic.png";
		mvEdit.assets.coverpic = videoeditroot + "/" + "watermaskpic_null.png";
		// Font order: the MV's network font, then the saved font_name if its zip exists in the
		// theme directory, then PingFang_Bold_Thin.zip.
		if(MVActivity.isExistNetFont(mMV)){
			mvEdit.assets.font = mMV.font_name + ".zip";
		}else{
			String fontName = SharedPreferencesUtil.getSimpleString(getContext(), "font_name");
			if(!TextUtils.isEmpty(fontName)){
				File fontFile = new File(CommonUtil.getMVThemeDir(), fontName+".zip");
				if(fontFile.exists()){
					mvEdit.assets.font = fontName+".zip";
				}else{
					mvEdit.assets.font = "PingFang_Bold_Thin.zip";
				}
			}else{
				mvEdit.assets.font = "PingFang_Bold_Thin.zip";
			}
		}
		mvEdit.config = null;
	}

	/**
	 * Deletes the extracted theme directory, then restarts only if the zip exists and its MD5
	 * matches mThemeZip.md5. Otherwise nothing is replayed.
	 */
	private void reloadMV() {
		if(mHandler == null){
			return ;
		}
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				if(mThemeZip != null){
					File themeFile = new File(CommonUtil.getMVThemeDir(), mThemeZip.id );
					if(themeFile.exists()){
						FileUtils.delete(themeFile);
					}
					File themeZipFile = new File(CommonUtil.getMVThemeDir(), mThemeZip.id+".zip");
					if(themeZipFile.exists() && mThemeZip.md5.equals(FileUtils.getFileMD5(themeZipFile.toString()))){
						initStory(mThemeZip.id+".zip");
						startPlay();
					}
				}
			}
		});
	}

	/**
	 * Unlike startPlay, this loads small.lua without reload and keeps the given start time. Both
	 * edit mvEdit on the renderer side through runUIDelay.
	 */
	private void seekStory(final float starttime){
		Cocos2dxRenderer2.runUIDelay(0.0f, new Runnable() {
			@Override
			public void run() {
				mvEdit.path = "small.lua";
				mvEdit.reload = false;
				mvEdit.starttime = starttime;
				Story.startStoryWithJSON(gson.toJson(mvEdit));
			}
		});
	}

	private void startPlay(){
		ULog.d("RecordMusicFragment", "MVActivity.startPlay");
		Cocos2dxRenderer2.runUIDelay(0.0f, new Runnable() {
			@Override
			public void run() {
				mvEdit.path = "all.lua";
				mvEdit.reload = true;
				mvEdit.starttime = 0.0f;
				String json = gson.toJson(mvEdit);
				ULog.d("RecordMusicFragment", "MVActivity.mvEdit=" + json);
				Story.startStoryWithJSON(json);
				// storyEnd is cleared only after the start call has been queued on the renderer.
				storyEnd=false;
			}
		});
	}

	public static String getLyricPath() {
		return CommonUtil.getMVThemeDir() + File.separator + "temp.lrcx";
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ULog.d("RecordMusicFragment", "onActivityResult: " + requestCode + "; " + resultCode + "; data: " + data);
        // Only this request and result code pair is handled. An extra of any other type leaves the
        // selection unchanged.
        if(requestCode == 10081 && resultCode == 20081) {
            if(data != null && data.hasExtra("result_theme"))  {
                Serializable serializableExtra = data.getSerializableExtra("result_theme");
                if(serializableExtra instanceof MV.Content.Result.Theme.Zip) {
                    hasSelectedMv = true;
                    selectBigMvStory((MV.Content.Result.Theme.Zip) serializableExtra);
                }
            }
        }
    }

	TextView mvEventBottom;
	TextView mvEventTop;

    /**
     * start() animates from mBegin to mEnd. updateBegin changes only the stored value and takes
     * effect on the next start(). With no animator, every call does nothing except cancel()
     * marking isCancel.
     */
    private static class SplitValueAnimator {
        private ValueAnimator mAnimator = null;
        private int mDelay = 500;
        private long mBeginTime = 0;
        private float mBegin = 0f;
        private float mEnd = 0f;
        private boolean isBegin = false;
        private boolean isCancel = false;
        private SplitValueAnimator() {
            mDelay = 500;
            isBegin = false;
            isCancel = false;
            mBeginTime = 0;
        }

        public boolean isRunning() {
            if (mAnimator!= null) {
                return mAnimator.isRunning();
            }
            return false;
        }
        public void updateBegin(float begin) {
            if (mAnimator != null && begin != mBegin) {
                ULog.d("RecordMusicFragment", "updateBegin: " + mBegin + " -> " + begin);
                mBegin = begin;
            }
        }

        public void start() {
            if (mAnimator != null) {
                mAnimator.setFloatValues(mBegin, mEnd);
                mAnimator.start();
                isBegin = true;
            }
        }

        public void cancel() {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            isCancel = true;
        }
    }

	public void getSongRecommentRes() {
		BanzouRecommentRes banzouRecommentRes = new BanzouRecommentRes();
		banzouRecommentRes.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				ULog.d("CheckBigMv", "onRequestOK");
				// Only errno -1000 on a BanzouRecommentRes counts as success. Anything else,
				// including a null result, takes the fallback theme.
				if (obj == null || obj.getErrno() != -1000 || !(obj instanceof BanzouRecommentRes)) {
					failSelectZip();
					return;
				}
				BanzouRecommentRes requestObj = (BanzouRecommentRes) obj;
				ULog.d("RecordMusicFragment", "API Request recomment: " + requestObj.getRecommentMv());
				if (requestObj.getRecommentMv() != null) {
					selectedMVZip(requestObj.getRecommentMv());
					if (mSong != null) {
						// Stored per accompaniment id, so failSelectZip can reuse it when a later
						// request fails.
						SharedPreferencesUtil.saveBanzouMvStoreId(getActivity(), mSong.bzid, requestObj.getRecommentMv().id);
					}
				} else {
					failSelectZip();
				}
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				super.onRequestFailed(obj);
				failSelectZip();
				ULog.d("CheckBigMv", "onRequestFailed");
			}

			@Override
			public void onRequestCancel(RequestObj obj) {
				super.onRequestCancel(obj);
				failSelectZip();
			}

			private void failSelectZip() {
				if (mSong == null) {
					return;
				}
				// default theme, replaced by the one stored for this accompaniment if it exists locally
				MV.Content.Result.Theme.Zip zip = new MV.Content.Result.Theme.Zip();
				zip.id = "062284b2d09b767a98720b19890f8fa6";
				String id = SharedPreferencesUtil.getBanzouMvStoreId(getActivity(), mSong.bzid);
				// The stored id is used only if its zip is already on disk. Otherwise the default
				// id above is kept.
				if (hasLocalMvZip(id)) {
					zip.id = id;
				}
				selectBigMvStory(zip);
			}
		});
		banzouRecommentRes.getRecommentRes(mSong.bzid);
	}

	public void selectedMVZip( final MV.Content.Result.Theme.Zip zip) {
		// Once a download has started, later calls are ignored. A cached zip whose md5 matches is
		// used directly and does not set the flag.
		if (zip != null && !hasSelectedMv)
		{
			File file = new File(CommonUtil.getMVThemeDir(), zip.id + ".zip");
			if (file.isFile() && file.exists()) {
				String md5 = FileUtils.getFileMD5(file.toString());
				// A null md5 from the file, or any mismatch, falls through to a fresh download.
				if (md5 != null && md5.equals(zip.md5)) {
					cacheMD5(zip);
					selectBigMvStory(zip);
					return;
				}
			}
			hasSelectedMv = true;
			beginDownload(zip);
		}
	}

	private boolean hasLocalMvZip(String zid) {
		File file = new File(CommonUtil.getMVThemeDir(), zid + ".zip");
		return file.isFile() && file.exists();
	}

	private Disposable mMVZipDisposable;

	/**
	 * Resolves both paths canonically, so ".." segments and symlinks are followed before
	 * comparing. The separator is appended so that a sibling such as "mv2" does not pass as inside
	 * "mv", and the directory itself does not count as inside it. If either path cannot be
	 * resolved, it is treated as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void beginDownload(final MV.Content.Result.Theme.Zip zip) {

		final File savePath = new File(CommonUtil.getMVThemeDir());

		if (!savePath.exists())
			savePath.mkdirs();

		if (!TextUtils.isEmpty(zip.res))
		{
			// loading stays true while the request is in flight. It is cleared when there is no
			// network, when an id is rejected, and in onError.
			zip.loading = true;
			if (!NetworkUtils.isNetworkAvailable(getContext()))
			{
				zip.loading = false;
				return;
			}
			File tempDir = new File(savePath.toString(), zip.id);
			File tempF = new File(savePath.toString(), zip.id + ".zip");
			// The ids come from the request or from preferences. All three target names are
			// checked before anything is deleted, so an id like "../x" stops the download without
			// touching files outside the theme dir.
			if (!isInsideDir(savePath, tempDir) || !isInsideDir(savePath, tempF)
					|| !isInsideDir(savePath, new File(savePath.toString(), zip.id + ".temp")))
			{
				zip.loading = false;
				return;
			}
			// Leftovers from an earlier attempt are removed so the new download and extraction do
			// not mix with old content.
			if (tempDir.exists())
				FileUtils.delete(tempDir);
			if (tempF.exists())
				FileUtils.delete(tempF);

			OkHttpUtils.get()
					.url(zip.res)
					.tag(getContext())
					.build()
					.execute(new FileCallBack(savePath.toString(), zip.id + ".temp")
					{
						@Override
						public void onBefore(Request request, int id) {
							super.onBefore(request, id);
						}
						@Override
						public void onError(Call call, Exception e, int id)
						{
							zip.loading = false;
						}

						@Override
						public void onResponse(final File response, int id)
						{
							// Only the file saved under the expected temp name is handled; any
							// other name is ignored.
							if (response.getName().equals(zip.id + ".temp"))
							{
								// The body is written as "<id>.temp" and only renamed to
								// "<id>.zip" here. This way hasLocalMvZip and the md5 check never
								// see a half-downloaded file under the final name.
								final File realFile = new File(savePath.toString(), zip.id + ".zip");
								response.renameTo(realFile);
								// Unzipping runs on a new thread, and selectBigMvStory runs back
								// on the main thread.
								mMVZipDisposable = Observable.create(new ObservableOnSubscribe<String>() {
									@Override
									public void subscribe(ObservableEmitter<String> emitter) throws Exception {
										try {
											cacheMD5(zip);
											ZipFile zipFile = new ZipFile(realFile);
											File unZip = new File(CommonUtil.getMVThemeDir(), realFile.getName());
											String unZipDir = CommonUtil.getMVThemeDir() + File.separator + zip.id;
											if (!zipFile.isValidZipFile()) {    //检测文件是否有效
												throw new ZipException("Zip File Invalid.");
											}
											List fileHeaders = zipFile.getFileHeaders();
											if (fileHeaders != null) {
												File unZipRoot = new File(unZipDir);
												// Every entry is checked before extractAll runs, so
												// one escaping entry rejects the whole archive and
												// nothing from it is written.
												for (Object header : fileHeaders) {
													String entryName = ((FileHeader) header).getFileName();
													if (!isInsideDir(unZipRoot, new File(unZipRoot, entryName))) {
														throw new ZipException("Zip entry outside target dir: " + entryName);
													}
												}
											}
											if (!unZip.exists()) {    //判断解压目录是否存在
												boolean mdir = unZip.mkdir();   //新建解压目录
												if (mdir) {
													zipFile.extractAll(unZipDir);  //解压目标文件至当前的解压目录
												}
											} else {
												zipFile.extractAll(unZipDir);  //解压目标文件至当前的解压目录
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										emitter.onNext("success");
									}
								}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
									@Override
									public void accept(String s) throws Exception {
										selectBigMvStory(zip);
									}
								});
							}
						}
					});
		}
	}
	/**
	 * Read-modify-write of the whole map under "mv_theme_zip_md5". A repeated id overwrites the
	 * earlier md5.
	 */
	private void cacheMD5(MV.Content.Result.Theme.Zip zip) {
		Map<String, String> map = SharedPreferencesUtil.getHashMapData(
				KShareApplication.getInstance(), "mv_theme_zip_md5");
		map.put(zip.id, zip.md5);
		SharedPreferencesUtil.putHashMapData(
				KShareApplication.getInstance(), "mv_theme_zip_md5",
				map);
	}

	private void initMvEvent() {
		hideMvEvent();
		MvEvent ev = new MvEvent();
		ev.getEvent();
		ev.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj obj) {
				ULog.d("RecordMusicFragment", "onRequestFinished");
				switch (ev.mEvent) {
				case AUDIO:
					showMvEvent();
					break;
				case BOTH:
					showMvEvent();
					break;
				case VIDEO:
					showMvEvent();
					break;
				default:
					break;
				}
			}

		});
	}

	private void showMvEvent() {
		mvEventTop.setVisibility(View.VISIBLE);
		mvEventBottom.setVisibility(View.VISIBLE);
	}

	private void hideMvEvent() {
		mvEventTop.setVisibility(View.GONE);
		mvEventBottom.setVisibility(View.GONE);
	}

	protected int getViewRes() {
		return cn.symetix.gallavia.R.layout.activity_record_v4;
	}

	public void updateLyric() {
		// Posted to the container so the lyric views are updated on the UI thread.
		container.post(() -> {
			ULog.d("RecordMusicFragment", "updateLyric: (" + startLine + ", " + endLine + ")");
			// Both lines at 0 or below select the whole song, with times reset to 0.
			if (startLine <= 0 && endLine <= 0) {
				startTime = 0;
				endTime = 0;
			} else {
				List<LyricHelper.LyricSentence> lines = mLyricView.getAllRealSentences();
				// If the sentence list is null or has no index endLine, startTime and endTime keep
				// their previous values.
				if (lines != null && lines.size() > endLine) {
					startTime = lines.get(startLine).getTimeStart();
					// endTime is the start of the end line's last word, or the line start when it
					// has no words. For a line starting at 10000 whose last word begins at 12500,
					// endTime is 12500.
					if (lines.get(endLine).getLastWord() == null) {
						endTime = lines.get(endLine).getTimeStart();
					} else {
						endTime = lines.get(endLine).getLastWord().getTimeBegin();
					}
				}
				ULog.d("RecordMusicFragment", "lyricLines:oldStartLine=" + startLine + ",oldEndLine="
						+ endLine);
			}
			if (mLyricView != null) {
				if (mLyricView instanceof KalaOKLyricView) {
					((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
				} else {
					((LyricView) mLyricView).resetLyci(startLine, endLine);
				}

				setLoactionY();
			}
			if (recordmusic_lyricsview_lyric != null) {
				recordmusic_lyricsview_lyric.resetLyci(startLine, endLine);
				recordmusic_lyricsview_lyric.seekToCurrent();
				setLoactionY();
			}
		});
	}

	private class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent bluetoothIntent) {
			// The microphone flag is refreshed on every broadcast, even one without "state".
			isHaveMic = bluetoothIntent.getIntExtra("microphone", 0) == 1;
			if (bluetoothIntent.hasExtra("state")) {
				// State 0 means unplugged and 1 means plugged. Any other value leaves isHeadPhone
				// unchanged, but the rest of the block still runs.
				if (bluetoothIntent.getIntExtra("state", 0) == 0) {
					isHeadPhone = false;
				} else if (bluetoothIntent.getIntExtra("state", 0) == 1) {
					isHeadPhone = true;
				}
				ULog.d("RecordMusicFragment", "blue tooth onReceive isHeadPhone: " + isHeadPhone);
				RecordParams.getInstance().setHeadPhoneIn(isHeadPhone);

				if (isFirstCheckHeadPhone) {
					isFirstCheckHeadPhone = false;
				}

				songStudioHaveMic = isHaveMic;
				if (mSongStudio != null) {
					mSongStudio.setHaveMic(songStudioHaveMic);
				}

				if (tongingPopupWindow != null) {
					tongingPopupWindow.changeEchoUiStatus(isHeadPhone);
				}

				if (RecordParams.getInstance().isSupportEcho()) {
					songStudioHeadPhone = isHeadPhone;
					// With headphones, the studio echo follows the last echo setting; without them
					// it is false. changeHeadStatus receives this value before the video override
					// below.
					if (isHeadPhone) {
						songStudioHeadPhone = mLastSongStudioEchoSet;
					}
					changeHeadStatus(songStudioHeadPhone, isHeadPhone, mLastSongStudioEchoSet);

					// When video is added, the studio is always told there is no headphone. The UI
					// update above has already used the unforced value.
					if (isAddVideo) {
						songStudioHeadPhone = false;
					}

					if (mSongStudio != null) {
						mSongStudio.headsetPlug(songStudioHeadPhone);
					}
				}
				lastHeadPhone = isHeadPhone;
			}
		}
	}

	protected int getPlayerStartTime() {
		return 0;
	}

	protected void onGlPlayerPrepared(MediaPlayer mp) {
	}

	protected void updateHePaiVideo() {

	}

	@Override
	public void onRenShengValue(String template) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public void onSongAchievement(GLScoreView.ScoreListener.Achievement achievement) {

	}

	@Override
	public void onSoundMiss(int index) {

	}

	@Override
	public void onSoundHit(int index) {

	}
	
	@Override
	public void onSoundEnd(int index) {

	}

	@Override
	public void onAddScore(int totalscore, float perscore, float index) {

	}

	private void adjustPitch(final double i) {
	}

	@Override
	public void onScoreGG(float index, String highgg) {

	}

	@Override
	public void onOriginalValue(boolean isOriginal) {
	}

	@Override
	public void onBanZhouValue(int banzhou) {

	}

	private class RecorderGiveUpReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts are dropped while the fragment is not visible.
			if (!isVisible) {
				return;
			}

			if (EffectFragment.class.getSimpleName().equals(action)) {
				int effectModel = intent.getIntExtra("type", Integer.MIN_VALUE);
				boolean isOpen = intent.getBooleanExtra("data", false);
				// Integer.MIN_VALUE marks a missing "type" extra.
				if (effectModel == Integer.MIN_VALUE) {
					return;
				} else {
					// effect types: beauty, makeup, filter
					RecordSongStatisticUtil recordSongStatisticUtil = RecordSongStatisticUtil.getInstance();
					if (effectModel == 65536) {
						// 1 means opened at least once and is never downgraded. 2 is set only from
						// -1, so closing after opening keeps 1.
						if (isOpen) {
							recordSongStatisticUtil.open_meiyan = 1;
						} else if (recordSongStatisticUtil.open_meiyan == -1) {
							recordSongStatisticUtil.open_meiyan = 2;
						}
					} else if (effectModel == 131072) {
						if (isOpen) {
							recordSongStatisticUtil.open_meizhuang = 1;
						} else if (recordSongStatisticUtil.open_meizhuang == -1) {
							recordSongStatisticUtil.open_meizhuang = 2;
						}
					} else if (effectModel == 196608) {
						if (isOpen) {
							recordSongStatisticUtil.open_filter = 1;
						} else if (recordSongStatisticUtil.open_filter == -1) {
							recordSongStatisticUtil.open_filter = 2;
						}
					}
				}
			} else if ("record_give_up_cannel".equals(action)) {
				// 放弃录制弹窗消失了
				ULog.d("RecordMusicFragment", "give_up_cannel");
				resumeRecord();
			}
			// A separate if, not part of the chain above, so it is checked for every action.
			if ("record_give_up_show".equals(action)) {
				pauseRecord(true);
			}
		}
	}

}
