/*
 * Runs the post-recording edit screen for a video take. LocalMediaPlayer shows the recorded video
 * while LocalVideoSongStudio previews the mixed audio, and the player's progress callback keeps
 * lyrics, seekbar, timers and audio position in step with the video. onCreateView needs a fixed
 * order: initView sets up the player, then initDataFromIntent creates mSongStudio, and only after
 * that are TongingControl and the line-score view wired to it. Save, upload and add-video all run
 * renameRecordFile, studio save, finish listener, afterSave, SaveTask and goShare, and
 * shareTypeName and saveCompletedRun choose the next screen. Lifecycle callbacks pause playback
 * and release the wake lock, lyric render and registrations.
 */
package cn.symetix.gallavia.record.realtime;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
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

import butterknife.ButterKnife;

import cn.symetix.gallavia.widget.ScoreDialog;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.dynamic.CreateImageDynamicActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.mv.event.MVGuideEvent;
import cn.symetix.gallavia.player.PlayerEngineListener;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.LocalMediaPlayer;
import cn.symetix.gallavia.record.MyLinearLayout;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.getvideoframe.VideoFrameUtils;
import cn.symetix.gallavia.record.hepai.HePaiFragment;
import cn.symetix.gallavia.serverlog.SongLog;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.Platform;
import cn.symetix.gallavia.share.PlatformBaseView;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GuideView;
import cn.symetix.gallavia.widget.LineScoreView;
import cn.symetix.gallavia.widget.RoundProgressDialog;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garretra.kshare.API.APIKey;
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
import com.garretra.kshare.requestobjs.Report;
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
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener for every button and its own SeekBar listener. So onClick
 * and onStopTrackingTouch are reached both from real touches and from code, such as performClick
 * and the line-score seek callback. Song data arrives through the six-argument constructor. The
 * no-arg constructor leaves mSong and mixedSong null, and only the values restored in onCreate
 * fill them.
 */
public class RecordVideoMakeFragment extends Fragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final int BTN_SAVE = 1;
	private static final int BTN_UPLOAD = 0;
	private static final String TAG = "RecordVideoMakeFragment";
	/**
	 * Input and output frame sizes come from the same two VideoUtils calls and are passed together
	 * to initInOutVideo, so the studio gets equal input and output dimensions.
	 */
	public static final int IN_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
	public static final int IN_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
	public static final int OUT_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
	public static final int OUT_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
	private LocalVideoSongStudio mSongStudio;
	private LocalMediaPlayer mLocalMediaPlayer;
	/**
	 * Set when the save button is tapped; isAddVideoClick is set the same way by the add-video
	 * button.
	 */
	private boolean isSaveClick = false;// 视频保存，
	private boolean isHeShengClick = false;// 视频合声，
	private boolean isAddVideoClick = false;// 视频二次合声，
	private Handler mHandler;
	public View record_layout_head;
	/**
	 * Repost period of mUpdateTimeTask; the first post in initDataFromIntent uses the same 50 ms
	 * as a literal.
	 */
	private static final long DELAY_TIME = 50; // 50ms
	private ImageView mPlayBtn;
	private TextView mRecordSongName = null,mTimerTextEscaped = null, mTimerTextLeft = null;
	public TextView tv_cover, tv_score, tv_addvideo,tv_report;
	public RelativeLayout record_player_layout;
	private SurfaceView mSurfaceView;
	private OneLineLyricView mLyricView;

	/**
	 * Polls on the main Handler every DELAY_TIME for as long as mHandler exists. It only does work
	 * while the studio is Saving, turning saving progress into a percentage of the video duration
	 * for the round dialog, e.g. 30 of 120 gives 25. The loop ends when onDestroy removes the
	 * callback and nulls mHandler, because the repost is skipped once mHandler is null.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if (mPlayerEngineListener != null) {
				if (mSongStudio != null
						&& mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving) {
					double currentSeconds = mSongStudio.getSavingProgress();
					double totalSeconds = mLocalMediaPlayer.getDuration();
					// With a zero duration the double division gives infinity or NaN, and the int
					// cast turns these into Integer.MAX_VALUE or 0.
					int progress = (int) (currentSeconds * 100 / totalSeconds);

					if (dialog != null) {
						dialog.setProgress(progress);
					}
				}

				if (mHandler != null) {
					mHandler.postDelayed(this, DELAY_TIME);
				}
			}
		}
	};

	/**
	 * Non-null only when this take replaces a segment. It affects studio construction, the score
	 * auto-open, segment-button visibility, video sizing, rerecord and the fields SaveTask writes.
	 */
	final ReplaceSeg replace_seg;
	private Song mixedSong;
	/**
	 * mSeekBeginTime is stamped when a seek ends, and mIsSeeking is true while the user drags.
	 * onTrackProgress uses both to keep stale positions off the seekbar.
	 */
	long mSeekBeginTime = 0;
	boolean mIsSeeking = false;
	/**
	 * These limit the drift correction in onTrackProgress to three re-seeks. The count restarts
	 * once a user seek happens after the last correction.
	 */
	private long mLastMoreSeekTime = 0;
	private int mMoreSeekCount = 0;
	/**
	 * Receives LocalMediaPlayer's callbacks, which are attached in play. It is also called
	 * directly as onTrackChanged(null) during setup. Most of the audio re-seeking that follows the
	 * video happens in onTrackProgress.
	 */
	private PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener() {
		public boolean onTrackStart() {
			mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
			return true;
		}

		// The value is treated as milliseconds: it is passed to seekToMillsec and compared with
		// getMillsByByte positions and recordTotalTime. Once stopUpdateLyric has been called, the
		// whole method is skipped, including the audio sync.
		public void onTrackProgress(int seconds) {
			if (stopUpdateLyric) {
				return;
			}

			// The seekbar is left alone while the user drags and for 200 ms after a finished seek.
			// This keeps a position reported just after the seek from moving the thumb away from
			// where the user let go.
			if (!mIsSeeking && System.currentTimeMillis() - mSeekBeginTime > 200) {
				mSeekbar.setProgress(seconds);
			}

			mTimerTextLeft
					.setText(UIUtil.getInstance().toTime(seconds));

			mTimerTextEscaped.setText(UIUtil.getInstance().toTime(
					recordTotalTime));

			// For a cut song, the lyric clock is cut_start_time plus the time since lyricSeekTime,
			// and it is never earlier than cut_start_time. With cut_start_time 60000 and
			// lyricSeekTime 3000, seconds 5000 gives 62000, and seconds 2000 stays at 60000.
			if (mixedSong.cut_end_time > 0) {
				// 需要设置的时间 - 已经截掉的时间
				if ((seconds - mixedSong.lyricSeekTime) < 0) {
					LyricController.getInstance().updateByTime(
							mixedSong.cut_start_time);
				} else {
					LyricController.getInstance().updateByTime(
							mixedSong.cut_start_time + seconds
									- mixedSong.lyricSeekTime);
				}
			} else {
				LyricController.getInstance().updateByTime(seconds);
			}

			// videoDelayTime is measured as audio position minus video position, on the first tick
			// where both audio and video play. A result of 0 is measured again on the next tick. A
			// negative result stays, so the branches below never add it.
			if (videoDelayTime == 0 && mSongStudio.isPlaying() && mLocalMediaPlayer.isPlaying()) {
				videoDelayTime = mSongStudio.getMillsByByte(mSongStudio.getSongRosPointer()) - seconds;
			}
			
			// Audio that is preview-paused while the video plays, as after onStopTrackingTouch, is
			// jumped to the video time plus the offset, capped at recordTotalTime, and resumed.
			// For example, seconds 10000 with an offset of 120 seeks to 10120.
			if (mSongStudio.isPreviewPause() && mLocalMediaPlayer.isPlaying()) {
				long seektime = seconds;
				if (videoDelayTime > 0) {
					seektime += videoDelayTime;
				}
				
				if (seektime > recordTotalTime) {
					seektime = (int) recordTotalTime;
				}
				
				ULog.d(TAG, "seektime: " + seektime + "; songStudio: " + mSongStudio.isPreviewPause());
				mSongStudio.seekToMillsec(seektime);
				mSongStudio.previewPlay();
			}
			
			// Drift check: when audio leads the video by more than the offset plus 500 ms, the
			// audio is paused, re-seeked to video time plus offset, and resumed. With an offset of
			// 100 the limit is 600, so audio at 20800 against video at 20000 (a lead of 800) is
			// moved back to 20100.
			if (mSongStudio.isPlaying() && videoDelayTime > 0 && mLocalMediaPlayer.isPlaying()) {
				long current = mSongStudio.getMillsByByte(mSongStudio.getSongRosPointer());
				if ((current - seconds) > (videoDelayTime + 500)) {
					if (mLastMoreSeekTime == 0) {
						mLastMoreSeekTime = System.currentTimeMillis();
					}
					
					// A user seek newer than the last correction resets the counter, so each seek
					// gets its own three corrections.
					if (mSeekBeginTime > mLastMoreSeekTime) {
						mMoreSeekCount = 0;
					}
					
					if (mMoreSeekCount < 3) {
						mSongStudio.previewPause();
						long seektime = seconds + videoDelayTime;
						mSongStudio.seekToMillsec(seektime);
						mSongStudio.previewPlay();
						mMoreSeekCount ++;
						mLastMoreSeekTime = System.currentTimeMillis();
					}
				}
			}
			
			// Once the audio is neither playing nor preview-paused, the video is stopped too, so
			// both end together.
			if (!mSongStudio.isPlaying() && !mSongStudio.isPreviewPause()) {
				mLocalMediaPlayer.stop();
			}
			
			long currms = mSongStudio.getMillsByByte(mSongStudio.getSongRosPointer());
			ULog.d(TAG, "seconds = " + seconds + "; songStudio: " + mSongStudio.isPreviewPause() + "; time: " + currms + "; delaytime: " + videoDelayTime + "; songstudio: " + mSongStudio.getCurrentPlaybackTime());
		}

		public void onTrackBuffering(int percent) {
		}

		public void onTrackStop() {
			mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);

		}

		public void onTrackStreamError() {
		}

		// The WeiBo argument is not read, so the direct call with null from initDataFromIntent
		// works. The method refreshes the seekbar range and sets the play icon from the player's
		// state.
		public void onTrackChanged(WeiBo wb) {
			ULog.d(TAG, "onTrackChanged");
			ULog.d(TAG,
					"getDuration = "
							+ mLocalMediaPlayer.getDuration()
							+ "; localme diaPlayer.status: "
							+ mLocalMediaPlayer.getPath()
							+ "; status: "
							+ mLocalMediaPlayer.isPlaying()
							+ "; isStop: "
							+ mLocalMediaPlayer.isStop());

			setSeekbarMax();

			if (mLocalMediaPlayer.isPlaying()) {
				mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
			} else {
				mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
			}
		}

		public void onTrackPause() {
			mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
		}

		public void onTrackPlay() {
			setSeekbarMax();
		}

		@Override
		public void onVideoSizeChange(int width, int height) {
		}
	};



	private RoundProgressDialog dialog;
	private boolean isSaved;
	private CoverTask mCoverTask;
	/**
	 * Consumes the first back press (repeat count 0) on the save progress dialog, so back does not
	 * close it while saving. Repeated key events and other keys are passed on.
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
	 * Set through stopUpdateLyric(). Nothing in this class clears it, and while it is set
	 * onTrackProgress returns at once.
	 */
	private boolean stopUpdateLyric;
	public LineScoreView lsv;
	private MyLinearLayout mMyLinearLayout;
	private TongingControl tongingPopupWindow;
	private ImageView record_bg_face;
	public View btn_pianduan;
	public RelativeLayout musicControllerContainer;
	private File scrolFile;

	/**
	 * The layout inflated by onCreateView; initView, onClick and ButterKnife look up their views
	 * in it by id.
	 */
	protected int getViewRes() {
		return R.layout.activity_post_production_video;
	}

	/**
	 * True for the no-arg constructor. reRecord picks RecordMusicFragment2 only when this is true
	 * and the new recorder is enabled.
	 */
	final boolean isNewRecorder;
	
	public boolean isChild() {
		return PreferencesUtils.isChildMode();
	}

	/**
	 * Android recreates fragments through a public no-arg constructor. Here the song fields stay
	 * null and must come back from the saved state in onCreate.
	 */
	public RecordVideoMakeFragment() {
		replace_seg = null;
		isNewRecorder = true;
	}

	/**
	 * song is dereferenced at once, so it must not be null. syncTime is kept as mDelayTime, which
	 * is only logged and sent with the adjustment event after saving; the studio itself gets an
	 * initial delay of 0.
	 */
	public RecordVideoMakeFragment(Song song, Song mixedSong,
			StreamDescription desc, long syncTime, boolean isNewRecorder,
			ReplaceSeg replace_seg) {
		this.replace_seg = replace_seg;
		ULog.d(TAG, "song: " + song.getMediaType());
		mSong = song;
		this.mixedSong = mixedSong;
		mDescription = desc;
		this.isNewRecorder = isNewRecorder;
		mDelayTime = syncTime;
	}

	/**
	 * Saved and restored with the instance state; besides onCreate, setPitch is its only writer.
	 */
	private int mPitch = 0;



	public void setPitch(int pitch) {
		mPitch = pitch;
	}

	/**
	 * The keys here must match those read back in onCreate. replace_seg and isNewRecorder are
	 * final and not saved, so a recreated fragment gets the no-arg constructor's values for them.
	 * isAddVideo and recordTotalTime are not saved either.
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

	// 页面创建的时候，初始化数据
	public void onCreate(Bundle savedInstanceState) {
		// Values from a saved state replace any that the constructor set. An empty
		// beautyEffectParams is filled from RecordSongStatisticUtil before anything is saved.
		super.onCreate(savedInstanceState);
		ULog.d(TAG, "RecordMusicActivity onCreate");

		// 恢复保存的状态
		if (savedInstanceState != null) {
			mSong = (Song) savedInstanceState.getSerializable("song");
			mixedSong = (Song) savedInstanceState.getSerializable("mixedsong");
			mDescription = (StreamDescription) savedInstanceState
					.getSerializable("desc");
			mDelayTime = savedInstanceState.getLong("delay", 0);
			mPitch = savedInstanceState.getInt("pitch");
		}
		if (mixedSong != null
				&& TextUtils.isEmpty(mixedSong.beautyEffectParams)) {
			mixedSong.beautyEffectParams = RecordSongStatisticUtil.getInstance()
					.getParamRecordBeauty();
		}
	}

	/**
	 * The steps run in a required order. initView runs play, which dereferences mixedSong and
	 * attaches the player listener. initDataFromIntent then creates mSongStudio, which the
	 * TongingControl built below receives. initLineScoreView reads recordTotalTime, so
	 * setTotalTime must already have been called.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup viewRoot = (ViewGroup) inflater.inflate(getViewRes(), null);
		RecordFragmentActivity.initStateBarStudioVideo(viewRoot.findViewById(R.id.header_layout),viewRoot.findViewById(R.id.rl_content));
		ButterKnife.bind(this, viewRoot);
		// Paired with unregister in onDestroy; this registration is what lets onMVGuideEvent
		// receive events.
		EventBus.getDefault().register(this);

		initView(viewRoot);
		initDataFromIntent();
		initTopButtons();
		initMvEvent(viewRoot);
		initLineScoreView();

		// The app-wide player engine is paused so it does not play over this preview.
		KShareApplication.getInstance().getPlayerEngineInterface().pause();
		// 初始化同声popup
		tongingPopupWindow = new TongingControl(this, mSongStudio, viewRoot);
		tongingPopupWindow.setDelayMode();
		// The guide overlay is added only when the add-video button is visible, so this call comes
		// after initTopButtons has set that visibility. The posted volume-tab click that follows
		// runs after onCreateView returns. At that point getView() is no longer null, and onClick
		// needs it to find the tab backgrounds.
		showARecordGuidView(viewRoot, false);

		// 默认选中音量
		viewRoot.post(() -> onClick(tv_tab_volum));

		return viewRoot;
	}

	/**
	 * The event view starts hidden and HePai songs skip the request entirely. The view is shown
	 * only when the MvEvent request finishes with an event other than NULL and the song is not
	 * is_hechang.
	 */
	private void initMvEvent(View view) {
		View tv_mv_event = view.findViewById(R.id.tv_mv_event);
		tv_mv_event.setVisibility(View.GONE);

		if(mixedSong.isHePai()){
			return;
		}

		MvEvent mvEvent = new MvEvent();
		mvEvent.getEvent();
		mvEvent.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj requestObj) {
				if (mvEvent.mEvent != MvEvent.Event.NULL) {
					if(mixedSong != null && !mixedSong.is_hechang)
						tv_mv_event.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Adds a full-size GuideView over the container when three conditions hold: the activity's
	 * ARecordBean is a movie activity, the song is not HePai, and the add-video button is visible.
	 * Tapping the guide removes it. Each layout pass of tv_addvideo hands the button's window
	 * position to the guide, so the guide stays placed at the button.
	 */
	private void showARecordGuidView(ViewGroup container, boolean isSave) {
		if (getActivity() == null) {
			return;
		}
		if (mixedSong.isHePai()) {
			return;
		}
		if (tv_addvideo.getVisibility() != View.VISIBLE) {
			return;
		}
		ARecordBean aRecordBean = ((RecordFragmentActivity) getActivity())
				.getARecordBean();
		if (aRecordBean != null && aRecordBean.iSAmovie()) {
			GuideView guideView = new GuideView(getActivity(), isSave, 240);
			container.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			guideView.findViewById(R.id.rootView).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						protected void onNoDoubleClick(View v) {
							container.removeView(guideView);
						}
					});
			tv_addvideo
					.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top,
								int right, int bottom, int oldLeft,
								int oldTop, int oldRight, int oldBottom) {
							int[] location = new int[2];
							tv_addvideo.getLocationInWindow(location);
							guideView.setLocation(location, true);
						}
					});
		}
	}

	/**
	 * Skipped for HePai songs or when no line-score view is bound. A seek in the line-score view
	 * reuses the seekbar path: it sets the progress and runs onStopTrackingTouch as if the user
	 * had let go of the thumb. recordTotalTime must be set through setTotalTime before the view is
	 * created, or the line-score view gets 0.
	 */
	private void initLineScoreView() {
		if(mixedSong.isHePai()) {
			return;
		}

		if (lsv == null)
			return;
		lsv.setSeekToCallBack(new LyricRender.SeekToCallback() {

			@Override
			public void seekTo(long position) {
				ULog.out("seekTo:"+position);
				mSeekbar.setProgress((int) position);
				onStopTrackingTouch(mSeekbar);
			}
		});

		// The eigen file is prepared before the line-score view is initialised. saveEigen returns
		// at once for add-video takes and converts only for invite songs.
		saveEigen();

		lsv.setSentenceScore(mixedSong.sentenceScore);
		lsv.init(this, mixedSong, record_player_layout,
				musicControllerContainer);
		lsv.setRecordTime((int) recordTotalTime);

	}
	
	public boolean isLineScoreShowing() {
		return lsv != null && lsv.isShowing();
	}
	
	public void showLineScore() {
		if (lsv != null) {
			lsv.showScoreDetailView();
		}
	}
	
	public void hideLineScore() {
		if (lsv != null) {
			lsv.hideScoreDetailView();
		}
	}

	/**
	 * Visibility is settled step by step, and the HePai rule comes last, so it wins. A HePai song
	 * hides the score, add-video and segment buttons whatever the earlier checks chose.
	 */
	private void initTopButtons() {
		tv_score.setText((int) mixedSong.score + "分");
		if (mixedSong.hasPitch && !isAddVideo) {
			tv_score.setVisibility(View.VISIBLE);

			// 替换片段不自动打开曲线评分
			if (null == replace_seg) {
				// Posted so the click runs after layout and opens the score dialog automatically;
				// segment replacements skip this.
				tv_score.post(new Runnable() {
					@Override
					public void run() {
						tv_score.performClick();
					}
				});
			}
		} else {
			tv_score.setVisibility(View.GONE);
		}
		if (isAddVideo || isChild()) {
			tv_addvideo.setVisibility(View.GONE);
		}

		if(mixedSong.isHePai()) {
			tv_score.setVisibility(View.GONE);
			tv_addvideo.setVisibility(View.GONE);
			btn_pianduan.setVisibility(View.GONE);
		}

		// One listener instance is shared by the score, cover and add-video buttons. It shrinks
		// the view to 0.9 on down, restores it on up or cancel, and calls performClick on up only
		// if the finger stayed within 30 px on both axes. Returning true consumes every event, so
		// normal click detection never runs and performClick stands in for it. Moving 20 px right
		// and 10 px down still clicks; 30 px in either direction does not.
		View.OnTouchListener touchListenerAlpha = new View.OnTouchListener() {
			float startX,startY;
			boolean isMoved = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AnimatorHelper helper = new AnimatorHelper(v, 200);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isMoved = false;
						startX = event.getRawX();
						startY = event.getRawY();

						helper.updateProp(new AnimatorHelper.PropHolder("scaleX",
										1F, 0.9F),
								new AnimatorHelper.PropHolder("scaleY",
										1F, 0.9F));
						break;
					case MotionEvent.ACTION_MOVE:
						if(Math.abs(event.getRawX() - startX) >= 30 || Math.abs(event.getRawY() - startY) >= 30) {
							isMoved = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						helper.updateProp(new AnimatorHelper.PropHolder("scaleX",
										0.9F, 1F),
								new AnimatorHelper.PropHolder("scaleY",
										0.9F, 1F));
						if(!isMoved) {
							v.performClick();
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						helper.updateProp(new AnimatorHelper.PropHolder("scaleX",
										0.9F, 1F),
								new AnimatorHelper.PropHolder("scaleY",
										0.9F, 1F));
						break;
				}
				return true;
			}
		};

		tv_score.setOnTouchListener(touchListenerAlpha);
		tv_cover.setOnTouchListener(touchListenerAlpha);
		tv_addvideo.setOnTouchListener(touchListenerAlpha);

		// When animated covers are in use, the manual cover button is hidden and SaveTask builds a
		// WebP cover instead.
		if (VideoUtils.isUseCoverAnimal()) {
			tv_cover.setVisibility(View.GONE);
		}

		tv_score.setOnClickListener(this);
		tv_cover.setOnClickListener(this);
		tv_addvideo.setOnClickListener(this);
		tv_tab_volum.setOnClickListener(this);
		tv_tab_effect.setOnClickListener(this);
		tv_tab_move.setOnClickListener(this);
		tv_report.setOnClickListener(this);
	}

	/**
	 * Must be called before onCreateView. The value becomes the seekbar maximum, the line-score
	 * record time, the cap for audio seeks and the recordDuration that SaveTask saves.
	 */
	public void setTotalTime(long totalTime) {
		recordTotalTime = totalTime;
	}

	/**
	 * Needs both mSong and mixedSong; otherwise the activity is finished and nothing else is set
	 * up. The studio is built from mSong, mDescription and replace_seg, while mixedSong supplies
	 * the cut times and lyric offsets used below.
	 */
	private void initDataFromIntent() {
		if (mSong != null && mixedSong != null) {
			mSongStudio = new LocalVideoSongStudio(mSong, false, mDescription, replace_seg);

			mSongStudio.setInitDelayTime(0);
			ULog.d(TAG, "syncTime: " + mDelayTime);
			mSongStudio.initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);

			mLyricView.mStartTime = mixedSong.cut_start_time;
			mLyricView.mEndTime = mixedSong.cut_end_time;
			
			// When a start line is set and this is not an add-video take, the studio plays only a
			// slice. The slice runs from (cut_start_time minus OFFSET_TIME)/1000 to
			// cut_end_time/1000 seconds, with a start delay of OFFSET_TIME minus lyricSeekTime.
			// For cut times 30000 and 90000, the slice ends at 90.0 s and starts OFFSET_TIME ms
			// before 30.0 s.
			if (mixedSong.startLine >= 0 && !isAddVideo) {
				mSongStudio.setSlice(true, (float)(mLyricView.mStartTime - KShareApplication.OFFSET_TIME)/1000, (float)mLyricView.mEndTime/1000);
				mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mixedSong.lyricSeekTime);
			}
			mRecordSongName.setText(mSong.name);

			ULog.d(TAG, "mSong.fileURL = " + mSong.fileURL);

			// Calling the listener directly sets the seekbar range and play icon before any
			// playback callback arrives.
			mPlayerEngineListener.onTrackChanged(null);

			// The Handler is created only on this branch, and both mUpdateTimeTask and the
			// first-time tip in onResume depend on it.
			mHandler = new Handler();
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 50);

			// LyricController listens for lyric changes. bindLyricRender then pushes the current
			// lyric and moves it to the cut start.
			LyricManager.getInstance().addListener(
					LyricController.getInstance());
			bindLyricRender();

			// The image loader is initialised lazily, the first time this screen needs it.
			if (!ImageLoaderUtil.getInstance().isInited()) {
				ImageLoaderConfiguration config = ImageUtil
						.getScreenDipConfig();
				ImageLoaderUtil.getInstance().init(config);
			}
			mLyricView.resetLyci(mixedSong.cut_start_time, mixedSong.cut_end_time);
			// A one-shot listener that ignores lyrics without sentences and removes itself on the
			// first lyric that has them. It then decides whether the segment button is offered.
			// HePai songs hide it. Local songs and HeSheng takes return without showing it, as do
			// replacements that are not new_song when Song.supportReplaceSeg(mSong, true) is
			// false. When the button is shown, the cover button is hidden and add-video is
			// centred.
			LyricManager.getInstance().addListener(new OnLyricChangeListener() {

				@Override
				public void onLyricChangge(Lyric lyric) {
					if(lyric == null || lyric.getSentences() == null) {
						return;
					}
					LyricManager.getInstance().removeListener(this);

					if(mixedSong.isHePai()) {
						btn_pianduan.setVisibility(View.GONE);
						return;
					}

					// 只有官方的歌才可以偏段
					if (mSong.isLocal || mixedSong.isHeSheng
							|| mixedSong.isHeShengZuoPing
							|| (replace_seg != null && !replace_seg.new_song && !Song.supportReplaceSeg(mSong, true))) {
						return;
					}


					btn_pianduan.setVisibility(View.VISIBLE);
					btn_pianduan.setOnClickListener(RecordVideoMakeFragment.this);
					// With neither neighbour visible, the segment button gets no left margin.
					if (tv_addvideo.getVisibility() != View.VISIBLE && tv_score.getVisibility() != View.VISIBLE) {
						((ViewGroup.MarginLayoutParams) btn_pianduan.getLayoutParams()).leftMargin = 0;
					}

					tv_cover.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_addvideo.getLayoutParams();

					// removeRule exists only from API 17, so on older devices add-video keeps its
					// right alignment.
					if (Build.VERSION.SDK_INT >= 17) {
						params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					}

					// This local shadows the field. It is the segment button inside the line-score
					// view, which copies the main button's visibility and shares its click
					// handler.
					View btn_pianduan = null;
					if(lsv != null)btn_pianduan = lsv.findViewById(R.id.btn_pianduan);
					if(btn_pianduan == null) return;
					if (RecordVideoMakeFragment.this.btn_pianduan.getVisibility() == View.VISIBLE) {
						btn_pianduan.setVisibility(View.VISIBLE);
						btn_pianduan.setOnClickListener(RecordVideoMakeFragment.this);
					} else {
						btn_pianduan.setVisibility(View.GONE);
					}
				}
			});

			// MV-mode edits hide the one-line lyric but keep its space, because INVISIBLE is used
			// rather than GONE.
			if (mixedSong != null && mixedSong.editByMVMode == 1) {
				mLyricView.setVisibility(View.INVISIBLE);
			}

		} else {
			getActivity().finish();
		}
	}

	/**
	 * Runs before initDataFromIntent, so mSongStudio is still null here. play() is called from
	 * here too and needs mixedSong to be set. The player area is made as tall as the screen is
	 * wide before play() uses that height to size the video.
	 */
	protected void initView(ViewGroup viewRoot) {
		if (isAddVideo) {
			record_layout_head.setVisibility(View.INVISIBLE);
		}

		View playLayout = viewRoot.findViewById(R.id.record_player_layout);
		ViewGroup.LayoutParams params = playLayout.getLayoutParams();
		params.height = UIUtil.getInstance().getmScreenWidth();
		playLayout.setLayoutParams(params);
		play(viewRoot, params.height);

		View btnBack = viewRoot.findViewById(R.id.record_layout_head);
		btnBack.setOnClickListener(this);

		tv_addvideo.setOnClickListener(this);

		mRecordSongName = (TextView) viewRoot
				.findViewById(R.id.recordSongNameTextView);
		mRecordSongName.setVisibility(View.VISIBLE);
		mTimerTextEscaped = (TextView) viewRoot
				.findViewById(R.id.record_time_escaped_text);
		mTimerTextLeft = (TextView) viewRoot
				.findViewById(R.id.seek_bar_text);
		mSaveBtn = viewRoot.findViewById(R.id.record_btn_save);
		mSaveBtn.setOnClickListener(this);
		mUploadBtn = viewRoot.findViewById(R.id.record_btn_upload);
		mUploadBtn.setOnClickListener(this);
		mRerecordBtn = viewRoot.findViewById(R.id.record_btn_rerecord);
		mRerecordBtn.setOnClickListener(this);
		mLyricView = (OneLineLyricView) viewRoot
				.findViewById(R.id.recordmusic_lyricsview_lyric);
		mSeekbar = (SeekBar) viewRoot.findViewById(R.id.record_progressbar);
		mMyLinearLayout = (MyLinearLayout) viewRoot
				.findViewById(R.id.record_progressbar_linearlayout);
		mSeekbar.setOnSeekBarChangeListener(this);

		mPlayBtn = (ImageView) viewRoot.findViewById(R.id.pause_and_play);
		mPlayBtn.setOnClickListener(this);

		record_bg_face = (ImageView) viewRoot.findViewById(R.id.record_bg_face);
		record_bg_face.setVisibility(View.GONE);

		// One dialog is created per view and reused by every save, and SaveTask.onPostExecute
		// cancels it. setCancelable(false) together with the key listener keeps it open while
		// saving.
		dialog = new RoundProgressDialog(getActivity());
		dialog.setOnKeyListener(keylistener);
		dialog.setCancelable(false);

		btn_tonging_delay_layout = viewRoot
				.findViewById(R.id.btn_tonging_delay_layout);
		ll_voice_move = viewRoot.findViewById(R.id.ll_voice_move);
		record_effect_horizontal_scrollview = viewRoot
				.findViewById(R.id.record_effect_horizontal_scrollview);

		// Child mode hides upload but keeps its space in the layout.
		if (isChild()) {
			mUploadBtn.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Points the player at BaseSongStudio.videoFilePath; playback itself starts in
	 * SurfaceListener.surfaceCreated once the surface exists. The rest of the method sizes either
	 * the surface or the player container from the video's shape.
	 */
	private void play(ViewGroup viewRoot, int height) {
		mLocalMediaPlayer = new LocalMediaPlayer();
		mLocalMediaPlayer.setListener(mPlayerEngineListener);

		mixedSong.pitchContent = null;
		ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!mixSong:" + mixedSong);
		mLocalMediaPlayer.setPath(BaseSongStudio.videoFilePath);

		mSurfaceView = (SurfaceView) viewRoot
				.findViewById(R.id.record_video_play);
		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.getHolder().setKeepScreenOn(true);
		mSurfaceView.getHolder().addCallback(new SurfaceListener());

		// vd starts from video_11. For segment replacements it is replaced by whether the video is
		// square. It only matters for portrait video, which gets a 360:640 width when vd is false.
		boolean vd = video_11;

		if (!TextUtils.isEmpty(mixedSong.theme_template_id)){
			// Theme templates use a fixed 720:1472 shape. A 1080 px tall area gives a 528 px wide
			// surface (777600 / 1472, truncated).
			int ww = height * 720 / 1472;
			ViewGroup.LayoutParams vlp = mSurfaceView.getLayoutParams();
			vlp.width = ww;
			mSurfaceView.setLayoutParams(vlp);
		}else {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(BaseSongStudio.videoFilePath);
				int w = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				int h = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

				if(null != replace_seg){
					vd = w == h;
				}

				// Landscape or square video scales the container height to the display width. A
				// 640x360 video on a 1080 px display gives 1080 * 360 / 640 = 607.
				if (w >= h) { // 横屏或方形视频按比例设置高度
					ViewGroup.LayoutParams vlp = record_player_layout.getLayoutParams();
					vlp.height = UIUtil.getDisplayWidth(getActivity()) * h / w;
					record_player_layout.setLayoutParams(vlp);
				} else if (!vd) { // 360x640
					ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) mSurfaceView
							.getLayoutParams();

					// Portrait video that is not vd gets a 360:640 width, so a 1080 px tall area
					// gives 607 px.
					vlp.width = height * 360 / 640;
					mSurfaceView.setLayoutParams(vlp);
				}
			} catch (Exception e) { // 默认 360x640
				// A failure to read the metadata falls back to the same 360:640 width unless vd is
				// set. For example, Integer.parseInt throws on a null value.
				if (!vd) {
					ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) mSurfaceView
							.getLayoutParams();
					vlp.width = height * 360 / 640;
					mSurfaceView.setLayoutParams(vlp);
				}
			} finally {
				// Release errors are swallowed so they do not escape play().
				try {
					retriever.release();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Drags are ignored while saving; otherwise mIsSeeking stops onTrackProgress from moving the
	 * thumb.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		ULog.d(TAG, "onStartTrackingTouch: " + seekBar.getProgress());
		if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving) {
			return;
		}

		mIsSeeking = true;
	}

	/**
	 * Moves both the player and the studio. A stopped studio is started and then preview-paused,
	 * and the video is paused, seeked and restarted. The audio catches up in onTrackProgress,
	 * whose preview-pause branch seeks it to the new video time plus videoDelayTime. The
	 * line-score seek callback also reaches this method.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {

		ULog.d(TAG, "onStopTrackingTouch: " + seekBar.getProgress());

		int progress = seekBar.getProgress();

		if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving) {
			return;
		}

		if (mSongStudio != null) {
			if(mSongStudio.isPreviewStop()) {
				mSongStudio.previewPlay();
			}

			mSongStudio.previewPause();
			mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
			mLocalMediaPlayer.pause();
			mLocalMediaPlayer.seekToPosition(progress);
			mLocalMediaPlayer.play();

			ULog.d(TAG, "seek to progress: " + progress);
		}

		// Stamped even when mSongStudio is null. The 200 ms seekbar hold in onTrackProgress is
		// counted from here.
		mSeekBeginTime = System.currentTimeMillis();
		mIsSeeking = false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	/**
	 * Runs from the studio's finish listener before afterSave. It logs an analytics event and
	 * changes the dialog's text and icon.
	 */
	private void setSaveSuccess() {
		MobclickAgent.onEvent(getActivity(), "SongSaveSuccessed");

		if (dialog != null) {
			dialog.setTips(getResources().getString(R.string.save_success));
			dialog.setStatusImageResource(R.drawable.savesong_success);
		}
	}

	/**
	 * Clears startSaveTime and puts the failure text and icon on the progress dialog.
	 */
	private void setSaveFail() {
		startSaveTime = 0;
		if (dialog != null) {
			dialog.setTips("保存失败");
			dialog.setStatusImageResource(R.drawable.savesong_fail);
		}
	}

	public void stopUpdateLyric() {
		stopUpdateLyric = true;
	}

	/**
	 * The range comes from recordTotalTime, not from the player's duration. The duration only
	 * gates the update, so with a zero duration the seekbar keeps its old range and progress.
	 */
	private void setSeekbarMax() {

		if (mLocalMediaPlayer.getDuration() > 0) {

			mSeekbar.setMax((int) recordTotalTime);

			mSeekbar.setProgress(0);
		}
	}

	/**
	 * Sends the current lyric to LyricController and positions it at cut_start_time.
	 */
	private void bindLyricRender() {
		LyricController.getInstance().onLyricChangge(
				LyricManager.getInstance().getCurrentLyric());
		LyricController.getInstance().updateByTime(mixedSong.cut_start_time);
	}

	/**
	 * Asks the user to rerecord. The 102 branch clicks the rerecord button, so the choice runs
	 * through onClick's rerecord case, including the segment-replacement handling.
	 */
	private void showRetry(int type) {
		ULog.out("aaa:" + mSong);
		ULog.out("aaabbb:" + mixedSong);
		MMAlert.showMyAlertDialog(getActivity(), "提示",
		"分数太低了,重唱一次吧!",
				R.string.rerecord_item, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// 重唱
						if (whichButton == 102) {
							mRerecordBtn.performClick();
						}
					}
				}, false).setOnCancelListener(
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
	}

	/**
	 * Every case needs getView(), because the three tab background views are looked up on each
	 * call before the switch. Those lookups may return null and are checked where used.
	 */
	public void onClick(View v) {
		View tv_tab_volum_bg = getView().findViewById(R.id.tv_tab_volum_bg);
		View tv_tab_effect_bg = getView().findViewById(R.id.tv_tab_effect_bg);
		View tv_tab_move_bg = getView().findViewById(R.id.tv_tab_move_bg);

		switch (v.getId()) {
		// Back first closes an open line-score view. Only the next press gives up the recording.
		case R.id.record_layout_head:
			if (isLineScoreShowing()) {
				hideLineScore();
				return;
			}
			RecordFragmentActivity.giveUprecord(getActivity(), this);
			break;
		// A pitch-scored take with a score of 0 that is not invite, hechang or HeSheng stops at
		// the rerecord prompt. Otherwise the vocal setting text is copied into paramRenSheng, and
		// singinglog is filled before saving.
		case R.id.record_btn_save:
			isSaveClick = true;
			RecordFragmentActivity.addTimeEvent(getActivity(),new TimeEvent("si_adjust", "save", "begin"));
			SongLog.on_song_save(mixedSong.bzid);
			if(!mixedSong.is_invite && !mixedSong.is_hechang && !mixedSong.isHeSheng && mixedSong.hasPitch && mixedSong.score == 0) {
				showRetry(1);
				return;
			}

			ULog.d(TAG, "isAddVideo:" + isAddVideo + "  mixedSong.singinglog:"
					+ mixedSong.singinglog);
			mixedSong.paramRenSheng = ((TextView) getView().findViewById(
					R.id.audio_process_rensheng_num)).getText().toString();
			// Add-video takes always rebuild singinglog from the previous log. Other takes build
			// one only when none exists, from the texts of the two audio_process views.
			if (isAddVideo) {
				// 统计录制分享
				mixedSong.singinglog = RecordSongStatisticUtil.getInstance()
						.getParamRecordStatistic(mixedSong.singinglog);
			} else {
				if (TextUtils.isEmpty(mixedSong.singinglog)) {
					// 统计录制分享
					mixedSong.singinglog = RecordSongStatisticUtil.getInstance()
							.getParamRecordStatistic(
									mixedSong.paramRenSheng,
									((TextView) getView().findViewById(
											R.id.audio_process_music_num))
											.getText().toString());
				}
			}

			ULog.d("调试清唱耳返", "视频 保存  name:" + mSong.name + " singer:"
					+ mSong.singer);
			// HePai songs, and songs that are neither QingChang nor local, save at once with an
			// empty shareTypeName, which goShare reads as a plain save. All other songs first ask
			// for a name.
			if (mixedSong.isHePai() || !(mSong.isQingChang() || mSong.isLocal)) {
				shareTypeName = "";
				renameRecordFile();
				break;
			}
			final View editView = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_editview, null);
			// The name is limited to 40 characters and prefilled with a default. The cursor goes
			// to index 2, the end of that two-character default, and an empty answer falls back to
			// the default.
			InputFilter[] filters = { new InputFilter.LengthFilter(40) };
			final EditText et = (EditText) editView
					.findViewById(R.id.dialog_edittext);
			et.setText("清唱");
			et.setSelection(2);
			et.setFilters(filters);
			KShareUtil.showSoftInput(getActivity());
			MMAlert.showViewDialog(getActivity(), "为你的清唱起个名字吧", editView,
					R.string.save, R.string.cancel,
					new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
								case 102:
									if (TextUtils.isEmpty(et.getText().toString())) {
										mixedSong.name = "清唱";
									} else {
										mixedSong.name = et.getText().toString();
									}
									KShareUtil.hideSoftInputFromWindow(getActivity(), editView);
									shareTypeName = "";
									renameRecordFile();
									break;

								case 101:
									KShareUtil.hideSoftInputFromWindow(
											getActivity(), editView);
									break;
							}
						}
					});
			break;
		case R.id.record_btn_rerecord:
			// Segment replacements do not rerecord here. Unless replace_seg is new_song the
			// activity is finished, and in both cases ChoosePianDuanDialog.doReplaceSeg takes
			// over.
			if (replace_seg != null) {
				if (!replace_seg.new_song) {
					getActivity().finish();
				}
				ChoosePianDuanDialog.doReplaceSeg(replace_seg.new_song, mSong,
						mixedSong, replace_seg, null, getActivity());
				return;
			}

			reRecord();
			break;
		case R.id.record_btn_upload:
			judge();
			break;

		// Opens ChoosePianDuanDialog with the lyric sentences and the current line-score time. The
		// song media is set to "v" and both singinglog fields are filled first. lsv must exist,
		// because its full_lyric_view supplies the start time.
		case R.id.btn_pianduan:
		{
			if (mixedSong.isHePai()) {
				return;
			}

			if (isLineScoreShowing()) {
				hideLineScore();
			}

			// Without real sentences there is nothing to choose from, so the click does nothing.
			final List<LyricHelper.LyricSentence> sentences = mLyricView.getAllRealSentences();
			if(sentences == null)
				return;

			mixedSong.media = "v";
			if (TextUtils.isEmpty(mixedSong.singinglog)) {
				// 统计录制分享
				mixedSong.singinglog = RecordSongStatisticUtil.getInstance()
						.getParamRecordStatistic(
								mixedSong.paramRenSheng,
								((TextView) getView().findViewById(
										R.id.audio_process_music_num))
										.getText().toString());
			}
			if (TextUtils.isEmpty(mSong.singinglog)) {
				mSong.singinglog = RecordSongStatisticUtil.getInstance()
						.getParamRecordStatistic(
								mixedSong.paramRenSheng,
								((TextView) getView().findViewById(
										R.id.audio_process_music_num))
										.getText().toString());
			}

			ChoosePianDuanDialog cp = new ChoosePianDuanDialog(
					getActivity(), mSong, mixedSong, LyricManager.getInstance()
					.getContent(), sentences,
					new ChoosePianDuanDialog.IPidanDuanPlayer() {

						@Override
						public void pause() {
							mSongStudio.previewPause();
							mLocalMediaPlayer.pause();
						}

						// The dialog plays from a time in milliseconds. The video seeks directly,
						// the audio seeks to the matching byte position, and the start is posted
						// to the Handler. A studio that is not yet playing is started with
						// preview() if inited, else with previewPlay().
						@Override
						public void play(long time) {
							mLocalMediaPlayer.seekToPosition((int)time);
							long songTime = mSongStudio.getBytePosByMills((int)time);
							mSongStudio.seekToPosition((int)songTime);
							mHandler.post(() -> {
								mLocalMediaPlayer.play();
								if (!mSongStudio.isPlaying()) {
									if (mSongStudio.isInited()) {
										mSongStudio.preview();
									} else {
										mSongStudio.previewPlay();
									}
								}
							});

						}

						@Override
						public long getDuration() {
							// The recorded length converted from bytes to milliseconds.
							return mSongStudio.getMillsByByte(mSongStudio
									.getRecordRosLength());
						}
					}, lsv.full_lyric_view.getmCurrentTime());
			cp.show();
		}
			break;

		// The three tab cases are exclusive: each colours its own tab, shows its own background
		// and shows one panel while hiding the other two. Effects shows the effect scroll view,
		// volume shows ll_voice_move, and move shows the delay layout.
		case R.id.tv_tab_effect:
			this.tv_tab_volum.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text));
			this.tv_tab_effect.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text_selected));
			this.tv_tab_move.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text));

			if (tv_tab_effect_bg != null) {
				tv_tab_effect_bg.setVisibility(View.VISIBLE);
			}
			if (tv_tab_volum_bg != null) {
				tv_tab_volum_bg.setVisibility(View.GONE);
			}
			if (tv_tab_move_bg != null) {
				tv_tab_move_bg.setVisibility(View.GONE);
			}
			btn_tonging_delay_layout.setVisibility(View.GONE);
			record_effect_horizontal_scrollview.setVisibility(View.VISIBLE);
			ll_voice_move.setVisibility(View.GONE);
			break;
		case R.id.tv_tab_volum:
			this.tv_tab_volum
					.setTextColor(getResources().getColor(
							R.color.color_stutio_controller_text_selected));
			this.tv_tab_effect.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text));
			this.tv_tab_move.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text));
			if (tv_tab_volum_bg != null) {
				tv_tab_volum_bg.setVisibility(View.VISIBLE);
			}
			if (tv_tab_effect_bg != null) {
				tv_tab_effect_bg.setVisibility(View.GONE);
			}
			if (tv_tab_move_bg != null) {
				tv_tab_move_bg.setVisibility(View.GONE);
			}
			btn_tonging_delay_layout.setVisibility(View.GONE);
			record_effect_horizontal_scrollview.setVisibility(View.GONE);
			ll_voice_move.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_tab_move:
			this.tv_tab_volum.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text));
			this.tv_tab_effect.setTextColor(getResources().getColor(
					R.color.color_stutio_controller_text));
			this.tv_tab_move
					.setTextColor(getResources().getColor(
							R.color.color_stutio_controller_text_selected));
			if (tv_tab_move_bg != null) {
				tv_tab_move_bg.setVisibility(View.VISIBLE);
			}
			if (tv_tab_volum_bg != null) {
				tv_tab_volum_bg.setVisibility(View.GONE);
			}
			if (tv_tab_effect_bg != null) {
				tv_tab_effect_bg.setVisibility(View.GONE);
			}
			btn_tonging_delay_layout.setVisibility(View.VISIBLE);
			record_effect_horizontal_scrollview.setVisibility(View.GONE);
			ll_voice_move.setVisibility(View.GONE);
			break;
		// The score dialog can open the line-score view through its callback.
		case R.id.tv_score: {
			ScoreDialog scoreDialog = new ScoreDialog(getActivity());
			scoreDialog.setChildClickListener(new ScoreDialog.OnChildClickListener() {
				@Override
				public void onLineScoreClicked() {
					ULog.out("onLineScoreClicked");
					showLineScore();
				}
			});
			scoreDialog.show(v, mixedSong);
		}
			break;
		// saveCompletedRun is set before saving, so goShare runs it instead of the normal share
		// flow. The zero-score check here applies only when the button text contains a fixed
		// substring, on top of the conditions that save uses.
		case R.id.tv_addvideo:
			isAddVideoClick = true;
			if (TextUtils.isEmpty(mixedSong.singinglog)) {
				// 统计录制分享
				mixedSong.singinglog = RecordSongStatisticUtil.getInstance()
						.getParamRecordStatistic(
								mixedSong.paramRenSheng,
								((TextView) getView().findViewById(
										R.id.audio_process_music_num))
										.getText().toString());
			}
			if(!mixedSong.is_invite && !mixedSong.is_hechang && !mixedSong.isHeSheng && tv_addvideo.getText().toString().contains("替换") && mixedSong.hasPitch && mixedSong.score == 0) {
				showRetry(0);
				return;
			}
			saveCompletedRun = new Runnable() {
				public void run() {
					ULog.out("保存完成，添加视频：" + mixedSong);
					// Invite, hechang and climax songs push a new recording fragment for a clone
					// of mixedSong, with isAddVideo set. Other songs open the works screen with
					// the video duration and finish this activity.
					if (mixedSong.is_invite || mixedSong.is_hechang
							|| mixedSong.isClimaxSong) {
						try {
							Song mSong1 = (Song) mixedSong
									.clone();
							BaseRecordFragment mRecordMusicFragment;
							if (VideoUtils.isUseNewFaceU()) {
								mRecordMusicFragment = new RecordMusicFragment2(
										mSong1);
							} else {
								 mRecordMusicFragment = new RecordMusicFragment(mSong1);
							}

							// video_11 is handed over only when the new recorder is used.
							mRecordMusicFragment.isAddVideo = true;
							if (mRecordMusicFragment instanceof RecordMusicFragment2) {
								((RecordMusicFragment2)mRecordMusicFragment).video_11 = video_11;
							}
							KShareUtil.push(getActivity(),
									mRecordMusicFragment, R.id.hot_frag);

						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					} else {
						mixedSong.mDuration = String.valueOf(mLocalMediaPlayer
								.getDuration());
						WorksFragmentActivity.launch(getActivity(), mixedSong);
						getActivity().finish();
					}
					RecordRecoder.on_studio_addvideo(getActivity(), true);
				}
			};
			renameRecordFile();
			break;
		// Only one cover capture runs at a time. A stopped player is restarted and the frame is
		// grabbed one second later; otherwise the frame is grabbed at once at the seekbar
		// position.
		case R.id.tv_cover:
			if (mCoverTask != null
					&& mCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
				return;

			}
			if (mLocalMediaPlayer.isStop()) {
				mLocalMediaPlayer.play();
				delayedSaveCover(true);
			} else {
				saveCover(true);
			}
			break;
		// Play and pause follow the studio's state, so the video is paused or played together with
		// the audio.
		case R.id.pause_and_play:
		case R.id.playmusic_imgbtn_pauseorplay:
			if(mSongStudio != null && mLocalMediaPlayer != null) {
				if(mSongStudio.isPlaying()) {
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
				ArrayList<DialogManager.ItemInfo> items = new ArrayList<DialogManager.ItemInfo>(){{
					add(new DialogManager.ItemInfo(0, "音准器、伴奏、歌词对不齐"));
					add(new DialogManager.ItemInfo(1, "伴奏质量差"));
					add(new DialogManager.ItemInfo(2, "歌词错误"));
					add(new DialogManager.ItemInfo(3, "歌词错拍"));
					add(new DialogManager.ItemInfo(4, "其他"));
					add(null);
					add(new DialogManager.ItemInfo(5, "取消"));
				}};
				DialogManager.showSelectGroupDialog(getActivity(), items, 1, new DialogManager.OnClickListener() {
					@Override
					public void onItemClick(int position, String mark, DialogManager.ItemInfo item) {
						// Positions 1 to 3 send a Report for the song's bzid and name, with the
						// chosen mark and the matching key. Positions 0 and 4 only show the toast,
						// and any other position does nothing.
						switch (position) {
							case 0:
								Toaster.showShortToast("反馈成功!");
								break;
							case 1:
								// report
								new Report().reportBanZou(mSong.bzid, mSong.name, mark, APIKey.APIKey_Report_Banzou_Lowquality);
								Toaster.showShortToast("反馈成功!");
								break;
							case 2:
								new Report().reportBanZou(mSong.bzid, mSong.name, mark, APIKey.APIKey_Report_Lyrc_Error);
								Toaster.showShortToast("反馈成功!");
								break;
							case 3:
								new Report().reportBanZou(mSong.bzid, mSong.name, mark, APIKey.APIKey_Report_Lyrc_Unalign);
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
		}
	}

	/**
	 * When the activity's ARecordBean marks a movie activity, a tip dialog decides first;
	 * otherwise the upload starts directly.
	 */
	private void judge() {
		if (getActivity() == null) {
			return;
		}
		ARecordBean aRecordBean = ((RecordFragmentActivity) getActivity())
				.getARecordBean();
		if (aRecordBean != null && aRecordBean.iSAmovie()) {
			showActivityTip();
			return;
		}
		onRecord_btn_upload();
	}

	/**
	 * The same preparation as save, but it ends in oneKeyShare. Here singinglog is filled before
	 * the zero-score check, while save checks the score first.
	 */
	public void onRecord_btn_upload() {
		RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_adjust", "publish", "begin"));

		mixedSong.paramRenSheng = ((TextView) getView().findViewById(
				R.id.audio_process_rensheng_num)).getText().toString();
		ULog.d(TAG, "isAddVideo:" + isAddVideo + "  mixedSong.singinglog:"
				+ mixedSong.singinglog);
		if (isAddVideo) {
			// 统计录制分享
			mixedSong.singinglog = RecordSongStatisticUtil.getInstance()
					.getParamRecordStatistic(mixedSong.singinglog);
		} else {
			if (TextUtils.isEmpty(mixedSong.singinglog)) {
				// 统计录制分享
				mixedSong.singinglog = RecordSongStatisticUtil.getInstance()
						.getParamRecordStatistic(
								mixedSong.paramRenSheng,
								((TextView) getView().findViewById(
										R.id.audio_process_music_num))
										.getText().toString());
			}
		}

		ULog.d("调试清唱耳返", "视频 上传  name:" + mSong.name + " singer:" + mSong.singer);
		if(!mixedSong.is_invite && !mixedSong.is_hechang && !mixedSong.isHeSheng && mixedSong.hasPitch && mixedSong.score == 0) {
			showRetry(0);
			return;
		}

		// As in save, HePai songs and songs that are neither QingChang nor local share at once.
		// Other songs first ask for a name, with the same 40-character limit and default.
		if (mixedSong.isHePai() || !(mSong.isQingChang() || mSong.isLocal)) {
			oneKeyShare();
			return;
		}
		final View editView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_editview, null);
		InputFilter[] filters = { new InputFilter.LengthFilter(40) };
		final EditText et = (EditText) editView
				.findViewById(R.id.dialog_edittext);
		et.setText("清唱");
		et.setSelection(2);
		et.setFilters(filters);
		KShareUtil.showSoftInput(getActivity());
		MMAlert.showViewDialog(getActivity(), "为你的清唱起个名字吧", editView,
				R.string.save, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 102:
							if (TextUtils.isEmpty(et.getText().toString())) {
								mixedSong.name = "清唱";
							} else {
								mixedSong.name = et.getText().toString();
							}
							KShareUtil.hideSoftInputFromWindow(getActivity(), editView);
							oneKeyShare();
							break;

						case 101:
							KShareUtil.hideSoftInputFromWindow(
									getActivity(), editView);
							break;
						}
					}
				});
	}

	/**
	 * Publishing calls onRecord_btn_upload directly, because judge would show this tip again;
	 * joining clicks the add-video button. Both paths then dismiss the dialog, allowing state
	 * loss.
	 */
	private void showActivityTip() {
		ARecordAddMvTipDialog dialog = (ARecordAddMvTipDialog) ARecordAddMvTipDialog.createBuilder(getActivity(),getActivity().getSupportFragmentManager()).//DialogFragment是使用getSupportFragmentManager()
				setLayoutId(R.layout.dialog_activity_record_mv_tip).hideDefaultButton(true).show();
		dialog.setCancelable(false);
		dialog.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.public_tv:
						onRecord_btn_upload();
						break;
					case R.id.join_activity_tv:
						tv_addvideo.performClick();
						break;
				}
				dialog.dismissAllowingStateLoss();
			}
		});
	}

	/**
	 * Empty means the save button started the save; non-empty holds the platform picked for
	 * sharing. goShare branches on it.
	 */
	private String shareTypeName;

	/**
	 * Anonymous users are handled by KShareUtil and stop here. Picking a platform stores its name,
	 * starts the save and logs the upload.
	 */
	private void oneKeyShare() {
		if(KShareUtil.processAnonymous(getActivity())) return;
		// Co-shot songs skip the platform picker and save with the GallaVia share type.
		if (mixedSong.isHePai()) {
			shareTypeName = PlatformBaseView.SharePlatformType.GallaVia.name();
			renameRecordFile();
			return;
		}
		OnekeyShare oneKeyShare = new OnekeyShare(mixedSong, getActivity(),
				null, false);
		oneKeyShare.setShowTitle(false);
		oneKeyShare.setShareTypeOnClickListener(new OnekeyShare.ShareTypeOnClickListener() {

			@Override
			public void onClick(Platform platform, String shareTypeName) {
				RecordVideoMakeFragment.this.shareTypeName = shareTypeName;
				renameRecordFile();
				SongLog.on_song_upload(mixedSong.bzid);
			}
		});
		oneKeyShare.show();
	}

	/**
	 * Asks before rerecording. Confirming clears the studio's finish listener and sets
	 * mSong.aspect_ratio: null for video_11, otherwise 360x640 unless the song is hechang or
	 * invite. It then pushes a fresh recording fragment. HePai songs get a HePaiFragment built
	 * from hepai_song and heiap_weibo, with preview skipped.
	 */
	private void reRecord() {

		String message = isAddVideo ? getString(R.string.rerecord_alert_info_addvideo)
				: getString(R.string.rerecord_alert_info);
		MMAlert.showMyAlertDialog(getActivity(),
				getActivity().getString(R.string.alert),
				message,
				R.string.ok, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton != 102) {
							// 取消
							RecordRecoder.on_studio_rerecord(getContext(), true, false);
						} else {
							// 确定
							mSongStudio.setOnFinishListener(null);
							if (video_11) {
								mSong.aspect_ratio = null;
							} else if(!mSong.is_hechang && !mSong.is_invite){
								mSong.aspect_ratio = "360x640";
							} 
							BaseRecordFragment fragment;
							if (mixedSong.isHePai()) {
								HePaiFragment f = new HePaiFragment(hepai_song);
								fragment = f;
								f.skip_preview = true;
								f.orig_weibo = heiap_weibo;
							} else {
								// The new recorder is used only if it is enabled and this fragment
								// came from it, and isAddVideo carries over.
								if (VideoUtils.isUseNewFaceU() && isNewRecorder) {
									fragment = new RecordMusicFragment2(mSong,
											mixedSong, true);
								} else
									fragment = new RecordMusicFragment(mSong,
											mixedSong, true);
								fragment.isAddVideo = isAddVideo;
							}
							KShareUtil.push(getActivity(), fragment,
									R.id.hot_frag);
							RecordRecoder.on_studio_rerecord(getContext(), true, true);
						}
					}
				});
	}

	/**
	 * Set by the add-video button; when present, goShare runs it instead of the share or save
	 * follow-up.
	 */
	private Runnable saveCompletedRun;

	/**
	 * Called when saving is done, or was already done. With saveCompletedRun set, it runs that and
	 * returns without finishing the activity itself. Otherwise, outside child mode, it broadcasts
	 * the upload action with the song. It then opens the dynamic or message screen for a share, or
	 * the works screen for a save, and finishes the activity.
	 */
	private void goShare() {
		if(mixedSong == null) return;
		if (saveCompletedRun != null) {
			saveCompletedRun.run();
			return;
		} else {
			if (!isChild()) {
				Intent up_intent = new Intent("com.gallavia.action.uploadsong");
				up_intent.putExtra("song", (Serializable) mixedSong);
				up_intent.putExtra("isSave", true);
				getActivity().sendBroadcast(up_intent);
			}
			if (!isChild()){
				// 如果shareTypeName为空标识点击的保存按钮，否则是一键分享
				if (!TextUtils.isEmpty(shareTypeName)) {
					RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_adjust", "publish", "ok"));
					//任务 跳转到朋友圈
					if (mixedSong.isHePai()) {
						CreateImageDynamicActivity.launch(getActivity(), mixedSong);
					} else {
						SendMessageActivity.launch(getActivity(), mixedSong, false, false, shareTypeName);
					}
				} else {
					RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_adjust", "save", "ok"));
					WorksFragmentActivity.launch(getActivity());
				}
			}
		}
		getActivity().finish();
	}

	/**
	 * Starts the save. If the take is already saved, it only shows a toast and moves on to
	 * goShare. Otherwise it shows the progress dialog and asks the studio to save, and the finish
	 * listener passes a studio still in Saving state to setSaveSuccess and afterSave.
	 */
	private void renameRecordFile() {
		if (isSaved) {
			Toaster.showLong(getActivity(), "录音已经被保存");
			goShare();
			return;
		}
		if(mixedSong == null) return;
		dialog.show();
		mSongStudio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {
			@Override
			public void onFinished(BaseSongStudio songStudio) {
				// Only a studio still in Saving state counts as a success; any other state at
				// finish is only logged.
				if (songStudio.status == BaseSongStudio.SongStudioStatus.Saving) {
					setSaveSuccess();
					afterSave();
				}
				ULog.d(TAG,
						"mSongStudio save finished: " + songStudio.status);
			}
		});

		mSongStudio.save();
	}

	/**
	 * Only invite takes that are not add-video get an eigen file. The record file is converted
	 * using the session's sample rate, and on a result of 0 its path is stored for upload.
	 */
	private void saveEigen() {
		if (isAddVideo) {
			return;
		}

		String record_file = BaseSongStudio.RecordFilePath;
		String record_eigen_file = CommonUtil.getRecordSongDir()
				+ mixedSong.uuid + ".eigen";

		if (mixedSong.is_invite) {

			AudioEigen audioEigen = new AudioEigen();
			int ret = audioEigen.transfer(record_file, new StreamDescription(
					mDescription.getSampleRate(), 2, 1), record_eigen_file);
			
			if (ret == 0) {
				mixedSong.uploadEigenFile = record_eigen_file;
			}
            
			ULog.d(TAG, "record_eigen_file: " + record_eigen_file);        
			ULog.d(TAG, "transfer eigen ret: " + ret);

		}
	}

	/**
	 * Uses the WebP for time 0 of the video and builds it only if it is absent. Returns its path
	 * only when it is a non-empty file, else null.
	 */
	private String getWebP(String path) {
		int time = 0;
		String output_path = VideoFrameUtils.getWebpFilePath(path, time);
		File output = new File(output_path);
		ULog.d(TAG, "getTask start for output: " + output);
		if (!output.exists()) {
			String process_path = VideoFrameUtils.getWebpProcessDir(path, time);
			FFMpegUtils.GetWebPAnimal2(0, 400, path, output_path, process_path);
		}

		if (output.isFile() && output.length() > 0) {
			return output.getPath();
		}

		return null;
	}

	/**
	 * The lyric render added here is removed in onStop, and a screen-bright wake lock is held
	 * until onPause. The first-time drag tip is shown after one second, only when mHandler exists.
	 * Its flag is then cleared so the tip appears once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LyricController.getInstance().addRender(mLyricView);
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) KShareApplication.getInstance()
					.getSystemService(Context.POWER_SERVICE);// 获取电源管理器对象
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"RecordMusic");
			mWakeLock.acquire();
		}
		if (SharedPreferencesUtil.isFirstTongingTime(getActivity())) {
			if (mHandler != null) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (tongingPopupWindow != null) {
							tongingPopupWindow
									.setFirstTongingTimeTip("如果伴奏和人声没有对准，可以左右拖拽移动人声");
						}
					}
				}, 1000);
				SharedPreferencesUtil.setNoFirstTongingTime(false, getActivity());
			}
		}
		
		// When the service delta equals the control's initial delay, a tip reports the value. A
		// positive value uses one wording, and zero or a negative value uses the other.
		long delay = SharedPreferencesUtil.getServiceDeltaTime(getActivity());
		if (delay == tongingPopupWindow.initdelayTime) {
			if (delay > 0) {
				tongingPopupWindow.setFirstTongingTimeTip("根据智能匹配，人声前移" + delay + "ms");
			} else {
				tongingPopupWindow.setFirstTongingTimeTip("根据智能匹配，人声后移" + delay + "ms");
			}
		}
	}

	private PowerManager.WakeLock mWakeLock;

	@Override
	public void onPause() {
		super.onPause();

		// While saving, playback is left running; otherwise both players are paused and the icon
		// shows paused.
		if (mSongStudio != null
				&& mSongStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
			mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
			if (mSongStudio.isPlaying()) {
				mSongStudio.previewPause();
			}
			if (mLocalMediaPlayer != null) {
				mLocalMediaPlayer.pause();
			}
		}

		// Released and nulled so that onResume acquires a new one.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	public void onStop() {
		super.onStop();
		ULog.d(TAG, "RecordMusicActivity onStop");
		LyricController.getInstance().removeRender(mLyricView);
	}

	/**
	 * Teardown runs in this order: the cover task is cancelled, the studio is stopped and nulled
	 * so later null checks skip it, and the video is stopped. Then the timer is removed and the
	 * Handler nulled so reposting stops, the toning settings are saved, and every LyricManager
	 * listener is cleared.
	 */
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		if (mCoverTask != null
				&& mCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
			mCoverTask.cancel(true);
		}

		ULog.d(TAG, "onDestroy");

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
	}

	/**
	 * The new Handler binds to the calling thread's looper, so this must be called on the main
	 * thread; the capture runs one second later.
	 */
	public void delayedSaveCover(final boolean isToastCrop) {
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				saveCover(isToastCrop);
			}
		};
		handler.postDelayed(r, 1000);
	}

	/**
	 * Starts a new task on each call, at the seekbar's current progress; only onClick's cover case
	 * checks whether a task is still running.
	 */
	private void saveCover(boolean isToastCrop) {
		mCoverTask = new CoverTask(isToastCrop, mSeekbar.getProgress());
		mCoverTask.execute();
	}

	/**
	 * Delivered on the main thread. It resumes both players and enables the save button.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMVGuideEvent(MVGuideEvent event) {
		if (mLocalMediaPlayer != null) {
			mLocalMediaPlayer.play();
		}
		if (mSongStudio != null) {
			mSongStudio.previewPlay();
		}
		mSaveBtn.setEnabled(true);
	}

	/**
	 * Audio position minus video position, measured in onTrackProgress; 0 means not measured yet.
	 */
	private long videoDelayTime = 0;
	/**
	 * Set by callers before the view is built. It hides the header, the score and add-video
	 * buttons, skips slicing and saveEigen, and changes singinglog handling, studio volume, the
	 * rerecord message and isAddedVideo.
	 */
	public boolean isAddVideo = false;
	/**
	 * Defaults to true. It decides portrait sizing in play and aspect_ratio on rerecord, and it is
	 * handed to RecordMusicFragment2 on add-video.
	 */
	public boolean video_11 = true;
	/**
	 * Read only by reRecord, to build a HePaiFragment.
	 */
	Song hepai_song = null;
	WeiBo heiap_weibo = null;

	private View mSaveBtn = null;
	private View mUploadBtn = null;
	private View mRerecordBtn = null;
	private SeekBar mSeekbar = null;
	private Song mSong = null;
	/**
	 * The sync time from the constructor. It is saved with the instance state and sent with the
	 * adjustment event after saving.
	 */
	private long mDelayTime = 0;

	private StreamDescription mDescription = null;
	public TextView tv_tab_move, tv_tab_effect, tv_tab_volum;
	private View btn_tonging_delay_layout, ll_voice_move,
	record_effect_horizontal_scrollview;

	/**
	 * Grabs a frame at the given time into a cache jpg named after mixedSong.uuid, deleting any
	 * old one first. scrolFile is set once the grab call returns, so only an exception leaves it
	 * null, and only then can the failure toast appear. On success the outer scrolFile is replaced
	 * and the surface animates. The time becomes jietu_position and is marked on the seekbar
	 * unless animated covers are used.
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
				if (!isCancelled() && mLocalMediaPlayer != null) {

					File crop = new File(CommonUtil.getCacheDir(),
							mixedSong.uuid + ".crop." + "jpg");
					if (crop.exists()) {
						crop.delete();
					}

					FFMpegUtils.GetPicAtTime(time,
							BaseSongStudio.videoFilePath, crop.getPath());

					scrolFile = crop;
				}

			} catch (Exception e) {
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
					RecordVideoMakeFragment.this.scrolFile = scrolFile;
					if (mSurfaceView != null && mMyLinearLayout != null) {
						mSurfaceView.startAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.crop_cir_anim));

						mixedSong.jietu_position = time;

						if (!VideoUtils.isUseCoverAnimal()) {
							mMyLinearLayout.setCoverPosition(mSeekbar,
									mixedSong.jietu_position);
						}
					}
				}

				// Cleared so the next cover click can start a task.
				mCoverTask = null;
			} catch (Exception e) {
			}
		}

	}
	/**
	 * Started by afterSave at most once per fragment, after the studio finished saving. It moves
	 * the recorded files into place, fills mixedSong's file, score, cover and upload fields, and
	 * stores the song with saveLocal. onPostExecute then closes the dialog and calls goShare.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			String filePath = CommonUtil.getRecordSongDir() + mixedSong.uuid
					+ ".mp4";
			ULog.d(TAG, "StartSaveTask " + filePath);

			String score_path = CommonUtil.getRecordSongDir() + mixedSong.uuid
					+ ".score";

			String mCoverFisPath = CommonUtil.getRecordSongDir()
					+ mixedSong.uuid + ".crop.jpg";
			String record_file = BaseSongStudio.RecordFilePath;

			// If mp4Optimize returns non-zero, the unoptimised file is renamed to the target path
			// instead, so filePath names the video either way when the source file exists.
			int ret = AudioConvert.mp4Optimize(mixedSong.getRecordFileURL(),
					filePath);
			if (ret != 0) {
				File file = new File(mixedSong.getRecordFileURL());
				if (file.isFile()) {
					File newFile = new File(filePath);
					file.renameTo(newFile);
				} else {
					ULog.d(TAG, "no file mixedSong: " + mixedSong.getRecordFileURL());
				}
			}
			ULog.d(TAG, "mp4 optimize ret: " + ret);
			// HeSheng takes get no score file. For other takes the sentence scores are written and
			// the path is kept for upload.
			if (!mixedSong.isHeSheng) {
				File scoreFile = new File(score_path);
				try {
					FileOutputStream fos = new FileOutputStream(scoreFile);
					try {
						fos.write(mixedSong.sentenceScore.getBytes());
					} finally {
						fos.close();
					}
					mixedSong.uploadScoreFile = scoreFile.getPath();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A climax take stays a climax song only if the recording is at most 1000 ms shorter
			// than the server's climax range. Against 30000 ms, 29200 passes (800 short) and 28500
			// fails (1500 short); recordings that are not shorter always pass.
			if (mixedSong.isClimax && !mixedSong.isClimaxSong) {
				long durationRecord = recordTotalTime;
				long durationServer = 0;
				if (mixedSong.mClimaxInfo != null) {
					durationServer = (mixedSong.mClimaxInfo.endTime - mixedSong.mClimaxInfo.startTime);
				}

				ULog.out("climax.duration=" + durationRecord);
				ULog.out("climax.durationServer=" + durationServer);

				if (durationRecord < durationServer) {
					long d = durationServer - durationRecord;
					// 差别在 1秒内
					if (d > 1000) {// 大于1s
						mixedSong.isClimaxSong = false;
						ULog.out("climax.duration < durationServer:" + d);
					} else {
						mixedSong.isClimaxSong = true;
					}
				} else {
					mixedSong.isClimaxSong = true;
				}

				ULog.out("climax.mixedSong.isClimax=" + mixedSong.isClimax
						+ ",isClimaxSong=" + mixedSong.isClimaxSong);
			}

			mixedSong.recordDuration = recordTotalTime;

			// The raw record and song PCM files are renamed into the songs dir under the song's
			// uuid.
			File recordFile = new File(BaseSongStudio.RecordFilePath);
			recordFile.renameTo(new File(CommonUtil.getSongsDir() + mixedSong.uuid
					+ "_rec.pcm"));
			File songFile = new File(BaseSongStudio.songPcmFilePath);
			songFile.renameTo(new File(CommonUtil.getSongsDir() + mixedSong.uuid
					+ "_song.pcm"));
			
			// isHeShengZuoPing must take isHeSheng's value before isHeSheng is cleared, or that
			// value would be lost.
			mixedSong.isHeShengZuoPing = mixedSong.isHeSheng;
			mixedSong.isHeSheng = false;
			mixedSong.uid = mixedSong.uuid;
			mixedSong.initStatus();
			// Stores the toning delay chosen on this screen, which needs tongingPopupWindow;
			// onDestroy nulls it.
			mixedSong.delayTime = tongingPopupWindow.delayTime;
			// renameVideoifNeeded may return a new path. video is rebuilt so the size fields read
			// the final file.
			String newPath = Song.renameVideoifNeeded(filePath);
			File video = new File(filePath);
			if (newPath != null) {
				video.renameTo(new File(newPath));
				filePath = newPath;
				video = new File(newPath);
			}
			mixedSong.fileURL = filePath;
			mixedSong.mSaveSize = video.length();

			mixedSong.size = String.valueOf(new File(mixedSong.fileURL)
					.length());

			// The cover comes from the last CoverTask that succeeded.
			if (scrolFile != null) {

				File mCoverFis = new File(mCoverFisPath);
				scrolFile.renameTo(mCoverFis);
				mixedSong.uploadCoverImg = mCoverFis.getPath();
			}

			// makeTime is in seconds. fcts, set below, is in milliseconds and goes with grade and
			// bzid into scoreparams.
			mixedSong.makeTime = System.currentTimeMillis() / 1000;

			// 动画封面
			if (VideoUtils.isUseCoverAnimal() && video.isFile() && video.length() > 0) {
				// A WebP cover is built only when animated covers are on and the video file is
				// non-empty.
				String webp = getWebP(filePath);
				if (webp != null) {
					mixedSong.uploadCoverWebP = webp;
				}
			}

			mixedSong.isAddedVideo = isAddVideo;
			mixedSong.fcts = System.currentTimeMillis();
			mixedSong.scoreparams = UIUtils.encyptGrade(mixedSong.grade,
					mixedSong.bzid, mixedSong.fcts);
			mixedSong.aRecordRequire = ((RecordFragmentActivity) getActivity())
					.getaRecordRequire();
			// MV mode is reset for normal takes. Segment replacements take mSong's media and are
			// never marked as added video.
			if (replace_seg == null && mixedSong.editByMVMode == 1) {
				mixedSong.editByMVMode = 0;
				mixedSong.mvMode = "";
			}
			if (replace_seg != null) {
				mixedSong.media = mSong.media;
				mixedSong.isAddedVideo = false;
			}

			mixedSong.saveLocal();
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The event carries the toning delay that was saved and the constructor's sync time.
			// The dialog is cancelled before goShare moves on.
			Event event = new Event();
			event.uploadAudioDoJust(mixedSong.uuid, "" + mixedSong.delayTime,
					"" + mDelayTime);
			dialog.cancel();
			goShare();
			RecordRecoder.on_studio_save(getContext(), true, true);
			ULog.d(TAG, "end SaveTask:" + mixedSong);
		}
	}

	private long startSaveTime = 0;

	/**
	 * The synchronized check-and-set lets only the first finish start SaveTask. isSaved also makes
	 * later renameRecordFile calls skip saving and go straight to goShare.
	 */
	private void afterSave() {
		synchronized (this) {
			if (isSaved) {
				return;
			}
			isSaved = true;
		}

		SaveTask saveTask = new SaveTask();
		saveTask.execute();
	}

	/**
	 * Total record time, compared with millisecond positions in onTrackProgress; it is 0 until
	 * setTotalTime is called.
	 */
	private long recordTotalTime;

	/**
	 * Ties playback to the surface: the video starts once the surface exists, and outside saving
	 * both players stop when it goes away.
	 */
	private class SurfaceListener implements SurfaceHolder.Callback {

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			ULog.d(TAG, "surfaceCreated()");
			try {
				if (mLocalMediaPlayer != null && mSongStudio != null) {
					mLocalMediaPlayer.setPlayerSurfaceHolder(mSurfaceView
							.getHolder());
					if (mSongStudio != null
							&& mSongStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
						// The video starts, and the studio is previewed and paused at once, so
						// onTrackProgress's preview-pause branch starts the audio at the video
						// time plus the offset. Add-video takes set the studio volumes to 1 and 0
						// first.
						mLocalMediaPlayer.play();
						if(isAddVideo) {
							mSongStudio.setStudioVolume(1, 0);
						}
						mSongStudio.preview();
						mSongStudio.previewPause();
					}

					// A first cover is grabbed silently if none exists yet.
					if (scrolFile == null) {
						delayedSaveCover(false);
					}

				}
			} catch (Exception ex) {
			}
		}

		/**
		 * Detaches the surface. Outside saving both players are stopped, so the next
		 * surfaceCreated starts the preview again.
		 */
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
	}
}
