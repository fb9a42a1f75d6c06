/*
 * Runs the screen that previews a recorded song over a Cocos2d-x rendered theme "story" and then
 * saves it as an MP4. launch packs the song settings into a nested bundle. onCreate reads them,
 * builds the song studio and renderer, loads lyrics from cache or the network, and then fetches
 * the theme list that fills the tab pager. EventBus theme and filter events rebuild the shared
 * mvEdit JSON and restart the story, whose progress callbacks drive the seek bar, the lyrics and
 * audio sync. Saving renders the story into a video encoder, saves the audio, muxes both and then
 * finalizes the song through MuxTask, SaveTask and goShare, guarded throughout by the isSaving,
 * isStartSaving, isStartStorying, storyEnd and isVideoPaused flags.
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
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.blackbeauty.widgets.ScoreDialog;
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
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordShareObjects;
import cn.symetix.gallavia.record.getvideoframe.VideoFrameUtils;
import cn.symetix.gallavia.record.realtime.ChoosePianDuanDialog;
import cn.symetix.gallavia.rtmpclient.Mp4Merge;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.Platform;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentMvThemeSp;
import cn.symetix.gallavia.widget.FixedTab;
import cn.symetix.gallavia.widget.LineScoreView;
import cn.symetix.gallavia.widget.RoundProgressBar;
import cn.symetix.gallavia.widget.RoundProgressDialog;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.cache.FSCache;
import com.garretra.kshare.cache.KCache;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.requestobjs.Event;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.OneLineLyricView;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.StreamDescription;
import com.umeng.analytics.MobclickAgent;
import com.wc.breakpad.BreakpadInit;
import com.zhy.http.okhttp.OkHttpUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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

public class MVMakeActivity extends BaseFragmentActivity {

	/**
	 * Always sets the share-object flag, so getIntentData takes both songs from the
	 * RecordShareObjects singleton; the caller must have filled it first. When mv is null the key
	 * is left out and preZip stays null.
	 */
	public static void launch(Context cxt, TYPE type, StreamDescription desc, long delay, int pitch, long totalTime, MV.Content.Result.Theme.Zip mv) {
		Intent intent = new Intent(cxt, MVMakeActivity.class);
		Bundle extra = new Bundle();
		extra.putSerializable(EXTRA_TYPE, type);

		// The flag is stored as a Boolean object, which getBoolean reads back from the same
		// bundle.
		extra.putSerializable(EXTRA_USE_SHARE_OBJECTS, true);
		extra.putSerializable(EXTRA_STREAM_DESC, desc);
		extra.putLong(EXTRA_DELAY_TIME, delay);
		extra.putInt(EXTRA_PITCH, pitch);
		extra.putLong(EXTRA_TOTAL_TIME, totalTime);

		if (null != mv) {
			extra.putSerializable(EXTRA_MV, mv);
		}

		intent.putExtra(EXTRA_DATA, extra);
		cxt.startActivity(intent);
	}

	/**
	 * These keys live inside the nested bundle stored under EXTRA_DATA, not among the top-level
	 * intent extras; EXTRA_SONG and EXTRA_MIXED_SONG are read only when the share-object flag is
	 * false.
	 */
	private static final String EXTRA_DELAY_TIME = "delay_time";
	private static final String EXTRA_TOTAL_TIME = "total_time";
	private static final String EXTRA_DATA = "data";
	private static final String EXTRA_USE_SHARE_OBJECTS = "use_share_object";
	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_SONG = "song";
	private static final String EXTRA_MIXED_SONG = "mixed_song";
	private static final String EXTRA_STREAM_DESC = "desc";
	private static final String EXTRA_PITCH = "pitch";
	private static final String EXTRA_MV = "mv";

	private static final int BTN_UPLOAD = 0;
	private static final int BTN_SAVE = 1;

	public static final String TEMP_LYRIC = "temp.lrcx";

    /**
     * Selects the song studio class, the default theme zip, the story's user video, whether the
     * filter config is sent, and the request type (VIDEO gives 0, AUDIO gives 1).
     */
    public enum TYPE {AUDIO, VIDEO};

    @BindView(R.id.lineScoreView) LineScoreView lsv;
    @BindView(R.id.tabLayout) FixedTab tabLayout;
    @BindView(R.id.viewPager) ViewPager viewPager;
    @BindView(R.id.record_bottom_btn_layout) LinearLayout record_bottom_btn_layout;
    @BindView(R.id.controlLayout) RelativeLayout controlLayout;
    @BindView(R.id.recordVideoLayout) RelativeLayout recordVideoLayout;
    @BindView(R.id.themeFilterLayout) LinearLayout themeFilterLayout;

    @BindView(R.id.uploadBtn) TextView uploadBtn;
    @BindView(R.id.saveBtn) TextView saveBtn;
    @BindView(R.id.replaceVideo) TextView replaceVideo;
    @BindView(R.id.reRecord) TextView reRecord;

    @BindView(R.id.tvScore) TextView tvScore;
    @BindView(R.id.tvSegment) TextView tvSegment;

    /**
     * Receives lyric updates as the single render registered with LyricController in initView.
     */
    protected OneLineLyricView mLyricView;

	private StreamDescription mDescription = null;
	Cocos2dxSurfaceView mSurfaceView;
	Song mMixedSong;
	private MV mMV;
	private RoundProgressBar mRoundProgressBar;
	private TextView mSaveTips;
	private ImageView mBtnClose;
	private ImageView mSaveComplete;
	private RoundProgressDialog mProgressDialog;

	private Song mSong;
	private BaseSongStudio mSongStudio = null;
	@BindView(R.id.seekbar)
	SeekBar mSeekBar;
	@BindView(R.id.timerTextLeft)
	TextView mTimerTextLeft;
	@BindView(R.id.timerTextEscaped)
	TextView mTimerTextEscaped;
	@BindView(R.id.pauseAndPlay)
	ImageView pauseAndPlay;

	/**
	 * Main-thread handler; onDestroy nulls it, which is why posted callbacks check it for null
	 * first.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set by the first preview progress callback, which then resumes paused audio; cleared by the
	 * drift correction so the next progress callback resumes audio after a story seek.
	 */
	private boolean isPreparedVideo = false;
	private Gson gson = new Gson();
	/**
	 * Serialized with Gson and handed to Story; it is reused for preview, seek and save, so fields
	 * changed by save (async, high_speed, framerate) carry over into later previews.
	 */
	private MVEdit mvEdit = new MVEdit();
	/**
	 * Set when the story reports a normal end; while it is true, play restarts from the beginning
	 * instead of resuming.
	 */
	private boolean storyEnd = false;
	/**
	 * While the user drags the seek bar, preview progress does not move the thumb; it is cleared
	 * 200 ms after release.
	 */
	private boolean isStartTracking = false;
	private boolean isVideoPaused = false;
	/**
	 * mThemeZip is the theme chosen through ThemeLoadEvent (null means the default theme); preZip
	 * is the theme passed to launch and forwarded to MVManager once the list arrives.
	 */
	private MV.Content.Result.Theme.Zip mThemeZip, preZip = null;
	private TYPE mType = TYPE.AUDIO;
	MVMakeTabPagerAdapter mvTabPagerAdapter = null;
	/**
	 * True from the render-thread runnable in save() until the story ends or the close button is
	 * pressed; it routes surface callbacks, lifecycle pausing and progress handling.
	 */
	private boolean isSaving = false;
	private boolean isShareSave = false;
	private String mShareTypeName;
	/**
	 * The first save progress after the encoder is bound is not drawn on the bar; later ones are.
	 */
	private boolean isSaveFirstProgress = true;
	/**
	 * Sent on its own through Story.configStoryWithJSON when a filter changes, and embedded as
	 * mvEdit.config for VIDEO.
	 */
	private MVEdit.Config filterConfig = new MVEdit.Config();
	/**
	 * Id of the default filter; initFilterConfig copies it from assets and it is posted whenever a
	 * theme has no filter.
	 */
	public static final String FILTER_ORIGIN = "10000";

	private TextureMovieEncoder2 mMovieEncoder2 = null;
	private VideoEncoderCore mVCore = null;
	/**
	 * Cover image; when it is null, SaveTask grabs a frame at 6000 ms from the final MP4.
	 */
	private File mScrolFile;
	/**
	 * When set, goShare runs it instead of broadcasting and opening the share or works screen.
	 */
	private Runnable saveCompletedRun;
	/**
	 * Audio position minus story position in milliseconds, computed on each preview progress
	 * callback.
	 */
	private long deltaTime = 0;
	/**
	 * filterSet holds filter ids packaged with the app; filterSetNew collects ids first seen in
	 * theme zips, whose files live inside that theme's directory.
	 */
	private Set<String> filterSet = new HashSet<>();
	private Set<String> filterSetNew = new HashSet<>();
	public static final String FONT_NAME = "font_name";
	/**
	 * Milliseconds; getIntentData replaces 0 with 100000.
	 */
	long mRecordTotalTime;
	private long mDelayTime;

	/**
	 * Return codes delivered to onStoryEnd; only STORY_RET_NO_ERR is treated as a normal end that
	 * resets playback and finishes a save.
	 */
	public static final int STORY_RET_NO_ERR = 0;
	public static final int STORY_RET_ERR = 1; // 错误回调
	public static final int STORY_RET_STOPPED = 2;  // 人为停止的
	public static final int STORY_RET_ENDED = 3;  // 播放结束

	/**
	 * Error codes paired with STORY_RET_ERR; a parse failure and a missing file both trigger
	 * reloadMV, and only parse failure and no scene show a toast.
	 */
	public static final int STORY_ERR_NO_SCENE = 1;
	public static final int STORY_ERR_PARSE_FAILED = 0;
	public static final int STORY_ERR_FILE_NOT_FOUND = 2; // 文件不存在
	private static final int STORY_ERR_RUNTIME = 3;


	/**
	 * Set by startPlay before the story is posted and cleared by the first preview progress under
	 * 0.05 s; while set, seek-bar releases are ignored, save clicks do nothing and drift
	 * correction is skipped.
	 */
	private boolean isStartStorying = false; // 便于在seek拖拽时, 判断是否刚刚reload资源, 此时不需要做preview
	/**
	 * Set by save(); the first save progress under 0.05 s rebinds the renderer to the encoder's
	 * input surface and clears it, and frames are signalled to the encoder only after that.
	 */
	private boolean isStartSaving = false;

	/**
	 * Routes Cocos2dxHelper's GL-thread work to Cocos2dxRenderer2.runAsync; dialogs requested by
	 * the engine are ignored.
	 */
	private Cocos2dxHelper.Cocos2dxHelperListener cocos2dxHelperListener = new Cocos2dxHelper.Cocos2dxHelperListener() {
		@Override
		public void runOnGLThread(Runnable r) {
			Cocos2dxRenderer2.runAsync(r);
		}

		@Override
		public void showDialog(String title, String message) {

		}
	};
	private PhoneStatReceiver mPhoneStatReceiver;
	// 需要在记录的外部存储路径
	private File externalReportPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the views inflated below.
		setTheme(ThemeUtils.getBlackThemeId());
		RecordShareObjects.getInstance().increaseDeep();
		ULog.d("BaseFragmentActivity", "onCreate: " + ThemeUtils.getBlackThemeId());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mv_make);
        ButterKnife.bind(this);
        // Receives theme, filter, pause and resume-save events on the main thread until onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

		// Must run before the switch below, since mType and mMixedSong come from it.
		getIntentData();

		// Each type has a default theme zip; if it is absent, the bundled "mv" assets are copied
		// to the theme directory on a background thread while setup continues.
		File mv = null;
		switch (mType) {
            case AUDIO:
                mv = new File(CommonUtil.getMVThemeDir() + File.separator + "ed47baa78df88486ac4953c03c250eab.zip");
                break;
            case VIDEO:
                mv = new File(CommonUtil.getMVThemeDir() + File.separator + "062284b2d09b767a98720b19890f8fa6.zip");
                break;
        }
		if(!mv.exists()){
			FileAsyncTask fileAsyncTask = new FileAsyncTask();
			fileAsyncTask.execute();
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		((TextView) findViewById(R.id.toolbar_title)).setText(mMixedSong.name);
		((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.btn_back);
		((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back arrow first closes an open score detail view, matching onKeyDown's
				// handling of the back key.
				if(isLineScoreShowing()){
					hideLineScore();
				} else {
					quit();
				}
			}
		});


		// Views are prepared before the song studio and Cocos2d-x setup, because the Story
		// callback registered in initCocos2dx drives the seek bar, timers and play button.
		initView();

		initTopButtons();

		hideView();

		initLineScoreView();

		initSongStudio();

		initCocos2dx();

		// Placeholder replaced by the response object when the theme request succeeds. Without a
		// lyric path the theme list loads at once; otherwise the lyric is taken from the file
		// cache or downloaded, and each path ends in getMVThemeData.
		mMV = new MV();
		if(TextUtils.isEmpty(mMixedSong.lyric_path)){
			getMVThemeData();
		} else {
			KCache kCache = new KCache();
			// The cache reads only from the song lyric directory, keyed by the hash of the lyric
			// URL with onlyBaseUrl set.
			kCache.setCacheAgent(new KCache.ICache[] { new FSCache(CommonUtil.getSongLyricPath()) });
			kCache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);

			KURL url = new KURL();
			url.baseURL = mMixedSong.lyric_path;
			url.cacheWhenHttp = true;
			url.onlyBaseUrl = true;

			byte[] cacheData = kCache.getCache(url.getHash());
			if(cacheData != null) {
				dealLyricAndGetTheme(cacheData);
			} else {
				// A failed download still loads the themes, just without lyrics, and tvSegment
				// stays hidden.
				KShareUtil.runAsyncTask(mMixedSong.lyric_path, new OnKHttpRequestListener() {
					@Override
					public void requestFinished(KHttpRequest request) {
						byte[] bodyData = request.getResponseData();
						dealLyricAndGetTheme(bodyData);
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

		// Ids of the filters packaged with the app, used later to decide whether a theme's filter
		// is rooted in the filter directory or inside the theme.
		ArrayList<FilterUtil.FilterClass> mMVFilterFileList = FilterUtil.getMVFilterList(this);
		for (int i = 0; i < mMVFilterFileList.size(); i++) {
			filterSet.add(mMVFilterFileList.get(i).mFilterId);
		}

		// The dump directory is created before Breakpad is initialized with its path.
		initExternalReportPath();
		initBreakPad();
	}

	private void getIntentData() {
		// Every value is read from the nested bundle under EXTRA_DATA; with the flag set, the
		// songs come from the RecordShareObjects singleton instead of the bundle.
		boolean useShareObject = getIntent().getBundleExtra(EXTRA_DATA).getBoolean(EXTRA_USE_SHARE_OBJECTS, false);
		if(useShareObject) {
			mSong = RecordShareObjects.getInstance().getSong();
			mMixedSong = RecordShareObjects.getInstance().getMixedSong();
		} else {
			mSong = (Song) getIntent().getBundleExtra(EXTRA_DATA).getSerializable(EXTRA_SONG);
			mMixedSong = (Song) getIntent().getBundleExtra(EXTRA_DATA).getSerializable(EXTRA_MIXED_SONG);
		}
		ULog.d("_aaa", String.format("getIntentData mv make fragment cut_start: %d, cut_end: %d; mixed start: %d, end: %d",
				mSong.cut_start_time, mSong.cut_end_time, (mMixedSong != null ? mMixedSong : mSong).cut_start_time, (mMixedSong != null ? mMixedSong : mSong).cut_end_time));

		mDescription = (StreamDescription) getIntent().getBundleExtra(EXTRA_DATA).getSerializable(EXTRA_STREAM_DESC);
		mDelayTime = getIntent().getBundleExtra(EXTRA_DATA).getLong(EXTRA_DELAY_TIME);
		mRecordTotalTime = getIntent().getBundleExtra(EXTRA_DATA).getLong(EXTRA_TOTAL_TIME);
		// A missing total time becomes 100 s, so checkRecordTimeLong does not block saving in that
		// case.
		if(mRecordTotalTime == 0){
			mRecordTotalTime = 100 * 1000;
		}
		mType = (TYPE) getIntent().getBundleExtra(EXTRA_DATA).getSerializable(EXTRA_TYPE);
		// A missing type defaults to AUDIO.
		mType = (null == mType) ? TYPE.AUDIO : mType;
		if(getIntent().getBundleExtra(EXTRA_DATA).containsKey(EXTRA_MV)){
			preZip = (MV.Content.Result.Theme.Zip) getIntent().getBundleExtra(EXTRA_DATA).getSerializable(EXTRA_MV);
		} else {
			preZip = null;
		}

		// With no separate mixed song, mMixedSong aliases mSong, so later code can use mMixedSong
		// throughout.
		if(mMixedSong == null){
			mMixedSong = mSong;
		}
		if(mSong != null) {
			mSong.setAspectIfNeeded();
		}

		// setAspectIfNeeded runs once per distinct object; when both fields point at the same song
		// it is not called twice.
		if (null != mMixedSong && (mMixedSong != mSong)) {
			mMixedSong.setAspectIfNeeded();
		}
	}

	private void initView() {
		ViewGroup.LayoutParams params = recordVideoLayout.getLayoutParams();
		// Gives the video area a 16:9 shape from the screen width, for example 1080 px wide gives
		// 1080 * 9 / 16 = 607 px high by integer division.
		params.height = UIUtil.getInstance().getmScreenWidth() * 9 / 16;
		recordVideoLayout.setLayoutParams(params);
		mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		mProgressDialog = new RoundProgressDialog(this);
		// The progress dialog cannot be cancelled and keyListener swallows back presses, so it
		// closes only through the close button or when saving finishes or fails.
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
				// Aborting a save stops the encoder, moves rendering back to the on-screen surface
				// and resumes audio preview.
				if (isSaving) {
					if (mMovieEncoder2 != null) {
						mMovieEncoder2.stopRecording();
					}
					isSaving = false;
					mProgressDialog.cancel();
					Cocos2dxRenderer2.bindSurface(mSurfaceView.getHolder().getSurface());
					pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
					mSongStudio.previewPlay();
				}
			}
		});

		mLyricView.setVisibility(View.INVISIBLE);
		// After clearRender, the lyric view is the only render LyricController updates.
		LyricController.getInstance().clearRender();
		LyricController.getInstance().addRender(mLyricView);

		tvScore.setVisibility(View.GONE);
		tvSegment.setVisibility(View.GONE);
	}

	private void initTopButtons() {
		// Slices carry no score, so score, grade and per-sentence scores are cleared; the label
		// shows the integer part, for example 87.6 gives "87分".
		if(mMixedSong.isSlice()){
			mMixedSong.score = 0;
			mMixedSong.grade = "";
			mMixedSong.sentenceScore = "";
		}
		tvScore.setText((int)mMixedSong.score + "分");
		// The score label appears only for pitched, non-slice songs; the posted performClick opens
		// the ScoreDialog once the label is laid out.
		if(mMixedSong.hasPitch && mMixedSong.isNotSlice()){
			tvScore.setVisibility(View.VISIBLE);
			tvScore.post(() -> {
				tvScore.performClick();
			});
		} else {
			tvScore.setVisibility(View.GONE);
		}


		// Scales the touched view down to 0.9 on press and back on release; on ACTION_UP it calls
		// performClick only if no move of 30 px or more on either axis was seen since ACTION_DOWN.
		new View.OnTouchListener() {

			float startX, startY;
			boolean isMoved = false;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				AnimatorHelper animatorHelper = new AnimatorHelper(view, 200);
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						isMoved = false;
						startX = event.getRawX();
						startY = event.getRawY();
						animatorHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", 1f, 0.9f),
								new AnimatorHelper.PropHolder("scaleY", 1f, 0.9f));
						break;
					case MotionEvent.ACTION_UP:
						animatorHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", 0.9f, 1f),
								new AnimatorHelper.PropHolder("scaleY", 0.9f, 1f));
						if(!isMoved){
							view.performClick();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if(Math.abs(event.getRawX() - startX) >= 30 || Math.abs(event.getRawY() - startY) >= 30){
							isMoved = true;
						}
						break;
				}
				return true;
			}
		};
	}

	/**
	 * The editing panels stay hidden until the theme list arrives; getMVThemeData reveals the
	 * video and control areas earlier so the default theme can preview.
	 */
	private void hideView() {
		recordVideoLayout.setVisibility(View.INVISIBLE);
		controlLayout.setVisibility(View.INVISIBLE);
		record_bottom_btn_layout.setVisibility(View.INVISIBLE);
		themeFilterLayout.setVisibility(View.INVISIBLE);
	}

	private void showView() {
		recordVideoLayout.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);
		record_bottom_btn_layout.setVisibility(View.VISIBLE);
		themeFilterLayout.setVisibility(View.VISIBLE);
		// Both types show the tab layout.
		switch (mType) {
			case AUDIO:
                tabLayout.setVisibility(View.VISIBLE);
				break;
			case VIDEO:
                tabLayout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}

	private void initSongStudio(){
		// Without a song the screen closes before a studio is created.
		if(null == mMixedSong) {
			finish();
			return;
		}
		if (TYPE.VIDEO == mType) {
			mSongStudio = new LocalVideoSongStudio(mMixedSong, false, mDescription, null);
		} else if (TYPE.AUDIO == mType) {
			mSongStudio = new MVSongStudio(mMixedSong, false, mDescription);
		}

		// A slice plays from (cut_start_time - OFFSET_TIME) / 1000 s to cut_end_time / 1000 s, and
		// the start delay is shifted by the lyric seek time.
		if(mMixedSong.startLine >= 0){
			mSongStudio.setSlice(true, (mMixedSong.cut_start_time - KShareApplication.OFFSET_TIME) / 1000.0f, mMixedSong.cut_end_time / 1000.0f);
			mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mMixedSong.lyricSeekTime);
		}

		mSongStudio.setInitDelayTime(0);
		setSeekBarMax();

		// The play icon reflects whether the studio is already playing right after construction.
		if(mSongStudio != null && mSongStudio.isPlaying()){
			pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
		} else {
			pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
		}

		// The image loader is initialized lazily, only when no earlier screen did it.
		if (!ImageLoaderUtil.getInstance().isInited()) {
			ImageLoaderConfiguration config = ImageUtil.getScreenDipConfig();
			ImageLoaderUtil.getInstance().init(config);
		}
	}

	public void setListeners(){
        // throttleClick drops rapid repeat taps; play/pause uses an explicit 500 ms window.
        RxViewUtils.throttleClick(reRecord, view -> {
            if (mType == TYPE.VIDEO) {
                rerecord();
            } else {
                Toaster.showLongToast("声音出演不支持重录");
            }
        });

        RxViewUtils.throttleClick(pauseAndPlay, 500, view -> playAndPause());

        RxViewUtils.throttleClick(saveBtn, view -> {
            // checkRecordTimeLong returns true, and shows a toast, when the recording is under 10
            // s, which blocks both save and upload.
            if(checkRecordTimeLong()){
                return;
            }
            // The SaveClickEvent is posted before the checks below, even when the save itself is
            // skipped.
            EventBus.getDefault().post(new SaveClickEvent());
            // A save click while the story is reloading does nothing.
            if (!isStartStorying) {
                if (!allowSave()) {
                    return;
                }
                String msg = getResources().getString(R.string.are_you_sure_save);
                MMAlert.showMyAlertDialog(this, getResources().getString(R.string.ensure), msg, R.string.ensure, R.string.cancel, select -> {
                    // 102 is the confirm choice, as the upload dialog's own comments mark it;
                    // processMixedSong fills the volume fields before the save starts.
                    if (select == 102) {
                        if (mThemeZip != null) {
                            MVUMengUtils.onEventUseMVTheme_Save(this, mThemeZip.id, mThemeZip.title);
                        }
                        processMixedSong();
                        save();
                    }
                }).setOnCancelListener(dialog -> {

                });
            }
        });

        RxViewUtils.throttleClick(uploadBtn, view -> {
            if(checkRecordTimeLong()){
                return;
            }
            judge();
        });

        RxViewUtils.throttleClick(tvScore, view -> {
            ScoreDialog scoreDialog = new ScoreDialog(MVMakeActivity.this);
            scoreDialog.setChildClickListener(new Consumer<Object>() {
                @Override
                public void accept(@NonNull Object o) throws Exception {
                }
            });
            scoreDialog.show(tvScore, mMixedSong);
        });

        RxViewUtils.throttleClick(replaceVideo, view -> {
            // After this save finishes, goShare runs saveCompletedRun, which opens the works list
            // and clears the shared record objects instead of sharing.
            mSong.mDuration = String.valueOf(mRecordTotalTime);
            saveCompletedRun = () -> {
				WorksFragmentActivity.launch(MVMakeActivity.this);
				RecordShareObjects.getInstance().onDestroy();
				finish();
			};
            save();
        });

        RxViewUtils.throttleClick(tvSegment, view -> {
            segmentReRecord();
        });
	}

	private void dealLyricAndGetTheme(byte[] data){
		// Encoded lyrics go through ACDec; plain ones are read as UTF-8. The decoded text is
		// written to the theme directory's temp lyric file, which initStory passes to the story as
		// mvEdit.lrc.
		try {
			String decodeLyric = null;
			if(mMixedSong.isEncode()){
				decodeLyric = ACDec.decodeLyric(data);
			} else {
				decodeLyric = new String(data, 0, data.length,"UTF-8");
			}
			if (decodeLyric != null) {

				if (isExistDir()) {
					FileUtils.saveByteToFile(decodeLyric.getBytes(), getLyricPath());
				}
				LyricManager.getInstance().setCurrentLyric(decodeLyric, mSong.eigenFileUrl);
				LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
				tvSegment.setVisibility(View.VISIBLE);
			}
			// The theme list is requested whether or not decoding produced text; only an encoding
			// exception skips it.
			getMVThemeData();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The seek bar's range is in milliseconds, so its progress maps directly to playback
	 * positions.
	 */
	private void setSeekBarMax() {
		if (mRecordTotalTime > 0) {
			mSeekBar.setMax((int) mRecordTotalTime);
			mSeekBar.setProgress(0);
		}
	}

	private void playAndPause(){
		if(mSongStudio == null) return;

		if(mSongStudio.isPlaying()){
			pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
			mSongStudio.previewPause();
			Cocos2dxRenderer2.onPause();
			isVideoPaused = true;
		} else {
			// After the story has ended, play restarts the whole story from zero instead of
			// resuming audio at its old position.
			if(storyEnd == true){
				startPlay();
				Cocos2dxRenderer2.onResume();
			} else {
				Cocos2dxRenderer2.onResume();
				pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
				mSongStudio.previewPlay();
			}
			isVideoPaused = false;
		}
	}

	private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isStartTracking = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// A drag released while the story is reloading is dropped without seeking.
			if(isStartStorying){
				isStartTracking = false;
				return;
			}
			int currentMills = seekBar.getProgress();
			if(mSongStudio != null) {
				// A stopped preview is started first so the pause, seek and play sequence below
				// acts on a running studio.
				if(mSongStudio.isPreviewStop()){
					mSongStudio.previewPlay();
				}
				mSongStudio.previewPause();
				mSongStudio.seekToMillsec(currentMills);
				mSongStudio.previewPlay();
				pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
				if(isVideoPaused){
					Cocos2dxRenderer2.onResume();
					isVideoPaused = false;
				}
				storyEnd = false;
				// Position 0 reloads the full story through startPlay; any other position jumps
				// the story there with seekStory, in seconds, for example 12500 ms gives 12.5 s.
				if(currentMills > 0){
					seekStory(currentMills / 1000.0f);
				} else {
					startPlay();
				}
			}
			// Tracking is cleared 200 ms later so a progress update queued before the seek cannot
			// snap the thumb back.
			mHandler.postDelayed(() -> {
				isStartTracking = false;
			},200);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// While saving, rendering must keep going, so the renderer is always resumed; otherwise it
		// resumes only if the user had not paused or the story had ended.
		if (isSaving) {
			Cocos2dxRenderer2.onResume();
		} else {
			if (isVideoPaused == false || storyEnd == true) {
				Cocos2dxRenderer2.onResume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// While saving, only the renderer is paused; otherwise audio is paused too and the screen
		// is marked paused, so onResume leaves the renderer stopped.
		if (isSaving) {
			Cocos2dxRenderer2.onPause();
		} else {
			Cocos2dxRenderer2.onPause();
			if (mSongStudio != null && mSongStudio.isPlaying()) {
				mSongStudio.previewPause();
			}
			pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
			isVideoPaused = true;
		}
	}

	@Override
	public void onDestroy() {
		// Tear-down stops audio, nulls the handler that posted callbacks check, stops the story
		// and clears its callback before unregistering the phone receiver and clearing the shared
		// record objects.
		super.onDestroy();
		if(mSongStudio != null){
			mSongStudio.stop();
			mSongStudio = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if(mvTabPagerAdapter != null){
			mvTabPagerAdapter.clean();
		}
		stopSaveUpdate();
		LyricController.getInstance().removeRender(mLyricView);
        EventBus.getDefault().unregister(this);

        if(Cocos2dxRenderer2.isStatusRunning()){
			Cocos2dxRenderer2.onPause();
		}
		Story.stopStory();
		Story.setCallback(null);
		Cocos2dxHelper.unbindHelperListener();
		unregisterPhoneStatReceiver();
		OkHttpUtils.getInstance().cancelTag(this);
		RecordShareObjects.getInstance().onDestroy();
	}

	private void quit(){
		String msg = getResources().getString(R.string.record_exit_alert_info);
		// 102 confirms leaving; any other choice or cancelling keeps the screen.
		MMAlert.showMyAlertDialog(this, getResources().getString(R.string.exit), msg, R.string.exit, R.string.cancel, select -> {
			if (select == 102) {
				finish();
			}
		}).setOnCancelListener(dialog -> {

		});
	}

	private void rerecord(){
		String msg = (null == getString(R.string.rerecord_alert_info)) ? "" : getString(R.string.rerecord_alert_info);
		MMAlert.showMyAlertDialog(this, getResources().getString(R.string.alert), msg,R.string.ok, R.string.cancel, select -> {
			if(select == 102) {
				// Only VIDEO relaunches recording with the current theme; both types close this
				// screen on confirm.
				if(mType != TYPE.AUDIO) {
					RecordMvBaseActivity.launch(MVMakeActivity.this, mSong, false, true, mThemeZip);
				}
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isLineScoreShowing()){
                hideLineScore();
            } else {
                quit();
            }
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The default story starts before the request so something plays while the theme list loads.
	 * On success it adds the recent tab, shows the panels, stores the font name, updates preZip,
	 * caches the list and builds the pager; a failure leaves the panels hidden.
	 */
	private void getMVThemeData(){
		recordVideoLayout.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);

		initStartPlay();

		if(mType == TYPE.VIDEO) {
			mMV.type = 0;
		} else if(mType == TYPE.AUDIO){
			mMV.type = 1;
		}
		mMV.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
		mMV.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj requestObj) {
				super.onRequestFinished(requestObj);
				// A response arriving after the screen started finishing is ignored.
				if(!isFinishing()){
					mMV = (MV) requestObj;

					addRecent();

					showView();

					SharedPreferencesUtil.setSimpleString(MVMakeActivity.this, FONT_NAME, mMV.font_name);
					MVManager.updatePreThemeZip(MVMakeActivity.this, mMV, preZip);
					loadVideoAndTheme();
				}
			}

			@Override
			public void onRequestFailed(RequestObj requestObj) {
			}
		});
		mMV.getData();
	}

	private void addRecent(){
		// Inserts an empty theme titled "最近" at index 0, shifting every theme from the server one
		// position right.
		MV.Content.Result.Theme recent = new MV.Content.Result.Theme();
		recent.title = "最近";
		mMV.content.result.themes.add(0, recent);
	}

	private void initStory(String zipName){
		// Only fills mvEdit; the script path, reload flag and start time are set later by
		// startPlay, seekStory or save. With preview false, AUDIO gets an empty user video.
		mvEdit.props.preview = false;
		mvEdit.themename = zipName;

		String root = CommonUtil.getMVThemeDir();
		mvEdit.videoeditroot = root;

		if(!TextUtils.isEmpty(mMixedSong.lyric_path)){
			mvEdit.lrc = getLyricPath();
		}
		mvEdit.starttime = 0;
		mvEdit.luaencode = "encode";
		mvEdit.async = true;
		mvEdit.duration = mRecordTotalTime / 1000f;
		mvEdit.props.title = mMixedSong.name;
		if(Session.getCurrentAccount() != null && !TextUtils.isEmpty(Session.getCurrentAccount().nickname)){
			mvEdit.props.singer = Session.getCurrentAccount().nickname;
		} else {
			mvEdit.props.singer = null;
		}
		// Lyric start in seconds: a slice with cut_start_time 45000 and lyric seek time 3000 gives
		// 42.0; a full song with cut_start_time 0 gives 0.
		if(mMixedSong.isSlice()){
			mvEdit.props.lyric_start_time = (mMixedSong.cut_start_time - mMixedSong.getLyricSeekTime()) * 0.001f;
		} else {
			mvEdit.props.lyric_start_time = mMixedSong.cut_start_time * 0.001f;
		}

		// The story's toast is turned on for AUDIO with the default theme and off whenever a theme
		// is chosen; VIDEO with no theme keeps the value from the previous call.
		if (null == mThemeZip) {
			if (mType == TYPE.AUDIO) {
				mvEdit.props.toast = true;
			}
		} else {
			mvEdit.props.toast = false;
		}

		if(mType == TYPE.VIDEO) {
			mvEdit.assets.uvideo = BaseSongStudio.videoFilePath;
		} else {
			if(mvEdit.props.preview){
				mvEdit.assets.uvideo = "preview.png";
			} else {
				mvEdit.assets.uvideo = "";
			}
		}

		mvEdit.assets.stinger = root + "/stingerpic.png";
		mvEdit.assets.blackpic= root + "/blackcoverpic.png";
		mvEdit.assets.transpic = root + "/transparentpic.png";
		mvEdit.assets.coverpic = root + "/watermaskpic_null.png";

		// Font choice: this response's font zip if present, else the stored font name if its zip
		// exists, else PingFang_Bold_Thin.zip.
		if (isExistNetFont(mMV)) {
			mvEdit.assets.font = mMV.font_name + ".zip";
		} else {
			String name = SharedPreferencesUtil.getSimpleString(this, FONT_NAME);
			if (!TextUtils.isEmpty(name)) {
				if (new File(CommonUtil.getMVThemeDir(), name + ".zip").exists()) {
					mvEdit.assets.font = name + ".zip";
				} else {
					mvEdit.assets.font = "PingFang_Bold_Thin.zip";
				}
			} else {
				mvEdit.assets.font = "PingFang_Bold_Thin.zip";
			}
		}

		// Only VIDEO embeds the filter config in the story JSON.
		if (mType == TYPE.VIDEO) {
			mvEdit.config = filterConfig;
		} else {
			mvEdit.config = null;
		}
	}

    private void seekStory(final float startTime){
        // Runs on the renderer's UI queue; small.lua is started without reloading resources at the
        // given start time in seconds.
        Cocos2dxRenderer2.runUIDelay(0, new Runnable() {
            @Override
            public void run() {
                mvEdit.path = "small.lua";
                mvEdit.reload = false;
                mvEdit.starttime = startTime;
                Story.startStoryWithJSON(gson.toJson(mvEdit));
            }
        });
    }

    private void startPlay(){
        // Set before posting so seek drags and drift correction are held off until the reloaded
        // story reports early progress.
        isStartStorying = true;
        Cocos2dxRenderer2.runUIDelay(0, new Runnable() {
            @Override
            public void run() {
                mvEdit.path = "all.lua";
                mvEdit.reload = true;
                mvEdit.starttime = 0;
                Story.startStoryWithJSON(gson.toJson(mvEdit));
                storyEnd = false;

                if (mSongStudio != null) {
                    // Audio is started, paused and then resumed, so it restarts from its beginning
                    // along with the story at 0.
                    mSongStudio.preview();
                    mSongStudio.previewPause();
                }
                if (mSongStudio != null && mSongStudio.isPreviewPause()) {
					mSongStudio.previewPlay();
                }
                pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
            }
        });

    }

	private void loadVideoAndTheme(){
		// Caches the theme list under a fixed key, then builds the pager 300 ms later on the main
		// thread.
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

	private void loadMVThemes() {
		switch (mType) {
			case AUDIO:
				// Both types open on tab 3; only the last flag differs, true for AUDIO and false
				// for VIDEO.
				mvTabPagerAdapter = new MVMakeTabPagerAdapter(this,
						getSupportFragmentManager(), mMV, MVActivity.TYPE.VIDEO_AFTER, true);
				mvTabPagerAdapter.setSongStudio(mSongStudio);
				viewPager.setAdapter(mvTabPagerAdapter);
				viewPager.setCurrentItem(3);
				tabLayout.setupWithViewPager(viewPager);
				break;
			case VIDEO:
				mvTabPagerAdapter = new MVMakeTabPagerAdapter(this,
						getSupportFragmentManager(), mMV, MVActivity.TYPE.VIDEO_AFTER, false);
				mvTabPagerAdapter.setSongStudio(mSongStudio);
				viewPager.setAdapter(mvTabPagerAdapter);
				viewPager.setCurrentItem(3);
				tabLayout.setupWithViewPager(viewPager);
				break;

			default:
				break;
		}

	}

	private void initCocos2dx() {
		Cocos2dxHelper.init(KShareApplication.getInstance(), cocos2dxHelperListener);
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(final SurfaceHolder surfaceHolder) {
				// While saving, the renderer is bound to the encoder surface, so changes to the
				// on-screen surface are ignored.
				if (!isSaving) {
					Cocos2dxRenderer2.bindSurface(surfaceHolder.getSurface());
				}
			}

			@Override
			public void surfaceChanged(final SurfaceHolder surfaceHolder, int i, int j, int k) {
				if (!isSaving) {
					Cocos2dxRenderer2.onSurfaceSizeChanged(surfaceHolder.getSurface(), j, k);
				}
			}

			@Override
			public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
				if (!isSaving) {
					Cocos2dxRenderer2.unbindSurface(surfaceHolder.getSurface());
				}
			}
		});
		Cocos2dxRenderer2.run();

		Story.setCallback(new Story.Callback() {
			@Override
			public void onStoryEnd(int retCode, int errCode) {
				ULog.d("BaseFragmentActivity", "onStoryEnd isSave: " + isSaving + "; ret: " + retCode);
				// A normal end resets the seek bar and, on the main thread, pauses audio, zeros
				// the timer and shows the play icon.
				if (retCode == STORY_RET_NO_ERR) {
					storyEnd = true;
					mSeekBar.setProgress(0);
					if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mSongStudio != null) {
                                    if (mSongStudio.isPlaying() == true) {
                                        mSongStudio.previewPause();
                                    }
                                }
                                mTimerTextLeft.setText(UIUtil.getInstance().toTime(0));

                                pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
                            }
                        });
					}

					// During a save, stopping the encoder triggers its stopSuccess or stopFailed
					// listener from save(); the encoder is dropped either way.
					if (isSaving) {
						if (mMovieEncoder2 != null) {
							try {
								mMovieEncoder2.stopRecording();
							} catch (IllegalStateException e) {
								Toaster.showShortToast(getResources().getString(R.string.save_fail_retry));
								e.printStackTrace();
							} finally {
								mMovieEncoder2 = null;
							}
						}

						isSaving = false;
					}
				}

				String msg = "";
				// Parse failures and missing files reload the current theme from its zip; only
				// parse failure and no scene produce a toast.
				if (retCode == STORY_RET_ERR) {
					if (errCode == STORY_ERR_PARSE_FAILED) {
						msg = getResources().getString(R.string.parse_source_error);
						reloadMV();
					} else if(errCode == STORY_ERR_NO_SCENE){
						msg = getResources().getString(R.string.no_scene);
					} else if(errCode == STORY_ERR_FILE_NOT_FOUND){
						reloadMV();
					}
				}

				if(!TextUtils.isEmpty(msg)){
					Toaster.showShort(MVMakeActivity.this, msg);
				}
			}

			@Override
			public void onStoryChanged() {

			}

			@Override
			public void onStoryProgress(float curProgress, float totalProgress) {
				if (isSaving) {
					// The first save frame under 0.05 s moves rendering onto the encoder's input
					// surface on the main thread.
					if(isStartSaving && curProgress < 0.05f){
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
					if (!isStartSaving) {
						if (mMovieEncoder2 != null)
							mMovieEncoder2.frameAvailableSoon();
						// Video progress fills the first half of the 201-step bar, for example
						// 12.5 of 50 s gives 25; audio saving later fills 100 to 200.
						int progress = (int) (curProgress / totalProgress * 100);
						if (!isSaveFirstProgress) {
							mRoundProgressBar.setProgress(progress);
						}
						isSaveFirstProgress = false;
					}
				} else {
					// Early progress from a restarted story clears isStartStorying, re-enabling
					// seeks and drift correction.
					if(curProgress < 0.05f){
						if(isStartStorying) {
							isStartStorying = false;
						}
					}
					// The first progress after a story start or story seek resumes audio paused by
					// startPlay or the drift correction.
					if (!isPreparedVideo) {
						isPreparedVideo = true;
						if(mSongStudio != null && mSongStudio.isPreviewPause()){
							mSongStudio.previewPlay();
						}
					}
					final int millis = (int)(curProgress * 1000);
					if(!isStartStorying && mSongStudio != null && mSongStudio.isPlaying()){
						// VIDEO compares against the song pointer, AUDIO against the record
						// pointer. Only drift between 200 and 1000 ms is corrected: audio at 10500
						// ms and story at 10000 ms gives a delta of 500, so audio pauses and the
						// story seeks to 10.5 s; drift of 1000 ms or more is left alone.
						if(mType == TYPE.VIDEO){
							deltaTime = mSongStudio.getMillsByByte(mSongStudio.getSongRosPointer()) - millis;
						} else if(mType == TYPE.AUDIO){
							deltaTime = mSongStudio.getMillsByByte(mSongStudio.getRecordRosPointer()) - millis;
						}
						if (Math.abs(deltaTime) > 200 && Math.abs(deltaTime) < 1000) {
							if(storyEnd == false) {
								isPreparedVideo = false;
								float seekTime = (millis + deltaTime) / 1000f;
								mSongStudio.previewPause();
								seekStory(seekTime);
							}
						}
					}
					if (mHandler != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (!storyEnd && !isStartTracking) {
									mSeekBar.setProgress(millis);
								}
								mTimerTextLeft.setText(UIUtil.getInstance().toTime(millis));
								mTimerTextEscaped.setText(UIUtil.getInstance().toTime(mRecordTotalTime));
								// For cut songs, lyric time = cut_start_time + millis -
								// lyricSeekTime, held at cut_start_time before the seek time:
								// start 30000, seek 3000 and millis 5000 give 32000, while millis
								// 1000 gives 30000.
								if(mMixedSong.cut_end_time > 0) {
									if(millis - mMixedSong.lyricSeekTime < 0){
										LyricController.getInstance().updateByTime(mMixedSong.cut_start_time);
									} else {
										LyricController.getInstance().updateByTime(mMixedSong.cut_start_time + millis - mMixedSong.lyricSeekTime);
									}
								} else {
									LyricController.getInstance().updateByTime(millis);
								}
							}
						});
					}
				}
			}

			@Override
			public void onStoryCaptureEnd() {

			}
		});

		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceView.getHolder().setKeepScreenOn(true);
		initFilterConfig();
	}

	private void reloadMV(){
		if(mHandler == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Deletes the theme's extracted folder and restarts the story only if the zip is
				// present and its MD5 matches the theme's; the default theme (null) is not
				// reloaded.
				if(mThemeZip != null){
					File themeRoot = new File(CommonUtil.getMVThemeDir(), mThemeZip.id);
					if(themeRoot.exists()){
						FileUtils.delete(themeRoot);
					}
					File zipFile = new File(CommonUtil.getMVThemeDir(), mThemeZip.id+".zip");
					if (zipFile.exists() && mThemeZip.md5.equals(FileUtils.getFileMD5(zipFile.toString()))) {
						initStory(mThemeZip.id + ".zip");
						startPlay();
					}
				}
			}
		});
	}

	private boolean allowSave(){
		// AUDIO has no user video, so a theme must be chosen before saving.
		if(mType == TYPE.AUDIO && mThemeZip == null){
			Toaster.showShortToast(getResources().getString(R.string.please_select_theme));
			return false;
		}
		return true;
	}

    private Disposable updateSaveDisposable;
    private void startSaveUpdate(){
        stopSaveUpdate();
        // Polls every 100 ms on the main thread while the studio reports Saving; audio progress is
        // mapped to 100 to 200 on the bar, for example pos 500 and len 2000 give 25, shown as 125.
        // A zero length divides by 1000 instead.
        updateSaveDisposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if(mSongStudio != null && mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving){
                        long pos = mSongStudio.getRecordRosPointer();
                        long len = mSongStudio.getRecordRosLength();
                        long progress = pos * 100 / (len == 0 ? 1000 : len);
                        if(mRoundProgressBar != null) {
                            mRoundProgressBar.setProgress((int) progress + 100);
                        }
                    }
                });
    }

    private void stopSaveUpdate(){
        // Safe to call repeatedly; onDestroy relies on it to end polling.
        if(updateSaveDisposable != null && !updateSaveDisposable.isDisposed()){
            updateSaveDisposable.dispose();
            updateSaveDisposable = null;
        }
    }

	/**
	 * Two phases: the story renders into a 640x360, 20 fps encoder writing output.mp4; when the
	 * encoder stops, the audio is saved and both are muxed. The video bitrate is the landscape
	 * bitrate divided by 2.4, for example 1200000 gives 500000.
	 */
	private void save() {
		mRoundProgressBar.setVisibility(View.VISIBLE);
		mSaveComplete.setVisibility(View.GONE);
		mRoundProgressBar.setMax(201);
		mBtnClose.setVisibility(View.GONE);
		mSaveTips.setText(getResources().getString(R.string.str_saving));
		showProgress();

		try {
			File video = new File(getVideoPath());
            RecordBitrate.VideoInfo videoInfo = RecordBitrate.get().getBitrate("landscape");
			mVCore = new VideoEncoderCore(640, 360, (int)(videoInfo.bitrate / 2.4f), 20, video);
			mVCore.setVideoEncoderListener(new VideoEncoderCore.VideoEncoderListener() {
				@Override
				public void stopSuccess() {
					ULog.d("BaseFragmentActivity", "stopVideoEncoder and audio save begin");
					// The mux starts only if the studio still reports Saving when it finishes.
					mSongStudio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {
						@Override
						public void onFinished(BaseSongStudio mixer) {
							ULog.d("BaseFragmentActivity", "SongStudio save Finished");
							if (mixer.status == BaseSongStudio.SongStudioStatus.Saving) {
								new MuxTask().execute();
                                stopSaveUpdate();
							}
						}
					});
					mSongStudio.save();
                    startSaveUpdate();
				}

				@Override
				public void stopFailed() {
					// Encoder listeners may fire off the main thread, so the dialog and toast are
					// posted to it.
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

		// Audio is rewound to 0 and the story switched to synchronous high-speed 20 fps rendering,
		// so encoding is not tied to real time.
		if (mSongStudio != null) {
			if (mSongStudio.isPlaying()) {
				mSongStudio.previewPause();
			}
			mSongStudio.seekToMillsec(0);
		}
		pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
		mvEdit.starttime = 0.f;
		mvEdit.async = false;
		mvEdit.high_speed = true;
		mvEdit.framerate = 20;

		// A renderer paused by the user must run again for frames to be produced.
		if(isVideoPaused){
			Cocos2dxRenderer2.onResume();
		}
		isStartSaving = true;
		Cocos2dxRenderer2.runUIDelay(0, new Runnable() {
			@Override
			public void run() {
				String json = gson.toJson(mvEdit);
				// The encoder is created and isSaving is set on the renderer thread, so UI-thread
				// checks made before this runnable runs still see false.
				mMovieEncoder2 = new TextureMovieEncoder2(mVCore);
				Story.startStoryWithJSON(json);
				isSaving = true;
			}
		});
	}

	private void showProgress() {
		mRoundProgressBar.setProgress(0);
		mProgressDialog.show();
	}

	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consumes only the first back press, so repeats of a held key fall through.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				return true;
			}
			return false;
		}
	};

	private void showRetry(int reason) {
		MMAlert.showMyAlertDialog(this, "提示", "分数太低了,重唱一次吧!", R.string.rerecord_item, R.string.cancel, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int which) {
				// 102 triggers the rerecord button, reusing its VIDEO-only handling.
				if (which == 102) {
					reRecord.performClick();
				}
			}
		}, false).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	private void judge() {
		onRecord_btn_upload();
	}

	private void processMixedSong() {
		// Stores the voice volume as a percentage string; the singing statistics are built only if
		// the song has none yet.
		mMixedSong.paramRenSheng = mvTabPagerAdapter.getVoiceVolume() + "%";
		ULog.d("BaseFragmentActivity", "mMixedSong.singinglog:" + mMixedSong.singinglog);
		if (TextUtils.isEmpty(mMixedSong.singinglog)) {
			mMixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(mMixedSong.paramRenSheng,
			        mvTabPagerAdapter.getMusicVolume() + "%");
		}
	}

	private void onRecord_btn_upload() {
		RecordFragmentActivity.addTimeEvent(this, new TimeEvent("si_adjust", "publish", "begin"));
		// 处理MixedSong对象各字段
		processMixedSong();

        ULog.d("调试清唱耳返", "视频 上传  name:" + mSong.name + " singer:" + mSong.singer);
		// A pitched song scoring 0 is offered a retry instead of upload.
		if(mMixedSong.hasPitch && (mMixedSong.score == 0)){
			int reason = 0;
			showRetry(reason);
		} else {
			// Unaccompanied or local songs ask for a name of at most 40 characters, prefilled with
			// "清唱" and the cursor after its two characters; an empty entry keeps that default.
			if (mSong.isQingChang() || mSong.isLocal) {
				final View dialogView = getLayoutInflater().inflate(R.layout.dialog_editview, null);
				InputFilter[] filters = { new InputFilter.LengthFilter(40) };
				final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_edittext);

				editText.setText("清唱");
				editText.setSelection(2);
				editText.setFilters(filters);

				// 显示对话框并且弹出输入框
				KShareUtil.showSoftInput(this);
				MMAlert.showViewDialog(this, "为你的清唱起个名字吧", dialogView, R.string.save, R.string.cancel, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int which) {
						if (which == 102) {// save
							if (TextUtils.isEmpty(editText.getText().toString())) {
								mMixedSong.name = "清唱";
							} else {
								mMixedSong.name = editText.getText().toString();
							}
							KShareUtil.hideSoftInputFromWindow(MVMakeActivity.this, dialogView);
							oneKeyShare();
						} else if (which == 101) {// cancel
							KShareUtil.hideSoftInputFromWindow(MVMakeActivity.this, dialogView);
						}
					}
				});
			} else {
				oneKeyShare();
			}
		}
	}

	private void oneKeyShare(){
        // Anonymous users are handled by processAnonymous and stop here.
        if (KShareUtil.processAnonymous(this)) {
            return;
        }
		OnekeyShare oneKeyShare = new OnekeyShare(mMixedSong, this, null, false);
		oneKeyShare.setShowTitle(false);
		oneKeyShare.setShareTypeOnClickListener(new OnekeyShare.ShareTypeOnClickListener() {

			@Override
			public void onClick(Platform platform, String shareTypeName) {
				mShareTypeName = shareTypeName;
				// If the final MP4 already exists only the metadata step runs; otherwise a full
				// save is started, marked as a share save.
				if(isFinalMVSaved()){
					SaveTask task = new SaveTask();
					task.execute();
				} else {
					isShareSave = true;
					if(!isStartStorying) {
						if (!allowSave()) {
							return;
						}
						save();
					}
				}
			}
		});
		oneKeyShare.show();
	}

	private void goShare(){
		// With saveCompletedRun set, it replaces the broadcast, the statistics events and the
		// navigation below.
		if(mMixedSong == null){
			return;
		}

		if(saveCompletedRun != null){
			saveCompletedRun.run();
			return;
		}

		// Broadcasts the saved song, then opens the send screen when a share type was picked or
		// the works list for a plain save, and closes the host screens.
		Intent mvIntent = new Intent("com.gallavia.action.uploadsong");
		mvIntent.putExtra("song", (Serializable) mMixedSong);
		mvIntent.putExtra("isSave", true);
		sendBroadcast(mvIntent);
		if(mThemeZip != null){
			MVUMengUtils.onEventUseMVTheme_Share(this, mThemeZip.id, mThemeZip.title);
		}
		if(!TextUtils.isEmpty(mShareTypeName)){
			RecordFragmentActivity.addTimeEvent(this, new TimeEvent("si_adjust", "publish", "ok"));
			SendMessageActivity.launch(this, mMixedSong, false, false, mShareTypeName);
		} else {
			RecordFragmentActivity.addTimeEvent(this, new TimeEvent("si_adjust", "save", "ok"));
			WorksFragmentActivity.launch(MVMakeActivity.this);
		}

        EventBus.getDefault().post(new CloseHostEvent());
		finish();
	}


	private void segmentReRecord() {
        // Closes the score view first; without parsed lyric sentences the segment picker does not
        // open.
        if(isLineScoreShowing()){
            hideLineScore();
        }
        List<LyricHelper.LyricSentence> sentences = mLyricView.getAllRealSentences();
        if (sentences == null) return;

		mMixedSong.media = "v";

		new ChoosePianDuanDialog(this, mSong, mMixedSong, LyricManager.getInstance().getContent(),
				sentences , new ChoosePianDuanDialog.IPidanDuanPlayer() {

					// The dialog's player hooks mirror the play/pause button and seek-bar release,
					// seeking audio and story together.
					@Override
					public void pause() {
						pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
						mSongStudio.previewPause();
						Cocos2dxRenderer2.onPause();
						isVideoPaused = true;
					}
					@Override
					public void play(final long ts) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mSongStudio.isPreviewStop()){
									mSongStudio.previewPlay();
								}
								mSongStudio.previewPause();
								mSongStudio.seekToMillsec(ts);
								mSongStudio.previewPlay();
								pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
								if(isVideoPaused){
									Cocos2dxRenderer2.onResume();
									isVideoPaused = false;
								}
								storyEnd = false;
								if(ts > 0){
									seekStory(ts / 1000.0f);
								} else {
									startPlay();
								}
							}
						});
					}
					@Override
					public long getDuration() {
						return mSongStudio.getMillsByByte(mSongStudio.getRecordRosLength());
					}
				}, lsv.full_lyric_view.getmCurrentTime()).setReplaceListener(new ChoosePianDuanDialog.IPianDuanReplace() {

					@Override
					public void onBefore() {
						// Before replacing a segment, the theme and mixed song are stored in
						// RecordShareObjects with a status matching the type; the screen closes
						// afterwards.
						BaseRecordFragment.RecordSongStatus status = BaseRecordFragment.RecordSongStatus.AudioOne_Video_MV;
						if (mType == TYPE.AUDIO) {
							status = BaseRecordFragment.RecordSongStatus.AudioOne_Audio_MV;
						}
						RecordShareObjects.getInstance().setMvSegmentStoreObjects(new RecordShareObjects.MVSegmentStoreObjects(status,
								mThemeZip, mMixedSong));
					}

					@Override
					public void onAfter() {
						finish();
					}
				}).show();
	}

	/**
	 * True if the theme directory exists or was just created.
	 */
	private boolean isExistDir() {
		File file = new File(CommonUtil.getMVThemeDir());
		return (file.exists() || file.mkdir());
	}

	private String getVideoPath() {
		return CommonUtil.getMVThemeDir() + File.separator + "output.mp4";
	}

	public static String getLyricPath() {
		return CommonUtil.getMVThemeDir() + File.separator + "temp.lrcx";
	}

	/**
	 * The final MP4 path comes from the song's own save file name.
	 */
	private String getFinalMVPath() {
		return mMixedSong.getSaveFileName();
	}

	private boolean isFinalMVSaved() {
		boolean res = false;
		// Any exception while checking counts as not saved.
		try {
			String filePath = getFinalMVPath();
			File file = new File(filePath);
			if(file.exists()){
				res = true;
			}
		} catch(Exception e) {
		}

		return res;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onThemeLoadEvent(ThemeLoadEvent event){
		// Records the theme as recent, then builds the filter config: an app-bundled filter is
		// copied from assets if absent, while a theme-bundled one is rooted inside that theme's
		// folder and remembered in filterSetNew.
		ISp.BaseSp.getSp(MVMakeActivity.this, RecentMvThemeSp.class).saveRecentMv(event.zip.id);
		mThemeZip = event.zip;
		MVUMengUtils.onEventClickMVThemeID(this, mThemeZip.id, mThemeZip.title);
		// A filter id of "null" as text is treated like a missing one.
		if(!TextUtils.isEmpty(mThemeZip.filterid) && !"null".equals(mThemeZip.filterid)) {
			filterConfig.cmd = "addfilter";
			filterConfig.type = "faceu";
			filterConfig.mid = mThemeZip.filterid;
			filterConfig.crypt = mThemeZip.encrypt;
			if(filterSet.contains(mThemeZip.filterid)){
				filterConfig.root = CommonUtil.getFilterDir();
				if (!FileUtils.checkFilesFassets(KShareApplication.getInstance(), mThemeZip.filterid, CommonUtil.getFilterDir() +mThemeZip.filterid)) {
					FileUtils.copyFilesFassets(KShareApplication.getInstance(), mThemeZip.filterid,CommonUtil.getFilterDir() +mThemeZip.filterid);
				}
			} else if(filterSetNew.contains(mThemeZip.filterid)){
				filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + mThemeZip.id + File.separator + mThemeZip.filterid;
			} else {
				filterSetNew.add(mThemeZip.filterid);
				filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + mThemeZip.id + File.separator + mThemeZip.filterid;
			}
			EventBus.getDefault().post(new ThemeFilterEvent(mThemeZip.filterid, mThemeZip.filterTitle, mThemeZip.filterImageUrl));
		} else {
			initFilterConfig();
			EventBus.getDefault().post(new ThemeFilterEvent(FILTER_ORIGIN, "", ""));
		}

		if(isVideoPaused){
			Cocos2dxRenderer2.onResume();
			isVideoPaused = false;
		}
		// The story is rebuilt with the theme zip and restarted from zero.
		initStory(event.zip.id + ".zip");
		startPlay();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onThemeRestoreEvent(ThemeRestoreEvent event){
		themeRestore();
	}

	private void themeRestore(){
		// Drops the chosen theme and replays the type's default theme with the default filter.
		initFilterConfig();
		mThemeZip = null;
		EventBus.getDefault().post(new ThemeFilterEvent(FILTER_ORIGIN, "", ""));
		if(isVideoPaused){
			Cocos2dxRenderer2.onResume();
			isVideoPaused = false;
		}
		initStartPlay();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFilterSelectEvent(FilterSelectEvent event){
		// Picking the original filter restores the current theme's own filter when it has one,
		// else the default filter.
		if(FILTER_ORIGIN.equals(event.filter.mFilterId)) {
			if (mThemeZip != null) {
				if (!TextUtils.isEmpty(mThemeZip.filterid)) {
					filterConfig.cmd = "addfilter";
					filterConfig.type = "faceu";
					filterConfig.mid = mThemeZip.filterid;
					filterConfig.crypt = mThemeZip.encrypt;
					if (filterSet.contains(mThemeZip.filterid)) {
						filterConfig.root = CommonUtil.getFilterDir();
					} else if (filterSetNew.contains(mThemeZip.filterid)) {
						filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + mThemeZip.id + File.separator + mThemeZip.filterid;
					}
				} else {
					initFilterConfig();
				}
			} else {
				initFilterConfig();
			}
		} else {
			// Custom filters are always encrypted; with no current theme, a theme-bundled filter's
			// folder is found by scanning every theme zip, the last match winning, and with no
			// match the config is not sent.
			filterConfig.cmd = "addfilter";
			filterConfig.type = "faceu";
			filterConfig.mid = event.filter.mFilterId;
			filterConfig.crypt = true;

			if (mThemeZip != null) {
				if (filterSet.contains(event.filter.mFilterId)) {
					filterConfig.root = CommonUtil.getFilterDir();
				} else if (filterSetNew.contains(mThemeZip.filterid)) {
					filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + mThemeZip.id + File.separator + mThemeZip.filterid;
				}
			} else {
				if(filterSet.contains(event.filter.mFilterId)){
					filterConfig.root = CommonUtil.getFilterDir();
				} else if(filterSetNew.contains(event.filter.mFilterId)){
					String themeId = "";
					for(int i = 0; i < mMV.content.result.themes.size(); i ++){
						List<MV.Content.Result.Theme.Zip> tempZips = mMV.content.result.themes.get(i).zips;
						for(int j = 0; j < tempZips.size(); j ++){
							if(tempZips.get(j).filterid.equals(event.filter.mFilterId)){
								themeId = mMV.content.result.themes.get(i).zips.get(j).id;
							}
						}
					}
					if(TextUtils.isEmpty(themeId)){
						return;
					}
					filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + themeId + File.separator + event.filter.mFilterId;
				}
			}
		}

		// Filter changes are applied to the running story on the renderer thread without
		// restarting it.
		Cocos2dxRenderer2.runUIDelay(0, new Runnable() {
			@Override
			public void run() {
				Story.configStoryWithJSON(gson.toJson(filterConfig));
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPauseMVEvent(PauseMVEvent event){
		// Save stays disabled until a ResumeSaveEvent; playback remains paused until the user
		// resumes it or a resume event arrives.
		saveBtn.setEnabled(false);
		pauseVideoAndAudio();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onResumeSaveEvent(ResumeSaveEvent event){
		saveBtn.setEnabled(true);
		// Resuming only restarts the renderer, and only when not saving and the screen was paused.
		if(!isSaving){
			if(isVideoPaused){
				Cocos2dxRenderer2.onResume();
				pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
				isVideoPaused = false;
			}
		}
	}

	/**
	 * True only when the MV names a font and its zip exists in the theme directory.
	 */
	public static boolean isExistNetFont(MV mv) {
		if (mv != null && !TextUtils.isEmpty(mv.font_name)) {
			File zip = new File(CommonUtil.getMVThemeDir(), mv.font_name + ".zip");
			return zip.exists();
		} else {
			return false;
		}
	}

	public static class FileAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {
			// Copies the bundled "mv" assets into the theme directory; the result is not checked.
			FileUtils.copyAssetsToSDCard(KShareApplication.getInstance(), "mv", CommonUtil.getMVThemeDir());
			return true;
		}
	}

	/**
	 * Resets the config to the default filter from the filter directory, copying its files from
	 * assets if they are not there yet.
	 */
	private void initFilterConfig(){
		filterConfig.cmd = "addfilter";
		filterConfig.type = "faceu";
		filterConfig.root = CommonUtil.getFilterDir();
		filterConfig.mid = FILTER_ORIGIN;
		filterConfig.crypt = true;

		if (!FileUtils.checkFilesFassets(KShareApplication.getInstance(), FILTER_ORIGIN, CommonUtil.getFilterDir() + FILTER_ORIGIN)) {
			FileUtils.copyFilesFassets(KShareApplication.getInstance(), FILTER_ORIGIN, CommonUtil.getFilterDir() + FILTER_ORIGIN);
		}
	}

	/**
	 * Starts the type's default theme story from zero.
	 */
	private void initStartPlay(){
		switch (mType) {
			case AUDIO:
				initStory("ed47baa78df88486ac4953c03c250eab.zip");
				break;
			case VIDEO:
				initStory("062284b2d09b767a98720b19890f8fa6.zip");
				break;

			default:
				break;
		}
		startPlay();
	}

	private void pauseVideoAndAudio() {
		// Skipped while saving so the encoder keeps receiving frames; also a no-op when already
		// paused.
		if(!isSaving){
			if(!isVideoPaused){
				Cocos2dxRenderer2.onPause();
				if (mSongStudio != null && mSongStudio.isPlaying()) {
					mSongStudio.previewPause();
				}
				pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
				isVideoPaused = true;
			}
		}
	}

	
	private class MuxTask extends AsyncTask<Void,Integer,Void>{

		@Override
		protected Void doInBackground(Void... voids) {
			Mp4Merge merge = new Mp4Merge();
			// Merges the recorded audio file with the encoded output.mp4 into the final path, then
			// sets the bar to 201, its maximum.
			merge.mp4merge(mMixedSong.getRecordFileURL(), getVideoPath(), getFinalMVPath());
			publishProgress(201);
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
			// Swaps the progress ring for the completion mark before finalizing the song.
			mRoundProgressBar.setVisibility(View.GONE);
			mSaveComplete.setVisibility(View.VISIBLE);
			SaveTask saveTask = new SaveTask();
			saveTask.execute();
		}
	}

	
	private class SaveTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			
			// Moves the raw recording and song PCM files into the songs directory under the song's
			// uuid, then fills the song's size, time and upload fields from the final MP4.
			String recMvUrl = getFinalMVPath();
			// 将两个文件移动到固定的目录
			File recordFile = new File(BaseSongStudio.RecordFilePath);
			File movedRecordFile = new File(CommonUtil.getSongsDir() + mMixedSong.uuid + "_rec.pcm");
			recordFile.renameTo(movedRecordFile);

			File songFile = new File(BaseSongStudio.songPcmFilePath);
			File movedSongFile = new File(CommonUtil.getSongsDir() + mMixedSong.uuid + "_song.pcm");
			songFile.renameTo(movedSongFile);

			mMixedSong.uid = mMixedSong.uuid;
			mMixedSong.hash = mMixedSong.uid;
			mMixedSong.mDuration = "0";
			mMixedSong.initStatus();
			mMixedSong.fileURL = recMvUrl;
			File file = new File(recMvUrl);
			mMixedSong.mSaveSize = file.length();
			mMixedSong.size = String.valueOf(new File(mMixedSong.fileURL).length());
			mMixedSong.makeTime = System.currentTimeMillis() / 1000;

			// 封面图片
			String coverPath = CommonUtil.getRecordSongDir() + mMixedSong.uuid + ".crop.jpg";
			// Without a chosen cover, a frame at 6000 ms of the final MP4 is grabbed into the
			// cache directory and then moved next to the record files.
			if (null == mScrolFile) {
				File tempFile = new File(CommonUtil.getCacheDir(), mMixedSong.uuid + ".crop.jpg");
				if (tempFile.exists()) {
					tempFile.delete();
				}
				FFMpegUtils.GetPicAtTime(6000, recMvUrl, tempFile.getPath());
				mScrolFile = tempFile;
			}
			File newScrolFile = new File(coverPath);
			mScrolFile.renameTo(newScrolFile);
			mMixedSong.uploadCoverImg = newScrolFile.getPath();

			// The animated WebP cover is made only when enabled and the MP4 is non-empty.
			if (VideoUtils.isUseCoverAnimal()) {
				if(file.isFile() && file.length() > 0){
					String webpFile = getWebP(recMvUrl);
					if(webpFile != null) {
						mMixedSong.uploadCoverWebP = webpFile;
					}
				}
			}

			mMixedSong.fcts = System.currentTimeMillis();
			mMixedSong.scoreparams = UIUtils.encyptGrade(mMixedSong.grade, mMixedSong.bzid, mMixedSong.fcts);
			mMixedSong.aRecordRequire = RecordShareObjects.getInstance().getRecordRequire();
			mMixedSong.media = "v";
			mMixedSong.isUseFace = "";
			// 多唱一首歌是否是在录制MV视频表现
			mMixedSong.editByMVMode = 1;

			if (mType == TYPE.VIDEO) {
				mMixedSong.paramOnCamera = "1";
				// 参数-MV视频展现形式(v为视频,a为音频)
				mMixedSong.mvMode = "v";
			} else {
				mMixedSong.paramOnCamera = "0";
				mMixedSong.mvMode = "a";
			}

			// 参数 - 使用的MV主题的id
			if(mThemeZip != null){
				mMixedSong.paramMvId = mThemeZip.id;
			}

			mMixedSong.isHasSong = false;
			mMixedSong.saveLocal();

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			mProgressDialog.cancel();
			// Share saves also send the delay adjustment event before moving on.
			if(isShareSave) {
				Event event = new Event();

				event.uploadAudioDoJust(mMixedSong.uuid, "" + mMixedSong.delayTime, mDelayTime+"");
			}

			goShare();
		}

	}

	private String getWebP(String filePath){
		// Crops a 360x360 region offset 140 px horizontally, starting 6000 ms into the video; the
		// WebP is generated only if it does not exist, and null is returned when the result is
		// missing or empty.
		CropProgram program = new CropProgram(360, 360, 140, 0);
		String path = VideoFrameUtils.getCropWebpFilePath(filePath, 6);
		File file = new File(path);

		String processDir = VideoFrameUtils.getWebpProcessDir(filePath, 6);
		if(!file.exists()) {
			FFMpegUtils.GetWebPAnimal(6000, 400, filePath, path, processDir, program);
		}
		if(file.isFile() && file.length() > 0){
			return file.getPath();
		} else {
			return null;
		}
	}


	@Override
	public boolean isLightTheme() {
		return false;
	}

	@Override
	public boolean supportThemeChange() {
		return false;
	}

	private void saveEigen(){
		String recordFile =  BaseSongStudio.RecordFilePath;
		String eigenPath = CommonUtil.getRecordSongDir() + mMixedSong.uuid + ".eigen";
		// Converts the recording to an eigen file only for invite songs, using the stream's sample
		// rate; the path is kept only when transfer returns 0.
		if (mMixedSong.is_invite) {// 是对唱的歌曲才需要转换eigen文件
			AudioEigen songEigen = new AudioEigen();
			int ret = songEigen.transfer(recordFile, new StreamDescription(mDescription.getSampleRate(), 2, 1), eigenPath);
			if (ret == 0) {
				mMixedSong.uploadEigenFile = eigenPath;
			}
		}
	}

	private void initLineScoreView(){
        if(lsv == null) return;
        // Seeking from the score view reuses the seek-bar release path, so audio and story jump
        // together.
        lsv.setSeekToCallBack(new com.garretra.kshare.lyric.LyricRender.SeekToCallback() {
            @Override
            public void seekTo(long aLong) {
                mSeekBar.setProgress((int)(aLong + 0));
                mOnSeekBarChangeListener.onStopTrackingTouch(mSeekBar);
            }
        });
        saveEigen();
        lsv.setSentenceScore(mMixedSong.sentenceScore);
        lsv.init(this, mMixedSong, recordVideoLayout, controlLayout);
        lsv.setRecordTime((int)mRecordTotalTime);
    }

    public boolean isLineScoreShowing(){
        if(lsv == null){
            return false;
        }
        return lsv.isShowing();
    }

    public void showLineScore(){
        if(lsv != null){
            lsv.showScoreDetailView();
        }
    }
    public void hideLineScore(){
        if(lsv != null){
            lsv.hideScoreDetailView();
        }
    }

	private boolean checkRecordTimeLong(){
		boolean isTimeLong = false;
		// Returns true, and shows a toast, for recordings under 10 s.
		if(mRecordTotalTime < 10000){
			Toaster.showShortToast(getResources().getString(R.string.record_less_than_10s));
			isTimeLong = true;
		}
		return isTimeLong;
	}

    public void registerPhoneStatReceiver() {
        mPhoneStatReceiver = new PhoneStatReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for phone state changes at the highest priority; a ringing call pauses playback
        // through pauseVideoAndAudio.
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mPhoneStatReceiver, filter);
    }

    public void unregisterPhoneStatReceiver() {
        if (mPhoneStatReceiver != null) {
            unregisterReceiver(mPhoneStatReceiver);
            mPhoneStatReceiver = null;
        }
    }

    public class PhoneStatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null &&TelephonyManager.CALL_STATE_RINGING == tm.getCallState()) {
                pauseVideoAndAudio();
            }
        }
    }

    private void initExternalReportPath(){
        // Native crash dumps go under the app's inner root crash folder, created if needed.
        externalReportPath = new File(CommonUtil.getKShareInnerRootPath() + File.separator + "crash", "nativeCrashDump");
        if(!externalReportPath.exists()){
            externalReportPath.mkdirs();
        }
    }

    private void initBreakPad(){
        if(externalReportPath == null){
            externalReportPath = new File(getFilesDir(), "crashDump");
            if(!externalReportPath.exists()){
                externalReportPath.mkdirs();
            }
        }
        BreakpadInit.initBreakpad(externalReportPath.getAbsolutePath());
    }

    private String getMVThemeCacheKey(){

        // Fixed key for the cached theme list written by loadVideoAndTheme.
        return "mv_theme_cache";
    }
}
