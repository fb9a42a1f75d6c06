/*
 * Runs the post-recording editing screen: it previews the recorded vocal against the accompaniment
 * through a SongStudio, lets the user tune it, see scores and pick a segment, and then save it,
 * publish it or add video. onCreateView sets everything up in a fixed order: bind views, build the
 * UI state, create and start the SongStudio preview, wire the line-score view, then the tuning
 * control. A main-thread Handler then reruns mUpdateTimeTask every DELAY_TIME ms to move the
 * seekbar, timers and lyrics and to track save progress. Saving goes renameRecordFile →
 * SongStudio.save → setSaveSuccess → afterSave → SaveTask (background file work) → onPostExecute →
 * goShare, which broadcasts the upload request and opens the next screen. mSong is the source song
 * and mixedSong is the work being produced; all paths read and write both. Subclasses change
 * behaviour through the overridable hooks at the end of the class.
 */
package cn.symetix.gallavia.record.realtime;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.mv.VideoClassifyFragment3;
import cn.symetix.gallavia.mv.event.MVGuideEvent;
import cn.symetix.gallavia.player.PlayerEngineListener;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.ReportUtils;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.record.realtime.theme.RecordMakeFragment2;
import cn.symetix.gallavia.record.realtime.theme.ThemeManager;
import cn.symetix.gallavia.rtmpclient.Mp4Merge;
import cn.symetix.gallavia.serverlog.SongLog;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.Platform;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.ui.CommentFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.umeng.LoginRecoder;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.PreSaveTask;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GuideView;
import cn.symetix.gallavia.widget.LineScoreView;
import cn.symetix.gallavia.widget.RoundProgressDialog;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.ARecordAddMvTipDialog;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.OnLyricChangeListener;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Event;
import com.garretra.kshare.requestobjs.MvEvent;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.ServerLog;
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
import com.garretra.songstudio.SongStudio;
import com.garretra.songstudio.StreamDescription;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordMakeFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        PlayerEngineListener {
    /**
     * Period in ms of the update loop, and the delay before the preview loop and the pre-save task
     * first run.
     */
    private static final long DELAY_TIME = 50;
    /**
     * Tags passed to showRetry so the caller can note which action raised the low-score prompt.
     */
    private static final int BTN_UPLOAD = 0;
    private static final int BTN_SAVE = 1;
    public static final String TAG = "RecordMakeFragment";
    
    /**
     * Reads child mode from preferences on every call. When true, the add-video and upload buttons
     * are hidden and goShare skips the works or send screens.
     */
    public boolean isChild() {
        return PreferencesUtils.isChildMode();
    }

    /**
     * Returns the value read once when the fragment was created. A change to the stored preference
     * while this screen is open is not picked up.
     */
    public boolean hasPrivacyAgreemennt() {
        return hasPrivacyAgreemennt;
    }

    private String shareTypeName;
    private Runnable saveCompletedRun;

    View scroll_view;

    protected ViewGroup container;
    public RelativeLayout rl_info;
    public ImageView iv_cover;
    public View header_layout;
    /**
     * Loaded from the "privacy_tip" shared preference at construction time. Together with isChild
     * it decides whether upload, add video and the segment button are offered.
     */
    private boolean hasPrivacyAgreemennt = SharedPreferencesUtil.getSimpleBoolean(KShareApplication.getInstance(),
            "privacy_tip");

    /**
     * Set by the host before the view is created, because initView and initDataFromIntent read it
     * then. When true, the upload button becomes a save-tuning action, the save button and player
     * bar are hidden, and back or upload just finish the screen.
     */
    public boolean is_shichang = false;
    
    /**
     * Created in initDataFromIntent and destroyed and nulled in onDestroy, which is why most
     * playback helpers check it for null first.
     */
    protected SongStudio mSongStudio;
    /**
     * Total record length in ms as a string, captured once after preview starts. saveBaseInfo
     * copies it into mixedSong.mDuration.
     */
    protected String mSongTime;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Runs on the main thread. onDestroy nulls it, so the runnables check it before posting again.
     */
    protected Handler mHandler = new Handler();

    private TextView mTimerTextEscaped = null;
    private TextView mTimerTextLeft = null;
    protected TextView mRecordSongName = null;
    
    /**
     * Built in initTonging after mSongStudio exists. Its delayTime becomes mixedSong.delayTime at
     * save, and onDestroy persists its settings.
     */
    protected TongingControl tongingPopupWindow; // 调音控制类
    protected View toning_linearlayout;

    protected View mSaveBtn = null;
    private View mUploadBtn = null;
    private View mRerecordBtn = null;

    /**
     * Set to true on the save path before renameRecordFile; nothing in this class resets it.
     */
    protected boolean isSaveClick = false;
    protected boolean isHeShengClick = false;
    protected boolean isAddVideoClick = false;
    protected SeekBar mSeekbar = null;
    /**
     * mSong is the song as it was chosen for recording. mixedSong is the result being saved or
     * published and collects name, scores, logs and file paths. If either is missing,
     * initDataFromIntent finishes the activity.
     */
    protected Song mSong = null;
    protected Song mixedSong = null;
    /**
     * Stream format of the recording. It goes to SongStudio and VideoClassifyFragment3, and
     * saveEigen uses its sample rate.
     */
    protected StreamDescription mDescription = null;
    protected RoundProgressDialog dialog;
    /**
     * Set once an add-video path gets past naming. reRecord then shows the add-video version of
     * its confirm text.
     */
    public boolean isAddVideo = false;

    /**
     * Exists only when the fragment arguments carried "key_presave_tag". removePreSave in
     * onDestroy deletes its saved song.
     */
    protected PreSaveTask mPreSaveTask;
    /**
     * Set by afterSave. It keeps SaveTask to a single run and makes later renameRecordFile calls
     * go straight to goShare.
     */
    private boolean isSaved;

    /**
     * Survives state restore but is not passed to SongStudio; only onPostExecute reports it, next
     * to the tuned delay.
     */
    protected long mDelayTime = 0;// 延时时间
    protected int mPitch = 0;
    /**
     * Pitch samples that saveBaseInfo writes one JSON object per line. Not stored by
     * onSaveInstanceState, so it is null after a restore.
     */
    protected List<PitchDataBase> pitch_list;

    public TextView tv_addvideo;
    public TextView tv_score;
    public TextView tv_report;
    public TextView record_btn_upload;
    public View record_buttom_btn_layout;
    public RelativeLayout record_player_layout;
    public RelativeLayout musicControllerContainer;
    public LineScoreView lsv;
    public WeiBo orig_weibo;

    private View shichang_tip = null;

    private OneLineLyricView mLyricView;
    /**
     * Once set, onTrackProgress returns at once, freezing the lyric position and both time labels.
     * No code here clears it.
     */
    private boolean stopUpdateLyric;

    public void setPitch(int pitch) {
        this.mPitch = pitch;
    }

    /**
     * Stores the two songs, stream description, delay and pitch so onCreate can rebuild after the
     * process is killed. pitch_list and replace_seg are not stored.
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

    /**
     * Lets the framework recreate the fragment. All fields start null or zero, and onCreate then
     * fills the songs from the saved bundle; replace_seg stays null because it is final.
     */
    public RecordMakeFragment() {
        this(null, null, null, 0, null, null);
    }

    /**
     * Main entry used by callers. The list and replace_seg are kept only in memory, while the
     * other values are also saved for restore.
     */
    public RecordMakeFragment(Song song, Song mixedSong, StreamDescription description,
            long delayTime, List<PitchDataBase> list, ReplaceSeg replace_seg) {
        this.replace_seg = replace_seg;
        mSong = song;
        this.mixedSong = mixedSong;
        mDescription = description;
        mDelayTime = delayTime;
        pitch_list = list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULog.d(TAG, "onCreate");
        // When restoring, the bundle values replace whatever the constructor set.
        if (savedInstanceState != null) {// 是否因内存不足被杀死
            mSong = (Song) savedInstanceState.getSerializable("song");
            mixedSong = (Song) savedInstanceState.getSerializable("mixedsong");
            mDescription = (StreamDescription) savedInstanceState.getSerializable("desc");
            mDelayTime = savedInstanceState.getLong("delay", 0);
            mPitch = savedInstanceState.getInt("pitch");
        }
        Bundle args = getArguments();
        // The pre-save task is posted DELAY_TIME ms later, so it reads mixedSong, pitch_list and
        // totalTime as they are when the runnable fires, not as they were in onCreate.
        if (args != null && args.containsKey("key_presave_tag")) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPreSaveTask = new PreSaveTask(mixedSong, pitch_list, totalTime);
                    mPreSaveTask.execute();
                }
            }, DELAY_TIME);
        }
    };
    /**
     * Non-null when this take replaces a segment. It then stops tv_score from opening on its own,
     * sends rerecord through ChoosePianDuanDialog, and can hide the segment button.
     */
    protected final ReplaceSeg replace_seg;

    public View btn_pianduan;

    /**
     * The order matters. ButterKnife fills the public view fields, initView reads them and looks
     * up the seekbar, lyric view and title, initDataFromIntent needs those to start SongStudio,
     * and initLineScoreView and initTonging need the SongStudio it creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(getViewRes(), null);
        scroll_view = _findViewById(R.id.scroll_view);
        ButterKnife.bind(this, this.container);
        RecordFragmentActivity.initStateBar2(header_layout);
        // The check avoids registering twice if the view is rebuilt. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(this.container);
        initDataFromIntent();
        initMvEvent();
        initLineScoreView();

        // Pauses the app-wide player engine so its playback does not overlap this preview.
        KShareApplication.getInstance().getPlayerEngineInterface().pause();
        initTonging();
        return this.container;
    }

    /**
     * Needs mSongStudio and container already set. setDelayMode switches the control to adjusting
     * the vocal timing offset.
     */
    protected void initTonging() {
        tongingPopupWindow = new TongingControl(this, mSongStudio, this.container);
        tongingPopupWindow.setDelayMode();
    }

    /**
     * Starts hidden and is shown only when the MvEvent request finishes with an event other than
     * NULL and the mix is not a hechang work. If the layout has no such view, nothing is
     * requested.
     */
    private void initMvEvent() {
        final View tv_mv_event = _findViewById(R.id.tv_mv_event);
        if (tv_mv_event == null) {
            return;
        }
        tv_mv_event.setVisibility(View.GONE);
        final MvEvent mvEvent = new MvEvent();
        mvEvent.getEvent();
        mvEvent.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj obj) {
                if (mvEvent.mEvent != MvEvent.Event.NULL && mixedSong != null && !mixedSong.is_hechang) {
                    tv_mv_event.setVisibility(View.VISIBLE);
                }
            }

        });

    }

    /**
     * Does nothing without mixedSong or lsv. The seek callback turns the tapped lyric time from ms
     * into a byte offset, puts it on the seekbar, and reuses onStopTrackingTouch so taps and drags
     * seek the same way.
     */
    private void initLineScoreView() {
        if (mixedSong == null) {
            return;
        }
        if (lsv == null) {
            return;
        }
        lsv.setSeekToCallBack(new LyricRender.SeekToCallback() {
            @Override
            public void seekTo(long milliseconds) {
                ULog.d(TAG, "seekTo:" + milliseconds);
                long bytePosByMills = mSongStudio.getBytePosByMills((int) milliseconds);
                ULog.d(TAG, "seekTo(getBytePosByMills):" + bytePosByMills);
                mSeekbar.setProgress((int) bytePosByMills);
                RecordMakeFragment.this.onStopTrackingTouch(mSeekbar);
            }
        });
        // saveEigen is only reached here, so the invite eigen file is made only when a line-score
        // view exists.
        saveEigen();
        lsv.setSentenceScore(mixedSong.sentenceScore);
        initLSV();
        // The record length is converted from bytes to ms so the score view and the audio use one
        // time scale.
        lsv.setRecordTime((int) mSongStudio.getMillsByByte(mSongStudio.getRecordRosLength()));
    }

    protected void initLSV() {
        if (lsv == null)
            return;
        lsv.init(this, mixedSong, container, musicControllerContainer);
    }

    /**
     * False when there is no score view, so back handling and the segment button treat it as
     * closed.
     */
    public boolean isLineScoreShowing() {
        if (lsv == null) {
            return false;
        }
        return lsv.isShowing();
    }

    /**
     * The scroll view and the score detail swap visibility; hideLineScore undoes this.
     */
    public void showLineScore() {
        if (scroll_view != null) {
            scroll_view.setVisibility(View.GONE);
        }
        if (lsv == null) {
            return;
        }
        lsv.showScoreDetailView();
    }

    public void hideLineScore() {
        if (scroll_view != null) {
            scroll_view.setVisibility(View.VISIBLE);
        }
        if (lsv == null) {
            return;
        }
        lsv.hideScoreDetailView();
    }

    /**
     * Latest positive record length in ms. onTrackProgress updates it and keeps the old value when
     * the studio reports 0. Used by the pre-save task, the climax check and recordDuration.
     */
    public long totalTime;

    /**
     * Builds and starts the SongStudio preview and hooks the lyrics to it. It needs the views from
     * initView, and it finishes the activity when either song is missing.
     */
    protected void initDataFromIntent() {
        if (mSong == null || mixedSong == null) {
            getActivity().finish();
            return;
        }
        Song cloneSong = mixedSong;
        // For a VideoHeMissVideo mix the studio gets a clone whose fileURL is the audio URL, so
        // preview plays the audio track. If cloning throws, the original object is used.
        if (mixedSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
            try {
                cloneSong = (Song) mixedSong.clone();
                try {
                    cloneSong.fileURL = cloneSong.audioFileURL;
                } catch (Exception e) {
                }
            } catch (Exception e) {
                cloneSong = mixedSong;
            }
        }
        ULog.out("cloneSong:" + cloneSong);
        mSongStudio = new SongStudio(cloneSong, getRecordFilePath(), false, mDescription);
        ULog.d(TAG, "syncTime: " + mDelayTime);
        // The studio starts with a delay of 0; mDelayTime is only logged here.
        mSongStudio.setInitDelayTime(0);// 设置延时时间
        ULog.d(TAG, "syncTime: " + mDelayTime);
        mSongStudio.setPitch(mPitch);
        if (mLyricView != null) {
            mLyricView.mStartTime = mixedSong.cut_start_time;
            mLyricView.mEndTime = mixedSong.cut_end_time;
        }

        // For a cut from a chosen start line, only the cut window plays. For instance, with an
        // OFFSET_TIME of 3000 ms and a cut of 30000–60000 ms, the slice is 27.0 s to 60.0 s, and
        // the start delay is 3000 minus lyricSeekTime.
        if (mixedSong.startLine >= 0 && !mixedSong.isHeSheng) {
            ULog.out("setSlice.start:" + (mixedSong.cut_start_time - KShareApplication.OFFSET_TIME) / 1000f);
            ULog.out("setSlice.end:" + mixedSong.cut_end_time / 1000f);
            ULog.out("setSlice.OFFSET_TIME:" + KShareApplication.OFFSET_TIME);
            ULog.out("setSlice.lyricSeekTime:" + mixedSong.lyricSeekTime);

            mSongStudio.setSlice(true, (mixedSong.cut_start_time - KShareApplication.OFFSET_TIME) / 1000f,
                    mixedSong.cut_end_time / 1000f);
            mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mixedSong.lyricSeekTime);
        }
        mRecordSongName.setText(mSong.name);

        ULog.d(TAG, "mSong.fileURL = " + mSong.fileURL);
        // Original-vocal playback is turned on only when both is_shichang and is_orig are set.
        if (is_shichang && is_orig) {
            mSongStudio.useOrig(true);
        }
        mSongStudio.preview();

        // Called straight after preview so the seekbar maximum matches the record length in bytes
        // before the loop starts moving progress.
        this.onTrackChanged(null);
        mSongTime = String.valueOf(mSongStudio.getMillsByByte(mSongStudio.getRecordRosLength()));
        // Removing first keeps a single update loop running if this method runs again.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);
        if (lsv != null) {
            // Lets LyricController follow lyric loads when the score view exists, so the full
            // lyric view gets the sentences.
            LyricManager.getInstance().addListener(LyricController.getInstance());
        }
        this.bindLyricRender();

        // Sets up the image loader if it is not ready yet, so the cover chosen in onActivityResult
        // can be loaded.
        if (!ImageLoaderUtil.getInstance().isInited()) {
            ImageLoaderConfiguration config = ImageUtil.getScreenDipConfig();
            ImageLoaderUtil.getInstance().init(config);
        }
        if (mLyricView != null) {
            mLyricView.resetLyci(mixedSong.cut_start_time, mixedSong.cut_end_time);
        }

        if (lsv != null) {
            // One-shot listener. It waits for a lyric with sentences, removes itself, and then
            // decides whether the segment button shows. Local songs, hesheng works and
            // replacements the song does not support never get it; otherwise it depends on the
            // privacy agreement.
            LyricManager.getInstance().addListener(new OnLyricChangeListener() {
                @Override
                public void onLyricChangge(Lyric lri) {
                    View btn_pianduan = null;
                    // Returns before removing itself, so the listener stays registered until a
                    // lyric with sentences arrives.
                    if ((lri == null ? null : lri.getSentences()) == null) {
                        return;
                    }
                    LyricManager.getInstance().removeListener(this);
                    ULog.d(TAG, "onLyricChangge  song:" + mixedSong);
                    if (mSong.isLocal || mixedSong.isHeSheng || mixedSong.isHeShengZuoPing
                            || (replace_seg != null && !replace_seg.new_song && !Song.supportReplaceSeg(mSong, false))) {
                        return;
                    }
                    if (hasPrivacyAgreemennt()) {
                        RecordMakeFragment.this.btn_pianduan.setVisibility(View.VISIBLE);
                        RecordMakeFragment.this.btn_pianduan.setOnClickListener(RecordMakeFragment.this);
                    }
                    // When neither add video nor the score label is visible, the segment button's
                    // left margin is cleared so it takes their place.
                    if (RecordMakeFragment.this.tv_addvideo.getVisibility() != View.VISIBLE
                            && RecordMakeFragment.this.tv_score != null
                            && RecordMakeFragment.this.tv_score.getVisibility() != View.VISIBLE) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) RecordMakeFragment.this.btn_pianduan
                                .getLayoutParams();
                        layoutParams.leftMargin = 0;
                    }
                    // The score view has its own segment button. It copies the visibility of the
                    // top button and shares this fragment's click handler.
                    if (lsv != null) {
                        btn_pianduan = lsv.findViewById(R.id.btn_pianduan);
                    }
                    if (btn_pianduan == null) {
                        return;
                    }
                    if (RecordMakeFragment.this.btn_pianduan.getVisibility() == View.VISIBLE) {
                        btn_pianduan.setVisibility(View.VISIBLE);
                        btn_pianduan.setOnClickListener(RecordMakeFragment.this);
                    } else {
                        btn_pianduan.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * A temporarily saved song keeps its own PCM path. Any other take uses the shared default
     * path, which saveMp4Info later moves aside under the song uuid.
     */
    protected String getRecordFilePath() {
        if (mSong.istmpsaved) {
            return mSong.getPreSaveRecordPcmPath();
        } else {
            return BaseSongStudio.RecordFilePath;
        }
    }

    /**
     * Same choice as getRecordFilePath, for the accompaniment PCM.
     */
    protected String getSongPcmFilePath() {
        if (mSong.istmpsaved) {
            return mSong.getPreSaveSongPcmPath();
        } else {
            return BaseSongStudio.songPcmFilePath;
        }
    }

    /**
     * Runs before initDataFromIntent, so it only sets views from the song flags and attaches
     * listeners. It also creates the save dialog that renameRecordFile shows.
     */
    protected void initView(ViewGroup fragmentView) {
        if (mixedSong != null) {
            // The score label appears only for pitched, non-hesheng, non-shichang mixes. It shows
            // the integer score, e.g. 87.6 shows as 87.
            if (!is_shichang && mixedSong.hasPitch && !mixedSong.isHeSheng) {
                if (tv_score != null) {
                    tv_score.setVisibility(View.VISIBLE);
                }
                if (tv_score != null) {
                    tv_score.setText((int) mixedSong.score + "分");
                }
                if (tv_score != null && replace_seg == null) {
                    // Posting waits until the view is laid out before the automatic click opens
                    // the score dialog. The activity check skips it if the fragment was detached
                    // in the meantime.
                    tv_score.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null)
                                return;
                            if (RecordMakeFragment.this.tv_score != null) {
                                RecordMakeFragment.this.tv_score.performClick();
                            }
                        }
                    });
                }
            } else {
                if (tv_score != null) {
                    tv_score.setVisibility(View.GONE);
                }
                // With no score label, the add-video label's margins are set to zero.
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) tv_addvideo
                        .getLayoutParams(); // 取控件当前的布局参数
                linearParams.setMargins(0, 0, 0, 0);// 控件的左、上、右、下边距
                tv_addvideo.setLayoutParams(linearParams);
            }
        }

        if (mixedSong != null) {
            // For a VideoHeMissVideo mix the upload button is relabelled as add video, and
            // oneKeyShare sends this type to the add-video flow.
            if (mixedSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
                tv_addvideo.setVisibility(View.GONE);
                record_btn_upload.setText(R.string.record_add_video);
                record_btn_upload.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bb_addvideo_icon, 0, 0);
            }
            if (mixedSong.is_hechang || isChild() || !hasPrivacyAgreemennt()) {
                tv_addvideo.setVisibility(View.GONE);
            }
            if (mixedSong.getMediaType() == WeiBo.MediaType.Video && mixedSong.isHeSheng) {
                tv_addvideo.setText("替换视频");
            }
            // Runs after tv_addvideo's visibility is settled, because the guide only shows when
            // that label is visible.
            showARecordGuidView(true);
            if (iv_cover != null) {
                ImageUtil.setImage(this, iv_cover, mSong.singer_pic);
            }
        }

        this._findViewById(R.id.header_btn_back).setOnClickListener(this);

        // Looked up only when ButterKnife did not bind it; its background is then made fully
        // transparent.
        if (toning_linearlayout == null) {
            toning_linearlayout = _findViewById(R.id.toning_linearlayout);
            if (toning_linearlayout != null) {
                toning_linearlayout.setBackgroundColor(0x00000000);
            }
        }

        mRecordSongName = (TextView) _findViewById(R.id.header_tv_subject);
        mRecordSongName.setVisibility(View.VISIBLE);
        mTimerTextEscaped = (TextView) _findViewById(R.id.record_time_escaped_text);
        mTimerTextLeft = (TextView) _findViewById(R.id.seekbar_text);

        mSaveBtn = _findViewById(R.id.record_btn_save);
        mSaveBtn.setOnClickListener(this);
        mUploadBtn = _findViewById(R.id.record_btn_upload);
        mUploadBtn.setOnClickListener(this);
        mRerecordBtn = _findViewById(R.id.record_btn_rerecord);
        mRerecordBtn.setOnClickListener(this);

        mLyricView = (OneLineLyricView) _findViewById(R.id.recordmusic_lyricsview_lyric);// 歌词
        mSeekbar = (SeekBar) _findViewById(R.id.record_progressbar);
        mSeekbar.setOnSeekBarChangeListener(this);

        mPlayBtn = (ImageView) this._findViewById(R.id.playmusic_imgbtn_pauseorplay);
        mPlayBtn.setOnClickListener(this);

        if (tv_score != null) {
            tv_score.setOnClickListener(this);
        }

        if (iv_cover != null) {
            iv_cover.setOnClickListener(this);
        }
        tv_report.setOnClickListener(this);
        tv_addvideo.setOnClickListener(this);
        // The dialog cannot be cancelled, and keylistener consumes the first back press, so back
        // cannot close it while saving.
        dialog = new RoundProgressDialog(getActivity());
        dialog.setOnKeyListener(keylistener);
        dialog.setCancelable(false);

        if (is_shichang) {
            record_btn_upload.setText("保存调音");
            mSaveBtn.setVisibility(View.INVISIBLE);
            this._findViewById(R.id.record_player_layout).setVisibility(View.GONE);
        }
        
        // Child mode or no privacy agreement hides the upload button but keeps its space.
        if (isChild() || !hasPrivacyAgreemennt()) {
            record_btn_upload.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true if a tip was removed and false if none was showing, so a caller can use it to
     * consume a back press.
     */
    public boolean disAudioSeekTips() {
        if (this.shichang_tip == null)
            return false;
        shichang_tip.setVisibility(View.GONE);
        this.container.removeView(shichang_tip);
        shichang_tip = null;
        return true;
    }

    /**
     * Passed to GuideView as its size for the add-video hint.
     */
    private final static int ADD_VIDEO_ALERT_WEIGHT = 400;

    /**
     * 如果是活动(比赛)显示录音引导界面
     * 
     * @param isAnimation
     *            引导界面是否要动画效果
     */
    private void showARecordGuidView(boolean isAnimation) {
        if (getActivity() == null) {
            return;
        }
        if (rl_info == null) {
            return;
        }
        if (tv_addvideo.getVisibility() != View.VISIBLE) {
            return; // 如果隐藏了添加视频则不显示
        }
        if (!(getActivity() instanceof RecordFragmentActivity)) {
            return; // 不是录音界面则不显示
        }
        // Shown only for a RecordFragmentActivity whose ARecordBean reports a contest.
        RecordFragmentActivity activity = (RecordFragmentActivity) getActivity();
        ARecordBean aRecordBean = activity.getARecordBean();
        if (aRecordBean == null) {
            return;
        }
        if (!aRecordBean.iSAmovie()) {
            return; // 不是比赛就不显示
        }

        // Covers the container and removes itself on a tap. Each time rl_info is laid out it is
        // moved to rl_info's window position, with the score label's visibility passed on for
        // placement.
        final GuideView guideView = new GuideView(getActivity(), isAnimation, ADD_VIDEO_ALERT_WEIGHT);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        guideView.findViewById(R.id.rootView).setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                container.removeView(guideView);
            }
        });
        rl_info.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                if (guideView != null) {
                    int[] location = new int[2];
                    rl_info.getLocationInWindow(location);
                    guideView.setLocation(location, tv_score.getVisibility() == View.VISIBLE);
                    ULog.d("RecordMakeFragment", "location[0]:" + location[0] + "  location[1]:" + location[1]);
                }
            }
        });
        container.addView(guideView, params);
    }

    /**
     * Opened when a pitched solo scores 0. Selection id 102 presses the rerecord button; any other
     * choice or a cancel leaves the take as it is.
     */
    private void showRetry(final int var) {
        MMAlert.showMyAlertDialog(getActivity(), "提示", "分数太低了,重唱一次吧!",
                R.string.rerecord_item, R.string.cancel, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int which) {
                        if (which == 102) {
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
     * Progress only goes up: if the dialog shows 40 and 35 arrives, it stays at 40.
     */
    protected void setSaveProgress(int pro) {
        if (dialog != null) {
            if (dialog.getProgress() < pro) {
                dialog.setProgress(pro);
            }
        }
    }

    /**
     * Switches the dialog to the success state. A positive delay posts afterSave that many ms
     * later; zero runs it now. The update loop and the finish listener can both arrive here, and
     * afterSave's isSaved check keeps only the first.
     */
    protected void setSaveSuccess(long delay) {
        ULog.d(TAG, "setSaveSuccess");
        if (dialog != null) {
            dialog.setTips(getResources().getString(R.string.save_success));
            dialog.setStatusImageResource(R.drawable.savesong_success);
        }
        if (delay > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterSave();
                }
            }, delay);
        } else {
            afterSave();
        }
    }

    /**
     * Time the Saving status was first seen, so a save stuck at 0% can be caught.
     */
    private long startSaveTime = 0;

    /**
     * Resets the stall timer so the next save measures from a fresh start.
     */
    private void setSaveFail() {
        startSaveTime = 0;
        if (dialog != null) {
            dialog.setTips("保存失败");
            dialog.setStatusImageResource(R.drawable.savesong_fail);
        }
    }

    /**
     * Runs every DELAY_TIME ms until onDestroy removes it or a save finishes. While the user
     * drags, it only reschedules, so the thumb is not pulled back.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mIsSeeking) {
                if (mHandler != null) {
                    mHandler.postDelayed(this, DELAY_TIME);
                }
                return;
            }
            if (mSongStudio != null) {
                long position = 0;
                long len = 0;
                if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving) {
                    if (startSaveTime == 0) {
                        startSaveTime = System.currentTimeMillis();
                    }
                    // Save progress is pointer over length, as a percentage.
                    position = mSongStudio.getRecordRosPointer();
                    len = mSongStudio.getRecordRosLength();
                    if (len == 0)
                        len = 1000;
                    // With the pointer at 2500000 of 5000000 bytes this gives 50. A length of 0 is
                    // replaced by 1000 so the division cannot fail.
                    int pro = (int) (100 * position / len);
                    setSaveProgress(pro);
                    // At 100% the loop returns without posting itself again, so updates stop and
                    // afterSave runs 2 s later.
                    if (pro >= 100) {
                        setSaveSuccess(2 * 1000);
                        return;
                    } else if (pro == 0 && System.currentTimeMillis() - startSaveTime > 10 * 1000) {
                        setSaveSuccess(2 * 1000);
                        return;
                    }
                } else {
                    position = mSongStudio.getRecordRosPointer();
                    len = mSongStudio.getRecordRosLength();
                }

                ULog.d(TAG, "position:" + position + "  length:" + len);
                // Converts the byte pointer to ms so the lyric and timers work in time, not bytes.
                long millsByByte = mSongStudio.getMillsByByte(position);
                RecordMakeFragment.this.onTrackProgress((int) millsByByte);
                if (mSongStudio.isPlaying()) {
                    if (!mSongStudio.isSeeking()) {
                        long cur_time = System.currentTimeMillis();
                        // Skips the update within 200 ms of a user seek, so the older pointer does
                        // not snap the thumb back.
                        if (cur_time - callSeekBeginTime > 200) {
                            mSeekbar.setProgress((int) position);
                        }
                    }
                    // The end is detected within 60 bytes, because the pointer may not land
                    // exactly on the length.
                    if (Math.abs(len - position) < 60) {// 播放完毕
                        playComplete();
                    }
                }
            }
            if (mHandler != null) {
                mHandler.postDelayed(this, DELAY_TIME);
            }
        }
    };
    /**
     * mIsSeeking is true from touch start to release. callSeekBeginTime is when the last seek was
     * issued.
     */
    boolean mIsSeeking = false;
    long callSeekBeginTime = 0;

    /**
     * Time of the last accepted play or pause click, used to ignore taps within 1 s.
     */
    private long play_clicktime = 0;

    /**
     * Returns true for the first back key event, so the framework does not dismiss the progress
     * dialog with it.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent keyevent) {
            return keyCode == KeyEvent.KEYCODE_BACK && keyevent.getRepeatCount() == 0;
        }
    };

    protected ImageView mPlayBtn;

    /**
     * Read by initDataFromIntent, together with is_shichang, to choose original-vocal playback.
     */
    public boolean is_orig = false;
    /**
     * Public score achievement field; this class only declares it.
     */
    public GLScoreView.ScoreListener.Achievement achievement;

    public void stopUpdateLyric() {
        stopUpdateLyric = true;
    }

    /**
     * The timestamp is set before the seek so the update loop's 200 ms window covers it.
     * mIsSeeking is cleared last.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        callSeekBeginTime = System.currentTimeMillis();
        songStudioSeek(seekbar.getProgress());
        mIsSeeking = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        ULog.d(TAG, "onStartTrackingTouch: " + seekbar.getProgress());
        mIsSeeking = true; // 设置正在拖动seekbar，抑制自动更新seekbar的progress
    }

    @Override
    public void onTrackChanged(WeiBo current) {
        setSeekbarMax();
    }

    @Override
    public void onTrackBuffering(int percent) {
        ULog.out("onTrackBuffering");
    }

    @Override
    public void onTrackStop() {
        ULog.out("onTrackStop");
    }

    @Override
    public boolean onTrackStart() {
        ULog.out("onTrackStart");
        return true;
    }

    @Override
    public void onTrackPause() {
        ULog.out("onTrackPause");
    }

    /**
     * position is in ms. With a cut, the lyric time is cut_start_time + position − lyricSeekTime,
     * held at cut_start_time while position < lyricSeekTime. E.g. cut start 60000, lyricSeekTime
     * 3000: position 5000 gives 62000, and position 1000 gives 60000.
     */
    @Override
    public void onTrackProgress(int position) {
        if (stopUpdateLyric)
            return;
        long totalMsTime = mSongStudio.getMillsByByte(mSongStudio.getRecordRosLength());// 录音总长度
        totalTime = totalMsTime > 0 ? totalMsTime : totalTime;
        if (mSongStudio.isPlaying()) {
            if (mixedSong.cut_end_time > 0) {
                long t = position - mixedSong.lyricSeekTime;
                if (t < 0) {
                    LyricController.getInstance().updateByTime(mixedSong.cut_start_time);
                } else {
                    LyricController.getInstance().updateByTime(mixedSong.cut_start_time + position
                            - mixedSong.lyricSeekTime);
                }
            } else {
                LyricController.getInstance().updateByTime(position);
            }
        }

        // The seekbar label shows the current position and the other label the total length.
        this.mTimerTextLeft.setText(UIUtil.getInstance().toTime(position));
        this.mTimerTextEscaped.setText(UIUtil.getInstance().toTime(totalTime));

        if (mSongStudio.isPlaying()) {
            // Tag 1 marks the playing image. Checking it avoids setting the same drawable on every
            // tick.
            if (mPlayBtn.getTag() == null || Integer.parseInt(mPlayBtn.getTag().toString()) != 1) {
                mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
                mPlayBtn.setTag(1);
            }
        }
    }

    @Override
    public void onTrackStreamError() {
        Toaster.showLong(getActivity(), "流错误");
    }

    @Override
    public void onVideoSizeChange(int width, int height) {

    }

    @Override
    public void onTrackPlay() {
        ULog.out("onTrackPlay");
    }

    /**
     * The seekbar works in bytes of the recording. Nothing changes while the length is still 0.
     */
    private void setSeekbarMax() {
        if (mSongStudio.getRecordRosLength() > 0) {
            mSeekbar.setMax((int) mSongStudio.getRecordRosLength());
            mSeekbar.setProgress(0);
        }
    }

    /**
     * Pushes the lyric that is already loaded to the controller and places it at the song's cut
     * start before playback moves it.
     */
    private void bindLyricRender() {
        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
        LyricController.getInstance().updateByTime(mSong.cut_start_time);
    }

    // Fragment不能直接使用findViewById()，在根布局中查找
    protected View _findViewById(int id) {
        // Returns null before the view is inflated or if the id is missing, so callers must handle
        // null.
        if (container == null) {
            return null;
        }
        return container.findViewById(id);
    }

    /**
     * Taps within 1000 ms of the last accepted one are ignored, so quick double taps cannot start
     * and stop playback at once.
     */
    private void onPause_and_playClicked() {
        ULog.d(ThemeManager.TAG, "play btn click " + System.currentTimeMillis());
        long cti = System.currentTimeMillis();
        if (cti - play_clicktime <= 1000) {
            return;
        }
        play_clicktime = cti;

        if (mSongStudio != null) {
            if (mSongStudio.isPlaying()) {
                songstudioPause();
            } else {
                songstudioPlay();
            }
        }

    }

    /**
     * Routes every button to its flow. Save, upload and add video can stop early at the low-score
     * retry or a naming dialog before they reach renameRecordFile, oneKeyShare or
     * renameRecordFile2.
     */
    @Override
    public void onClick(View sender) {
        switch (sender.getId()) {
            case R.id.header_btn_back:
                backClick();
                break;
            case R.id.record_btn_save:
                RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_adjust", "save", "begin"));
                SongLog.on_song_save(mixedSong.bzid);
                // A pitched solo scoring 0 is sent to retry instead of being saved. Invite,
                // hechang and hesheng mixes skip this check.
                if (!mixedSong.is_invite && !mixedSong.is_hechang && !mixedSong.isHeSheng && mixedSong.hasPitch
                        && mixedSong.score == 0) {
                    showRetry(BTN_SAVE);
                    return;
                }
                // The vocal and music level labels from the tuning panel are stored in the song's
                // parameters and statistics log; an existing log is kept.
                mixedSong.paramRenSheng = ((TextView) _findViewById(R.id.audio_process_rensheng_num)).getText()
                        .toString();
                if (TextUtils.isEmpty(mixedSong.singinglog)) {
                    mixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(
                            mixedSong.paramRenSheng,
                            ((TextView) _findViewById(R.id.audio_process_music_num)).getText().toString());
                }
                ULog.d("调试清唱耳返", " 保存  name:" + mSong.name + " singer:" + mSong.singer);
                // Solo and local songs get a name first unless needQinChangName returns false. A
                // blank name falls back to the source name or the solo default.
                if (mSong.isQingChang() || mSong.isLocal) {
                    if (!needQinChangName()) {
                        mixedSong.name = mSong.name;
                        shareTypeName = "";
                        isSaveClick = true;
                        renameRecordFile();
                        return;
                    }
                    final View edit = getActivity().getLayoutInflater().inflate(R.layout.dialog_editview, null);
                    // Names are limited to 40 characters.
                    InputFilter filters[] = new InputFilter[] {
                            new InputFilter.LengthFilter(40)
                    };
                    final EditText nameEdit = (EditText) edit.findViewById(R.id.dialog_edittext);
                    nameEdit.setText(mSong.isLocal ? mSong.name : "清唱");
                    nameEdit.setSelection(nameEdit.getText().toString().length());
                    nameEdit.setFilters(filters);
                    KShareUtil.showSoftInput(getActivity());
                    String title = mSong.isLocal ? "为你的本地伴奏起个名字吧" : "为你的清唱起个名字吧";
                    MMAlert.showViewDialog(getActivity(), title, edit, R.string.save, R.string.cancel,
                            new MMAlert.OnAlertSelectId() {

                                @Override
                                public void onClick(int whichButton) {
                                    // Selection 102 accepts the name and starts the save; 101 only
                                    // hides the keyboard.
                                    if (whichButton == 102) {
                                        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                                            mixedSong.name = mSong.isLocal ? mSong.name : "清唱";
                                        } else {
                                            mixedSong.name = nameEdit.getText().toString();
                                        }
                                        KShareUtil.hideSoftInputFromWindow(getActivity(), edit);
                                        shareTypeName = "";
                                        isSaveClick = true;
                                        renameRecordFile();
                                    } else if (whichButton == 101) {
                                        KShareUtil.hideSoftInputFromWindow(getActivity(), edit);
                                    }
                                }
                            });
                } else {
                    shareTypeName = "";
                    isSaveClick = true;
                    renameRecordFile();
                }

                break;
            case R.id.record_btn_upload:
                if (!canDoUpload()) {
                    return;
                }
                judge();
                break;
            case R.id.record_btn_rerecord:
                // A temporarily saved take looks up its downloaded song by bzid. If there is none,
                // it refreshes one from the server and reRecord runs when the request finishes.
                if (mSong.istmpsaved) {
                    Song song = Channel.getDownloadSongBybzid(mSong.bzid);
                    if (song == null) {
                        song = new Song();
                        song.uid = mSong.bzid;
                        song.bzid = mSong.bzid;
                        song.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(RequestObj request) {
                                super.onRequestFinished(request);
                                ULog.out("downloadSongBybzid:" + request);
                                Song song = (Song) request;
                                reRecord(song);
                            }
                        });
                        song.refresh();
                        return;
                    }
                    reRecord(song);
                } else {
                    // For a segment replacement outside RecordMakeFragment2, the replace flow
                    // restarts through ChoosePianDuanDialog. When it is not a new song, the
                    // activity finishes first.
                    if (!(this instanceof RecordMakeFragment2) && replace_seg != null) {
                        if (!replace_seg.new_song) {
                            getActivity().finish();
                        }
                        ChoosePianDuanDialog.doReplaceSeg(replace_seg.new_song, mSong, mixedSong, replace_seg,
                                null, getActivity());
                        return;
                    }
                    reRecord(mSong);
                }

                break;
            case R.id.tv_report:
                ReportUtils.ReportProblem(getActivity(), mSong);
                break;
            case R.id.playmusic_imgbtn_pauseorplay:
                onPause_and_playClicked();
                break;
            case R.id.iv_cover:
                createUploadDialog();
                break;
            case R.id.tv_addvideo:
                addVideo0();
                break;
            case R.id.tv_score:
                showScoreDialog(sender);
                break;
            case R.id.btn_pianduan:

                // Sentences come from the single-line lyric view if there is one, otherwise from
                // the score view's full lyric. The score view is closed before the dialog opens.
                OneLineLyricView view = this.mLyricView;
                List<LyricHelper.LyricSentence> sentences = null;
                if (view == null) {
                    if (lsv != null && lsv.full_lyric_view != null) {
                        sentences = lsv.full_lyric_view.getAllRealSentences();
                    }
                } else {
                    sentences = view.getAllRealSentences();
                }
                if (this.isLineScoreShowing()) {
                    hideLineScore();
                }
                if (sentences == null) {
                    return;
                }
                // Both songs need a statistics log before the dialog, which gets both.
                if (TextUtils.isEmpty(mixedSong.singinglog)) {
                    mixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(
                            mixedSong.paramRenSheng,
                            ((TextView) _findViewById(R.id.audio_process_music_num)).getText().toString());
                }
                if (TextUtils.isEmpty(mSong.singinglog)) {
                    mSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(
                            mixedSong.paramRenSheng,
                            ((TextView) _findViewById(R.id.audio_process_music_num)).getText().toString());
                }
                ChoosePianDuanDialog dialog = new ChoosePianDuanDialog(getActivity(), mSong, mixedSong,
                        LyricManager.getInstance().getContent(), sentences, new ChoosePianDuanDialog.IPidanDuanPlayer() {
                            @Override
                            public void pause() {
                                songstudioPause();
                            }

                            // When stopped, play restarts the preview, or starts preview playback
                            // if the studio is not initialised. When already playing, it converts
                            // the time to bytes and seeks.
                            @Override
                            public void play(long time) {
                                if (!mSongStudio.isPlaying()) {
                                    if (mSongStudio.isInited()) {
                                        mSongStudio.preview();
                                    } else {
                                        mSongStudio.previewPlay();
                                    }
                                } else {
                                    int byte_value = (int) mSongStudio.getBytePosByMills((int) time);
                                    songStudioSeek(byte_value);
                                }
                            }

                            @Override
                            public long getDuration() {
                                return mSongStudio.getMillsByByte(mSongStudio.getRecordRosLength());
                            }
                        }, lsv.full_lyric_view.getmCurrentTime());

                onChoosePianDuan(dialog);
                dialog.show();
                break;
        }
    }

    /**
     * Hook: subclasses return false to skip the naming dialog and reuse the source song's name.
     */
    protected boolean needQinChangName() {
        return true;
    }

    /**
     * 
     * for find record name and order
     * 
     * @param pDialog
     */
    protected void onChoosePianDuan(ChoosePianDuanDialog pDialog) {

    }

    /**
     * Same checks and naming as save, but renameRecordFile2 does not save audio here. It hands the
     * mix and tuning state to the video selection screen.
     */
    private void addVideo0() {
        if (TextUtils.isEmpty(mixedSong.singinglog)) {
            mixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(
                    mixedSong.paramRenSheng,
                    ((TextView) _findViewById(R.id.audio_process_music_num)).getText().toString());
        }
        if (!mixedSong.is_invite && !mixedSong.is_hechang && !mixedSong.isHeSheng && mixedSong.hasPitch
                && mixedSong.score == 0) {
            showRetry(BTN_UPLOAD);
            return;
        }
        ULog.d("调试清唱耳返", "音频 添加视频  name:" + mSong.name + " singer:" + mSong.singer);
        isAddVideoClick = true;
        if (mSong.isQingChang() || mSong.isLocal) {
            if (needQinChangName()) {
                final View edit = getActivity().getLayoutInflater().inflate(R.layout.dialog_editview, null);
                InputFilter filters[] = new InputFilter[] {
                        new InputFilter.LengthFilter(40)
                };
                final EditText nameEdit = (EditText) edit.findViewById(R.id.dialog_edittext);
                nameEdit.setText(mSong.isLocal ? mSong.name : "清唱");
                nameEdit.setSelection(nameEdit.getText().toString().length());
                nameEdit.setFilters(filters);
                KShareUtil.showSoftInput(getActivity());

                String title = mSong.isLocal ? "为你的本地伴奏起个名字吧" : "为你的清唱起个名字吧";

                MMAlert.showViewDialog(getActivity(), title, edit, R.string.save, R.string.cancel,
                        new MMAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                if (whichButton == 102) {
                                    if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                                        mixedSong.name = mSong.isLocal ? mSong.name : "清唱";
                                    } else {
                                        mixedSong.name = nameEdit.getText().toString();
                                    }
                                    KShareUtil.hideSoftInputFromWindow(getActivity(), edit);
                                    isAddVideo = true;
                                    renameRecordFile2();
                                } else if (whichButton == 101) {
                                    KShareUtil.hideSoftInputFromWindow(getActivity(), edit);
                                }
                            }
                        });
            } else {
                mixedSong.name = mSong.name;
                isAddVideo = true;
                renameRecordFile2();
            }
        } else {
            isAddVideo = true;
            renameRecordFile2();
            // Only the non-solo path sends this click log to the server.
            String jsonurl = "{\"type\":\"click\",\"action\":\"addvideo\"}";
            ServerLog.info(jsonurl);
        }
    }

    /**
     * Like addVideo0, but it runs the full save. saveCompletedRun is stored first, so goShare runs
     * it instead of broadcasting the upload and opening the next screen.
     */
    protected void addVideo(Runnable saveCompletedRun) {
        if (TextUtils.isEmpty(mixedSong.singinglog)) {
            mixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(
                    mixedSong.paramRenSheng,
                    ((TextView) _findViewById(R.id.audio_process_music_num)).getText().toString());
        }
        if (!mixedSong.is_invite && !mixedSong.is_hechang && !mixedSong.isHeSheng && mixedSong.hasPitch
                && mixedSong.score == 0) {
            showRetry(BTN_UPLOAD);
            return;
        }
        ULog.d("调试清唱耳返", "音频 添加视频  name:" + mSong.name + " singer:" + mSong.singer);
        isAddVideoClick = true;
        this.saveCompletedRun = saveCompletedRun;
        if (mSong.isQingChang() || mSong.isLocal) {
            if (needQinChangName()) {
                final View edit = getActivity().getLayoutInflater().inflate(R.layout.dialog_editview, null);
                InputFilter filters[] = new InputFilter[] {
                        new InputFilter.LengthFilter(40)
                };
                final EditText nameEdit = (EditText) edit.findViewById(R.id.dialog_edittext);
                nameEdit.setText(mSong.isLocal ? mSong.name : "清唱");
                nameEdit.setSelection(nameEdit.getText().toString().length());
                nameEdit.setFilters(filters);
                KShareUtil.showSoftInput(getActivity());

                String title = mSong.isLocal ? "为你的本地伴奏起个名字吧" : "为你的清唱起个名字吧";

                MMAlert.showViewDialog(getActivity(), title, edit, R.string.save, R.string.cancel,
                        new MMAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                if (whichButton == 102) {
                                    if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                                        mixedSong.name = mSong.isLocal ? mSong.name : "清唱";
                                    } else {
                                        mixedSong.name = nameEdit.getText().toString();
                                    }
                                    KShareUtil.hideSoftInputFromWindow(getActivity(), edit);
                                    isAddVideo = true;
                                    renameRecordFile();
                                } else if (whichButton == 101) {
                                    KShareUtil.hideSoftInputFromWindow(getActivity(), edit);
                                }
                            }
                        });
            } else {
                mixedSong.name = mSong.name;
                isAddVideo = true;
                renameRecordFile();
            }
        } else {
            isAddVideo = true;
            renameRecordFile();
            String jsonurl = "{\"type\":\"click\",\"action\":\"addvideo\"}";
            ServerLog.info(jsonurl);
        }
    }

    /**
     * Not opened while the line-score detail is up. The dialog's line-score entry opens that
     * detail view.
     */
    protected void showScoreDialog(View anchorView) {
        ULog.d(TAG, "tv_score show");
        if (lsv != null && lsv.isShowing()) {
            return;
        }
        ScoreDialog dialog = new ScoreDialog(getActivity());
        dialog.setChildClickListener(new ScoreDialog.OnChildClickListener() {
            @Override
            public void onLineScoreClicked() {
                showLineScore();
            }
        });
        dialog.setOnCloseListener(new ScoreDialog.OnCloseListener() {
            @Override
            public void onClose() {
            }
        });
        dialog.show(anchorView, mixedSong);

    }

    /**
     * A temporarily saved take simply finishes; any other asks first through backClick(null).
     */
    public void backClick() {
        if (mSong.istmpsaved) {
            getActivity().finish();
        } else {
            backClick(null);
        }
    }

    /**
     * Order: shichang mode leaves right away, an open line-score detail is closed and consumes the
     * press, otherwise the give-up dialog is shown and doSomthing is passed to it.
     */
    public void backClick(Runnable doSomthing) {
        if (is_shichang) {
            Activity activity = this.getActivity();
            if (activity instanceof RecordFragmentActivity) {
                ((RecordFragmentActivity) activity).doFinishShiChang();
            } else {
                activity.finish();
            }
            return;
        }
        if (this.isLineScoreShowing()) {
            hideLineScore();
            return;
        }

        RecordFragmentActivity.giveUprecord(getActivity(), this,
                getActivity().getString(R.string.record_exit_alert_info), doSomthing);
    }

    /**
     * In a contest record, publishing first offers the activity tip; otherwise it publishes
     * directly.
     */
    protected void judge() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof RecordFragmentActivity) {
            // 是录音界面
            RecordFragmentActivity activity = (RecordFragmentActivity) getActivity();
            ARecordBean aRecordBean = activity.getARecordBean();
            if (aRecordBean == null || !aRecordBean.iSAmovie()) {
                onRecord_btn_upload();
            } else {
                showActivityTip();
            }
        } else {
            onRecord_btn_upload();
        }
    }

    /**
     * One choice goes to add video, the other publishes; the dialog is dismissed after either.
     */
    private void showActivityTip() {
        final ARecordAddMvTipDialog dialog = (ARecordAddMvTipDialog) ARecordAddMvTipDialog
                .createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setLayoutId(R.layout.dialog_activity_record_mv_tip).hideDefaultButton(true).show();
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
     * In shichang mode it records that shichang was tried and leaves. Otherwise it fills the
     * publish parameters, applies the low-score retry, names solo or local songs, and continues in
     * oneKeyShare.
     */
    public void onRecord_btn_upload() {
        if (is_shichang) {
            if (!PreferencesUtils.triedShiChang()) {
                PreferencesUtils.setTriedShiChang();
            }
            RecordMakeFragment.this.getActivity().finish();
            return;
        }
        if (!canDoUpload()) {
            return;
        }
        // A hesheng log is cleared so the line below rebuilds it from the current tuning labels.
        if (mixedSong.isHeSheng) {
            mixedSong.singinglog = null;
        }
        RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_adjust", "publish", "begin"));
        mixedSong.paramRenSheng = ((TextView) _findViewById(R.id.audio_process_rensheng_num)).getText().toString();
        if (TextUtils.isEmpty(mixedSong.singinglog)) {
            mixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(
                    mixedSong.paramRenSheng,
                    ((TextView) _findViewById(R.id.audio_process_music_num)).getText().toString());
        }
        if (TextUtils.isEmpty(mixedSong.beautyEffectParams)) {
            mixedSong.beautyEffectParams = RecordSongStatisticUtil.getInstance().getParamRecordBeauty();
        }

        ULog.d("调试清唱耳返", " 上传  name:" + mSong.name + " singer:" + mSong.singer);
        if (!mixedSong.is_invite && !mixedSong.is_hechang && !mixedSong.isHeSheng && mixedSong.hasPitch
                && mixedSong.score == 0) {
            showRetry(BTN_UPLOAD);
            return;
        }
        if (mSong.isQingChang() || mSong.isLocal) {
            if (needQinChangName()) {
                final View edit = getActivity().getLayoutInflater().inflate(R.layout.dialog_editview, null);
                InputFilter filters[] = new InputFilter[] {
                        new InputFilter.LengthFilter(40)
                };
                final EditText nameEdit = (EditText) edit.findViewById(R.id.dialog_edittext);
                nameEdit.setText(mSong.isLocal ? mSong.name : "清唱");
                nameEdit.setSelection(nameEdit.getText().toString().length());
                nameEdit.setFilters(filters);
                KShareUtil.showSoftInput(getActivity());
                String title = mSong.isLocal ? "为你的本地伴奏起个名字吧" : "为你的清唱起个名字吧";
                MMAlert.showViewDialog(getActivity(), title, edit, R.string.save, R.string.cancel,
                        new MMAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                if (whichButton == 102) {
                                    if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                                        mixedSong.name = mSong.isLocal ? mSong.name : "清唱";
                                    } else {
                                        mixedSong.name = nameEdit.getText().toString();
                                    }
                                    KShareUtil.hideSoftInputFromWindow(getActivity(), edit);
                                    oneKeyShare();
                                } else if (whichButton == 101) {
                                    KShareUtil.hideSoftInputFromWindow(getActivity(), edit);
                                }
                            }
                        });

            } else {
                mixedSong.name = mSong.name;
                oneKeyShare();
            }
        } else {
            oneKeyShare();
        }
    }

    /**
     * VideoHeMissVideo mixes need video before publishing, so they go to add video. Anonymous
     * users stop at the login step. Otherwise the chosen share platform is stored in shareTypeName
     * before the save, and goShare sends it to the send screen.
     */
    private void oneKeyShare() {
        if (mixedSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
            tv_addvideo.performClick();
        } else {
            if (KShareUtil.processAnonymous(getActivity())) {
                LoginRecoder.on_song_publish(getActivity(), false);
                return;
            }
            LoginRecoder.on_song_publish(getActivity(), true);
            OnekeyShare oks = new OnekeyShare(mixedSong, getActivity(), null, false);
            oks.setShowTitle(false);
            oks.setShareTypeOnClickListener(new OnekeyShare.ShareTypeOnClickListener() {

                @Override
                public void onClick(Platform platform, String result) {
                    shareTypeName = result;
                    renameRecordFile();
                    SongLog.on_song_upload(mixedSong.bzid);
                }
            });
            oks.show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
    }

    /**
     * Selection id 102 continues; any other selection logs that rerecord was declined. The finish
     * listener is removed first, so a save in progress cannot trigger afterSave once recording
     * starts again.
     */
    private void reRecord(final Song song) {
        int alertID = R.string.rerecord_alert_info;
        if (isAddVideo && !is_shichang) {
            alertID = R.string.rerecord_alert_info_addvideo;
        }
        MMAlert.showMyAlertDialog(getActivity(), getActivity().getString(R.string.alert), getString(alertID),
                R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int selectId) {
                        if (selectId != 102) {
                            RecordRecoder.on_studio_rerecord(getContext(), false, false);
                            return;
                        }
                        mSongStudio.setOnFinishListener(null);
                        if (getActivity() instanceof RecordFragmentActivity) {
                            BaseRecordFragment fragment = null;
                            // The RecordMusicFragment2 variant is used in shichang mode or with
                            // the newer face effect; only that variant is told about shichang.
                            if (!is_shichang && !VideoUtils.isUseNewFaceU()) {
                                fragment = new RecordMusicFragment(mSong, mixedSong, true);
                            } else {
                                fragment = new RecordMusicFragment2(mSong, mixedSong, true);
                            }
                            ULog.out("reRecord:" + mSong);
                            ULog.out("reRecord:" + mixedSong);
                            if (fragment instanceof RecordMusicFragment2) {
                                ((RecordMusicFragment2) fragment).is_shichang = is_shichang;
                            }
                            KShareUtil.push(getActivity(), fragment, R.id.hot_frag);
                            RecordRecoder.on_studio_rerecord(getContext(), false, true);
                        } else if (getActivity() instanceof CommentFragmentActivity) {
                            // When the host is a comment screen, a fresh record activity is
                            // launched with the passed song and this one finishes.
                            RecordFragmentActivity.launch(getActivity(), song, true, false);
                            getActivity().finish();
                        }

                    }
                });
    }

    /**
     * List index 0 opens the gallery and 1 opens the camera. Any other index does nothing.
     */
    private void createUploadDialog() {
        MMAlert.showAlertListView(getActivity(), getString(R.string.set_cover),
                getResources().getStringArray(R.array.alert_upload_pic_item), null, true,
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                CameraUtil.gotoSysPic(RecordMakeFragment.this);
                                break;
                            case 1:
                                selectCameraPic();
                                return;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * cameraFile is the target of the camera shot. scrolFile is the chosen cover, which
     * saveBaseInfo uploads as uploadCoverImg.
     */
    private File cameraFile, scrolFile;

    public void selectCameraPic() {
        cameraFile = CameraUtil.gotoSysCamera(this);
    }

    /**
     * Any request code other than 4 goes to CameraUtil, and a returned file becomes the cover.
     * Code 4 loads that cover into iv_cover, but only on RESULT_OK and when the file is not empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 4) {
            File temp = CameraUtil.onActivityResult(requestCode, resultCode, intent, cameraFile, this);
            if (temp != null) {
                scrolFile = temp;
            }
            return;
        }
        if (scrolFile == null || scrolFile.length() <= 0) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            ImageLoaderUtil.getInstance().loadImage("file://" + scrolFile.getPath(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap img) {
                    if (iv_cover != null) {
                        iv_cover.setImageBitmap(img);
                    }
                }
            });
        }
    }

    /**
     * Runs after saving. A pending saveCompletedRun takes over and stops here. Otherwise the
     * upload broadcast is sent, then the send screen (if a platform was chosen) or the works list
     * opens, and the activity finishes.
     */
    private void goShare() {
        if (mixedSong == null) {
            return;
        }
        if (saveCompletedRun != null) {
            saveCompletedRun.run();
            return;
        }
        // The broadcast is sent unless the user is a child without the privacy agreement. The
        // next-screen launch below needs both adult mode and the agreement.
        if (!isChild() || hasPrivacyAgreemennt()) {
            // 通知后台上传录音
            Intent intent = new Intent("com.gallavia.action.uploadsong");
            intent.putExtra("song", (Serializable) mixedSong);
            intent.putExtra("isSave", true);
            getActivity().sendBroadcast(intent);
        }

        if (!isChild() && hasPrivacyAgreemennt()) {
            if (!TextUtils.isEmpty(shareTypeName)) {
                RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_adjust", "publish", "ok"));
                SendMessageActivity.launch(RecordMakeFragment.this.getActivity(), mixedSong, false, false,
                        shareTypeName, orig_weibo);
            } else {
                finishOldWorksFragmentActivity();
                RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_adjust", "save", "ok"));
                WorksFragmentActivity.launch(getActivity());
            }
        }
        getActivity().finish();
    }

    /**
     * Finishes any works list still open, so the one launched next is the only one.
     */
    private void finishOldWorksFragmentActivity() {
        Activity activity = ActivityTaskManager.getInstance().getActivityByClass(WorksFragmentActivity.class);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Writes score, pitch and metadata, then opens the video selection flow with the pitch, stream
     * format, replacement, studio name and tuned delay.
     */
    private void renameRecordFile2() {
        saveBaseInfo();
        VideoClassifyFragment3.newInstance(true, mixedSong, 1, getActivity(),
                mPitch, mDescription, replace_seg, mSongStudio.getPname(),
                tongingPopupWindow.delayTime);
    }

    /**
     * Saves only once. A second call shows a toast and goes straight to goShare. The dialog is
     * shown before save starts, and the finish listener reports success only while the studio is
     * still in Saving status.
     */
    protected void renameRecordFile() {
        if (!canDoSave()) {
            return;
        }
        if (isSaved) {
            Toaster.showLong(getActivity(), "录音已经被保存");
            goShare();
        } else {
            if (mixedSong == null) {
                return;
            }
            dialog.show();
            mSongStudio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

                @Override
                public void onFinished(BaseSongStudio studio) {
                    if (studio.status == BaseSongStudio.SongStudioStatus.Saving) {
                        setSaveSuccess(0);
                    }

                }
            });
            // Hook for a delay before save starts; 0 starts it now.
            long delay = getSaveDealyTime();
            if (delay == 0) {
                mSongStudio.save();
            } else {
                mHandler.postDelayed(() -> mSongStudio.save(),
                        delay);
            }
            ULog.d(TAG, "begin save");
        }
    }

    /**
     * Background part of the save. saveMp4Info must come first because it sets fileURL and size,
     * which saveLocal stores. onPostExecute returns to the main thread for reporting and goShare.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... v) {
            mixedSong.istmpsaved = false;
            saveMp4Info();
            saveBaseInfo();
            doneSaveMixSong();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            RecordMakeFragment.this.onPostExecute();
        }

    }

    /**
     * Only invite mixes get a feature file, written next to the record songs under the uuid. Its
     * upload path is set only when the transfer returns 0.
     */
    private void saveEigen() {
        String recordpth = getRecordFilePath();
        String eigenpth = CommonUtil.getRecordSongDir() + mixedSong.uuid + ".eigen";
        if (mixedSong.is_invite) {
            AudioEigen eigen = new AudioEigen();
            StreamDescription desc = new StreamDescription(mDescription.getSampleRate(), 2, 1);
            int ret = eigen.transfer(recordpth, desc, eigenpth);
            if (ret == 0) {
                mixedSong.uploadEigenFile = eigenpth;
            }
            ULog.d(TAG, "record_eigen_file: " + eigenpth);
            ULog.d(TAG, "transfer eigen ret: " + ret);
        }
    }

    /**
     * Removes the pre-saved copy before saving locally, so the finished work is the only stored
     * copy.
     */
    protected void doneSaveMixSong() {
        ULog.d("PreSaveTask", "real save uuid:" + mixedSong.uuid);
        PreSaveTask preTask = new PreSaveTask(mixedSong);
        preTask.removeSong();// remove presave file.
        mixedSong.saveLocal();
    }

    /**
     * Writes the final media file. If optimisation returns non-zero, the raw record file is moved
     * to the final path. Video hesheng and VideoHeMissVideo mixes are then merged with their video
     * into a "mix_" file that becomes fileURL.
     */
    private void saveMp4Info() {
        String finalpath = mixedSong.getSaveFileName();
        String TAG = RecordMakeFragment.TAG;
        ULog.d(TAG, "mixedSong: " + mixedSong + "; isinvite: " + mixedSong.is_invite);
        int ret = AudioConvert.mp4Optimize(mixedSong.getRecordFileURL(), finalpath);
        ULog.d(TAG, "recordFileUrl: " + mixedSong.getRecordFileURL()+"  final file path:"+finalpath);
        ULog.d(TAG, "mp4Optimize: ret: " + ret);
        if (ret != 0) {
            File f1 = new File(mixedSong.getRecordFileURL());
            if (f1.isFile()) {
                ULog.d(TAG, "has file mixedSong: " + mixedSong.getRecordFileURL());
                ULog.d(TAG, "file.renameTo: " + f1.renameTo(new File(finalpath)));
            } else {
                ULog.d(TAG, "no file mixedSong: " + mixedSong.getRecordFileURL());
            }
        }
        ULog.d(TAG, CommonUtil.getRecordSongDir()+":  2 is exist ? ="+new File( CommonUtil.getRecordSongDir()).exists());
        mixedSong.fileURL = finalpath;
        if (mixedSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo
                || (mixedSong.getMediaType() == WeiBo.MediaType.Video && mixedSong.isHeSheng)) {
            Mp4Merge merge = new Mp4Merge();
            File file = new File(mixedSong.fileURL);
            File file2 = new File(file.getParentFile(), "mix_" + file.getName());
            ULog.out("视频邀请音频加入合并音频：" + mixedSong);
            ULog.out("视频邀请音频加入合并音频：" + file);
            ULog.out("视频邀请音频加入合并音频：" + file2);
            merge.mp4merge(mixedSong.fileURL, mixedSong.videoFileURL, file2.getPath());
            mixedSong.fileURL = file2.getPath();
            mixedSong.isVideo = true;
        }
        // size describes the file that will be uploaded, i.e. the merged one when a merge ran.
        mixedSong.size = String.valueOf(new File(mixedSong.fileURL).length());

        // The PCM files are moved under the song uuid, so the next recording cannot overwrite this
        // take's data at the shared default paths.
        new File(getRecordFilePath()).renameTo(
                new File(CommonUtil.getSongsDir() + mixedSong.uuid + "_rec.pcm"));
        new File(getSongPcmFilePath()).renameTo(
                new File(CommonUtil.getSongsDir() + mixedSong.uuid + "_song.pcm"));

        // mSaveSize is taken from the final path before any merge, unlike size above.
        File newFile = new File(finalpath);
        mixedSong.mSaveSize = newFile.length();
    }

    /**
     * Writes the sentence scores for non-hesheng mixes and the pitch file (deleting any old one),
     * then fills mixedSong's metadata. It is shared by the save and add-video flows, so it must
     * not depend on saveMp4Info having run.
     */
    protected void saveBaseInfo() {
        ULog.d(TAG, "StartSaveTask");
        String scorepath = mixedSong.getScoreName();
        String pitchpath = mixedSong.getPichName(true);
        if (!mixedSong.isHeSheng && !TextUtils.isEmpty(mixedSong.sentenceScore)) {
            File scoreFile = new File(scorepath);
            try {
                FileOutputStream os = new FileOutputStream(scoreFile);
                try {
                    os.write(mixedSong.sentenceScore.getBytes());
                } finally {
                    os.close();
                }
                mixedSong.uploadScoreFile = scoreFile.getPath();
                ULog.out("uploadScoreFile:" + mixedSong.sentenceScore);
                ULog.out("uploadScoreFile:" + mixedSong.uploadScoreFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pitch_list != null && pitch_list.size() > 0) {
            File pitchFile = new File(pitchpath);
            FileWriter writer = null;
            try {
                if (pitchFile.exists()) {
                    pitchFile.delete();
                }

                writer = new FileWriter(pitchFile);
                for (PitchDataBase pitch : pitch_list) {
                    String jsonString = JSON.toJSONString(pitch);
                    writer.write(jsonString);
                    writer.write("\n");
                }
                writer.flush();
                writer.close();
            } catch (Exception e) {
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // 处理唱点
        if (mixedSong.isClimax && !mixedSong.isClimaxSong) {
            long tmp = totalTime;
            long tmpc = 0;
            if (mixedSong.mClimaxInfo != null) {
                tmpc = (mixedSong.mClimaxInfo.endTime - mixedSong.mClimaxInfo.startTime);
            }
            ULog.out("climax.duration=" + tmp);
            ULog.out("climax.durationServer=" + tmpc);
            if (tmp < tmpc) {
                long delta = tmpc - tmp;
                if (delta > 1000) {
                    mixedSong.isClimaxSong = false;
                    ULog.out("climax.duration < durationServer:" + delta);
                } else {
                    mixedSong.isClimaxSong = true;
                }
            } else {
                mixedSong.isClimaxSong = true;
            }
            ULog.out("climax.mixedSong.isClimax=" + mixedSong.isClimax + ",isClimaxSong="
                    + mixedSong.isClimaxSong);
        }

        mixedSong.mDuration = mSongTime;
        mixedSong.recordDuration = totalTime;
        // Once saved, a hesheng mix is stored as a hesheng work and the hesheng flag is cleared;
        // uid takes the uuid.
        mixedSong.isHeShengZuoPing = mixedSong.isHeShengZuoPing || mixedSong.isHeSheng;
        mixedSong.isHeSheng = false;
        mixedSong.uid = mixedSong.uuid;
        mixedSong.initStatus();
        mixedSong.delayTime = tongingPopupWindow.delayTime;
        if (scrolFile != null) {
            mixedSong.uploadCoverImg = scrolFile.getPath();
        }
        if (getActivity() instanceof RecordFragmentActivity) {
            RecordFragmentActivity activity = (RecordFragmentActivity) getActivity();
            mixedSong.aRecordRequire = activity.getaRecordRequire();
        }
        // makeTime is in seconds and fcts in ms. scoreparams is built from fcts, so it must be
        // computed after it.
        mixedSong.makeTime = System.currentTimeMillis() / 1000;
        mixedSong.fcts = System.currentTimeMillis();
        mixedSong.scoreparams = UIUtils.encyptGrade(mixedSong.grade, mixedSong.bzid, mixedSong.fcts);
        ULog.d(TAG, "doInback end");
        ULog.d(TAG, "singinglog:" + mixedSong.singinglog);
    }

    /**
     * Reports the tuned delay next to the initial one before goShare finishes the screen.
     */
    protected void onPostExecute() {
        ULog.d(TAG, "onPostExecute begin");

        Event event = new Event();
        event.uploadAudioDoJust(mixedSong.uuid, "" + mixedSong.delayTime, "" + mDelayTime);

        goShare();
        RecordRecoder.on_studio_save(getContext(), false, true);
    }

    /**
     * Synchronized, and together with isSaved it makes the save finish once, however many success
     * paths arrive.
     */
    protected synchronized void afterSave() {
        if (isSaved) {
            return;
        }
        isSaved = true;
        MobclickAgent.onEvent(getActivity(), "SongSaveSuccessed");
        new SaveTask().execute();
    }

    /**
     * Registers the lyric renderer, keeps the screen bright while visible, and shows the first-use
     * tuning hint 1 s later. An automatic-alignment message is shown when the stored service delta
     * equals the control's initial delay.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mLyricView != null) {
            LyricController.getInstance().addRender(mLyricView); // put LyricView
                                                                             // to Queue
        }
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
                        if (tongingPopupWindow != null) {
                            tongingPopupWindow.setFirstTongingTimeTip("如果伴奏和人声没有对准，可以左右拖拽移动人声");
                        }
                    }
                }, 1000);
                SharedPreferencesUtil.setNoFirstTongingTime(false, getActivity());
            }
        }
        long serviceDeltaTime = SharedPreferencesUtil.getServiceDeltaTime(getActivity());
        if (tongingPopupWindow != null && serviceDeltaTime == tongingPopupWindow.initdelayTime) {
            // A positive delta gives the forward wording, anything else the backward wording, with
            // the delta in ms.
            if (serviceDeltaTime > 0) {
                tongingPopupWindow.setFirstTongingTimeTip("根据智能匹配，人声前移" + serviceDeltaTime + "ms");
            } else {
                tongingPopupWindow.setFirstTongingTimeTip("根据智能匹配，人声后移" + serviceDeltaTime + "ms");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses on leave, but not during Saving, so the save continues in the
        // background.
        if (mSongStudio != null && mSongStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
            this.songstudioPause();
        }

        // Released and nulled so onResume takes a fresh lock.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        ULog.d(TAG, "onStop");

        if (mLyricView != null) {
            // Balances the addRender in onResume so the controller does not keep drawing to a
            // stopped view.
            LyricController.getInstance().removeRender(mLyricView); // remove the LyricView from queue
        }
    }

    /**
     * Stops and frees the studio, ends the update loop, saves tuning settings, closes the dialog,
     * clears lyric listeners, reports non-default recorder settings and deletes the pre-save copy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        ULog.d(TAG, "onDestroy");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mSongStudio != null) {
            mSongStudio.stop(true);
            mSongStudio.destroy();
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

        if (lsv != null) {
            LyricManager.getInstance().cleanListener();// 去除所有回调
        }

        ULog.d(TAG, "onDestroy end");
        if (!RecordParams.getInstance().isDefaultMod() || !RecordParams.getInstance().isDefaultSeek()) {
            RecordParams.getInstance().reportRecorderConfig("");
        }
        removePreSave();
    }

    /**
     * Called on the main thread when the MV guide ends: playback resumes and save is enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMVGuideEvent(MVGuideEvent event) {
        songstudioPlay();
        mSaveBtn.setEnabled(true);
    }

    /**
     * Pauses, flushes the player, marks completion and rewinds studio and seekbar to 0, so the
     * next play starts from the beginning.
     */
    protected void playComplete() {
        ULog.d(TAG, "*********************PlayCompleteRun*********************");
        if (mSongStudio != null) {
            songstudioPause();

            mSongStudio.playerFlush();
            mSongStudio.playComplete();
            mSongStudio.seekToPosition(0);
        }
        if (mSeekbar != null) {
            mSeekbar.setProgress(0);
        }
    }

    /**
     * Does nothing unless playing. Tag 0 marks the paused image for onTrackProgress's check.
     */
    protected void songstudioPause() {
        if (mSongStudio != null && mSongStudio.isPlaying()) {
            mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
            mSongStudio.previewPause();
            mPlayBtn.setTag(0);
        }
    }

    /**
     * The icon change is posted to the handler, so it runs after the current main-thread work.
     */
    protected void songstudioPlay() {
        ULog.d(TAG, "songstudioPlay isPlaying:" + mSongStudio.isPlaying());
        if (mSongStudio == null) {
            return;
        }
        mSongStudio.previewPlay();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
                mPlayBtn.setTag(1);
            }
        });
    }

    /**
     * Pauses, seeks to a byte position and resumes. The tag is set to 0, so the next progress tick
     * while playing switches the icon back to the playing image.
     */
    protected void songStudioSeek(int pos) {
        if (mSongStudio != null) {
            ULog.d(TAG,
                    "songStudioSeek mSongStudio.getDelayBeginMic():" + mSongStudio.getDelayBeginMic());
            mSongStudio.previewPause();
            mSongStudio.seekToPosition(pos);
            mSongStudio.previewPlay();
            mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
            mPlayBtn.setTag(0);
        }
    }

    /**
     * Subtracts the studio's mic start delay and clamps at 0; e.g. 500 ms with an 800 ms delay
     * gives 0.
     */
    private long getRealTime(long t) {
        t = t - mSongStudio.getDelayBeginMic();
        if (t < 0) {
            t = 0;
        }
        return t;
    }

    /**
     * Deletes the pre-saved song only when a pre-save task was started.
     */
    public void removePreSave() {
        if (mPreSaveTask != null) {
            mPreSaveTask.removeSong();
        }
    }

    /**
     * Hook: returning false makes renameRecordFile do nothing.
     */
    protected boolean canDoSave() {
        return true;
    }

    /**
     * Hook checked by the upload button and onRecord_btn_upload; false stops publishing.
     */
    protected boolean canDoUpload() {
        return true;
    }

    /**
     * Hook: a positive value makes renameRecordFile post save() that many ms later.
     */
    protected long getSaveDealyTime() {
        return 0;
    }

    /**
     * Hook for the layout inflated in onCreateView. Subclass layouts must contain the ids this
     * class looks up without null checks.
     */
    protected int getViewRes() {
        return R.layout.activity_post_production_audio;
    }
}
