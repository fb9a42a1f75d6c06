package cn.symetix.gallavia.record;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.room.MyCameraPreviewInput;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.BaseSongStudio;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import project.android.imageprocessing.filter.processing.CropFilter;

@SuppressLint({ "ValidFragment", "NewApi" })
public class RecordMusicFragmentNoEffect extends Fragment implements
		View.OnClickListener, KalaOKLyricView.SeekToCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private LyricRender mLyricView;
	private Handler mHandler;
	private Song mSong;
	private Song mEigenFile;
	private ViewGroup container;

	private TextView mTimerText;
	private ImageView countDownView;


	private long totalTime,startRecordTime;
	public boolean isAddVideo;
	public int startLine, endLine;
	public long startTime, endTime;
	private boolean show, switchPress, isLoop, isHeadPhone, countDowning;
	private FilterUtil.FilterClass lastfilter;
	protected boolean isVisible;
	private TongingPopupWindow tongingPopupWindow;
	private AudioEigen mAudioEigen;

	private CropFilter cFilter;
	private MyCameraPreviewInput input;
	private LocalVideoInput mVideoInput;
	public BaseSongStudio mSongStudio;
	private Runnable mUpdateTimeTask, mUpdateAnimatorTask;
	private Handler mBackHander;

	private boolean mUseFaceShape;
	private String mLastFaceId;

	private RecordSongStatus mRecordSongStatus;
	private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators;
	private SplitValueAnimator mCurrentAnimator;


	public void FaceChange(ChangeFaceList.Content.Result.Face.Zip item) {
		((RecordFragmentActivity) getActivity()).zip = item;
		if (item != null && !TextUtils.isEmpty(item.icon)) {
			ImageLoaderUtil.getInstance()
			.displayImage(
					item.icon,
					(ImageView) container
							.findViewById(R.id.record_btn_changeface),
					ImageUtil.getDefaultChangeFaceItemOption());
			mSong.isUseFace = item.id;
		} else {
			((ImageView) container.findViewById(R.id.record_btn_changeface))
					.setImageResource(R.drawable.luzhi_change_face_icon);
			// The face id is cleared only before the studio exists.
			if (mSongStudio == null)
				mSong.isUseFace = "";
		}
		File faceDataFile = null;
		if (item != null) {
			faceDataFile = new File(String.format("%s/%s",
					CommonUtil.getChangeFaceDir(), "Star"),
					String.format("%s.zip", item.id));
		}
		if (item != null && faceDataFile != null) {
			// Selecting the same face again does not start a second ChangeFaceTask.
			if (!TextUtils.isEmpty(item.id) && !item.id.equals(mLastFaceId)) {
					mLastFaceId = item.id;
					showHeadsetTip("使用中", 3000);
					new ChangeFaceTask(faceDataFile.getPath(), item.id,
							item.md5).execute();
				}
		} else {
			// With no face selected, the last filter is restored and the remembered id is cleared,
			// so choosing the same face again reapplies it.
			mUseFaceShape = true;
				changeTarget(lastfilter);
				mLastFaceId = null;
		}
	}

	public void switchCamera() {
		// Guards against a second switch starting while one is in progress. Failures are ignored,
		// and the flag is always reset afterwards.
		if (!switchPress) {
			switchPress = true;
			try {
				if (input != null) {
					input.switchCamera();
					cFilter.resetCurRotation();
					changeTarget(lastfilter);
					// Stores the camera now in use under "camera_id".
					PreferencesUtils.savePrefInt(getActivity(), "camera_id",
							input.getmCurrentCameraId());
				}
			} catch (Exception e) {
				  
			}
			switchPress = false;
		}
	}

	private MediaPlayer mediaPlayer;

	long duration;

	private void initTotalTime() {

		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(mSong.fileURL);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
            public void onPrepared(MediaPlayer mp) {
				// Records the song length and then releases this player, which exists only to read
				// the duration.
				totalTime = duration = mp.getDuration();
				ULog.d("RecordMusicFragment", "totaltime onPrepared: " + totalTime);
				try{
					mediaPlayer.release();
				}catch(Exception e){
					   
				}
				mediaPlayer = null;
			}
		});
	}

	private void timerBeginRecord(final boolean isResume, final int T) {
		cleanAnimator(true);
		countDowning = true;
		countDownView.setVisibility(View.VISIBLE);
		ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1, 0)
		.setDuration(500).start();
		ObjectAnimator.ofFloat(countDownView, "scaleX", 1, 1.2f, 0)
		.setDuration(500).start();
		ObjectAnimator.ofFloat(countDownView, "scaleY", 1, 1.2f, 0)
		.setDuration(500).start();
		// Only 5 starts on the five image. Any other T starts on the three image.
		if (T == 5) {
			countDownView.setImageResource(R.drawable.bg_record_five);
		} else {
			countDownView.setImageResource(R.drawable.bg_record_three);
		}

		// Fires once a second and counts down from T. The last tick, when the counter reaches 0,
		// starts or resumes recording.
		mHandler.postDelayed(new Runnable() {
			private int time = T;

			@Override
			public void run() {
				time--;
				if (time == 4) {
					countDownView
					.setImageResource(R.drawable.bg_record_four);
					mHandler.postDelayed(this, 1000);
				} else if (time == 3) {
					countDownView
					.setImageResource(R.drawable.bg_record_three);
					mHandler.postDelayed(this, 1000);
				} else if (time == 2) {
					countDownView.setImageResource(R.drawable.bg_record_two);
					mHandler.postDelayed(this, 1000);
				} else if (time == 1) {
					countDownView.setImageResource(R.drawable.bg_record_one);
					mHandler.postDelayed(this, 1000);
				} else {
					countDowning = false;
					// The fragment may have been detached or paused during the countdown, so
					// nothing starts in that case.
					if (getActivity() == null || getActivity().isFinishing())
						return;
					countDownView.setVisibility(View.GONE);
					mHandler.removeCallbacks(this);
					if (!isVisible) {
						return;
					} else {
						if (isResume) {
							resumeSongStudio();
							resumeRecordUI();
						} else {
								startRecordTime=System.currentTimeMillis();
								setSlice(startLine, endLine);
								callreRecord();
						}
					}
				}
				ObjectAnimator.ofFloat(countDownView, "alpha",
						new float[] { 0.9f, 1f, 0 }).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownView, "scaleX",
						new float[] { 1f, 1.2f, 0 }).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownView, "scaleY",
						new float[] { 1f, 1.2f, 0 }).setDuration(500).start();
			}
		}, 1000);
	}

	public void setSlice(int startLine, int endLine) {
		if (isAddVideo)
			return;

		try {
			if (startLine >= 0 && endLine >= 0
					&& LyricManager.getInstance().getCurrentLyric() != null) {
				List<LyricHelper.LyricSentence> list = mLyricView
						.getAllRealSentences();
				// Every index used below must be below the list size, and the slice is set only
				// when the list reaches endLine.
				if (list != null && list.size() > endLine) {
					startTime = list.get(startLine).getTimestamp();
					if (list.get(endLine).getLastWord() == null) {
						endTime = list.get(endLine).getTimestamp();
					} else
						endTime = list.get(endLine).getLastWord()
								.getTimeBegin();

					// The lead-in before the first sung line is 6000 ms, shortened to startTime
					// when the line starts earlier. For example, startTime 4000 gives an offset of
					// 4000 and a slice from 0.0 s, while startTime 20000 gives 6000 and a slice
					// from 14.0 s.
					KShareApplication.OFFSET_TIME = 6000;
					if (startTime < KShareApplication.OFFSET_TIME) {
						KShareApplication.OFFSET_TIME = startTime;
					} else {
						KShareApplication.OFFSET_TIME = 6000;
					}

					// LYRIC_SEEK_TIME is capped at the offset, so the start delay below is never
					// negative.
					if (KShareApplication.LYRIC_SEEK_TIME > KShareApplication.OFFSET_TIME)
						KShareApplication.LYRIC_SEEK_TIME = KShareApplication.OFFSET_TIME;

					// The tail after the last line is the gap to the next line, or to the song end
					// for the final line, clamped to 0..3000 ms. For example, next line at 95000
					// and endTime 90000 gives 3000.
					long addEndTime;
					if (endLine + 1 < list.size()) {
						addEndTime = list.get(endLine + 1).getTimestamp()
								- endTime;
					} else {
						addEndTime = duration - endTime;
					}
					if (addEndTime > 3000)
						addEndTime = 3000;

					if(addEndTime<0) {
						addEndTime = 0;
					}
					endTime = endTime + addEndTime;
					// The slice end gets a further 500 ms beyond the clamped tail.
					mSongStudio.setSlice(
							true,
							(startTime - KShareApplication.OFFSET_TIME) / 1000.0f,
							(endTime + 500) / 1000.0f);

					ULog.d("endTime", "endTime = " + endTime);

					mSongStudio
							.setStartDelay(KShareApplication.OFFSET_TIME
									- KShareApplication.LYRIC_SEEK_TIME);

					if (mLyricView instanceof KalaOKLyricView) {
						((KalaOKLyricView) mLyricView).resetLyci(startLine,
								endLine);
					} else {
						((LyricView) mLyricView).resetLyci(startLine, endLine);
					}

				}
			} else {
				// A negative line index, or no current lyric, turns slicing off.
				mSongStudio.setSlice(false, startTime, endTime);
			}
		} catch (Exception e) {}
	}


	protected String lyricContent;

	private void initLyricData() {
		String lyricURL = "";
		if (mSong == null) {
			Song s = new Song();
			s.lyric_path = "http://lyric.example/lrcx/150/250/39550.lrcx";

			lyricURL = s.lyric_path;
		} else {

			lyricURL = mSong.lyric_path;
		}

		initEigenFile(mSong);

		// Lyric text already held is used directly, and it is fetched only when empty.
		if (!TextUtils.isEmpty(lyricContent)) {
			LyricManager.getInstance()
			.setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl);
			bindLyricRender();
			mSong.lyricContent = lyricContent;
		} else {
			getLyricByApi(lyricURL);
		}

		ULog.d("RecordMusicFragment", "mEigenFile: " + mEigenFile.eigenFileUrl);

		// The eigen data is loaded only when its path names an existing file.
		if (!TextUtils.isEmpty(mEigenFile.eigenFileUrl)) {
			File file = new File(mEigenFile.eigenFileUrl);
			if (file.exists()) {
				mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
			}
		}
	}

	private OnKHttpRequestListener mLyricListener;

	private void getLyricByApi(String lyricAPI) {

		// An empty or null lyric URL is reported as an error instead of being requested.
		if(!"".equals(lyricAPI) && lyricAPI!=null ){
			ULog.d("RecordMusicFragment", "getLyricAPI: " + lyricAPI);
			KShareUtil.runAsyncTask(lyricAPI, mLyricListener ,
					CommonUtil.getSongLyricPath());
		}else{
			ULog.d("RecordMusicFragment", "歌词url为空");
			setError("爱唱");
		}
	}

	
	private void beginRecord() {
		mSongStudio.onValueChanged("headphone", isHeadPhone);

		mSongStudio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {
			@Override
			public void onFinished(BaseSongStudio st) {

				ULog.d("RecordMusicFragment", "record finish OnFinishListener + status: " + st.status);

				// The studio finished on its own while still recording. In loop mode it restarts
				// with a 3-second countdown, otherwise it saves.
				if (st.status == BaseSongStudio.SongStudioStatus.Recording) {
					((BaseSongStudio) mSongStudio).savingQuitCount = 3;
					if (isLoop) {
						startRecord(3);
					} else {
						saveRecord();
					}

				} else {
					if (mSongStudio != null) {
						// Waits up to two seconds for a buffer write in progress before saving the
						// buffer.
						if (mSongStudio.isWritingByteBuffer()) {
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
						mSongStudio.saveBuffer();
					}
				}
			}
		});

		playLyric();

		// Both tasks are removed before being posted again, so repeated calls never leave two
		// copies running.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mBackHander.removeCallbacks(mUpdateAnimatorTask);

		mHandler.postDelayed(mUpdateTimeTask, 50);
		mBackHander.postDelayed(mUpdateAnimatorTask, 100);

	    if (mVideoInput != null) {
			mVideoInput.startWhenReady();
		}
	}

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
	 * 录歌时中间部分采用动画形式依次显示
	 */
	@SuppressLint("NewApi")
	private void PollAndPlayAnimator() {
		// Split animators are played only in this status.
		if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe) {
			return;
		}

		// Takes the next animator once the current one is missing, cancelled, or has finished
		// running.
		if (mCurrentAnimator == null || mCurrentAnimator.isCancel) {
			mCurrentAnimator = mSplitAnimators.poll();
		} else {
			if (mCurrentAnimator.isBegin) {
				// 动画正在进行时
				if (mCurrentAnimator.isRunning()) {
					return;
				}
				mCurrentAnimator = mSplitAnimators.poll();
			} else {
				if (mCurrentAnimator.mDelay > 0) {
					// The delay is counted from the first poll that sees the animator, not from
					// when it was queued.
					if (mCurrentAnimator.mBeginTime == 0) {
						mCurrentAnimator.mBeginTime = System
								.currentTimeMillis();
					}
					if ((System.currentTimeMillis() - mCurrentAnimator.mBeginTime) < mCurrentAnimator.mDelay) {
						return;
					}
				}
				mCurrentAnimator.start();
				return;
			}
		}

		if (mCurrentAnimator != null) {
			if (mCurrentAnimator.mDelay > 0) {
				if (mCurrentAnimator.mBeginTime == 0) {
					mCurrentAnimator.mBeginTime = System.currentTimeMillis();
				}

				if ((System.currentTimeMillis() - mCurrentAnimator.mBeginTime) < mCurrentAnimator.mDelay) {
					return;
				}
			}

			mCurrentAnimator.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("录歌界面");

		ULog.d("RecordMusicFragment", "onPause");

		// Cleared first so that a countdown ending after the pause does not start recording.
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

	private void callreRecord() {
		if (mSongStudio != null) {
			if (tongingPopupWindow != null) {
				// The finish listener is detached before retry, and beginRecord installs a new
				// one.
				mSongStudio.setOnFinishListener(null);
				mSongStudio.retry();
				tongingPopupWindow.resetEffectParam();
			}

			beginRecord();
			resumeRecord(true);
		}
	}

	// If totalTime is below one second, the prepared duration was not usable, so the studio's
	// duration is read instead.
	private void updateSchedule() {
		if (totalTime < 1000) {
			totalTime = duration = mSongStudio.getDuration();
			ULog.d("RecordMusicFragment", "totaltime = " + totalTime);
		}
		// For a slice, the shown total is the slice length, not the song length.
		if (endTime > 0) {
			if (startTime < KShareApplication.OFFSET_TIME) {
				KShareApplication.OFFSET_TIME = startTime;
			}
			totalTime = endTime - startTime;
		}

		long miliseconds = mSongStudio.getCurrentPlaybackTime();

		if (endTime > 0) {
			if (isAddVideo) {
				if (miliseconds-KShareApplication.LYRIC_SEEK_TIME < 0) {
					LyricController.getInstance().updateByTime(startTime);
				} else {
					LyricController.getInstance().updateByTime(
							startTime + miliseconds - KShareApplication.LYRIC_SEEK_TIME);
				}
				mTimerText.setText(UIUtil.getInstance().toTime(miliseconds)
						+ "/" + UIUtil.getInstance().toTime(totalTime));
			} else {
				// Playback inside the lead-in holds the lyric at the first line and shows a
				// whole-second countdown. For example, an offset of 6000 at 2500 ms shows
				// (6000-2500)/1000+1 = 4.
				if (miliseconds - KShareApplication.OFFSET_TIME < 0) {
					LyricController.getInstance().updateByTime(startTime);
					mTimerText
					.setText(UIUtil.getInstance().toTime(0)
							+ "/"
							+ UIUtil.getInstance().toTime(
									totalTime));

					if (mLyricView instanceof LyricView) {
						((LyricView) mLyricView)
						.setOnstartDrawWordTime((int) ((KShareApplication.OFFSET_TIME - miliseconds) / 1000 + 1));
					} else {
						((KalaOKLyricView) mLyricView)
						.setOnstartDrawWordTime((int) ((KShareApplication.OFFSET_TIME - miliseconds) / 1000 + 1));
					}

				} else {
					if (mLyricView instanceof LyricView) {
						((LyricView) mLyricView).setOnstartDrawWordTime(0);
					} else {
						((KalaOKLyricView) mLyricView)
						.setOnstartDrawWordTime(0);
					}
					// After the lead-in, lyric time is the slice start plus the playback time past
					// the offset.
					LyricController
					.getInstance()
					.updateByTime(
							startTime
							+ miliseconds
							- KShareApplication.OFFSET_TIME);
					mTimerText
					.setText(UIUtil.getInstance().toTime(
							miliseconds
							- KShareApplication.OFFSET_TIME)
							+ "/"
							+ UIUtil.getInstance()
							.toTime(totalTime));
				}
			}
		} else {
			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(0);
			} else {
				((LyricView) mLyricView).setOnstartDrawWordTime(0);
			}
			LyricController.getInstance().updateByTime(miliseconds);
			mTimerText.setText(UIUtil.getInstance().toTime(miliseconds) + "/"
					+ UIUtil.getInstance().toTime(totalTime));
		}
	}

	public void handleMessage(int what) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		mHandler.sendMessage(message);
	}


	private Song changeSongStatus(Song song) {
		if (song == null || mRecordSongStatus == null) {
			return song;
		}

		song.is_hechang = mRecordSongStatus.isHechang();
		song.is_invite = mRecordSongStatus.isInvite();
		song.setMediaType(mRecordSongStatus.isVideo() ? WeiBo.MediaType.Video
				: WeiBo.MediaType.Audio);
		return song;
	}

	private int showNum;

	public void showException(Activity context, int error) {

		showNum++;
		// Only the first exception is shown, while showNum counts every call.
		if (!show) {
			show = true;
			CameraUtil.showException(getActivity(), error, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("录歌界面");
		ULog.d("RecordFragmentActivity", "fragment onResume");

		// Set before the update tasks are reposted so a pending countdown may start recording.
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
		ULog.d("RecordFragmentActivity", "fragment onResume end");
	}

}
