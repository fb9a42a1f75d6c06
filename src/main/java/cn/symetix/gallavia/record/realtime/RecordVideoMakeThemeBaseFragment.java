/*
 * Runs the preview-and-save screen for a recorded video take. It builds a LocalVideoSongStudio
 * from the recorded and accompaniment files and plays it back with a seek bar, one-line lyrics and
 * ThemeManager playback kept in step. From there the user can save, publish, re-record, add a
 * video or open the btn_pianduan dialog. A Handler loop (mUpdateTimeTask) polls the studio every
 * 50 ms to move the seek bar and lyrics and, while saving, to drive the progress dialog. A save
 * goes renameRecordFile, then the studio's save(), then afterSave, then SaveTask in the
 * background, then onPostExecute, then goShare, which opens the next screen and finishes the
 * activity.
 */
package cn.symetix.gallavia.record.realtime;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ActivityTaskManager;
import cn.symetix.gallavia.widget.ScoreDialog;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.dynamic.CreateImageDynamicActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.mv.VideoClassifyFragment3;
import cn.symetix.gallavia.mv.event.MVGuideEvent;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.ReportUtils;
import cn.symetix.gallavia.record.getvideoframe.VideoFrameUtils;
import cn.symetix.gallavia.record.hepai.HePaiFragment;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.record.realtime.theme.ThemeManager;
import cn.symetix.gallavia.serverlog.SongLog;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.Platform;
import cn.symetix.gallavia.share.PlatformBaseView;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.PreSaveTask;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GuideView;
import cn.symetix.gallavia.widget.LineScoreView;
import cn.symetix.gallavia.widget.RoundProgressDialog;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.ARecordAddMvTipDialog;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.OnLyricChangeListener;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Event;
import com.garretra.kshare.requestobjs.MvEvent;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.OneLineLyricView;
import com.garretra.songstudio.AudioConvert;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.StreamDescription;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that also acts as the click listener for its buttons and as the seek bar listener. The
 * songs, stream description and replace_seg come only through the constructor, and recordTotalTime
 * comes through setTotalTime.
 */
public class RecordVideoMakeThemeBaseFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Log tag built from RecordMakeFragment's simple name, so log lines from this class appear
     * under that tag.
     */
    public static final String TAG = RecordMakeFragment.class.getSimpleName();
    /**
     * Poll interval in milliseconds for mUpdateTimeTask, also used as its first delay after
     * initDataFromIntent.
     */
    private static final long DELAY_TIME = 50;
    /**
     * Codes passed to showRetry to say which action led to the low-score prompt.
     */
    private static final int BTN_UPLOAD = 0;
    private static final int BTN_SAVE = 1;
    /**
     * Read from preferences once, when the instance is created. When false, initView hides the
     * upload button.
     */
    private boolean hasPrivacyAgreemennt = SharedPreferencesUtil.getSimpleBoolean(KShareApplication.getInstance(), "privacy_tip");
    /**
     * In reRecord, true clears mSong.aspect_ratio to null. Otherwise a fixed 360x640 ratio is set
     * for songs that are neither is_hechang nor is_invite.
     */
    public boolean video_11 = false;
    protected ViewGroup container;

    public TextView tv_addvideo;
    public TextView tv_report;
    public LineScoreView lsv;
    /**
     * Non-null when this take replaces part of an existing work. It changes the re-record button,
     * the visibility of btn_pianduan and the media and isAddedVideo values written by
     * saveBaseInfo.
     */
    protected final ReplaceSeg replace_seg;
    private TextView mTimerTextEscaped = null;
    private TextView mTimerTextLeft = null;
    protected TextView mRecordSongName = null;

    protected View mSaveBtn = null;
    private View mUploadBtn = null;
    private View mRerecordBtn = null;
    /**
     * Set to true just before renameRecordFile on every save-button path.
     */
    protected boolean isSaveClick = false;
    protected boolean isHeShengClick = false;
    protected boolean isAddVideoClick = false;

    protected SeekBar mSeekbar = null;
    protected ImageView mPlayBtn;

    protected Song mSong = null;
    protected Song mixedSong;
    protected StreamDescription mDescription = null;
    /**
     * Add-video mode. It mutes one studio channel in initTonging, skips the slice in
     * initSongStudio, hides the add-video and btn_pianduan buttons, skips the MV event request and
     * recomputes singinglog on upload.
     */
    public boolean isAddVideo = false;
    /**
     * 延迟时间,单位:毫秒
     */
    protected long mDelayTime = 0;
    public boolean isNewRecorder;
    public Song hepai_song = null;
    public WeiBo heiap_weibo = null;

    /**
     * Length of the take in milliseconds, set through setTotalTime. It is the seek bar maximum,
     * the end point checked in onTrackProgress and the threshold for saveCover. onCreate and
     * onCreateView read it, so it has to be set before the fragment is created.
     */
    public long recordTotalTime;
    /**
     * 音高校正相关
     */
    protected int mPitch = 0;
    protected List<PitchDataBase> pitch_list;
    public View btn_pianduan;
    public ImageView iv_score;

    public View record_buttom_btn_layout;

    public View header_layout;
    public RelativeLayout rl_info;
    public RelativeLayout record_player_layout;
    public RelativeLayout musicControllerContainer;
    public TextView record_btn_upload;

    protected RoundProgressDialog dialog;

    public GLScoreView.ScoreListener.Achievement achievement;

    /**
     * Set to null in onDestroy. The polling runnable checks for null, so a run that arrives after
     * destruction does not schedule another one.
     */
    protected Handler mHandler = new Handler();
    /**
     * Wall-clock time of the first poll that saw Saving status. It is used to stop waiting when
     * progress stays at 0 for more than 10 s. setSaveFail resets it to 0.
     */
    private long startSaveTime = 0;
    /**
     * Poll loop started by initDataFromIntent. Each run reschedules itself with DELAY_TIME until
     * the studio is gone or a save is judged complete.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // While the user drags the seek bar, the run only reschedules, so the thumb is not
            // pulled back under the finger.
            if (mIsSeeking) {
                if (mHandler != null)
                    mHandler.postDelayed(this, DELAY_TIME);
                return;
            }
            if (mSongStudio != null) {
                long pos = 0;
                // During a save, the record read pointer measures save progress as a percentage of
                // the record length. For example, pos 3000 with length 12000 gives 25.
                if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving) {
                    if (startSaveTime == 0) {
                        startSaveTime = System.currentTimeMillis();
                    }
                    pos = mSongStudio.getRecordRosPointer();
                    long length = mSongStudio.getRecordRosLength();
                    // A zero length is replaced by 1000 to avoid dividing by zero. The rate then
                    // depends on pos alone.
                    if (length == 0) {
                        length = 1000;
                    }
                    int rate = (int) (pos * 100 / length);
                    setSaveProgress(rate);
                    // At 100 percent, or when the rate is still 0 after 10 s of saving, the loop
                    // stops rescheduling. setSaveSuccess then shows the success state and calls
                    // afterSave 2000 ms later.
                    if (rate >= 100) {
                        setSaveSuccess(2000);
                        return;
                    }
                    else if (rate == 0 && System.currentTimeMillis() - startSaveTime > 10000) {
                        setSaveSuccess(2000);
                        return;
                    }
                }
                else {
                    pos = mSongStudio.getRecordRosPointer();
                }
                // Converts the byte position to milliseconds and passes both values to
                // onTrackProgress. When mSongStudio is null, nothing reschedules and the loop
                // ends.
                long millissecond = mSongStudio.getMillsByByte(pos);
                onTrackProgress(millissecond, pos);
                if (mHandler != null)
                    mHandler.postDelayed(this, DELAY_TIME);
            }
        }
    };
    protected boolean mIsSeeking = false;

    /**
     * Time of the last seek. onTrackProgress ignores studio positions for 500 ms after it, so the
     * old position does not make the thumb jump back.
     */
    protected long callSeekBeginTime = 0;
    /**
     * Time of the last accepted play/pause tap, used for the 1000 ms debounce in
     * onPause_and_playClicked.
     */
    private long play_clicktime = 0;
    /**
     * Attached to the progress dialog. It consumes the first back-key event (repeat count 0), so
     * back cannot close the dialog during a save. Other keys and repeated back events return
     * false.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }

    };
    /**
     * Created in onCreate only when the arguments contain key_presave_tag. onDestroy removes its
     * song through removePreSave.
     */
    private PreSaveTask mPreSaveTask;
    protected LocalVideoSongStudio mSongStudio;
    /**
     * Set by afterSave. Once true, a later save request skips saving and goes straight to goShare.
     */
    private boolean isSaved;
    /**
     * Screen wake lock held from onResume until onPause.
     */
    private PowerManager.WakeLock mWakeLock;
    protected OneLineLyricView mLyricView;
    /**
     * Its delayTime is copied into mixedSong by saveBaseInfo and passed to VideoClassifyFragment3.
     * onDestroy saves its settings and then drops it.
     */
    protected TongingControl tongingPopupWindow;
    public WeiBo orig_weibo;
    /**
     * Running cover-frame task. It clears this field when it finishes, and onDestroy cancels it if
     * it is still running.
     */
    private CoverTask mCoverTask;
    /**
     * Cover frame grabbed by CoverTask in the cache dir. saveBaseInfo moves it into the record dir
     * as the upload cover.
     */
    private File scrolFile;
    /**
     * Empty means a plain save, so goShare opens the works list. Non-empty means publish, so
     * goShare opens the send or dynamic screen.
     */
    private String shareTypeName;
    /**
     * When non-null, goShare runs it instead of its own broadcast and navigation.
     */
    private Runnable saveCompletedRun;

    /**
     * Only stores the arguments. Nothing is read from the views here, since they do not exist
     * until onCreateView.
     */
    public RecordVideoMakeThemeBaseFragment(Song mSong, Song mixedSong, StreamDescription mDescription,
                                            long mDelayTime, boolean isNewRecorder, List<PitchDataBase> pitch_list, ReplaceSeg replace_seg) {
        super();
        this.replace_seg = replace_seg;
        this.isNewRecorder = isNewRecorder;
        this.mSong = mSong;
        this.mixedSong = mixedSong;
        this.mDescription = mDescription;
        this.mDelayTime = mDelayTime;
        this.pitch_list = pitch_list;
    }

    /**
     * Read from preferences on each call. Child mode hides add-video and upload and skips the
     * broadcast and navigation in goShare.
     */
    public boolean isChild() {
        return PreferencesUtils.isChildMode();
    }

    public boolean hasPrivacyAgreemennt() {
        return hasPrivacyAgreemennt;
    }

    public void setPitch(int pitch) {
        mPitch = pitch;
    }

    /**
     * Writes five values under fixed keys that onCreate reads back. pitch_list, replace_seg and
     * recordTotalTime are not among them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("song", mSong);
        outState.putSerializable("mixedsong", mixedSong);
        outState.putSerializable("desc", mDescription);
        outState.putLong("delay", mDelayTime);
        outState.putInt("pitch", mPitch);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULog.d(TAG, "onCreate");
        // Restored values replace whatever the constructor stored.
        if (savedInstanceState != null) {
            mSong = (Song) savedInstanceState.getSerializable("song");
            mixedSong = (Song) savedInstanceState.getSerializable("mixedsong");
            mDescription = (StreamDescription) savedInstanceState.getSerializable("desc");
            mDelayTime = savedInstanceState.getLong("delay", 0);
            mPitch = savedInstanceState.getInt("pitch");
        }
        Bundle args = getArguments();
        if (args != null) {
            // For a pre-saved take, the recorded duration is copied first. PreSaveTask is then
            // started from a runnable posted 50 ms later, after onCreate has returned.
            if (args.containsKey("key_presave_tag")) {
                mixedSong.recordDuration = recordTotalTime;
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mPreSaveTask = new PreSaveTask(mixedSong, pitch_list, recordTotalTime);
                        mPreSaveTask.execute();
                    }
                }, 50);
            }
        }
        // Fills the beauty parameters only when they are empty, so an existing value is kept.
        if (mixedSong != null && TextUtils.isEmpty(mixedSong.beautyEffectParams)) {
            mixedSong.beautyEffectParams = RecordSongStatisticUtil.getInstance().getParamRecordBeauty();
        }
    }

    /**
     * Subclasses can return another layout, as long as it has the ids that initView and the bound
     * fields look up.
     */
    protected int getViewRes() {
        return R.layout.activity_post_production_video;
    }

    /**
     * The order matters. ButterKnife binds the public view fields before initView uses them.
     * initDataFromIntent creates mSongStudio before initTonging and initLineScoreView use it.
     * initTopButtons sets tv_addvideo's visibility before showARecordGuidView checks it. The
     * app-wide player is paused before the preview starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(getViewRes(), null);
        ButterKnife.bind(this, this.container);
        RecordFragmentActivity.initStateBar2(header_layout);
        // EventBus throws if an object registers twice, so the check keeps a recreated view from
        // failing here.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initView(this.container);
        initDataFromIntent();
        initTopButtons();
        initMvEvent(this.container);
        initTonging();
        initLineScoreView();
        KShareApplication.getInstance().getPlayerEngineInterface().pause();
        showARecordGuidView(this.container, false);
        saveCover(false);
        return this.container;
    }

    /**
     * Binds TongingControl to the studio and switches it to delay mode. The add-video volume call
     * runs in a posted runnable, after the rest of view setup, and calls setStudioVolume with 0
     * and 1.
     */
    protected void initTonging() {
        tongingPopupWindow = new TongingControl(this, mSongStudio, this.container);
        tongingPopupWindow.setDelayMode();
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (isAddVideo) {
                    mSongStudio.setStudioVolume(0, 1);
                }
            }
        });
    }

    /**
     * The studio reads from the files chosen by the three path getters. Its initial delay is
     * forced to 0 whatever mDelayTime holds.
     */
    protected void initSongStudio(Song song) {
        ULog.out("cloneSong:" + song);
        mSongStudio = new LocalVideoSongStudio(song, getRecordFilePath(), getSongPcmFilePath(),
                getRecordVideoPath(), false, mDescription, replace_seg);
        ULog.d(TAG, "syncTime: " + mDelayTime);
        mSongStudio.setInitDelayTime(0);
        ULog.d(TAG, "syncTime: " + mDelayTime);
        mSongStudio.setPitch(mPitch);
        // Applies only when startLine is 0 or more, isHeSheng is false and isAddVideo is false.
        // The slice is given in seconds. For example, cut_start_time 35000 with an OFFSET_TIME of
        // 3000 gives a start of 32.0, and cut_end_time 60000 gives an end of 60.0.
        if (mixedSong.startLine >= 0 && !mixedSong.isHeSheng && !isAddVideo) {
            ULog.out("setSlice.start:" + (mixedSong.cut_start_time - KShareApplication.OFFSET_TIME) / 1000f);
            ULog.out("setSlice.end:" + mixedSong.cut_end_time / 1000f);
            ULog.out("setSlice.OFFSET_TIME:" + KShareApplication.OFFSET_TIME);
            ULog.out("setSlice.lyricSeekTime:" + mixedSong.lyricSeekTime);
            mSongStudio.setSlice(true, (mixedSong.cut_start_time - KShareApplication.OFFSET_TIME) / 1000f,
                    mixedSong.cut_end_time / 1000f);
            // A pre-saved take uses a fixed 5000 ms base instead of OFFSET_TIME. For example, a
            // lyricSeekTime of 1200 gives a start delay of 3800.
            if (mSong.istmpsaved) {
                mSongStudio.setStartDelay(5000 - mixedSong.lyricSeekTime);
            }
            else
                mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mixedSong.lyricSeekTime);
        }
    }

    /**
     * A pre-saved take reads its own pre-save files. Otherwise the shared default paths in
     * BaseSongStudio are used. The two getters below follow the same rule, and saveMp4Info renames
     * whichever files these return.
     */
    protected String getRecordFilePath() {
        if (mSong.istmpsaved) {
            return mSong.getPreSaveRecordPcmPath();
        }
        return BaseSongStudio.RecordFilePath;
    }

    protected String getSongPcmFilePath() {
        if (mSong.istmpsaved) {
            return mSong.getPreSaveSongPcmPath();
        }
        return BaseSongStudio.songPcmFilePath;
    }

    protected String getRecordVideoPath() {
        if (mSong.istmpsaved) {
            return mSong.getPreSaveSongVMp4Path();
        }
        return BaseSongStudio.videoFilePath;
    }

    /**
     * Skipped in add-video mode and for isHePai songs. The tag starts hidden and becomes visible
     * only when the request finishes with an event other than NULL and the song is not is_hechang.
     */
    private void initMvEvent(View rootLayout) {
        if (isAddVideo) {
            return;
        }
        if (mixedSong.isHePai()) {
            return;
        }
        final View tv_mv_event = rootLayout.findViewById(R.id.tv_mv_event);
        tv_mv_event.setVisibility(View.GONE);
        MvEvent mvEvent = new MvEvent();
        mvEvent.getEvent();
        MvEvent finalMvEvent = mvEvent;
        mvEvent.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                if (finalMvEvent.mEvent != MvEvent.Event.NULL && mixedSong != null && !mixedSong.is_hechang) {
                    tv_mv_event.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing for isHePai songs or when the layout has no lsv. Because saveEigen is called
     * from here, the eigen file is written only when both checks pass.
     */
    private void initLineScoreView() {
        if (mixedSong.isHePai()) {
            return;
        }
        if (lsv == null) {
            return;
        }

        // Seeks from the line-score view move the seek bar and then go through
        // onStopTrackingTouch. That way they update callSeekBeginTime the same way a manual drag
        // does.
        lsv.setSeekToCallBack(new LyricRender.SeekToCallback() {

            @Override
            public void seekTo(long millsecondes) {
                ULog.out("seekTo:" + millsecondes);
                mSeekbar.setProgress((int) millsecondes);
                onStopTrackingTouch(mSeekbar);
            }
        });
        saveEigen();
        lsv.setSentenceScore(mixedSong.sentenceScore);
        lsv.init(this, mixedSong, record_player_layout, musicControllerContainer);
        lsv.setRecordTime((int) recordTotalTime);
    }

    /**
     * Has to be called before the fragment is created, because onCreate and onCreateView read
     * recordTotalTime.
     */
    public void setTotalTime(long recordmillseconds) {
        this.recordTotalTime = recordmillseconds;
        ULog.d(TAG, "setTotalTime recordmillseconds:" + recordmillseconds);
    }

    public boolean isLineScoreShowing() {
        return lsv != null && lsv.isShowing();
    }

    public void showLineScore() {
        if (lsv != null) {
            lsv.showScoreDetailView();
        }
    }

    /**
     * INVISIBLE keeps the lyric view's space in the layout, so the surrounding views do not shift.
     */
    protected void showOrHideLyric(boolean show) {
        mLyricView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void hideLineScore() {
        if (lsv != null) {
            lsv.hideScoreDetailView();
        }
    }

    /**
     * Maps mixedSong.grade, ignoring case, to a badge. Any other value, including null, shows the
     * cup image. Songs without pitch data hide the badge.
     */
    private void initTopButtons() {
        if (iv_score != null) {
            if (mSong != null && mSong.hasPitch) {
                if ("SSS".equalsIgnoreCase(mixedSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_sss);
                }
                else if ("SS".equalsIgnoreCase(mixedSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_ss);
                }
                else if ("S".equalsIgnoreCase(mixedSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_s);
                }
                else if ("A".equalsIgnoreCase(mixedSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_a);
                }
                else if ("B".equalsIgnoreCase(mixedSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_b);
                }
                else if ("C".equalsIgnoreCase(mixedSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_c);
                }
                else if ("D".equalsIgnoreCase(mixedSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_d);
                }
                else {
                    iv_score.setImageResource(R.drawable.bb_score_cup);
                }
                // The listener set at the end of this method replaces this one. Both lead to
                // showScoreDialog.
                iv_score.setOnClickListener(view -> {

                    showScoreDialog(iv_score);
                });
            }
            else {
                iv_score.setVisibility(View.GONE);
            }
        }

        // Add-video is hidden in add-video mode and in child mode. isHePai songs also lose
        // btn_pianduan.
        if (isAddVideo || isChild()) {// 追加视频屏蔽
            tv_addvideo.setVisibility(View.GONE);
        }
        if (mixedSong.isHePai()) {
            tv_addvideo.setVisibility(View.GONE);
            btn_pianduan.setVisibility(View.GONE);
        }
        // Pressing scales the button to 0.9 over 200 ms, and releasing scales it back. Returning
        // true consumes every event, so performClick on release is the only way the click fires. A
        // move of 30 px or more on either axis cancels it: a drag of 25 px in x and 40 px in y
        // gives no click.
        View.OnTouchListener o = new View.OnTouchListener() {

            float startX, startY;
            boolean isMoved = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AnimatorHelper animatorHelper = new AnimatorHelper(v, 200);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isMoved = false;
                        startX = event.getRawX();
                        startY = event.getRawY();
                        animatorHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", 1.0f, 0.9f), new AnimatorHelper.PropHolder("scaleY", 1.0f, 0.9f));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float disX = Math.abs(event.getRawX() - startX);
                        float disY = Math.abs(event.getRawY() - startY);
                        if (disX >= 30 || disY >= 30) {
                            isMoved = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        animatorHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", 0.9f, 1f), new AnimatorHelper.PropHolder("scaleY", 0.9f, 1f));
                        if (!isMoved) {
                            v.performClick();
                        }
                        break;
                }
                return true;
            }
        };
        tv_addvideo.setOnTouchListener(o);
        iv_score.setOnClickListener(this);
        tv_addvideo.setOnClickListener(this);
        tv_report.setOnClickListener(this);
    }

    /**
     * Needs both songs, or the activity is finished. It sets up the studio, the seek bar, the poll
     * loop and the lyric binding, and registers a one-time listener that decides on btn_pianduan.
     */
    protected void initDataFromIntent() {
        Song cloneSong = null;
        if (mSong != null && mixedSong != null) {
            // For VideoHeMissVideo, the studio gets a clone whose fileURL is swapped for
            // audioFileURL, so mixedSong keeps its own URL. If cloning throws, mixedSong itself is
            // used.
            if (mixedSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
                try {
                    cloneSong = (Song) mixedSong.clone();
                    cloneSong.fileURL = cloneSong.audioFileURL;
                } catch (Exception e) {
                }
            }
            if (cloneSong == null) {
                cloneSong = mixedSong;
            }
            if (mLyricView != null) {
                mLyricView.mStartTime = mixedSong.cut_start_time;
                mLyricView.mEndTime = mixedSong.cut_end_time;
            }
            mRecordSongName.setText(mSong.name);
            ULog.d(TAG, "mSong.fileURL = " + mSong.fileURL);
            initSongStudio(cloneSong);
            setSeekbarMax();
            // Removing any pending run before posting keeps a single poll loop if this method is
            // called again.
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);
            showOrHideLyric(false);

            LyricManager.getInstance().addListener(LyricController.getInstance());
            bindLyricRender();

            if (!ImageLoaderUtil.getInstance().isInited()) {
                ImageLoaderConfiguration config = ImageUtil.getScreenDipConfig();
                ImageLoaderUtil.getInstance().init(config);
            }

            // 将当前的歌词数据进行加载
            mLyricView.resetLyci(mixedSong.cut_start_time, mixedSong.cut_end_time);

            // 添加监听器
            OnLyricChangeListener listener = new OnLyricChangeListener() {
                @Override
                public void onLyricChangge(Lyric lry) {
                    if(null == (lry == null ? null: lry.getSentences())){
                        return;
                    }
                    // Runs its setup only for the first lyric that has sentences, then unregisters
                    // itself. A null lyric or a lyric without sentences leaves it waiting.
                    LyricManager.getInstance().removeListener(this);
                    if (mixedSong.isHePai() || isAddVideo) {
                        btn_pianduan.setVisibility(View.GONE);
                        return;
                    }
                    ULog.d(TAG, "onLyricChangge  song:" + mixedSong);
                    // btn_pianduan is offered only for songs that are not local and not a harmony
                    // take. It also requires that replace_seg is absent, is a new song, or that
                    // Song.supportReplaceSeg accepts the song. A matching button inside lsv, if
                    // present, is given the same state and listener.
                    if (!mSong.isLocal && !mixedSong.isHeSheng && !mixedSong.isHeShengZuoPing) {
                        if(replace_seg == null || replace_seg.new_song || Song.supportReplaceSeg(mSong, true) ) {
                            btn_pianduan.setVisibility(View.VISIBLE);
                            btn_pianduan.setOnClickListener(RecordVideoMakeThemeBaseFragment.this);

                            View linepianduan = null;
                            if (lsv != null) {
                                linepianduan = lsv.findViewById(R.id.btn_pianduan);
                            }

                            if (linepianduan == null) {
                                return;
                            }

                            if (btn_pianduan.getVisibility() == View.VISIBLE) {
                                linepianduan.setVisibility(View.VISIBLE);
                                linepianduan.setOnClickListener(RecordVideoMakeThemeBaseFragment.this);
                            } else {
                                linepianduan.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            };
            LyricManager.getInstance().addListener(listener);
            return;
        }
        // Without both songs there is nothing to preview.
        getActivity().finish();
    }

    /**
     * _findViewById returns null until onCreateView has set container, so this must run after
     * inflation. The play button's tag holds 0 for paused and 1 for playing. onTrackProgress and
     * the play and pause helpers keep it in step with the image.
     */
    protected void initView(ViewGroup container) {
        _findViewById(R.id.image_back).setOnClickListener(this);
        mRecordSongName = (TextView) _findViewById(R.id.recordmusic_txt_songName);
        mRecordSongName.setVisibility(View.VISIBLE);

        mTimerTextEscaped = (TextView) _findViewById(R.id.record_time_escaped_text);
        mTimerTextLeft = (TextView) _findViewById(R.id.seek_bar_text);

        mSaveBtn = _findViewById(R.id.record_btn_save);
        mSaveBtn.setOnClickListener(this);

        mUploadBtn = _findViewById(R.id.record_btn_upload);
        mUploadBtn.setOnClickListener(this);

        mRerecordBtn = _findViewById(R.id.record_btn_rerecord);
        mRerecordBtn.setOnClickListener(this);

        mLyricView = (OneLineLyricView) _findViewById(R.id.recordmusic_lyricsview_lyric);

        mSeekbar = (SeekBar) _findViewById(R.id.record_progressbar);
        mSeekbar.setOnSeekBarChangeListener(this);

        mPlayBtn = (ImageView) _findViewById(R.id.pause_and_play);
        mPlayBtn.setOnClickListener(this);
        mPlayBtn.setTag(0);
        // The save progress dialog cannot be cancelled by touch or by back, because of
        // keylistener.
        dialog = new RoundProgressDialog(getActivity());
        dialog.setOnKeyListener(keylistener);
        dialog.setCancelable(false);
        // INVISIBLE rather than GONE keeps the bottom bar's layout unchanged.
        if (isChild() || !hasPrivacyAgreemennt()) {// 屏蔽
            record_btn_upload.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds a full-screen guide overlay only when the host is a RecordFragmentActivity whose
     * ARecordBean reports iSAmovie, the song is not isHePai and add-video is visible. Tapping the
     * overlay removes it. Each layout change of the add-video button moves the overlay's pointer
     * to the button's window position.
     */
    private void showARecordGuidView(ViewGroup container, boolean isUgc) {
        if (getActivity() == null) {
            return;
        }
        if (!(getActivity() instanceof RecordFragmentActivity)) {
            return;
        }
        if (mixedSong.isHePai()) {
            return;
        }
        if (tv_addvideo.getVisibility() != View.VISIBLE) {
            return;
        }
        ARecordBean aRecordBean = ((RecordFragmentActivity) getActivity()).getARecordBean();
        if (aRecordBean == null || !aRecordBean.iSAmovie()) {
            return;
        }
        final GuideView guideView = new GuideView(getActivity(), isUgc, 240);
        container.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        guideView.findViewById(R.id.rootView).setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View view) {
                container.removeView(guideView);
            }
        });
        tv_addvideo.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                int[] location = new int[2];
                tv_addvideo.getLocationInWindow(location);
                guideView.setLocation(location, true);
            }
        });
    }

    /**
     * The type argument is not read. Button id 102 is the confirm choice, and it clicks the
     * re-record button, so the onClick rules for replace_seg apply.
     */
    private void showRetry(final int type) {
        String text = "重唱一次吧!";
        MMAlert.showMyAlertDialog(getActivity(), "提示", "分数太低了," + text, R.string.rerecord_item,
                R.string.cancel, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 102) {
                            mRerecordBtn.performClick();
                        }
                    }
                }, false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Progress only moves forward. If the dialog shows 40 and a poll reports 35, the dialog stays
     * at 40.
     */
    protected void setSaveProgress(int progress) {

        if (dialog != null) {
            if (dialog.getProgress() < progress) {
                dialog.setProgress(progress);
            }
        }
    }

    /**
     * 保存成功调用方法
     */
    protected void setSaveSuccess(long times) {
        // Can be reached from both the poll loop (2000 ms delay) and the studio finish listener
        // (0, immediate). afterSave's isSaved guard makes sure only one SaveTask runs.
        if (dialog != null) {
            dialog.setTips(getResources().getString(R.string.save_success));
            dialog.setStatusImageResource(R.drawable.savesong_success);
        }
        if (times > 0) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    afterSave();
                }
            }, times);
        }
        else {
            afterSave();
        }
    }

    /**
     * 保存失败调用方法
     */
    private void setSaveFail() {
        // Resetting the start time gives the next save attempt a fresh 10 s window.
        startSaveTime = 0;
        if (dialog != null) {
            dialog.setTips("保存失败");
            dialog.setStatusImageResource(R.drawable.savesong_fail);
        }
    }

    /**
     * present is the studio position in milliseconds. rtime removes the getDelayBeginMic() offset
     * and is what the seek bar and timer show.
     */
    protected void onTrackProgress(long present, long posi) {
        long rtime = getRealTime(present);
        ULog.d(TAG, "millissecond:" + present + "  realTime:" + rtime + " total time:" + recordTotalTime
                + "  posi:" + posi);
        if (mSongStudio.isPlaying()) {
            if (mixedSong.cut_end_time > 0) {

                // For a cut take, the lyric time is cut_start_time plus present minus
                // lyricSeekTime, clamped at cut_start_time. With a cut start of 60000 and a
                // lyricSeekTime of 2000, present 5000 gives 63000 and present 1500 gives 60000.
                if (present - mixedSong.lyricSeekTime < 0)
                    LyricController.getInstance().updateByTime(mixedSong.cut_start_time);
                else
                    LyricController.getInstance().updateByTime(mixedSong.cut_start_time + present - mixedSong.lyricSeekTime);

            }
            else {
                LyricController.getInstance().updateByTime(present);
            }
            // Seek bar updates are skipped during a drag and for 500 ms after a seek.
            if (!mIsSeeking && System.currentTimeMillis() - callSeekBeginTime > 500) {
                mSeekbar.setProgress((int) rtime);
            }
            // Ends playback within 60 ms on either side of the total, a window wider than the 50
            // ms poll step. For a 30000 ms take, rtime 29950 triggers playComplete.
            if (Math.abs(recordTotalTime - rtime) < 60) {// 60ms
                playComplete();
            }
        }
        // The elapsed time goes into mTimerTextLeft and the total into mTimerTextEscaped.
        mTimerTextLeft.setText(UIUtil.getInstance().toTime(rtime));
        mTimerTextEscaped.setText(UIUtil.getInstance().toTime(recordTotalTime));
        // The tag check keeps the image from being reset on every poll while it already shows
        // playing.
        if (mSongStudio.isPlaying()) {
            if (mPlayBtn.getTag() != null && Integer.parseInt(mPlayBtn.getTag().toString()) == 1)
                return;
            mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
            mPlayBtn.setTag(1);
        }
    }

    /**
     * The max is in milliseconds, so seek bar progress equals the real time. It is set only when
     * the studio reports a non-empty recording.
     */
    private void setSeekbarMax() {
        if (mSongStudio.getRecordRosLength() > 0) {
            mSeekbar.setMax((int) recordTotalTime);
            mSeekbar.setProgress(0);
        }
    }

    /**
     * Pushes the current lyric into the controller and positions it at mSong's cut start.
     */
    private void bindLyricRender() {
        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
        LyricController.getInstance().updateByTime(mSong.cut_start_time);
    }

    /**
     * Returns null until onCreateView has stored the inflated root.
     */
    protected View _findViewById(int id) {
        if(container == null) return null;
        return container.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the line-score detail first and stops if there are no lyric sentences. It
            // then fills any empty singinglog on both songs from the on-screen parameters and
            // marks the media as video before opening the dialog.
            case R.id.btn_pianduan: {
                if (mixedSong.isHePai()) {
                    return;
                }
                List<LyricHelper.LyricSentence> sentences = mLyricView.getAllRealSentences();
                if (isLineScoreShowing()) {
                    hideLineScore();
                }
                if (sentences == null) {
                    return;
                }
                if (TextUtils.isEmpty(mixedSong.singinglog))
                    mixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(mixedSong.paramRenSheng, ((TextView) _findViewById(R.id.audio_process_music_num)).getText().toString());
                if (TextUtils.isEmpty(mSong.singinglog))
                    mSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(mixedSong.paramRenSheng, ((TextView) _findViewById(R.id.audio_process_music_num)).getText().toString());
                mixedSong.media = "v";
                ChoosePianDuanDialog pianDuanDialog = new ChoosePianDuanDialog(getActivity(), mSong, mixedSong,
                        LyricManager.getInstance().getContent(), sentences, new ChoosePianDuanDialog.IPidanDuanPlayer() {

                            @Override
                            public void pause() {
                                songstudioPause();
                            }

                            // When stopped, it resumes the preview if the studio is already
                            // inited, or else starts it. When already playing, it seeks to the
                            // requested time.
                            @Override
                            public void play(long millsecondes) {
                                if (!mSongStudio.isPlaying()) {
                                    if (mSongStudio.isInited()) {
                                        mSongStudio.preview();
                                    }
                                    else {
                                        songstudioPlay();
                                    }
                                }
                                else {
                                    songStudioSeek(millsecondes);
                                }
                            }

                            @Override
                            public long getDuration() {
                                return mSongStudio.getMillsByByte(mSongStudio.getRecordRosLength());
                            }
                        }, lsv.full_lyric_view.getmCurrentTime());
                onChoosePianDuan(pianDuanDialog);
                pianDuanDialog.show();
                break;
            }
            case R.id.image_back:
                backClick();
                break;
            case R.id.iv_score: {
                showScoreDialog(v);
                break;
            }
            case R.id.pause_and_play:
            case R.id.playmusic_imgbtn_pauseorplay:
                onPause_and_playClicked();
                break;
            case R.id.tv_report:
                ReportUtils.ReportProblem(getActivity(), mSong);
                break;
            // With replace_seg, a take that is not a new song finishes the activity before
            // doReplaceSeg runs. Without it, the normal confirmation dialog in reRecord is shown.
            case R.id.record_btn_rerecord: {
                if (replace_seg != null) {
                    if(!replace_seg.new_song) {
                        getActivity().finish();
                    }
                    ChoosePianDuanDialog.doReplaceSeg(replace_seg.new_song, mSong, mixedSong, replace_seg, null, getActivity());
                    break;
                }
                reRecord();
                break;
            }
            case R.id.tv_addvideo:
                replaceVideo0();
                break;
            // canDoUpload is a hook for subclasses. judge may show the activity tip instead of
            // uploading.
            case R.id.record_btn_upload:
                if (!canDoUpload()) {
                    return;
                }
                judge();
                break;
            case R.id.record_btn_save: {
                RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_adjust", "save", "begin"));
                SongLog.on_song_save(mixedSong.bzid);
                // A take that is not is_invite, is_hechang or isHeSheng, that has pitch data and
                // that scored 0 gets a re-record prompt instead of being saved.
                if (!mixedSong.is_invite && !mixedSong.is_hechang && !mixedSong.isHeSheng && mixedSong.hasPitch && mixedSong.score == 0) {
                    showRetry(BTN_SAVE);
                    return;
                }

                mixedSong.paramRenSheng = ((TextView) _findViewById(R.id.audio_process_rensheng_num)).getText().toString();
                if (TextUtils.isEmpty(mixedSong.singinglog))
                    mixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(mixedSong.paramRenSheng, ((TextView) _findViewById(R.id.audio_process_music_num)).getText().toString());
                ULog.d("调试清唱耳返", " 保存  name:" + mSong.name + " singer:" + mSong.singer);
                // isHePai songs skip the naming step and save at once.
                if (mixedSong.isHePai())
                {
                    isSaveClick = true;
                    shareTypeName = "";
                    renameRecordFile();
                    break;
                }
                // Songs from isQingChang() or local accompaniment ask for a name when
                // needQinChangName allows. Input is limited to 40 characters, and an empty entry
                // falls back to the same default the field started with.
                if (mSong.isQingChang() || mSong.isLocal) {
                    if (needQinChangName()) {
                        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_editview, null);
                        InputFilter[] filters = {
                                new InputFilter.LengthFilter(40)
                        };
                        final EditText nameEditText = (EditText) view.findViewById(R.id.dialog_edittext);
                        nameEditText.setText(mSong.isLocal ? mSong.name : "清唱");
                        nameEditText.setSelection(nameEditText.getText().toString().length());
                        nameEditText.setFilters(filters);
                        KShareUtil.showSoftInput(getActivity());
                        String titleString = "为你的" + (mSong.isLocal ? "本地伴奏" : "清唱") + "起个名字吧";
                        MMAlert.showViewDialog(getActivity(), titleString, view, R.string.save, R.string.cancel,
                                new MMAlert.OnAlertSelectId() {

                                    @Override
                                    public void onClick(int whichButton) {
                                        // 102 is the confirm button and 101 is cancel, as in the
                                        // other MMAlert callbacks here.
                                        if (whichButton == 102) {
                                            if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                                                mixedSong.name = mSong.isLocal ? mSong.name : "清唱";
                                            }
                                            else
                                                mixedSong.name = nameEditText.getText().toString();
                                            KShareUtil.hideSoftInputFromWindow(getActivity(), view);
                                            shareTypeName = "";
                                            isSaveClick = true;
                                            renameRecordFile();
                                        } else if (whichButton == 101) {
                                            KShareUtil.hideSoftInputFromWindow(getActivity(), view);
                                        }
                                    }
                                });
                    }
                    else {
                        mixedSong.name = mSong.name;
                        shareTypeName = "";
                        isSaveClick = true;
                        renameRecordFile();
                    }
                }
                else {
                    isSaveClick = true;
                    shareTypeName = "";
                    renameRecordFile();
                }

            }
            break;

            default:
                break;
        }
    }

    // 播放/暂停
    private void onPause_and_playClicked() {
        // A tap within 1000 ms of the last accepted tap is dropped, and only accepted taps update
        // the timestamp. After a tap at 0, a tap at 800 is dropped and a tap at 1100 is accepted.
        ULog.d(ThemeManager.TAG, "play btn click " + System.currentTimeMillis());
        long playclick = System.currentTimeMillis();

        if ((playclick - play_clicktime) <= 1000) {// 过滤快速点击
            return;
        }
        play_clicktime = playclick;
        if (mSongStudio != null) {
            if (mSongStudio.isPlaying()) {
                songstudioPause();
            }
            else {
                songstudioPlay();
            }
        }
    }

    /**
     * Takes shorter than 1000 ms get no cover, since CoverTask grabs its frame at 1000.
     */
    private void saveCover(boolean isToast) {
        if (recordTotalTime < 1000) {
            return;
        }
        mCoverTask = new CoverTask(isToast, 1000);
        mCoverTask.execute();
    }

    /**
     * Runs the same low-score check as save, writes the base info and clears the theme template.
     * It then opens VideoClassifyFragment3 with the pitch, description, replace_seg, studio pname
     * and current toning delay.
     */
    protected void replaceVideo0() {
        if (TextUtils.isEmpty(mixedSong.singinglog))
            mixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(mixedSong.paramRenSheng, ((TextView) _findViewById(R.id.audio_process_music_num)).getText().toString());
        if (!mixedSong.is_invite && !mixedSong.is_hechang && !mixedSong.isHeSheng && mixedSong.hasPitch && mixedSong.score == 0) {
            showRetry(BTN_UPLOAD);
            return;
        }
        saveBaseInfo();
        mixedSong.theme_template_id = "";
        VideoClassifyFragment3.newInstance(true, mixedSong, 1, getActivity(), mPitch, mDescription, replace_seg, mSongStudio.getPname(),
                tongingPopupWindow.delayTime);
    }

    /**
     * Fills mixedSong's metadata before upload or local save. SaveTask calls it on a background
     * thread, and replaceVideo0 calls it on the main thread.
     */
    protected void saveBaseInfo() {
        String scoreFilePath = CommonUtil.getRecordSongDir() + mixedSong.uuid + ".score";
        String coverPath = CommonUtil.getRecordSongDir() + mixedSong.uuid + ".crop.jpg";
        // The score file is named after the uuid. It is written from sentenceScore, or for a
        // pre-saved take the existing score file is renamed into place. uploadScoreFile is set
        // only after a successful write.
        if (!mixedSong.isHeSheng) {// 保存打分文件
            if (!TextUtils.isEmpty(mixedSong.sentenceScore)) {
                File scoreFile = new File(scoreFilePath);
                try (FileOutputStream fos = new FileOutputStream(scoreFile)) {
                    fos.write(mixedSong.sentenceScore.getBytes());
                    fos.close();
                    mixedSong.uploadScoreFile = scoreFile.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (mixedSong.istmpsaved) {
                File file = new File(mSong.getPreSaveSongScoreName());
                if (file.exists()) {
                    file.renameTo(new File(scoreFilePath));
                }
            }
        }
        // Runs only while isClimaxSong is false. A take counts as a full climax song unless it is
        // more than 1000 ms shorter than the server's climax span. Against a 30000 ms span, 28500
        // gives a gap of 1500 and stays false, while 29200 gives 800 and becomes true.
        if (mixedSong.isClimax && !mixedSong.isClimaxSong) {
            long duration = recordTotalTime;
            long durationServer = 0;
            if (mixedSong.mClimaxInfo != null) {
                durationServer = mixedSong.mClimaxInfo.endTime - mixedSong.mClimaxInfo.startTime;
            }
            ULog.out("climax.duration=" + duration);
            ULog.out("climax.durationServer=" + durationServer);
            if (duration < durationServer) {
                long delt = durationServer - duration;
                if (delt > 1000) {
                    mixedSong.isClimaxSong = false;
                    ULog.out("climax.duration < durationServer:" + delt);
                }
                else {
                    mixedSong.isClimaxSong = true;
                }
            }
            else {
                mixedSong.isClimaxSong = true;
            }
            ULog.out("climax.mixedSong.isClimax=" + mixedSong.isClimax + ",isClimaxSong=" + mixedSong.isClimaxSong);
        }

        mixedSong.recordDuration = recordTotalTime;
        // Moves the harmony flag into isHeShengZuoPing and clears isHeSheng. A second call keeps
        // isHeShengZuoPing as set by the first.
        mixedSong.isHeShengZuoPing = mixedSong.isHeShengZuoPing || mixedSong.isHeSheng;
        mixedSong.isHeSheng = false;
        mixedSong.uid = mixedSong.uuid;
        mixedSong.initStatus();
        mixedSong.delayTime = tongingPopupWindow.delayTime;
        // Moves CoverTask's cache file into the record dir as the uuid-named crop image.
        if (scrolFile != null) {
            File cover = new File(coverPath);
            scrolFile.renameTo(cover);
            mixedSong.uploadCoverImg = cover.getPath();
        }
        // fcts, in milliseconds, feeds encyptGrade together with the grade and bzid, so
        // scoreparams is tied to this exact timestamp. makeTime is in seconds.
        mixedSong.makeTime = System.currentTimeMillis() / 1000;
        mixedSong.isAddedVideo = isAddVideo;
        mixedSong.fcts = System.currentTimeMillis();
        mixedSong.scoreparams = UIUtils.encyptGrade(mixedSong.grade, mixedSong.bzid, mixedSong.fcts);
        if (getActivity() instanceof RecordFragmentActivity) {
            mixedSong.aRecordRequire = ((RecordFragmentActivity) getActivity()).getaRecordRequire();
        }
        // Outside replace_seg mode, an MV edit mode of 1 is reset to 0 with an empty mvMode.
        if (replace_seg == null) {
            if (mixedSong.editByMVMode == 1) {
                mixedSong.editByMVMode = 0;
                mixedSong.mvMode = "";
            }
        }
        // replace_seg mode keeps mSong's media and never counts as added video.
        if (replace_seg != null) {// 片段更新
            mixedSong.media = mSong.media;
            mixedSong.isAddedVideo = false;
        }
        mixedSong.mDuration = String.valueOf(recordTotalTime);
    }

    /**
     * Runs on SaveTask's background thread after saveBaseInfo. When mp4Optimize returns non-zero,
     * the raw recording is renamed to the uuid-named target instead. The PCM files are moved into
     * the songs dir, and the URL and sizes are read from the final mp4.
     */
    private void saveMp4Info() {
        String mp4name = CommonUtil.getRecordSongDir() + mixedSong.uuid + ".mp4";
        int ret = AudioConvert.mp4Optimize(mixedSong.getRecordFileURL(), mp4name);
        if (ret != 0) {
            File file = new File(mixedSong.getRecordFileURL());
            if (file.isFile())
                file.renameTo(new File(mp4name));
            else
                ULog.d(TAG, "no file mixedSong: " + mixedSong.getRecordFileURL());
        }
        ULog.d(TAG, "mp4 optimize ret: " + ret);
        // 重命名pcm文件
        new File(getRecordFilePath()).renameTo(new File(CommonUtil.getSongsDir() + mixedSong.uuid + "_rec.pcm"));
        new File(getSongPcmFilePath()).renameTo(new File(CommonUtil.getSongsDir() + mixedSong.uuid + "_song.pcm"));
        mixedSong.fileURL = mp4name;
        File mp4file = new File(mp4name);
        mixedSong.mSaveSize = mp4file.length();
        mixedSong.size = String.valueOf(new File(mp4name).length());
        mixedSong.istmpsaved = false;
        // An animated WebP cover is made only when the feature is on and the mp4 exists with a
        // non-zero length.
        if (VideoUtils.isUseCoverAnimal()) {
            if (mp4file.isFile() && mp4file.length() > 0) {
                String webp = getWebP(mp4name);
                if (webp != null) {
                    mixedSong.uploadCoverWebP = webp;
                }
            }
        }
    }

    /**
     * Does nothing while the line-score detail is showing. The dialog's line-score option opens
     * that detail.
     */
    protected void showScoreDialog(View v) {
        ULog.d(TAG, "tv_score show");
        if (lsv != null && lsv.isShowing()) {
            return;
        }
        ScoreDialog mScoreDialog = new ScoreDialog(getActivity());
        mScoreDialog.setChildClickListener(new ScoreDialog.OnChildClickListener() {

            @Override
            public void onLineScoreClicked() {
                showLineScore();
            }
        });
        mScoreDialog.setOnCloseListener(new ScoreDialog.OnCloseListener() {

            @Override
            public void onClose() {
            }
        });
        mScoreDialog.show(v, mixedSong);
    }

    public void backClick() {
        backClick(null);
    }

    /**
     * The first back press only closes an open line-score detail. Otherwise giveUprecord shows the
     * exit alert and receives the optional after runnable.
     */
    public void backClick(Runnable after) {
        if(isLineScoreShowing()){
            hideLineScore();
            return;
        }
        RecordFragmentActivity.giveUprecord(getActivity(), this, getActivity().getString(R.string.record_exit_alert_info),after);
    }

    /**
     * When the host is a RecordFragmentActivity whose bean reports iSAmovie, the tip dialog
     * replaces the direct upload.
     */
    protected void judge() {
        if(getActivity() == null){
            return;
        }

        if(getActivity() instanceof RecordFragmentActivity){
            ARecordBean aRecordBean = ((RecordFragmentActivity) getActivity()).getARecordBean();
            if(aRecordBean != null && aRecordBean.iSAmovie()){
                showActivityTip();
                return;
            }
        }
        onRecord_btn_upload();
    }

    /**
     * Cannot be cancelled. Either button acts and then dismisses it: one clicks add-video, the
     * other continues with the upload.
     */
    private void showActivityTip() {
        ARecordAddMvTipDialog dialog = (ARecordAddMvTipDialog) ARecordAddMvTipDialog.createBuilder(getActivity(), getActivity().getSupportFragmentManager()).
                setLayoutId(R.layout.dialog_activity_record_mv_tip)
                .hideDefaultButton(true)
                .show();
        dialog.setCancelable(false);
        dialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.join_activity_tv:
                        tv_addvideo.performClick();
                        break;
                    case R.id.public_tv:
                        onRecord_btn_upload();
                        break;
                }
                dialog.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Reached from judge and from the tip dialog, so canDoUpload is checked again here.
     */
    public void onRecord_btn_upload() {
        if (!canDoUpload()) {
            return;
        }
        RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_adjust", "publish", "begin"));
        mixedSong.paramRenSheng = ((TextView) getView().findViewById(R.id.audio_process_rensheng_num)).getText()
                .toString();
        // In add-video mode, singinglog is always rebuilt from its current value. Otherwise it is
        // filled only when empty.
        if (isAddVideo) {
            mixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(mixedSong.singinglog);
        } else {
            if (TextUtils.isEmpty(mixedSong.singinglog))
                mixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(mixedSong.paramRenSheng, ((TextView) getView().findViewById(R.id.audio_process_music_num)).getText().toString());
        }

        ULog.d("调试清唱耳返", "视频 上传  name:" + mSong.name + " singer:" + mSong.singer);
        if (!mixedSong.is_invite && !mixedSong.is_hechang && !mixedSong.isHeSheng && mixedSong.hasPitch && mixedSong.score == 0) {
            showRetry(BTN_UPLOAD);
            return;
        }
        // The condition reads as isHePai() OR (not isQingChang and not local). Those songs share
        // at once, and the rest go through the naming dialog.
        if (mixedSong.isHePai() || !mSong.isQingChang() && !mSong.isLocal) {
            oneKeyShare();
            return;
        }
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_editview, null);
        InputFilter[] filters = {
                new InputFilter.LengthFilter(40)
        };
        final EditText nameEditText = (EditText) view.findViewById(R.id.dialog_edittext);
        // The selection index 2 puts the cursor after the two-character default text.
        nameEditText.setText("清唱");
        nameEditText.setSelection(2);
        nameEditText.setFilters(filters);
        KShareUtil.showSoftInput(getActivity());
        String titleString = "为你的清唱起个名字吧";

        MMAlert.showViewDialog(getActivity(), titleString, view, R.string.save, R.string.cancel,
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 102) {
                            if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                                mixedSong.name = "清唱";
                            }
                            else
                                mixedSong.name = nameEditText.getText().toString();
                            KShareUtil.hideSoftInputFromWindow(getActivity(), view);
                            oneKeyShare();
                        } else if (whichButton == 101) {
                            KShareUtil.hideSoftInputFromWindow(getActivity(), view);
                        }
                    }
                });
    }

    /**
     * When processAnonymous returns true, nothing else happens. isHePai songs skip the share
     * sheet: the share type is set to the GallaVia platform name and the save starts. Otherwise
     * the chosen share type is stored before the save, so goShare later opens the publish screen.
     */
    private void oneKeyShare() {
        if (KShareUtil.processAnonymous(getActivity())) {
            return;
        }
        if (mixedSong.isHePai()) {
            shareTypeName = PlatformBaseView.SharePlatformType.GallaVia.name();
            renameRecordFile();
            return;
        }
        OnekeyShare oks = new OnekeyShare(mixedSong, getActivity(), null, false);
        oks.setShowTitle(false);
        oks.setShareTypeOnClickListener(new OnekeyShare.ShareTypeOnClickListener() {
            @Override
            public void onClick(Platform platform, String shareType) {
                shareTypeName = shareType;
                renameRecordFile();
                SongLog.on_song_upload(mixedSong.bzid);
            }
        });
        oks.show();
    }

    /**
     * Rerecord current song.
     */
    private void reRecord() {
        // On confirm, the old studio's finish listener is cleared and the aspect ratio and
        // pre-save flag are reset. A fresh recording fragment is then pushed into hot_frag, or the
        // activity is relaunched. Both outcomes are reported to RecordRecoder.
        String reReocdTipString = getString(isAddVideo ? R.string.rerecord_alert_info_addvideo
                : R.string.rerecord_alert_info);
        MMAlert.showMyAlertDialog(getActivity(), getActivity().getString(R.string.alert), reReocdTipString,
                R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 102) {
                            mSongStudio.setOnFinishListener(null);
                            if (video_11)
                                mSong.aspect_ratio = null;
                            else {
                                if (!mSong.is_hechang && !mSong.is_invite) {
                                    mSong.aspect_ratio = "360x640";
                                }
                            }
                            if (mSong.istmpsaved)
                                mSong.istmpsaved = false;
                            if (getActivity() instanceof RecordFragmentActivity) {
                                BaseRecordFragment fragment;
                                // isHePai songs return to HePaiFragment with its preview skipped.
                                // Other songs use RecordMusicFragment2 only when the new FaceU
                                // path is on and this take came from the new recorder.
                                if (mixedSong.isHePai()) {
                                    HePaiFragment fragment2 = new HePaiFragment(hepai_song);
                                    fragment2.skip_preview = true;
                                    fragment2.orig_weibo = heiap_weibo;
                                    fragment = fragment2;
                                }
                                else {
                                    if(VideoUtils.isUseNewFaceU() && isNewRecorder)
                                        fragment = new RecordMusicFragment2(mSong, mixedSong, true);
                                    else
                                        fragment = new RecordMusicFragment(mSong, mixedSong, true);
                                    fragment.isAddVideo = isAddVideo;
                                }
                                KShareUtil.push(getActivity(), fragment, R.id.hot_frag);
                                RecordRecoder.on_studio_rerecord(getContext(), true, true);
                            }
                            else {
                                RecordFragmentActivity.launch(getActivity(), mSong, true, false);
                                getActivity().finish();
                            }
                        }
                        else
                            RecordRecoder.on_studio_rerecord(getContext(), true, false);
                    }
                });
    }

    /**
     * go share page.
     */
    private void goShare() {
        // Either runs saveCompletedRun or does its own routing. The routing finishes the activity
        // unless mixedSong is null.
        if (mixedSong == null)
            return;
        if (saveCompletedRun != null) {
            saveCompletedRun.run();
            return;
        }
        // The uploadsong broadcast carries the song and isSave true. It is not sent in child mode.
        if (!isChild()) {// 保存成功发广播
            Intent intent = new Intent("com.gallavia.action.uploadsong");
            intent.putExtra("song", (Serializable) mixedSong);
            intent.putExtra("isSave", true);
            getActivity().sendBroadcast(intent);
        }

        if (!isChild()) {
            // A non-empty shareTypeName opens the publish screen: CreateImageDynamicActivity for
            // isHePai, SendMessageActivity otherwise. An empty one reopens the works list after
            // finishing any instance already open, so only one remains.
            if (!TextUtils.isEmpty(shareTypeName)) {
                RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_adjust", "publish", "ok"));
                if(mixedSong.isHePai()) {
                    CreateImageDynamicActivity.launch(getActivity(), mixedSong);
                }
                else {
                    SendMessageActivity.launch(getActivity(), mixedSong, false, false, shareTypeName);
                }
            } else {
                RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_adjust", "save", "ok"));
                finishOldWorksFragmentActivity();
                WorksFragmentActivity.launch(getActivity());
            }
        }
        getActivity().finish();
    }

    /**
     * Looks up a running WorksFragmentActivity through ActivityTaskManager and finishes it if
     * found.
     */
    private void finishOldWorksFragmentActivity() {
        Activity activity = ActivityTaskManager.getInstance().getActivityByClass(WorksFragmentActivity.class);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Starts the save, despite its name. A take that was already saved is not saved again. The
     * finish listener reports success only if the studio is still in Saving status. The save call
     * is delayed when getSaveDealyTime returns more than 0.
     */
    protected void renameRecordFile() {
        if(!canDoSave()){
            return;
        }
        if (isSaved) {
            Toaster.showLong(getActivity(), "录音已经被保存");
            goShare();
            return;
        }
        if (mixedSong == null) {
            return;
        }
        dialog.show();

        mSongStudio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

            @Override
            public void onFinished(BaseSongStudio studio) {
                if (studio.status==BaseSongStudio.SongStudioStatus.Saving) {
                    setSaveSuccess(0);
                }
            }
        });
        long saveDelayTime = getSaveDealyTime();
        if(saveDelayTime == 0) {
            mSongStudio.save();
        }
        else {
            mHandler.postDelayed(()->{mSongStudio.save();}, saveDelayTime);
        }
        ULog.d(TAG, "begin save");
    }

    /**
     * 保存eigen文件.
     */
    private void saveEigen() {
        // Only is_invite songs get an eigen file, built from the recorded PCM at the stream's
        // sample rate. uploadEigenFile is set only when transfer returns 0.
        String pcmfile = getRecordFilePath();
        String record_eigen_file = CommonUtil.getRecordSongDir() + mixedSong.uuid + ".eigen";
        if (mixedSong.is_invite) {
            AudioEigen audioeigen = new AudioEigen();
            int ret = audioeigen.transfer(pcmfile, new StreamDescription(mDescription.getSampleRate(),
                    2, 1), record_eigen_file);
            if (ret == 0) {
                mixedSong.uploadEigenFile = record_eigen_file;
            }
            ULog.d(TAG, "record_eigen_file: " + record_eigen_file);
            ULog.d(TAG, "transfer eigen ret: " + ret);
        }

    }

    /**
     * 保存base信息.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {

        /**
         * Order matters. saveBaseInfo fills the metadata, saveMp4Info moves the files and sets the
         * final URL and sizes, and doneSaveMixSong stores the song only after both. The task's
         * onPostExecute runs on the main thread and hands over to the fragment's onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... params) {
            saveBaseInfo();
            saveMp4Info();
            doneSaveMixSong();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            RecordVideoMakeThemeBaseFragment.this.onPostExecute();
        }
    }

    /**
     * saved over.
     */
    protected void doneSaveMixSong() {
        // Drops the pre-save copy of this song, then stores mixedSong with its final paths.
        PreSaveTask preSaveTask = new PreSaveTask(mixedSong);
        preSaveTask.removeSong();
        mixedSong.saveLocal();

    }

    /**
     * Ignored during a save, so the poll loop keeps running while the dialog is up.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ULog.d(TAG, "onStartTrackingTouch: " + seekBar.getProgress());
        if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving)
            return;
        mIsSeeking = true;
    }

    /**
     * Progress is already in real milliseconds because the max is recordTotalTime. The seek time
     * is recorded first, so polls in the next 500 ms do not move the thumb.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        callSeekBeginTime = System.currentTimeMillis();
        songStudioSeek(seekBar.getProgress());
        mIsSeeking = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Rewinds to the start. getRealTime of getDelayBeginMic() is that offset minus itself, which
     * is 0, so the studio seeks to 1 ms. The theme is also sent back to 0 and paused.
     */
    private void playComplete() {
        ULog.d(TAG, "*********************PlayCompleteRun*********************");
        if (mSongStudio != null) {
            songstudioPause();
            mSongStudio.playComplete();
            mSongStudio.seekToMillsec(getRealTime(mSongStudio.getDelayBeginMic()) + 1);
        }
        if (mSeekbar != null) {
            mSeekbar.setProgress(0);
        }
        ThemeManager.get().seekTo(0, recordTotalTime);
        ThemeManager.get().pausePlay();
    }

    /**
     * The image and tag change only if the studio was playing, but the theme is paused either way.
     */
    protected void songstudioPause() {
        ULog.out(TAG, "songstudioPause isPlaying:" + mSongStudio.isPlaying());
        if (mSongStudio != null && mSongStudio.isPlaying()) {
            mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
            mSongStudio.previewPause();
            mPlayBtn.setTag(0);
        }
        ThemeManager.get().pausePlay();

    }

    /**
     * The playing image is set in a posted runnable, after the current call. The theme resumes
     * immediately.
     */
    protected void songstudioPlay() {
        ULog.d(TAG, "songstudioPlay isPlaying:" + mSongStudio.isPlaying());
        mSongStudio.previewPlay();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSongStudio != null) {
                    mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
                    mPlayBtn.setTag(1);
                }
            }
        });
        ThemeManager.get().resumePlay();
    }

    /**
     * Pauses, seeks the studio to the real time plus 200 ms, then plays. With a request of 10000
     * and an offset of 300, the studio seeks to 9900. The theme gets the unadjusted time. The
     * button is left showing pause until the next poll sees playback and switches it back.
     */
    protected void songStudioSeek(long millsecondes) {
        if (mSongStudio != null) {
            long rtime = getRealTime(millsecondes);
            ULog.d(TAG, "songStudioSeek mSongStudio.getDelayBeginMic():" + mSongStudio.getDelayBeginMic());
            ULog.d(TAG, "songStudioSeek seek to:" + millsecondes + "  delayedtime:" + mSongStudio.getDelayBeginMic()
                    + " out realtime:" + rtime);
            mSongStudio.previewPause();
            mSongStudio.seekToMillsec(rtime + 200);// 这里加200毫秒
            mSongStudio.previewPlay();
            if (ThemeManager.get().isPaused()) {
                ThemeManager.get().resumePlay();
            }
            ThemeManager.get().seekTo(millsecondes, mSongStudio.getMillsByByte(mSongStudio.getRecordRosLength()));
            mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
            mPlayBtn.setTag(0);
        }
    }

    /**
     * Removes the getDelayBeginMic() offset and clamps at 0. For example, 200 with an offset of
     * 500 gives 0.
     */
    private long getRealTime(long positiontime) {
        long rtime = positiontime - mSongStudio.getDelayBeginMic();
        return rtime < 0 ? 0 : rtime;
    }

    /**
     * Playback keeps running during a save so the save is not interrupted. The wake lock is always
     * released here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mSongStudio != null && mSongStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
            songstudioPause();
        }
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Reattaches the lyric view that onStop detached and takes a screen-bright wake lock. The
     * toning hint is shown once, 1 s after the first visit, and then the preference is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        LyricController.getInstance().addRender(mLyricView);
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) KShareApplication.getInstance().getSystemService(
                    Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordMusic");
            mWakeLock.acquire();
        }
        if (SharedPreferencesUtil.isFirstTongingTime(getActivity())) {
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tongingPopupWindow != null)
                            tongingPopupWindow.setFirstTongingTimeTip("如果伴奏和人声没有对准，可以左右拖拽移动人声");
                    }
                }, 1000);
                SharedPreferencesUtil.setNoFirstTongingTime(false, getActivity());
            }
        }

        // 显示算法匹配人声前移提示
        long serverDeltatime = SharedPreferencesUtil.getServiceDeltaTime(getActivity());
        if (serverDeltatime == tongingPopupWindow.initdelayTime) {
            if (serverDeltatime > 0) {
                tongingPopupWindow.setFirstTongingTimeTip("根据智能匹配，人声前移" + serverDeltatime + "ms");
            }
            else {
                tongingPopupWindow.setFirstTongingTimeTip("根据智能匹配，人声后移" + serverDeltatime + "ms");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ULog.d(TAG, "onStop");
        LyricController.getInstance().removeRender(mLyricView);
    }


    /**
     * The studio is stopped here and not in onStop. The poll loop is then cut off by removing its
     * callback and nulling the handler. Toning settings are saved, the dialog is closed, the
     * pre-save copy is removed and lyric listeners are cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ULog.d(TAG, "onDestroy");
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (mCoverTask != null) {
            if (mCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
                mCoverTask.cancel(true);
            }
        }
        if (mSongStudio != null) {
            mSongStudio.stop();// 放在onDestroy中stop;
            mSongStudio = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
        mHandler = null;
        if (tongingPopupWindow != null) {
            tongingPopupWindow.saveToningSetting();
        }
        tongingPopupWindow = null;
        if (dialog != null) {
            dialog.cancel();
        }
        removePreSave();
        LyricManager.getInstance().cleanListener();
    }

    /**
     * Delivered on the main thread. It starts playback and re-enables the save button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMVGuideEvent(MVGuideEvent mvGuideEvent) {
        songstudioPlay();
        mSaveBtn.setEnabled(true);
    }

    /**
     * 保存完成调用
     */
    protected void onPostExecute() {
        // Reports the toning delay saved in mixedSong together with the constructor's mDelayTime.
        // It then closes the progress dialog and routes onward through goShare.
        Event event = new Event();
        event.uploadAudioDoJust(mixedSong.uuid, "" + mixedSong.delayTime, "" + mDelayTime);
        dialog.cancel();

        goShare();
        RecordRecoder.on_studio_save(getContext(),true, true);
        ULog.d(TAG, "end SaveTask:" + mixedSong);
    }

    /**
     * Reuses an existing WebP. Otherwise FFmpeg writes it from the mp4 using a separate process
     * dir. The path is returned only for a non-empty file, and null otherwise.
     */
    private String getWebP(String filePath) {
        String output = VideoFrameUtils.getWebpFilePath(filePath, 0);
        File output_webp = new File(output);
        ULog.d(TAG, "getTask start for output: " + output_webp);
        if (!output_webp.exists()) {
            String input = filePath;
            String processDir = VideoFrameUtils.getWebpProcessDir(input, 0);
            FFMpegUtils.GetWebPAnimal2(0, 400, input, output, processDir);
        }
        if (output_webp.isFile() && output_webp.length() > 0) {
            return output_webp.getPath();
        }
        return null;
    }

    /**
     * Grabs one video frame into the cache dir as uuid.crop.jpg. time is passed as the first
     * argument to GetPicAtTime, and saveCover passes 1000.
     */
    private class CoverTask extends AsyncTask<Void, Integer, Integer> {
        private int time;
        private File scrolFile;
        private boolean isToastCrop;

        CoverTask(boolean isToast, int time) {
            this.isToastCrop = isToast;
            this.time = time;
        }

        /**
         * Deletes any earlier frame file first. The local scrolFile is set only if GetPicAtTime
         * returns without throwing.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                if (isCancelled()) {
                    return null;
                }
                File coverFile = new File(CommonUtil.getCacheDir(), mixedSong.uuid + ".crop.jpg");
                if (coverFile.exists()) {
                    coverFile.delete();
                }
                FFMpegUtils.GetPicAtTime(time, getRecordVideoPath(), coverFile.getPath());
                scrolFile = coverFile;
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Runs on the main thread. It either publishes the file to the fragment or, when
         * requested, toasts that the frame grab failed, and then clears mCoverTask.
         */
        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (scrolFile == null) {
                    if (isToastCrop) {
                        Toaster.showLong(getActivity(), "截图失败!");
                    }
                } else {
                    RecordVideoMakeThemeBaseFragment.this.scrolFile = scrolFile;
                }
                mCoverTask = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * synchronized together with isSaved, so the poll loop and the finish listener cannot both
     * start a SaveTask.
     */
    protected synchronized void afterSave() {
        if (isSaved) {
            return;
        }
        isSaved = true;
        MobclickAgent.onEvent(getActivity(), "SongSaveSuccessed");
        SaveTask saveTask = new SaveTask();
        saveTask.execute();
    }

    /**
     * Does nothing when no pre-save task was created.
     */
    public void removePreSave() {
        if (mPreSaveTask != null) {
            mPreSaveTask.removeSong();
        }
    }

    /**
     * Hooks for subclasses: whether to ask for a name, how long to delay the save, and whether
     * upload and save may go ahead. The defaults allow everything with no delay.
     */
    protected boolean needQinChangName() {
        return true;
    }

    protected long getSaveDealyTime() {
        return 0;
    }

    protected boolean canDoUpload() {
        return true;
    }

    protected boolean canDoSave() {
        return true;
    }

    /**
     * Called with the dialog before show(), so a subclass can configure it.
     */
    protected void onChoosePianDuan(ChoosePianDuanDialog dialog) {

    }

}
