package cn.symetix.gallavia.record.realtime;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import cn.gallavia.songstudio.LocalRtmpClient;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener,
		LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack,
		GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {

	/** 音乐长度 */
	protected long totalTime;
	/** 录制的结束时间 */
	public long endTime;
	/** 录制的开始时间 */
	public long startTime;
	
	private Set<Integer> others_score_line;
	public ReplaceSeg replace_seg;
	public LyricRender mLyricView;
	public TextView tv_timeleft;
	public TextView mTimerText;
	public DragLyricView recordmusic_lyricsview_lyric;

	private boolean needShowSkipHeadTimeLeft;
	private boolean needSkipToEnd;
	private int skipToEndTime;
	long duration;
	long recordmillseconds;
	
	private final Handler mHandler;

	private LocalVideoInput mVideoInput;

    private int i;

	public void handleMessage(int what) {
		// obtainMessage reuses a pooled message; only what is set.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	private Song changeSongStatus(Song songs) {
		// Null song or status returns the argument unchanged.
		if(songs != null && mRecordSongStatus != null) {
			songs.is_hechang = mRecordSongStatus.isHechang();
			songs.is_invite = mRecordSongStatus.isInvite();
			if(mRecordSongStatus == RecordSongStatus.VideoInvite_AudioHe) {
                songs.setMediaType(WeiBo.MediaType.VideoHeMissVideo);
            } else if(mSong.getMediaType() == WeiBo.MediaType.Video && mSong.isHeSheng) {
				songs.setMediaType(songs.getMediaType());
			} else {
				songs.setMediaType(isVideo() ? WeiBo.MediaType.Video : WeiBo.MediaType.Audio);
			}
		}
		return songs;
	}
			
	private void callreRecord() {
		
		beginRecord();
		
		if(mSongStudio != null) {
			if(mSongStudio.status == 5) {
				beginRecord();
				if(isVideo()) {
					mSongStudio.startLocal(mSong.getRecordFileURL(), 0, 0);
				} else {
					mSongStudio.startRecord(mSong.getRecordFileURL(), 0, 0);
				}
			} else {
				// Status is not 5 yet, so the listener is registered before stopping; recording
				// restarts from the callback once the status reaches 5.
				mSongStudio
				.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {

					@Override
					public int onStatusChanged(int status) {
						ULog.d("RecordMusicFragment",
								"record finish OnFinishListener: status: "
										+ status);
						if (status == 5) {
							ULog.d("RecordMusicFragment", "beginRecord 000");
							beginRecord();
							ULog.d("RecordMusicFragment", "beginRecord 001");

							if(isVideo()) {
								mSongStudio.startLocal(mSong.getRecordFileURL(), 0, 0);
							} else {
								mSongStudio.startRecord(mSong.getRecordFileURL(), 0, 0);
							}
							ULog.d("RecordMusicFragment", "beginRecord 002");
						}
						return 0;
					}
				});

				ULog.d("RecordMusicFragment", "callreRecord.status=" + mSongStudio.status+",need stop!!!");
				if(isVideo()) {
					mSongStudio.stopLocal(false);
				} else {
					mSongStudio.stop();
				}
				ULog.d("RecordMusicFragment", "songstudio stop");
			}
			resumeRecord(true);
		}
	}

	protected void updateSchedule() {
		if(mSongStudio != null && mSongStudio.status == 5){
			return;
		}
		// A total under 1000 ms counts as not yet known and is read from the studio.
		if(totalTime < 1000) {
			totalTime = duration = mSongStudio.duration();
			ULog.d("RecordMusicFragment", "totaltime = "+totalTime);
		}
		
		if(endTime > 0) {
			if(!mSong.isHeSheng) {
				// OFFSET_TIME is only ever lowered here, so it never exceeds startTime.
				if(startTime < KShareApplication.OFFSET_TIME) {
					KShareApplication.OFFSET_TIME = startTime;
				}
				// Recording length trims the lyric lead-in and 500 ms, e.g. endTime 180000,
				// startTime 30000, lyricSeekTime 10000 gives 180000 - 20000 - 500 = 159500.
				totalTime = endTime - (startTime - mSong.lyricSeekTime) - 500;
			}
		}
		
		/**
		 * 蓝牙连接时播放时间减去200ms
		 * */
		long playedTime = mSongStudio.playedTime();
		// A zero reading keeps the last nonzero played time rather than resetting it.
		recordmillseconds = playedTime == 0 ? recordmillseconds : playedTime;
		if(isBluetoothConnect()) {
			playedTime -= 200;
		}
		// Clamp after the Bluetooth shift so early readings never go negative.
		playedTime = playedTime < 0 ? 0 : playedTime;
		
		if(needShowSkipHeadTimeLeft) {
			int currentPosition = (int) mSongStudio.getCurrentPlaybackTime();
			// The skip-intro prompt is hidden once playback is within 500 ms of the first lyric.
			if(currentPosition > LyricManager.getInstance().getCurrentLyric().getTimeStart() - 500) {
				dismissJumpHeader();
			} else {
				currentPosition = currentPosition > LyricManager.getInstance().getCurrentLyric().getTimeStart() ? 0 : currentPosition ;
				// Whole seconds until the first lyric, truncated, e.g. lyric start 12500 and
				// position 3000 give 9.
				currentPosition = (int) ((LyricManager.getInstance().getCurrentLyric().getTimeStart() - currentPosition) / 1000);
				String timeleftStr = String.format(getResources().getString(R.string.skip_timeleft), currentPosition);
				tv_timeleft.setText(timeleftStr);
			}
		}
		
		if(needSkipToEnd && playedTime >= skipToEndTime) {
			showJumpFooter();
		}
		
		if(mVideoInput != null) {
			ULog.d("RecordMusicFragment", "video time: " + mVideoInput.getTime() + "; audio time: " + playedTime);
		}

		if(endTime > 0){
			if (mSongStudio.isSlice) {
				// In slice mode the local file is started once; hasCallSaveLocal stops repeat
				// starts on later ticks.
				if (!mSongStudio.hasCallSaveLocal && (playedTime - mSongStudio.mStartDelay >= 0)) {
					mSongStudio.hasCallSaveLocal = true;
					if (mSongStudio.mRtmpClient instanceof LocalRtmpClient) {
						((LocalRtmpClient) mSongStudio.mRtmpClient).startLocalFile();
					}
				}
			}

			if(isAddVideo) {
				/**
				 * 如果当前歌词的开始时间比伴奏开始时间早就不用计算偏移量了
				 * */
				if(playedTime - mSong.lyricSeekTime< 0) {
					LyricController.getInstance().updateByTime(startTime , !isLowLatency);
				} else {
					LyricController.getInstance().updateByTime(startTime + playedTime - mSong.lyricSeekTime, !isLowLatency);
				}
				if(mTimerText != null){
					mTimerText.setText(UIUtil.getInstance().toTime(playedTime) + " / " + UIUtil.getInstance().toTime(duration));
				}
				long timeleft = duration - playedTime;
				// The stop button is disabled only during the last 2000 ms, not after time runs
				// out.
				if(timeleft > 0 && timeleft <= 2000) {
					View stopBtn = container.findViewById(R.id.record_btn_stop);
					if(stopBtn != null) {
						stopBtn.setEnabled(false);
					}
				}
			} else {
				// Before OFFSET_TIME is reached the lyric holds at startTime and a countdown is
				// drawn, e.g. offset 5000 and played 3200 give 1 + 1 = 2.
				if(playedTime - KShareApplication.OFFSET_TIME < 0) {
					LyricController.getInstance().updateByTime(startTime , !isLowLatency);
					if(mTimerText != null){
						mTimerText.setText(UIUtil.getInstance().toTime(0) + "/" + UIUtil.getInstance().toTime(totalTime));
					}
					
					if(mLyricView != null) {
						// Any lyric view that is not a LyricView is cast to KalaOKLyricView, so
						// mLyricView must be one of the two.
						if(mLyricView instanceof LyricView) {
							((LyricView)mLyricView).setOnstartDrawWordTime((int)((KShareApplication.OFFSET_TIME - playedTime) / 1000 + 1));
						} else {
							((KalaOKLyricView)mLyricView).setOnstartDrawWordTime((int)((KShareApplication.OFFSET_TIME - playedTime) / 1000 + 1));
						}
					}
				} else {
					if (mLyricView != null) {
						if (mLyricView instanceof LyricView) {
							((LyricView) mLyricView).setOnstartDrawWordTime(0);
						} else {
							((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(0);
						}
					}
					
					// Duet recordings also subtract lyricSeekTime from the lyric position.
					if(mSong.isHeSheng) {
						LyricController.getInstance().updateByTime(startTime + playedTime - KShareApplication.OFFSET_TIME - mSong.lyricSeekTime, !isLowLatency);
					} else {
						LyricController.getInstance().updateByTime(startTime + playedTime - KShareApplication.OFFSET_TIME, !isLowLatency);
					}
					
					if(mTimerText != null){
						mTimerText.setText(UIUtil.getInstance().toTime(playedTime - KShareApplication.OFFSET_TIME) + "/" + UIUtil.getInstance().toTime(totalTime));
					}
					
					long timeleft = totalTime - (playedTime - KShareApplication.OFFSET_TIME);
					if(timeleft > 0 && timeleft <= 2000) {
						View stopBtn = container.findViewById(R.id.record_btn_stop);
						if(stopBtn != null) {
							stopBtn.setEnabled(false);
						}
					}
				}
			}
		} else {
			if(mLyricView != null) {
				if(mLyricView instanceof KalaOKLyricView) {
					((KalaOKLyricView)mLyricView).setOnstartDrawWordTime(0);
				} else {
					((LyricView)mLyricView).setOnstartDrawWordTime(0);
					((LyricView)mLyricView).setTotalTime(totalTime);
				}
				LyricController.getInstance().updateByTime(playedTime, !isLowLatency);
			}
			if(mTimerText != null){
				mTimerText.setText(UIUtil.getInstance().toTime(playedTime) + "/" + UIUtil.getInstance().toTime(totalTime));
			}
			
			long timeleft = totalTime - playedTime;
			if(timeleft > 0 && timeleft <= 2000) {
				View stopBtn = container.findViewById(R.id.record_btn_stop);
				if(stopBtn != null) {
					stopBtn.setEnabled(false);
				}
			}
		}
	}

	public void initOthersScore() {
		if(others_score_line == null && replace_seg != null) {
			// The set is only built for invites without an accompaniment song; otherwise it stays
			// null and this check runs again on the next call.
			others_score_line = (!mSong.isHasSong && mSong.is_invite) ? new HashSet<Integer>() : null;
			if(others_score_line != null) {
				try{
					List<Sentence> sentences = recordmusic_lyricsview_lyric.getAllSentence();
					for(int i = 0; i < sentences.size(); i++) {
						// The set records sentence indices, not sentence times, for left-position
						// lines.
						if(sentences.get(i).getPosition() == Sentence.Position.LEFT) others_score_line.add(i);
					}
				}catch(Exception e){
					ULog.e("RecordMusicFragment", e);
				}
			}
		}
	}
}
