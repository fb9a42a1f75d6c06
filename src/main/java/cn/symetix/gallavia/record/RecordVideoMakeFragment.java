/*
 * Plays a finished song recording as a video through a LocalMediaPlayer while the
 * LocalVideoSongStudio previews the mixed audio, and keeps the two in step from the player's
 * progress callbacks. The user can switch between volume, effect and voice-offset tabs, open the
 * score views, grab a cover frame and then save, upload or add a video. Save and upload both go
 * through renameRecordFile, which starts the studio save; its finish callback runs afterSave,
 * whose background SaveTask writes the mp4, score file, cover and local record before goShare
 * opens the next screen. The studio must be handed in through the constructor, because
 * onCreateView finishes the activity without it. mixedSong, mSongStudio, mHandler and the lyric
 * controller singleton are the state these methods share.
 */
package cn.symetix.gallavia.record;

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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.widget.ScoreDialog;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerEngineListener;
import cn.symetix.gallavia.record.getvideoframe.VideoFrameUtils;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.Platform;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.LineScoreView;
import cn.symetix.gallavia.widget.RoundProgressDialog;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Report;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One onClick switch serves the back, tab, score, cover, add-video, save, upload, re-record, play
 * and report views, since each of them is given this fragment as its click listener.
 */
public class RecordVideoMakeFragment extends Fragment implements
		View.OnClickListener {
	private static final int BTN_UPLOAD = 0;
	private static final int BTN_SAVE = 1;

	private static final String TAG = "RecordVideoMakeFragment";
	/**
	 * Milliseconds between runs of mUpdateTimeTask, so the save progress dialog refreshes about
	 * twenty times a second.
	 */
	private static final long DELAY_TIME = 50;
	/**
	 * Acquired in onResume only when null and released and nulled in onPause, so each resume holds
	 * exactly one fresh lock.
	 */
	private PowerManager.WakeLock mWakeLock;
	private ImageView mPlayBtn;
	private TextView mTimerTextEscaped = null;
	private TextView mTimerTextLeft = null;
	private TextView mRecordSongName = null;
	private View mSaveBtn = null;
	private View mUploadBtn = null;
	ImageView record_btn_upload;
	private View mRerecordBtn = null;
	private SeekBar mSeekbar = null;
	private Song mSong = null;
	@BindView(R.id.tv_tab_volum)
	public TextView tv_tab_volum;
	@BindView(R.id.tv_tab_effect)
	public TextView tv_tab_effect;
	@BindView(R.id.tv_tab_move)
	public TextView tv_tab_move;
	@BindView(R.id.tv_report)
	public TextView tv_report;
	@BindView(R.id.volum_content)
	public View volum_content;
	@BindView(R.id.effect_content)
	public View effect_content;
	@BindView(R.id.ll_voice_move)
	public View ll_voice_move;
	@BindView(R.id.tv_score)
	public TextView tv_score;
	@BindView(R.id.tv_cover)
	public TextView tv_cover;
	@BindView(R.id.tv_addvideo)
	public TextView tv_addvideo;
	@BindView(R.id.lsv)
	public LineScoreView lsv;
	@BindView(R.id.record_like)
	public View record_layout_head;
	@BindView(R.id.record_player_layout)
	public RelativeLayout record_player_layout;
	@BindView(R.id.music_controller_container)
	public RelativeLayout musicControllerContainer;
	

	private Song mixedSong;
	/**
	 * Set by the caller before the view is built. When true the header is hidden, the score button
	 * and eigen export are skipped, studio channel 1 is muted on preview, the re-record prompt
	 * changes, and the saved song is marked isAddedVideo.
	 */
	public boolean isAddVideo = false;
	private LocalMediaPlayer mLocalMediaPlayer;
	/**
	 * Milliseconds the studio audio position runs ahead of the video progress, measured once in
	 * onTrackProgress while both are playing; zero means not yet measured.
	 */
	private long videoDelayTime = 0;
	private long startSaveTime = 0;
	private SurfaceView mSurfaceView;

	/**
	 * Created in initDataFromIntent and set to null in onDestroy; mUpdateTimeTask only reschedules
	 * itself while this is non-null, so nulling it ends the loop.
	 */
	private Handler mHandler;
	// Updates the progress dialog while the studio is saving
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			// mPlayerEngineListener is assigned at construction and never reassigned here, so in
			// practice only a null mHandler stops this loop.
			if (mPlayerEngineListener != null) {
				if (mSongStudio != null
						&& mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving) {
					double savingP = mSongStudio.getSavingProgress();
					double playTime = mLocalMediaPlayer.getDuration();
					// Scales saving progress against the player duration as a percentage: a
					// savingP of 30000 over a 60000 duration gives (30000 * 100) / 60000 = 50.
					int value = (int) ((savingP * 100) / playTime);
					if (dialog != null) {
						dialog.setProgress(value);
					}
				}
				if (mHandler != null)
					mHandler.postDelayed(this, DELAY_TIME);
			}
		}
	};

	/**
	 * True while the user drags the seekbar, so onTrackProgress stops moving the thumb under the
	 * finger.
	 */
	boolean mIsSeeking = false;
	/**
	 * Time of the last seek. onTrackProgress waits 200 ms after it before updating the bar, and it
	 * is compared with mLastMoreSeekTime to reset the drift-correction counter.
	 */
	long mSeekBeginTime = 0;
	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		private long preTime = 0;

		// Also invoked from the line-score seek callback after it sets the progress. It pauses the
		// audio preview and moves only the video; onTrackProgress later sees the paused studio and
		// seeks it to the matching position before resuming.
		public void onStopTrackingTouch(SeekBar seekBar) {
			ULog.d(TAG, "onStopTrackingTouch: " + seekBar.getProgress());
			final int pos = seekBar.getProgress();
			if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving)
				return;
			if (mSongStudio != null) {

				// A stopped preview is started first so that previewPause leaves it paused rather
				// than stopped, because onTrackProgress only restarts a paused preview.
				if (mSongStudio.isPreviewStop()) {
					mSongStudio.previewPlay();
				}
				mSongStudio.previewPause();
				mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
				mLocalMediaPlayer.pause();
				mLocalMediaPlayer.seekToPosition(pos);
				mLocalMediaPlayer.play();
				ULog.d(TAG, "seek to progress: " + pos);
			}
			mSeekBeginTime = System.currentTimeMillis();
			mIsSeeking = false;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			ULog.d(TAG, "onStartTrackingTouch: " + seekBar.getProgress());
			// Drags are ignored during a save so that the save's playback position is not
			// disturbed.
			if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving)
				return;
			mIsSeeking = true;
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
	};

	private LocalVideoSongStudio mSongStudio;

	/**
	 * With no studio set, onCreateView finishes the host activity and returns no view.
	 */
	public RecordVideoMakeFragment() {
		super();
	}

	/**
	 * The only way to supply the studio; mixedSong, song and the preview all come from it.
	 */
	public RecordVideoMakeFragment(LocalVideoSongStudio songStudio) {
		super();
		mSongStudio = songStudio;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.d(TAG, "RecordMusicActivity onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mSongStudio == null) {
			getActivity().finish();
			return null;
		}
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.activity_post_production_video_for_old, null);
		RecordFragmentActivity.initStateBarStudioVideo(rootView.findViewById(R.id.header_layout),
				rootView.findViewById(R.id.rl_content));
		ButterKnife.bind(this, rootView);
		// Order matters: initView creates the player, lyric view and name label that
		// initDataFromIntent writes to, and initDataFromIntent sets mixedSong, which
		// initTopButtons and initLineScoreView read.
		initView(rootView);
		initDataFromIntent();
		initTopButtons();
		initController();
		initLineScoreView();
		// Pauses the app-wide player so it does not sound over this preview.
		KShareApplication.getInstance().getPlayerEngineInterface().pause();	
		// Built after binding because it takes the root view; setDelayMode puts it into the
		// voice-offset mode used by the move tab.
		tongingPopupWindow = new TongingControl(this, mSongStudio,rootView);
		tongingPopupWindow.setDelayMode();
		// The clones exist only for logging without the large lyric, pitch and score strings;
		// nulling fields on the clones leaves the studio's songs unchanged.
		try {
			Song songCopy = (Song) mSong.clone();
			songCopy.lyricContent = null;
			songCopy.pitchContent = null;
			songCopy.sentenceScore = null;
			Song mixcopy = (Song) this.mixedSong.clone();
			mixcopy.lyricContent = null;
			mixcopy.pitchContent = null;
			mixcopy.sentenceScore = null;
			ULog.out("mSongStudio.song: " + songCopy);
			ULog.out("mSongStudio.mixsong: " + mixcopy);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * The seek callback reuses onStopTrackingTouch so a tap on a score line seeks exactly like a
	 * seekbar drag. saveEigen runs before the score view is filled, and setRecordTime reads
	 * recordTotalTime, so setTotalTime must be called before the view is created.
	 */
	private void initLineScoreView() {
		lsv.setSeekToCallBack(new LyricRender.SeekToCallback() {

			@Override
			public void seekTo(long time) {
				ULog.out("seekTo:" + time);
				mSeekbar.setProgress((int) time);
				mOnSeekBarChangeListener.onStopTrackingTouch(mSeekbar);
			}
		});
		RecordVideoMakeFragment.this.saveEigen();
		lsv.setSentenceScore(RecordVideoMakeFragment.this.mixedSong.sentenceScore);
		lsv.init(this, mixedSong,record_player_layout,musicControllerContainer);
		lsv.setRecordTime((int)recordTotalTime);
	}
	
	public boolean isLineScoreShowing() {
		return lsv.isShowing();
	}
	public void showLineScore() {
		lsv.showScoreDetailView();
	}
	public void hideLineScore() {
		lsv.hideScoreDetailView();
	}

	private void initTopButtons() {
		// Slices carry no score, so score, grade and sentence scores are blanked before they are
		// shown or saved.
		if (mixedSong.isSlice()) {
			mixedSong.score = 0;
			mixedSong.grade = "";
			mixedSong.sentenceScore = "";
		}
		// The int cast drops any fraction of the score before it is displayed.
		tv_score.setText((int) mixedSong.score + "分");
		if (mixedSong.hasPitch && mixedSong.isNotSlice() && !isAddVideo) {
			tv_score.setVisibility(View.VISIBLE);
			// Posted so the click, and the score dialog it opens, happen once the view is laid
			// out.
			tv_score.post(new Runnable() {
				
				@Override
				public void run() {
					tv_score.performClick();
				}
			});
		} else {
			tv_score.setVisibility(View.GONE);
		}
		tv_addvideo.setVisibility(View.GONE);
		// Scales the button while pressed and clicks it on release unless the finger moved
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			float startX;
			float startY;
			boolean isMoved = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A new helper is made for each event; the press shrinks the view to 0.9 scale and
				// release restores it to 1.0.
				final AnimatorHelper anim = new AnimatorHelper(v, 200);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isMoved = false;
					startX = event.getRawX();
					startY = event.getRawY();
					anim.updateProp(new AnimatorHelper.PropHolder("scaleX", 1.0f, 0.9f),
							new AnimatorHelper.PropHolder("scaleY", 1.0f, 0.9f));
					break;
				case MotionEvent.ACTION_MOVE:
					float moveX = event.getRawX();
					float moveY = event.getRawY();
					// Moving 30 px or more on either axis of raw screen coordinates cancels the
					// click: a 40 px drag to the right sets isMoved, so release only restores the
					// scale.
					if(Math.abs(moveX - startX) >= 30 || Math.abs(moveY - startY) >= 30) {
						isMoved = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					anim.updateProp(new AnimatorHelper.PropHolder("scaleX", 0.9f, 1.0f),
							new AnimatorHelper.PropHolder("scaleY", 0.9f, 1.0f));
					if(!isMoved)
						v.performClick();
					break;
				}
				// Every event is consumed, so these views are clicked only through performClick on
				// release.
				return true;
			}
		};
		if (isAddVideo)
			tv_addvideo.setVisibility(View.GONE);
		tv_score.setOnTouchListener(touchListener);
		tv_cover.setOnTouchListener(touchListener);
		tv_addvideo.setOnTouchListener(touchListener);
		// In animated-cover mode the cover is generated as WebP in SaveTask, so the manual
		// frame-grab button is hidden.
		if(VideoUtils.isUseCoverAnimal())
			tv_cover.setVisibility(View.GONE);
		tv_score.setOnClickListener(this);
		tv_cover.setOnClickListener(this);
		tv_addvideo.setOnClickListener(this);
		tv_tab_volum.setOnClickListener(this);
		tv_tab_effect.setOnClickListener(this);
		tv_tab_move.setOnClickListener(this);
		tv_report.setOnClickListener(this);
	}

	/**
	 * Selecting the volume tab through a click runs the same styling code as a user tap.
	 */
	private void initController() {
		tv_tab_volum.performClick();
	}

	private void initDataFromIntent() {

		if (mSongStudio == null) {
			getActivity().finish();
		}
		// Both songs come from the studio, not from the activity intent; the lyric window is then
		// limited to the cut range.
		mixedSong = mSongStudio.mixedSong;
		mSong = mSongStudio.song;
		mLyricView.mStartTime = mixedSong.cut_start_time;
		mLyricView.mEndTime = mixedSong.cut_end_time;
		mRecordSongName.setText(mSong.name);
		ULog.d(TAG, "mSong.fileURL = " + mSong.fileURL);
		// Invoked directly with null to set the seekbar maximum and the play icon before any
		// playback event arrives.
		mPlayerEngineListener.onTrackChanged(null);
		mHandler = new Handler();
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);
		LyricManager.getInstance().addListener(LyricController.getInstance());
		bindLyricRender();
		// The image loader is configured only once per process.
		if (!ImageLoaderUtil.getInstance().isInited()) {
			ImageLoaderConfiguration config = ImageUtil.getScreenDipConfig();
			ImageLoaderUtil.getInstance().init(config);
		}
		mLyricView.resetLyci(mixedSong.cut_start_time, mixedSong.cut_end_time);
	}

	private ImageView record_bg_face;

	/**
	 * play runs first so the player and surface callback exist; playback itself starts only when
	 * the surface is created.
	 */
	private void initView(ViewGroup view) {
		// 播放音视频
		play(view);
		//在视频录制中，取消视频头部
		if (isAddVideo)
			record_layout_head.setVisibility(View.INVISIBLE);
		// 根据屏幕宽度调整播放窗口的高度
		View playLayout = view.findViewById(R.id.record_player_layout);
		ViewGroup.LayoutParams param = playLayout.getLayoutParams();
		// Setting the height to the screen width makes the video area square.
		param.height = UIUtil.getInstance().getmScreenWidth();
		playLayout.setLayoutParams(param);

		view.findViewById(R.id.record_video_make_back).setOnClickListener(this);
		tv_addvideo.setOnClickListener(this);
		mRecordSongName = (TextView) view.findViewById(R.id.record_songname_tv);
		mRecordSongName.setVisibility(View.VISIBLE);
		mTimerTextEscaped = (TextView) view
				.findViewById(R.id.record_time_escaped_text);
		mTimerTextLeft = (TextView) view.findViewById(R.id.seekbar_text);
		mSaveBtn = view.findViewById(R.id.record_btn_save);
		mSaveBtn.setOnClickListener(this);
		mUploadBtn = view.findViewById(R.id.record_btn_upload);
		mUploadBtn.setOnClickListener(this);
		mRerecordBtn = view.findViewById(R.id.record_btn_rerecord);
		mRerecordBtn.setOnClickListener(this);
		mLyricView = (OneLineLyricView) view
				.findViewById(R.id.recordmusic_lyricsview_lyric);
		mSeekbar = (SeekBar) view.findViewById(R.id.record_progressbar);
		mMyLinearLayout = (MyLinearLayout) view
				.findViewById(R.id.record_progressbar_linearlayout);
		mSeekbar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		mPlayBtn = (ImageView) view.findViewById(R.id.playmusic_imgbtn_pauseorplay);
		mPlayBtn.setOnClickListener(this);
		record_bg_face = (ImageView) view.findViewById(R.id.record_bg_face);
		record_bg_face.setVisibility(View.GONE);
		// The save dialog is built once here, cannot be cancelled by touch, and has its back key
		// handled by keylistener.
		dialog = new RoundProgressDialog(getActivity());
		dialog.setOnKeyListener(keylistener);
		dialog.setCancelable(false);
	}

	/**
	 * Only sets up the player and surface; SurfaceListener.surfaceCreated attaches the holder and
	 * starts playback.
	 */
	private void play(ViewGroup view) {
		// 播放音视频
		mLocalMediaPlayer = new LocalMediaPlayer();
		mLocalMediaPlayer
				.setListener(mPlayerEngineListener);
		mSongStudio.mixedSong.pitchContent = null;
		ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!mixSong:"
				+ mSongStudio.mixedSong);
		mLocalMediaPlayer.setPath(BaseSongStudio.videoFilePath);
		mSurfaceView = (SurfaceView) view.findViewById(R.id.record_video_play);
		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.getHolder().setKeepScreenOn(true);
		mSurfaceView.getHolder().addCallback(new SurfaceListener());
	}
	

	private TongingControl tongingPopupWindow;
	private long recordTotalTime;
	private RoundProgressDialog dialog;
	private MyLinearLayout mMyLinearLayout;

	/**
	 * Must be called before onCreateView, since the line-score view and seekbar maximum read this
	 * value.
	 */
	public void setTotalTime(long recordTotalTime) {
		this.recordTotalTime = recordTotalTime;
	}

	private Runnable saveCompletedRun;

	private void setSaveSuccess() {
		if (dialog != null) {
			dialog.setTips("保存成功");
			dialog.setStatusImageResource(R.drawable.savesong_success);
		}
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 2000);
	}

	// Swallows the first back key press so the save dialog cannot be dismissed
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Other keys and auto-repeated back events return false and keep their default
			// handling.
			return keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0;
		}
	};

	private void setSaveFail() {
		startSaveTime = 0;
		if (dialog != null) {
			dialog.setTips("保存失败");
			dialog.setStatusImageResource(R.drawable.savesong_fail);
		}
	}

	/**
	 * The maximum is the record time, not the player duration; a positive duration only signals
	 * the player is ready. Progress is reset to 0 on each call.
	 */
	private void setSeekbarMax() {
		if (mLocalMediaPlayer.getDuration() > 0) {
			mSeekbar.setMax((int) recordTotalTime);
			mSeekbar.setProgress(0);
		}
	}
	/**
	 * Without a loaded lyric nothing is bound; otherwise the controller receives the lyric and is
	 * positioned at the cut start.
	 */
	private void bindLyricRender() {
		if (LyricManager.getInstance().getCurrentLyric() == null) {
			return;
		}
			ULog.d("guoyongLyricData", "==========RecordVideoMakeFragment=====bindLyricRender=====data=========="
					+ LyricManager.getInstance().getCurrentLyric().getSentences().size());
			LyricController.getInstance().onLyricChangge(
					LyricManager.getInstance().getCurrentLyric());
			
			LyricController.getInstance().updateByTime(mixedSong.cut_start_time);
	}

	private OneLineLyricView mLyricView;
	private PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener() {
		@Override
		public void onVideoSizeChange(int width, int height) {

		}

		@Override
		public void onTrackStreamError() {
		}

		@Override
		public void onTrackStop() {
			mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
		}

		// Each play event calls setSeekbarMax, which also puts the bar back to 0 until the next
		// progress update.
		@Override
		public void onTrackPlay() {
			setSeekbarMax();
		}

		@Override
		public void onTrackPause() {
			mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);

		}

		@Override
		public boolean onTrackStart() {
			mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
			return true;
		}

		@Override
		public void onTrackChanged(WeiBo song) {
			ULog.d(TAG, "onTrackChanged");
			ULog.d(TAG, "getDuration = " + mLocalMediaPlayer.getDuration());
			setSeekbarMax();
			if (mLocalMediaPlayer.isPlaying()) {
				mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
			} else {
				mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
			}
		}

		@Override
		public void onTrackBuffering(int percent) {

		}

		// Updates seekbar, timers and lyrics, and keeps the studio audio in sync with the video
		@Override
		public void onTrackProgress(int progress) {
			// The bar moves only when not dragging and more than 200 ms after the last seek; a
			// seek at 1000 ms keeps it still until after 1200 ms.
			if (mIsSeeking == false) {
				if (System.currentTimeMillis() - mSeekBeginTime > 200) {
					mSeekbar.setProgress(progress);
				}
			}
			// The left text gets the current position and the escaped text gets the total record
			// time.
			mTimerTextLeft
					.setText(UIUtil.getInstance().toTime((long) progress));
			mTimerTextEscaped.setText(UIUtil.getInstance().toTime(
					(long) recordTotalTime));
			// With a cut, lyric time is cut_start_time + progress - lyricSeekTime, held at the cut
			// start before lyricSeekTime: cut start 30000, lyricSeekTime 2000 and progress 5000
			// give 33000, while progress 1000 gives 30000.
			if (mixedSong.cut_end_time > 0) {
				if ((progress - mixedSong.lyricSeekTime) < 0) {
					LyricController.getInstance().updateByTime(
							mixedSong.cut_start_time);
				} else {
					LyricController.getInstance().updateByTime(
							mixedSong.cut_start_time + progress
									- mixedSong.lyricSeekTime);
				}
			} else {
				LyricController.getInstance().updateByTime(progress);
			}
			// Measured once: with the studio at 5300 ms and progress 5000, videoDelayTime becomes
			// 300 and stays fixed.
			if (videoDelayTime == 0) {
				if (mSongStudio.isPlaying() && mLocalMediaPlayer.isPlaying()) {
					videoDelayTime = mSongStudio.getMillsByByte(mSongStudio
							.getSongRosPointer()) - progress;
				}
			}
			if (videoDelayTime == 0) {
				if (mSongStudio.isPlaying() && mLocalMediaPlayer.isPlaying()) {
					videoDelayTime = mSongStudio.getMillsByByte(mSongStudio
							.getSongRosPointer()) - progress;
				}
			}
			// A paused studio with a playing video happens after seeks and at start; the studio is
			// moved to progress plus any positive delay and resumed, which is how audio rejoins
			// the video.
			if (mSongStudio.isPreviewPause() && mLocalMediaPlayer.isPlaying()) {
				long seektime = progress;
				if (videoDelayTime > 0)
					seektime = videoDelayTime + progress;
				ULog.d(TAG, "seektime: " + seektime + "; songStudio: "
						+ mSongStudio.isPreviewPause());
				mSongStudio
						.seekToMillsec(seektime);
				mSongStudio.previewPlay();
			}
			// Drift correction when the audio runs more than delay + 500 ms ahead: with delay 300
			// and progress 10000, a studio position of 10900 gives 900 > 800, so the studio is
			// re-seeked to 10300.
			if (mSongStudio.isPlaying()) {
				if (videoDelayTime > 0) {
					if (mLocalMediaPlayer.isPlaying()) {
						if (mSongStudio.getMillsByByte(mSongStudio
								.getSongRosPointer()) - progress > (videoDelayTime + 500)) {
							if (mLastMoreSeekTime == 0) {
								mLastMoreSeekTime = System.currentTimeMillis();
							}
							// A user seek made after the last correction resets the counter, so up
							// to three corrections are allowed after each seek.
							if (mSeekBeginTime > mLastMoreSeekTime) {
								mMoreSeekCount = 0;
							}
							if (mMoreSeekCount < 3) {
								mSongStudio
										.previewPause();
								long seektime = progress + videoDelayTime;
								mSongStudio.seekToMillsec(seektime);
								mSongStudio
										.previewPlay();
								mMoreSeekCount++;
								mLastMoreSeekTime = System.currentTimeMillis();
							}
						}
					}

				}
			}
			long ros = mSongStudio.getMillsByByte(mSongStudio
					.getSongRosPointer());
			ULog.d(TAG, "seconds = " + progress + "; songStudio: "
					+ mSongStudio.isPreviewPause() + "; time: " + ros
					+ "; delaytime: " + videoDelayTime);
		}
	};

	/**
	 * Time of the most recent drift correction; zero until the first one.
	 */
	private long mLastMoreSeekTime = 0;
	/**
	 * Corrections made since the last user seek, capped at three in onTrackProgress.
	 */
	private int mMoreSeekCount = 0;

	private void showRetry(final int type) {
		MMAlert.showMyAlertDialog(getActivity(), "提示", "分数太低了,重唱一次吧!",
				R.string.rerecord_item, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// 102 is the id this file treats as the first, positive button in its
						// dialogs, and 101 as the second; here it re-records through the re-record
						// button's click path.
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

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.record_video_make_back:
			// Back first closes the line-score detail view, and only a second press offers to give
			// up the recording.
			if (isLineScoreShowing()) {
				hideLineScore();
			} else 
				RecordFragmentActivity.giveUprecord(getActivity(), this);
			break;
		// Each tab colours its own label and panel as selected and the other two as normal;
		// unselected panels become INVISIBLE, so they keep their layout space.
		case R.id.tv_tab_volum:
			tv_tab_volum.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text_selected));
			tv_tab_effect.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text));
			tv_tab_move.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text));
			tv_tab_volum.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller_selected));
			tv_tab_effect.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller));
			tv_tab_move.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller));
			volum_content.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller_selected));
			effect_content.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller));
			ll_voice_move.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller));
			volum_content.setVisibility(View.VISIBLE);
			effect_content.setVisibility(View.INVISIBLE);
			ll_voice_move.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_tab_effect:
			tv_tab_volum.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text));
			tv_tab_effect.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text_selected));
			tv_tab_move.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text));
			tv_tab_volum.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller));
			tv_tab_effect.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller_selected));
			tv_tab_move.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller));
			volum_content.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller));
			effect_content.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller_selected));
			ll_voice_move.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller));
			volum_content.setVisibility(View.INVISIBLE);
			effect_content.setVisibility(View.VISIBLE);
			ll_voice_move.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_tab_move:
			tv_tab_volum.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text));
			tv_tab_effect.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text));
			tv_tab_move.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text_selected));
			tv_tab_volum.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller));
			tv_tab_effect.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller));
			tv_tab_move.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller_selected));
			volum_content.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller));
			effect_content.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller));
			ll_voice_move.setBackgroundColor(getResources().getColor(
					R.color.bg_stutio_controller_selected));
			volum_content.setVisibility(View.INVISIBLE);
			effect_content.setVisibility(View.INVISIBLE);
			ll_voice_move.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_score:
			ScoreDialog scoreDialog = new ScoreDialog(getActivity());
			scoreDialog.setChildClickListener(new ScoreDialog.OnChildClickListener() {

				@Override
				public void onLineScoreClicked() {
					ULog.out("onLineScoreClicked");
					showLineScore();
				}
			});
			scoreDialog.show(view, mixedSong);
			break;
		case R.id.tv_addvideo:
			// Pitched, non-slice solo recordings scored 0 must be re-sung before replacing the
			// video.
			if(!(mixedSong.is_invite) && !(mixedSong.is_hechang) && tv_addvideo.getText().toString().contains("替换") && mixedSong.hasPitch
					&& mixedSong.isNotSlice() && mixedSong.score == 0) {
				showRetry(BTN_UPLOAD);
				return;
			}
			// goShare runs this in place of the broadcast and next screen. It copies the mixed
			// song's file, flags, scores and cut range onto the studio song and opens a recorder
			// in add-video mode.
			saveCompletedRun = new Runnable() {
				@Override
				public void run() {
					RecordMusicFragment recordMusicActivity = new RecordMusicFragment(
							mSongStudio, false);
					mSongStudio.song.fileURL = mixedSong.fileURL;
					mSongStudio.song.is_hechang = mixedSong.is_hechang;
					mSongStudio.song.is_invite = mixedSong.is_invite;
					mSongStudio.song.media = mixedSong.media;
					mSongStudio.song.score = mixedSong.score;
					mSongStudio.song.sentenceScore = mixedSong.sentenceScore;
					mSongStudio.song.uploadEigenFile = mixedSong.uploadEigenFile;
					mSongStudio.song.uploadScoreFile = mixedSong.uploadScoreFile;
					mSongStudio.song.cut_start_time = mixedSong.cut_start_time;
					mSongStudio.song.cut_end_time = mixedSong.cut_end_time;
					recordMusicActivity.isAddVideo = true;
					KShareUtil.push(getActivity(), recordMusicActivity,
							R.id.hot_frag);
					dialog.cancel();
				}
			};
			renameRecordFile();
			break;
		case R.id.tv_cover:
			// One cover grab at a time; a task still running blocks new taps.
			if (mCoverTask != null && mCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
				return;
			}
			// A stopped player is started first and the grab is delayed by a second, giving the
			// seekbar time to hold a real position.
			if (mLocalMediaPlayer.isStop()) {
				mLocalMediaPlayer.play();
				delayedSaveCover(true);
				return;
			}
			saveCover(true);

			break;
		case R.id.record_btn_rerecord:
			ULog.out("重录");
			reRecord();
			break;
		case R.id.record_btn_save:
			TimeEvent te = new TimeEvent("si_adjust", "save", "begin");
			RecordFragmentActivity.addTimeEvent(getActivity(), te);
			// The same zero-score gate as upload: only non-invite, non-chorus, pitched, non-slice
			// songs with a score of 0 are stopped.
			if (!(mixedSong.is_invite) && !(mixedSong.is_hechang)
					&& mixedSong.hasPitch && mixedSong.isNotSlice()
					&& mixedSong.score == 0) {
				showRetry(BTN_SAVE);
				return;
			}
			ULog.d("调试清唱", "视频 保存" + "  name:" + mSong.name + " singer:"
					+ mSong.singer);
			// Unaccompanied recordings are named before saving: the field allows 40 characters,
			// the default text is two characters, and the cursor is placed after them.
			if (mSong.isQingChang()) {
				final View view1 = getActivity().getLayoutInflater().inflate(
						R.layout.dialog_editview, null);
				InputFilter[] filters = { new InputFilter.LengthFilter(40) };
				final EditText et = (EditText) view1
						.findViewById(R.id.dialog_edittext);
				et.setText("清唱");
				et.setSelection(2);
				et.setFilters(filters);
				KShareUtil.showSoftInput(getActivity());
				MMAlert.showViewDialog(getActivity(), "为你的清唱起个名字吧",
						view1, R.string.save, R.string.cancel,
						new MMAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								if (whichButton == 102) {
									if (TextUtils.isEmpty(et.getText()
											.toString())) {
										// An empty name falls back to the same default text.
										mixedSong.name = "清唱";
									} else {
										mixedSong.name = et.getText()
												.toString();
									}
									KShareUtil.hideSoftInputFromWindow(
											getActivity(), view1);
									// An empty shareTypeName makes goShare take the save route to
									// the works list.
									shareTypeName = "";
									renameRecordFile();
								} else if (whichButton == 101) {
									KShareUtil.hideSoftInputFromWindow(
											getActivity(), view1);
								}
							}
						});
			} else {
				shareTypeName = "";
				renameRecordFile();
			}
			break;
		case R.id.record_btn_upload:
			TimeEvent te1 = new TimeEvent("si_adjust", "publish", "begin");
			RecordFragmentActivity.addTimeEvent(getActivity(), te1);
			ULog.d("调试清唱", "视频 上传" + "  name:" + mSong.name + " singer:"
					+ mSong.singer);
			if (!(mixedSong.is_invite) && !(mixedSong.is_hechang)
					&& mixedSong.hasPitch && mixedSong.isNotSlice()
					&& mixedSong.score == 0) {
				showRetry(BTN_UPLOAD);
				return;
			}
			// Same naming step as save, but confirmation leads to the share sheet instead of
			// saving directly.
			if (mSong.isQingChang()) {
				final View view2 = getActivity().getLayoutInflater().inflate(
						R.layout.dialog_editview, null);
				InputFilter[] filters = { new InputFilter.LengthFilter(40) };
				final EditText et1 = (EditText) view2
						.findViewById(R.id.dialog_edittext);
				et1.setText("清唱");
				et1.setSelection(2);
				et1.setFilters(filters);
				KShareUtil.showSoftInput(getActivity());
				MMAlert.showViewDialog(getActivity(), "为你的清唱起个名字吧",
						view2, R.string.save, R.string.cancel,
						new MMAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								if (whichButton == 102) {
									if (TextUtils.isEmpty(et1.getText()
											.toString())) {
										mixedSong.name = "清唱";
									} else {
										mixedSong.name = et1.getText()
												.toString();
									}
									KShareUtil.hideSoftInputFromWindow(
											getActivity(), view2);
									oneKeyShare();
								} else if (whichButton == 101) {
									KShareUtil.hideSoftInputFromWindow(
											getActivity(), view2);
								}
							}
						});
			} else {
				oneKeyShare();
			}
			break;
		case R.id.playmusic_imgbtn_pauseorplay:
			// Audio and video are paused or resumed together, with the studio's state choosing
			// which.
			if (mSongStudio != null && mLocalMediaPlayer != null) {
				if (mSongStudio.isPlaying()) {
					mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
					mSongStudio.previewPause();
					mLocalMediaPlayer.pause();
				} else {
					mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
					mSongStudio.previewPlay();
					mLocalMediaPlayer.play();
				}
			}
			break;
		case R.id.tv_report:
			// The null entry sits between the reasons and the cancel item in the list handed to
			// the dialog.
			final ArrayList<DialogManager.ItemInfo> banzouReportInfoGroup = new ArrayList<DialogManager.ItemInfo>() {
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
			DialogManager.showSelectGroupDialog(getActivity(),
					banzouReportInfoGroup, 1, new DialogManager.OnClickListener() {

						@Override
						public void onItemClick(int position, String content,
								DialogManager.ItemInfo item) {
							// Positions 1 to 3 send a report with a matching reason key; 0 and 4
							// only show the toast, and any other position does nothing.
							switch (position) {
							case 0:
								Toaster.showShortToast("反馈成功!");
								break;
							case 1:
								new Report().reportBanZou(mSong.bzid, mSong.name, content, APIKey.APIKey_Report_Banzou_Lowquality);
								Toaster.showShortToast("反馈成功!");
								break;
							case 2:
								new Report().reportBanZou(mSong.bzid, mSong.name, content, APIKey.APIKey_Report_Lyrc_Error);
								Toaster.showShortToast("反馈成功!");
								break;
							case 3:
								new Report().reportBanZou(mSong.bzid, mSong.name, content, APIKey.APIKey_Report_Lyrc_Unalign);
								Toaster.showShortToast("反馈成功!");
								break;
							case 4:
								Toaster.showShortToast("反馈成功!");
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

	private void oneKeyShare() {
		// When this returns true, no share sheet is shown.
		if (KShareUtil.processAnonymous(getActivity())) {
			return;
		}
		
		OnekeyShare onekeyShare = new OnekeyShare(mixedSong, getActivity(), null,false);
		onekeyShare.setShowTitle(false);
		onekeyShare.setShareTypeOnClickListener(new OnekeyShare.ShareTypeOnClickListener() {
			@Override
			public void onClick(Platform plat, String share_type) {
				// A non-empty share type makes goShare open the message screen after the save.
				shareTypeName = share_type;
				renameRecordFile();
			}
		});
		onekeyShare.show();
	}

	/**
	 * On confirmation the finish listener set by renameRecordFile is cleared, so a running save no
	 * longer calls afterSave, and a new recorder gets the same studio and isAddVideo value.
	 */
	private void reRecord() {
		String reRecordAlertInfo = isAddVideo ? getString(R.string.rerecord_alert_info_addvideo) : getString(R.string.rerecord_alert_info);
		MMAlert.showMyAlertDialog(getActivity(),
				getActivity().getString(R.string.alert),
				reRecordAlertInfo, R.string.ok,
				R.string.cancel, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton == 102) {
							mSongStudio.setOnFinishListener(null);
							RecordMusicFragment rmActivity = new RecordMusicFragment(
									mSongStudio, true);
							rmActivity.isAddVideo = isAddVideo;
							KShareUtil.push(getActivity(),
									rmActivity, R.id.hot_frag);
						}
					}
				});
	}

	/**
	 * A pending saveCompletedRun takes priority. Otherwise it broadcasts the saved song for
	 * upload, logs a publish or save event, opens the message screen or the works list depending
	 * on shareTypeName, and finishes the activity.
	 */
	private void goShare() {
		if (mixedSong == null) {
			return;
		}
		if (saveCompletedRun != null) {
			saveCompletedRun.run();
			return;
		}

		Intent intent = new Intent("com.gallavia.action.uploadsong");
		intent.putExtra("song", (Serializable) mixedSong);
		intent.putExtra("isSave", true);
		getActivity().sendBroadcast(intent);

		if (!TextUtils.isEmpty(shareTypeName)) {
			TimeEvent te1 = new TimeEvent("si_adjust", "publish", "ok");
			RecordFragmentActivity.addTimeEvent(getActivity(), te1);

			SendMessageActivity.launch(getActivity(), mixedSong, false, false,
					shareTypeName);
		} else {
			TimeEvent te = new TimeEvent("si_adjust", "save", "ok");
			RecordFragmentActivity.addTimeEvent(getActivity(), te);

			WorksFragmentActivity.launch(getActivity());
		}

		getActivity().finish();
	}

	private String shareTypeName;
	/**
	 * Cover frame captured by CoverTask in the cache directory; SaveTask moves it to the song's
	 * .crop.jpg name.
	 */
	private File scrolFile;
	/**
	 * Set once in afterSave, so later save or share requests skip straight to goShare.
	 */
	private boolean isSaved;

	/**
	 * Starts the studio save behind the progress dialog. afterSave runs only if the studio still
	 * reports Saving when it finishes, and a second request after a save goes straight to goShare.
	 */
	private void renameRecordFile() {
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
			public void onFinished(BaseSongStudio player) {
				if (player.status == BaseSongStudio.SongStudioStatus.Saving) {
					afterSave();
				}
				ULog.d(TAG, "mSongStudio save finished: " + player.status);
			}
		});
		mSongStudio.save();
	}

	/**
	 * Only invited, non-add-video recordings get an eigen file; uploadEigenFile is set only when
	 * transfer returns 0 and is otherwise left as it was.
	 */
	private void saveEigen() {
		if (isAddVideo)
			return;
		String recordFile = BaseSongStudio.RecordFilePath;
		String eigenFile = CommonUtil.getRecordSongDir()
				+ mixedSong.uuid + ".eigen";
		if (mixedSong.is_invite) {
			AudioEigen eigen = new AudioEigen();
			int ret = eigen.transfer(recordFile,
					new StreamDescription(24000, 2, 1), eigenFile);
			if (ret == 0) {
				mixedSong.uploadEigenFile = eigenFile;
			}
			ULog.d(TAG, "record_eigen_file: " + eigenFile);
			ULog.d(TAG, "transfer eigen ret: " + ret);
		}
	}

	/**
	 * An existing WebP is reused, otherwise FFMpegUtils generates one. The path is returned only
	 * for a regular non-empty file, else null.
	 */
	private String getWebP(String videoPath) {
		String output = VideoFrameUtils.getWebpFilePath(videoPath,
				0);
		File file = new File(output);
		ULog.d(TAG, "getTask start for output: " + file);
		if (!file.exists()) {
			FFMpegUtils.GetWebPAnimal(0, 400, videoPath,output,
					VideoFrameUtils.getWebpProcessDir(videoPath,
							0), null);
		}
		if (file.isFile() && file.length() > 0) {
			return file.getPath();
		}
		return null;
	}

	/**
	 * Runs off the UI thread and writes every output under the song's uuid in the record
	 * directory, then dismisses the dialog and calls goShare on the UI thread.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ULog.d(TAG, "StartSaveTask");
			String mp4File = CommonUtil.getRecordSongDir()
					+ mixedSong.uuid + ".mp4";
			String scoreFile = CommonUtil.getRecordSongDir()
					+ mixedSong.uuid + ".score";
			String coverFile = CommonUtil.getRecordSongDir()
					+ mixedSong.uuid + ".crop.jpg";
			String recordfileURL = BaseSongStudio.RecordFilePath;
			ULog.d(TAG, "mixedSong: " + mixedSong + "; isinvite: "
					+ mixedSong.is_invite);
			int ret = AudioConvert.mp4Optimize(
					mixedSong.getRecordFileURL(), mp4File);
			ULog.d(TAG, "recordFileUrl: " + mixedSong.getRecordFileURL());
			ULog.d(TAG, "mp4Optimize: ret: " + ret);
			// Fall back to the raw recording when optimizing fails
			if (ret != 0) {
				File recordFile = new File(
						mixedSong.getRecordFileURL());
				if (recordFile.isFile()) {
					ULog.d(TAG,
							"has file mixedSong: "
									+ mixedSong.getRecordFileURL());
					recordFile.renameTo(new File(mp4File));
				} else {
					ULog.d(TAG,
							"no file mixedSong: "
									+ mixedSong.getRecordFileURL());
				}
			}
			File sFile = new File(scoreFile);
			try {
				FileOutputStream fos = new FileOutputStream(sFile);
				try {
					// A null sentenceScore throws here and is caught below, leaving
					// uploadScoreFile unset.
					fos.write(mixedSong.sentenceScore.getBytes());
				} finally {
					fos.close();
				}
				mixedSong.uploadScoreFile = sFile.getPath();
				ULog.out("uploadScoreFile:" + mixedSong.sentenceScore);
				ULog.out("uploadScoreFile:" + mixedSong.uploadScoreFile);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mixedSong.uid = mixedSong.uuid;
			mixedSong.initStatus();
			// Stores the voice offset the user chose in the move tab.
			mixedSong.delayTime = tongingPopupWindow.delayTime;
			mixedSong.fileURL = mp4File;
			File mp4 = new File(mp4File);
			// Both sizes come from the same mp4 file, one as a long and one as a string.
			mixedSong.mSaveSize = mp4.length();
			mixedSong.size = String.valueOf(new File(mixedSong.fileURL).length());
			if (scrolFile != null) {
				File coverImg = new File(coverFile);
				scrolFile.renameTo(coverImg);
				mixedSong.uploadCoverImg = coverImg.getPath();
			}
			// Creation time is kept in whole seconds.
			mixedSong.makeTime = System.currentTimeMillis() / 1000;
			if (VideoUtils.isUseCoverAnimal()) {
				if (mp4.isFile() && mp4.length() > 0) {
					String webpPath = getWebP(mp4File);
					if (webpPath != null)
						mixedSong.uploadCoverWebP = webpPath;
				}
			}
			mixedSong.isAddedVideo = isAddVideo;
			mixedSong.saveLocal();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.cancel();
			goShare();
			ULog.d(TAG, "end SaveTask");
		}
	}

	/**
	 * Synchronized with the isSaved flag so at most one SaveTask ever starts, even if the finish
	 * callback fires more than once.
	 */
	private synchronized void afterSave() {
		if (isSaved)
			return;
		isSaved = true;

		new SaveTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mSongStudio == null) {
			return;
		}
		ULog.d("guoyongLyricData", "=======RecordVideoMakeFragment=====onResume==========");
		// Paired with removeRender in onStop, so the lyric view is updated only while visible.
		LyricController.getInstance().addRender(mLyricView);
		if (mWakeLock == null) {
			PowerManager pow = (PowerManager) KShareApplication.getInstance()
			.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pow.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordMusic");
			mWakeLock.acquire();
		}
		// The first-time tip is posted after one second, and the flag is cleared at once so it
		// shows only on the first visit.
		if (SharedPreferencesUtil
				.isFirstTongingTime(RecordVideoMakeFragment.this.getActivity())) {
			if (mHandler != null) {
				mHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
			if (tongingPopupWindow != null) {
				tongingPopupWindow
						.setFirstTongingTimeTip("如果伴奏和人声没有对准，可以左右拖拽移动人声");
			}
		}
				}, 1 * 1000);
				SharedPreferencesUtil
						.setNoFirstTongingTime(false, RecordVideoMakeFragment.this.getActivity());
			}

		}
		long time = SharedPreferencesUtil
				.getServiceDeltaTime(RecordVideoMakeFragment.this.getActivity());
		// When the stored delta equals the control's initial delay, a tip reports it: 120 picks
		// the forward wording, while 0 or less picks the backward wording.
		if (time == tongingPopupWindow.initdelayTime) {
			if (time > 0) {
				tongingPopupWindow.setFirstTongingTimeTip("根据智能匹配，人声前移" + time + "ms");
			} else {
				tongingPopupWindow.setFirstTongingTimeTip("根据智能匹配，人声后移" + time + "ms");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// During a save nothing is paused, so the save continues in the background.
		if (mSongStudio != null
				&& mSongStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
			mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
			if (mSongStudio.isPlaying())
				mSongStudio.previewPause();
			if (mLocalMediaPlayer != null)
				mLocalMediaPlayer.pause();
		}
        if(mWakeLock!=null){
        	mWakeLock.release();
        	mWakeLock = null;
        }
	}

	@Override
	public void onStop() {
		super.onStop();
		ULog.d(TAG, "RecordMusicActivity onStop");
		ULog.d("guoyongLyricData", "=======RecordVideoFragment=====onStop==========");
		LyricController.getInstance().removeRender(mLyricView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cover grab still running is cancelled so it does not post back into a destroyed
		// fragment.
		if (mCoverTask != null
				&& mCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
			mCoverTask.cancel(true);
		}
		ULog.d(TAG, "onDestroy");
		// Stops the studio and clears the reference, then the player and the progress loop; the
		// voice-offset settings are saved before the control is dropped.
		if (mSongStudio != null) {
			mSongStudio.stop();
			mSongStudio = null;
		}
		if (mLocalMediaPlayer != null) {
			mLocalMediaPlayer.stop();
		}
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
		mHandler = null;
		if (tongingPopupWindow != null) {
			tongingPopupWindow.saveToningSetting();
		}
		tongingPopupWindow = null;
		LyricManager.getInstance().cleanListener();
		ULog.d("guoyongLyricData", "=======RecordVideoFragment=====onDestroy==========");
	}

	/**
	 * Playback depends on the surface: it starts when the surface is created and stops when it is
	 * destroyed, except during a save.
	 */
	private class SurfaceListener implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			ULog.i(TAG, "surfaceCreated()");
			try{
			if (mLocalMediaPlayer != null&&mSongStudio!=null) {
				mLocalMediaPlayer.setPlayerSurfaceHolder(mSurfaceView
						.getHolder());
				if (mSongStudio != null
						&& mSongStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
					mLocalMediaPlayer.play();
					if(isAddVideo) {
						mSongStudio.setStudioVolume(1, 0.0f);
					}
					// The preview is started and paused at once; onTrackProgress then seeks it to
					// the video position and resumes it.
					mSongStudio.preview();
					mSongStudio.previewPause();
				}
				// The first cover is grabbed automatically once playback is running, unless one
				// already exists.
				if (scrolFile == null) {
					delayedSaveCover(false);
				}
			}
			}catch (Exception e) {
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			ULog.i(TAG, "surfaceDestroyed()");
			if (mLocalMediaPlayer != null) {
				mLocalMediaPlayer.setPlayerSurfaceHolder(null);
				if (mSongStudio != null
						&& mSongStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
					mSongStudio.stop();
					mLocalMediaPlayer.stop();
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
	};

	private CoverTask mCoverTask;

	/**
	 * Grabs one video frame at the given seekbar position into the cache. Its scrolFile stays null
	 * on any failure, which onPostExecute reports as a failed crop.
	 */
	class CoverTask extends AsyncTask<Void, Integer, Integer> {
		private boolean isToastCrop;
		private int time;
		private File scrolFile;
		CoverTask(boolean isToastCrop, int time) {
			this.isToastCrop = isToastCrop;
			this.time = time;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				if (isCancelled() || mLocalMediaPlayer == null) {
					return null;
				}
				File scrolFile = new File(CommonUtil.getCacheDir(),
						mixedSong.uuid + ".crop.jpg");
				if (scrolFile.exists()) {
					scrolFile.delete();
				}
				FFMpegUtils.GetPicAtTime(time, BaseSongStudio.videoFilePath, scrolFile.getPath());
				// Set only after extraction returns without throwing.
				this.scrolFile = scrolFile;
			} catch (Exception ex) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (scrolFile == null) {
					if (isToastCrop) {
						Toaster.showLong(getActivity(), "截图失败!");
					}
				} else {
					// Publishes the frame to the fragment for SaveTask, plays the crop animation
					// and records the position; the bar marker is drawn only when animated covers
					// are off.
					RecordVideoMakeFragment.this.scrolFile = scrolFile;
					if (mSurfaceView != null && mMyLinearLayout != null) {
						mSurfaceView.startAnimation(AnimationUtils.loadAnimation(
								getActivity(), R.anim.crop_cir_anim));
						mixedSong.jietu_position = time;
						if(!VideoUtils.isUseCoverAnimal()) {
							mMyLinearLayout.setCoverPosition(mSeekbar,
									mixedSong.jietu_position);
						}
					}
				}
				// Cleared so the cover button can start another grab.
				mCoverTask = null;
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Waits one second on a Handler bound to the calling thread before grabbing the frame.
	 */
	public void delayedSaveCover(final boolean isToastCrop) {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				saveCover(isToastCrop);
			}
		}, 1000);
	}

	/**
	 * The current seekbar position becomes the frame time, and mCoverTask lets the cover button
	 * and onDestroy see whether a grab is still running.
	 */
	private void saveCover(boolean isToastCrop) {
		mCoverTask = new CoverTask(isToastCrop,mSeekbar.getProgress());
		mCoverTask.execute();
	}
}
