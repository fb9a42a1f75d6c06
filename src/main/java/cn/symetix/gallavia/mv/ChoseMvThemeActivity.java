/*
 * Previews a song under MV theme templates. The recorded media plays through LocalMediaPlayer
 * while a cocos2dx Story renders the chosen theme on a surface, and progress callbacks keep the
 * two in step. onCreate reads the intent bundle, starts the renderer and the default theme's
 * story, and requests the theme list; on success the tabbed pager is filled, and theme, filter,
 * pause and resume choices then arrive as EventBus events. mvEdit and filterConfig are shared
 * state: each is rebuilt in place and sent to Story as Gson JSON. The flags isVideoPaused,
 * storyEnd, isStartStorying and isStartTracking coordinate the seek bar, the player and the story,
 * and quit or onDestroy tears the story down.
 */
package cn.symetix.gallavia.mv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.FilterUtil.FilterClass;
import cn.symetix.gallavia.mv.MVActivity.FileAsyncTask;
import cn.symetix.gallavia.mv.MVActivity.TYPE;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.mv.bean.MV.Content.Result.Theme;
import cn.symetix.gallavia.mv.bean.MV.Content.Result.Theme.Zip;
import cn.symetix.gallavia.mv.bean.MVEdit;
import cn.symetix.gallavia.mv.event.FilterSelectEvent;
import cn.symetix.gallavia.mv.event.PauseMVEvent;
import cn.symetix.gallavia.mv.event.ResumeSaveEvent;
import cn.symetix.gallavia.mv.event.ThemeFilterEvent;
import cn.symetix.gallavia.mv.event.ThemeLoadEvent;
import cn.symetix.gallavia.mv.event.ThemeRestoreEvent;
import cn.symetix.gallavia.player.PlayerEngineListener;
import cn.symetix.gallavia.record.LocalMediaPlayer;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentMvThemeSp;
import cn.symetix.gallavia.widget.FixedTab;

import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.Story;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxHelper.Cocos2dxHelperListener;
import org.cocos2dx.lib.Cocos2dxRenderer2;
import org.cocos2dx.lib.Cocos2dxSurfaceView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * MV template preview activity
 */
public class ChoseMvThemeActivity extends BaseFragmentActivity {
	/**
	 * Keys inside the Bundle that both launch helpers store under EXTRA_DATA; getIntentData reads
	 * them back from that bundle, not from the Intent's top-level extras.
	 */
	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_DATA = "data";

	private static final String EXTRA_MV = "mv";
	private static final String EXTRA_SONG = "song";

	/**
	 * Values of errcode in onStoryEnd; only NO_SCENE, PARSE_FAILED and FILE_NOT_FOUND lead to a
	 * toast or a theme reload.
	 */
	private static final int STORY_ERR_PARSE_FAILED = 0;
	private static final int STORY_ERR_NO_SCENE = 1;
	private static final int STORY_ERR_FILE_NOT_FOUND = 2;
	private static final int STORY_ERR_RUNTIME = 3;
	/**
	 * Values of ret in onStoryEnd: NO_ERR marks a normal end of the story, and ERR comes with one
	 * of the errcode values above.
	 */
	private static final int STORY_RET_ERR = 1;
	private static final int STORY_RET_NO_ERR = 0;
	private static final int STORY_RET_STOPPED = 2;
	private static final int STORY_RET_ENDED = 3;

	/**
	 * Serializes mvEdit and filterConfig into the JSON strings handed to Story.
	 */
	private Gson gson = new Gson();
	private LocalMediaPlayer mLocalMediaPlayer;
	/**
	 * Milliseconds, taken from the player in onTrackPlay; stays 0 until then. It is the seek bar
	 * maximum, and initStory divides it by 1000 to get mvEdit.duration in seconds.
	 */
	private long mRecordTotalTime; // total record time
	/**
	 * Placeholder until the theme request succeeds, when it is replaced by the filled request
	 * object.
	 */
	private MV mMV;// MV data

	private Song mSong;
	/**
	 * Falls back to VIDEO_AFTER when the intent carries no type.
	 */
	private TYPE mType = TYPE.VIDEO_AFTER;

	/**
	 * setResult uses RESULT_CODE, not RESULT_OK, so a caller must compare resultCode against this
	 * value before reading RESULT_THEME.
	 */
	public static final int REQUEST_CODE = 10081;
	public static final int RESULT_CODE = 20081;

	public static final String RESULT_THEME = "result_theme";

	/**
	 * Theme picked by the user; null while the default theme plays. btn_start passes it to quit as
	 * the result, and it also decides where filter files are looked up.
	 */
	private MV.Content.Result.Theme.Zip mThemeZip;
	/**
	 * Set to null by quit and onDestroy, so every later use checks it first; callbacks that arrive
	 * after teardown then post nothing.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Filter command reused across selections. initStory attaches it to mvEdit only for
	 * VIDEO_AFTER, and onFilterSelectEvent also sends it to Story on its own.
	 */
	private MVEdit.Config filterConfig = new MVEdit.Config();
	private MVEdit mvEdit = new MVEdit();
	/**
	 * The first onStoryProgress after a story start starts the player. The drift correction resets
	 * this flag, so the player paused there is resumed by the next progress callback.
	 */
	private boolean isPreparedVideo = false; // Whether to prepare video
	private boolean storyEnd = false; // Story play has finished,to distinguish
										// hand pull away from the video end
	private boolean isStartTracking = false; // Whether the seek bar is being dragged
	private boolean isVideoPaused = false; // whether to pause story
	/**
	 * Zip from the previous session, passed to MVManager.updatePreThemeZip once the theme list
	 * arrives.
	 */
	private MV.Content.Result.Theme.Zip preZip = null;
	/**
	 * Player position minus story time in milliseconds; positive when the video runs ahead of the
	 * story.
	 */
	private long deltaTime = 0;

	/**
	 * filterSet holds ids of filters bundled with the app, whose files live under getFilterDir.
	 * filterSetNew holds ids of theme-supplied filters already met, whose files live inside that
	 * theme's folder.
	 */
	private Set<String> filterSet = new HashSet<String>();
	private Set<String> filterSetNew = new HashSet<String>();
	/**
	 * Set by startPlay and cleared by the first progress callback with elapse under 0.05s. While
	 * set, seek bar releases are ignored and drift correction is skipped, so stale story time is
	 * not used.
	 */
	private boolean isStartStorying = false; // Start to play again into the
												// story
	private boolean isStartSaving = false; // Save
	/**
	 * Set in onDestroy; from then on onTrackStart returns false.
	 */
	private boolean isDestroying = false;

	private PhoneStatReceiver mPhoneStatReceiver;

	/**
	 * Hands GL-thread work from Cocos2dxHelper to Cocos2dxRenderer2.runAsync; dialog requests are
	 * ignored.
	 */
	private Cocos2dxHelperListener cocos2dxHelperListener = new Cocos2dxHelperListener() {

		@Override
		public void showDialog(String pTitle, String pMessage) {
		}

		@Override
		public void runOnGLThread(Runnable runnable) {
			Cocos2dxRenderer2.runAsync(runnable);
		}
	};

	/**
	 * Launch the MV theme chooser
	 */
	public static void launch(Context context, Song song, MVActivity.TYPE type) {
		Intent intent = new Intent(context, ChoseMvThemeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_SONG, song);
		bundle.putSerializable(EXTRA_TYPE, type);

		intent.putExtra(EXTRA_DATA, bundle);
		context.startActivity(intent);
	}

	/**
	 * previousZip is stored only when non-null, and getIntentData checks containsKey, so preZip is
	 * null in every other case.
	 */
	public static void launchForResult(Fragment fragment, int requestCode, Song song, MVActivity.TYPE type,
			MV.Content.Result.Theme.Zip previousZip) {
		Intent intent = new Intent(fragment.getContext(), ChoseMvThemeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_SONG, song);
		bundle.putSerializable(EXTRA_TYPE, type);
		if (previousZip != null) {
			bundle.putSerializable(EXTRA_MV, previousZip);
		}

		intent.putExtra(EXTRA_DATA, bundle);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView for inflated views to use
		// it.
		setTheme(ThemeUtils.getBlackThemeId());
		ULog.d("BaseFragmentActivity", "onCreate: " + ThemeUtils.getBlackThemeId());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chose_mv_theme);

		ButterKnife.bind(this);
		EventBus.getDefault().register(this);

		getIntentData();
		// VIDEO_AFTER uses one built-in theme zip and every other type uses the other;
		// initStartPlay starts the same two names. If the zip is missing, it is copied in the
		// background while onCreate goes on.
		File mvzip = mType == TYPE.VIDEO_AFTER
				? new File(
						CommonUtil.getMVThemeDir() + File.separator + "062284b2d09b767a98720b19890f8fa6.zip")
				: new File(
						CommonUtil.getMVThemeDir() + File.separator + "ed47baa78df88486ac4953c03c250eab.zip");
		if (!mvzip.exists()) {
			// Copy mvzip resource files
			FileAsyncTask task = new FileAsyncTask();
			task.execute();
		}

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		((TextView) findViewById(R.id.toolbar_title)).setText(mSong.name);
		((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.btn_back);
		((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving through the toolbar returns no theme.
				quit(null);
			}
		});

		// initView sizes the video area before hideView hides everything; getMVThemeData then
		// shows the video and control areas again for the default preview.
		initView();
		hideView();

		initMediaPlayer();

		// Runs before getMVThemeData, which starts the default story through startPlay, so the
		// renderer is running and the Story callback is set by then.
		initCocos2dx();

		// data init
		mMV = new MV();
		getMVThemeData();

		setListeners();

		registerPhoneStatReceiver();

		// Bundled filter ids are collected last; they are read only by the event handlers.
		ArrayList<FilterClass> filterList = FilterUtil.getMVFilterList(this);
		for (int i = 0; i < filterList.size(); i++) {
			filterSet.add(filterList.get(i).mFilterId);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always quits without a result; returning false leaves the key unhandled for the
			// superclass.
			quit(null);
			return false;
		default:
			return super.onKeyDown(keyCode, event);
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

	private void getIntentData() {
		// Assumes the EXTRA_DATA bundle is present; both launch helpers always put it.
		mSong = (Song) getIntent().getBundleExtra(EXTRA_DATA).getSerializable(EXTRA_SONG);
		mType = (TYPE) getIntent().getBundleExtra(EXTRA_DATA).getSerializable(EXTRA_TYPE);
		mType = mType == null ? TYPE.VIDEO_AFTER : mType;
		if (mSong != null) {
			mSong.setAspectIfNeeded();
		}
		if (getIntent().getBundleExtra(EXTRA_DATA).containsKey(EXTRA_MV)) {
			preZip = (Zip) getIntent().getBundleExtra(EXTRA_DATA).getSerializable(EXTRA_MV);
		} else {
			preZip = null;
		}
	}

	private void initView() {
		// Set video play height for the screen width ratio of 16: 9
		ViewGroup.LayoutParams lp = recordVideoLayout.getLayoutParams();
		// Height is width * 9 / 16 in integer math, e.g. width 1080 gives 9720 / 16 = 607.
		lp.height = UIUtil.getInstance().getmScreenWidth() * 9 / 16;
		recordVideoLayout.setLayoutParams(lp);

		mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
	}

	private void hideView() {
		// Everything stays hidden until the theme list arrives and showView reveals the controls
		// for the current type.
		recordVideoLayout.setVisibility(View.INVISIBLE);
		controlLayout.setVisibility(View.INVISIBLE);
		themeFilterLayout.setVisibility(View.INVISIBLE);
		btn_start.setVisibility(View.INVISIBLE);
	}

	private void showView() {
		recordVideoLayout.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);
		themeFilterLayout.setVisibility(View.VISIBLE);
		// VIDEO_AFTER shows the tabs and leaves btn_start hidden. VIDEO_BEFORE and AUDIO hide the
		// tabs and show btn_start disabled; onThemeLoadEvent enables it once a theme is chosen.
		switch (mType) {
		case VIDEO_AFTER:
			tabLayout.setVisibility(View.VISIBLE);
			break;

		case VIDEO_BEFORE:
			btn_start.setVisibility(View.VISIBLE);
			btn_start.setEnabled(false);
			tabLayout.setVisibility(View.GONE);
			break;
		case AUDIO:
			tabLayout.setVisibility(View.GONE);
			btn_start.setVisibility(View.VISIBLE);
			btn_start.setEnabled(false);
			break;

		default:
			break;
		}
	}

	private void initMediaPlayer() {
		// Without a song there is nothing to play, so the activity finishes.
		if (mSong == null) {
			finish();
			return;
		}
		mLocalMediaPlayer = new LocalMediaPlayer();
		mLocalMediaPlayer.setListener(new PlayerEngineListener() {

			@Override
			public void onVideoSizeChange(int width, int height) {
			}

			@Override
			public void onTrackStop() {
			}

			@Override
			public void onTrackStreamError() {
			}

			@Override
			public boolean onTrackStart() {
				// Refuses a track start once onDestroy has begun.
				return !isDestroying;
			}

			@Override
			public void onTrackProgress(int process) {

			}

			@Override
			public void onTrackPlay() {
				// The duration is known only once playback starts, so the seek bar range is set
				// here.
				mRecordTotalTime = mLocalMediaPlayer.getDuration();
				setSeekBarMax();
				ULog.d("BaseFragmentActivity", "setMaxTime: " + mRecordTotalTime);
			}

			@Override
			public void onTrackPause() {

			}

			@Override
			public void onTrackChanged(WeiBo song) {
			}

			@Override
			public void onTrackBuffering(int progress) {

			}
		});
		mLocalMediaPlayer.setPath(mSong.fileURL);

		// The playing_v3 icon is shown while the player runs and pause_v3 while it is stopped; the
		// same pairing is used throughout.
		if (mLocalMediaPlayer != null && mLocalMediaPlayer.isPlaying()) {
			pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
		} else {
			pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
		}

		// The shared image loader is initialized only once, by whichever screen first finds it
		// uninitialized.
		if (!ImageLoaderUtil.getInstance().isInited()) {
			ImageLoaderConfiguration c = ImageUtil.getScreenDipConfig();
			ImageLoaderUtil.getInstance().init(c);
		}
	}

	@BindView(R.id.btn_start)
	TextView btn_start;
	
	@BindView(R.id.control_layout)
	RelativeLayout controlLayout;
	
	@BindView(R.id.record_video_layout)
	FrameLayout recordVideoLayout;

	@BindView(R.id.view_pager)
	ViewPager viewPager;

	@BindView(R.id.tabs)
	FixedTab tabLayout;

	@BindView(R.id.theme_filter_layout)
	LinearLayout themeFilterLayout;

	@BindView(R.id.timer_text_left)
	TextView mTimerTextLeft;
	@BindView(R.id.timer_text_escaped)
	TextView mTimerTextEscaped;
	@BindView(R.id.surfaceview)
	Cocos2dxSurfaceView mSurfaceView;
	@BindView(R.id.seekbar)
	SeekBar mSeekBar;
	@BindView(R.id.player_play_pause_img)
	ImageView pauseAndPlay;

	public void setListeners() {
		// throttleFirst keeps only the first click in each 500 ms window, so a double tap cannot
		// quit twice. When no theme was picked, mThemeZip is null and quit sets no result.
		RxView.clicks(btn_start).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {

			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onNext(Object value) {
				quit(mThemeZip);
			}
		});
		// Same 500 ms throttle, so a fast double tap does not pause and resume at once.
		RxView.clicks(pauseAndPlay).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {

			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onNext(Object value) {
				playAndPause();
			}
		});
	}

	private OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isStartTracking = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// While a fresh story is starting, a drag is dropped and the bar keeps following the
			// story.
			if (isStartStorying) {
				isStartTracking = false;
				return;
			}

			// Progress is in milliseconds because the max is the duration in ms. For example,
			// 12500 seeks the player to 12.5 s and seekStory(12.5f) jumps the story there; 0
			// restarts everything through startPlay instead.
			final int progress = seekBar.getProgress();
			if (mLocalMediaPlayer != null) {
				mLocalMediaPlayer.pause();
				mLocalMediaPlayer.seekToPosition(progress);

				mLocalMediaPlayer.play();
				pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
				if (isVideoPaused == true) {
					Cocos2dxRenderer2.onResume();
					isVideoPaused = false;
				}

				storyEnd = false;
				if (progress > 0) {
					seekStory(progress / 1000.0f);
				} else {
					startPlay();
				}
			}

			// Tracking stays flagged for 200 ms more, so progress updates already queued with the
			// old time do not pull the thumb back.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					isStartTracking = false;
				}
			}, 200);
		}
	};

	/**
	 * Set the maximum for the progress bar
	 */
	private void setSeekBarMax() {
		// Ignores a zero or negative duration so the bar is never given an empty range.
		if (mRecordTotalTime > 0) {
			mSeekBar.setMax((int) mRecordTotalTime);
			mSeekBar.setProgress(0); // set seekbar progress to 0.
		}
	}

	/**
	 * Stop playing/continue to play
	 */
	private void playAndPause() {
		// Pausing also pauses the renderer. Resuming after the story has ended restarts from zero
		// through startPlay, because the story cannot simply continue.
		if (mLocalMediaPlayer != null) {
			if (mLocalMediaPlayer.isPlaying()) {
				pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
				mLocalMediaPlayer.pause();
				Cocos2dxRenderer2.onPause();
				isVideoPaused = true;
			} else {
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

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The renderer resumes unless the user paused it, except that an ended story is resumed
		// anyway so it can be restarted.
		if (isVideoPaused == false || storyEnd) {
			Cocos2dxRenderer2.onResume();
		}
	}

	@Override
	public void onPause() {
		ULog.d("BaseFragmentActivity", "onPause begin");
		super.onPause();
		MobclickAgent.onPause(this);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Playback always stops in the background and isVideoPaused is set, so returning shows a
		// paused preview until the user resumes it.
		Cocos2dxRenderer2.onPause();
		if (mLocalMediaPlayer != null) {
			if (mLocalMediaPlayer.isPlaying()) {
				mLocalMediaPlayer.pause();
			}
		}
		pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
		isVideoPaused = true;
		ULog.d("BaseFragmentActivity", "onPause end");
	}

	@Override
	public void onDetachedFromWindow() {
		ULog.d("BaseFragmentActivity", "onDetachedFromWindow begin");
		super.onDetachedFromWindow();
		ULog.d("BaseFragmentActivity", "onDetachedFromWindow end");
	}

	@Override
	protected void onStop() {
		ULog.d("BaseFragmentActivity", "onStop begin");
		super.onStop();
		ULog.d("BaseFragmentActivity", "onStop end");
	}

	@Override
	public void onDestroy() {
		ULog.d("BaseFragmentActivity", "onDestroy begin");
		super.onDestroy();
		isDestroying = true;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		EventBus.getDefault().unregister(this);
		// Story teardown runs here only when quit has not already done it.
		if (!isQuitCleaned) {
			if (Cocos2dxRenderer2.isStatusRunning()) {
				Cocos2dxRenderer2.onPause();
			}
			Story.stopStory();
			Story.setCallback(null);
			Cocos2dxHelper.unbindHelperListener();
		}
		unregisterPhoneStatReceiver();
		// Cancels OkHttp requests tagged with this activity.
		OkHttpUtils.getInstance().cancelTag(this);

		if (mLocalMediaPlayer != null) {
			if (mLocalMediaPlayer.isPlaying()) {
				mLocalMediaPlayer.pause();
			}
			mLocalMediaPlayer.stop();
			mLocalMediaPlayer = null;
		}
		ULog.d("BaseFragmentActivity", "onDestroy end");
	}

	/**
	 * Set by quit so onDestroy does not stop the story a second time.
	 */
	boolean isQuitCleaned = false;

	/**
	 * Stops the player, pauses the renderer, stops the story and unbinds the helper listener
	 * before finishing. The result intent is set only when a theme is given.
	 */
	public void quit(MV.Content.Result.Theme.Zip result) {
		mSurfaceView.setVisibility(View.GONE);
		if (mLocalMediaPlayer != null) {
			if (mLocalMediaPlayer.isPlaying()) {
				mLocalMediaPlayer.pause();
				mLocalMediaPlayer.stop();
			}
		}

		if (Cocos2dxRenderer2.isStatusRunning()) {
			Cocos2dxRenderer2.onPause();
		}
		Story.stopStory();
		Story.setCallback(null);
		Cocos2dxHelper.unbindHelperListener();
		isQuitCleaned = true;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (result != null) {
			Intent intent = new Intent();
			intent.putExtra(RESULT_THEME, result);
			setResult(RESULT_CODE, intent);
		}
		finish();
	}

	/**
	 * Get MV theme data
	 */
	private void getMVThemeData() {
		// The video and control areas are shown right away so the default theme plays while the
		// theme list loads.
		recordVideoLayout.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);
		initStartPlay();

		// The request type is 0 for VIDEO_AFTER and 1 for AUDIO; VIDEO_BEFORE keeps whatever
		// default MV has.
		if (mType == TYPE.VIDEO_AFTER) {
			mMV.type = 0;
		} else if (mType == TYPE.AUDIO) {
			mMV.type = 1;
		}
		mMV.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
		mMV.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);
				// A response that arrives while the activity is finishing is ignored.
				if (!isFinishing()) {
					// The request object itself carries the parsed response.
					mMV = (MV) request;
					addRecent();
					showView();
					// Cache font name
					SharedPreferencesUtil.setSimpleString(ChoseMvThemeActivity.this, "font_name", mMV.font_name);
					MVManager.updatePreThemeZip(ChoseMvThemeActivity.this, mMV, preZip);
					loadVideoAndTheme();
				}
			}

			@Override
			public void onRequestFailed(RequestObj request) {
			}
		});
		mMV.getData();
	}

	/**
	 * Inserts a theme with only its title set at index 0 of the list, ahead of the server themes.
	 */
	private void addRecent() {
		Theme theme = new Theme();
		theme.title = "最近";
		mMV.content.result.themes.add(0, theme);
	}

	/**
	 * Video and MV theme rendering
	 */
	private void loadVideoAndTheme() {
		// The whole MV is saved under a fixed key, then the pager is built 300 ms later; nothing
		// is scheduled once mHandler is null after quit.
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
		case VIDEO_AFTER:
			// VIDEO_AFTER opens at item 1, the first server theme after the inserted one, and
			// links the tabs. VIDEO_BEFORE and AUDIO pass TYPE.VIDEO_AFTER with the flag true and
			// show no tabs.
			MVTabPagerAdapter adapter = new MVTabPagerAdapter(getSupportFragmentManager(), mMV, TYPE.VIDEO_AFTER, false);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(1);
			tabLayout.setupWithViewPager(viewPager);
			break;
		case AUDIO:
		case VIDEO_BEFORE:
			MVTabPagerAdapter audioPagerAdapter = new MVTabPagerAdapter(getSupportFragmentManager(), mMV, TYPE.VIDEO_AFTER, true);
			viewPager.setAdapter(audioPagerAdapter);
			break;
		default:
			break;
		}
	}

	private void initCocos2dx() {
		// Uses the application context, and the listener routes GL work to Cocos2dxRenderer2.
		Cocos2dxHelper.init(KShareApplication.getInstance(), cocos2dxHelperListener);
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				ULog.d("BaseFragmentActivity", "surfaceCreated begin bind");
				// The renderer draws into whichever surface is bound, so it is bound on creation,
				// resized on change and unbound before the surface goes away.
				Cocos2dxRenderer2.bindSurface(holder.getSurface());
				ULog.d("BaseFragmentActivity", "surfaceCreated end bind");
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				ULog.d("BaseFragmentActivity", "surfaceChanged begin" + String.format("(%d x %d)", width, height));
				Cocos2dxRenderer2.onSurfaceSizeChanged(holder.getSurface(), width, height);
				ULog.d("BaseFragmentActivity", "surfaceChanged end");
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				ULog.d("BaseFragmentActivity", "surfaceDestroyed begin");
				Cocos2dxRenderer2.unbindSurface(holder.getSurface());
				ULog.d("BaseFragmentActivity", "surfaceDestroyed end");
			}
		});
		Cocos2dxRenderer2.run();
		Story.setCallback(new Story.Callback() {
			@Override
			public void onStoryEnd(int ret, int errcode) {
				ULog.d("BaseFragmentActivity", "onStoryEnd: " + ret + "; errcode: " + errcode + "; storyEnd: " + storyEnd);

				// On a normal end, storyEnd is set and the player is paused and rewound to 0 with
				// the timer reset; the next play press then restarts from the start.
				if (ret == STORY_RET_NO_ERR) {
					storyEnd = true;

					mSeekBar.setProgress(0);
					if (mHandler != null) {
						mHandler.post(new Runnable() {
							public void run() {
								if (mLocalMediaPlayer != null) {
									if(mLocalMediaPlayer.isPlaying()) {
										mLocalMediaPlayer.pause();
									}
									mLocalMediaPlayer.seekToPosition(0);
								}
								mTimerTextLeft.setText(UIUtil.getInstance().toTime(0L));
								pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
							}
						});
					}
				}

				String errstr = "";
				// PARSE_FAILED and FILE_NOT_FOUND make reloadMV rebuild the theme from its zip;
				// only NO_SCENE and PARSE_FAILED show a toast.
				if (ret == STORY_RET_ERR) {
					if (errcode == STORY_ERR_NO_SCENE) {
						errstr = getResources().getString(R.string.no_scene);
					} else if (errcode == STORY_ERR_PARSE_FAILED) {
						errstr = getResources().getString(R.string.parse_source_error);
						reloadMV();
					} else if (errcode == STORY_ERR_FILE_NOT_FOUND) {
						// scene file not found, reload the theme zip
						reloadMV();
					}
				}

				if (!TextUtils.isEmpty(errstr)) {
					Toaster.showShort(ChoseMvThemeActivity.this, errstr);
				}
			}

			@Override
			public void onStoryCaptureEnd() {

			}

			@Override
			public void onStoryChanged() {

			}

			@Override
			public void onStoryProgress(float elapse, float total) {
				// Start playing story, the second frame starts with all play
				// Pull out the time instead of the first
				if (elapse < 0.05f && isStartStorying) {
					isStartStorying = false;
				}

				// The player starts on the first progress callback, so the video begins with the
				// first drawn frame rather than before it.
				if (isPreparedVideo == false) {
					isPreparedVideo = true;
					if (mLocalMediaPlayer != null && !mLocalMediaPlayer.isPlaying() && mLocalMediaPlayer.isExistCurrentPlayer()) {
						// start video
						mLocalMediaPlayer.play();
					}
				}

				// Story time in seconds becomes milliseconds, e.g. 3.25f gives 3250.
				final int millisecond = (int) (elapse * 1000);

				/*
				 * Sync
				 * 1. to the end of the video
				 * 2. Dragging states while
				 */
				if (!isStartStorying) {
					try {
						if (mLocalMediaPlayer != null && mLocalMediaPlayer.isPlaying()) {
							// Drift is corrected only when more than 1 s of video remains, the gap
							// is between 200 and 1000 ms and the story has not ended. For example,
							// player 5400 and story 5000 give a delta of 400: the player pauses
							// and the story seeks to 5.4 s.
							deltaTime = mLocalMediaPlayer.getCurrentPosition() - millisecond;
							if (mLocalMediaPlayer.getDuration() - mLocalMediaPlayer.getCurrentPosition() > 1000
									&& Math.abs(deltaTime) > 200 && Math.abs(deltaTime) < 1000 && storyEnd == false) {
								isPreparedVideo = false;

								float aSec = (float) (millisecond + deltaTime) / 1000.0f;
								mLocalMediaPlayer.pause();
								seekStory(aSec);
							}
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}

				// UI updates are posted to the main thread; the bar is left alone while the user
				// drags or after the story has ended.
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						public void run() {
							if (storyEnd == false && isStartTracking == false) {
								mSeekBar.setProgress((int) millisecond);
							}

							mTimerTextLeft.setText(UIUtil.getInstance().toTime((int) millisecond));
							mTimerTextEscaped.setText(UIUtil.getInstance().toTime(mRecordTotalTime));
						}
					});
				}
			}
		});
		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceView.getHolder().setKeepScreenOn(true);

		initFilterConfig();
	}

	/**
	 * Init story player with MV info
	 */
	private void initStory(String themename) {
		ULog.d("BaseFragmentActivity", "MVActivity.initStory:" + themename + "; totalTime: " + mRecordTotalTime);

		if (mType == TYPE.VIDEO_BEFORE) {
			mvEdit.props.preview = true;
		} else {
			mvEdit.props.preview = false;
		}
		mvEdit.themename = themename;
		String videoEditRoot = CommonUtil.getMVThemeDir();
		mvEdit.videoeditroot = videoEditRoot;
		// The lyric path is set only when the song has lyrics; otherwise lrc keeps its earlier
		// value.
		if (!TextUtils.isEmpty(mSong.lyric_path)) {
			mvEdit.lrc = MVActivity.getLyricPath();
		}

		mvEdit.starttime = 0;
		mvEdit.luaencode = "encode";
		mvEdit.async = true;
		mvEdit.duration = mRecordTotalTime / 1000.0f;
		mvEdit.props.title = mSong.name;
		if (Session.getCurrentAccount() != null && !TextUtils.isEmpty(Session.getCurrentAccount().nickname)) {
			mvEdit.props.singer = Session.getCurrentAccount().nickname;
		} else {
			mvEdit.props.singer = null;
		}
		mvEdit.props.lyric_start_time = 0;
		// toast is false once a theme is picked and true for AUDIO or VIDEO_BEFORE on the default
		// theme; VIDEO_AFTER without a theme keeps the earlier value.
		if (mThemeZip != null) {
			mvEdit.props.toast = false;
		} else if (mType == TYPE.AUDIO || mType == TYPE.VIDEO_BEFORE) {
			mvEdit.props.toast = true;
		}

		// VIDEO_AFTER uses the recorded video file; VIDEO_BEFORE previews with a still image and
		// AUDIO has no user video.
		if (mType == TYPE.VIDEO_AFTER) {
			mvEdit.assets.uvideo = BaseSongStudio.videoFilePath;
		} else if (mvEdit.props.preview) {
			mvEdit.assets.uvideo = "preview.png";
		} else {
			// without user video,not videomv
			mvEdit.assets.uvideo = "";
		}

		mvEdit.assets.stinger = videoEditRoot + "/stingerpic.png";
		mvEdit.assets.blackpic = videoEditRoot + "/blackcoverpic.png";
		mvEdit.assets.transpic = videoEditRoot + "/transparentpic.png";
		mvEdit.assets.coverpic = videoEditRoot + "/watermaskpic_null.png";

		// Font order: the network font when MVActivity says it exists, then the cached font name
		// if its zip is on disk, then the bundled default.
		if (MVActivity.isExistNetFont(mMV)) {
			mvEdit.assets.font = mMV.font_name + ".zip";
		} else {
			// Local use before loading font file
			String fontname = SharedPreferencesUtil.getSimpleString(this, "font_name");
			if (!TextUtils.isEmpty(fontname)) {
				File file = new File(CommonUtil.getMVThemeDir(), fontname + ".zip");
				if (file.exists()) {
					mvEdit.assets.font = fontname + ".zip";
				} else {
					mvEdit.assets.font = "PingFang_Bold_Thin.zip";
				}
			} else {
				mvEdit.assets.font = "PingFang_Bold_Thin.zip";
			}

		}

		// Only VIDEO_AFTER carries a filter into the story.
		if (mType == TYPE.VIDEO_AFTER) {
			mvEdit.config = filterConfig;
		} else {
			mvEdit.config = null;
		}
	}

	/**
	 * Runs on the renderer; small.lua with reload off jumps the current story to startTime seconds
	 * without reloading it.
	 */
	private void seekStory(final float startTime) {

		Cocos2dxRenderer2.runUIDelay(0, new Runnable() {
			@Override
			public void run() {
				mvEdit.path = "small.lua";
				mvEdit.reload = false;
				mvEdit.starttime = startTime;
				String json = gson.toJson(mvEdit);
				Story.startStoryWithJSON(json);
			}
		});
	}

	/**
	 * isStartStorying is set at once, before the runnable runs, so drags and drift correction wait
	 * for the new story. The runnable reloads with all.lua at time 0 and rewinds and plays the
	 * player.
	 */
	private void startPlay() {
		ULog.out("MVActivity.startPlay");
		isStartStorying = true;

		Cocos2dxRenderer2.runUIDelay(0, new Runnable() {
			@Override
			public void run() {
				mvEdit.path = "all.lua";
				mvEdit.reload = true;
				mvEdit.starttime = 0;
				String json = gson.toJson(mvEdit);
				ULog.out("MVActivity.mvEdit=" + json);
				Story.startStoryWithJSON(json);
				storyEnd = false;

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
	 * MV video file was deleted then judge MV whether exist.
	 */
	private void reloadMV() {
		// Deletes the extracted theme folder; the story is rebuilt only when the zip is present
		// and its MD5 matches the theme's md5, and nothing happens otherwise.
		if (mHandler == null) {
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mThemeZip != null) {
					File folder = new File(CommonUtil.getMVThemeDir(), mThemeZip.id);
					if (folder.exists()) {
						FileUtils.delete(folder);
					}

					File zipFile = new File(CommonUtil.getMVThemeDir(), mThemeZip.id + ".zip");
					if (zipFile.exists()) {
						String md5 = FileUtils.getFileMD5(zipFile.toString());
						if (mThemeZip.md5.equals(md5)) {
							initStory(mThemeZip.id + ".zip");
							startPlay();
						}
					}
				}
			}
		});
	}

	/**
	 * Resets to the default filter id 10000 under the bundled filter folder, copying its assets
	 * first when the check fails.
	 */
	private void initFilterConfig() {
		filterConfig.cmd = "addfilter";
		filterConfig.type = "faceu";
		filterConfig.root = CommonUtil.getFilterDir();
		filterConfig.mid = "10000";
		filterConfig.crypt = true;

		if (!FileUtils.checkFilesFassets(KShareApplication.getInstance(), "10000", CommonUtil.getFilterDir() + "10000")) {
			FileUtils.copyFilesFassets(KShareApplication.getInstance(), "10000", CommonUtil.getFilterDir() + "10000");
		}
	}

	/**
	 * Starts the built-in theme for the current type; startPlay runs even for a type with no case.
	 */
	private void initStartPlay() {
		switch (mType) {
		case VIDEO_AFTER:
			initStory("062284b2d09b767a98720b19890f8fa6.zip");
			break;
		case AUDIO:
		case VIDEO_BEFORE:
			initStory("ed47baa78df88486ac4953c03c250eab.zip");
			break;
		}
		startPlay();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onThemeLoadEvent(ThemeLoadEvent event) {
		ULog.out("MVActivity.onThemeLoadEvent:" + event);

		ISp.BaseSp.getSp(this, RecentMvThemeSp.class).saveRecentMv(event.zip.id);
		mThemeZip = event.zip;
		MVUMengUtils.onEventClickMVThemeID(this, mThemeZip.id, mThemeZip.title);

		// A missing filter id, or the literal text "null", falls back to the default filter.
		if (TextUtils.isEmpty(mThemeZip.filterid) || "null".equals(mThemeZip.filterid)) {
			initFilterConfig();
			EventBus.getDefault().post(new ThemeFilterEvent("10000", "", ""));
		} else {
			filterConfig.cmd = "addfilter";
			filterConfig.type = "faceu";
			filterConfig.mid = mThemeZip.filterid;
			filterConfig.crypt = mThemeZip.encrypt;
			// A bundled filter is copied from assets when needed; any other filter is read from
			// inside this theme's folder, and its id is remembered in filterSetNew.
			if (filterSet.contains(mThemeZip.filterid)) {
				filterConfig.root = CommonUtil.getFilterDir();
				if (!FileUtils.checkFilesFassets(KShareApplication.getInstance(), mThemeZip.filterid,
						CommonUtil.getFilterDir() + mThemeZip.filterid)) {
					FileUtils.copyFilesFassets(KShareApplication.getInstance(), mThemeZip.filterid,
							CommonUtil.getFilterDir() + mThemeZip.filterid);
				}
			} else if (filterSetNew.contains(mThemeZip.filterid)) {
				filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + mThemeZip.id + File.separator + mThemeZip.filterid;
			} else {
				filterSetNew.add(mThemeZip.filterid);
				filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + mThemeZip.id + File.separator + mThemeZip.filterid;
			}
			// Tells other subscribers which filter is now active.
			EventBus.getDefault().post(new ThemeFilterEvent(mThemeZip.filterid, mThemeZip.filterTitle, mThemeZip.filterImageUrl));
		}
		if (isVideoPaused == true) {
			Cocos2dxRenderer2.onResume();
			isVideoPaused = false;
		}

		// A paused renderer is resumed first so the new story can draw; btn_start is enabled
		// because a theme now exists to return.
		initStory(event.zip.id + ".zip");
		startPlay();
		btn_start.setEnabled(true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onThemeRestoreEvent(ThemeRestoreEvent event) {
		ULog.out("MVActivity.onThemeRestoreEvent");
		themeRestore();
	}

	/**
	 * Returns to the default theme and filter. Only VIDEO_BEFORE disables btn_start again.
	 */
	private void themeRestore() {
		ULog.out("MVActivity.themeRestore");
		if (mType == TYPE.VIDEO_BEFORE) {
			btn_start.setEnabled(false);
		}
		initFilterConfig();
		mThemeZip = null;
		EventBus.getDefault().post(new ThemeFilterEvent("10000", "", ""));
		if (isVideoPaused == true) {
			Cocos2dxRenderer2.onResume();
			isVideoPaused = false;
		}
		initStartPlay();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFilterSelectEvent(FilterSelectEvent event) {
		// Choosing 10000 means going back to the loaded theme's own filter when it has one, and
		// the default filter otherwise.
		if ("10000".equals(event.filter.mFilterId)) {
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
			// Another filter is always marked encrypted. With a theme loaded, root follows where
			// that theme's filter lives; root keeps its earlier value when neither set contains
			// the id.
			filterConfig.cmd = "addfilter";
			filterConfig.type = "faceu";
			filterConfig.mid = event.filter.mFilterId;
			filterConfig.crypt = true;
			if (mThemeZip != null) {
				if (filterSet.contains(mThemeZip.filterid)) {
					filterConfig.root = CommonUtil.getFilterDir();
				} else if (filterSetNew.contains(mThemeZip.filterid)) {
					filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + mThemeZip.id + File.separator + mThemeZip.filterid;
				}
			} else {
				if (filterSet.contains(event.filter.mFilterId)) {
					filterConfig.root = CommonUtil.getFilterDir();
				} else if (filterSetNew.contains(event.filter.mFilterId)) {
					// Scans every theme's zips for a matching filter id, and the last match wins.
					// Without a match, the method returns and no config is sent.
					String themeId = "";
					for (int i = 0; i < mMV.content.result.themes.size(); i++) {
						for (int j = 0; j < mMV.content.result.themes.get(i).zips.size(); j++) {
							if (mMV.content.result.themes.get(i).zips.get(j).filterid.equals(event.filter.mFilterId)) {
								themeId = mMV.content.result.themes.get(i).zips.get(j).id;
							}
						}
					}
					if (!TextUtils.isEmpty(themeId)) {
						filterConfig.root = CommonUtil.getMVThemeDir() + File.separator + themeId + File.separator + event.filter.mFilterId;
					} else {
						return;
					}
				}
			}
		}
		// The filter is applied to the running story through configStoryWithJSON, without
		// restarting it.
		Cocos2dxRenderer2.runUIDelay(0, new Runnable() {
			@Override
			public void run() {
				String json = gson.toJson(filterConfig);
				Story.configStoryWithJSON(json);
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPauseMVEvent(PauseMVEvent event) {
		pauseVideoAndAudio();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onResumeSaveEvent(ResumeSaveEvent event) {
		// Does nothing unless playback is paused.
		if (isVideoPaused) {
			Cocos2dxRenderer2.onResume();
			if (mLocalMediaPlayer != null && !mLocalMediaPlayer.isPlaying()) {
				mLocalMediaPlayer.play();
			}
			pauseAndPlay.setImageResource(R.drawable.player_video_playing_v3);
			isVideoPaused = false;
		}
	}

	/**
	 * Pausing twice is harmless, because the flag guards the second call.
	 */
	private void pauseVideoAndAudio() {
		if (isVideoPaused == false) {
			Cocos2dxRenderer2.onPause();
			if (mLocalMediaPlayer != null && mLocalMediaPlayer.isPlaying()) {
				mLocalMediaPlayer.pause();
			}
			pauseAndPlay.setImageResource(R.drawable.player_video_pause_v3);
			isVideoPaused = true;
		}
	}

	public void registerPhoneStatReceiver() {
		mPhoneStatReceiver = new PhoneStatReceiver();
		IntentFilter filter = new IntentFilter();
		// Listens for phone state broadcasts at the highest priority.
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

	/**
	 * Only a ringing call pauses playback; answering or hanging up does nothing, so the user
	 * resumes by hand.
	 */
	public class PhoneStatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager != null) {
				switch (telManager.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					pauseVideoAndAudio();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				}
			}
		}
	}

	/**
	 * Get MV theme cache key
	 */
	private String getMVThemeCacheKey() {
		// Fixed key, so each save of the theme list replaces the one before.
		return "mv_theme_cache";
	}

}
