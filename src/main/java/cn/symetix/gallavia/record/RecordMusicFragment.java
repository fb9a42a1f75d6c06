/*
 * Runs the song-recording screen as a support Fragment. It works out the recording mode for the
 * song and downloads the accompaniment, lyrics, pitch data and eigen file, then drives capture
 * through a BaseSongStudio. The constructors or the saved state supply mSong, and onCreateView
 * picks between the ready screen and the recording screen. From there startBtnClick,
 * initRecordingView, initSongStudio and then callreRecord or timerBeginRecord start recording.
 * While recording, mUpdateTimeTask moves the lyric timeline and timer every 50 ms on the UI
 * handler and plays queued split-screen animations, while mUpdateAnimatorTask on a background
 * thread chooses the next split state from voice and tone detection. startTime, endTime, startLine
 * and endLine hold the chosen lyric slice, and RECORD_FINISH builds the mixed song and pushes the
 * matching save fragment.
 */
package cn.symetix.gallavia.record;

import butterknife.ButterKnife;
import gallavia.cn.egl_test.FaceHelperFaceImpl;
import gallavia.cn.egl_test.GlVideoInput;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.filter.FeiDaiFilter;
import cn.symetix.gallavia.filter.FilterUtil.FilterClass;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.filter.TianMeiFilter;
import cn.symetix.gallavia.filter.WeiMeiFilter;
import cn.symetix.gallavia.filter.YueGuangFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.acface.FaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.record.mixvideo.ChangeMixVideoFilterInterface;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilter;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilterType;
import cn.symetix.gallavia.record.mixvideo.MixVideoRect;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTransform;
import cn.symetix.gallavia.record.mixvideo.MixVideoTypeView;
import cn.symetix.gallavia.ui.ChangeFaceView.ChangeFaceClick;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.utils.AnimatorHelper.PropHolder;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.CircleBitmapHelper;
import cn.symetix.gallavia.widget.GLScoreView.ScoreListener.Achievement;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.MyToggleButtonRed;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricHelper.LyricSentence;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender.SeekToCallback;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.OnLyricChangeListener;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Report;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SyncSongManager;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.WeiBo.MediaType;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.MMAlert.OnAlertSelectId;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.AudioNodeMic.RecordErrorException;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.BaseSongStudio.OnFinishListener;
import com.garretra.songstudio.BaseSongStudio.SongStudioStatus;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.SongStudio;
import com.garretra.songstudio.SongStudioInterface;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;
import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

/**
 * 录制歌曲显示Fragment
 */
/*
 * Record screen: face beautifying, filter selection, recording start/stop/save
 * and the re-record and give-up dialogs.
 */
@SuppressWarnings("ResourceType")
public class RecordMusicFragment extends Fragment implements View.OnClickListener, LyricRender.SeekToCallback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private final int LOTTIE_WIDTH = 375;
	private final int LOTTIE_HEIGHT = 280;
	/**
	 * Pitch and score display. initScoreView gives it a DataFetcher for playback time and pitch,
	 * the score callbacks write into mSong, and onDestroy releases it and sets the field to null.
	 */
	public GLScoreView mScoreView;
    /**
     * Message code that makes mHandler call updateSchedule once, outside the 50 ms mUpdateTimeTask
     * loop.
     */
    private final int STATUS_UPDATE_LYRC = 3006;
	/**
	 * Sent by saveRecord once the studio buffer is written; mHandler then fills in mixedSong and
	 * opens the save screen.
	 */
	private final int RECORD_FINISH = 3008;
	
	/**
	 * Error codes 5002 to 5005 are handled by mHandler as blocking dialogs. recordingException
	 * sends the first three for microphone errors, and the old camera input sends
	 * STATUS_ERROR_VIDEO_NOT_ALLOW when it reports an exception.
	 */
	private final int STATUS_ERROR_NOT_ALLOW = 5002;
	private final int STATUS_ERROR_USED = 5003;
	private final int STATUS_ERROR_MIC_INIT = 5004;
	private final int STATUS_ERROR_VIDEO_NOT_ALLOW = 5005;
	private RelativeLayout rl_top, rl_bottom;
	private ScrollView sc;
	private LinearLayout ll_main;
	private ProgressLoadingDialog dialog;
	
	/**
	 * Audio-effects popup bound to the current mSongStudio. It is rebuilt each time
	 * initRecordingView or startRecord creates a new studio, and callreRecord uses its presence to
	 * decide whether the studio must be reset first.
	 */
	private TongingPopupWindow tongingPopupWindow;
	// 歌曲状态
	// 录制的状态
	private RecordSongStatus mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
	private TextView mTimerText = null;
	/**
	 * Banner for headset messages, hidden again by mRunnable after the delay passed to
	 * showHeadsetTip.
	 */
	private TextView headsetNoticeView;  //耳机模式提示信息
	/**
	 * Duration shown after the slash in the timer. updateSchedule reloads it from the studio while
	 * it is below 1000 ms and replaces it with endTime - startTime when a slice is set.
	 */
	private long totalTime = 0;
    /**
     * 设置伴奏
     */
	/**
	 * 传递过来的Song对象
	 */
	private Song mSong = null;

	/**
	 * 用来录制的文件地址
	 */
	private String songUrl = null;
    /**
     * LocalVideoSongStudio or SongStudio
     */
	/**
	 * Song Studio
	 */
	public BaseSongStudio mSongStudio = null;
	/**
	 * Set to true once the plain-text network lyric fallback has replaced the timed lyric view.
	 */
	private boolean mShowNetLyric = false;
	// 表示是改变歌曲中的视频重新拍
	/**
	 * 重新录制的标记
	 */
	public boolean isReRecord = false;
				
	/**
	 * Camera and effects engine, used only when VideoUtils.isUseNewFaceU() is true. initVideo
	 * creates it and onDestroyView releases the camera and frees its memory.
	 */
	private FaceHelperFaceImpl mFaceHelperImpl = null;
	/**
	 * Screen height divided by width, computed in initView. initRecordingView shrinks the karaoke
	 * lyric text when this ratio is under 16:9, for example 1.5 on a 720x1080 screen.
	 */
	private float scale = 0.0f;

    private boolean show = false;
	/**
	 * Encoding flag for the pitch file: 1 means mPitchListener decodes the bytes with ACDec, any
	 * other value reads them as UTF-8. It comes from the song, from the cache in initHeChangPitch,
	 * or from the Song_Info reply.
	 */
	private int pitchCrypt;
	
	/**
	 * 是否显示介歌
	 */
	public boolean isShowJieGe = true;

	/**
	 * 重新录制的歌曲
	 */
	public Song mReRecordSong = null;

	/**
	 * Beauty filter used only by the FastImageProcessingPipeline path. changeBeautiful swaps in a
	 * new instance, and addTarget puts it between the face-shape stage and the crop filter.
	 */
	private BeautifulFilter mBeautiful = null;
	// 大眼瘦脸
	private ACFaceShapeFilter mFaceShapeFilter = null;
	/**
	 * Face-shape filter built from a downloaded face resource. addTarget uses it instead of
	 * mFaceShapeFilter when mUseFaceShape is false.
	 */
	private FaceShapeFilter mNomalFaceShapeFilter = null;
	/**
	 * Item row in the filter strip that is currently highlighted. FilterViewOnClick ignores taps
	 * on it.
	 */
	private View selectedFilterView = null;

	/**
	 * Last split ratio the animation reached. Every queued animator restarts from this value
	 * through updateBegin, so steps join without jumps.
	 */
	private float mCurrentSplit = 0.5f;
	/**
	 * The split-mode buttons set mEndSplit, isCycle and SPLIT_GAP before starting their animation
	 * sequence.
	 */
	private float mEndSplit = 0.25f;
	private boolean isCycle = true;
	private boolean isMidStop = false;
	private float SPLIT_GAP = 0.01f;
	/**
	 * Background thread and handler that run mUpdateAnimatorTask every 100 ms, so tone checks on
	 * the eigen data happen off the UI thread. startBackHander creates them and stopBackHander
	 * quits the thread and clears both fields.
	 */
	private HandlerThread mBackHanderThread = null;
	private Handler mBackHander = null;
	
	/**
	 * Pending split-screen animation steps, in order. PollAndPlayAnimator takes one at a time on
	 * each 50 ms tick, and cleanAnimator empties the queue before a new sequence is queued.
	 */
	private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators = new ConcurrentLinkedQueue<SplitValueAnimator>();
	/**
	 * Step currently waiting out its delay or running; it is replaced only when it has finished or
	 * been cancelled.
	 */
	private SplitValueAnimator mCurrentAnimator = null;
	/**
	 * Last singing state (0 to 3) applied by updateAnimator. A repeated state does not queue a new
	 * step.
	 */
	private int mLastAnimatorStatus = 0;
	/**
	 * Set to 1 by beginDuZhangAnimator and to 0 by beginFenPinAnimator. It selects the targets
	 * updateAnimator uses: full screen 0 or 1 in the first case, 1/3 or 2/3 in the second.
	 */
	private int mSplitStatus = 0;
	/**
	 * Time when a state different from mLastAnimatorStatus was first seen, or -1 when no change is
	 * pending.
	 */
	private long mNewStatusBegin = -1;
	/**
	 * How long, in milliseconds, a new singing state must last before updateAnimator moves the
	 * split.
	 */
	private int UPDATA_DELAY = 300;

    /**
     * Debounce for changeFilter: a tap is ignored while another change runs or within 100 ms of
     * the last one.
     */
    private long changeTime = 0L;
	private boolean isChanging = false;
	/**
	 * The first tap on the change-face button swaps its icon once, then this flag stays false.
	 */
	private boolean isFirstChangeIcon = true;
	/**
	 * When false and a resource-based face-shape filter exists, addTarget chains that filter
	 * instead of the slider-driven mFaceShapeFilter. ChangeFace sets it per resource type.
	 */
	private boolean mUseFaceShape = true;
	/**
	 * True while the start countdown runs; onClick returns at once so no button can act before
	 * recording begins.
	 */
	private boolean countDowning = false;
	/**
	 * False between onPause and onResume. The countdown end and the give-up receiver check it so
	 * that nothing starts or resumes while the screen is hidden.
	 */
	protected boolean isVisible = true;

    /**
     * Fallback for when the timed lyric cannot be fetched: the response is read as UTF-8 and, if
     * not empty, shown as plain text by initNetLyric.
     */
    private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {
        @Override
        public void requestFinished(KHttpRequest request) {
            byte[] responseData = request.getResponseData();
            try {
                String netLyric = new String(responseData, 0, responseData.length, "UTF-8");
                ULog.i("RecordMusicFragment", netLyric);
                if (!TextUtils.isEmpty(netLyric)) {
                    initNetLyric(netLyric);
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
    };

	/**
	 * Render pipeline for the older camera path. initVideo creates it, updateVideoForDownload adds
	 * the accompaniment video to it, and cleanTarget removes the camera input and sets it to null.
	 */
	private FastImageProcessingPipeline mPipeline = null;
	/**
	 * Beauty level last applied. changeBeautiful skips a request for the same level, so level 0 is
	 * never applied from the start value.
	 */
	private int mLastBeautiful = 0;
	
	/**
	 * Builds face-shape filters and classifies face resource files for ChangeFace and the old
	 * pipeline.
	 */
	ACFaceResourceHelper mFaceResourceHelper = new ACFaceResourceHelper();
	
	public RecordMusicFragment() {
	}
	/**
	 * Lets the first surfaceCreated callback configure the video input, beauty levels and filters;
	 * later surface recreations only restart the camera. onDestroy resets it.
	 */
	private boolean hasInitVideoConfig = false;
	/**
	 * First and last lyric rows of the slice. endLine -1 means no slice; setSlice turns the rows
	 * into startTime and endTime.
	 */
	public int startLine = 0;// 裁切的开始行
	public int endLine = -1;
	
	// hecheng音乐效果动画
	private AudioEigen mAudioEigen = null;
	/**
	 * 歌词时间轴的主控类
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		// Repeats every 50 ms on mHandler. While the studio is Recording or Paused it refreshes
		// the timer and lyric position, and on every tick it advances the split animation queue.
		@Override
		public void run() {
			if (mSongStudio != null
					&& (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)) {
				updateSchedule();
			}
			// Rescheduled before the animation step on every tick, whatever the studio status. The
			// loop stops only when onPause, onResume or beginRecord removes the callback.
			mHandler.postDelayed(this, 50);
			PollAndPlayAnimator();
		}
	};

	/**
	 * Hold counters, in 100 ms ticks. A value of 20 keeps a "singing" state for about two seconds
	 * after the voice or tone stops, which bridges short pauses between words.
	 */
	private int mEmbracerDelayCount = -1;
	private int mInitiatorDealyCount = -1;

    /**
     * Picks the split animation state from whether the user and the original singer are singing;
     * a short delay count keeps each state alive across brief pauses.
     */
    private Runnable mUpdateAnimatorTask = new Runnable() {
        public void run() {
            // Split animation applies only to the video chorus mode.
            if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe) {
                return;
            }
            if (mSongStudio != null
                    && (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording
                    || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)) {
                if (mAudioEigen != null) {
                    // Playback position in milliseconds, used as the end of the tone window
                    // checked below.
                    long current = mSongStudio.getCurrentPlaybackTime();
                    ULog.d("RecordMusicFragmentupdateAnimator", "eigen getAt: " + mAudioEigen.getAt(current));
                    boolean followMe = false;
                    boolean currentInitatorSinging = false;
                    // The user counts as singing while the studio detects voice; otherwise only
                    // until the hold counter runs out.
                    if (mSongStudio.isSinging()) {
                        followMe = true;
                        mEmbracerDelayCount = 20;
                    } else {
                        if (mEmbracerDelayCount > 0) {
                            mEmbracerDelayCount--;
                            followMe = true;
                        }
                    }
                    // The original recording counts as singing when the eigen data shows a tone in
                    // the last 500 ms, or until its own hold counter runs out.
                    if (mAudioEigen.hasTone(current - 500L, current, 70L)) {
                        currentInitatorSinging = true;
                        mInitiatorDealyCount = 20;
                    } else {
                        if (mInitiatorDealyCount > 0) {
                            mInitiatorDealyCount--;
                            currentInitatorSinging = true;
                        }
                    }
                    // Maps the two flags to a state: original only is 0, user only is 1, both is
                    // 2, neither is 3.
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
                    final int status = animatorStatus;
                    // Handed to mHandler so updateAnimator changes the queue on the same thread
                    // that PollAndPlayAnimator reads it from.
                    mHandler.post(() -> updateAnimator(status));
                }
            }
            // Reschedules only while the background handler exists; stopBackHander sets it to
            // null, which ends this loop.
            if (mBackHander != null) {
                mBackHander.postDelayed(this, 100);
            }
        }
    };
	
    //ting 控制，从true开始
    private boolean canRealTime = true;
	/**
	 * Counts calls to showException; the show flag lets only the first call open a dialog.
	 */
	private int showNum = 0;
	/**
	 * Set to true in onDestroyView, and reset in onCreateView. Microphone and camera error
	 * callbacks are ignored while it is true.
	 */
	public boolean isFinish = false;
	/**
	 * Stops seekTo from re-entering while a pause, seek and resume cycle is in progress.
	 */
	boolean isSeeking = false;
	private boolean bigEye = false;
	/**
	 * On a re-record, the intercept list scrolls to the saved range only until the slice button
	 * has been used once.
	 */
	private boolean isfristRerecording = true;
	//设置瘦脸设置下标
	private int newfuNum = 0;
	/**
	 * Face effect levels loaded from preferences in initVideo: eyes, face thinning (6 means the
	 * separate cheek and jaw sliders), cheek and jaw.
	 */
	private int dayanNum = 0;
	private int shoulianNum = 0;
	private int cheekNum = 0;
	private int jawNum = 0;
    /**
     * Count of failed lyric downloads. The first two failures retry; the third shows an error and
     * tries the network lyric.
     */
    private int error_num = 0;
	/**
	 * 音调文件请求失败的重试次数
	 */
	private int pitchRequestCount = 0;
	/**
	 * Track length in milliseconds, filled by initTotalTime or updateSchedule. setSlice uses it to
	 * pad the slice end when the last lyric row is chosen.
	 */
	long duration = 0;// 合歌时长
	/**
	 * Last non-zero playback position. It survives a reset to 0 and is passed to
	 * RecordVideoMakeFragment as the recorded length.
	 */
	long recordmillseconds = 0;//录制时长
    /**
     * Adding a video to an existing local recording. Mode changes and slicing are hidden, and the
     * slice and lyric come from mSong.
     */
    public boolean isAddVideo = false;
	/**
	 * Slice bounds in lyric milliseconds; both 0 means no slice, as isSlice checks.
	 */
	public long startTime = 0;// 裁切的开始时间
	public long endTime = 0;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * 录制的Handler
	 */
    private Handler mHandler = new Handler() {
        // Main-thread dispatcher for UI updates, the finish flow, error dialogs and the tip
        // rotation.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case STATUS_UPDATE_LYRC:
                    updateSchedule();
                    break;
                case RECORD_FINISH:
                    // Builds the final song and opens the save screen, but only while the activity
                    // is alive. Any exception thrown here is swallowed.
                    try {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                            // The listener is cleared first so the studio finishing again cannot
                            // trigger another save.
                            mSongStudio.setOnFinishListener(null);

                            mSongStudio.song = mSong;

                            // mixedSong is a clone so that changes for the saved result stay off
                            // mSong; if cloning is not supported the same object is shared.
                            try {
                                mSongStudio.mixedSong = (Song) mSong.clone();
                            } catch (CloneNotSupportedException e) {
                                mSongStudio.mixedSong = mSong;
                            }
                            RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "end"));
                            // For normal recordings the sentence scores come from the score view,
                            // and mSong.score is reset to the copy taken in initHeChangPitch.
                            if (!isAddVideo) {
                                mSongStudio.mixedSong.sentenceScore = mScoreView.getSentenceScore();
                                mSong.score = mSong.heChangScore;
                            }
                            // Writes is_hechang, is_invite and the media type that match the final
                            // mode, then adds score, slice and lyric data for the save screen.
                            mSongStudio.mixedSong = changeSongStatus(mSongStudio.mixedSong);
                            ULog.d("RecordMusicFragment", "mSongStudioSong: " + mSongStudio.mixedSong
                                    + "; isinvite: " + mSongStudio.mixedSong);
                            mSongStudio.mixedSong.score = mScoreView.getUserScore();
                            mSongStudio.mixedSong.cut_start_time = startTime;
                            mSongStudio.mixedSong.cut_end_time = endTime;
                            mSongStudio.mixedSong.startLine = startLine;
                            mSongStudio.mixedSong.endLine = endLine;
                            mSongStudio.mixedSong.lyricContent = lyricContent;
                            // The studio type chooses the save screen: audio goes to
                            // RecordMakeFragment, video to RecordVideoMakeFragment together with
                            // the recorded length.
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
                // 4002 closes the effects popup, 4003 rotates the tip text, 6009 hides the
                // skip-intro bar, and 6010 applies a mix-video layout given as a JSON string.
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
                // Each error code opens its own dialog through the shared camera error helper;
                // showException lets only the first one appear.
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
	
	/**
	 * Raw lyric text. It is pre-filled on re-record or add-video, and the lyric listener ignores
	 * later downloads once it is set.
	 */
	protected String lyricContent;

    /**
     * Handles the pitch file download. It decodes the bytes, parses them off the UI thread, then
     * attaches them to the score view after the chorus sentence scores are fetched.
     */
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
            // pitchCrypt 1 means an encoded file read through ACDec; otherwise the bytes are
            // UTF-8, and an empty string is used if decoding fails.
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
            // A success resets the retry counter, so a later failure starts again at one retry.
            pitchRequestCount = 0;
            final String finalPitchContent = pitchContent;
            // Parsing runs on a new thread. The pitch times are offset by the start of the current
            // lyric's first sentence; initPitchData is reached from the lyric change listener, so
            // a lyric is set by then.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final GLScoreView.MusicScoreCriteria pitchs = GLScoreView.parse(finalPitchContent,
                            ((Sentence) LyricManager.getInstance().getCurrentLyric().getSentences().get(0))
                                    .getTimeStart());
                    mSong.pitchContent = finalPitchContent;
                    ULog.out("mPitchListener.pitchContent:" + mSong.pitchContent);
                    ULog.out("mPitchListener.is_invite:" + mSong.is_invite);
                    ULog.out("mPitchListener.is_hechang:" + mSong.is_hechang);
                    // The chorus sentence scores are fetched first. initScoreDetail runs this
                    // block whether that fetch succeeds or fails, so the score view still appears.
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
            // A failure after pitch data is attached is ignored. Otherwise the count goes up: the
            // first and second failures retry, and the third shows a toast and a lyric-view error
            // chosen by whether the server returned 404.
            ULog.out("mPitchListener.requestFailed");
            if (mScoreView.getData() != null) {
                return;
            }
            pitchRequestCount++;
            if (pitchRequestCount < 3) {
                ULog.d("RecordMusicFragment", "mPitchListener.retry: " + pitchRequestCount);
                initPitchData();
            } else {
                Toaster.showShortToast("\u4e0b\u8f7d\u7ec3\u5531\u6587\u4ef6\u5931\u8d25!");
                if (request.getErrno() == 404) {
                    setError("爱唱");
                } else {
                    setError("\u97f3\u8c03\u6587\u4ef6\u83b7\u53d6\u5931\u8d25...");
                }
            }
        }
    };

    /**
     * Where the skip-intro button seeks to.
     */
    long mHeaderTime = 0l;

    /** 歌词请求监听器 */
    private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {

        // Runs when the lyric download finishes. It decodes the lyric, sets it as current in
        // LyricManager, and binds this fragment's lyric view to it.
        @Override
        public void requestFinished(KHttpRequest request) {
            ULog.out("mLyricListener.requestFinished");

            if (getActivity() == null || getActivity().isFinishing()) {

                return;
            }
            byte[] data = request.getResponseData();

            // Returns if a lyric is already present, so a second initLyricData call cannot replace
            // the lyric.
            if (!TextUtils.isEmpty(lyricContent)) {
                return;
            }
            if (mSong == null) {
                return;
            }
            // Logs the first three bytes of the response, which helps tell encoded data from plain
            // text.
            ULog
                    .d(
                            "ACDec",
                            String.format("downloadlyric: %d, %d, %d", data[0],
                                    data[1], data[2]));
            // Encoded songs are decoded with ACDec; others are read as UTF-8.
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

            // The eigen file path goes with the lyric when it is known, so LyricManager can use it
            // together with the lyric.
            String eigenFile = null;
            if (mEigenFile != null) {
                eigenFile = mEigenFile.eigenFileUrl;
            }

            // setCurrentLyric reports whether the text parsed. On success the error text is
            // cleared and the render is bound; on failure the lyric view shows an error.
            boolean isSetLyric = LyricManager.getInstance().setCurrentLyric(
                    lyricContent, eigenFile);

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

            // Up to two retries; on the third failure the error text depends on the HTTP code, and
            // the song's network lyric URL is tried as plain text.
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

	/**
	 * Created and registered in onResume, unregistered and set to null in onPause.
	 */
	private RecorderGiveUpReceiver mGiveUpReceiver = null;

	/**
	 * Kept up to date by HeadsetPlugReceiver. beginRecord and initSongStudio pass it to the studio
	 * as the "headphone" value.
	 */
	private boolean isHeadPhone = false;
	
	private boolean isFirstCheckHeadPhone = true;
    
    /**
     * Hides the headset banner; showHeadsetTip posts it after its delay.
     */
    Runnable mRunnable = new Runnable(){
        @Override
        public void run() {
            if (headsetNoticeView != null) {
                headsetNoticeView.setVisibility(View.GONE);
            }
        }
    };

	/**
	 * Intercept list geometry in pixels: each lyric row is 120 tall, the markers are 120 tall, and
	 * the markers must stay at least 120 apart.
	 */
	private int minHeight = 120;
	private int textItemHeight = 120;
	private int imageItemHeight = 120;

	/**
	 * Set while the user holds a marker near the bottom or top edge; mHandler_Intercept keeps
	 * scrolling in 200 ms steps until the finger lifts.
	 */
	private boolean isDown = false;
	private boolean isUp = false;
	
	/**
	 * Download state for the start button: it retries only after a failure, needDownload turns
	 * false once the files are found locally, and progress only increases.
	 */
	boolean isDownloadFail = false;
	boolean needDownload = true;
	int progress = 0;
	
    /** 录制提示 */
	String[] data = new String[] { 
	        "佩戴耳机可以减少杂音",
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
	        "合唱互动乐趣多，快邀请好友加入合唱吧！"
	};
	
	/**
	 * Running index into the tip strings; updateSwitcherText takes it modulo the array length.
	 */
	private int i = 0;
	/**
	 * Text of the intercept list rows, with a blank entry at each end so the first and last lyrics
	 * can sit between the markers.
	 */
	private List<String> mList_Song = new ArrayList<String>();
	
	/**
	 * Helper Song used only to find or download the eigen file. initEigenFile creates it once per
	 * fragment.
	 */
	private Song mEigenFile = null;
	
	/**
	 * Result of the song info refresh started by startDownloadSong. Any failure, or a finished
	 * FanChang_Info or Song_Info request, goes to tipReDownload, which may start the accompaniment
	 * download.
	 */
	private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener(){

		@Override
		public void onRequestFailed(RequestObj result) {
			tipReDownload(result);
		}

		@Override
		public void onRequestFinished(RequestObj result) {
			if(result.getAPIKey() == APIKey.APIKey_FanChang_Info || result.getAPIKey() == APIKey.APIKey_Song_Info) {
				tipReDownload(result);
				ULog.i("RecordMusicFragment.SimpleRequestListener.onRequestFinished", "result:"+result);
			}
		}
	};

    /**
     * Keeps moving the top/bottom selection bars in 10px steps every 200ms while a
     * scroll button is held (isDown / isUp).
     */
	/**
	 * 滚动
	 */
	Handler mHandler_Intercept = new Handler(){
		// Each case re-sends itself after 200 ms before moving anything, so the loop continues
		// until ACTION_UP clears isDown or isUp.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Bottom marker down 10 px with the list, until it reaches the bottom of the list.
			case 1://下拉
				if(isDown){
					mHandler_Intercept.sendEmptyMessageDelayed(1, 200);
					if(rl_bottom.getY()+10<ll_main.getMeasuredHeight()-rl_bottom.getHeight()){
						sc.smoothScrollBy(0, 10);
						rl_bottom.setY(rl_bottom.getY()+10);
						setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
					}
				}
				break;
			// Bottom marker up, only while it stays more than minHeight below the top marker.
			case 2://上拉
				if(isUp){
					mHandler_Intercept.sendEmptyMessageDelayed(2, 200);
					if(rl_bottom.getY()>minHeight){
						sc.smoothScrollBy(0, -10);
						if(rl_bottom.getY()-rl_top.getY()>minHeight){
							rl_bottom.setY(rl_bottom.getY()-10);
							setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
						}
					}
				}
				break;
			// Both markers up together while the gap is at least minHeight; the list scrolls on
			// every step.
			case 3:
				if(isUp){
					mHandler_Intercept.sendEmptyMessageDelayed(3, 200);
					sc.smoothScrollBy(0, -10);
					if(rl_bottom.getY()>minHeight&&rl_bottom.getY()-rl_top.getY()>=minHeight){
						rl_top.setY(rl_top.getY() - 10);//top
						rl_bottom.setY(rl_bottom.getY()-10);//bottom
						setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
					}
				}
				break;
			// Top marker down while it stays more than minHeight above the bottom marker and
			// inside the list.
			case 4:
				if(isDown){
					mHandler_Intercept.sendEmptyMessageDelayed(4, 200);
					if(rl_top.getY()+minHeight+10<=ll_main.getMeasuredHeight()){
						sc.smoothScrollBy(0, 10);
						if(rl_bottom.getY()-rl_top.getY()>minHeight){
							rl_top.setY(rl_top.getY()+10);//top
							setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
						}
					}
				}
				break;
			// Top marker up, stopping once it is within 10 px of the top.
			case 5:
				if(isUp){
					mHandler_Intercept.sendEmptyMessageDelayed(5, 200);
					sc.smoothScrollBy(0, -10);
					if(rl_top.getY()>10){
						rl_top.setY(rl_top.getY() - 10);//top
						setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
					}
				}
				break;
			// Both markers down together until the bottom marker reaches the end of the list.
			case 6:
				if(isDown){
					mHandler_Intercept.sendEmptyMessageDelayed(6, 200);
					sc.smoothScrollBy(0, 10);
					if(rl_top.getY()+minHeight+10<ll_main.getMeasuredHeight()&&rl_bottom.getY()+rl_bottom.getHeight()<ll_main.getMeasuredHeight()){
						rl_bottom.setY(rl_bottom.getY()+10);//bottom
						rl_top.setY(rl_top.getY()+10);//top
						setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
					}
				}
				break;
			}
		}
	};
	

	/**
	 * When no song is given, a placeholder Song with a fixed lyric path is used so later code has
	 * a song to read from.
	 */
	public RecordMusicFragment(Song song) {
    	mSong = song;

    	ULog.out(mSong);
    	if(mSong == null)
    	{
    		this.mSong = new Song();
    		this.mSong.fileURL = songUrl;
    		this.mSong.lyric_path = "http://lyrics.example/lrcx/150/250/39550.lrcx";
    	}
		ULog.d("RecordFragmentActivity", "new fragment");

    }

	

    /**
     * Re-record entry. It copies the previous result's media type, lyric range and cut times onto
     * the source song; chorus or invite songs also hide the slice button.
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
        // The fields above are already read from mSong, so this fallback only runs if
        // songStudio.song is null.
        if (mSong == null) {
            mSong = new Song();
            mSong.fileURL = songUrl;
            mSong.lyric_path = "http://lyric.example/lrcx/150/250/39550.lrcx";
        } else if(songStudio.song != null && (songStudio.song.is_hechang || songStudio.song.is_invite)) {
            isShowJieGe = false;
        }
    }


    private ViewGroup container;

	// lyric
	private LyricRender mLyricView;
    private CircleBitmapHelper meDrawableHelper;
    private CircleBitmapHelper otherDrawableHelper;
    public ProgressBar pb;

    AnimatorHelper achievementTextAnimHelper;

    public View rl_hechang_cover;
    public View record_txt_audio;

    public TextView tv_score;
    public TextView tv_achievement;

    private TextView downloadButton;

    /**
     * Saves the song, the earlier result and the re-record flag; onCreate restores them when the
     * fragment is rebuilt.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("song", mSong);
        if (mReRecordSong != null) {
            outState.putSerializable("resong", mReRecordSong);
        }
        outState.putBoolean("isReRecord", isReRecord);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rebuilt fragment takes the song and re-record state from the bundle instead of the
        // constructor.
        if (savedInstanceState != null) {
            mSong = (Song) savedInstanceState.getSerializable("song");
            if (savedInstanceState.containsKey("resong")) {
                mReRecordSong = (Song) savedInstanceState.getSerializable("resong");
            }
            isReRecord = savedInstanceState.getBoolean("isReRecord", false);
        }
    }

    /**
     * Builds the screen in a fixed order: score view, background handler, then either the
     * recording screen (re-record) or the ready screen. Video modes then set up the camera once
     * permission is given.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ULog.out("启动record.RecordMusicFragment");
        // for debug
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 00");
        isFinish = false;
        // Face effects are switched on only for the isUseNewFaceU path; the old path turns them on
        // later when a face-shape value is set.
        if (VideoUtils.isUseNewFaceU()) {
            VideoUtils.setCanUseFace(true);
        } else {
            VideoUtils.setCanUseFace(false);
        }
        // The container parameter is reused to hold the inflated root, which becomes
        // this.container for every later view lookup.
        container = (ViewGroup) inflater.inflate(R.layout.activity_record_v3, null);
        this.container = container;
        RecordFragmentActivity.initStateBar(container.findViewById(R.id.header_layout));
        ButterKnife.bind(this, container);

        ULog.out("initScoreView0");

        initView();

        initScoreView();
        ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + mSong);

        // for debug
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 01");

        // init back handler
        startBackHander();

        // for debug
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 02");

        // A re-record skips the ready screen and starts at once. A new session clears the face,
        // mix-video layout and mix filter kept from the last recording.
        if (isReRecord) {
            initSongStatus(mReRecordSong);
            initRecordingView(container);
        } else {
            RecordFragmentActivity.LAST_FACE_PATH = null;
            RecordFragmentActivity.LAST_MIXVIDEO_ID = null;
            RecordFragmentActivity.LAST_MIXVIDEO_FILTER = null;
            downloadButton.setOnClickListener(this);

            initSongStatus(mSong);
            initReadyUi(container);
        }

        // for debug
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 03");

        // checkPermission returns true when the permission is already held, and then initVideo
        // runs at once. Otherwise it runs from the grant callback, posted to the handler.
        if (mRecordSongStatus.isVideo()) {
            if(checkPermission(true,new RequestPermissionUtils.PermissionListener() {
                @Override
                public void onPermissionGranted() {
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
            })){
                initVideo();
            }

        } else {
            initTextSwitcher();
        }

        // for debug
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 04");
        ULog.d("RecordFragmentActivity", "fragment onCreateView end");
        return container;

    }


    /**
     * Downloads the other singer's sentence scores through a separate Song built from userId and
     * fcid, so mSong's own listener is untouched. The complete runnable runs on success and on
     * failure.
     */
    private void initScoreDetail(final Runnable complete) {
        ULog.out("合唱initScoreDetail.start");
        final Song cloneSong = new Song();
        cloneSong.userId = mSong.userId;
        cloneSong.fcid = mSong.fcid;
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
                complete.run();
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                ULog.out("合唱initScoreDetail.failed,call in" + Thread.currentThread().getName());
                complete.run();
            }
        };
        // The download is posted to mHandler instead of being started inline.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cloneSong.downloadScore();
            }
        });
    }


    /**
     * Connects the score view to this fragment: it supplies time and pitch, fetches pitch data
     * when a lyric arrives, and writes scores and grades back into mSong.
     */
    private void initScoreView() {
        pitchCrypt = mSong.mCrypt;
        // A grade carried over from an earlier recording is cleared, except when adding video to
        // an existing one.
        if (!isAddVideo) {
            mSong.grade = null;
        }
        mScoreView.setFetcher(new GLScoreView.DataFetcher() {

            // Score time is playback minus 290 ms, moved onto the lyric timeline when a slice is
            // set. For example, playback 10000 with startTime 30000 and OFFSET_TIME 6000 gives
            // 10000 - 290 + 24000 = 33710.
            @Override
            public int acquirePlayTime() {

                int ret = 0;

                if (mSongStudio != null) {

                    try {
                        ret = (int) mSongStudio.getCurrentPlaybackTime() - 290;

                        if (startLine != -1) {
                            ret += (startTime - KShareApplication.OFFSET_TIME);
                        }

                    } catch (Exception e) {
                    }
                }
                return ret;
            }

            // Pitch from the studio, rounded to an int; 0 before a studio exists.
            @Override
            public int acquireVoiceScale() {

                if (mSongStudio != null) {
                    int pitch = (int) mSongStudio.getCurrentPitch();
                    ULog.out("pitch:" + pitch);
                    return pitch;
                }
                return 0;
            }
        });

        // Each new lyric starts the pitch fetch. Chorus and invite songs first look up the
        // accompaniment's pitch file through initHeChangPitch.
        LyricManager.getInstance().addListener(new OnLyricChangeListener() {

            @Override
            public void onLyricChangge(Lyric lyric) {
                ULog.out("initScoreView.onLyricChangge");
                if (lyric != null && mSong != null) {
                    if (mSong.is_hechang || mSong.is_invite) {
                        initHeChangPitch();// 合唱邀请
                    } else {
                        initPitchData();
                    }
                }
            }

        });

        mScoreView.addScoreListener(new GLScoreView.ScoreListener() {
            // Keeps the latest running score from onAddScore so that the achievement and sentence
            // callbacks can write it to mSong.
            float score;

            @Override
            public void onAddScore(int perfectCount, float score, float perfectScore) {
                this.score = score;
            }

            @Override
            public void onScoreGG(float totalScore, String sentenceScore) {
                ULog.out("结束了分数详情:" + sentenceScore);
                // Final total: the other singer's score saved in heChangScore is added to this
                // performance's score.
                mSong.score += mSong.heChangScore;
                mSong.sentenceScore = sentenceScore;
            }

            // SSS only shows the banner. Grades from S upward move the marker to the next grade
            // and show the banner; lower grades keep the marker on S. For example, SS moves it to
            // index SS+1, which is SSS.
            @Override
            public void onSongAchievement(final GLScoreView.ScoreListener.Achievement achievement) {
                ULog.out("达到了" + achievement.name());
                mSong.grade = achievement.name();
                mSong.score = score;
                if (achievement == GLScoreView.ScoreListener.Achievement.SSS) {
                    showChievementText(achievement);
                } else {
                    if (achievement.mIndex >= GLScoreView.ScoreListener.Achievement.S.mIndex) {
                        moveS(achievement.mIndex + 1);
                        showChievementText(achievement);
                    } else {
                        moveS(GLScoreView.ScoreListener.Achievement.S.mIndex);
                    }
                }
            }

            @Override
            public void onSentenceAchievement(int sentenceIndex, GLScoreView.ScoreListener.SentenceAchievement achievement, int singerScore,
                                              float singer, int totalSentence, float total) {
                // Progress = score / total * 100 + 20, capped at 120. For example, 450 of 900
                // gives 70, and any score above the total gives 120.
                if (mSong.totalScore == 0) {
                    mSong.totalScore = mScoreView.getTotalScore();
                }
                mSong.score = score;
                int result = (int) (mSong.score * 1.0 / mSong.totalScore * 100 + 20);
                if (result > 120) {
                    result = 120;
                }
                pb.setProgress(result);
                tv_score.setText((int) mSong.score + "分");
            }

        });

    }


    /**
     * Pops the grade text in with a bounce from zero size and alpha; the helper built in initView
     * is given a runnable that shrinks it back to zero.
     */
    private void showChievementText(GLScoreView.ScoreListener.Achievement achievement) {
        tv_achievement.setText("达到了" + achievement.name());

        achievementTextAnimHelper.setInterpolator(new BounceInterpolator());
        achievementTextAnimHelper.updateProp(
                new AnimatorHelper.PropHolder("scaleX", 0f, 1f),
                new AnimatorHelper.PropHolder("scaleY", 0f, 1f),
                new AnimatorHelper.PropHolder("alpha", 0f, 1f)
        );
    }


    /**
     * Looks up the accompaniment's pitch file for chorus songs. The answer is cached per song uid
     * in the "hechangpitch" preferences, so later sessions skip the Song_Info request.
     */
    private void initHeChangPitch() {
        ULog.out("合唱score:" + mSong.score);
        // The score of the recording being joined is kept, so onScoreGG can add it to this
        // performance's score.
        mSong.heChangScore = mSong.score;

        final SharedPreferences sp = getActivity().getSharedPreferences("hechangpitch", Context.MODE_PRIVATE);
        String str = sp.getString(mSong.uid, null);
        if (str != null) {
            // Cached format: hasPitch, pitchPath and crypt flag, joined by the separator string
            // that is written further down.
            String[] arr = str.split("@-SPLITTER-@");
            mSong.hasPitch = Boolean.parseBoolean(arr[0]);
            mSong.pitchPath = arr[1];
            pitchCrypt = Integer.parseInt(arr[2]);
            initPitchData();
            ULog.out("合唱对应的练唱图已经下载过了!!!");
            return;
        }


        // Separate request object queried by bzid, so mSong's fields change only inside the
        // callback.
        final Song song = new Song();
        song.bzid = mSong.bzid;
        song.mListener = new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                super.onRequestFinished(obj);
                ULog.out("合唱伴奏:" + obj);
                Song s = (Song) obj;
                mSong.hasPitch = s.hasPitch;
                mSong.pitchPath = s.pitchPath;
                pitchCrypt = s.mCrypt;

                // cache pitch info per song: hasPitch@-SPLITTER-@pitchPath@-SPLITTER-@crypt
                sp.edit()
                        .putString(mSong.uid, mSong.hasPitch + "@-SPLITTER-@" + mSong.pitchPath + "@-SPLITTER-@" + pitchCrypt)
                        .commit();

                initPitchData();
            }
        };
        song.doAPI(APIKey.APIKey_Song_Info);
        ULog.out("下载合唱伴奏!!!");
    }


    /**
     * Gets the other singer's avatar URL for the chorus lyric view. A video invite being added to
     * uses only the user's own face; otherwise a URL cached under the song uid in "hechangicon" is
     * used, or it is fetched from the account.
     */
    private void initSingerIconUrl() {
        ULog.out("initSingerIconUrl");
        final SharedPreferences sp = getActivity().getSharedPreferences("hechangicon", Context.MODE_PRIVATE);
        String str = sp.getString(mSong.uid, "");
        ULog.out("otherpic:" + str);
        if (isAddVideo && mSong.is_invite) {
            initSingerIcon2();// 合唱邀请
            return;
        }
        // 有图
        if (!TextUtils.isEmpty(str)) {
            mSong.singer_pic = str;// 设置歌手头像
            initSingerIcon1();
            return;
        }
        // 没图
        initLyricData();

        // No cached face: the lyrics load now, then the account is queried, the face URL is cached
        // and the icons are built. initSingerIcon3 calls initLyricData again, and the lyric
        // listener ignores it once lyricContent is set.
        Account account = new Account();
        account.uid = mSong.userId;
        account.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                Account account = (Account) obj;
                mSong.singer_pic = account.getFace();// 设置歌手头像

                sp.edit().putString(mSong.uid, mSong.singer_pic).commit();
                sp.getString(mSong.uid, "");
                initSingerIcon1();
            }
        });
        account.refresh();

    }

    /**
     * Loads the other singer's avatar into a circle with a blue ring and size 50; a failed load
     * uses the default icon. Both cases continue on mHandler with the user's own avatar.
     */
    private void initSingerIcon1() {
        ULog.out("initSingerIcon1");
        ULog.out("initSingerIcon.otherface:" + mSong.singer_pic);
        Glide.with(this).load(mSong.singer_pic).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        otherDrawableHelper = new CircleBitmapHelper(getActivity(), resource, getResources().getColor(R.color.lyric_hechang_blue), 50);
                        initSingerIcon2();
                    }
                });
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        otherDrawableHelper = new CircleBitmapHelper(getActivity(), getResources().getDrawable(R.drawable.default_my_icon_fang), getResources().getColor(R.color.lyric_hechang_blue), 50);
                        initSingerIcon2();
                    }
                });
            }
        });
    }

    /**
     * Loads the user's own avatar. The ring is blue when adding video to an invite and white
     * otherwise; a failed load uses the default icon.
     */
    private void initSingerIcon2() {
        ULog.out("initSingerIcon2");

        String head = Session.getCurrentAccount().getFace();
        ULog.out("myface:" + head);
        Glide.with(this).load(head).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                meDrawableHelper = new CircleBitmapHelper(getActivity(), resource, getResources().getColor(isAddVideo && mSong.is_invite ? R.color.lyric_hechang_blue : R.color.white), 50);
                initSingerIcon3();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                meDrawableHelper = new CircleBitmapHelper(getActivity(), getResources().getDrawable(R.drawable.default_my_icon_fang), getResources().getColor(isAddVideo && mSong.is_invite ? R.color.lyric_hechang_blue : R.color.white), 50);
                initSingerIcon3();
            }
        });
    }

    /**
     * Attaches the avatars to the lyric view, then loads the lyric.
     */
    private void initSingerIcon3() {
        ULog.out("initSingerIcon3");

        ULog.out("initSingerIcon3.mLyricView" + mLyricView);
        ULog.out("initSingerIcon3.meDrawableHelper" + meDrawableHelper);
        ULog.out("initSingerIcon3.otherDrawableHelper" + otherDrawableHelper);
        // When adding video to an invite, the user's own avatar goes into the "other" slot and no
        // "me" avatar is set.
        if (isAddVideo && mSong.is_invite) {
            ULog.out("initSingerIcon3:is videoinvite");
            ULog.out("initSingerIcon3:" + mSong);
            if (mLyricView != null && meDrawableHelper != null) {
                mLyricView.attachChrusDrawableOther(meDrawableHelper.get());
            }
            if (mLyricView != null) {
                initLyricData();
            }
            return;
        }

        if (mLyricView != null && otherDrawableHelper != null) {
            mLyricView.attachChrusDrawableOther(otherDrawableHelper.get());
        }

        if (mLyricView != null && meDrawableHelper != null) {
            mLyricView.attachChrusDrawableMe(meDrawableHelper.get());
        }

        if (mLyricView != null) {
            initLyricData();
        }
    }


    /**
     * Shows the chorus-invite cover once per install: only for a video invite that is neither a
     * re-record nor an add-video, and only before the "isShowCover" flag in the "temp" preferences
     * is set.
     */
    private void showCoverIfNeeded() {
        SharedPreferences sp = getActivity().getSharedPreferences("temp", Context.MODE_PRIVATE);
        boolean isShowCover = sp.getBoolean("isShowCover", false);
        if (mSong.is_invite && mSong.getMediaType() == WeiBo.MediaType.Video && !isAddVideo && !isReRecord && !isShowCover) {
            rl_hechang_cover.setVisibility(View.VISIBLE);
            record_txt_audio.setVisibility(View.INVISIBLE);
            sp.edit().putBoolean("isShowCover", true).commit();
        } else {
            rl_hechang_cover.setVisibility(View.INVISIBLE);
        }
    }

	// 标题
	public TextView head_title;
	public View record_start_video_type;

	public ImageView record_report_btn;
	public RelativeLayout record_layout_1;
	public RelativeLayout record_bg_face;

	public TextView download_button;
	private ImageView countDownView;

	public RelativeLayout rl_pb;
	public KalaOKLyricView two_line_lyricview;
	
	AnimatorHelper titleAnimHelper;
	AnimatorHelper scoreRecorderAnimHelper;
	AnimatorHelper scoreRecorderSAnimHelper;
	AnimatorHelper twoLineLyricAnimHelper;
	
	public View record_ing_bottom;
	
	public View ll_s;
	public View ll_video_setting;
	public TextView tv_climax;

	public LottieAnimationView mDownloadAnimation;
	public ImageView iv_test;

	private boolean init_is_hechang;
	private boolean init_is_invite;
	//Seek bar
	private SeekBar btn_seekbar_cheek;
	private SeekBar btn_seekbar_jew;
	private ViewGroup change_face_parent;
	private TextView tv_cheek_number;
	private TextView tv_jew_number;

	private View record_btn_duchang;
	private View record_btn_duping;
	private View record_btn_hechang;
	private View record_btn_heping;
	private View record_btn_voice_video;
	private AcProgressView record_download_progressbar;

	private TextView mLyricNetTextView;
	private View mLyricNetView;
	public MixVideoTouchView mMixVideoTouchView;
	private TextView mShowNetLyricButton;

	/**
	 * Sets up the views shared by the ready and recording screens: flags, animation helpers,
	 * beauty sliders and a layout sized from the screen in dp.
	 */
	private void initView() {
		if (mSong.mClimaxInfo != null) {
			ToastUtil.showLong("旧版演唱模式不支持唱高潮功能,请在设置界面切换为新版演唱模式哦~");
		}
		// LyricController is registered with LyricManager so it hears of every new lyric and can
		// pass it to the renders added in bindLyricRender.
		LyricManager.getInstance().addListener(LyricController.getInstance());

		showCoverIfNeeded();

		// The original chorus and invite flags are kept because startBtnClick changes is_hechang;
		// onDestroy puts them back on the shared Song.
		init_is_hechang = mSong.is_hechang;
		init_is_invite = mSong.is_invite;
		// 隐藏头部
		if (isReRecord) {
			// A re-record hides the start controls at once because it goes straight to recording.
			container.findViewById(R.id.record_start_bottom).setVisibility(
					View.GONE);
			container
					.findViewById(R.id.record_start_top).setVisibility(
							View.GONE);
		}

		// For this media type the start button label is set to a fixed word.
		if (mSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
			download_button.setText("开始");
		}
		// 不显示跳过歌曲的布局
		container.findViewById(R.id.ll_skipfooter).setVisibility(View.GONE);
		View record_start_type = container
				.findViewById(R.id.record_start_record_type);
		// 隐藏录音录像
		record_start_type.setVisibility(View.INVISIBLE);
		container
				.findViewById(R.id.record_start_top).setVisibility(
						View.GONE);
		mScoreView.setAlpha(0);

		record_report_btn.setVisibility(View.INVISIBLE);

		head_title.setVisibility(View.VISIBLE);

		rl_pb.setVisibility(View.INVISIBLE);
		ll_s.setVisibility(View.INVISIBLE);
		mMixVideoTouchView.setVisibility(View.GONE);
		
		// All of these helpers animate over 500 ms. The achievement helper also takes 2000 and a
		// runnable that shrinks the text back to zero.
		titleAnimHelper = new AnimatorHelper(head_title, 500);
		scoreRecorderAnimHelper = new AnimatorHelper(rl_pb, 500);
		scoreRecorderSAnimHelper = new AnimatorHelper(ll_s, 500);
		twoLineLyricAnimHelper = new AnimatorHelper(two_line_lyricview, 500);
		achievementTextAnimHelper = new AnimatorHelper(tv_achievement, 500, 2000, new Runnable() {
			
			@Override
			public void run() {
				achievementTextAnimHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", tv_achievement.getScaleX(), 0.0f),
						new AnimatorHelper.PropHolder("scaleY", tv_achievement.getScaleY(), 0.0f),
						new AnimatorHelper.PropHolder("alpha", tv_achievement.getAlpha(), 0.0f));
			}
		});
		
		headsetNoticeView = (TextView) container
				.findViewById(R.id.record_headset_notice);
		TextView record_start_song_name = (TextView) container
				.findViewById(R.id.record_start_song_name);
		record_start_song_name.setText(mSong.name);
		
		container.findViewById(R.id.change_face).setOnClickListener(this);
		container.findViewById(R.id.record_report_btn).setOnClickListener(this);

		container.findViewById(R.id.record_bg_face).setOnClickListener(this);
		container.findViewById(R.id.record_mixvideo_touchview).setOnClickListener(this);

		container.findViewById(R.id.record_btn_original).setVisibility(View.GONE);
		countDownView = (ImageView) container
				.findViewById(R.id.record_count_down);
		countDownView.setVisibility(View.GONE);
		// 开始的时候选择按钮
		record_btn_hechang = (View) container
				.findViewById(R.id.record_btn_hechang);
		record_btn_voice_video = (View) container
				.findViewById(R.id.record_btn_voice_video);
		record_btn_duchang = (View) container
				.findViewById(R.id.record_btn_duchang);
		downloadButton = (TextView) container
				.findViewById(R.id.download_button);
		downloadButton.setSelected(true);
		record_download_progressbar = (AcProgressView) container.findViewById(R.id.record_download_progressbar);
		record_download_progressbar.setMaxCount(100);
		record_btn_hechang.setOnClickListener(this);
		record_btn_duchang.setOnClickListener(this);
		record_btn_voice_video.setOnClickListener(this);
		rl_hechang_cover.setOnClickListener(this);
		// 磨皮 瘦脸
		cheekNum = PreferencesUtils.loadPrefInt(getActivity(), "key_cheek", 0);
		// The sliders and percentage labels start from the saved cheek and jaw values, 0 when
		// nothing has been saved.
		jawNum = PreferencesUtils.loadPrefInt(getActivity(), "key_jaw", 0);

		tv_cheek_number = (TextView) container
				.findViewById(R.id.tv_cheek_number);
		tv_cheek_number.setText(cheekNum + "%");

		tv_jew_number = (TextView) container.findViewById(R.id.tv_jew_number);
		tv_jew_number.setText(jawNum + "%");

		btn_seekbar_cheek = (SeekBar) container
				.findViewById(R.id.btn_seekbar_cheek);
		btn_seekbar_cheek.setProgress(cheekNum);
		btn_seekbar_jew = (SeekBar) container
				.findViewById(R.id.btn_seekbar_jew);
		btn_seekbar_jew.setProgress(jawNum);
		change_face_parent = (ViewGroup) container
		.findViewById(R.id.change_face_parent);
		
		tv_climax.setVisibility(View.GONE);
		// jumpHeader hides the skip-intro bar whatever argument it gets.
		jumpHeader(false);
		
		// 按屏幕尺寸(dp)分配歌词、背景和底栏的高度
		// title的高度，以及statusbar高度
		int statusHeight = (int) (RecordFragmentActivity.getStateBarHeight(getContext()) / UIUtil.getInstance().getDensity());
		// Layout plan in dp. The square camera area is as tall as the screen is wide; the lyric
		// band is 110 (70 on short screens); the bottom bar takes what is left below the 44 dp
		// title and the status bar.
		int dpScreenWidth = UIUtil.getInstance().getDPScreenWidth();
		int dpHeaderTitleHeight = 44;
		int dpHeight = UIUtil.getInstance().getDPScreenHeight() - dpHeaderTitleHeight - statusHeight;
		scale = (float) UIUtil.getInstance().getmScreenHeight() / UIUtil.getInstance().getmScreenWidth();
		// The download animation keeps a 375:240 width-to-height ratio.
		int dpAnimationHeight = dpScreenWidth * 240 / 375;
		// For example, a 375x667 dp screen with a 20 dp status bar gives dpHeight 603 and bottom
		// 603 - (375 + 110) = 118, so the 110 lyric band is kept.
		int dpBottomHeight = dpHeight - (dpScreenWidth + 110);
		int dpLyricHeight;
		
		//根据屏幕高度调整歌词高度
		if (dpBottomHeight < 110) {
			// On a shorter screen the lyric band shrinks to 70 and the bottom is recomputed. For
			// example, 360x640 with a 24 dp status bar: dpHeight 572, bottom 102, then 572 - 430 =
			// 142.
			dpLyricHeight = 70;
			dpBottomHeight = dpHeight - (dpScreenWidth + 70);
		} else {
			dpLyricHeight = 110;
		}
		updateViewHeightAndMargin(container.findViewById(R.id.record_layout_1), dpLyricHeight, 0);
		
		if (dpBottomHeight > 110) {
			// Normal layout: the camera square goes under the lyric band, and both bottom bars sit
			// below it.
			updateViewHeightAndMargin(container.findViewById(R.id.record_bg_face), dpScreenWidth, dpLyricHeight);
			int bottomTopMargin = dpLyricHeight + dpScreenWidth;
			updateViewHeightAndMargin(container.findViewById(R.id.record_start_bottom), dpBottomHeight, bottomTopMargin);
			updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), dpBottomHeight, bottomTopMargin);
		} else {
			// 高度不够时，歌词覆盖在背景之上
			container.findViewById(R.id.record_layout_1).setBackgroundResource(R.drawable.player_header_bg);
			// Not enough room: the lyric band is laid over the top of the camera square on a
			// translucent background, and the camera starts at the top.
			mScoreView.setBackground(R.drawable.app_bg_small_translucent);
			updateViewHeightAndMargin(container.findViewById(R.id.recordmusic_lyricsview_lyric), -1, dpLyricHeight);
			updateViewHeightAndMargin(container.findViewById(R.id.seekbar_layout), -1, dpLyricHeight + 5);
			updateViewHeightAndMargin(container.findViewById(R.id.record_bg_face), dpScreenWidth, 0);
			// For example, a 360x600 dp screen with a 24 dp status bar gives dpHeight 532 and
			// bottom 532 - 360 = 172, so the bars fit under the square.
			dpBottomHeight = dpHeight - dpScreenWidth;
			if (dpBottomHeight > 110) {
				updateViewHeightAndMargin(container.findViewById(R.id.record_start_bottom), dpBottomHeight, dpScreenWidth);
				updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), dpBottomHeight, dpScreenWidth);
			} else {
				// 底栏固定110，盖住背景底部
				int bottomTopMargin = dpHeight - 110;
				// Still too short: the bars are pinned to 110 dp at the bottom, and the video
				// settings and lyric view are raised by the overlap so they stay above the bars.
				updateViewHeightAndMargin(container.findViewById(R.id.record_start_bottom), 110, bottomTopMargin);
				updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), 110, bottomTopMargin);
				int overlapHeight = dpScreenWidth - bottomTopMargin;
				updateViewHeightAndMargin(container.findViewById(R.id.ll_video_setting), -1, -1, overlapHeight);
				updateViewHeightAndMargin(container.findViewById(R.id.recordmusic_lyricsview_lyric), -1, -1, overlapHeight);
				dpBottomHeight = 110;
			}
		}
		
		ULog.d("RecordMusicFragment", "dpWidth: " + dpScreenWidth + "; dpHeight: " + dpHeight + "; bottomHeight: " + dpBottomHeight + "; animationHeight: " + dpAnimationHeight);
		// The animation sits above the bottom bar, raised by half of any extra bottom height. For
		// example, dpHeight 603 and bottom 118 give a top margin of 603 - 240 - 4 = 359.
		updateViewHeightAndMargin(mDownloadAnimation, dpAnimationHeight, dpHeight - dpAnimationHeight - (dpBottomHeight - 110) / 2 , -1);
	}
	
	
	/**
	 * Same as the four-argument form with the bottom margin left alone.
	 */
	private void updateViewHeightAndMargin(View view, int height, int topMargin) {
		updateViewHeightAndMargin(view, height, topMargin, -1);
	}
	
	/**
	 * Converts the dp values to pixels on the existing RelativeLayout params; a negative argument
	 * leaves that field as it is.
	 */
	private void updateViewHeightAndMargin(View view, int height, int topMargin, int bottomMargin) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (height >= 0) {
			params.height = UIUtil.getInstance().dp2px(height);
		}
		if (topMargin >= 0) {
			params.topMargin = UIUtil.getInstance().dp2px(topMargin);
		}
		if (bottomMargin >= 0) {
			params.bottomMargin = UIUtil.getInstance().dp2px(bottomMargin);
		}
		view.setLayoutParams(params);
	}
	
	/**
	 * Highlights one of the two siblings of the voice/video toggle (children 0 and 2 of its
	 * parent): the selected one at full alpha, the other at half.
	 */
	private void updateVoiceOrVideoStatus(boolean isVoice) {
		if (isVoice) {
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setAlpha(1.0f);
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setAlpha(0.5f);
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setSelected(true);
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setSelected(false);
		} else {
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setAlpha(0.5f);
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setAlpha(1.0f);
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setSelected(false);
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setSelected(true);
		}
	}

	// 初始化歌曲录制状态-唱歌界面
	 private void initReadyUi(View container) {
	        // All three mode buttons are cleared, then the current mode selects the right ones and
	        // shows the matching panels.
	        record_btn_hechang.setSelected(false);
	        record_btn_duchang.setSelected(false);
	        record_btn_voice_video.setSelected(false);
	        
	        ULog.out("initReadyUi.mRecordSongStatus:"+mRecordSongStatus.name());
	        // The panels shown depend on the mode, for example the video chorus layout picker for
	        // VideoInvite_VideoHe and the solo/chorus choice for solo modes.
	        switch (mRecordSongStatus) {
	            // 音频伴奏-视频邀请
	            case AudioOne_VideoInvite :
	            	container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
	                if(!isAddVideo) container.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
	                container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
	                container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
	                record_btn_hechang.setSelected(true);
	                record_btn_voice_video.setSelected(false);
	                updateVoiceOrVideoStatus(false);
	                
	                break;
	            // 音频伴奏-视频独唱
	            case AudioOne_VideoOne:
	                record_btn_duchang.setSelected(true);
	                record_btn_voice_video.setSelected(false);
	                updateVoiceOrVideoStatus(false);
	                container.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
	                container.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
	                
	                break;
	            // 视频邀请 - 视频合唱
	            case VideoInvite_VideoHe :
	                // 初始化视频合唱UI
	                initVideoHechangUi(container);
	                if (VideoUtils.isUseNewFaceU()) {
	                	initMixVideoTypeView();
	                }
	                
	                break;
	            // 音频邀请 - 音频合唱
	            case AudioInvite_AudioHe :
	            	container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
	                container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
	                record_btn_hechang.setSelected(true);
	                record_btn_voice_video.setSelected(true);
	                updateVoiceOrVideoStatus(true);
	                
	                break;
	            // 音频伴奏 - 音频邀请
	            case AudioOne_AudioInvite :
	                if(!isAddVideo) record_btn_hechang.setSelected(true);
	                record_btn_voice_video.setSelected(true);
	                updateVoiceOrVideoStatus(true);
	                container.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
	                container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
	                
	                break;
	            // 音频伴奏-音频独唱
	            case AudioOne_AudioOne:
	                // 默认音频一个人唱
	                record_btn_voice_video.setSelected(true);
	                record_btn_duchang.setSelected(true);
	                updateVoiceOrVideoStatus(true);
	                container.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
	                container.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
	                
	                break;
	            default:
	                break;
	        }
	        // 本地伴奏，添加本地视频的时候，隐藏演唱类型变更。
	        if (isAddVideo) {
	        	// Adding video fixes the mode, so the mode choices, slice, effects and finish
	        	// controls are hidden, and the slice and lyric are taken from the song.
	        	container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
	        	container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
	        	container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
	        	container.findViewById(R.id.record_btn_tonging).setVisibility(View.GONE);
	        	container.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);
	        	mSong.isLocal = true;
	            lyricContent = mSong.lyricContent;
	            startTime = mSong.cut_start_time;
	            endTime = mSong.cut_end_time;
	            startLine = mSong.startLine;
	            endLine = mSong.endLine;
	        }

	        ULog.d("RecordMusicFragment",
	                "mRecordSongStatus =" + mRecordSongStatus.toString());
	    }

	/**
	 * Shows the split-layout buttons for a video chorus with the shared-screen choice selected;
	 * the other panels are hidden.
	 */
	private void initVideoHechangUi(View container) {
		container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
		container.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
		if (!isAddVideo) container.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
		container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
		container.findViewById(R.id.tip_layout).setVisibility(View.GONE);

		record_btn_heping = container.findViewById(R.id.record_btn_heping);
		record_btn_duping = container.findViewById(R.id.record_btn_duping);

		record_btn_heping.setSelected(true);

		record_btn_heping.setOnClickListener(this);
		record_btn_duping.setOnClickListener(this);
	}

	/**
	 * Switches to recording: it builds the lyric view, the studio and the effects popup, starts
	 * lyric loading, then starts at once for audio or after a 3-second countdown for video.
	 */
	private void initRecordingView(ViewGroup container) {
		record_start_video_type.setVisibility(View.GONE);
		container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.INVISIBLE);
		showOrHideSwapButton(false);
		container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
		container.findViewById(R.id.record_start_bottom).setVisibility(View.GONE);
		container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
		container.findViewById(R.id.record_ing_bottom).setVisibility(View.VISIBLE);	
		
		container.findViewById(R.id.record_btn_tonging).setOnClickListener(this);
		container.findViewById(R.id.record_btn_stop).setOnClickListener(this);
		container.findViewById(R.id.record_btn_rerecord).setOnClickListener(this);
		container.findViewById(R.id.record_btn_finish).setOnClickListener(this);
		container.findViewById(R.id.record_btn_jiege).setOnClickListener(this);

		mTimerText = (TextView) container.findViewById(R.id.record_time);

		// The lyric view must exist before initSongStudio and the popup, which take it as an
		// anchor, and before initLyricData binds a render to it.
		initLyricView();
		if (mLyricView != null) {
			((View) mLyricView).setVisibility(View.VISIBLE);
		}

		// 字体适配：屏幕宽高比小于16:9时调整歌词字号
		if (scale < (16.0f / 9.0f) && scale > 0) {
			// Only the karaoke-style view used for video has its text size reduced.
			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).changeLyricTextSize(UIUtil.getInstance().getTextSizeAjustDensity(22.0f));
			}
		}

		mLyricNetView = container
				.findViewById(R.id.lyric_for_net_layout);
		mLyricNetTextView = (TextView) container
				.findViewById(R.id.lyric_net_textview);
		mLyricNetView.setVisibility(View.GONE);
		mShowNetLyricButton = (TextView) container
				.findViewById(R.id.show_net_lyric);
		mShowNetLyricButton.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);

		initSongStudio();
		
		tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio, (View) mLyricView);
		// Chorus and invite songs first load avatars and then the lyrics; other songs load the
		// lyrics at once.
		if (mSong.is_invite || mSong.is_hechang) {
			initSingerIconUrl();
		} else {
			initLyricData();
		}

		// Audio recording starts immediately; video waits for the countdown, which then applies
		// the slice and starts.
		if (mRecordSongStatus.isVideo() == false) {
			callreRecord();
		} else {
			timerBeginRecord(false, 3);
		}
		// 保存最后一次的录制类型
		if (mRecordSongStatus.isHechang() == false) {
			// The chosen media (video or audio) is remembered only for solo and invite modes;
			// chorus modes follow the song being joined.
			PreferencesUtils.savePrefBoolean(getActivity(), "record_last_media",
					mRecordSongStatus.isVideo());
		}

		// Same add-video overrides as in initReadyUi, so the recording screen hides the same
		// controls.
		if (isAddVideo) {
			container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
			container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
			container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
			container.findViewById(R.id.record_btn_tonging).setVisibility(View.GONE);
			container.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);
			
			mSong.isLocal = true;
			lyricContent = mSong.lyricContent;
			startTime = mSong.cut_start_time;
			endTime = mSong.cut_end_time;
			startLine = mSong.startLine;
			endLine = mSong.endLine;
		}
		
		// Frame outlines on the touch view are off until a mix layout turns them on.
		if (mMixVideoTouchView != null) {
			mMixVideoTouchView.enableShowFrames(false);
		}
	}

    /**
     * Capture and output sizes both come from VideoUtils; the values are read once when the class
     * loads.
     */
    public static final int IN_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
    public static final int IN_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
    public static final int OUT_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();

    public static final int OUT_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
    private FilterUtil.FilterClass lastfilter;
    private ArrayList<FilterUtil.FilterClass> filterList;

    AnimatorHelper llVideoSettingAnimHelper;


    private HorizontalScrollView record_start_video_layout;
    private LinearLayout scrollview_content_layout;
    private View record_horizontal_scrollview;

    private MixVideoTypeView mixVideoTypeView;

    private LocalVideoInput mVideoInput;
    private GlVideoInput glVideoInput;
    private SplitFilter mSplitFilter;


    /**
     * Creates the recorder for the current mode: video modes get a LocalVideoSongStudio sized by
     * the constants above, audio modes a SongStudio after the camera is paused.
     */
    private void initSongStudio() {
        if (mRecordSongStatus.isVideo()) {
            mSongStudio = new LocalVideoSongStudio(mSong, false, null, null);
            ((LocalVideoSongStudio) mSongStudio).initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
        }else {
            // For audio, setNullVideo pauses the old camera input and drops filterList, so a later
            // switch to video reloads the filters.
            setNullVideo();
            mSongStudio = new SongStudio(mSong, false);
        }
        mSongStudio.setRecordException(new AudioNodeMic.RecordException() {
            @Override
            public void OnException(AudioNodeMic.RecordErrorException e) {
                // Microphone errors after destruction are ignored; earlier ones become error
                // messages.
                if (!isFinish) {
                    recordingException(e);
                }
            }
        });

        // Headphone monitoring is off without a headset, and on only when a headset is present and
        // canRealTime allows it.
        if (!isHeadPhone) {
            mSongStudio.onValueChanged("headphone", false);
        } else if(canRealTime){
            mSongStudio.onValueChanged("headphone", true);
        }

        // Pitch offsets from the studio move the score view's pitch line.
        mSongStudio.setPitchListener(new SongStudioInterface.OnPitchChangeListener() {
            @Override
            public void OnChange(int pitch) {
                if (mScoreView != null)
                    mScoreView.setPitchDelta(pitch);
            }
        });
    }

    /**
     * Picks the lyric view for the mode: the scrolling LyricView for audio, with touch swallowed
     * so it cannot be dragged, or the karaoke view for video. A re-record or add-video limits it
     * to the chosen rows.
     */
    private void initLyricView() {

        if (!mRecordSongStatus.isVideo()) {
            mLyricView = (LyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric);
            ((LyricView) mLyricView).setMargins(DisplayUtils.dip2px(getContext(), 20),DisplayUtils.dip2px(getContext(), 20));
            ((LyricView) mLyricView).setSeekToCallback(this);
            ((LyricView) mLyricView).setCanTouch(false);
            ((LyricView) mLyricView).setSeekToolBar(container.findViewById(R.id.seekbar_layout));
            // swallow all touches so the lyrics cannot be dragged while recording
            ((LyricView) mLyricView).setOnTouchListener(new View.OnTouchListener() {

                // Returning true takes every touch, so the lyric cannot be dragged or seeked
                // during audio recording.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }

            });
            container.findViewById(R.id.tip_layout_top).setVisibility(View.GONE);
        }else {
            mLyricView = (KalaOKLyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric_video);
            ((KalaOKLyricView) mLyricView).setSeekToCallback(this);
            container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        }
        if (isReRecord || isAddVideo) {
            if (mLyricView instanceof KalaOKLyricView) {
                ((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
            } else {
                ((LyricView) mLyricView).resetLyci(startLine, endLine);
            }
        }
        // Chorus avatars built before this view existed are attached here.
        if (mSong.is_hechang && this.meDrawableHelper != null) {
            mLyricView.attachChrusDrawableMe(meDrawableHelper.get());
        }
        if (mSong.is_hechang && this.otherDrawableHelper != null) {
            mLyricView.attachChrusDrawableOther(otherDrawableHelper.get());
        }
    }

    /**
     * Builds the filter strip once; later calls return at once because the content layout is
     * already set.
     */
    public void initFilterView() {
        if (scrollview_content_layout != null) {
            return;
        }

        scrollview_content_layout = (LinearLayout) record_horizontal_scrollview.findViewById(R.id.scrollview_content_layout);
        scrollview_content_layout.removeAllViews();
        // The saved filter is selected; when it is not in the list (index -1) the first item is.
        int index = filterList.indexOf(lastfilter);
        if(index < 0){
            index = 0;
        }
        // Null entries in the list are skipped, so view positions can differ from list indices.
        for (int i = 0; i < filterList.size(); i++) {
            if (filterList.get(i) != null) {
                View view = initFilterItemView(filterList.get(i));
                scrollview_content_layout.addView(view);
                if(i == index){
                    this.selectedFilterView((RelativeLayout) view);
                }
            }
        }
    }

    /**
     * One strip item: name, icon, a lock badge for locked filters, and a click handler that
     * applies the filter.
     */
    private View initFilterItemView(FilterUtil.FilterClass fc) {
        if (fc == null)
            return null;
        View v = View.inflate(getActivity(), R.layout.item_filter_view, null);
        TextView tv = (TextView) v.findViewById(R.id.record_filter_name);
        ImageView iv = (ImageView) v.findViewById(R.id.record_filter_icon);
        iv.setBackgroundDrawable(null);
        tv.setSelected(false);
        tv.setText(fc.mName);
        iv.setImageResource(fc.mIcon);
        v.setOnClickListener(new FilterViewOnClick(fc));
        v.setPadding(0, 0, CommonUtil.dipToPixel(15), 0);
        if(fc.isLock){
            v.findViewById(R.id.record_filter_lock).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.record_filter_lock).setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Moves the highlight to the given item, clearing the previous one; items without both icon
     * and name are ignored.
     */
    private void selectedFilterView(RelativeLayout selectedFilterView) {
        if (selectedFilterView == null)
            return;
        if(selectedFilterView.findViewById(R.id.record_filter_icon) == null || selectedFilterView.findViewById(R.id.record_filter_name) == null){
            return;
        }
        if (this.selectedFilterView != null) {
            this.selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundDrawable(null);
            this.selectedFilterView.findViewById(R.id.record_filter_name).setSelected(false);
        }

        this.selectedFilterView = selectedFilterView;
        this.selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundResource(R.drawable.filter_selected_bg);
        this.selectedFilterView.findViewById(R.id.record_filter_name).setSelected(true);
    }

    /**
     * When the swap button shows, the change-face button is centred with no right margin; when
     * hidden, it is right-aligned with a 10 dp margin.
     */
    private void showOrHideSwapButton(boolean show) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (show) {
            container.findViewById(R.id.ll_record_btn_swap).setVisibility(View.VISIBLE);
            container.findViewById(R.id.ll_record_btn_swap).setOnClickListener(this);
            ((LinearLayout) container
                    .findViewById(R.id.ll_record_btn_changeface))
                    .setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) container
                    .findViewById(R.id.record_btn_changeface).getLayoutParams());
            params.rightMargin = 0;
            ((ImageView) container.findViewById(R.id.record_btn_changeface))
                    .setLayoutParams(params);
        } else {
            container.findViewById(R.id.ll_record_btn_swap).setVisibility(View.GONE);
            ((LinearLayout) container
                    .findViewById(R.id.ll_record_btn_changeface))
                    .setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) container
                    .findViewById(R.id.record_btn_changeface).getLayoutParams());
            params.rightMargin = UIUtil.getInstance().dp2px(10);
            ((ImageView) container.findViewById(R.id.record_btn_changeface))
                    .setLayoutParams(params);
        }
    }

    /**
     * Builds the mix-video layout picker once. Each choice is saved in
     * RecordFragmentActivity.LAST_MIXVIDEO_FILTER so a re-record can restore it.
     */
    private void initMixVideoTypeView() {

        if (record_start_video_layout != null) {
            return;
        }
        record_start_video_type.setVisibility(View.GONE);

        record_start_video_layout = (HorizontalScrollView) container.findViewById(R.id.record_start_new_video_type_layout);
        record_start_video_layout.setVisibility(View.VISIBLE);
        mixVideoTypeView = new MixVideoTypeView(getActivity());
        mixVideoTypeView.setChangeMixVideoFilter(new MixVideoTypeView.ChangeMixVideoFilter() {
            @Override
            public void changeFilter(MixVideoFilter mf) {
                // Choices do nothing on the old pipeline or before the video input exists.
                if(!VideoUtils.isUseNewFaceU()){
                    return;
                }
                if (glVideoInput == null) {
                    return;
                }
                RecordFragmentActivity.LAST_MIXVIDEO_FILTER = mf;
                showOrHideSwapButton(mf.isSupportSwap());
                // Split layouts start their animation by zip id: "split_video_1" runs the
                // solo-stage cycle and "split_video_2" the shared-screen cycle. Pip layouts pass
                // their id to the video input.
                if (mf.getType() == MixVideoFilterType.Split) {
                    if (mMixVideoTouchView != null) {
                        mMixVideoTouchView.enableShowFrames(false);
                    }
                    glVideoInput.changeMixVideoFilter(mf.getType(), null, null);
                    if (mf.getZip().mId.equalsIgnoreCase("split_video_1")) {
                        beginDuZhangAnimator();
                    }else {
                        if (mf.getZip().mId.equalsIgnoreCase("split_video_2")) {
                            beginFenPinAnimator();
                        }
                    }
                } else if (mf.getType() == MixVideoFilterType.Pip) {
                    glVideoInput.changeVideoFilter(mf.getZip().mId);
                }
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        record_start_video_layout.removeAllViews();
        record_start_video_layout.addView(mixVideoTypeView,params);
        // A new session starts with no preselected layout; a re-record or add-video restores the
        // last one.
        if (!isReRecord && !isAddVideo) {
            mixVideoTypeView.init(null);
        } else {
            mixVideoTypeView.init(RecordFragmentActivity.LAST_MIXVIDEO_FILTER);
        }
    }

    /**
     * Old pipeline only: once the accompaniment video has downloaded after initVideo, it adds the
     * video input and split filter, rewires the chain and starts the shared-screen animation.
     */
    private void updateVideoForDownload() {
        ULog.d("RecordMusicFragment", "updateVideoForDownload");
        if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) {
            if (!VideoUtils.isUseNewFaceU() && !TextUtils.isEmpty(mSong.fileURL)
                            && Song.isDownloaded(mSong.uid) && new File(mSong.fileURL).exists()) {
                FastImageProcessingView view = (FastImageProcessingView) container.findViewById(R.id.record_video);
                mVideoInput = new LocalVideoInput(view, getActivity(),
                                Uri.parse(isAddVideo ? mSong.videoFileURL : mSong.fileURL));
                mSplitFilter = new SplitFilter(0.5f);
                mPipeline.addRootRenderer(mVideoInput);
                changeTarget(lastfilter);
                beginFenPinAnimator();
            }
        }
        ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());
    }

    /**
     * Any previous thread is quit first, so at most one "record_back" thread exists.
     */
    private void startBackHander() {
        stopBackHander();
        mBackHanderThread = new HandlerThread("record_back");
        mBackHanderThread.start();
        mBackHander = new Handler(mBackHanderThread.getLooper());
    }
    private void stopBackHander() {
        if(mBackHanderThread !=null) {
            mBackHanderThread.quit();
            mBackHander = null;
            mBackHanderThread = null;
        }
    }
    /**
     * One 700 ms step of split animation. Each update goes to the video input on the new path or
     * to the split filter on the old one, and is stored in mCurrentSplit.
     */
    private SplitValueAnimator createSplitAnimator(float begin, float end) {
        SplitValueAnimator animator = new SplitValueAnimator();
        animator.mBegin = begin;
        animator.mEnd = end;
        // Values are filled in by start(), after updateBegin has replaced the start value with the
        // current split.
        animator.mAnimator = ValueAnimator.ofFloat();
        animator.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) (animation.getAnimatedValue())).floatValue();
                if(VideoUtils.isUseNewFaceU()) {
                    if (glVideoInput != null) {
                        glVideoInput.setSplitAnim(value);
                    }
                }else {
                    if(mSplitFilter !=null) {
                        mSplitFilter.setRatio(value);
                    }
                }
                mCurrentSplit = value;
            }

        });
        animator.mAnimator.setDuration(700);
        return animator;
    }

    /**
     * One cycle of three steps: end to begin, begin to the far point, then back to end. For
     * example (1/3, 0.5, 2/3) gives 0.5→1/3, 1/3→2/3 and 2/3→0.5, each after the default 500 ms
     * delay.
     */
    private List<SplitValueAnimator> createAnimator(float begin, float end, float duzhan) {
        List<SplitValueAnimator> alist = new ArrayList<>();
        alist.add(createSplitAnimator(end, begin));
        alist.add(createSplitAnimator(begin, duzhan));
        alist.add(createSplitAnimator(duzhan, end));
        return alist;
    }

    /**
     * Drops the queued steps and cancels the running one. With fireImmediate, a step back to 0.5
     * with no delay is queued so the split recentres.
     */
    private void cleanAnimator(boolean fireImmediate) {
        mSplitAnimators.clear();
        if(mCurrentAnimator !=null) {
            mCurrentAnimator.cancel();
        }

        if(fireImmediate){
            SplitValueAnimator splitValueAnimator = createSplitAnimator(mCurrentSplit, 0.5f);
            splitValueAnimator.mDelay = 0;
            mSplitAnimators.add(splitValueAnimator);
        }
    }

    /**
     * Changes the split only after a new state has lasted UPDATA_DELAY ms. For example, a change
     * from 0 to 1 first seen at t is applied on the first call at or after t + 300; a return to 0
     * before that resets the wait.
     */
    private void updateAnimator(int status) {
        ULog.d("RecordMusicFragmentupdateAnimator","status: "+status);
        if(mLastAnimatorStatus == status) {
            mNewStatusBegin = -1;
            return;
        }
        if(mNewStatusBegin <0) {
            mNewStatusBegin = System.currentTimeMillis();
        }
        // a new status has to persist for UPDATA_DELAY ms before the split moves
        if(System.currentTimeMillis() - mNewStatusBegin < UPDATA_DELAY) {
            return;
        }
        mLastAnimatorStatus = status;
        cleanAnimator(false);

        float currentSplit = mCurrentSplit;
        float target = 0.5f;
        // State 0 (original singing alone) favours the original's side: 1 on the solo stage, 2/3
        // when shared. State 1 (user alone) goes to 0 or 1/3. States 2 and 3 recentre at 0.5.
        switch (status){
            case 0:
                if(mSplitStatus ==1){
                    target = 1;
                }else {
                    target = 2f/3f;
                }
                break;
            case 1:
                if(mSplitStatus ==1){
                    target = 0;
                }else {
                    target = 1f/3f;
                }
                break;
            case 2:
                if(mSplitStatus ==1){

                }else {

                }
                break;
            case 3:
                if(mSplitStatus ==1){

                }else {

                }
                break;
        }
        ULog.d("RecordMusicFragmentupdateAnimator",currentSplit+"->"+target);
        SplitValueAnimator splitValueAnimator = createSplitAnimator(currentSplit, target);
        // The step waits 100 ms after it is first polled, so a state that is only just stable does
        // not move the split instantly.
        splitValueAnimator.mDelay = 100;

        mSplitAnimators.add(splitValueAnimator);

    }

    /**
     * Solo-stage intro: the split jumps to 0 right away, returns to 0.5 after 500 ms, then runs
     * four cycles of 0.5→0→1→0.5.
     */
    private void beginDuZhangAnimator() {
        cleanAnimator(false);
        SplitValueAnimator splitValueAnimator = createSplitAnimator(mCurrentSplit, 0f);
        splitValueAnimator.mDelay = 0;
        mSplitAnimators.add(splitValueAnimator);

        SplitValueAnimator splitValueAnimator1 = createSplitAnimator(0f, 0.5f);
        mSplitAnimators.add(splitValueAnimator1);

        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitStatus = 1;
        ULog.d("RecordMusicFragment","begin DuzhanAnimator");
    }

    /**
     * Shared-screen intro: it starts from 0 on the new path or 0.5 on the old, goes to 2/3,
     * settles at 0.5, then runs four cycles between 1/3 and 2/3.
     */
    private void beginFenPinAnimator() {
        cleanAnimator(false);
        if(VideoUtils.isUseNewFaceU()){
            mCurrentSplit = 0;
        }else {
            mCurrentSplit = 0.5f;
        }
        SplitValueAnimator splitValueAnimator = createSplitAnimator(mCurrentSplit, 2f/3f);
        splitValueAnimator.mDelay = 0;
        mSplitAnimators.add(splitValueAnimator);

        SplitValueAnimator splitValueAnimator1 = createSplitAnimator(2f/3f, 0.5f);
        mSplitAnimators.add(splitValueAnimator1);

        mSplitAnimators.addAll(createAnimator(1f/3f, 0.5f, 2f/3f));
        mSplitAnimators.addAll(createAnimator(1f/3f, 0.5f, 2f/3f));
        mSplitAnimators.addAll(createAnimator(1f/3f, 0.5f, 2f/3f));
        mSplitAnimators.addAll(createAnimator(1f/3f, 0.5f, 2f/3f));
        mSplitStatus = 0;
        ULog.d("RecordMusicFragment","begin beginFenPinAnimator");
    }

    /**
     * Fades the video settings bar in. The helper is built once with a runnable that fades the bar
     * out again.
     */
    public void showVideoSettingBar(){

        if(llVideoSettingAnimHelper==null){
            llVideoSettingAnimHelper =new AnimatorHelper(ll_video_setting, 500, 3000, new Runnable() {
                @Override
                public void run() {
                    llVideoSettingAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",ll_video_setting.getAlpha(),0f));
                }
            });
        }
        ULog.out("showVideoSettingBar:"+ll_video_setting.getTranslationY());

        llVideoSettingAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",ll_video_setting.getAlpha(),1.f));
    }
	private EffectCameraInput input;
	private ScreenEndpoint screen;
	private YUVOutput mYUVOutput;
	private FlipFilter flipFilter;
	private MixVideoTransform mixVideoTransform;
	private CropFilter cFilter;
	public FastImageProcessingView record_video;


	/**
	 * Sets up camera preview and effects for video modes. The new path uses FaceHelperFaceImpl on
	 * a SurfaceView; the old path builds a FastImageProcessingPipeline. Frames from either are
	 * pushed to the studio as YUV.
	 */
	private void initVideo() {
		// The two-line lyric sits under the pitch view when pitch data is used, and in the centre
		// otherwise.
		if ( mSong.hasPitch && (!isAddVideo)) {
			showTwoLineLyricVideoTop();
		} else {
			showTwoLineLyricScoreViewCenter();
		}

		// Missing preferences default to level 2 for skin, eyes and face thinning, and 0 for cheek
		// and jaw.
		newfuNum = PreferencesUtils.loadPrefInt(RecordMusicFragment.this.getActivity(), "key_nenfu", 2);
		dayanNum = PreferencesUtils.loadPrefInt(RecordMusicFragment.this.getActivity(), "key_dayan", 2);
		shoulianNum = PreferencesUtils.loadPrefInt(RecordMusicFragment.this.getActivity(), "key_shoulian", 2);
		cheekNum = PreferencesUtils.loadPrefInt(RecordMusicFragment.this.getActivity(), "key_cheek", 0);
		jawNum = PreferencesUtils.loadPrefInt(RecordMusicFragment.this.getActivity(), "key_jaw", 0);

		// When face effects are off, all shaping values are forced to 0 so neither path applies
		// them.
		if (!VideoUtils.canUseFace()) {
			dayanNum = 0;
			shoulianNum = 0;
			cheekNum = 0;
			jawNum = 0;
		}

		container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
		SurfaceView faceSurface = null;
		FastImageProcessingView videoView = null;
		if (VideoUtils.isUseNewFaceU()) {
			faceSurface = (SurfaceView) container.findViewById(R.id.record_video_surface);
			faceSurface.setVisibility(View.VISIBLE);
		} else {
			videoView = (FastImageProcessingView) container.findViewById(R.id.record_video);
			videoView.setVisibility(View.VISIBLE);
		}



		// The settings bar starts transparent and is faded in.
		ll_video_setting.setVisibility(View.VISIBLE);
		ll_video_setting.setAlpha(0);
		showVideoSettingBar();


		buttom_btn_filter = container.findViewById(R.id.buttom_btn_filter);
		buttom_btn_filter.setSelected(true);
		buttom_btn_nenfu = container.findViewById(R.id.buttom_btn_nenfu);
		buttom_btn_dayan = container.findViewById(R.id.buttom_btn_dayan);
		buttom_btn_shoulian = container.findViewById(R.id.buttom_btn_shoulian);

		buttom_btn_filter.setOnClickListener(this);
		buttom_btn_nenfu.setOnClickListener(this);
		buttom_btn_dayan.setOnClickListener(this);
		buttom_btn_shoulian.setOnClickListener(this);

		// The first level button starts selected, and every level button and the advanced button
		// route to onClick.
		newfu0 = container.findViewById(R.id.newfu0);
		newfu0.setSelected(true);
		newfu0.setOnClickListener(this);
		newfu1 = container.findViewById(R.id.newfu1);
		newfu1.setOnClickListener(this);
		newfu2 = container.findViewById(R.id.newfu2);
		newfu2.setOnClickListener(this);
		newfu3 = container.findViewById(R.id.newfu3);
		newfu3.setOnClickListener(this);
		newfu4 = container.findViewById(R.id.newfu4);
		newfu4.setOnClickListener(this);
		newfu5 = container.findViewById(R.id.newfu5);
		newfu5.setOnClickListener(this);
		gaoji = container.findViewById(R.id.gaoji);
		gaoji.setOnClickListener(this);

		// 滤镜已加载过则不重复加载
		if (filterList != null) {
			// Everything below runs once per filter list. setNullVideo clears the list, so
			// switching back to video repeats it.
			return;
		}
		// 加载滤镜
		filterList = FilterUtil.getFilterList(this.getActivity());
		// Saved filter index, default 1. Only values from 1 to size - 1 are used, so a saved 0 or
		// an out-of-range value leaves lastfilter null.
		int filter = PreferencesUtils.loadPrefInt(getActivity(), "filter_id", 1);
		if (filter > 0 && filterList != null && filter < filterList.size()) {
			lastfilter = filterList.get(filter);
		}
		if (VideoUtils.isUseNewFaceU()) {
			if (mFaceHelperImpl == null) {
				mFaceHelperImpl = new FaceHelperFaceImpl(getActivity());
			}
			// Any face resource left from before is removed before the camera starts.
			mFaceHelperImpl.removeFaceResPath();

			mFaceHelperImpl.setmSurfaceView(faceSurface);

			// 添加回调
			faceSurface.getHolder().addCallback(new SurfaceHolder.Callback() {

				// The camera restarts each time the surface is created; the video chorus input,
				// beauty levels and filter are set up only the first time.
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					if (mFaceHelperImpl == null) {
						return;
					}
					mFaceHelperImpl.startCamera();
					if (!hasInitVideoConfig) {
						// Video chorus needs the downloaded accompaniment video; without the local
						// file there is no second input.
						if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe && mSong.fileURL != null) {
							ULog.d("RecordMusicFragment", "initVideo for video");

							File local_file = new File(mSong.fileURL);
							ULog.d("RecordMusicFragment", "initVideo for video:" + local_file.exists());
							ULog.d("RecordMusicFragment", "initVideo for video:" + Song.isDownloaded(mSong.uid));
							if (!TextUtils.isEmpty(mSong.fileURL) && local_file.exists()) {
								ULog.d("RecordMusicFragment", "update video input");

								// When adding video the song's own video file is used, otherwise
								// the downloaded accompaniment.
								String path = isAddVideo ? mSong.videoFileURL : mSong.fileURL;
								glVideoInput = new GlVideoInput(getActivity(), path, mFaceHelperImpl);

								glVideoInput.setChangeMixVideoListener(new ChangeMixVideoFilterInterface() {
									@Override
									public void OnMixVideoChange(String value) {
										mixVideoChange(value);
									}
								});
								// Every chorus starts in split mode before any saved layout is
								// restored.
								glVideoInput.setVideoFilter(MixVideoFilterType.Split,null);
								// 重新录制或添加视频且上次有合成效果时，恢复上次的效果
								if (((isReRecord || isAddVideo) && RecordFragmentActivity.LAST_MIXVIDEO_FILTER != null)){
										// Restores the last layout, with its animation for split
										// types, or the pip id; a saved swap is applied as well.
										MixVideoFilter bean = RecordFragmentActivity.LAST_MIXVIDEO_FILTER;
										if(bean.getType() == MixVideoFilterType.Split){
											glVideoInput.changeMixVideoFilter(bean.getType(), null,null);
											if (bean.getZip().mId.equalsIgnoreCase("split_video_1")) {
												beginDuZhangAnimator();
											} else if (bean.getZip().mId.equalsIgnoreCase("split_video_2")) {
												beginFenPinAnimator();
											}

											if (mMixVideoTouchView != null) {
												mMixVideoTouchView.enableShowFrames(false);
											}
										}else if (bean.getType() == MixVideoFilterType.Pip){
											glVideoInput.changeVideoFilter(bean.getZip().mId);
										}
										// 上次交换过画面时，恢复交换
										if (RecordFragmentActivity.MIXVIDEO_SWAP) {
											glVideoInput.swap(true);
										}
								} else {
									// 没有滤镜的时候（没有重新录制，没有第一次添加），显示上下分屏，隐藏切换按钮
									showOrHideSwapButton(false);
									// First session: the shared-screen cycle starts after 800 ms.
									mHandler.postDelayed(() -> beginFenPinAnimator(), 800);
								}

								mMixVideoTouchView.setVisibility(View.VISIBLE);

								// 拖动画面时移动对应输入的裁剪区域
								mMixVideoTouchView.setOnFramesMove(new MixVideoTouchView.OnFramesMove() {

									// Dragging a frame moves its input's crop window, in
									// normalised 0 to 1 units, by the drag distance divided by the
									// render size, clamped to the frame. A full-size crop cannot
									// move. For example, width 0.5 and beginX 0.2 dragged 200 px
									// left on a 400 px render gives 0.7, clamped to 0.5.
									@Override
									public void onFrameMove(int index, float movedX, float movedY,float renderWidth,float renderHeight) {

										if (mixVideoTransform == null)
											return;
										MixVideoRect rect = mixVideoTransform.getInputCrop(index);
										if (rect == null)
											return;
										if (rect.width == 1.0f && rect.height == 1.0f) {
											return;
										}

										if (rect.width != 1.0f) {
											rect.beginX -= (movedX / renderWidth);
											if (rect.beginX < 0.0f){
												rect.beginX = 0.0f;
											}
											if (rect.beginX + rect.width >= 1.0f) {
												rect.beginX = 1.0f - rect.width;
											}
										}

										if (rect.height != 1.0f) {
											rect.beginY -= (movedY / renderHeight);
											if (rect.beginY < 0.0f){
												rect.beginY = 0.0f;
											}
											if (rect.beginY + rect.height >= 1.0f) {
												rect.beginY = 1.0f - rect.height;
											}
										}

										// The new crop set is sent to the video input; an
										// exception from it is ignored.
										try {
											glVideoInput.setFrameRect(mixVideoTransform.getAllInputCrop());
										} catch (Exception e) {
										}
									}

								});


							}
						} else {
							// Without a second video input, the extra video filter is turned off.
							mFaceHelperImpl.setOtherFilter(false);
						}

						// Output frames are produced at the studio's input size.
						mFaceHelperImpl.setOutputs(true, null, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
						mFaceHelperImpl.changeSoft(newfuNum);
						mFaceHelperImpl.changeTarget(lastfilter);
						// Eye and face shaping are applied only on devices VideoUtils marks as
						// high end; skin smoothing applies on all.
						if (VideoUtils.isHighMachine()) {
							mFaceHelperImpl.changeBeauty(dayanNum, shoulianNum, cheekNum, jawNum);
						}

						// A re-record or add-video reapplies the face resource used last time.
						if ((isReRecord || isAddVideo) && !TextUtils.isEmpty(RecordFragmentActivity.LAST_FACE_PATH)) {
							ChangeFace(RecordFragmentActivity.LAST_FACE_PATH);
						}
						hasInitVideoConfig = true;
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					if (mFaceHelperImpl != null) {
						mFaceHelperImpl.setSize(width, height);
					}
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (mFaceHelperImpl != null) {
						mFaceHelperImpl.stopCapture();
					}
				}
			});

			// Each YUV frame from the engine goes to the studio at the fixed input size, with
			// rotation 0, timestamp 0 and key false.
			mFaceHelperImpl.setYuvOutput(new FaceHelperFaceImpl.YUVOutput() {
				@Override
				public void yuvDataCreated(int type, byte[] data, int width, int height) {
					pushVideoData(data, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, false);
				}
			});

			// The camera switch is offered only when the engine reports a second camera.
			if (mFaceHelperImpl.isCanSwitchCamera()) {
				container.findViewById(R.id.ll_btn_camera_switch).setVisibility(View.VISIBLE);
				container.findViewById(R.id.ll_btn_camera_switch).setOnClickListener(this);
			}
		} else {
			ULog.d("RecordMusicFragment", "initVideo");

			// Old path: the camera input feeds the face-shape, beauty, crop and colour filter
			// chain that addTarget builds, ending at the screen and a YUV output.
			mPipeline = new FastImageProcessingPipeline();
			videoView.setPipeline(mPipeline);

			input = new EffectCameraInput(videoView, getActivity());
			input.setFaceEff(VideoUtils.canUseFace());

			// Camera errors after destruction are ignored; earlier ones show the camera-permission
			// dialog.
			input.setRecordException(new AudioNodeMic.RecordException() {

				@Override
				public void OnException(AudioNodeMic.RecordErrorException e) {

					if (!isFinish) {

						mHandler.sendEmptyMessage(STATUS_ERROR_VIDEO_NOT_ALLOW);
					}
				}

			});

			// The saved camera id is reused; -1 keeps the default camera.
			int cameraID = PreferencesUtils.loadPrefInt(getActivity(), "camera_id", -1);
			if (cameraID >= 0 && input != null) {
				input.setmCurrentCameraId(cameraID);
			}

			// For video chorus, the accompaniment video becomes a second input combined with the
			// camera by a split filter that starts at 0.5.
			if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe && mSong.fileURL != null) {
				ULog.d("RecordMusicFragment", "initVideo for video");

				File local_file = new File(mSong.fileURL);
				ULog.d("RecordMusicFragment", "initVideo for video:" + local_file.exists());
				ULog.d("RecordMusicFragment", "initVideo for video:" + Song.isDownloaded(mSong.uid));
				if (!TextUtils.isEmpty(mSong.fileURL) && local_file.exists()) {
					ULog.d("RecordMusicFragment", "update video input");

					String path = isAddVideo ? mSong.videoFileURL : mSong.fileURL;
					mVideoInput = new LocalVideoInput(videoView, getActivity(), Uri.fromFile(new File(path)));
					mSplitFilter = new SplitFilter(0.5f);
					beginFenPinAnimator();
				}
			}

			screen = new ScreenEndpoint(mPipeline);

			// Each converted frame goes to the studio with key true.
			mYUVOutput = new YUVOutput(new YUVOutput.YUVOutputCallback() {
				@Override
				public void yuvDataCreated(byte[] data) {
					pushVideoData(data, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, true);
				}
			});
			mYUVOutput.setRenderSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
			cFilter = new CropFilter(0f, 0.125f, 1f, .875f);
			// Beauty strength comes from the saved skin level.
			mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(newfuNum));
			flipFilter = new FlipFilter(0);

			mFaceShapeFilter=mFaceResourceHelper.createFilterForFaceShape();
			mFaceShapeFilter.setFaceShape(ACFaceShapeFilter.FaceShapeType.EYES,dayanNum);
			// Level 6 means the advanced cheek and jaw sliders; other levels set chin thinning.
			if (shoulianNum == 6){
				mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Cheek,cheekNum);
				mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Jaw,jawNum);
			}else{
				mFaceShapeFilter.setFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN,shoulianNum);
			}


			input.setFaceShapeFilter(mFaceShapeFilter);
			// 设置滤镜
			changeTarget(lastfilter);

			// The accompaniment video is added as a root renderer before the camera, then
			// rendering starts.
			if (null != mVideoInput) {
				mPipeline.addRootRenderer(mVideoInput);
			}
			mPipeline.addRootRenderer(input);
			mPipeline.startRendering();
			// A face item chosen earlier in this activity is applied again; without one, the song
			// records no face item.
			if (((RecordFragmentActivity) getActivity()).zip != null) {
				FaceChange(((RecordFragmentActivity) getActivity()).zip);
			} else {
				mSong.isUseFace = "";
			}

			// The camera switch is offered only when the input reports more than one camera.
			if (input.isCanSwitchCamera()) {
				container.findViewById(R.id.ll_btn_camera_switch).setVisibility(View.VISIBLE);
				container.findViewById(R.id.ll_btn_camera_switch).setOnClickListener(this);
			}
		}
		// The filter and change-face buttons are wired on both paths.
		container.findViewById(R.id.ll_record_btn_filter).setOnClickListener(this);
		container.findViewById(R.id.ll_record_btn_changeface).setOnClickListener(this);
		record_horizontal_scrollview = container.findViewById(R.id.layout_filter);
		record_horizontal_scrollview.setOnClickListener(this);

		// 视频邀唱的时候判断下视频的比例，16/9 的视频与当前录制模式不兼容
		if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe && mSong.fileURL != null) {
			// A 16:9 accompaniment video is not compatible with this recording mode, so a dialog
			// that cannot be cancelled closes the activity. Read errors are ignored and the
			// retriever is released in finally.
			MediaMetadataRetriever rev = new MediaMetadataRetriever();
			try {
				String path = mSong.fileURL;
				rev.setDataSource(path);
				int width = Integer.parseInt(rev.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				int height = Integer.parseInt(rev.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
						if (Constants.is169(width, height)) {
							new AlertDialog.Builder(getActivity()).setMessage("视频录制模式和当前视频不兼容，请在设置里切换到新视频模式或更新应用到最新版本")
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											getActivity().finish();
										}
									}).setCancelable(false).show();
						}
			} catch (Exception e) {
			} finally {
				try {
					rev.release();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Used when recording audio: it pauses the old camera input and clears filterList so initVideo
	 * reloads it next time.
	 */
	private void setNullVideo() {
		if (input != null) {
			input.onPause();
		}
		ULog.d("RecordMusicFragment", "input update: setNullVideo");
		filterList = null;
	}

    /**
     * Stops switchCamera from running again while a switch is in progress.
     */
    private boolean switchPress;
    
    private MediaPlayer mediaPlayer;
    /**
     * Passes a frame to the studio only when it records video; audio studios ignore frames.
     */
    public void pushVideoData(byte[] data, int width, int height,
			int rotation, long timestamp, boolean key) {
		if(mSongStudio != null && mSongStudio instanceof LocalVideoSongStudio) {
			((LocalVideoSongStudio) mSongStudio).pushVideoData(data, data.length, width, height,
					rotation, timestamp, key);
		}
	}
    /**
     * Turns the chosen lyric rows into a studio slice with lead-in and tail padding. Add-video
     * sessions keep the slice taken from the song.
     */
    public void setSlice(int startLine, int endLine) {
    	if(isAddVideo) return;
    	try {
    		// Negative rows or a missing lyric turn slicing off instead.
    		if(startLine>=0&&endLine>=0&&LyricManager.getInstance().getCurrentLyric()!=null) {
    				List<LyricHelper.LyricSentence> sl = mLyricView.getAllRealSentences();
    				if(sl!=null) {
    					// An endLine beyond the sentence list returns without changing the slice.
    					if(sl.size()<=endLine) {
    						return;
    					}
    					// The end is the start of the last word of endLine, or the start of the
    					// sentence when it has no last word.
    					startTime = sl.get(startLine).getTimeStart();
    					//修复和歌词最后一行结束是否为空有关
			    		if(sl.get(endLine).getLastWord() == null){
			    			endTime = sl.get(endLine).getTimeStart();
			    		}else{
			    			endTime = sl.get(endLine).getLastWord().getTimeBegin();
			    		}
			    		
			    		
						// Lead-in before the slice: 6000 ms, or all of startTime when the slice
						// begins earlier than that, so the audio start never goes below 0.
						KShareApplication.OFFSET_TIME = 6000;
						if(startTime < KShareApplication.OFFSET_TIME) {
							KShareApplication.OFFSET_TIME = startTime;
						} else {
							KShareApplication.OFFSET_TIME = 6000;
						}
						// The lyric seek lead is 1000 ms, limited to the lead-in.
						mSong.lyricSeekTime = 1000;
						if(mSong.lyricSeekTime > KShareApplication.OFFSET_TIME) {
							mSong.lyricSeekTime = (int) KShareApplication.OFFSET_TIME;
						}
						// Tail padding runs up to the next sentence, or to the track end for the
						// last one, clamped to 0 to 3000 ms.
						long offLen;
			    		if((endLine+1)<sl.size()) {
			    			offLen = sl.get(endLine+1).getTimeStart()-endTime;
			    		} else {
			    			offLen = duration-endTime;
			    		}
			    		if(offLen>3000) {
			    			offLen = 3000;
			    		}
			    		if(offLen<0) {
			    			offLen = 0;
			    		}
			    		// For example, rows starting at 25000 and ending at 40000 with the next
			    		// sentence at 43500: the pad is capped at 3000, so endTime is 43000. The
			    		// studio slice is 19 s to 43.5 s and the start delay is 6000 - 1000 =
			    		// 5000.
			    		endTime += offLen;
    					mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME) / (float)1000, (endTime+500)/(float)1000);
						ULog.d("endTime", "endTime = " + endTime);
			    		mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mSong.lyricSeekTime);
			    		if(mLyricView instanceof KalaOKLyricView) {
			    			((KalaOKLyricView)mLyricView).resetLyci(startLine, endLine);
			    		} else {
			    			((LyricView)mLyricView).resetLyci(startLine, endLine);
			    		}
    				}
    		} else {
    			// No usable rows: the slice is turned off, with the current times passed along.
    			mSongStudio.setSlice(false, startTime, endTime);
    		}
    	} catch(Exception e) {
    		
    	}
    }

    /**
     * Tears down the old pipeline. Targets are cleared under each stage's lock before any stage is
     * destroyed. On the new path input is null, so it returns at once.
     */
    private void cleanTarget() {
        ULog.d("RecordMusicFragment", "cleanTarget begin: " + cFilter
                + "; input: " + input
                + "; flipFilter: " + flipFilter);
        if (cFilter == null
                || input == null
                || flipFilter == null) {
            return;
        }
        container.findViewById(R.id.record_video).setVisibility(View.GONE);
        ULog.d("RecordMusicFragment", "cleanTarget begin");
        synchronized (input.getLockObject()){
            ULog.d("RecordMusicFragment", "input update: addtarget");
            input.onPause();
            input.getTargets().clear();
        }
        synchronized (cFilter.getLockObject()) {
            cFilter.getTargets().clear();
        }
        synchronized (flipFilter.getLockObject()) {
            flipFilter.getTargets().clear();
        }
        if (mBeautiful != null) {
            synchronized (mBeautiful){
                mBeautiful.getTargets().clear();
            }
        }
        if (mFaceShapeFilter != null) {
            synchronized (mFaceShapeFilter){
                mFaceShapeFilter.getTargets().clear();
            }
        }
        // The colour filter's targets are cleared and lastfilter is set to null, so the filter
        // choice is lost after teardown.
        if (lastfilter != null && lastfilter.mFilter != null) {
            synchronized (lastfilter.mFilter.getLockObject()) {
                lastfilter.mFilter.getTargets().clear();
                lastfilter = null;
            }
        }

        // Only the camera input is removed from the pipeline before the reference is dropped.
        if (mPipeline != null) {
            mPipeline.removeRootRenderer(input);
            mPipeline = null;
        }
        if (screen != null) {
            screen = null;
        }
        if (mYUVOutput != null) {
            mYUVOutput.destroy();
        }
        mYUVOutput = null;

        // The video input and split filter are detached under their locks and then destroyed.
        if (null != mVideoInput) {
            synchronized (mVideoInput.getLockObject()) {
                mVideoInput.getTargets().clear();
            }
            synchronized (mSplitFilter.getLockObject()) {
                mSplitFilter.clearRegisteredFilterLocations();
            }
            mVideoInput.destroy();
            mSplitFilter.destroy();
        }

        if (input != null) {
            input.destroy();
        }
        if (cFilter != null) {
            cFilter.destroy();
        }
        if (flipFilter != null) {
            flipFilter.destroy();
        }
        if (mBeautiful != null) {
            mBeautiful.destroy();
        }
        if (mFaceShapeFilter != null) {
            mFaceShapeFilter.destroy();
        }
        ULog.d("RecordMusicFragment", "cleanTarget end");
    }
    
    
    /**
     * Rebuilds the old pipeline graph. Camera → optional face shape → optional beauty → crop →
     * optional colour filter, then to the screen and YUV output directly, or through the split
     * filter when there is an accompaniment video.
     */
    private void addTarget(BasicFilter filter) {
        if (input == null) {
            return;
        }

        // Every stage's targets are cleared first, so a rebuild never keeps links from the
        // previous graph.
        synchronized (input.getLockObject()){
            ULog.d("RecordMusicFragment", "input update: addtarget");
            input.getTargets().clear();
        }
        synchronized (cFilter.getLockObject()) {
            cFilter.getTargets().clear();
        }
        synchronized (flipFilter.getLockObject()) {
            flipFilter.getTargets().clear();
        }
        if (mBeautiful != null) {
            synchronized (mBeautiful){
                mBeautiful.getTargets().clear();
            }
        }
        if (mFaceShapeFilter != null) {
            synchronized (mFaceShapeFilter){
                mFaceShapeFilter.getTargets().clear();
            }
        }

        if (null != mVideoInput) {
            synchronized (mVideoInput.getLockObject()) {
                mVideoInput.getTargets().clear();
            }
            synchronized (mSplitFilter.getLockObject()) {
                mSplitFilter.clearRegisteredFilterLocations();
            }
            // The split filter's first input is the accompaniment video; the camera branch is
            // added as its second input below.
            mSplitFilter.registerFilterLocation(mVideoInput);
            mVideoInput.addTarget(mSplitFilter);

            input.setFaceEff(VideoUtils.canUseFace());
            GLTextureOutputRenderer chainInput = input;
            // A face-shape stage is chained only when face effects are on; a resource-based one
            // replaces the slider one when mUseFaceShape is false.
            if (VideoUtils.canUseFace()) {
            	if (!mUseFaceShape && null != mNomalFaceShapeFilter) {
                    input.addTarget(mNomalFaceShapeFilter);
                    chainInput = mNomalFaceShapeFilter;
                } else if (null != mFaceShapeFilter) {
                    input.addTarget(mFaceShapeFilter);
                    chainInput = mFaceShapeFilter;
                }
            }
            if (mBeautiful != null) {
                chainInput.addTarget(mBeautiful);
                mBeautiful.addTarget(cFilter);
            } else {
                chainInput.addTarget(cFilter);
            }

            // Without a colour filter, the crop output goes straight into the split filter.
            if (null == filter) {
                mSplitFilter.registerFilterLocation(cFilter);
                cFilter.addTarget(mSplitFilter);
            } else {
                cFilter.addTarget(filter);
                mSplitFilter.registerFilterLocation(filter);
                filter.addTarget(mSplitFilter);
            }
            // The combined picture goes to both the recorder and the screen.
            mSplitFilter.addTarget(mYUVOutput);
            mSplitFilter.addTarget(screen);
        } else {
            // Without an accompaniment video, the crop or colour filter feeds the screen and the
            // recorder directly.
            if (filter == null) {
                cFilter.addTarget(screen);
                cFilter.addTarget(mYUVOutput);
            } else {
                cFilter.addTarget(filter);
                filter.addTarget(screen);
                filter.addTarget(mYUVOutput);
            }

            input.setFaceEff(VideoUtils.canUseFace());
            GLTextureOutputRenderer chainInput = input;
            if (VideoUtils.canUseFace()) {
            	if (!mUseFaceShape && null != mNomalFaceShapeFilter) {
                    input.addTarget(mNomalFaceShapeFilter);
                    chainInput = mNomalFaceShapeFilter;
                } else if (null != mFaceShapeFilter) {
                    input.addTarget(mFaceShapeFilter);
                    chainInput = mFaceShapeFilter;
                }
            }
            if (mBeautiful != null) {
                chainInput.addTarget(mBeautiful);
                mBeautiful.addTarget(cFilter);
            } else {
                chainInput.addTarget(cFilter);
            }
        }
    }
    
    /**
     * Makes the given colour filter current: it detaches the previous one, rebuilds the graph (or
     * tells the new engine), and saves the filter's index when it is in the list.
     */
    private void changeTarget(FilterUtil.FilterClass filter) {
        if (lastfilter != null && lastfilter.mFilter != null) {
            synchronized (lastfilter.mFilter.getLockObject()) {
                lastfilter.mFilter.getTargets().clear();
            }
        }
        if(VideoUtils.isUseNewFaceU()) {
        	if(mFaceHelperImpl!=null) {
        		mFaceHelperImpl.changeTarget(filter);
        	}
        } else {
        	if (filter != null) {
        		addTarget(filter.mFilter);
        	} else {
        		addTarget(null);
        	}
        }
        // A filter not in the list (including null) is applied but not saved.
        if(filterList.indexOf(filter)>=0) {
        	PreferencesUtils.savePrefInt(getActivity(), "filter_id", filterList.indexOf(filter));
        }
        lastfilter = filter;
    }
    
    /**
     * Applies a filter from the strip. Taps during a change or within 100 ms of the last one are
     * dropped.
     */
    public void changeFilter(FilterUtil.FilterClass filter, View v) {
        if (isChanging) {
            return;
        }
        if (System.currentTimeMillis()-changeTime<=100) {
            return;
        }
    	isChanging = true;
    	changeTime = System.currentTimeMillis();
    	selectedFilterView((RelativeLayout) v);
        changeTarget(filter);
    	isChanging = false;
    }
    /**
     * Changes skin smoothing. The new engine adjusts in place; the old path builds a new filter,
     * rewires, and destroys the old one only after the chain has moved off it. The level is saved
     * either way.
     */
    public void changeBeautiful(int beaultifu) {
        if (mLastBeautiful == beaultifu) {
            return;
        }
        mLastBeautiful = beaultifu;
        if(VideoUtils.isUseNewFaceU()) {
        	if(mFaceHelperImpl!=null) {
        		mFaceHelperImpl.changeSoft(beaultifu);
        	}
        } else {
        	BeautifulFilter oldBeautiful = mBeautiful;
        	mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(beaultifu));
        	changeTarget(lastfilter);
        	if (oldBeautiful != null) {
        		oldBeautiful.destroy();
        	}
        }
        PreferencesUtils.savePrefInt(getActivity(), "key_nenfu", beaultifu);
    }
    /**
     * Sets one face-shape value on the old path; a positive value also turns face effects on and
     * rewires the graph so the filter is included.
     */
    public void changeFaceShape(ACFaceShapeFilter.FaceShapeType type, int value) {
        if (null != mFaceShapeFilter) {
            mFaceShapeFilter.setFaceShape(type, value);
        }
        if(value>0) {
        	VideoUtils.setCanUseFace(true);
        	changeTarget(lastfilter);
        }
    }
    
    /**
     * Sets cheek or jaw position on the old path, always turning face effects on and rewiring.
     */
    public void chageFacePosition(ACFaceShapeFilter.FacePositionType type, int value) {
    	if(null != mFaceShapeFilter) {
    		mFaceShapeFilter.setFacePosition(type, value);
    	}
    	VideoUtils.setCanUseFace(true);
    	changeTarget(lastfilter);
    }
    
    /**
     * Switches camera once at a time, saving the new camera id so initVideo reuses it. Errors are
     * ignored and the guard is always released.
     */
    public void switchCamera() {
        if (!switchPress) {
            switchPress = true;
            boolean useNewFaceU = VideoUtils.isUseNewFaceU();
            try {
            	if(useNewFaceU) {
            		if(mFaceHelperImpl!=null) {
            			mFaceHelperImpl.switchCamera();
            			PreferencesUtils.savePrefInt(getActivity(), "camera_id", mFaceHelperImpl.getmCurrentCameraId());
            		}
            	} else {
            		if (input != null) {
                        input.switchCamera();
                        // 重新设置原始旋转角度
                        cFilter.resetCurRotation();
                        // The graph is rebuilt after the crop rotation reset so the new camera's
                        // frames go through every stage.
                        changeTarget(lastfilter);
                        PreferencesUtils.savePrefInt(getActivity(), "camera_id", input.getmCurrentCameraId());
            		}            	
            	}
            } catch (Exception e) {
            }
            switchPress = false;
        }
    }

    /**
     * Reads the accompaniment length through a MediaPlayer. If setup throws, the player is
     * released and the length is left for updateSchedule to fill from the studio.
     */
    private void initTotalTime() {
		mediaPlayer = new MediaPlayer();
		try {
		    mediaPlayer.setDataSource(mSong.fileURL);
		    mediaPlayer.prepare();
		} catch (Exception e) {
		    e.printStackTrace();
		    mediaPlayer.release();
		    mediaPlayer = null;
		    return;
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    @Override
		    public void onPrepared(MediaPlayer p) {
		    	// Stores the length in both totalTime and duration, then releases this player.
		    	totalTime = duration = p.getDuration();
		        ULog.d("RecordMusicFragment", "totaltime onPrepared: " + totalTime);
		        try {
		        	p.release();
		        } catch(Exception e) {
		        	
		        }
		        if (mediaPlayer == p) {
		        	mediaPlayer = null;
		        }
		    }
		});
    }
    
    private long startRecordTime = 0l;
    /**
     * Shows a countdown image each second, then starts (resume false) or resumes (resume true).
     * countFrom 3 shows three, two, one and starts after 3 s; countFrom 5 shows five through one
     * and starts after 5 s.
     */
    private void timerBeginRecord(final boolean resume,final int countFrom){
		// Any split animation is replaced by a quick return to 0.5 while counting down.
		cleanAnimator(true);
    	countDowning = true;
		countDownView.setVisibility(View.VISIBLE);
		ObjectAnimator.ofFloat(countDownView, "alpha", new float[]{0.9f,1f,0f}).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownView, "scaleX", new float[]{1f,1.2f,0f}).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownView, "scaleY", new float[]{1f,1.2f,0f}).setDuration(500).start();
		if(countFrom==5){
			countDownView.setImageResource(R.drawable.bg_record_five);
		}else{
			countDownView.setImageResource(R.drawable.bg_record_three);
		}
    	mHandler.postDelayed(new Runnable() {
    		// Counter kept in the runnable; each run decrements it before picking the image.
    		private int time = countFrom;
			
			@Override
			public void run() {
				time--;
				if(time==4){
					countDownView.setImageResource(R.drawable.bg_record_four);
					mHandler.postDelayed(this, 1000);
				}else if(time==3){
					countDownView.setImageResource(R.drawable.bg_record_three);
					mHandler.postDelayed(this, 1000);
				}else if(time==2){
					countDownView.setImageResource(R.drawable.bg_record_two);
					mHandler.postDelayed(this, 1000);
				}else if(time==1){
					countDownView.setImageResource(R.drawable.bg_record_one);
					mHandler.postDelayed(this, 1000);
				}else{
					countDowning = false;
					// The countdown flag clears even when the activity is gone, but nothing starts
					// then.
					if(getActivity()==null||getActivity().isFinishing()) {
						return;
					}
					countDownView.setVisibility(View.GONE);
					mHandler.removeCallbacks(this);
					// If the fragment was paused during the countdown, recording does not start.
					if(!isVisible){
						return;
					}
					if(resume){
						resumeSongStudio();
						resumeRecordUI();
						
					}else{
						// A fresh start applies the lyric slice before callreRecord resets and
						// starts the studio.
						startRecordTime = System.currentTimeMillis();

						setSlice(startLine, endLine);
						callreRecord();
					}
				}
				// Every tick replays the pulse-and-fade animation on the new digit.
				ObjectAnimator.ofFloat(countDownView, "alpha", new float[]{0.9f,1f,0f}).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownView, "scaleX", new float[]{1f,1.2f,0f}).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownView, "scaleY", new float[]{1f,1.2f,0f}).setDuration(500).start();
			}
		}, 1000);

    }


    /**
     * Loads the lyric and eigen data. It clears the current lyric, makes sure the eigen path is
     * known, uses cached lyric text or downloads it, and loads AudioEigen when the eigen file is
     * local.
     */
    private void initLyricData() {
        ULog.out("initLyricData");

        LyricManager.getInstance().setCurrentLyric(null);

        // A fixed default path is used only when there is no song; otherwise the song's lyric path
        // is used.
        String lyricPath = "http://lyrics.example/lrcx/150/250/39550.lrcx";
        if (mSong == null) {
            Song tmpSong = new Song();
            tmpSong.lyric_path = lyricPath;
            lyricPath = tmpSong.lyric_path;
        } else {
            lyricPath = mSong.lyric_path;
        }

        // Resolves mEigenFile first, because the lyric is set together with its eigen path.
        downloadEigenFile(mSong);

        ULog.out("initLyricData:" + mSong);
        ULog.out("initLyricData:" + mEigenFile.eigenFileUrl);

        // Cached lyric text, as on re-record or add-video, is bound at once and copied back to the
        // song.
        if (!TextUtils.isEmpty(lyricContent)) {
            jumpHeader(LyricManager.getInstance().setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl));
            bindLyricRender();
            mSong.lyricContent = lyricContent;
        } else {
            getLyricByApi(lyricPath);
        }

        ULog.d("RecordMusicFragment",
                "mEigenFile: " + mEigenFile.eigenFileUrl);
        // 特征值文件存在时才加载
        if (!TextUtils.isEmpty(mEigenFile.eigenFileUrl)
                && new File(mEigenFile.eigenFileUrl).exists()) {
            // The tone detector used by the split animation exists only when the eigen file is on
            // disk.
            mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
        }
    }

    /**
     * Downloads the lyric file to the song lyric folder; an empty path shows an error in the lyric
     * view instead.
     */
    private void getLyricByApi(String lyricPath) {
        if ("".equals(lyricPath) || lyricPath == null) {
            ULog.d("RecordMusicFragment", "歌词url为空");
            setError("爱唱");
            return;
        }

        ULog.d("RecordMusicFragment", "getLyricAPI: " + lyricPath);

        KShareUtil.runAsyncTask(lyricPath, mLyricListener, CommonUtil.getSongLyricPath(), true);
    }

    /**
     * Seek from the lyric view. It only works for audio studios: it pauses, seeks and resumes,
     * restarting the score.
     */
    @Override
    public void seekTo(long position) {
        ULog.d("RecordMusicFragment", "seekto: " + position);
        mScoreView.reStart();
        if (mSongStudio instanceof SongStudio) {
            if (isSeeking == false) {
                isSeeking = true;
                jumpHeader(false);
                mSongStudio.pause();
                ((SongStudio) mSongStudio).seek(position);
                mSongStudio.resume();
                isSeeking = false;
            }
        }
    }

    /**
     * Starts playback-side work for a recording: it sets the finish handling, starts the lyrics
     * and both update loops, and starts the accompaniment video.
     */
    private void beginRecord() {
        // The report button is shown on the UI thread because this can run from the countdown or
        // other callbacks.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (record_report_btn!=null) {
                    record_report_btn.setVisibility(View.VISIBLE);
                }
            }
        });
        mSongStudio.onValueChanged("headphone", isHeadPhone);

        mSongStudio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

            // If the studio ends while still Recording (the track ran out), a loop restarts with a
            // 3-second countdown, otherwise the take is saved. In any other state it waits up to
            // two seconds for writes, then saves the buffer.
            @Override
            public void onFinished(BaseSongStudio songStudio) {
                ULog.d("RecordMusicFragment",
                        "record finish OnFinishListener + status: "
                                + songStudio.status);
                if (songStudio.status == BaseSongStudio.SongStudioStatus.Recording) {
                    mSongStudio.savingQuitCount = 3;
                    if (isLoop) {
                        startRecord(3);
                    } else {
                        saveRecord();
                    }
                } else if (mSongStudio != null) {
                    if (mSongStudio.isWritingByteBuffer()) {
                        try {
                            ULog.d("RecordMusicFragment",
                                    "OnFinishListener Thread.sleep(1000);");
                            Thread.sleep(1000);
                            if (mSongStudio.isWritingByteBuffer()) {
                                ULog.d(
                                        "RecordMusicFragment",
                                        "OnFinishListener Thread.sleep(2000);");
                                Thread.sleep(1000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mSongStudio.saveBuffer();
                }
            }

        });

        playLyric();

        // Both loops are removed before being posted, so a restart never leaves two copies
        // running.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mBackHander.removeCallbacks(mUpdateAnimatorTask);

        mHandler.postDelayed(mUpdateTimeTask, 50);
        mBackHander.postDelayed(mUpdateAnimatorTask, 100);
        // The accompaniment video starts when ready on whichever path is in use.
        if (!VideoUtils.isUseNewFaceU()) {
            if (mVideoInput != null)
                mVideoInput.startWhenReady();
        } else {
            if (glVideoInput != null) {
                glVideoInput.startWhenReady();
            }
        }
    }

    /**
     * Both lyric view types need their own play and pause calls.
     */
    private void playLyric() {
        if (mLyricView instanceof KalaOKLyricView) {
            ((KalaOKLyricView) mLyricView).play();
        } else {
            ((LyricView) mLyricView).play();
        }
    }

    private void pauseLyric() {
        if (mLyricView instanceof KalaOKLyricView) {
            ((KalaOKLyricView) mLyricView).pause();
        } else {
            ((LyricView) mLyricView).pause();
        }
    }

    /**
     * Runs on every 50 ms tick. A step that has not started waits out its delay, counted from its
     * first poll, then starts from the current split. A running step is left alone. A finished or
     * cancelled step is replaced by the next one.
     */
    private void PollAndPlayAnimator() {
        if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe) {
            return;
        }
        if (mCurrentAnimator != null && !mCurrentAnimator.isCancel) {
            if (!mCurrentAnimator.isBegin) {
                // For example, mDelay 500 stamps the begin time on the first poll and starts about
                // ten ticks later.
                if(mCurrentAnimator.mDelay > 0 ){
                    if(mCurrentAnimator.mBeginTime == 0) mCurrentAnimator.mBeginTime = System.currentTimeMillis();
                    long time = System.currentTimeMillis() - mCurrentAnimator.mBeginTime;
                    if(time < mCurrentAnimator.mDelay) return;
                }
                mCurrentAnimator.updateBegin(mCurrentSplit);
                mCurrentAnimator.start();
                return;
            }
            if (mCurrentAnimator.isRunning()) {
                return;
            }
        }
        // 当前动画已结束或被取消, 取下一个
        mCurrentAnimator = mSplitAnimators.poll();
        // A newly polled step follows the same delay rule; while it waits it stays as
        // mCurrentAnimator, so the upper branch handles it on later ticks.
        if (mCurrentAnimator != null) {
            if(mCurrentAnimator.mDelay > 0 ){
               if(mCurrentAnimator.mBeginTime == 0) mCurrentAnimator.mBeginTime = System.currentTimeMillis();
               long time = System.currentTimeMillis() - mCurrentAnimator.mBeginTime;
                if(time < mCurrentAnimator.mDelay) return;
            }
            mCurrentAnimator.updateBegin(mCurrentSplit);
            mCurrentAnimator.start();
        }
    }

    /**
     * Starts or restarts a take. Once the effects popup exists, the studio is reset with retry and
     * the effect settings are cleared; then recording begins with the recording UI.
     */
    private void callreRecord() {
        if (mSongStudio != null) {
            if (tongingPopupWindow != null) {
                mSongStudio.setOnFinishListener(null);
                mSongStudio.retry();
                tongingPopupWindow.resetEffectParam();
            }
            beginRecord();
            resumeRecord(true);
        }
    }



    /**
     * Updates the lyric position and timer from playback time. With a slice, the lead-in is
     * removed from the displayed time and the lyric is moved to the slice start.
     */
    private void updateSchedule() {
        // A length under one second is treated as not yet known and is read from the studio.
        if (totalTime < 1000) {
            totalTime = duration = mSongStudio.getDuration();
            ULog.d("RecordMusicFragment", "totaltime = " + totalTime);
        }
        // With a slice the timer shows the slice length, and the lead-in is limited to startTime.
        if (endTime > 0) {
            if (startTime < KShareApplication.OFFSET_TIME) {
                KShareApplication.OFFSET_TIME = startTime;
            }
            totalTime = (endTime - startTime);
        }

        long millseconds = mSongStudio.getCurrentPlaybackTime();
        // A zero position keeps the previous value, so a reset does not clear the recorded length.
        recordmillseconds = millseconds == 0 ? recordmillseconds : millseconds;
        if (endTime > 0) {

            // Add-video uses the lyric seek lead instead of OFFSET_TIME to line playback up with
            // the lyric.
            if (isAddVideo) {
                if ((millseconds - mSong.lyricSeekTime) < 0) {
                    LyricController.getInstance().updateByTime(startTime);
                } else {
                    LyricController.getInstance()
                            .updateByTime(
                                    startTime + millseconds
                                            - mSong.lyricSeekTime);
                }
                mTimerText.setText(UIUtil.getInstance().toTime(millseconds)
                        + "/" + UIUtil.getInstance().toTime(totalTime));
            } else {
                // During the lead-in the lyric holds at the slice start, the timer shows 0, and a
                // countdown of remaining seconds is shown. For example, OFFSET_TIME 6000 at
                // playback 3000 shows (6000 - 3000) / 1000 + 1 = 4.
                if ((millseconds - KShareApplication.OFFSET_TIME) < 0) {
                    LyricController.getInstance().updateByTime(startTime);
                    mTimerText
                            .setText(UIUtil.getInstance().toTime(0) + "/"
                                    + UIUtil.getInstance().toTime(totalTime));
                    if (mLyricView instanceof LyricView) {
                        ((LyricView) mLyricView)
                                .setOnstartDrawWordTime((int) ((KShareApplication.OFFSET_TIME - millseconds)
                                        / 1000 + 1));
                    } else {
                        ((KalaOKLyricView) mLyricView)
                                .setOnstartDrawWordTime((int) ((KShareApplication.OFFSET_TIME - millseconds)
                                        / 1000 + 1));
                    }
                } else {
                    if (mLyricView instanceof LyricView) {
                        ((LyricView) mLyricView).setOnstartDrawWordTime(0);
                    } else {
                        ((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(0);
                    }
                    // After the lead-in, the lyric time is startTime plus the time past the
                    // lead-in. For example, startTime 25000 at playback 10000 gives 29000, and the
                    // timer shows 4000 of the slice length.
                    LyricController.getInstance()
                            .updateByTime(
                                    startTime
                                            + (millseconds - KShareApplication.OFFSET_TIME));
                    mTimerText.setText(UIUtil
                            .getInstance()
                            .toTime(millseconds
                                    - KShareApplication.OFFSET_TIME)
                            + "/"
                            + UIUtil.getInstance().toTime(totalTime));
                }
            }

        } else {
            // Without a slice, playback time is the lyric time.
            if (mLyricView instanceof KalaOKLyricView) {
                ((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(0);
            } else {
                ((LyricView) mLyricView).setOnstartDrawWordTime(0);
            }
            LyricController.getInstance().updateByTime(millseconds);
            mTimerText.setText(UIUtil.getInstance().toTime(millseconds) + "/"
                    + UIUtil.getInstance().toTime(totalTime));
        }
    }
	
	//换脸
	private ChangeFaceView mChangeFaceView;

    /**
     * Sends an empty message with the given code to mHandler.
     */
    public void handleMessage(int what) {
        Message mesg = mHandler.obtainMessage();
        mesg.what = what;
        mHandler.sendMessage(mesg);
    }

    /**
     * Writes the chorus, invite and media-type fields that match the final mode into the given
     * song and returns it.
     */
    private Song changeSongStatus(Song mSong) {
        if (mSong != null && mRecordSongStatus != null) {

            mSong.is_hechang = mRecordSongStatus.isHechang();
            mSong.is_invite = mRecordSongStatus.isInvite();
            // A chorus with an audio recording against a video invite is stored with its own media
            // type.
            if (mRecordSongStatus == RecordSongStatus.VideoInvite_AudioHe) {
                mSong.setMediaType(WeiBo.MediaType.VideoHeMissVideo);
            } else {
                mSong.setMediaType(mRecordSongStatus.isVideo() ? WeiBo.MediaType.Video : WeiBo.MediaType.Audio);
            }

            return mSong;
        }
        return mSong;
    }

    /**
     * Applies a mix-video layout from JSON: it updates the frame transform and shows the draggable
     * frame outlines. Invalid JSON is ignored.
     */
    private void mixVideoChange(final String config) {
        if (TextUtils.isEmpty(config))
            return;

        JSONObject json;
        try {
            json = new JSONObject(config);
        } catch (Exception e) {
            //出问题要返回
            return;
        }
        // The transform is created once and refilled by each layout, so onFrameMove always reads
        // the latest crop rectangles.
        if (mixVideoTransform == null)
            mixVideoTransform = new MixVideoTransform();
        mixVideoTransform.parseFromJson(json);
        mMixVideoTouchView.setVisibility(View.VISIBLE);
        if (glVideoInput != null) {
            mMixVideoTouchView.setFrames(mixVideoTransform.getAllFrames());
            // Outlines are shown only with a video input, and the touch view is updated on the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMixVideoTouchView.enableShowFrames(true);
                    mMixVideoTouchView.invalidate();
                }
            });

        }
    }

    /**
     * Counts error reports but opens only the first dialog for this fragment.
     */
    public void showException(Activity act, int numStr) {
        showNum++;
        if (!show) {
            show = true;
            CameraUtil.showException(getActivity(), numStr, true);
        }
    }

    /**
     * Restarts what onPause stopped: camera input, both update loops, and the headset and give-up
     * receivers.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("录歌界面");
        ULog.d("RecordFragmentActivity", "fragment onResume");
        isVisible = true;
        ULog.d("RecordMusicFragment", "onResume: " + input);
        if (input != null) {
            input.onResume();
        }
        ULog.d("RecordMusicFragment", "input update: onResume");
        mHandler.removeCallbacks(mUpdateTimeTask);
        mBackHander.removeCallbacks(mUpdateAnimatorTask);
        mHandler.postDelayed(mUpdateTimeTask, 50);
        mBackHander.postDelayed(mUpdateAnimatorTask, 100);
        initHeadSetReceive();
        registerGiveUpReceive();
        if (mMixVideoTouchView != null) {
            mMixVideoTouchView.resetInvalidate();
        }
        ULog.d("RecordFragmentActivity", "fragment onResume end");
    }

    /**
     * Stops the loops, closes the effects popup, unregisters the receivers and pauses an active
     * recording.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("录歌界面");
        ULog.d("RecordMusicFragment", "onPause");
        isVisible = false;
        ULog.d("RecordMusicFragment", "input update: onPause");
        mHandler.removeCallbacks(mUpdateTimeTask);
        mBackHander.removeCallbacks(mUpdateAnimatorTask);
        if (tongingPopupWindow != null) {
            tongingPopupWindow.dismissAudioProcess();
        }
        unregisterReceiver();
        unregisterGiveUpReceive();
        pauseRecord();
    }

    /**
     * Reports the recording type to analytics, releases video and camera resources, stops the
     * background thread, tears down the old pipeline and drops pending messages.
     */
    @Override
    public void onDestroyView() {
        if (Song.isDownLoading(mSong.uid)) {
            mSong.pauseLoad();
        }
        if (mSongStudio != null) {
            // 统计录制类型
            Map<String, String> map = new HashMap<>();
            // Event fields: media (video or audio), rtype (chorus, invite or normal) and jiege
            // (whether a slice was set).
            map.put("type", "audiotrack");
            boolean slice = mSongStudio.isSlice();
            if (mRecordSongStatus.isVideo()) {
                map.put("media", "video");
            } else {
                map.put("media", "audio");
            }
            if (mRecordSongStatus.isHechang()) {
                map.put("rtype", "hechang");
            } else if (mRecordSongStatus.isInvite()) {
                map.put("rtype", "invite");
            } else {
                map.put("rtype", "normal");
            }
            map.put("jiege", "" + slice);
            MobclickAgent.onEvent(KShareApplication.getInstance(), "recordtype", map);
            ULog.d("RecordMusicFragment", "testrecord: " + map);
        }
        if (glVideoInput != null) {
            glVideoInput.destroy();
        }
        if (mFaceHelperImpl != null) {
            ULog.d("RecordMusicFragment", "remove faceu");
            mFaceHelperImpl.releaseCamera();
            mFaceHelperImpl.memoryClean();
            mFaceHelperImpl = null;
        }
        // Marks the fragment finished, so late microphone or camera errors are ignored from here
        // on.
        isFinish = true;
        ULog.d("RecordMusicFragment", "input update onDestroyView " + input);
        stopBackHander();
        // cleanTarget must run after the camera release above; on the new path it returns at once.
        cleanTarget();
        mHandler.removeMessages(1001);
        mHandler.removeMessages(4002);
        mHandler.removeMessages(STATUS_UPDATE_LYRC);
        mHandler.removeMessages(RECORD_FINISH);
        mHandler.removeMessages(STATUS_ERROR_NOT_ALLOW);
        mHandler.removeMessages(STATUS_ERROR_USED);
        mHandler.removeMessages(STATUS_ERROR_MIC_INIT);
        mHandler.removeMessages(STATUS_ERROR_VIDEO_NOT_ALLOW);
        mHandler.removeMessages(4003);
        super.onDestroyView();
    }

    /**
     * Final cleanup: the score view, the lyric render and the face view are released, the original
     * chorus flags are restored on the shared Song, and its requests are cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScoreView != null) {
            mScoreView.onDestroy();
        }
        mScoreView = null;
        if (mLyricView != null) {
            mLyricView.setSeekToCallback(null);
        }
        // The lyric view is removed from the shared controller so it gets no more time updates.
        LyricController.getInstance().removeRender(mLyricView);
        ULog.d("RecordMusicFragment", "onDestroy");
        tongingPopupWindow = null;
        hasInitVideoConfig = false;
        if (mChangeFaceView != null) {
            mChangeFaceView.clean();
        }
        mChangeFaceView = null;
        if (mSongStudio != null) {
            ULog.d("RecordMusicFragment", "onDestroy 001");
            ULog.d("RecordMusicFragment", "onDestroy 002");
        }
        mSong.is_invite = init_is_invite;
        mSong.is_hechang = init_is_hechang;
        if (mSong != null) {
            mSong.setListener(null);
            mSong.cancel();
            mSong = null;
        }
    }
    /**
     * Loop mode from the intercept screen: when the track ends during recording, beginRecord's
     * finish handling starts again with a countdown instead of saving.
     */
    private boolean isLoop;

    /**
     * The fragment is its own MediaPlayer listener; a prepared player starts at once.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        KShareUtil.showToast(
                RecordMusicFragment.this.getActivity(),
                "play error");
        return false;
    }

    /**
     * Switches the ready screen from audio to video: each audio mode has a video counterpart; any
     * other mode shows a toast and stays as it is.
     */
    private void selectedVideo() {

        if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne) {
            mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
        } else if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite) {
            mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
        } else if (mRecordSongStatus == RecordSongStatus.VideoInvite_AudioHe) {
            mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
        }
        else {
            ToastUtils.show(getActivity(), R.string.record_song_type_toast);
            return;
        }
        record_btn_voice_video.setSelected(false);
        updateVoiceOrVideoStatus(false);

        // Camera setup runs now; the video chorus panels appear only for invites or chorus
        // add-video.
        initVideo();

        container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        if (mSong.is_invite
                || (mSong.is_hechang && isAddVideo)) {
            if (VideoUtils.isUseNewFaceU()) {
                container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.VISIBLE);
            } else {
            container.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
            }
            mMixVideoTouchView.setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.record_start_video_type).setVisibility(View.INVISIBLE);
            container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.INVISIBLE);
        }
        container.findViewById(R.id.btn_camera_switch).setVisibility(View.VISIBLE);
    }
	/**
	 * Level buttons for skin, eyes and thinning; newfu5 and gaoji are declared further down.
	 */
	private View newfu0, newfu1, newfu2, newfu3, newfu4;

	private DialogManager.DialogInfo dialogInfo;

	/**
	 * Central click handler for every button this fragment wires up.
	 */
	@Override
	public void onClick(View v) {
		// Every tap is ignored during the countdown.
		if(countDowning){
			return;
		}
		switch (v.getId()) {
		// The thinning tab shows the advanced button in place of the last level button; the other
		// tabs call setButtomBtn, which does the reverse.
		case R.id.buttom_btn_shoulian:
			setButtomBtn(v, shoulianNum);
			newfu5.setVisibility(View.GONE);
			gaoji.setVisibility(View.VISIBLE);
			break;
		case R.id.buttom_btn_nenfu:
			setButtomBtn(v, newfuNum);
			break;
		case R.id.buttom_btn_dayan:

			setButtomBtn(v, dayanNum);

			break;
		case R.id.buttom_btn_filter:
			setButtomBtn(v, 0);
			break;
		case R.id.record_btn_tonging:
			if (tongingPopupWindow != null) {
				tongingPopupWindow.showOrDismissAudioProcess();
			}

			break;
		// One button toggles between pause and resume, depending on the studio status.
		case R.id.record_btn_stop:
			ULog.d("RecordMusicFragment", "record_btn_stop");
			if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording)
				pauseRecord();
			else if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused) {
				ULog.d("RecordMusicFragment", "record_btn_stop");
				resumeRecord();
			}
			break;

		case R.id.ll_btn_camera_switch:
			switchCamera();
			break;
		// A re-record is offered only once the studio has left its Initted state.
		case R.id.record_btn_rerecord:
			MobclickAgent.onEvent(getActivity(), "ClickRecord");
			if (mSongStudio.status != BaseSongStudio.SongStudioStatus.Initted)
				showReRecordDialog();
			break;
		case R.id.record_btn_exit:
			RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "giveup", "begin"));
			giveUprecord();
			break;
		// Finish needs more than one second of real recording; with a slice, the lead-in is not
		// counted. For example, playback 6800 with a 6000 lead-in gives 800, so nothing happens.
		case R.id.record_btn_finish:
			long pt = 0;
			if (endTime > 0)
				pt = mSongStudio.getCurrentPlaybackTime() - KShareApplication.OFFSET_TIME;
			else
				pt = mSongStudio.getCurrentPlaybackTime();
			if (mSongStudio != null && pt > 1000) {
				showFinishPopupWindow();
			}
			RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "begin"));
			break;
		case R.id.ll_record_btn_swap:
			if (glVideoInput != null)
				glVideoInput.swap(true);
			break;
		case R.id.ll_record_btn_filter:
			setGoneAdcancedSetting();
			showOrDismissFilter();

			break;
		// A tap on the preview shows the settings bar, closes the filter or face panel (bringing
		// back the recording bar when the start bar is gone) and closes the effects popup.
		case R.id.record_bg_face:
		case R.id.record_mixvideo_touchview:
			showVideoSettingBar();
			if (record_horizontal_scrollview != null && record_horizontal_scrollview .getVisibility() == View.VISIBLE) {
				record_horizontal_scrollview.setVisibility(View.GONE);
				if (container.findViewById(R.id.record_start_bottom)
						.getVisibility() == View.GONE)
					record_ing_bottom.setVisibility(View.VISIBLE);
			}
			if (change_face_parent != null
					&& change_face_parent.getVisibility() == View.VISIBLE) {
				change_face_parent.setVisibility(View.GONE);
				if (container.findViewById(R.id.record_start_bottom)
						.getVisibility() == View.GONE)
					record_ing_bottom.setVisibility(View.VISIBLE);
			}

			if (null != tongingPopupWindow)
				tongingPopupWindow.dismissAudioProcess();
			break;
		case R.id.record_btn_jiege:
			showInterceptSongView();
			isfristRerecording = false;
			break;
		case R.id.ll_record_btn_changeface:
			if (isFirstChangeIcon) {
				ImageView imageView = (ImageView) container.findViewById(R.id.record_btn_changeface);
				imageView.setImageResource(R.drawable.luzhi_change_face_icon);
				isFirstChangeIcon = false;
			}
			showOrDismissChangeFaceView();
			break;
		// Level buttons map to levels 0 to 5; the advanced button sets 6 and opens the cheek and
		// jaw sliders.
		case R.id.newfu0:
			setNumBtn(0);
			break;
		case R.id.newfu1:
			setNumBtn(1);
			break;
		case R.id.newfu2:
			setNumBtn(2);
			break;
		case R.id.newfu3:
			setNumBtn(3);
			break;
		case R.id.newfu4:
			setNumBtn(4);

			break;
		case R.id.newfu5:
			setNumBtn(5);
			break;
		case R.id.gaoji:
			setNumBtn(6);
			setVisiableAdvancedSetting();
			break;
		// Closing the intercept screen resumes the paused recording.
		case R.id.iv_intercept_close:
			closeInterceptSongView();
			resumeRecord();
			break;
		case R.id.iv_toogle_loop:
			if (v instanceof MyToggleButtonRed) {
				MyToggleButtonRed red = (MyToggleButtonRed) v;
				red.toggle();
				isLoop = red.isChecked();
			}
			break;
		// Marker positions are turned into lyric rows. Each row is 120 px and row 0 is padding, so
		// a top marker at 300 gives startLine 2 and a bottom marker at 780 gives endLine 780 / 120
		// - 1 = 5.
		case R.id.tv_sing_intercept:
			startLine = (int) (rl_top.getY() / textItemHeight);
			endLine = (int) (rl_bottom.getY() / textItemHeight) - 1;
			setJieGe();
			break;
		case R.id.rl_hechang_cover:
			rl_hechang_cover.setVisibility(View.INVISIBLE);
			record_txt_audio.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_skipheader:
			seekTo(mHeaderTime);
			jumpHeader(false);
			break;
		// A selected button means the accompaniment is not ready: a tap only retries after a
		// failed download. Otherwise the needed permission is checked and recording starts.
		case R.id.download_button:
			if(!v.isSelected()){
				if(!checkPermission(this.mRecordSongStatus.isVideo(), new RequestPermissionUtils.PermissionListener() {

					@Override
					public void onPermissionGranted() {
						startBtnClick();
					}

					@Override
					public void onPermissionDenied() {

					}
				})){
					return;
				}
				startBtnClick();
			}else{
				if(isDownloadFail){
					startDownloadSong(mSong);
				}
			}
			break;
		// More-options menu: slice, pitch view toggle, problem report and cancel. Taps are ignored
		// while the lyric is being dragged.
		case R.id.record_report_btn:
			if(mLyricView instanceof LyricView && ((LyricView)mLyricView).isDraging())
				return;
			// Slicing needs lyric text and is not offered for chorus, invite or one song name
			// given as a fixed string.
			isShowJieGe = !TextUtils.isEmpty(lyricContent);
			if (mSong.is_hechang || mSong.is_invite) {
				isShowJieGe = false;
			}
			if (mSong.name.equals("清唱")) {
				isShowJieGe = false;
			}
			ArrayList<DialogManager.ItemInfo> data = new ArrayList<DialogManager.ItemInfo>() {
				{
					if (!isAddVideo) {
						if (isShowJieGe)
							add(new DialogManager.ItemInfo(0, "截取片段"));
						// The pitch view toggle appears only for songs with pitch data and no
						// slice.
						if (mSong.hasPitch && startTime == 0 && endTime == 0) {
							add(new DialogManager.ItemInfo(1, mScoreView.isVisible() ? "关闭音准器"
									: "打开音准器"));
						}
					}
					add(new DialogManager.ItemInfo(2, "反馈问题"));
					// A null entry marks a break in the dialog's item list.
					add(null);
					add(new DialogManager.ItemInfo(3, "取消"));
				}
			};

			dialogInfo = DialogManager.showSelectGroupDialog(getActivity(),
					data, 1,
					new DialogManager.OnClickListener() {
						@Override
						public void onItemClick(int position, String sub,
								DialogManager.ItemInfo item) {
							switch (position) {
							case 0:
								container.findViewById(R.id.record_btn_jiege)
										.performClick();
								break;
							// Hides or shows the pitch view and moves the two-line lyric to the
							// centre or under it, fading it back in after 500 ms.
							case 1:
								if (mScoreView.isVisible()) {
									mScoreView.hide();
									twoLineLyricAnimHelper
											.updateProp(new AnimatorHelper.PropHolder("alpha",
													1f, 0f));
									two_line_lyricview.postDelayed(
											new Runnable() {

												@Override
												public void run() {
													showTwoLineLyricScoreViewCenter();
													twoLineLyricAnimHelper
															.updateProp(new AnimatorHelper.PropHolder(
																	"alpha", 0f,
																	1f));
												}
											}, 500);
									showTitle();
								} else {
									mScoreView.show();
									two_line_lyricview.postDelayed(
											new Runnable() {

												@Override
												public void run() {
													showTwoLineLyricVideoTop();

													twoLineLyricAnimHelper
															.updateProp(new AnimatorHelper.PropHolder(
																	"alpha", 0f,
																	1f));
												}
											}, 500);
									showScoreRecorder();
								}
								break;
							case 2:
								// Report reasons: items 1 to 3 send a report for the accompaniment
								// id with the chosen text; items 0 and 4 only show a toast.
								ArrayList<DialogManager.ItemInfo> data1 = new ArrayList<DialogManager.ItemInfo>() {
									{
										add(new DialogManager.ItemInfo(0, "音准器、伴奏、歌词对不齐"));
										add(new DialogManager.ItemInfo(1, "伴奏质量差"));
										add(new DialogManager.ItemInfo(2, "歌词错误"));
										add(new DialogManager.ItemInfo(3, "歌词错拍"));
										add(new DialogManager.ItemInfo(4, "其他"));
										add(null);
										add(new DialogManager.ItemInfo(5, "取消"));
									}
								};
								DialogManager
										.showSelectGroupDialog(
												getActivity(),
												data1,
												1,
												new DialogManager.OnClickListener() {
													@Override
													public void onItemClick(
															int position,
															String describe,
															DialogManager.ItemInfo item) {
														switch (position) {
														case 0:
														{
															Toaster.showShortToast("反馈成功!");
														}
															break;
														case 1:
														{
															new Report()
																	.reportBanZou(
																			mSong.bzid,
																			mSong.name,
																			describe,
																			APIKey.APIKey_Report_Banzou_Lowquality);
															Toaster.showShortToast("反馈成功!");
														}
															break;
														case 2:
														{
															new Report()
															.reportBanZou(
																	mSong.bzid,
																	mSong.name,
																	describe,
																	APIKey.APIKey_Report_Lyrc_Error);
													Toaster.showShortToast("反馈成功!");
														}
															break;
														case 3:
														{
															new Report().reportBanZou(
																	mSong.bzid,
																	mSong.name,
																	describe,
																	APIKey.APIKey_Report_Lyrc_Unalign);
															Toaster.showShortToast("反馈成功!");
														}
															break;
														case 4:
														{
															Toaster.showShortToast("反馈成功!");
														}
															break;
														default:
															break;
														}
													}

													@Override
													public void onCancel() {
													}
												});
								break;
							default:
								break;
							}
						}

						@Override
						public void onCancel() {
						}
					});
			break;
		// Choosing chorus moves solo audio or video to the invite mode; in any other mode the tap
		// changes nothing.
		case R.id.record_btn_hechang:
			if(!v.isSelected()){
				if ((mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne)) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
				} else if ((mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne)) {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
				} else {
					break;
				}
				ObjectAnimator.ofFloat(v, "scaleX", 1.0f,1.12f,1).setDuration(500).start();
				ObjectAnimator.ofFloat(v, "scaleY", 1.0f,1.12f,1).setDuration(500).start();
				v.setSelected(true);
				record_btn_duchang.setSelected(false);
			}
			break;
		// A selected toggle means audio is current: the tap checks camera permission, then
		// switches to video.
		case R.id.record_btn_voice_video:
			if(v.isSelected()){
				if(!checkPermission(true, new RequestPermissionUtils.PermissionListener() {
					
					@Override
					public void onPermissionGranted() {
						selectedVideo();
					}
					
					@Override
					public void onPermissionDenied() {
					}
				})){
					return;
				}
				selectedVideo();
			}else{
				
				// Back to audio: each video mode maps to its audio form, video panels are hidden
				// and the tip text restarts.
				if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				} else if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
				} else if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) {
					mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
				}

				record_btn_voice_video.setSelected(true);
				updateVoiceOrVideoStatus(true);
				container.findViewById(R.id.record_start_video_type).setVisibility(View.INVISIBLE);
				container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.INVISIBLE);
				container.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
				container.findViewById(R.id.ll_video_setting).setVisibility(View.GONE);
				initTextSwitcher();
				if (VideoUtils.isUseNewFaceU()){
					container.findViewById(R.id.record_video_surface).setVisibility(View.GONE);
				}else {
					container.findViewById(R.id.record_video).setVisibility(View.GONE);
				}
				mMixVideoTouchView.setVisibility(View.GONE);
					
			}
			break;
		case R.id.record_btn_duchang:
			if(!v.isSelected()){
				if ((mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite)) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				} else if ((mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite)) {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
				}else{
					ToastUtils.show(getActivity(), R.string.record_song_type_toast2);
					break;
				}
				ObjectAnimator.ofFloat(v, "scaleX", 1.0f,1.2f,1).setDuration(500).start();
				ObjectAnimator.ofFloat(v, "scaleY", 1.0f,1.2f,1).setDuration(500).start();
				v.setSelected(true);
				record_btn_hechang.setSelected(false);
			}
			break;
		// Shared-screen and solo-stage buttons store their end split, cycle flag and gap, then
		// queue their animation sequence.
		case R.id.record_btn_heping:
			if(!v.isSelected()){
				v.setSelected(true);
				record_btn_duping.setSelected(false);
				mEndSplit = 0.33333333f;
				isCycle = true;
				SPLIT_GAP = 0.015f;
				beginFenPinAnimator();
			}
			break;
		case R.id.record_btn_duping:
			if(!v.isSelected()){
				v.setSelected(true);
				record_btn_heping.setSelected(false);
				mEndSplit = 1;
				isCycle = true;
				SPLIT_GAP = 0.05f;
				beginDuZhangAnimator();
			}
			
			break;
		default:
			break;
		}
		// After any handled tap, the chorus divider is shown only in AudioOne_VideoInvite.
		if (((mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite))) {
            container.findViewById(R.id.record_video_hechang_line).setVisibility(View.VISIBLE);
        } else {
        	container.findViewById(R.id.record_video_hechang_line).setVisibility(View.GONE);
		}
	}

	/**
	 * Starts recording from the ready screen. It builds the recording view, then sets is_hechang
	 * from the chorus button; slicing is hidden for chorus and invite.
	 */
	private void startBtnClick() {
		RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_init", "begin", "begin"));
		initRecordingView(container);
		ULog.out("onClick.download_button.record_btn_hechang.isSelected():"+record_btn_hechang.isSelected());
		if(record_btn_hechang.isSelected()){
			mSong.is_hechang = true;
		}else{
			mSong.is_hechang = false;
		}
		if (mSong.is_invite || mSong.is_hechang) {
			container.findViewById(R.id.record_btn_jiege).setVisibility(
					View.GONE);
		}
	
	}

	private View newfu5,gaoji,buttom_btn_filter,buttom_btn_nenfu,buttom_btn_dayan,buttom_btn_shoulian;

	/**
	 * True when a slice is set, that is when startTime or endTime is non-zero.
	 */
	private boolean isSlice() {
		return startTime == 0 && endTime == 0? false:true;
	}

	// 接歌
	private void setJieGe() {
		// Applies a new lyric slice. Sliced takes hide the pitch view and centre the lyric; full
		// takes show the pitch view and put the lyric under it. The intercept screen closes and
		// recording restarts at once.
		jumpHeader(false);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (isSlice()) {
					if (mSong.hasPitch) {
						mScoreView.hide();
						showTitle();
					}
					if (mRecordSongStatus.isVideo()) {
						showTwoLineLyricScoreViewCenter();
						twoLineLyricAnimHelper.updateProp(new PropHolder("alpha",0.0f,1.0f));
					}
				} else {
					if (mSong.hasPitch) {
						mScoreView.show();
						showScoreRecorder();
					}
					if (mRecordSongStatus.isVideo()) {
						showTwoLineLyricVideoTop();
						twoLineLyricAnimHelper.updateProp(new PropHolder("alpha",0.0f,1.0f));
					}
				}
			}
		});
		closeInterceptSongView();
		startRecord(0);
	}

	/**
	 * Opens the cheek and jaw sliders. Each change is saved, shown as a percentage and applied to
	 * the new engine or the old face-shape filter.
	 */
	private void setVisiableAdvancedSetting() {
		container.findViewById(R.id.rl_filter_top).setVisibility(View.GONE);
		container.findViewById(R.id.rl_advanced_setting).setVisibility(View.VISIBLE);
		((TextView)container.findViewById(R.id.tv_addvanced_title)).setText("瘦脸");
		OnClickListener listner = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					setGoneAdcancedSetting();
			}
		};
		container.findViewById(R.id.tv_advanced_break).setOnClickListener(listner);
		btn_seekbar_cheek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				cheekNum = progress;
				PreferencesUtils.savePrefInt(getActivity(), "key_cheek", cheekNum);
				tv_cheek_number.setText(progress+"%");
				if(VideoUtils.isUseNewFaceU()){
					if(mFaceHelperImpl!=null)
					mFaceHelperImpl.changeBeautyFacePositionCheek(progress);
				}else{
					chageFacePosition(ACFaceShapeFilter.FacePositionType.Cheek, progress);
				}
				
			}
		});
		
		btn_seekbar_jew.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				jawNum = progress;
				PreferencesUtils.savePrefInt(getActivity(), "key_jaw", jawNum);
				tv_jew_number.setText(progress+"%");
				if(VideoUtils.isUseNewFaceU()){
					if(mFaceHelperImpl!=null)
					mFaceHelperImpl.changeBeautyFacePositionJaw(progress);
				}else{
					chageFacePosition(ACFaceShapeFilter.FacePositionType.Jaw, progress);
				}
			}
		});
		
	}
	
	/**
	 * Returns from the advanced sliders to the filter header.
	 */
	private void setGoneAdcancedSetting() {
		container.findViewById(R.id.rl_filter_top).setVisibility(View.VISIBLE);
		container.findViewById(R.id.rl_advanced_setting).setVisibility(View.GONE);
	}
	
	/**
	 * Toggles the change-face panel and always hides the filter strip.
	 */
	private void showOrDismissChangeFaceView(){
		record_horizontal_scrollview.setVisibility(View.GONE);
		if(change_face_parent.getVisibility() == View.GONE){
			change_face_parent.setVisibility(View.VISIBLE);
		}else{
			change_face_parent.setVisibility(View.GONE);
		}
	}
	
	//导入文件
	private void ChangeFace(String path){
		// Applies or clears a face resource. An empty path removes it; a missing file does
		// nothing. The old path then uses the resource type to choose between face overlay, face
		// shape or both.
		if(TextUtils.isEmpty(path)){
			//用户清除换脸，原来存在FUface。所以需要关闭FaceU再切换滤镜
			if(VideoUtils.isUseNewFaceU()){
				// The new engine drops its resource; the old path turns the overlay off and goes
				// back to the slider face-shape filter.
				mFaceHelperImpl.removeFaceResPath();
			}else{
				mUseFaceShape = true;
				input.setFaceShapeFilter2(null);
				input.FaceUForPath(false, null);
				changeTarget(lastfilter);	
			}
		}else{
			File file = new File(path);
			if(!file.exists()){
				return;
			}
			if(VideoUtils.isUseNewFaceU()){
				if(mFaceHelperImpl!=null){
					mFaceHelperImpl.setFaceResPath(file);
				}
			}else{
			
			VideoUtils.setCanUseFace(true);
			ACFaceResourceHelper.FaceResourceType type = mFaceResourceHelper.parseType(file.getPath());
			// FaceU: overlay only, slider shaping kept.
			if (type == ACFaceResourceHelper.FaceResourceType.FaceU) {
				mUseFaceShape = true;
				input.setFaceShapeFilter2(null);
				input.FaceUForPath(true, file.getPath());
				changeTarget(lastfilter);
			}
	
			// FaceU_FaceShape: overlay plus the resource's own face-shape filter in place of the
			// sliders.
			if (type == ACFaceResourceHelper.FaceResourceType.FaceU_FaceShape) {
				mUseFaceShape = false;
				mNomalFaceShapeFilter = mFaceResourceHelper.createFilterByPath(file.getPath(), true);
				input.setFaceShapeFilter2(mNomalFaceShapeFilter);
				input.FaceUForPath(true, file.getPath());
				changeTarget(lastfilter);
			}
			// FaceShape: only the resource's face-shape filter, overlay turned off.
			if (type == ACFaceResourceHelper.FaceResourceType.FaceShape) {
				mUseFaceShape = false;
				mNomalFaceShapeFilter = mFaceResourceHelper.createFilterByPath(file.getPath(), true);
				input.setFaceShapeFilter2(mNomalFaceShapeFilter);
				changeTarget(lastfilter);
				input.FaceUForPath(false, file.getPath());
			}
			}
		
		}
	}
	
	/**
	 * Builds the change-face panel. A picked item updates the button icon and the song; a picked
	 * face path is saved for re-records and applied.
	 */
	private void initViewChangeFace(){
		mChangeFaceView = new ChangeFaceView(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		change_face_parent.removeAllViews();
		change_face_parent.addView(mChangeFaceView,params);
		mChangeFaceView.setFaceChangeClick(new ChangeFaceClick() {
			
			@Override
			public void onItemClick(ChangeFaceList.Content.Result.Face.Zip zip) {
				FaceChange(zip);
			}

			@Override
			public void onFaceChange(String LastPath) {
				//更新人脸
				RecordFragmentActivity.LAST_FACE_PATH = LastPath;
				ChangeFace(LastPath);
				
			}
		});
		
		mChangeFaceView.setFragmentManager(getActivity().getSupportFragmentManager());
		mChangeFaceView.init();
	}
	
	/**
	 * Stores the chosen face item on the activity so initVideo can reapply it. With an icon, the
	 * button shows it and the song records the item id; otherwise the default icon returns.
	 */
	public void FaceChange(ChangeFaceList.Content.Result.Face.Zip zip){
		//更改里边的face数据
		 ((RecordFragmentActivity)getActivity()).zip = zip;
		 if(zip != null && !TextUtils.isEmpty(zip.icon)){
			  //更新界面
 			  ImageView view = (ImageView)container.findViewById(R.id.record_btn_changeface);
 			  ImageLoaderUtil.getInstance().displayImage(zip.icon,view, ImageUtil.getDefaultChangeFaceItemOption());
 			  mSong.isUseFace = zip.id;
		  }else{
			  ((ImageView)container.findViewById(R.id.record_btn_changeface)).setImageResource(R.drawable.luzhi_change_face_icon);
			  // The song's face id is cleared only before recording has created a studio.
			  if (mSongStudio == null) {
				mSong.isUseFace = "";
			}
		  }
		 
	}
	

	/**
	 * Passes fragment hiding and visibility checks on to the change-face panel, when it exists.
	 */
	public void hideFragments(FragmentTransaction transaction ) {
		if(mChangeFaceView!=null){
			mChangeFaceView.hideFragments(transaction);
		}
	}
	
	public boolean isVisibleStarContent() {
		if(mChangeFaceView!=null){
			return mChangeFaceView.isVisibleStarContent();
		}
		return false;
	}

		@Override
    public void onStop() {
        super.onStop();
        ULog.d("RecordMusicFragment","onStop");
    }

    /**
     * Switches the effect tab: it closes the advanced sliders, shows the last level button,
     * selects the tapped tab and applies that tab's saved level. A tab already selected is left as
     * it is.
     */
    private void setButtomBtn(View v,int num){
		
		setGoneAdcancedSetting();
		gaoji.setVisibility(View.GONE);
		newfu5.setVisibility(View.VISIBLE);
		if(!v.isSelected()){
			buttom_btn_filter.setSelected(false);
			buttom_btn_nenfu.setSelected(false);
			buttom_btn_dayan.setSelected(false);
			buttom_btn_shoulian.setSelected(false);
			gaoji.setSelected(false);
			v.setSelected(true);
			setNumBtn(num);
		}
	}
	
	
	/**
	 * Applies level n to the selected tab, saves it and highlights the n-th level button. The
	 * filter tab only shows the filter strip.
	 */
	private void setNumBtn(int n){
		//滤镜按钮
		if(buttom_btn_filter.isSelected()){
			((TextView)container.findViewById(R.id.buttom_btn_title)).setText("滤镜");
			
			container.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.VISIBLE);
			container.findViewById(R.id.newfu_scrollview).setVisibility(View.GONE);
			
			return;
		}else{
			container.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.GONE);
			container.findViewById(R.id.newfu_scrollview).setVisibility(View.VISIBLE);
		}
		
		if(buttom_btn_nenfu.isSelected()){
			((TextView)container.findViewById(R.id.buttom_btn_title)).setText("嫩肤");
			// Skin level goes through changeBeautiful, which picks the engine.
			newfuNum = n;
			changeBeautiful(newfuNum);
		}else if(buttom_btn_dayan.isSelected()){
			((TextView)container.findViewById(R.id.buttom_btn_title)).setText("大眼");
			
			// Eye level goes to the new engine or the old face-shape filter, and is saved.
			dayanNum = n;
			if(VideoUtils.isUseNewFaceU()){
				if(mFaceHelperImpl!=null){
					mFaceHelperImpl.changeBeautyFaceShapeEYES(dayanNum);
				}
			}else{
				changeFaceShape(ACFaceShapeFilter.FaceShapeType.EYES, dayanNum);
			}
			PreferencesUtils.savePrefInt(getActivity(), "key_dayan", n);
		}else if(buttom_btn_shoulian.isSelected()){
			((TextView)container.findViewById(R.id.buttom_btn_title)).setText("瘦脸");
			// Thinning level 6 applies the saved cheek and jaw values; other levels set chin
			// thinning.
			shoulianNum = n;
			if(VideoUtils.isUseNewFaceU()){
				if(n==6){
					if(mFaceHelperImpl!=null){
						mFaceHelperImpl.changeBeautyFacePositionCheek(cheekNum);
						mFaceHelperImpl.changeBeautyFacePositionJaw(jawNum);
					}
				}else{
					if(mFaceHelperImpl!=null){
						mFaceHelperImpl.changeBeautyFaceShapeCHIN(shoulianNum);
					}
				}
			}else{
				if(n==6){
					mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Cheek, cheekNum);
					mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Jaw, jawNum);
				}else{
					changeFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN, shoulianNum);
				}
			}
			PreferencesUtils.savePrefInt(getActivity(), "key_shoulian", n);
		}
		
		// Highlights the child at index n among the level buttons.
		LinearLayout newfu_layout = (LinearLayout)container.findViewById(R.id.newfu_layout);
        for (int i = 0; i < newfu_layout.getChildCount(); i++) {
            if(i == n){
            	newfu_layout.getChildAt(i).setSelected(true);
            }else{
            	newfu_layout.getChildAt(i).setSelected(false);
            }
        }
	}
	
	/**
	 * Saves the current filter's list index when it is in the list.
	 */
	private void saveRecordFilter(){
		if(filterList!=null){
			int index = filterList.indexOf(lastfilter);
			if(index>=0){
				PreferencesUtils.savePrefInt(getActivity(), "filter_id", index);
			}
		}
	}

	/**
	 * Ends the take: the score surface is hidden, a loading dialog shows, and the studio's finish
	 * callback saves and opens the save screen.
	 */
	private void stopRecord() {
		if(getActivity()!=null){
			if(mScoreView!=null){
				mScoreView.surfaceGone();
			}
			
			dialog = new ProgressLoadingDialog(getActivity(), "准备回放...");
			dialog.show();
		}
		mSongStudio.setOnFinishListener(new  OnFinishListener() {
			
			@Override
			public void onFinished(BaseSongStudio studio) {
                ULog.d("RecordMusicFragment", "OnFinishListener");
				mSongStudio.savingQuitCount = 2;
				saveRecord();
			}
		});
        ULog.d("RecordMusicFragment", "mSongStudio stop");
		mSongStudio.stop();

	}
	/**
	 * Waits up to two seconds while the studio is still writing, saves the buffer, then posts
	 * RECORD_FINISH.
	 */
	private void saveRecord(){
		if(mSongStudio!=null){
			if(mSongStudio.isWritingByteBuffer()){
				try {
                    ULog.d("RecordMusicFragment", "OnFinishListener Thread.sleep(1000);");
					Thread.sleep(1000);
					if (mSongStudio.isWritingByteBuffer()) {
                        ULog.d("RecordMusicFragment", "OnFinishListener Thread.sleep(2000);");
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//保存到本地
			mSongStudio.saveBuffer();
		}
		handleMessage(RECORD_FINISH);
	}

	// 重录
	private void showReRecordDialog() {
		// Confirming restarts the take: with a 3-second countdown for video or at once for audio.
		// Any other choice, or cancelling, resumes. The recording is paused while the dialog is
		// open.
		String content = "";
		if(isAddVideo){
			content = getString(R.string.rerecord_alert_info_addvideo);
		}else{
			content = getString(R.string.rerecord_alert_info);
		}

		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.rerecord_item), content,
		R.string.rerecord_item,
				R.string.cancel, new OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 102:
							if (mRecordSongStatus.isVideo()) {
								startRecord(3);
							} else {
								startRecord(0);
							}
							break;
						default:
							resumeRecord();
							break;

						}
					}
				}).setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						ULog.d("RecordMusicFragment", "reRecord");
						resumeRecord();
					}
				});
		pauseRecord();
	}

	/**
	 * Restarts recording with a new studio and effects popup. T 0 applies the slice and starts at
	 * once; any other T counts down from T first.
	 */
	private void startRecord(int T) {
		mSongStudio.stop();
		initSongStudio();
		tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio,(View) mLyricView);
		if (T == 0) {
			setSlice(startLine, endLine);
			// A re-record with saved times uses those times for the slice end, without the extra
			// 500 ms setSlice adds.
			if (isReRecord) {
				if (startTime > 0 && endTime > 0) {
					
					mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME) / 1000f, endTime / 1000f);
				}
			}
			callreRecord();
			if(mScoreView.getData()!= null){
				ULog.out("initPitchData重录");
				mScoreView.reStart();
			}

		} else {
			timerBeginRecord(false, T);
		}
		// The skip-intro bar is handled only for full audio takes; jumpHeader hides it in every
		// case.
		if (!mRecordSongStatus.isVideo() && !mSongStudio.isSlice()) {
			jumpHeader(true);
		} else {
			jumpHeader(false);
		}
		// The headphone state is saved for the next session.
		getActivity().getSharedPreferences("temp", Activity.MODE_PRIVATE).edit().putBoolean("isHeadPhone", isHeadPhone).commit();
	}

	/**
	 * Confirming stops the studio and closes the activity; cancelling resumes. The recording is
	 * paused while the dialog is open.
	 */
	private void giveUprecord() {
		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.exit), getString(R.string.record_exit_alert_info),
		R.string.exit,
				R.string.cancel, new OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 102:
							RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record","giveup","ok"));
							if (null != mSongStudio) {
								mSongStudio.stop();
							}
							if (RecordMusicFragment.this != null && RecordMusicFragment.this.getActivity() != null) {
								getActivity().finish();
							}
							break;
						default:
							RecordFragmentActivity.addTimeEvent(getActivity(),
									new TimeEvent("si_record", "giveup", "cancel"));
							resumeRecord();
							break;
						}
					}
				}).setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
                        ULog.d("RecordMusicFragment", "giveUpRecord");
						RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record","giveup","cancel"));
						resumeRecord();
					}
				});
		pauseRecord();
	}
	/**
	 * Handles give-up broadcasts while visible. "show" pauses, "cannel" resumes unless the
	 * intercept screen is open, and "ok" stops the studio.
	 */
	private class RecorderGiveUpReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!isVisible) return;

			if("record_give_up_cannel".equals(action)) {
				ULog.d("RecordMusicFragment", "give_up_cannel");
				if(container.findViewById(R.id.ll_intercept_song).getVisibility() == View.VISIBLE){
					return ;
				}

				RecordMusicFragment.this.resumeRecord();
			}

			if("record_give_up_show".equals(action)) {
				RecordMusicFragment.this.pauseRecord();
			}

			if("record_give_up_ok".equals(action)) {
				if (mSongStudio != null) {
					mSongStudio.stop();
				}
			}
		}
	}

	private HeadsetPlugReceiver headsetPlugReceiver;

	/*************
	 * 耳返
	 **************/
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		
		/**
		 * A state of 0 means unplugged and 1 plugged; the value goes to RecordParams and, while
		 * the activity is alive, to the "temp" preferences.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					isHeadPhone = false;
				} else if (intent.getIntExtra("state", 0) == 1) {
					isHeadPhone = true;
				}
				RecordParams.getInstance().setHeadPhoneIn(isHeadPhone);
				
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().getSharedPreferences( "temp", android.content.Context.MODE_PRIVATE).edit().putBoolean("isHeadPhone", isHeadPhone).commit();
				}
				
			}
		}
	}
	public TextView tv_s;

	/**
	 * Downloads the plain-text network lyric; an empty URL is only logged.
	 */
	private void getLyricNet(String lyricurl) {
		if (!"".equals(lyricurl) && lyricurl != null) {
			KShareUtil.runAsyncTask(lyricurl, mNetLyricListener, CommonUtil.getSongLyricPath() );
		} else {
			ULog.d("RecordMusicFragment", "\u6b4c\u8bcdurl\u4e3a\u7a7a");
		}
	}

	
	/**
	 * Centres the two-line lyric over the camera, below the lyric band. For example, a 110 dp band
	 * gives a top margin of 50 + 15 = 65 dp plus the status bar.
	 */
	private void showTwoLineLyricScoreViewCenter() {
		
		int recordHeight = (int)((container.findViewById(R.id.record_layout_1).getLayoutParams().height)/getContext().getResources().getDisplayMetrics().density);
		// dp
		ULog.out("showTwoLineLyricScoreViewCenter.recordHeight:"+recordHeight);
		two_line_lyricview.setAlpha(0.0f);
		two_line_lyricview.setVisibility(View.VISIBLE);
		((RelativeLayout.LayoutParams)two_line_lyricview.getLayoutParams()).setMargins(0, DisplayUtils.dip2px(getActivity(), 50+(recordHeight - 80)/2) + RecordFragmentActivity.getStateBarHeight(getContext()), 0, 0);
	}
	
	/**
	 * Places the two-line lyric under the pitch view: 55 dp plus the band height, for example 165
	 * dp for a 110 dp band, plus the status bar. It starts transparent.
	 */
	private void showTwoLineLyricVideoTop() {
		
		int recordHeight = (int)((container.findViewById(R.id.record_layout_1).getLayoutParams().height)/getContext().getResources().getDisplayMetrics().density);
		// dp
		ULog.out("showTwoLineLyricScoreViewCenter.recordHeight:"+recordHeight);
		((RelativeLayout.LayoutParams)two_line_lyricview.getLayoutParams()).setMargins(0,
				DisplayUtils.dip2px(getActivity(), 55 + recordHeight) + RecordFragmentActivity.getStateBarHeight(getContext()), 0, 0);
		two_line_lyricview.setAlpha(0.0f);
	}

	/**
	 * Fades the title out and the score bar in, with the marker at S.
	 */
	private void showScoreRecorder() {
		head_title.setVisibility(View.VISIBLE);
		rl_pb.setVisibility(View.VISIBLE);
		titleAnimHelper.updateProp(new PropHolder("alpha", 1.0f, 0.0f));
		scoreRecorderAnimHelper.updateProp(new PropHolder("alpha", 0.0f, 1.0f));
		moveS(Achievement.S.mIndex);
	}

	/**
	 * Moves the grade marker to 75%, 83.3% or 91.7% of the bar width, minus 30 dp (and 5 dp more
	 * for SSS). For example, a 600 px bar at density 2 puts S at 390 px.
	 */
	private void moveS(int index2) {
		int width = rl_pb.getWidth();
		ULog.out("showScoreRecorder.rl_pb_width:"+width);
		int transX = 0;
		switch (index2) {
		case 5: // S
			transX = (int) (width * 0.75f);
			tv_s.setText(Achievement.S.name());
			break;
		case 6: // SS
			transX = (int) (width * 0.8333333f);
			tv_s.setText(Achievement.SS.name());
			break;
		case 7: // SSS
			transX = (int) (width * 0.9166667f) - DisplayUtils.dip2px(getActivity(), 5.0f);
			tv_s.setText(Achievement.SSS.name());
			break;
		}
		transX -= DisplayUtils.dip2px(getActivity(), 30.0f);
		// The first placement jumps; later ones animate from the current offset.
		if(ll_s.getTranslationX() == 0) {
			ll_s.setTranslationX(transX);
		} else {
			scoreRecorderSAnimHelper.updateProp(new PropHolder("translationX", ll_s.getTranslationX(), transX));
		}
		ll_s.setVisibility(View.VISIBLE);
	}

	/**
	 * The reverse of showScoreRecorder: the title fades in and the score bar out.
	 */
	private void showTitle() {
		head_title.setVisibility(View.VISIBLE);
		rl_pb.setVisibility(View.VISIBLE);
		titleAnimHelper.updateProp(new PropHolder("alpha", 0.0f, 1.0f));
		scoreRecorderAnimHelper.updateProp(new PropHolder("alpha", 1.0f, 0.0f));
	}
	
	/**
	 * Starts the pitch view. Add-video only centres the lyric; existing data restarts; otherwise
	 * the pitch file is downloaded for songs with pitch and no slice, or the pitch view is hidden.
	 */
	private void initPitchData() {
		if (isAddVideo) {
			two_line_lyricview.postDelayed(new Runnable() {
				@Override
				public void run() {
					showTwoLineLyricScoreViewCenter();
					twoLineLyricAnimHelper.updateProp(new PropHolder("alpha", 0.0f, 1.0f));
				}
			}, 1000);
			return;
		}
		if (mScoreView.getData() != null) {
			mScoreView.reStart();
			return;
		}
		if(mSong != null && mSong.hasPitch && startTime == 0 && endTime == 0){
			KShareUtil.runAsyncTask(mSong.pitchPath, mPitchListener, CommonUtil.getSongLyricPath(), true);
		} else {
			twoLineLyricAnimHelper.updateProp(new PropHolder("alpha", two_line_lyricview.getAlpha(), 1.0f));
			mScoreView.hide();
		}
		// The song's pitch flag is copied onto its download record when they differ.
		if (mSong != null) {
			Song song = Channel.getDownloadSong(mSong.uid);
			if (song != null) {
				if (song.hasPitch != mSong.hasPitch) {
					song.hasPitch = mSong.hasPitch;
					Channel.pushDownloadSong(song);
				}
			}
		}
	}
	
	/**
	 * Moves the two-line lyric under the pitch view and fades it in after one second.
	 */
	private void initPitchUi() {
		showTwoLineLyricVideoTop();
		two_line_lyricview.postDelayed(new Runnable() {
			@Override
			public void run() {
				twoLineLyricAnimHelper.updateProp(new PropHolder("alpha", 0.0f, 1.0f));
			}
		}, 1000);
	}

	/**
	 * Always hides the skip-intro bar; the argument is not read.
	 */
	private void jumpHeader(boolean dialog) {
		container.findViewById(R.id.ll_skipheader).setVisibility(View.GONE);
	}

	/**
	 * Shows a message in whichever lyric view is current; nothing happens before the view exists.
	 */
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

	/**
	 * Makes this lyric view the only render of the current lyric and moves it to the slice start,
	 * or 0 without a slice.
	 */
	private void bindLyricRender() {
		if (mLyricView == null) return;
		LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
		LyricController.getInstance().clearRender();
		ULog.d("guoyongLyricData","=======RecordMusicFragment=====bindLyricRender==========");
		if (mLyricView.getAllRealSentences() != null) {
			ULog.d("guoyongLyricData","=======RecordMusicFragment=====bindLyricRender==size()========" + mLyricView.getAllRealSentences().size());
		}
		LyricController.getInstance().addRender(mLyricView);
		((View) mLyricView).postInvalidate();
		LyricController.getInstance().updateByTime(startTime);
	}

	/**
	 * Replaces the timed lyric with the plain text; tapping the text hides it.
	 */
	private void initNetLyric(String text) {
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
			mLyricNetTextView.setText(text);
		}
	}
	/**
	 * Confirming stops and saves the take; any other choice or cancel resumes. The recording is
	 * paused while the dialog is open.
	 */
	private void showFinishPopupWindow() {
		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.wan_cheng), getString(R.string.alert_record_end), R.string.wan_cheng, R.string.cancel, new OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton != 102) {
					RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "cancel"));
					resumeRecord();
					return;
				}
				RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "stop"));
				stopRecord();
			}

		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ULog.d("RecordMusicFragment", "showFinishPopupWindow");
				RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "cancel"));
				resumeRecord();
			}
		});
		pauseRecord();
	}
	
	/**
	 * Pauses only a recording in progress: the button changes to its start look, and the studio,
	 * lyrics, score and accompaniment video pause.
	 */
	private void pauseRecord() {
		ULog.d("RecordMusicFragment", "pauseRecord");
		if (mSongStudio != null
				&& mSongStudio.status == SongStudioStatus.Recording) {
			View view = container.findViewById(R.id.record_btn_stop);
			if (!view.isSelected()) {
				view.setSelected(true);
				TextView btn = (TextView) view;
				Drawable d = getResources().getDrawable(R.drawable.record_btn_start);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				btn.setCompoundDrawables(null, d, null, null);
				btn.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
				btn.setText("\u5f00\u59cb");
				((TextView)container.findViewById(R.id.record_status)).setText("暂停中");
				((ImageView)container.findViewById(R.id.record_status_icon)).setImageResource(R.drawable.icon_record_status_stop);
			}
			pauseLyric();
			mSongStudio.pause();
			if(mScoreView != null) {
				mScoreView.pause();
			}
			if(VideoUtils.isUseNewFaceU()){
				if (glVideoInput != null) {
					glVideoInput.pause();
				}
			} else {
				if (mVideoInput != null) {
					mVideoInput.pause();
				}
			}
		}
	}

	/**
	 * Sets the stop button and status label back to their recording look, if they show paused.
	 */
	private void resumeRecordUI() {
		View view = container.findViewById(R.id.record_btn_stop);
		if (view.isSelected()) {
			view.setSelected(false);
			TextView btn = (TextView) view;
			Drawable d = getResources().getDrawable(R.drawable.record_btn_stop);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			btn.setCompoundDrawables(null, d, null, null);
			btn.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
			btn.setText("\u6682\u505c");
			((TextView)container.findViewById(R.id.record_status)).setText("录制中");
			((ImageView)container.findViewById(R.id.record_status_icon)).setImageResource(R.drawable.icon_recording_status);
		}
	}

	/**
	 * Resumes the studio, lyrics and accompaniment video, but only from Paused.
	 */
	private void resumeSongStudio() {
		if (mSongStudio != null && mSongStudio.status == SongStudioStatus.Paused) {
			mSongStudio.resume();
			playLyric();
			if(VideoUtils.isUseNewFaceU()){
				if (glVideoInput != null) {
					glVideoInput.resume();
				}
			} else {
				if (mVideoInput != null) {
					mVideoInput.resume();
				}
			}
			ULog.d("RecordMusicFragment", "input update: resumeSongStudio");
		} 
	}

	/**
	 * wait true only updates the UI. Otherwise video resumes after a 5-second countdown, and audio
	 * resumes at once.
	 */
	private void resumeRecord(boolean wait) {
		if (wait)
			resumeRecordUI();
		else {
			ULog.d("RecordMusicFragment", "resumeRecord: " + mVideoInput);
			if (mSongStudio != null && mSongStudio instanceof LocalVideoSongStudio) {
				timerBeginRecord(true, 5);
			} else {
				resumeSongStudio();
				resumeRecordUI();
			}
		}
	}

	/**
	 * User-driven resume; the score view also restarts its playback.
	 */
	private void resumeRecord() {
		ULog.d("RecordMusicFragment", "resumeRecord");
		resumeRecord(false);
		if(mScoreView != null)
			mScoreView.play();
	}
	/**
	 * Registers once; onPause removes it and clears the field so onResume registers again.
	 */
	private void registerGiveUpReceive() {
		if (mGiveUpReceiver == null) {
			mGiveUpReceiver = new RecorderGiveUpReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("record_give_up_show");
			filter.addAction("record_give_up_cannel");
			filter.addAction("record_give_up_ok");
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
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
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
	/**
	 * Shows a headset message and hides it after the delay; a new message resets the timer.
	 */
	private void showHeadsetTip(String msg, long delayMillis) {
		if (headsetNoticeView != null) {
			headsetNoticeView.setText(msg);
			headsetNoticeView.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, delayMillis);
		}
	}
	/**
	 * A null error is treated as a microphone already in use; each type posts its own error code.
	 */
	private void recordingException(RecordErrorException recordError) {
		if (recordError == null)
			recordError = RecordErrorException.MIC_REUSEED;
		switch (recordError) {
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

	/**
	 * Toggles the filter strip, closing the face panel. When opening, it closes the effects popup
	 * and after 200 ms scrolls to the current filter at 70 dp per item, for example 210 dp for
	 * index 3.
	 */
	public void showOrDismissFilter() {
		initFilterView();
		if(change_face_parent.getVisibility() == View.VISIBLE) {
			change_face_parent.setVisibility(View.GONE);
		}
		if (record_horizontal_scrollview.getVisibility() == View.VISIBLE) {
			record_horizontal_scrollview.setVisibility(View.GONE);
		}else {
			if(tongingPopupWindow != null){
				tongingPopupWindow.dismissAudioProcess();
			}
			record_horizontal_scrollview.setVisibility(View.VISIBLE);
			mHandler.postDelayed(()->{
				int initPos = 0;
				int index = filterList.indexOf(lastfilter);
                if (index >= 0 && index <= filterList.size()) {
                    initPos = index;
                }
                HorizontalScrollView hsv = (HorizontalScrollView) record_horizontal_scrollview.findViewById(R.id.record_horizontal_scrollview);
                int distanceX = CommonUtil.dipToPixel(70) * initPos;
                hsv.smoothScrollTo(distanceX, 0);
			}, 200);
		}

	}
    
    TextSwitcher mSwitcher;

    /**
     * Works out the mode, shows the chorus divider for AudioOne_VideoInvite, then checks or starts
     * the accompaniment download.
     */
    private void initSongStatus(Song song) {
        initRecordStatus(song);
        ULog.out("initSongStatus:"+mSong);
        ULog.out("initSongStatus:"+mSong.is_hechang);
        ULog.out("initSongStatus:"+mRecordSongStatus.name());
        if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
            container.findViewById(R.id.record_video_hechang_line).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.record_video_hechang_line).setVisibility(View.GONE);
        }
        startDownloadSong(song);
     
    }

    /**
     * Chooses the recording mode from the song's chorus and invite flags and its media type. A
     * re-record also restores the lyric and slice saved on the song.
     */
    private void initRecordStatus(Song song) {
        if (isReRecord) {
            lyricContent = mSong.lyricContent;
            startTime = mSong.cut_start_time;
            endTime = mSong.cut_end_time;
            startLine = mSong.startLine;
            endLine = mSong.endLine;
            // Re-records of chorus, invite or songs without slicing hide the slice button.
            if (song.is_invite || song.is_hechang || !isShowJieGe) {
                container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            }
            // Re-record modes: chorus keeps audio or video, or the audio-against-video form;
            // invite keeps its media; a solo take keeps its media type.
            if (song.is_hechang) {
                if (song.getMediaType() == MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
                } else {
                    if (song.getMediaType() != MediaType.VideoHeMissVideo) {
                        mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                    } else {
                        mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
                    }
                }
                return;
            }

            if (song.is_invite) {
                if (song.getMediaType() == MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
                } else {
                    mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                }
                return;
            }

            if (song.getMediaType() == MediaType.Audio) {
                mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
            } else {
                if (song.getMediaType() != MediaType.VideoHeMissVideo) {
                    mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
                } else {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
                }
            }
        } else {
            // New chorus or invite sessions take the cut times from the song and hide slicing.
            if (song.is_hechang) {
                container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
                startTime = song.cut_start_time;
                endTime = song.cut_end_time;
                //音频合唱
                if (song.getMediaType() == MediaType.Audio) {
                    // A new chorus follows the media of the recording being joined.
                    mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
                } else {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                }
                return;
            }else if(song.is_invite){
                // Invite joins the other recording's media, or becomes a video invite when adding
                // video; other media types use the audio-against-video chorus form.
                container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
                startTime = song.cut_start_time;
                endTime = song.cut_end_time;
                if(song.getMediaType() == MediaType.Audio){
                	if(isAddVideo){
                		 mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                	}else{
                		mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
                	}
                }else if(song.getMediaType() == MediaType.Video){
                	if(isAddVideo){
                		mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                	}else{
                    	mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                	}
                   
                } else {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
                }
                return;
            }
            //仅视频
            if (song.getMediaType() == MediaType.Video) {
                // A new solo session records video for video songs or when adding video, and audio
                // otherwise.
                mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
            }  else {
            	if(isAddVideo){
            		mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
            	}else{
                    mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
            	}
                
            }
        }
        ULog.d("RecordMusicFragment","mRecordSongStatus ="+ mRecordSongStatus.toString());
    }
    
    /**
     * Finds out whether the accompaniment is ready. When the file is local, the start button is
     * enabled and needDownload turns false. The song info is always refreshed; its listener may
     * start a download, which returns early once needDownload is false.
     */
    private void startDownloadSong(Song song) {
        if(isAddVideo || song.isLocal || Song.isDownloaded(song.uid)){
            Song temp = Channel.getDownloadSong(song.uid);
            // A missing file path is taken from the download record.
            if (TextUtils.isEmpty(song.fileURL) && temp != null) {
                song.fileURL = temp.fileURL;
            }
            File file = new File(song.fileURL);
            //插空不用校验是否下载了视频
            boolean videoDownload = isAddVideo || song.isLocal ? true : (temp == null || !temp.isDownloaded() ? false : true);
            // Added videos and local songs count as downloaded; others need a download record that
            // reports completion.
            ULog.out("startDownloadSong.file:"+file.getPath());
            ULog.out("startDownloadSong.file.exists():"+file.exists());
            ULog.out("startDownloadSong.file.length():"+file.length());
            // The file must exist and be non-empty before the face panel, length and eigen file
            // are set up.
            if (file.exists() && file.length() > 0 && videoDownload) {
                initViewChangeFace();
                initTotalTime();
                downloadEigenFile(song);
                updateBtn();
                needDownload = false;
            }
        }
        song.setListener(mSimpleRequestListener);
        song.refresh();
    }

    /**
     * Downloads the accompaniment with progress on the start button. Failure shows a retry label;
     * success enables start and prepares the accompaniment video, face panel and length.
     */
    private void download(final Song song){
        if(!needDownload){
            return;
        }
        downloadEigenFile(song);
        downloadButton.setSelected(true);
        downloadButton.setClickable(false);
        isDownloadFail = false;
        downloadButton.setText("下载中 0%");
        record_download_progressbar.setCurrentCount(0);
        progress = 0;
        song.setListener(new SimpleRequestListener() {
            // Once the request starts, the song is added to the sync manager.
            @Override
            public void onRequestStarted(RequestObj request) {
                super.onRequestStarted(request);
                SyncSongManager manager = new SyncSongManager();
                manager.addSong(song);
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                ToastUtils.show(getActivity(), "网络状态不好，下载伴奏失败，请稍后重试");
                downloadButton.setText("重新下载");
                downloadButton.setSelected(true);
                downloadButton.setClickable(true);
                isDownloadFail =true;
            }

            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                if (Song.isDownloaded(mSong.uid)) {
                    updateBtn();
                    updateVideoForDownload();
                    initViewChangeFace();
                    initTotalTime();
                    progress = 0;
                }
            }

            // Progress is read from the session by song uid and shown only when it increases, so
            // the label never goes backwards.
            @Override
            public void onRequesting(RequestObj request) {
                if(isDownloadFail) return;
                if (getActivity() != null 
                        && !getActivity().isFinishing()) {
                    Session session = Session.getSharedSession();
                    float dProgress = session.getDownloadProgress(mSong.uid);
                    int temp = (int) (dProgress * 100);
                    ULog.d("RecordMusicFragment", "onRequesting: " + temp);
                    if (temp > progress) {
                        progress = temp;
                        downloadButton.setText("下载中 " + progress + "%");
                        record_download_progressbar.setCurrentCount(progress);
                    }
                }
            }
        });
        // Nothing happens here when needDownload is already false; the early return above handles
        // that.
        song.download();
    }

    /**
     * Ready state: the button is enabled with the start label and a full progress bar.
     */
    private void updateBtn() {
        downloadButton.setSelected(false);
        downloadButton.setClickable(true);
        downloadButton.setText("开始");
        record_download_progressbar.setCurrentCount(100);
    }

    /**
     * Creates the eigen helper song once, copying uid, userId and fcid.
     */
    private void initEigenFile(Song song) {
        if (mEigenFile == null) {
            mEigenFile = new Song();
            mEigenFile.uid = song.uid;
            mEigenFile.userId = song.userId;
            mEigenFile.fcid = song.fcid;
        }
    }

    /**
     * Sets the eigen file path: the song's own path first, then the uploaded one, otherwise a
     * download whose path is copied back to the song.
     */
    private void downloadEigenFile(Song song) {
        initEigenFile(song);
        if(!TextUtils.isEmpty(mSong.eigenFileUrl)) {
            mEigenFile.eigenFileUrl = mSong.eigenFileUrl;
        //插空上传伴奏
        }else if(!TextUtils.isEmpty(mSong.uploadEigenFile)){
        	mEigenFile.eigenFileUrl = mSong.uploadEigenFile;
        }else{
            mEigenFile.downloadEigen();
            mSong.eigenFileUrl = mEigenFile.eigenFileUrl;
            ULog.d("SongStudio", "downloadEigenFile: " + mEigenFile.eigenFileUrl);
        }
    }

    //伴奏下载失败提示重新下载伴奏
    private void  tipReDownload(RequestObj request){
        // Starts the download when the song is local, has a base URL or is already downloaded;
        // otherwise shows the failure and a retry label.
        Song song= (Song)request;
        ULog.d("KURL", "tipReDownload: song: " + song.baseURL);
        if(song.isLocal || (!TextUtils.isEmpty(song.baseURL)) || Song.isDownloaded(song.uid)){
            download(song);
        } else {
            ToastUtils.show(getActivity(), "网络状态不好，下载伴奏失败，请稍后重试");
            downloadButton.setText("重新下载");
            isDownloadFail =true;
        }
    }

    
    /**
     * Sets up the tip switcher once and restarts its rotation with an immediate 4003.
     */
    public void initTextSwitcher(){
        if (mSwitcher == null) {
            mSwitcher = (TextSwitcher)container.findViewById(R.id.tip_text);
            mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView tv = new TextView(getActivity());
                    tv.setTextAppearance(getActivity(), R.style.record_tip_text_style);
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    return tv;
                }
            });
            mSwitcher.setInAnimation(getActivity(), R.anim.slide_in_bottom);
            mSwitcher.setOutAnimation(getActivity(), R.anim.slide_out_top);
        }

        mHandler.removeMessages(4003);
        mHandler.sendEmptyMessage(4003);
    } 

    /**
     * Shows the next tip and, while the tip area is visible, posts the next one in 3 s; once it is
     * hidden the rotation stops.
     */
    private void updateSwitcherText(){
        mSwitcher.setText(data[i % data.length]);
        i++;
        mHandler.obtainMessage(1).what = i;
        if (container.findViewById(R.id.tip_layout).getVisibility() == View.VISIBLE) {
            mHandler.sendEmptyMessageDelayed(4003, 3000);
        }
    }

    /**
     * Opens the slice picker. Local songs and lyrics not yet loaded are refused. The recording
     * pauses before the list is built.
     */
    private void showInterceptSongView(){
        if (mSong.isLocal) {
            ToastUtils.show(getActivity(), "本地歌曲不支持此功能");
            return;
        }
        List<LyricSentence> sentences = mLyricView.getAllRealSentences();
        if (sentences == null) {
            ToastUtils.show(getActivity(), "歌词还没有下载完");
            return;
        }
        pauseRecord();
        container.findViewById(R.id.ll_intercept_song).setVisibility(View.VISIBLE);
        container.findViewById(R.id.ll_intercept_song).setOnClickListener(null);
        initInterceptSongView();
        initInterceptSongData(sentences);
    }

    /**
     * Looks up the picker views and routes its buttons to onClick.
     */
    private void initInterceptSongView() {
        sc = (ScrollView) container.findViewById(R.id.sc);
        ll_main = (LinearLayout) container.findViewById(R.id.ll_mian);
        rl_top = (RelativeLayout) container.findViewById(R.id.rl_top);
        tv_top = (TextView) container.findViewById(R.id.tv_top);
        rl_bottom = (RelativeLayout) container.findViewById(R.id.rl_bottom);
        tv_bottom = (TextView) container.findViewById(R.id.tv_bottom);


		container.findViewById(R.id.tv_sing_intercept).setOnClickListener(this);
        container.findViewById(R.id.iv_toogle_loop).setOnClickListener(this);

        container.findViewById(R.id.iv_intercept_close).setOnClickListener(this);
    }

	/**
	 * Hides the picker and empties its rows.
	 */
	public void closeInterceptSongView(){
		container.findViewById(R.id.ll_intercept_song).setVisibility(View.GONE);
		mList_Song.clear();
		ll_main.removeAllViews();
	}
	private TextView tv_top , tv_bottom;

	/**
	 * Fills the picker: a blank row, one row per lyric sentence, then a blank row. The markers
	 * start around the first lyric row, or around a saved range with its rows highlighted.
	 */
	private void initInterceptSongData(List<LyricHelper.LyricSentence> lyrics){
		ll_main.removeAllViews();
		mList_Song.clear();
		mList_Song.add("      ");
		View view = View.inflate(getActivity() , R.layout.item_intercept_text , null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText("      ");
		ll_main.addView(view);

		for(int i = 0 ; i < lyrics.size() ; i++ ){
			mList_Song.add(lyrics.get(i).getContent());
			View view1 = View.inflate(getActivity() , R.layout.item_intercept_text , null);
			TextView tv1 = (TextView) view1.findViewById(R.id.tv);
			tv1.setText(lyrics.get(i).getContent());
			ll_main.addView(view1);
		}

		mList_Song.add("      ");
		View view1 = View.inflate(getActivity() , R.layout.item_intercept_text , null);
		TextView tv1 = (TextView) view1.findViewById(R.id.tv);
		tv1.setText("      ");
		ll_main.addView(view1);

		//初始化上下条距离
		rl_top.setY(textItemHeight - imageItemHeight/2);
		// Default markers sit half a marker above rows 1 and 2, that is at 60 and 180 px.
		rl_bottom.setY((textItemHeight*2) - imageItemHeight/2);

		//初始化开始位置
		if(endLine + 1 > 0){
			// For example, startLine 2 and endLine 5 put the markers at 300 and 780 and highlight
			// children 3 to 6.
			final int top = (startLine + 1) * textItemHeight - imageItemHeight/2;
			final int bottom = (endLine + 1 + 1) * textItemHeight- imageItemHeight/2;
			rl_top.setY(top);
			rl_bottom.setY(bottom);
			for(int i = startLine +1 ; i < endLine +1 + 1 ; i++){
				LinearLayout ll = (LinearLayout) ll_main.getChildAt(i);
				((TextView) ll.getChildAt(0)).setTextColor(Color.parseColor("#fe466e"));
			}
			//如果是重录则进入初始化自动滑动
			if(isfristRerecording && isReRecord){
				// A re-record scrolls the list to the saved range after 100 ms, until the slice
				// button has been used once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						sc.smoothScrollBy(0 , top);
					}
				} , 100);
			}

		}else{
			LinearLayout ll = (LinearLayout) ll_main.getChildAt(1);
			((TextView) ll.getChildAt(0)).setTextColor(Color.parseColor("#fe466e"));
		}

		//上方操作按钮
		tv_top.setOnTouchListener(new View.OnTouchListener() {
			// Drag handle for the top marker. Moving down pushes the bottom marker along when the
			// gap is small; near the screen bottom it starts auto-scroll case 4 or 6; moving up
			// near the top starts case 5. On release both markers snap to rows.
			float up_y = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps the ScrollView from taking the gesture until the finger lifts.
				if(MotionEvent.ACTION_UP == event.getAction()){
					sc.requestDisallowInterceptTouchEvent(false);
				}else {
					sc.requestDisallowInterceptTouchEvent(true);
				}

				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						up_y = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						float value = rl_top.getY() + (event.getRawY() - up_y);
						if(event.getRawY() - up_y >= 0){
							isUp = false;
							// With room to spare, the top marker follows the finger unless it is
							// near the screen bottom, where auto-scroll takes over.
							if(rl_bottom.getY() - rl_top.getY() > minHeight + rl_bottom.getHeight()){
								if(event.getRawY() >= UIUtil.getInstance().getmScreenHeight() - minHeight - UIUtil.getInstance().dpTopx(60)){
									isDown = true;
									mHandler_Intercept.removeCallbacksAndMessages(null);
									mHandler_Intercept.sendEmptyMessageDelayed(4, 20);
								}else{
									isDown = false;
									rl_top.setY(value);
									setItemTextColor(((int) rl_top.getY()) , (int) rl_bottom.getY());
								}
							}else if(event.getRawY() > UIUtil.getInstance().getmScreenHeight() - minHeight - rl_bottom.getHeight() - UIUtil.getInstance().dpTopx(60)){
								// Gap at its minimum near the bottom: both markers auto-scroll
								// down.
								isDown = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(6, 20);
							}else{
								// Gap at its minimum elsewhere: both markers move together while
								// they stay within the list.
								isDown = false;
								if(value + minHeight <= ll_main.getMeasuredHeight()){
									rl_top.setY(value);
									rl_bottom.setY(value + minHeight);
									setItemTextColor(((int) rl_top.getY()) , (int) rl_bottom.getY());
								}
							}
						}else{
							isDown = false;
							// Moving up near the top of the screen starts case 5; otherwise the
							// marker follows while it stays at or below 0.
							if(rl_top.getY() > 0 && up_y < minHeight*2 + UIUtil.getInstance().dpTopx(60)){
								isUp = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(5, 20);
							}else {
								if (rl_top.getY() > 0 && value >= 0) {
									isUp = false;
									rl_top.setY(value);
									setItemTextColor(((int) rl_top.getY()), (int) rl_bottom.getY());
								}
							}
						}
						up_y = event.getRawY();
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						isUp = false;
						isDown = false;
						mHandler_Intercept.removeCallbacksAndMessages(null);
						up_y = event.getRawY();
						// Release snaps both markers to rows and updates the highlight.
						setLoactionY(((int) rl_top.getY()), (int) rl_bottom.getY());
						break;
				}
				return true;
			}
		});

		//下方操作按钮
		tv_bottom.setOnTouchListener(new View.OnTouchListener() {
			// Drag handle for the bottom marker, the mirror of the top one. Near the screen bottom
			// it starts case 1. Moving up, it shrinks the range or, at minimum gap, pulls the top
			// marker along; near the top it starts case 2 or 3.
			float up_y = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(MotionEvent.ACTION_UP == event.getAction()){
					sc.requestDisallowInterceptTouchEvent(false);
				}else {
					sc.requestDisallowInterceptTouchEvent(true);
				}

				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						up_y = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						float value = rl_bottom.getY() + (event.getRawY() - up_y);
						if(event.getRawY() - up_y >= 0){
							isUp = false;
							// Down-drag near the bottom edge starts auto-scroll case 1; otherwise
							// the marker follows the finger.
							if(up_y > UIUtil.getInstance().getmScreenHeight() - minHeight*2 - UIUtil.getInstance().dpTopx(44)){
								isDown = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(1, 20);
							}else{
								isDown = false;
								rl_bottom.setY(value);
								setItemTextColor(((int) rl_top.getY()) , (int) rl_bottom.getY());
							}
						}else{
							isDown = false;
							// Gap above minimum: the bottom marker follows, or auto-scrolls up
							// near the top.
							if(rl_bottom.getY() - rl_top.getY() > minHeight){
								if(up_y <= minHeight*2 + UIUtil.getInstance().dpTopx(60)){
									isUp = true;
									mHandler_Intercept.removeCallbacksAndMessages(null);
									mHandler_Intercept.sendEmptyMessageDelayed(2, 20);
								}else{
									isUp = false;
									rl_bottom.setY(value);
									setItemTextColor(((int) rl_top.getY()) , (int) rl_bottom.getY());
								}
							}else if(up_y <= minHeight*2 + 100 + UIUtil.getInstance().dpTopx(60)){
								// Gap at minimum near the top: both markers auto-scroll up.
								isUp = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(3, 20);
							}else if(value - minHeight >= 0){
								// Gap at minimum elsewhere: both markers move up together while
								// the top one stays at or below 0.
								rl_bottom.setY(value);
								rl_top.setY(value - minHeight);
								setItemTextColor(((int) rl_top.getY()) , (int) rl_bottom.getY());
							}
						}
						up_y = event.getRawY();
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						isUp = false;
						isDown = false;
						mHandler_Intercept.removeCallbacksAndMessages(null);
						up_y = event.getRawY();
						// Release snaps both markers to rows and updates the highlight.
						setLoactionY(((int) rl_top.getY()) , (int) rl_bottom.getY());
						break;
				}
				return true;
			}
		});
	}

	//将上下两条对齐到最近的歌词行，并限制在可调整区域内
	private void setLoactionY(int y1 , int y2){
		// Snaps each marker's centre to the nearest row boundary. For example, 250 has centre 310,
		// remainder 70, so it rounds up to 300; 220 has remainder 40, so it rounds down to 180.
		int value1 = y1 + imageItemHeight/2;
		int value2 = y2 + imageItemHeight/2;
		y1 = value1 % textItemHeight >= textItemHeight/2 ? y1 + textItemHeight-value1 % textItemHeight : y1 - value1 % textItemHeight;
		y2 = value2 % textItemHeight >= textItemHeight/2 ? y2 + textItemHeight-value2 % textItemHeight : y2 - value2 % textItemHeight;


		//如果是调整第一段
		if(y1 < textItemHeight - imageItemHeight/2){
			// The top marker cannot go above the first lyric row.
			y1 = textItemHeight - imageItemHeight/2;
		}

		//如果调整第二段可调整区域外
		if(y2 > (ll_main.getMeasuredHeight() - (textItemHeight*2 - imageItemHeight/2))){
			// The bottom marker cannot go past the last lyric row.
			y2 = ll_main.getMeasuredHeight() - (textItemHeight*2 - imageItemHeight/2);
		}

		//如果调整第一段可调整区域外
		if(y1 > (ll_main.getMeasuredHeight() - (textItemHeight-imageItemHeight/2)) - textItemHeight*2){
			// The top marker must leave room for at least one row below it.
			y1 = (ll_main.getMeasuredHeight() - (textItemHeight-imageItemHeight/2)) - textItemHeight*2;
		}

		//如果调整第二段可调整区域外
		if(y2 < textItemHeight*2 - imageItemHeight/2){
			// The bottom marker cannot go above the second row boundary.
			y2 = textItemHeight*2 - imageItemHeight/2;
		}

		rl_top.setY(y1);
		rl_bottom.setY(y2);
		setItemTextColor(y1 , y2);
	}

	/**
	 * Highlights rows whose top lies between the two marker centres. For example, markers at 300
	 * and 780 give the window 360 to 840, so rows 3 to 6 are highlighted. The blank first row is
	 * skipped.
	 */
	private void setItemTextColor(int y1 , int y2){
		y1 = y1 + imageItemHeight/2;
		y2 = y2 + imageItemHeight/2;
		int count = ll_main.getChildCount();
		for(int i = 0 ; i < count ; i++){
			if(i == 0)
				continue;
			LinearLayout ll = (LinearLayout) ll_main.getChildAt(i);
			TextView tv = (TextView) ll.getChildAt(0);
			if(y1 <= ll.getY() && ll.getY() < y2){
				tv.setTextColor(Color.parseColor("#fe466e"));
			}else{
				tv.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	}

	/**
	 * Asks the host activity for video or audio permission. With another host it returns true, so
	 * the caller goes ahead.
	 */
	public boolean checkPermission(boolean video , RequestPermissionUtils.PermissionListener listener)
	{
		if (this.getActivity() != null && this.getActivity() instanceof  RecordFragmentActivity)
		{
			RecordFragmentActivity activity =  (RecordFragmentActivity)this.getActivity();
			if (video) return activity.checkVideoPermission(listener);
			else return activity.checkAudioPermission(listener);
		}
		return true;
	}

	private void testAudioEigen(){

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	/**
	 * One queued split step: start and end ratios, a start delay (500 ms by default), the time of
	 * its first poll, and started and cancelled flags used by PollAndPlayAnimator.
	 */
	private static class SplitValueAnimator {
		private int mDelay = 500 ;
		private long mBeginTime = 0;
		private float mBegin = 0;
		private float mEnd = 0;
		private boolean isBegin = false;
		private boolean isCancel = false;
		private ValueAnimator mAnimator = null;

		private SplitValueAnimator() {
			mDelay = 500;
			isBegin = false;
			isCancel = false;
			mBeginTime = 0;
		}

		/**
		 * 判断是否播放动画
		 */
		public boolean isRunning(){
			// False when no animator exists.
			return mAnimator != null ? mAnimator.isRunning() : false;
		}

		/**
		 * The values are set at start time, so a start value changed by updateBegin takes effect.
		 */
		public void start(){
			if(mAnimator != null){
				mAnimator.setFloatValues(mBegin, mEnd);
				mAnimator.start();
				isBegin = true;
			}
		}

		/**
		 * Replaces the start value with the current split, so a step queued earlier still begins
		 * where the picture is now.
		 */
		public void updateBegin(float begin){
			if(mAnimator != null && begin != mBegin){
				ULog.d("RecordMusicFragment" , "updateBegin: "+mBegin+" -> " + begin);
				mBegin = begin;
			}
		}

		/**
		 * The cancelled flag makes PollAndPlayAnimator move to the next step on its next tick.
		 */
		public void cancel(){
			if(mAnimator != null)
				mAnimator.cancel();
			isCancel = true;
		}

	}

	private class AutoSplitTimeTask extends TimerTask {
		@Override
		public void run() {}
	}

	/**
	 * Click handler for one strip item. Locked filters of four types show an unlock message; a tap
	 * on the selected item does nothing; otherwise the filter is applied and saved.
	 */
	private class FilterViewOnClick implements View.OnClickListener {
		FilterUtil.FilterClass mFilter;

		public FilterViewOnClick(FilterUtil.FilterClass filter) {
			super();
			mFilter = filter;
		}

		@Override
		public void onClick(View v) {
			// Each locked filter family has its own unlock message.
			if ((mFilter.mFilter instanceof FeiDaiFilter || mFilter.mFilter instanceof TianMeiFilter)) {
				if (mFilter.isLock) {// 是否锁定
					ToastUtils.show(getActivity(), "您需要绑定手机号来解锁此滤镜");
					return;
				}
			}
			if ((mFilter.mFilter instanceof YueGuangFilter || mFilter.mFilter instanceof WeiMeiFilter)) {
				if (mFilter.isLock) {// 是否锁定
					ToastUtils.show(getActivity(), "您需要分享歌曲到朋友圈来解锁此滤镜");
					return;
				}
			}
			if (v == selectedFilterView)
			{
				return;
			}
			changeFilter(mFilter, v);
			saveRecordFilter();
		}

	}

	/**
	 * Recording modes. The first part of each name describes the recording being joined, the
	 * second what the user records; the MV entries are read only by isBigMv.
	 */
	enum RecordSongStatus {
		AudioOne_AudioOne, AudioOne_AudioInvite, AudioOne_VideoOne,
		AudioOne_VideoInvite,

		AudioInvite_AudioHe,
		
		VideoInvite_VideoHe, VideoInvite_AudioHe,

		AudioOne_Audio_MV,
		AudioOne_Video_MV;
		/**
		 * Modes that capture camera video. VideoInvite_AudioHe is a chorus but records audio only.
		 */
		public boolean isVideo() {
			switch (this) {
				case AudioOne_VideoInvite:
				case AudioOne_VideoOne:
				case VideoInvite_VideoHe:
					return true;
				default:
					return false;
			}
		}			

        /**
         * Chorus modes, which join another recording.
         */
        public boolean isHechang() {
            switch (this) {
            case VideoInvite_VideoHe:
            case VideoInvite_AudioHe:
			case AudioInvite_AudioHe:			
                return true;
            default:
                return false;
            }
        };
		
		/**
		 * Modes that record an invite for others to join.
		 */
		public boolean isInvite() {
			switch (this) {
				case AudioOne_AudioInvite:
				case AudioOne_VideoInvite:
					return true;
				default:
					return false;
			}
		};

		public boolean isBigMv() {
			switch (this) {
				case AudioOne_Audio_MV:
				case AudioOne_Video_MV:
					return true;
				default:
					return false;
			}
		};
	};

}
