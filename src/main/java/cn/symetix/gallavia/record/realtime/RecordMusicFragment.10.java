package cn.symetix.gallavia.record.realtime;
import gallavia.cn.egl_test.GlVideoInput;
import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;
import cn.gallavia.songstudio.LocalRtmpClient;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTransform;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.umeng.analytics.MobclickAgent;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		TongingPopupWindow.ICallBack, RecordSongStatisticUtil.ICallBack {

    private Handler mHandler;
	private Handler mBackHander;
    
	protected boolean isVisible;

	private Runnable mUpdateTimeTask;

	private GlVideoInput glVideoInput;
	private EffectCameraInput input;
	private LocalVideoInput mVideoInput;
	private boolean show;
	private TongingPopupWindow tongingPopupWindow;
	private int showNum;
	private int i;

	private void pauseLyric() {
		if (mLyricView instanceof KalaOKLyricView) {
			((KalaOKLyricView) mLyricView).pause();
		} else {
			((LyricView) mLyricView).pause();
		}
	}

	private Runnable mUpdateAnimatorTask;
	
	/**
	 * Runs only in VideoInvite_VideoHe. An uncancelled current animator blocks the queue until it
	 * has begun and stopped running. Only then is the next one polled.
	 */
	private void PollAndPlayAnimator(){
		if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe) {
			return;
		}
		
		if (mCurrentAnimator != null && mCurrentAnimator.isCancel == false) {
			if (mCurrentAnimator.isBegin) {
				if (mCurrentAnimator.isRunning()) {
					return;
				}
			} else {
				// The delay clock starts on the first tick that sees this animator, where
				// mBeginTime is still 0, not when it was queued.
				if (mCurrentAnimator.mDelay > 0) {
					if (mCurrentAnimator.mBeginTime == 0) {
						mCurrentAnimator.mBeginTime = System.currentTimeMillis();
					}
					
					if (System.currentTimeMillis() - mCurrentAnimator.mBeginTime < mCurrentAnimator.mDelay) {
						return;
					}
				}
				
				// The start value is the split as it is at start time, so a delayed animator
				// continues from wherever the previous one left it.
				mCurrentAnimator.updateBegin(mCurrentSplit);
				mCurrentAnimator.start();
				return ;
			}
		}
		
		// On an empty queue this sets mCurrentAnimator to null, and the next tick polls again.
		SplitValueAnimator pollAnimator = mSplitAnimators.poll();
		
		mCurrentAnimator = pollAnimator;
		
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
	
	
	/**
	 * Restarts recording from 0. If the status already equals 5, it starts at once. Otherwise a
	 * listener starts it when the status reaches 5, and then the current session is stopped.
	 * resumeRecord(true) runs in both cases.
	 */
	private void callreRecord() {
		beginRecord();
		if (mSongStudio != null) {
			if(mSongStudio.status == 5){
				beginRecord();
				if(mRecordSongStatus.isVideo()){
					mSongStudio.startLocal(mSong.getRecordFileURL(), 0, 0);
				}else{
					mSongStudio.startRecord(mSong.getRecordFileURL(),0,0);
				}
				
			}else{
				// The listener is registered before the stop call so that a status change raised
				// while stopping reaches it.
				mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
					@Override
					public int onStatusChanged(int status) {
						ULog.d("RecordMusicFragment", "record finish OnFinishListener: status: " + status);
						if(status == 5) {
							ULog.d("RecordMusicFragment", "beginRecord 000");
							beginRecord();
							ULog.d("RecordMusicFragment", "beginRecord 001");
							if (mRecordSongStatus.isVideo()) {
								mSongStudio.startLocal(mSong.getRecordFileURL(), 0, 0);
							} else {
								mSongStudio.startRecord(mSong.getRecordFileURL(), 0, 0);
							}
							ULog.d("RecordMusicFragment", "beginRecord 002");
						}
						return 0;
					}
				});
				
				ULog.out("callreRecord.status="+mSongStudio.status+",need stop!!!");
				if(mRecordSongStatus.isVideo()){
					
					mSongStudio.stopLocal(false);
				}else{
					mSongStudio.stop();
				}
				ULog.d("RecordMusicFragment", "songstudio stop");
			}
			
			resumeRecord(true);

		}
	}



	
	/**
	 * Does nothing while the studio status equals 5. Otherwise mSongStudio must be non-null below.
	 */
	private void updateSchedule() {
		if (mSongStudio != null && mSongStudio.status == 5) {
			return;
		}

		// A total under 1000 ms is treated as not yet known, so the duration is read again on each
		// tick until it is.
		if (totalTime < 1000) {
			totalTime = duration = mSongStudio.duration();
			ULog.d("RecordMusicFragment", "totaltime = " + totalTime);
		}
		if (endTime > 0 && mSong.isHeSheng == false) {
			// OFFSET_TIME is only ever lowered here, never raised past startTime.
			if (startTime < KShareApplication.OFFSET_TIME) {
				KShareApplication.OFFSET_TIME = startTime;
			}
			// For example, endTime 60000, startTime 20000 and lyricSeekTime 2000 give 60000 -
			// 18000 - 500 = 41500 ms.
			totalTime = endTime - (startTime - mSong.lyricSeekTime) - 500;
		}

		long playedTime = mSongStudio.playedTime();

		// 为 0 时保留上一次的录制时间
		if (playedTime != 0)
			recordmillseconds = playedTime;
		// recordmillseconds is stored before this correction, so it keeps the uncorrected time.
		if (isBluetoothConnect()) {// 如果是蓝牙耳机修复两百毫秒
			playedTime -= 200;
		}
		// The Bluetooth correction can push small times below zero.
		if (playedTime < 0) {
			playedTime = 0;
		}

		// 跳过前奏
		if (needShowSkipHeadTimeLeft) {
			int tempcurrentTime = (int) (mSongStudio.getCurrentPlaybackTime());
			if (tempcurrentTime > (LyricManager.getInstance().getCurrentLyric().getTimeStart() - 500)) {// 歌曲播放超过进度条就去掉
				dismissJumpHeader();
			} else {
				int currentTime = tempcurrentTime;
				if (currentTime > LyricManager.getInstance().getCurrentLyric().getTimeStart()) {
					currentTime = 0;
				}
				// Whole seconds, truncated. A start of 12500 with the current time at 3000 shows
				// 9.
				int timeLeft = (int) ((LyricManager.getInstance().getCurrentLyric().getTimeStart() - currentTime) / 1000);
				String text = String.format(getResources().getString(R.string.skip_timeleft), timeLeft);
				tv_timeleft.setText(text);
			}
		}
		if (needSkipToEnd
				&& playedTime >= skipToEndTime) {// 跳转到指定时间
			showJumpFooter();

		}
		if (mVideoInput != null) {
			ULog.d("RecordMusicFragment", "video time: " + mVideoInput.getTime() + "; audio time: " + playedTime);
		}

		if (endTime > 0) {
			// 切片录制时，播放进度到达起始延迟后开始保存本地文件
			if (mSongStudio.isSlice && mSongStudio.hasCallSaveLocal == false && playedTime - mSongStudio.mStartDelay >= 0) {
				// The flag keeps the local file from being started more than once per slice.
				mSongStudio.hasCallSaveLocal = true;
				if (mSongStudio.mRtmpClient instanceof LocalRtmpClient) {
					((LocalRtmpClient) mSongStudio.mRtmpClient).startLocalFile();
				}
			}

			if (isAddVideo) {
				if (playedTime - mSong.lyricSeekTime < 0) {
					LyricController.getInstance().updateByTime(startTime, !isLowLatency);
				} else {
					LyricController.getInstance().updateByTime(startTime + playedTime - mSong.lyricSeekTime, !isLowLatency);
				}
				mTimerText.setText(UIUtil.getInstance().toTime(playedTime) + " / " + UIUtil.getInstance().toTime(duration));

			} else {

				// Before the offset is reached, the lyric is held at startTime and a countdown is
				// shown instead. For example, an offset of 5000 with 2300 played gives 2700 / 1000
				// + 1 = 3. The early return skips the timer update below.
				if (playedTime - KShareApplication.OFFSET_TIME < 0) {
					LyricController.getInstance().updateByTime(startTime, !isLowLatency);
					mTimerText.setText(UIUtil.getInstance().toTime(0) + "/" + UIUtil.getInstance().toTime(totalTime));
					if (mLyricView instanceof LyricView) {
						((LyricView) mLyricView).setOnstartDrawWordTime((int) ((KShareApplication.OFFSET_TIME - playedTime)/1000 + 1));
					} else {
						((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(
								(int) ((KShareApplication.OFFSET_TIME - playedTime)/1000 + 1));
					}
					return;
				} else {
					if (mLyricView instanceof LyricView) {
						
						((LyricView) mLyricView).setOnstartDrawWordTime(0);
					} else {
						((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(0);
					}
				}
				// Harmony songs also subtract lyricSeekTime from the lyric position.
				if (mSong.isHeSheng) {
					LyricController.getInstance().updateByTime(
							startTime + playedTime - (KShareApplication.OFFSET_TIME) - (mSong.lyricSeekTime),
							!isLowLatency);
				} else {
					LyricController.getInstance().updateByTime((startTime + playedTime - (KShareApplication.OFFSET_TIME)),
							!isLowLatency);
				}

				mTimerText.setText(UIUtil.getInstance().toTime(playedTime - (KShareApplication.OFFSET_TIME)) + "/" + UIUtil.getInstance().toTime(totalTime));
			}

			
		} else {
			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(0);
			} else {
				((LyricView) mLyricView).setOnstartDrawWordTime(0);
				((LyricView) mLyricView).setTotalTime(totalTime);
			}

			LyricController.getInstance().updateByTime(playedTime, !isLowLatency);
			mTimerText.setText(UIUtil.getInstance().toTime(playedTime) + "/" + UIUtil.getInstance().toTime(totalTime));

		}
	}
	public MixVideoTouchView mMixVideoTouchView;
	private TextView mTimerText;

	

	/**
	 * Posts only the message code to mHandler, which must already exist.
	 */
	public void handleMessage(final int arg1) {

		Message message = mHandler.obtainMessage();
		message.what = arg1;
		mHandler.sendMessage(message);
	}

	/**
	 * A null song is returned unchanged. In the harmony-video branch, song keeps its own media
	 * type.
	 */
	private Song changeSongStatus(Song song) {
		if (song != null && mRecordSongStatus != null) {
			song.is_hechang = mRecordSongStatus.isHechang();
			song.is_invite = mRecordSongStatus.isInvite();
			if (mRecordSongStatus == RecordSongStatus.VideoInvite_AudioHe) {
				song.setMediaType(WeiBo.MediaType.VideoHeMissVideo);
			} else if (mSong.getMediaType() == WeiBo.MediaType.Video && mSong.isHeSheng) {
				song.setMediaType(song.getMediaType());
			} else {
				song.setMediaType(mRecordSongStatus.isVideo() ? WeiBo.MediaType.Video : WeiBo.MediaType.Audio);
			}
		}
		return song;
	}

	/**
	 * Empty or unparsable JSON is ignored without any change. The transform is created once and
	 * reused.
	 */
	private void mixVideoChange(String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		JSONObject object;
		try {
			object = new JSONObject(json);
		} catch (Exception e) {
			return;
		}
		if (mixVideoTransform == null) {
			mixVideoTransform = new MixVideoTransform();
		}
		mixVideoTransform.parseFromJson(object);
		mMixVideoTouchView.setVisibility(View.VISIBLE);
		// Frames are drawn only when a GL video input is present. The redraw is posted to the UI
		// thread.
		if (glVideoInput != null) {
			mMixVideoTouchView.setFrames(mixVideoTransform.getAllFrames());
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMixVideoTouchView.enableShowFrames(true);
					mMixVideoTouchView.invalidate();
				}
			});
		}
	}

	private LyricRender mLyricView;

	private MixVideoTransform mixVideoTransform;

	public long endTime;

	public long startTime;

	private long totalTime;
	public boolean isReRecord;
	private boolean needSkipToEnd;// 是否跳转到指定时间
	/** 跳转到录歌时间 */
	private int skipToEndTime;
	private boolean needShowSkipHeadTimeLeft;
	public TextView tv_timeleft;

	public Song mReRecordSong;

	long duration, recordmillseconds;

	private float mCurrentSplit;

	private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators;
	private SplitValueAnimator mCurrentAnimator;

	public void showException(Activity activity, int i) {
		// Every call is counted, but the dialog is shown only once for the life of this fragment.
		showNum++;
		if (!show) {
			show = true;
			CameraUtil.showException(getActivity(), i, true);
		}
	}

	private VolumeChangeObserver volumeChangeObserver;

	@Override
	public void onInflate(Activity arg0, AttributeSet arg1, Bundle arg2) {
		super.onInflate(arg0, arg1, arg2);

	}

	@Override
	public void onAttach(Activity arg0) {
		super.onAttach(arg0);
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// These keys match the ones written in onSaveInstanceState.
		if (arg0 != null) {
			mSong = (Song) arg0.getSerializable("song");
			ULog.out("!!!mSong=" + mSong);
			if (arg0.containsKey("resong")) {
				mReRecordSong = (Song) arg0.getSerializable("resong");
			}
			isReRecord = arg0.getBoolean("isReRecord", false);

		}

		// Any earlier observer is unregistered first, so only one volume receiver is ever
		// registered.
		if (volumeChangeObserver != null) {
			volumeChangeObserver.unregisterVolumeReceiver();
			volumeChangeObserver = null;
		}
		volumeChangeObserver = new VolumeChangeObserver(getContext());
		volumeChangeObserver.setOnVolumeChangeListener(new VolumeChangeObserver.OnVolumeChangeListener() {
			@Override
			public void onVolumeChange(int volume) {
				ULog.d("RecordMusicFragment", "onVolumeChange: " + volume);
				if (tongingPopupWindow != null) {
					tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
				}
			}
		});

		volumeChangeObserver.registerVolumeReceiver();

	}

	@Override
	public void onViewCreated(View arg0, Bundle arg1) {
		super.onViewCreated(arg0, arg1);
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);

	}

	@Override
	public void onViewStateRestored(Bundle arg0) {
		super.onViewStateRestored(arg0);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("song", mSong);
		// "resong" is written only when non-null, which is why onCreate checks containsKey.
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
	public void onResume() {
		super.onResume();
		isVisible = true;
		if (input != null) {
			input.onResume();
		}

		if (mHandler != null) {
			// The callback is removed before posting so that repeated resumes never queue the
			// update task twice.
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 50);
		}

		if (mBackHander != null) {
			mBackHander.removeCallbacks(mUpdateAnimatorTask);
			mBackHander.postDelayed(mUpdateAnimatorTask, 100);
		}

		initHeadSetReceive();
		registerGiveUpReceive();
		
		if (mMixVideoTouchView != null) {
			mMixVideoTouchView.resetInvalidate();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageStart("录歌界面");
		ULog.d("RecordMusicFragment", "onPause");

		// Stops the periodic time and animator ticks, which onResume restarts.
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
		}

		if (mBackHander != null) {
			mBackHander.removeCallbacks(mUpdateAnimatorTask);
		}

		if (tongingPopupWindow != null) {
			tongingPopupWindow.dismissAudioProcess();
		}

		unregisterReceiver();
		unregisterGiveUpReceive();
		pauseRecord(true);
		
	}

}
/* End of RecordMusicFragment.java */
