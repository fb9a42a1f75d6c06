/*
 * Drives one Android MediaPlayer for a local file path and reports playback events to a
 * PlayerEngineListener. play() needs a listener whose onTrackStart() returns true. It builds the
 * player through build(), rebuilding it whenever the path changes, and prepares it synchronously.
 * If the player is still marked as preparing, the start is deferred to onPrepared; otherwise it
 * starts the player and posts a 50 ms progress task on the handler. cleanUp() releases the player
 * and nulls the field, and stop(), the error listener and build's failure path all end there.
 */
package cn.symetix.gallavia.record;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;

import cn.symetix.gallavia.player.PlayerEngineListener;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.ULog;

import java.io.IOException;

public class LocalMediaPlayer {
	protected static final String TAG = "PlayerEngineImpl";
	private static final long TIME_UPDATE = 50L; // 50ms

	private static final int ACCEPTABLE_FAIL_NUMBER = 2;
	private static final long FAIL_TIME_FRAME = 1000; // 1s
	private PlayerEngineListener mPlayerEngineListener;
	private InternalMediaPlayer mCurrentMediaPlayer;
	/**
	 * Reports the current position to the listener every TIME_UPDATE ms by reposting itself, but
	 * only while a listener is set. An exception thrown before the repost is logged and ends the
	 * loop.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			try {
				if (mPlayerEngineListener != null) {
					if (mCurrentMediaPlayer != null) {
						mPlayerEngineListener.onTrackProgress((int) (mCurrentMediaPlayer.getCurrentPosition()));
					}
					if (mHandler != null) {
						mHandler.postDelayed(this, TIME_UPDATE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * -1 means no volume was chosen. build() applies any other value to both channels, so a later
	 * setVolume() only affects players built after it.
	 */
	private float volume = -1f;
	/**
	 * Start of the current one-second failure window and the number of what == -1 errors counted
	 * inside it; only the error listener reads or writes these.
	 */
	private long mLastFailTime = 0;
	private long mTimesFailed = 0;
	private Handler mHandler = new Handler();
	/**
	 * Cached duration in ms. build() resets it to 0, onPrepared fills it when a deferred start
	 * runs, and getDuration() fills it lazily.
	 */
	private int duration;

	public InternalMediaPlayer getCurrentMediaPlayer() {
		return mCurrentMediaPlayer;
	}

	/**
	 * While preparing there is nothing to pause yet, so only the pending start is cancelled.
	 * Otherwise the player is paused, and the listener told, only if it is actually playing.
	 */
	public void pause() {
		InternalMediaPlayer player = mCurrentMediaPlayer;
		if (player != null) {
			if (player.preparing) {
				player.playAfterPrepare = false;
			} else if (mCurrentMediaPlayer.isPlaying()) {
				mCurrentMediaPlayer.pause();
				if (mPlayerEngineListener != null)
					mPlayerEngineListener.onTrackPause();
			}

		}
	}

	/**
	 * Only stored here; the current player keeps its volume until it is rebuilt.
	 */
	public void setVolume(float volume) {
		this.volume = volume;
	}

	public void skipTo(int millis) {
	}

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void play() {
		String path = getPath();
		if (mPlayerEngineListener == null) {
			return;
		}
		// onTrackStart() works as a veto: returning false stops play() before any player is built
		// or started.
		if (!mPlayerEngineListener.onTrackStart()) {
			return;
		}
		if (path != null) {
			if (mCurrentMediaPlayer == null) {
				mCurrentMediaPlayer = build(path);
			}

			// A different path releases the old player first so two players never coexist, then
			// builds a fresh one. A failed build leaves the field null and the next check returns.
			if (mCurrentMediaPlayer != null && !path.equals(mCurrentMediaPlayer.playPath)) {
				cleanUp();
				mCurrentMediaPlayer = build(path);
			}

			if (mCurrentMediaPlayer == null)
				return;

			// A player still preparing only gets flagged; onPrepared later calls play() again,
			// which then takes the start branch.
			if (mCurrentMediaPlayer.preparing == true) {
				mCurrentMediaPlayer.playAfterPrepare = true;
			} else if (mCurrentMediaPlayer != null && !mCurrentMediaPlayer.isPlaying()) {
				KShareApplication.getInstance();

				// Removing before posting keeps at most one progress task queued, even if play()
				// is called repeatedly.
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.postDelayed(mUpdateTimeTask, TIME_UPDATE);
				mCurrentMediaPlayer.start();
			}
		}
	}

	/**
	 * Release comes before onTrackStop, so the listener already sees isStop() == true. The
	 * progress task is cancelled as well.
	 */
	public void stop() {
		cleanUp();
		if (mPlayerEngineListener != null)
			mPlayerEngineListener.onTrackStop();

		if (mHandler != null)
			mHandler.removeCallbacks(mUpdateTimeTask);

		ULog.d(TAG, "play stop");
	}

	private void cleanUp() {
		 // stop() throws IllegalStateException in states where stopping is not allowed; that is
		 // ignored so release() in finally still runs and the field is always nulled.
		 if (mCurrentMediaPlayer != null) {
		 try {
		 mCurrentMediaPlayer.stop();
		 } catch (IllegalStateException e) {
		
		 } finally {
		 mCurrentMediaPlayer.release();
		 mCurrentMediaPlayer = null;
		 }
		 }
	}

	/**
	 * MediaPlayer that remembers its source path and two flags: preparing is set just before
	 * prepare() and cleared in onPrepared, and playAfterPrepare holds a start requested in the
	 * meantime.
	 */
	class InternalMediaPlayer extends MediaPlayer {
		public String playPath;

		public boolean preparing = false;
		/** 准备好之后播放 **/
		public boolean playAfterPrepare = false;

		private InternalMediaPlayer() {
		}
	}
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Returns a prepared player or null. On null the listener has already received
	 * onTrackStreamError and stop() has run, so any current player is released too. prepare() is
	 * synchronous and blocks the calling thread.
	 */
	private InternalMediaPlayer build(String path) {
		duration = 0;
		final InternalMediaPlayer mp = new InternalMediaPlayer();
		if (path == null || path.length() == 0) {
			mp.release();
			if (mPlayerEngineListener != null)
				mPlayerEngineListener.onTrackStreamError();
			stop();
			return null;
		}
		try {
			mp.setDataSource(path);
			mp.playPath = path;

			if (volume != -1)
				mp.setVolume(volume, volume);
			// Completion only notifies the listener; the finished player is kept, so isStop()
			// stays false until stop() is called.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mPlayerEngineListener != null)
						mPlayerEngineListener.onTrackStop();
				}

			});
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					mp.preparing = false;

					ULog.d(TAG, "onPrepared: " + player.isPlaying() + "; mp.progress:" + player.getCurrentPosition()
							+ "; playafterprepare: " + mp.playAfterPrepare);

					// Only a start requested during preparation is carried out here; preparation
					// by itself starts nothing.
					if (mp.playAfterPrepare) {
						mp.playAfterPrepare = false;
						duration=player.getDuration();
						ULog.d(TAG, "begin player");
						play();
						if (mPlayerEngineListener != null) {
							mPlayerEngineListener.onTrackPlay();
						}
						ULog.d(TAG, "begin player end");
					}
				}
			});
			mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					ULog.d(TAG, "onInfo: " + what + "; extra: " + extra);
					// Returning false tells MediaPlayer the info event was not handled.
					return false;
				}
			});
			mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					ULog.d(TAG, "onSeekComplete");
					if (mPlayerEngineListener != null)
						mPlayerEngineListener.onSeekComplete(mp);
				}

			});
			mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					ULog.d(TAG, "width x height = " + width + " x " + height);
				}
			});
			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					ULog.d(TAG, "onBufferingUpdateListener");
					if (mPlayerEngineListener != null)
						mPlayerEngineListener.onTrackBuffering(percent);
				}
			});

			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					ULog.d(TAG, "PlayerEngineImpl fail, what (" + what + ") extra (" + extra + ")");

					if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
						if (mPlayerEngineListener != null)
							mPlayerEngineListener.onTrackStreamError();
						stop();
						return true;
					} else if (what == -1) {
						long time = System.currentTimeMillis();

						if ((time - mLastFailTime) > FAIL_TIME_FRAME) {
							mTimesFailed = 1;
							mLastFailTime = time;
							ULog.d(TAG, "PlayerEngineImpl " + mTimesFailed + " fail within FAIL_TIME_FRAME");
						} else {
							mTimesFailed++;
							if (mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
								ULog.d(TAG, "PlayerEngineImpl too many fails, aborting playback");
								if (mPlayerEngineListener != null)
									mPlayerEngineListener.onTrackStreamError();
								stop();
								return true;
							}
						}
					}
					// Returning false lets MediaPlayer go on to call the completion listener,
					// which reports onTrackStop.
					return false;
				}
			});
			ULog.d(TAG, "Player [buffering] " + path);
			mp.preparing = true;
			mp.prepare();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (mSurfaceHolder != null)
				mp.setDisplay(mSurfaceHolder);
			// The listener is told of the track change only after preparation has succeeded.
			if (mPlayerEngineListener != null)
				mPlayerEngineListener.onTrackChanged(null);
			return mp;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any setup exception ends here; the listener gets a stream error and play() sees null
		// and returns without starting.
		mp.release();
		if (mPlayerEngineListener != null)
			mPlayerEngineListener.onTrackStreamError();
		stop();
		return null;
	}

	/**
	 * Reports false while there is no player or it is still preparing, and also when the query
	 * throws.
	 */
	public boolean isPlaying() {
		try {
			if (mCurrentMediaPlayer == null)
				return false;
			if (mCurrentMediaPlayer.preparing) {
				return false;
			} else {
				return mCurrentMediaPlayer.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True only when no player object exists; a paused or completed player counts as not stopped.
	 */
	public boolean isStop() {
		return mCurrentMediaPlayer == null;
	}

	public void setListener(PlayerEngineListener l) {
		this.mPlayerEngineListener = l;
	}

	/**
	 * Seeks relative to the current position in ms; any exception is logged and ignored.
	 */
	public void forward(int millis) {
		try {
			mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition() + millis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rewind(int millis) {
		try {
			mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition() - millis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Silently does nothing when there is no player or it is still preparing.
	 */
	public void seekToPosition(int position) {
		try {
			if (mCurrentMediaPlayer != null && !mCurrentMediaPlayer.preparing) {
				mCurrentMediaPlayer.seekTo(position);
			} else {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0 marks an unknown value, so a media file reporting 0 is queried again on every call.
	 */
	public int getDuration() {
		if (duration == 0) {
			if (mCurrentMediaPlayer != null) {
				duration = mCurrentMediaPlayer.getDuration();
			}
		}
		return duration;
	}

	public int getCurrentPosition() {
		if (mCurrentMediaPlayer != null) {
			return mCurrentMediaPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	public void setPlayerSurfaceHolder(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	/**
	 * Returns the frame closest to the playing position, or null. Metadata duration is in ms and
	 * becomes µs (×1000), then is scaled by position/duration. Example: 10000 ms metadata,
	 * position 2500 of 10000 gives 2,500,000 µs. Position 0, a zero duration or missing metadata
	 * all yield null.
	 */
	public Bitmap getVideoFrame() {
		Bitmap b = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String D = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			long time = Long.parseLong(D) * 1000L;
			long position = 0;
			try {
				int total = mCurrentMediaPlayer.getDuration();
				position = time * mCurrentMediaPlayer.getCurrentPosition() / total;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (position > 0) {
				b = retriever.getFrameAtTime(position, MediaMetadataRetriever.OPTION_CLOSEST);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// Ignore failures while cleaning up.
			}
		}
		return b;
	}

	/**
	 * Stops progress callbacks without touching the player, unlike stop().
	 */
	public void removeUpdateTimeTask() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
	}

	public boolean isExistCurrentPlayer() {
		return mCurrentMediaPlayer != null;
	}
}
