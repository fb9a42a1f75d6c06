/*
 * Shows a recorded song under an animated theme ("story") drawn by a Cocos2d-x renderer, and saves
 * or shares the result as a video. launch packs the song and options into a nested Bundle, and
 * onCreate reads them back, sets up the audio player and the renderer, and prepares the lyric file
 * before requesting the theme list. Theme, filter, pause and resume choices arrive as EventBus
 * events; each rebuilds the shared mvEdit or filterConfig JSON and restarts or reconfigures the
 * story. During preview the story progress callback keeps the audio player and the story in step.
 * During a save the same callback feeds frames to a VideoEncoderCore; when the encoder stops,
 * MuxTask merges the audio and video, and SaveTask records the song before finishing or sharing.
 * The flags isSaving, isStartSaving, isStartStorying, isVideoPaused and storyEnd are shared by the
 * UI handlers, the lifecycle methods and the story callbacks, and they decide which of these paths
 * a callback takes.
 */
package cn.symetix.gallavia.mv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.ffmpeg.CropProgram;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.mv.bean.MVEdit;
import cn.symetix.gallavia.mv.event.CloseHostEvent;
import cn.symetix.gallavia.mv.event.FilterSelectEvent;
import cn.symetix.gallavia.mv.event.PauseMVEvent;
import cn.symetix.gallavia.mv.event.ResumeSaveEvent;
import cn.symetix.gallavia.mv.event.SaveClickEvent;
import cn.symetix.gallavia.mv.event.ThemeFilterEvent;
import cn.symetix.gallavia.mv.event.ThemeLoadEvent;
import cn.symetix.gallavia.mv.event.ThemeRestoreEvent;
import cn.symetix.gallavia.player.PlayerEngineListener;
import cn.symetix.gallavia.record.LocalMediaPlayer;
import cn.symetix.gallavia.record.getvideoframe.VideoFrameUtils;
import cn.symetix.gallavia.rtmpclient.Mp4Merge;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.Platform;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentMvThemeSp;
import cn.symetix.gallavia.widget.FixedTab;
import cn.symetix.gallavia.widget.RoundProgressBar;
import cn.symetix.gallavia.widget.RoundProgressDialog;

import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.cache.FSCache;
import com.garretra.kshare.cache.KCache;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.requestobjs.Event;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.StreamDescription;
import com.umeng.analytics.MobclickAgent;
import com.wc.breakpad.BreakpadInit;
import com.zhy.http.okhttp.OkHttpUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.Story;
import org.cocos2dx.cpp.TextureMovieEncoder2;
import org.cocos2dx.cpp.VideoEncoderCore;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer2;
import org.cocos2dx.lib.Cocos2dxSurfaceView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MVActivity extends BaseFragmentActivity {

    /**
     * Every launch extra travels inside one nested Bundle stored under this key, so getIntentData
     * must unwrap it with getBundleExtra before it can read any of the other keys.
     */
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_SONG = "song";
    private static final String EXTRA_STREAM_DESC = "desc";
    private static final String EXTRA_DELAY_TIME = "delay_time";
    private static final String EXTRA_PITCH = "pitch";
    private static final String EXTRA_TOTAL_TIME = "total_time";
    private static final String EXTRA_MIXED_SONG = "mixed_song";
    private static final String EXTRA_TYPE = "type";

    /**
     * Editing mode, and most branches depend on it. VIDEO_AFTER is the default when none is
     * passed: it themes a recorded video and offers filters and tabs. AUDIO themes a song with no
     * camera video and needs a chosen theme before it can save. VIDEO_BEFORE only previews a theme
     * and hands off to recording through the start button.
     */
    public enum TYPE {AUDIO, VIDEO_BEFORE, VIDEO_AFTER}

    private Song mSong, mMixedSong;
    private Gson gson = new Gson();
    private StreamDescription mDescription = null;
    private Handler mHandler = new Handler();
    private MV mMV;
    private LocalMediaPlayer mLocalMediaPlayer;
    private boolean isPreparedVideo = false;
    /**
     * One edit description is serialized to JSON each time a story starts, and fields set by one
     * caller stay set for the next. For example, save() sets async to false and framerate to 20,
     * and initStory sets async back to true.
     */
    private MVEdit mvEdit = new MVEdit();
    /**
     * Set when the story reports a normal end. While it is true, a play tap restarts from zero
     * instead of resuming, and both drift correction and seek bar updates stay off.
     */
    private boolean storyEnd = false;
    /**
     * True while the user drags the seek bar and for 200 ms after release, so story progress
     * callbacks do not overwrite the position the user dragged to.
     */
    private boolean isStartTracking = false;
    /**
     * True when the user, a call, onPause or a PauseMVEvent has paused playback. Theme changes and
     * resume events use it to decide whether the renderer needs onResume.
     */
    private boolean isVideoPaused = false;
    private TYPE mType = TYPE.VIDEO_AFTER;
    /**
     * True from the moment the save story is launched until that story ends. It puts the progress
     * callback into encoder mode, stops the surface callbacks from rebinding the preview surface,
     * and blocks pause requests.
     */
    private boolean isSaving = false;
    /**
     * Set when a save starts from the share sheet, so SaveTask goes on to goShare instead of just
     * closing the screen.
     */
    private boolean isShareSave = false;
    /**
     * Skips the very first save progress value, so the progress bar does not jump on its first
     * update.
     */
    private boolean isSaveFirstProgress = true;

    /**
     * Filter command sent to the story engine as JSON. Its root is either the shared filter
     * directory or a folder inside an unpacked theme, chosen by which of filterSet and
     * filterSetNew holds the filter id.
     */
    private MVEdit.Config filterConfig = new MVEdit.Config();
    public static final String TEMP_LYRIC = "temp.lrcx";
    /**
     * Serves as the asset folder name of the default filter. Selecting a filter with this id means
     * "return to the current theme's own filter, or to the default".
     */
    public static final String FILTER_ORIGIN = "10000";
    /**
     * Theme package chosen last, or null while the built-in default theme plays. allowSave, the
     * filter handlers and SaveTask all read it.
     */
    private MV.Content.Result.Theme.Zip mThemeZip;
    /**
     * Audio position minus story position in milliseconds, recomputed on each preview progress
     * tick while audio plays.
     */
    private long deltaTime = 0;

    private RoundProgressDialog mProgressDialog;
    private RoundProgressBar mRoundProgressBar;
    private TextView mSaveTips;
    private ImageView mBtnClose;
    private ImageView mSaveComplete;
    /**
     * Cover image for the saved song. When it is still null at save time, SaveTask grabs a frame
     * from the final video instead.
     */
    private File mScrolFile, externalReportPath;

    /**
     * Ids of the built-in filters from FilterUtil. Their files come from app assets and are copied
     * into the filter directory on demand.
     */
    private Set<String> filterSet = new HashSet<>();
    /**
     * Ids of filters first met inside theme packages. Their files live under the theme's unpacked
     * folder, and onFilterSelectEvent uses this set to find them again.
     */
    private Set<String> filterSetNew = new HashSet<>();

    private String mShareTypeName;
    public static final String FONT_NAME = "font_name";

    // 故事板结果
    public static final int STORY_RET_ERR = 1; // 剧情执行错误
    public static final int STORY_RET_NO_ERR = 0;// 剧情执行正常
    public static final int STORY_RET_STOPPED = 2;// 剧情被中断
    public static final int STORY_RET_ENDED = 3;// 剧情播完成
    // 故事板错误码
    public static final int STORY_ERR_PARSE_FAILED = 0;// 剧情JSON解析失败
    public static final int STORY_ERR_NO_SCENE = 1;// 剧情中没有场景
    public static final int STORY_ERR_FILE_NOT_FOUND = 2;// 配置的资源文件未找到
    private static final int STORY_ERR_RUNTIME = 3;// 因资源未找到等原因，引发的运行时错误

    /**
     * True from startPlay until the story reports a time under 0.05 s. Meanwhile save clicks, seek
     * bar drops and drift correction are ignored, so the restart is not disturbed.
     */
    private boolean isStartStorying = false;
    /**
     * True between save() and the first save progress tick. That tick moves the renderer onto the
     * encoder's input surface.
     */
    private boolean isStartSaving = false;
    /**
     * Makes the player's onTrackStart return false once teardown has begun.
     */
    private boolean isDestroying = false;

    /**
     * Launch used when a separately mixed song and a delay are known. The type extra is not set,
     * so the screen opens in VIDEO_AFTER mode.
     */
    public static void launch(Context ctx, Song song, Song mixed_song, StreamDescription streamDesc, long delayTime, int pitch, long total) {
        Intent intent = new Intent(ctx, MVActivity.class);
        Bundle data = new Bundle();
        data.putSerializable(EXTRA_SONG, song);
        data.putSerializable(EXTRA_MIXED_SONG, mixed_song);
        data.putSerializable(EXTRA_STREAM_DESC, streamDesc);
        data.putLong(EXTRA_DELAY_TIME, delayTime);
        data.putInt(EXTRA_PITCH, pitch);
        data.putLong(EXTRA_TOTAL_TIME, total);
        intent.putExtra(EXTRA_DATA, data);
        ctx.startActivity(intent);
    }

    /**
     * Launch that leaves out the mixed song and the delay: getIntentData then falls back to the
     * same song for both, and the delay reads as 0.
     */
    public static void launch(Context ctx, Song song, StreamDescription streamDesc, long total, TYPE tp) {
        Intent intent = new Intent(ctx, MVActivity.class);
        Bundle data = new Bundle();
        data.putSerializable(EXTRA_SONG, song);
        data.putSerializable(EXTRA_STREAM_DESC, streamDesc);
        data.putLong(EXTRA_TOTAL_TIME, total);
        data.putSerializable(EXTRA_TYPE, tp);
        intent.putExtra(EXTRA_DATA, data);
        ctx.startActivity(intent);
    }

    /**
     * View fields filled by ButterKnife.bind in onCreate, so none can be used before
     * setContentView and bind have run.
     */
    Cocos2dxSurfaceView mSurfaceView;
    FrameLayout recordVideoLayout;
    LinearLayout record_bottom_btn_layout, themeFilterLayout;
    TextView saveBtn, reRecord, btn_start, uploadBtn, mTimerTextEscaped, mTimerTextLeft;
    ImageView pauseAndPlay;
    SeekBar mSeekBar;
    RelativeLayout controlLayout;
    ViewPager viewPager;
    FixedTab tabLayout;

    /**
     * The black theme has to be set before super.onCreate for it to apply to this window.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getBlackThemeId());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mv);
        ButterKnife.bind(this);

        // Registered early so that events posted during setup reach the @Subscribe handlers;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        getIntentData();

        File videoTheme;
        boolean isVideoThemeExit;

        // Each mode has its own built-in default theme zip. If that zip is missing, the bundled
        // "mv" assets are copied in the background, and onCreate goes on without waiting for the
        // copy.
        if (mType == TYPE.VIDEO_AFTER) {
            videoTheme = new File(CommonUtil.getMVThemeDir() + File.separator + "062284b2d09b767a98720b19890f8fa6.zip");
            isVideoThemeExit = videoTheme.exists();
        } else {
            videoTheme = new File(CommonUtil.getMVThemeDir() + File.separator + "ed47baa78df88486ac4953c03c250eab.zip");
            isVideoThemeExit = videoTheme.exists();
        }

        //拷贝本地辅助主题
        if (!isVideoThemeExit) {
            new FileAsyncTask().execute();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ((TextView) findViewById(R.id.toolbar_title)).setText(mMixedSong.name);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.btn_back);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });

        // The layouts start hidden and become visible in getMVThemeData and showView. mMV is
        // created here because getMVThemeData, reached on either lyric path below, fills it in.
        initView();
        hideView();
        initSongStudio();
        initCocos2dx();
        mMV = new MV();

        // With no lyric path, themes load right away. Otherwise the lyric is first written to the
        // temp lyric file, which initStory then points the story at.
        if (TextUtils.isEmpty(mMixedSong.lyric_path)) {
            getMVThemeData();
        } else {
            // Cache lookup only, keyed by the URL hash, with a file cache in the song lyric
            // directory; nothing goes to the network on this step.
            KCache cache = new KCache();
            cache.setCacheAgent(new KCache.ICache[]{new FSCache(CommonUtil.getSongLyricPath())});
            cache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
            KURL kurl = new KURL();
            kurl.baseURL = mMixedSong.lyric_path;
            kurl.cacheWhenHttp = true;
            kurl.onlyBaseUrl = true;

            byte[] data = cache.getCache(kurl.getHash());
            if (data != null) {
                dealLyricAndGetTheme(data);
            } else {
                // On a cache miss the lyric is downloaded into the lyric directory. If the
                // download fails, themes still load, just without a freshly written lyric file.
                KShareUtil.runAsyncTask(mMixedSong.lyric_path, new OnKHttpRequestListener() {
                    @Override
                    public void requestFinished(KHttpRequest request) {
                        byte[] data = request.getResponseData();
                        dealLyricAndGetTheme(data);
                    }

                    @Override
                    public void requestFailed(KHttpRequest request) {
                        getMVThemeData();
                    }
                }, CommonUtil.getSongLyricPath());
            }
        }

        setListeners();
        registerPhoneStatReceiver();
        // Collects the ids of the built-in filters, so that theme filters can be told apart from
        // them later.
        ArrayList<FilterUtil.FilterClass> filterList = FilterUtil.getMVFilterList(this);
        for (int i = 0; i < filterList.size(); i++) {
            filterSet.add(filterList.get(i).mFilterId);
        }
        // The dump directory has to exist before Breakpad is initialized with its path.
        initExternalReportPath();
        initBreakPad();
    }

    /**
     * Reads the nested launch Bundle. Missing longs come back as 0 and missing objects as null.
     */
    private void getIntentData() {
        mSong = (Song) getIntent().getBundleExtra(EXTRA_DATA).getSerializable(EXTRA_SONG);
        mMixedSong = (Song) getIntent().getBundleExtra(EXTRA_DATA).getSerializable(EXTRA_MIXED_SONG);
        mDescription = (StreamDescription) getIntent().getBundleExtra(EXTRA_DATA).getSerializable(EXTRA_STREAM_DESC);
        mDelayTime = getIntent().getBundleExtra(EXTRA_DATA).getLong(EXTRA_DELAY_TIME);
        mRecordTotalTime = getIntent().getBundleExtra(EXTRA_DATA).getLong(EXTRA_TOTAL_TIME);
        mType = (TYPE) getIntent().getBundleExtra(EXTRA_DATA).getSerializable(EXTRA_TYPE);

        // The shorter launch or an external caller may leave out the type, so VIDEO_AFTER is the
        // fallback.
        mType = mType == null ? TYPE.VIDEO_AFTER : mType;

        // With no mixed song, both fields point to the same Song. Changes made to mMixedSong
        // later, for example in SaveTask, then affect mSong as well.
        if (mMixedSong == null)
            mMixedSong = mSong;
        if (mSong != null)
            mSong.setAspectIfNeeded();
        // The identity check keeps setAspectIfNeeded from running twice on one object.
        if (mMixedSong != null && mMixedSong != mSong)
            mMixedSong.setAspectIfNeeded();
    }

    /**
     * Sets up the 16:9 preview area, the seek listener and the save progress dialog. The dialog's
     * child views are looked up once here and reused by every save.
     */
    private void initView() {

        ViewGroup.LayoutParams layoutParams = recordVideoLayout.getLayoutParams();
        // Height follows a 16:9 ratio with integer division; for example, a screen width of 1080
        // gives 9720 / 16 = 607.
        layoutParams.height = (UIUtil.getInstance().getmScreenWidth() * 9) / 16;
        recordVideoLayout.setLayoutParams(layoutParams);

        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        mProgressDialog = new RoundProgressDialog(this);
        // Not cancelable, and keyListener swallows the back press, so a running save cannot be
        // dismissed by the user.
        mProgressDialog.setOnKeyListener(keyListener);
        mProgressDialog.setCancelable(false);

        mRoundProgressBar = (RoundProgressBar) mProgressDialog.findViewById(R.id.roundProgressBar);
        mSaveTips = (TextView) mProgressDialog.findViewById(R.id.saveTips);
        mBtnClose = (ImageView) mProgressDialog.findViewById(R.id.closeBtn);
        mSaveComplete = (ImageView) mProgressDialog.findViewById(R.id.save_statu);
        mBtnClose.setVisibility(View.GONE);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Everything stays hidden until theme data arrives, so no controls act on an empty theme list.
     */
    private void hideView() {
        recordVideoLayout.setVisibility(View.INVISIBLE);
        controlLayout.setVisibility(View.INVISIBLE);
        record_bottom_btn_layout.setVisibility(View.INVISIBLE);
        themeFilterLayout.setVisibility(View.INVISIBLE);
        btn_start.setVisibility(View.INVISIBLE);
    }

    /**
     * Mode-specific visibility. Only VIDEO_AFTER shows the filter/theme tabs. VIDEO_BEFORE shows
     * the start button, disabled until onThemeLoadEvent enables it, and hides the save and share
     * row.
     */
    private void showView() {
        recordVideoLayout.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        record_bottom_btn_layout.setVisibility(View.VISIBLE);
        themeFilterLayout.setVisibility(View.VISIBLE);

        switch (mType) {
            case AUDIO:
                tabLayout.setVisibility(View.GONE);
                break;

            case VIDEO_BEFORE:
                btn_start.setVisibility(View.VISIBLE);
                btn_start.setEnabled(false);
                tabLayout.setVisibility(View.GONE);
                record_bottom_btn_layout.setVisibility(View.GONE);
                break;
            case VIDEO_AFTER:
                tabLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the local audio player for the mixed song file. The renderer's story callbacks later
     * start it, pause it and seek it to keep it in step with the theme.
     */
    private void initSongStudio() {
        if (mMixedSong == null) {
            finish();
            return;
        }

        mLocalMediaPlayer = new LocalMediaPlayer();
        mLocalMediaPlayer.setListener(new PlayerEngineListener() {

            @Override
            public boolean onTrackStart() {
                // Returning false once isDestroying is set tells the player not to start a track
                // during teardown.
                return !isDestroying;
            }

            @Override
            public void onTrackStreamError() {

            }

            @Override
            public void onTrackProgress(int progress) {

            }

            @Override
            public void onTrackStop() {

            }

            @Override
            public void onTrackPause() {

            }

            @Override
            public void onTrackPlay() {

            }

            @Override
            public void onTrackChanged(WeiBo w) {

            }

            @Override
            public void onTrackBuffering(int percent) {

            }

            @Override
            public void onVideoSizeChange(int width, int height) {

            }
        });
        mLocalMediaPlayer.setPath(mMixedSong.fileURL);

        // The seek bar works in milliseconds of total recording time, the same unit as the story
        // progress callback after it converts seconds to ms.
        setSeekBarMax();
        // A newly built player is normally not playing yet, so this usually shows the paused icon.
        if (mLocalMediaPlayer != null && mLocalMediaPlayer.isPlaying()) {
            pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
        } else {
            pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
        }

        // The image loader is a shared singleton, so it is set up only once per process.
        if (!ImageLoaderUtil.getInstance().isInited()) {
            ImageLoaderConfiguration config = ImageUtil.getScreenDipConfig();
            ImageLoaderUtil.getInstance().init(config);
        }

    }

    /**
     * Wires up the four action buttons. throttleFirst passes only the first tap in each 500 ms or
     * 1000 ms window, so a double tap cannot start two recordings or two saves.
     */
    public void setListeners() {
        // Re-recording applies only to VIDEO_AFTER; the other modes show a toast instead.
        reRecord.setOnClickListener(v -> {
            if (mType == TYPE.VIDEO_AFTER) {
                rerecord();
            } else {
                Toaster.showLongToast("声音出演不支持重录");
            }
        });

        RxView.clicks(btn_start)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // Hands the original song to the recording screen and closes this one, so
                        // that the theme chosen for VIDEO_BEFORE can be recorded over.
                        VideoRecordActivity.launch(MVActivity.this, mSong, false);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        RxView.clicks(pauseAndPlay)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        playAndPause();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        RxView.clicks(saveBtn)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // The SaveClickEvent is posted before any check, so subscribers are told
                        // about the tap even when the save is refused or deferred.
                        EventBus.getDefault().post(new SaveClickEvent());
                        // While a story restart is in progress, the save tap is dropped, because
                        // the encoder would attach to a story that has not begun yet.
                        if (isStartStorying)
                            return;
                        if (allowSave()) {
                            String safePrompt = getResources().getString(R.string.are_you_sure_save);
                            MMAlert.showMyAlertDialog(MVActivity.this, getResources().getString(R.string.ensure),
                                    safePrompt, R.string.ensure, R.string.cancel, new MMAlert.OnAlertSelectId() {
                                        @Override
                                        public void onClick(int which) {
                                            // Only the dialog's confirming choice value leads to
                                            // the save.
                                            if (which == 102) {
                                                if (mThemeZip != null) {
                                                    MVUMengUtils.onEventUseMVTheme_Save(MVActivity.this, mThemeZip.id, mThemeZip.title);
                                                }
                                                save();
                                            }
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        RxView.clicks(uploadBtn)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // Sharing may itself trigger a save; see oneKeyShare.
                        oneKeyShare();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Decrypts the lyric when the song marks it as encoded, and otherwise reads the bytes as
     * UTF-8. It writes the text to the temp lyric file only when the theme directory exists or can
     * be created, and then loads themes.
     */
    private void dealLyricAndGetTheme(byte[] data) {
        try {
            String lyric;
            if (mMixedSong.isEncode()) {
                lyric = ACDec.decodeLyric(data);
            } else {
                lyric = new String(data, 0, data.length, "UTF-8");
            }
            // A null decode result skips the write, and the themes still load.
            if (lyric != null && isExistDir()) {
                FileUtils.saveByteToFile(lyric.getBytes(), getLyricPath());
            }
            getMVThemeData();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only AUDIO mode requires a chosen theme, because with no camera video the built-in default
     * theme is all there would be to save.
     */
    private boolean allowSave() {
        if (mType == TYPE.AUDIO) {
            if (mThemeZip == null) {
                Toaster.showShortToast(getResources().getString(R.string.please_select_theme));
                return false;
            }
        }
        return true;
    }

    /**
     * Saving runs as a chain. The story replays from the start into the encoder surface; when the
     * story ends, the encoder stops; stopSuccess then starts MuxTask to merge the audio; MuxTask
     * starts SaveTask to record the song.
     */
    private void save() {
        mRoundProgressBar.setVisibility(View.VISIBLE);
        mSaveComplete.setVisibility(View.GONE);
        // The bar maximum is 101: save progress from the story reaches at most 100, and MuxTask's
        // final 101 fills the bar completely.
        mRoundProgressBar.setMax(101);
        mBtnClose.setVisibility(View.GONE);
        mSaveTips.setText(getResources().getString(R.string.str_saving));
        showProgress();

        RecordBitrate.VideoInfo videoInfo = null;
        String mode = "landscape";
        try {
            File videoPath = new File(getVideoPath());
            videoInfo = RecordBitrate.get().getBitrate(mode);
            // The encoder writes 640x360 at 20 fps, matching mvEdit.framerate below. Its bitrate
            // is the landscape bitrate divided by 2.4; for example, 2400000 becomes 1000000.
            mVCore = new VideoEncoderCore(640, 360, (int) (videoInfo.bitrate / 2.4f),
                    20, videoPath);
            mVCore.setVideoEncoderListener(new VideoEncoderCore.VideoEncoderListener() {

                @Override
                public void stopSuccess() {
                    // The encoder listener starts MuxTask after a successful stop in VIDEO_AFTER
                    // and AUDIO mode.
                    if (mType == TYPE.VIDEO_AFTER) {
                        new MuxTask().execute();
                    } else if (mType == TYPE.AUDIO) {
                        new MuxTask().execute();
                    }
                }

                @Override
                public void stopFailed() {
                    // The failure callback may arrive off the main thread, so the dialog and the
                    // toast are handled on the UI thread.
                    runOnUiThread(() -> {
                        mProgressDialog.cancel();
                        Toaster.showShortToast(getResources().getString(R.string.save_fail_retry));
                    });
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            mProgressDialog.cancel();
            Toaster.showShortToast(getResources().getString(R.string.save_fail_retry));
            return;
        }

        // The preview player is released here, because the saved file takes its audio from the
        // mixed song file during muxing and not from playback.
        if (mLocalMediaPlayer != null) {
            if (mLocalMediaPlayer.isPlaying()) {
                mLocalMediaPlayer.pause();
            }
            mLocalMediaPlayer.seekToPosition(0);
            mLocalMediaPlayer.stop();
            mLocalMediaPlayer = null;
        }

        pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);

        // Renders from time zero, synchronously, at high speed and at the encoder's frame rate.
        // These values stay in mvEdit until initStory resets async.
        mvEdit.starttime = 0;
        mvEdit.async = false;
        mvEdit.high_speed = true;
        mvEdit.framerate = 20;

        // A paused renderer would produce no frames for the encoder, so it is resumed first.
        if (isVideoPaused) {
            Cocos2dxRenderer2.onResume();
        }
        isStartSaving = true;
        // Runs on the renderer's queue, so the encoder wrapper exists before the story starts
        // producing progress ticks. isSaving turns true only once the story has been launched.
        Cocos2dxRenderer2.runUIDelay(0.0f, new Runnable() {
            @Override
            public void run() {
                String json = gson.toJson(mvEdit);
                mMovieEncoder2 = new TextureMovieEncoder2(mVCore);
                Story.startStoryWithJSON(json);
                isSaving = true;
            }
        });
    }

    /**
     * Starts every save at zero, since the dialog and bar are reused.
     */
    private void showProgress() {
        mRoundProgressBar.setProgress(0);
        mProgressDialog.show();
    }

    /**
     * Consumes the first back press (repeat count 0), so the non-cancelable save dialog stays
     * open. Other keys fall through.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * The platform callback stores the chosen share type and then either runs the full save (with
     * isShareSave set) when the final file is missing, or goes straight to SaveTask when it
     * already exists.
     */
    private void oneKeyShare() {
        // When processAnonymous returns true, it has already dealt with an anonymous user, and the
        // share sheet does not open.
        if (KShareUtil.processAnonymous(this)) {
            return;
        }
        OnekeyShare oks = new OnekeyShare(mMixedSong, this, null, false);
        oks.setShowTitle(false);
        oks.setShareTypeOnClickListener(new OnekeyShare.ShareTypeOnClickListener() {
            @Override
            public void onClick(Platform platform, String name) {
                mShareTypeName = name;
                if (!isFinalMVSaved()) {
                    isShareSave = true;
                    if (isStartStorying)
                        return;
                    if (allowSave()) {
                        save();
                    }
                } else {
                    new SaveTask().execute();
                }
            }
        });
        oks.show();
    }

    /**
     * Broadcasts the saved song with isSave set, then opens the send screen for the chosen share
     * type, or the works list when none was chosen. It posts CloseHostEvent and finishes.
     */
    private void goShare() {
        Intent intent = new Intent("com.gallavia.action.uploadsong");
        intent.putExtra(EXTRA_SONG, (Serializable) mMixedSong);
        intent.putExtra("isSave", true);
        sendBroadcast(intent);

        if (mThemeZip != null) {
            MVUMengUtils.onEventUseMVTheme_Share(this, mThemeZip.id, mThemeZip.title);
        }

        if (!TextUtils.isEmpty(mShareTypeName)) {
            SendMessageActivity.launch(this, mMixedSong, false, false, mShareTypeName);
        } else {
            WorksFragmentActivity.launch(MVActivity.this);
        }
        EventBus.getDefault().post(new CloseHostEvent());   //关闭mvHost
        finish();
    }

    private TextureMovieEncoder2 mMovieEncoder2 = null;
    private VideoEncoderCore mVCore = null;

    /**
     * Fills in mMixedSong's identity, file, size, cover and mode fields for the final muxed video,
     * and then saves it locally. onPostExecute decides whether to share or just close.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String finalMvPath = getFinalMVPath();

            // The uuid becomes both uid and hash, so the saved record is keyed by the song's own
            // uuid.
            mMixedSong.uid = mMixedSong.uuid;
            mMixedSong.hash = mMixedSong.uid;
            mMixedSong.mDuration = "0";
            mMixedSong.initStatus();
            mMixedSong.fileURL = finalMvPath;
            File finalMVFile = new File(finalMvPath);
            // Both size fields come from the final file; a missing file gives a length of 0.
            mMixedSong.mSaveSize = finalMVFile.length();
            mMixedSong.size = String.valueOf(new File(mMixedSong.fileURL).length());
            // makeTime is in seconds; fcts further down keeps milliseconds.
            mMixedSong.makeTime = System.currentTimeMillis() / 1000l;
            String coverPath = CommonUtil.getRecordSongDir() + mMixedSong.uuid + ".crop.jpg";
            File coverPathFile;
            // Without a prepared cover, a frame is pulled from the final video into the cache
            // directory. Any stale file with the same name is deleted first.
            if (mScrolFile == null) {
                coverPathFile = new File(CommonUtil.getCacheDir(), mMixedSong.uuid + ".crop.jpg");
                if (coverPathFile.exists()) {
                    coverPathFile.delete();
                }
                FFMpegUtils.GetPicAtTime(6000, finalMvPath, coverPathFile.getPath());
                mScrolFile = coverPathFile;
            }
            File file = new File(coverPath);
            // The cover is moved into the record song directory under the uuid, and that path
            // becomes the upload cover.
            mScrolFile.renameTo(file);
            mMixedSong.uploadCoverImg = file.getPath();

            // An animated WebP cover is added only when enabled and when the final video is a
            // non-empty file; a null result leaves uploadCoverWebP unchanged.
            if (VideoUtils.isUseCoverAnimal()) {
                if (finalMVFile.isFile() && finalMVFile.length() > 0) {
                    String webPpath = getWebP(finalMvPath);
                    if (webPpath != null) {
                        mMixedSong.uploadCoverWebP = webPpath;
                    }
                }
            }


            mMixedSong.isAddedVideo = true;
            mMixedSong.fcts = System.currentTimeMillis();
            // Score parameters are built from grade, bzid and the fcts timestamp just set, so fcts
            // has to be assigned first.
            mMixedSong.scoreparams = UIUtils.encyptGrade(mMixedSong.grade, mMixedSong.bzid, mMixedSong.fcts);
            mMixedSong.media = "v";
            mMixedSong.isUseFace = "";
            mMixedSong.editByMVMode = 1;
            // AUDIO and VIDEO_BEFORE both fall into the "a" branch with the camera flag off.
            if (mType == TYPE.VIDEO_AFTER) {
                mMixedSong.paramOnCamera = "1";
                mMixedSong.mvMode = "v"; // 视频模式
            } else {
                mMixedSong.paramOnCamera = "0";
                mMixedSong.mvMode = "a"; // 声音模式
            }
            if (mThemeZip != null) {
                mMixedSong.paramMvId = mThemeZip.id;
            }
            mMixedSong.isHasSong = false;
            mMixedSong.saveLocal();
            return null;
        }

        /**
         * Share saves record the delay pair (the song's own delay and the one passed at launch)
         * and go to goShare. Plain saves close the host screen and this one.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.cancel();
            if (isShareSave) {
                new Event().uploadAudioDoJust(mMixedSong.uuid, mMixedSong.delayTime + "", mDelayTime + "");
                goShare();
            } else {
                EventBus.getDefault().post(new CloseHostEvent());
                finish();
            }
        }

    }

    /**
     * Merges the mixed song audio with the encoder's silent output into the final file off the
     * main thread, then marks the dialog complete and starts SaveTask.
     */
    private class MuxTask extends AsyncTask<Void, Integer, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            Mp4Merge mp4Merge = new Mp4Merge();
            mp4Merge.mp4merge(mMixedSong.fileURL, getVideoPath(), getFinalMVPath());
            // 101 equals the bar maximum set in save(), so the ring shows as full once the merge
            // returns.
            publishProgress(101);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mRoundProgressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mRoundProgressBar.setVisibility(View.GONE);
            mSaveComplete.setVisibility(View.VISIBLE);
            new SaveTask().execute();
        }
    }

    /**
     * On release, seeks both the audio player and the story to the dragged position, or restarts
     * at zero.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // While a restart is in progress, the drop is ignored, and tracking ends at once
            // instead of after the delay.
            if (isStartStorying) {
                isStartTracking = false;
                return;
            }
            // Progress is in milliseconds; for example, 42500 seeks the story to 42.5 s.
            int process = seekBar.getProgress();
            if (mLocalMediaPlayer != null) {
                mLocalMediaPlayer.pause();
                mLocalMediaPlayer.seekToPosition(process);
                mLocalMediaPlayer.play();
                pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
                // A paused renderer has to run again for the seek to show, so the pause state is
                // cleared along with it.
                if (isVideoPaused) {
                    Cocos2dxRenderer2.onResume();
                    isVideoPaused = false;
                }
                storyEnd = false;
                // At 0 the full startPlay path runs, which reloads the theme, instead of a seek.
                if (process > 0) {
                    seekStory(process / 1000.0f);
                } else {
                    startPlay();
                }
            }


            //解决拖拽进度条之后进度跳变的问题
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isStartTracking = false;
                }
            }, 200);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isStartTracking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    /**
     * Toggles audio and renderer together. When the story has ended, play restarts from the
     * beginning through startPlay instead of resuming.
     */
    private void playAndPause() {
        if (mLocalMediaPlayer != null) {
            if (mLocalMediaPlayer.isPlaying()) {
                pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
                mLocalMediaPlayer.pause();
                Cocos2dxRenderer2.onPause();
                isVideoPaused = true;
            } else {
                // After an end, startPlay resets the audio to zero and starts both again.
                if (storyEnd) {
                    startPlay();
                    Cocos2dxRenderer2.onResume();
                } else {
                    Cocos2dxRenderer2.onResume();
                    pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
                    mLocalMediaPlayer.play();
                }
                isVideoPaused = false;
            }
        }
    }

    /**
     * During a save the renderer always resumes, so encoding can continue. Otherwise it resumes
     * unless the user paused an unfinished story, which keeps the user's pause across
     * backgrounding.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isSaving) {
            Cocos2dxRenderer2.onResume();
        } else {
            if (isVideoPaused && !storyEnd) {
            } else {
                Cocos2dxRenderer2.onResume();
            }
        }
    }

    /**
     * The renderer always pauses. Outside a save, the audio pauses too and the screen is marked
     * paused, so that onResume leaves it paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isSaving) {
            Cocos2dxRenderer2.onPause();
        } else {
            Cocos2dxRenderer2.onPause();
            if (mLocalMediaPlayer != null && mLocalMediaPlayer.isPlaying()) {
                mLocalMediaPlayer.pause();
            }
            pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
            isVideoPaused = true;
        }
    }

    /**
     * Teardown order: flag first, then the handler is cleared, so story callbacks that check for a
     * null handler stop posting UI work. The story is then stopped and its callback removed, and
     * the receivers and player are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroying = true;

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        EventBus.getDefault().unregister(this);
        // onPause is called on the renderer only when it reports itself as running.
        if (Cocos2dxRenderer2.isStatusRunning()) {
            Cocos2dxRenderer2.onPause();
        }
        Story.stopStory();
        Story.setCallback(null);
        Cocos2dxHelper.unbindHelperListener();
        unregisterPhoneStatReceiver();
        OkHttpUtils.getInstance().cancelTag(this);
        if (mLocalMediaPlayer != null) {
            if (mLocalMediaPlayer.isPlaying()) {
                mLocalMediaPlayer.pause();
            }
            mLocalMediaPlayer.stop();
            mLocalMediaPlayer = null;
        }
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    /**
     * AUDIO and VIDEO_BEFORE leave at once. VIDEO_AFTER asks for confirmation, since leaving
     * discards the recorded take's editing.
     */
    private void quit() {
        if (mType == TYPE.AUDIO || mType == TYPE.VIDEO_BEFORE) {
            finish();
        } else {
            String safePrompt = getResources().getString(R.string.record_exit_alert_info);
            MMAlert.showMyAlertDialog(MVActivity.this, getResources().getString(R.string.exit),
                    safePrompt, R.string.exit, R.string.cancel, new MMAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int which) {
                            if (which == 102) {
                                finish();
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * After confirmation, the mixed song is reopened in the recorder and this screen closes.
     */
    private void rerecord() {
        String safePrompt = getString(R.string.rerecord_alert_info);
        MMAlert.showMyAlertDialog(MVActivity.this, getResources().getString(R.string.alert),
                safePrompt, R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int which) {
                        if (which == 102) {
                            VideoRecordActivity.launch(MVActivity.this, mMixedSong, false);
                            finish();
                        }
                    }
                });
    }

    /**
     * Back goes through quit, so it gets the same confirmation as the toolbar arrow. Other keys
     * keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                quit();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the bundled "mv" assets into the theme directory off the main thread. It is static,
     * so it holds no reference to the activity.
     */
    public static class FileAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            FileUtils.copyAssetsToSDCard(KShareApplication.getInstance(), "mv", CommonUtil.getMVThemeDir());
            return true;
        }
    }

    /**
     * Shows the preview area and starts the built-in default theme at once, then requests the
     * theme list. Only AUDIO and VIDEO_AFTER set the request type; VIDEO_BEFORE keeps the MV
     * object's default.
     */
    private void getMVThemeData() {
        recordVideoLayout.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);

        initStartPlay();

        if (mType == TYPE.VIDEO_AFTER) {
            mMV.type = 0;
        } else if (mType == TYPE.AUDIO) {
            mMV.type = 1;
        }

        mMV.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        mMV.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // The response is dropped when the screen is already finishing, so no views are
                // touched after the user has left.
                if (!isFinishing()) {
                    // The request object returned replaces mMV, and later lookups such as theme
                    // zips and font name read from it.
                    mMV = (MV) obj;
                    //添加最近主题
                    addRecent();
                    showView();
                    SharedPreferencesUtil.setSimpleString(MVActivity.this, FONT_NAME, mMV.font_name);
                    loadVideoAndTheme();

                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
            }
        });
        mMV.getData();
    }

    //添加最近主题
    private void addRecent() {
        // Puts a placeholder theme titled "最近" at the front of the list, before the pager adapter
        // receives mMV.
        MV.Content.Result.Theme recent = new MV.Content.Result.Theme();
        recent.title = "最近";
        mMV.content.result.themes.add(0, recent);
    }

    /**
     * Persists the theme list to a file under a fixed key, then sets up the pager 300 ms later.
     * The handler check covers a screen already destroyed.
     */
    private void loadVideoAndTheme() {
        SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mMV, getMVThemeCacheKey());

        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMVThemes();
                }
            }, 300);
        }
    }

    /**
     * AUDIO and VIDEO_BEFORE build the adapter with its flag true and no tab strip. VIDEO_AFTER
     * builds it with false, opens page 1 and links the tabs.
     */
    private void loadMVThemes() {
        switch (mType) {
            case AUDIO:
            case VIDEO_BEFORE: {
                MVTabPagerAdapter mvTabPagerAdapter = new MVTabPagerAdapter(getSupportFragmentManager(), mMV, mType, true);
                viewPager.setAdapter(mvTabPagerAdapter);
            }
            break;

            case VIDEO_AFTER: {
                MVTabPagerAdapter mvTabPagerAdapter = new MVTabPagerAdapter(getSupportFragmentManager(), mMV, mType, false);
                viewPager.setAdapter(mvTabPagerAdapter);
                viewPager.setCurrentItem(1);
                tabLayout.setupWithViewPager(viewPager);
            }
            break;
        }
    }

    private String getMVThemeCacheKey() {
        return "mv_theme_cache";
    }

    /**
     * Binds the preview surface to the renderer, starts the renderer, and installs the story
     * callback, which carries both preview sync and save encoding.
     */
    private void initCocos2dx() {
        Cocos2dxHelper.init(KShareApplication.getInstance(), cocos2dxHelperListener);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // During a save the renderer draws into the encoder surface, so preview surface
                // changes must not rebind or unbind it.
                if (!isSaving) {
                    Cocos2dxRenderer2.unbindSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (!isSaving) {
                    Cocos2dxRenderer2.bindSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (!isSaving) {
                    Cocos2dxRenderer2.onSurfaceSizeChanged(holder.getSurface(), width, height);
                }
            }
        });

        Cocos2dxRenderer2.run();

        Story.setCallback(new Story.Callback() {

            // Progress arrives with the story's current time and its total, both in seconds. The
            // branch on isSaving decides whether the tick drives the encoder and the dialog or
            // keeps the preview audio in step.
            @Override
            public void onStoryProgress(float fTimeVideo, float fTimepass) {
                if (isSaving) {
                    // The first tick of the save story near time zero moves rendering onto the
                    // encoder's input surface, posted through the handler. isStartSaving is
                    // cleared so this happens once.
                    if (isStartSaving && fTimeVideo < 0.05f) {
                        isStartSaving = false;
                        Handler handler = mHandler;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxRenderer2.bindSurface(mVCore.getInputSurface());
                                }
                            });
                        }
                    }

                    // Every later tick tells the encoder that a frame is coming, so the frames
                    // recorded follow the story's ticks.
                    if (!isStartSaving) {
                        if (mMovieEncoder2 != null) {
                            mMovieEncoder2.frameAvailableSoon();
                        }
                        // For example, 12.5 s rendered out of 50 s gives (12.5 / 50) * 100 = 25.
                        int progress = (int) ((fTimeVideo / fTimepass) * 100);
                        if (!isSaveFirstProgress) {//保存的时候进度条跳变
                            mRoundProgressBar.setProgress(progress);
                        }
                        isSaveFirstProgress = false;
                    }

                } else {
                    // A time near zero means the restarted story is running, which ends the
                    // restart window set by startPlay.
                    if (fTimeVideo < 0.05f) {
                        if (isStartStorying) {
                            isStartStorying = false;
                        }
                    }
                    // The first tick after a (re)start or a drift seek starts the audio, provided
                    // the player has a loaded track and is not already playing.
                    if (!isPreparedVideo) {
                        isPreparedVideo = true;
                        if (mLocalMediaPlayer != null && !mLocalMediaPlayer.isPlaying() && mLocalMediaPlayer.isExistCurrentPlayer())
                            mLocalMediaPlayer.play();
                    }

                    final int millisecond = (int) (fTimeVideo * 1000);

                    // Example of the check below: audio at 10500 ms, story at 10.2 s gives
                    // millisecond 10200 and deltaTime 300. If more than 1000 ms remain and the
                    // story has not ended, the story is seeked to (10200 + 300) / 1000 = 10.5 s.
                    if (!isStartStorying) {
                        try {
                            if (mLocalMediaPlayer != null && mLocalMediaPlayer.isPlaying()) {
                                //deltaTime保存了音频和主题的时间差（毫秒）
                                deltaTime = mLocalMediaPlayer.getCurrentPosition() - millisecond;
                                //剩余时长超过1s、时间差在200ms到1000ms之间且未播完时，重新seek主题
                                if (mLocalMediaPlayer.getDuration() - mLocalMediaPlayer.getCurrentPosition() > 1000
                                        && Math.abs(deltaTime) > 200 && Math.abs(deltaTime) < 1000 && !storyEnd) {
                                    // Clearing isPreparedVideo lets the next tick restart the
                                    // audio paused just below, once the seeked story is running.
                                    isPreparedVideo = false;
                                    float newPoint = (millisecond + deltaTime) / 1000.0f;
                                    mLocalMediaPlayer.pause();
                                    seekStory(newPoint);
                                }

                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                    // Seek bar and time labels are updated through the handler; during a drag or
                    // after an end the bar keeps its position.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (!storyEnd && !isStartTracking)
                                    mSeekBar.setProgress(millisecond);
                                mTimerTextLeft.setText(UIUtil.getInstance().toTime(millisecond));
                                mTimerTextEscaped.setText(UIUtil.getInstance().toTime(mRecordTotalTime));
                            }
                        });
                    }
                }
            }

            // A normal end rewinds the audio and UI to zero and, during a save, stops the encoder,
            // which leads to stopSuccess or stopFailed. Errors that point to a damaged theme
            // trigger reloadMV.
            @Override
            public void onStoryEnd(int uRet, int code) {
                String err = "";
                if (uRet == STORY_RET_NO_ERR) {
                    storyEnd = true;
                    mSeekBar.setProgress(0);
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mLocalMediaPlayer != null) {
                                    if (mLocalMediaPlayer.isPlaying()) {
                                        mLocalMediaPlayer.pause();
                                    }
                                    mLocalMediaPlayer.seekToPosition(0);
                                }
                                mTimerTextLeft.setText(UIUtil.getInstance().toTime(0));
                                pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
                            }
                        });
                    }

                    // The encoder reference is cleared even when stopping throws, so the next save
                    // builds a new one. isSaving drops so preview behaviour returns.
                    if (isSaving) {
                        if (mMovieEncoder2 != null) {
                            try {
                                mMovieEncoder2.stopRecording();
                            } catch (IllegalStateException e) {
                                Toaster.showShortToast(getResources().getString(R.string.save_fail_retry));
                                e.printStackTrace();
                            }finally {
                                mMovieEncoder2 = null;
                            }
                        }
                        isSaving = false;
                    }
                }
                // Parse failures and missing resource files reload the theme from its zip; a story
                // without scenes only shows a toast.
                if (uRet == STORY_RET_ERR) {
                    boolean needReloadMV = false;
                    if (code == STORY_ERR_PARSE_FAILED) {
                        // json解析失败
                        err = getResources().getString(R.string.parse_source_error);
                        needReloadMV = true;
                    } else if (code == STORY_ERR_NO_SCENE) {
                        err = getResources().getString(R.string.no_scene);
                    } else if (code == STORY_ERR_FILE_NOT_FOUND) {
                        needReloadMV = true;
                        // 配置的资源文件未找到
                    }
                    if (needReloadMV) {
                        reloadMV();
                    }
                }
                if (!TextUtils.isEmpty(err))
                    Toaster.showShort(MVActivity.this, err);
            }

            @Override
            public void onStoryChanged() {

            }

            @Override
            public void onStoryCaptureEnd() {

            }
        });

        mSurfaceView.setVisibility(View.VISIBLE);
        mSurfaceView.getHolder().setKeepScreenOn(true);
        initFilterConfig();
    }

    /**
     * Runs on the handler. It deletes the unpacked theme folder and replays the theme only when
     * its zip still exists and its MD5 matches the theme record; otherwise it returns and does
     * nothing more.
     */
    private void reloadMV() {
        if (mHandler == null)
            return;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mThemeZip == null)
                    return;
                File file = new File(CommonUtil.getMVThemeDir(), mThemeZip.id);
                if (file.exists()) {
                    FileUtils.delete(file);
                }
                file = new File(CommonUtil.getMVThemeDir(), mThemeZip.id + ".zip");
                if (!file.exists() || !mThemeZip.md5.equals(FileUtils.getFileMD5(file.toString())))
                    return;
                initStory(mThemeZip.id + ".zip");
                startPlay();
            }
        });
    }

    /**
     * Resets the filter command to the default filter in the shared filter directory, copying its
     * assets there first if the check reports them missing.
     */
    private void initFilterConfig() {
        filterConfig.cmd = "addfilter";
        filterConfig.type = "faceu";
        filterConfig.root = CommonUtil.getFilterDir();
        filterConfig.mid = FILTER_ORIGIN;
        filterConfig.crypt = true;

        if (!FileUtils.checkFilesFassets(KShareApplication.getInstance(), FILTER_ORIGIN, CommonUtil.getFilterDir()
                + FILTER_ORIGIN)) {
            FileUtils.copyFilesFassets(KShareApplication.getInstance(), FILTER_ORIGIN, CommonUtil.getFilterDir()
                    + FILTER_ORIGIN);
        }
    }


    /**
     * Lets Cocos2dxHelper queue work onto the renderer's thread through runAsync. Dialog requests
     * from the engine are not shown.
     */
    private Cocos2dxHelper.Cocos2dxHelperListener cocos2dxHelperListener = new Cocos2dxHelper.Cocos2dxHelperListener() {

        @Override
        public void showDialog(String title, String message) {
        }

        @Override
        public void runOnGLThread(Runnable r) {
            Cocos2dxRenderer2.runAsync(r);
        }
    };

    /**
     * Uses mkdir, not mkdirs, so it can create only the last folder; it returns false when the
     * parent is missing.
     */
    private boolean isExistDir() {
        File file = new File(CommonUtil.getMVThemeDir());
        return file.exists() || file.mkdir();
    }

    /**
     * Silent video written by VideoEncoderCore during a save, and read by MuxTask as its video
     * input.
     */
    private String getVideoPath() {
        return CommonUtil.getMVThemeDir() + File.separator + "output.mp4";
    }

    /**
     * Written by dealLyricAndGetTheme and handed to the story by initStory; it is static so other
     * classes can find the same file.
     */
    public static String getLyricPath() {
        return CommonUtil.getMVThemeDir() + File.separator + TEMP_LYRIC;
    }

    // 获得最终合成视频文件路径
    private String getFinalMVPath() {
        return mMixedSong.getSaveFileName();
    }

    /**
     * Tells whether the final muxed file exists. Any exception while building the path counts as
     * not saved, so the share path falls back to a full save.
     */
    private boolean isFinalMVSaved() {
        try {
            String finalMvPath = getFinalMVPath();
            File file = new File(finalMvPath);
            boolean isExist = file.exists();
            if (isExist) {
                return true;
            } else {
                ULog.d("MVActivity", " finalMvPath:" + finalMvPath + "   exitsts:" + isExist);
                return false;
            }
        } catch (Exception e) {
            ULog.d("MVActivity", " Exception:e:" + e.toString());
            return false;
        }
    }

    /**
     * Fills mvEdit for the given theme zip name: preview mode, lyric file, duration, title and
     * singer, lyric offset, toast flag, user video, fixed asset pictures, font and filter. It does
     * not start the story; startPlay or seekStory does that.
     */
    private void initStory(String theme) {
        ULog.out("MVActivity.initStory:" + theme);

        if (mType == TYPE.VIDEO_BEFORE) {
            mvEdit.props.preview = true;
        } else {
            mvEdit.props.preview = false;
        }
        mvEdit.themename = theme;
        String root = CommonUtil.getMVThemeDir();
        mvEdit.videoeditroot = root;
        if (!TextUtils.isEmpty(mMixedSong.lyric_path)) {
            mvEdit.lrc = getLyricPath();
        }
        mvEdit.starttime = 0;
        mvEdit.luaencode = "encode";
        mvEdit.async = true;
        // Recording time in ms becomes seconds; for example, 185000 gives 185.0.
        mvEdit.duration = mRecordTotalTime / 1000f;
        mvEdit.props.title = mMixedSong.name;
        if (Session.getCurrentAccount() != null && !TextUtils.isEmpty(Session.getCurrentAccount().nickname)) {
            mvEdit.props.singer = Session.getCurrentAccount().nickname;
        } else {
            mvEdit.props.singer = null;
        }
        // For a slice, the lyric seek time is subtracted first; for example, cut start 30000 and
        // lyric seek 5000 give (30000 - 5000) * 0.001 = 25.0 s.
        if (mMixedSong.isSlice()) {
            mvEdit.props.lyric_start_time = (mMixedSong.cut_start_time - mMixedSong.getLyricSeekTime())
                    * 0.001f;
        } else {
            mvEdit.props.lyric_start_time = mMixedSong.cut_start_time * 0.001f;

        }
        // toast is turned on only when no theme is chosen in AUDIO or VIDEO_BEFORE mode;
        // VIDEO_AFTER with no theme keeps whatever value mvEdit already had.
        if (mThemeZip == null) {
            if (mType == TYPE.AUDIO) {
                mvEdit.props.toast = true;
            } else if (mType == TYPE.VIDEO_BEFORE) {
                mvEdit.props.toast = true;
            }
        } else {
            mvEdit.props.toast = false;
        }

        // VIDEO_AFTER uses the recorded camera video, VIDEO_BEFORE a preview picture, and AUDIO no
        // video.
        if (mType == TYPE.VIDEO_AFTER) {
            mvEdit.assets.uvideo = BaseSongStudio.videoFilePath;
        } else if (mvEdit.props.preview) {
            mvEdit.assets.uvideo = "preview.png";
        } else {
            mvEdit.assets.uvideo = "";
        }
        mvEdit.assets.stinger = root + "/stingerpic.png";
        mvEdit.assets.blackpic = root + "/blackcoverpic.png";
        mvEdit.assets.transpic = root + "/transparentpic.png";
        mvEdit.assets.coverpic = root + "/watermaskpic_null.png";

        // Font choice in order: the font named in the current theme list if its zip exists, then
        // the last saved font name if its zip exists, then the bundled default font zip.
        if (isExistNetFont(mMV)) {
            mvEdit.assets.font = mMV.font_name + ".zip";
        } else {
            String name = SharedPreferencesUtil.getSimpleString(MVActivity.this, FONT_NAME);
            if (!TextUtils.isEmpty(name)) {
                File fontFile = new File(CommonUtil.getMVThemeDir(), name + ".zip");
                if (fontFile.exists()) {
                    mvEdit.assets.font = name + ".zip";
                } else {
                    mvEdit.assets.font = "PingFang_Bold_Thin.zip";
                }
            } else {
                mvEdit.assets.font = "PingFang_Bold_Thin.zip";
            }
        }

        // Only VIDEO_AFTER attaches the filter command, so the other modes render without a camera
        // filter.
        if (mType == TYPE.VIDEO_AFTER) {
            mvEdit.config = filterConfig;
        } else {
            mvEdit.config = null;
        }
    }

    /**
     * Restarts the already loaded theme at the given second, with reload off; it runs on the
     * renderer's queue, like startPlay.
     */
    private void seekStory(final float time) {
        Cocos2dxRenderer2.runUIDelay(0.0f, new Runnable() {
            @Override
            public void run() {
                mvEdit.path = "small.lua";
                mvEdit.reload = false;

                mvEdit.starttime = time;
                String json = gson.toJson(mvEdit);
                Story.startStoryWithJSON(json);
            }
        });
    }

    /**
     * Replays the whole theme from zero with reload on. Inside the renderer task, the audio is
     * also rewound and played, so both start together. isStartStorying is set before posting, so
     * clicks in between are ignored.
     */
    private void startPlay() {
        ULog.out("MVActivity.startPlay");
        isStartStorying = true;
        Cocos2dxRenderer2.runUIDelay(0.0f, new Runnable() {
            @Override
            public void run() {
                mvEdit.path = "all.lua";
                mvEdit.reload = true;
                mvEdit.starttime = 0f;
                String json = gson.toJson(mvEdit);
                ULog.out("MVActivity.mvEdit=" + json);
                Story.startStoryWithJSON(json);
                storyEnd = false;
                // pause() is followed by seekToPosition(0), so the player stops before the rewind;
                // the isPlaying check then starts it again from zero.
                if (mLocalMediaPlayer != null) {
                    mLocalMediaPlayer.pause();
                    mLocalMediaPlayer.seekToPosition(0);
                }
                if (mLocalMediaPlayer != null && !mLocalMediaPlayer.isPlaying()) {
                    mLocalMediaPlayer.play();
                }
                pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
            }
        });
    }

    /**
     * Builds the animated WebP cover through FFMpegUtils with the frame rate, size and quality set
     * here. A cached file from an earlier run is reused. The path is returned only when the file
     * is non-empty.
     */
    private String getWebP(String filePath) {
        String animal_path = null;
        int fps = 6;
        int scale = 360;
        int quality = 140;

        int noFrames = 0;
        CropProgram cropProgram = new CropProgram(scale, scale, quality, noFrames);
        String webPFilePath = VideoFrameUtils.getCropWebpFilePath(filePath, fps);
        File webPFile = new File(webPFilePath);
        String webpProcessDir = VideoFrameUtils.getWebpProcessDir(filePath, fps);
        if (!webPFile.exists()) {
            FFMpegUtils.GetWebPAnimal(6000, 400, filePath, webPFilePath, webpProcessDir, cropProgram);
        }
        if (webPFile.isFile() && webPFile.length() > 0) {
            animal_path = webPFile.getPath();
        }
        return animal_path;
    }

    //主题改变
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeLoadEvent(ThemeLoadEvent event) {
        // Applies a newly chosen theme: it remembers it as recent, picks the theme's filter or the
        // default filter, tells subscribers which filter is active, resumes a paused renderer, and
        // restarts the story with the theme zip.
        ULog.out("MVActivity.onThemeLoadEvent:" + event);

        //主题持久化
        ISp.BaseSp.getSp(this, RecentMvThemeSp.class).saveRecentMv(event.zip.id);

        mThemeZip = event.zip;
        MVUMengUtils.onEventClickMVThemeID(this, mThemeZip.id, mThemeZip.title);

        // The string "null" is treated the same as an empty filter id, so such themes fall back to
        // the default filter.
        if (!TextUtils.isEmpty(mThemeZip.filterid) && !"null".equals(mThemeZip.filterid)) {
            filterConfig.cmd = "addfilter";
            filterConfig.type = "faceu";
            filterConfig.mid = mThemeZip.filterid;
            filterConfig.crypt = mThemeZip.encrypt;
            // A built-in filter is read from the shared filter directory, with its assets copied
            // if missing. Any other filter is read from inside this theme's unpacked folder and
            // remembered in filterSetNew.
            if (filterSet.contains(mThemeZip.filterid)) {
                filterConfig.root = CommonUtil.getFilterDir();
                if (!FileUtils.checkFilesFassets(KShareApplication.getInstance(),
                        mThemeZip.filterid, CommonUtil.getFilterDir()
                                + mThemeZip.filterid)) {
                    FileUtils.copyFilesFassets(KShareApplication.getInstance(),
                            mThemeZip.filterid, CommonUtil.getFilterDir()
                                    + mThemeZip.filterid);
                }
            } else {
                if (filterSetNew.contains(mThemeZip.filterid)) {
                    filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + mThemeZip.id
                            + File.separator + mThemeZip.filterid;
                } else {
                    filterSetNew.add(mThemeZip.filterid);
                    filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + mThemeZip.id
                            + File.separator + mThemeZip.filterid;
                }
            }
            EventBus.getDefault().post(new ThemeFilterEvent(mThemeZip.filterid, mThemeZip.filterTitle, mThemeZip.filterImageUrl));
        } else {
            initFilterConfig();
            EventBus.getDefault().post(new ThemeFilterEvent(FILTER_ORIGIN, "", ""));
        }
        // The renderer must be running for the new story to show, so a pause is cleared here.
        if (isVideoPaused) {
            Cocos2dxRenderer2.onResume();
            isVideoPaused = false;
        }


        initStory(event.zip.id + ".zip");
        startPlay();

        // The start button in VIDEO_BEFORE mode is usable only after a theme has been loaded.
        btn_start.setEnabled(true);
    }

    //主题重置
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeRestoreEvent(ThemeRestoreEvent event) {
        // Resetting clears the chosen theme and filter and replays the built-in default theme.
        ULog.out("MVActivity.onThemeRestoreEvent");
        themeRestore();
    }

    /**
     * In VIDEO_BEFORE, start is disabled again until another theme loads. The default filter and a
     * ThemeFilterEvent are set before the restart, so the story starts with the default filter
     * config.
     */
    private void themeRestore() {
        ULog.out("MVActivity.themeRestore");
        if (mType == TYPE.VIDEO_BEFORE) {
            btn_start.setEnabled(false);
        }
        initFilterConfig();
        mThemeZip = null;
        EventBus.getDefault().post(new ThemeFilterEvent(FILTER_ORIGIN, "", ""));
        if (isVideoPaused) {
            Cocos2dxRenderer2.onResume();
            isVideoPaused = false;
        }
        initStartPlay();
    }

    //滤镜selected
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterSelectEvent(FilterSelectEvent event) {
        // The default-filter id goes back to the current theme's own filter when it has one;
        // otherwise the default filter config is rebuilt.
        if (FILTER_ORIGIN.equals(event.filter.mFilterId)) {
            if (mThemeZip != null) {
                if (!TextUtils.isEmpty(mThemeZip.filterid)) {
                    filterConfig.cmd = "addfilter";
                    filterConfig.type = "faceu";
                    filterConfig.mid = mThemeZip.filterid;
                    filterConfig.crypt = mThemeZip.encrypt;
                    if (filterSet.contains(mThemeZip.filterid)) {
                        filterConfig.root = CommonUtil.getFilterDir();
                    } else {
                        if (filterSetNew.contains(mThemeZip.filterid)) {
                            filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + mThemeZip.id
                                    + File.separator + mThemeZip.filterid;
                        }
                    }

                } else {
                    initFilterConfig();
                }
            } else {
                initFilterConfig();
            }
        } else {
            // Any other filter is sent encrypted. With a theme chosen, root follows where the
            // theme's filter lives. Without one, root follows the selected filter.
            filterConfig.cmd = "addfilter";
            filterConfig.type = "faceu";
            filterConfig.mid = event.filter.mFilterId;
            filterConfig.crypt = true;

            if (mThemeZip != null) {
                if (filterSet.contains(mThemeZip.filterid)) {
                    filterConfig.root = CommonUtil.getFilterDir();
                } else if (filterSetNew.contains(mThemeZip.filterid)) {
                    filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + mThemeZip.id
                            + File.separator + mThemeZip.filterid;
                }

            } else {
                if (filterSet.contains(event.filter.mFilterId)) {
                    filterConfig.root = CommonUtil.getFilterDir();
                } else if (filterSetNew.contains(event.filter.mFilterId)) {
                    // Searches every theme zip for one carrying this filter, and the last match
                    // wins. Without a match it returns before sending any config, so the story
                    // keeps its current filter.
                    String id = "";
                    for (int i = 0; i < mMV.content.result.themes.size(); i++) {
                        for (int j = 0; j < mMV.content.result.themes.get(i).zips.size(); j++) {
                            if (mMV.content.result.themes.get(i).zips.get(j).filterid.equals(event.filter.mFilterId)) {
                                id = mMV.content.result.themes.get(i).zips.get(j).id;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(id)) {
                        return;
                    }

                    filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + id
                            + File.separator + event.filter.mFilterId;
                }
            }
        }
        // The filter change is applied to the running story on the renderer's queue, without
        // restarting playback.
        Cocos2dxRenderer2.runUIDelay(0.0f, new Runnable() {
            @Override
            public void run() {
                Story.configStoryWithJSON(gson.toJson(filterConfig));
            }
        });
    }

    /**
     * Disables save and pauses playback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseMVEvent(PauseMVEvent event) {
        saveBtn.setEnabled(false);
        pauseVideoAndAudio();
    }

    /**
     * Re-enables save and, unless a save is running, resumes a paused renderer and audio together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeSaveEvent(ResumeSaveEvent event) {
        saveBtn.setEnabled(true);
        if (!isSaving && isVideoPaused) {
            Cocos2dxRenderer2.onResume();
            if (mLocalMediaPlayer != null && !mLocalMediaPlayer.isPlaying()) {
                mLocalMediaPlayer.play();
            }
            pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
            isVideoPaused = false;
        }
    }

    @Override
    public boolean supportThemeChange() {
        return false;
    }

    /**
     * True only when the theme list names a font and that font's zip is already in the theme
     * directory.
     */
    public static boolean isExistNetFont(MV mv) {
        if (mv == null || TextUtils.isEmpty(mv.font_name)) {
            return false;
        }
        File fontFile = new File(CommonUtil.getMVThemeDir(), mv.font_name + ".zip");
        return fontFile.exists();
    }

    /**
     * Loads the mode's built-in default theme (the same zips onCreate checks for) and starts it
     * from zero.
     */
    private void initStartPlay() {
        switch (mType) {
            case AUDIO:
            case VIDEO_BEFORE: {
                initStory("ed47baa78df88486ac4953c03c250eab.zip");
            }
            break;

            case VIDEO_AFTER: {
                initStory("062284b2d09b767a98720b19890f8fa6.zip");
            }
            break;
        }

        startPlay();
    }


    /**
     * Both values come from the launch bundle in milliseconds; the total drives the seek bar
     * range, the story duration and the time label.
     */
    private long mRecordTotalTime;
    private long mDelayTime;

    /**
     * With a total of zero or less, the seek bar keeps its layout maximum.
     */
    private void setSeekBarMax() {
        if (mRecordTotalTime > 0) {
            mSeekBar.setMax((int) mRecordTotalTime);
            mSeekBar.setProgress(0);
        }
    }

    /**
     * Does nothing during a save, so a call or a PauseMVEvent cannot halt encoding, and does
     * nothing when already paused.
     */
    private void pauseVideoAndAudio() {
        if (!isSaving) {
            if (!isVideoPaused) {
                Cocos2dxRenderer2.onPause();
                if (mLocalMediaPlayer != null && mLocalMediaPlayer.isPlaying()) {
                    mLocalMediaPlayer.pause();
                }
                pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
                isVideoPaused = true;
            }
        }
    }

    private PhoneStatReceiver mPhoneStatReceiver;

    /**
     * Pauses preview playback when the phone state changes to ringing; other call states leave
     * playback alone.
     */
    public class PhoneStatReceiver extends BroadcastReceiver {

        /**
         * 接收广播
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                int callState = tm.getCallState();
                if (callState == TelephonyManager.CALL_STATE_RINGING) {    //来电
                    pauseVideoAndAudio();
                }
            }
        }
    }

    /**
     * Registered in onCreate with the highest priority for phone state changes; onDestroy
     * unregisters it.
     */
    public void registerPhoneStatReceiver() {
        mPhoneStatReceiver = new PhoneStatReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mPhoneStatReceiver, intentFilter);
    }

    /**
     * The null check and reset let this run only once per registration.
     */
    public void unregisterPhoneStatReceiver() {
        if (mPhoneStatReceiver != null) {
            unregisterReceiver(mPhoneStatReceiver);
            mPhoneStatReceiver = null;
        }
    }


    /**
     * Native crash dumps go under the app's inner root in crash/nativeCrashDump, and the folders
     * are created as needed.
     */
    private void initExternalReportPath() {
        externalReportPath = new File(CommonUtil.getKShareInnerRootPath() + File.separator + "crash", "nativeCrashDump");
        if (!externalReportPath.exists()) {
            externalReportPath.mkdirs();
        }
    }

    /**
     * 注册崩溃信息采集
     */
    private void initBreakPad() {
        // Falls back to a private files directory when no external path was set.
        if (externalReportPath == null) {
            externalReportPath = new File(getFilesDir(), "crashDump");
            if (!externalReportPath.exists()) {
                externalReportPath.mkdirs();
            }
        }
        BreakpadInit.initBreakpad(externalReportPath.getAbsolutePath());
    }

}
