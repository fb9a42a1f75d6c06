/*
 * Drives one MediaPlayer through a Playlist of WeiBo tracks and reports each state change to an
 * optional PlayerEngineListener. Navigation methods move the playlist selection and then call
 * play(), which posts its work on a Handler with a 100 ms delay. play() builds a new player
 * whenever the selected track's path differs from the loaded one. Because preparation is
 * asynchronous, play() first only marks playAfterPrepare, and the onPrepared callback calls play()
 * again to actually start. A self-rescheduling task reports progress every 500 ms, and cleanUp()
 * releases the player whenever it is replaced or stopped.
 */
package cn.symetix.gallavia.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.IOException;

public class PlayerEngineImpl implements PlayerEngine {
	protected static final String TAG = "PlayerEngineImpl";
	/**
	 * An error with code -1 aborts playback once more than ACCEPTABLE_FAIL_NUMBER of them occur
	 * within FAIL_TIME_FRAME milliseconds of the first one in the window.
	 */
	private static final int ACCEPTABLE_FAIL_NUMBER = 2;
	private static final long FAIL_TIME_FRAME = 1000;
	private static final long TIME_UPDATE = 500;

	private Playlist mPlaylist = null;
	/**
	 * Playlist that was open before the latest non-empty openPlaylist call; prevList() switches
	 * back to it.
	 */
	private Playlist prevPlaylist = null;
	private InternalMediaPlayer mCurrentMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private PlayerEngineListener mPlayerEngineListener;
	/**
	 * Duration of the current track in ms, where 0 means unknown; build() resets it, and
	 * onPrepared or getDuration() fills it.
	 */
	private int duration;
	/**
	 * Reports the position every TIME_UPDATE ms and reposts itself only while a listener is set,
	 * so clearing the listener ends the loop; play() removes any pending copy before posting, so
	 * only one loop runs.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			try {

				if (mPlayerEngineListener != null) {
					if(mCurrentMediaPlayer!=null){
						mPlayerEngineListener.onTrackProgress(mCurrentMediaPlayer.getCurrentPosition());
					}
					mHandler.postDelayed(this, TIME_UPDATE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	private long mLastFailTime = 0;
	private long mTimesFailed = 0;
	/**
	 * Created with no Looper argument, so it binds to the constructing thread's Looper, and every
	 * posted runnable, including all player work from play() and pause(), runs on that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void next() {
		if (mPlaylist != null) {
			mPlaylist.selectNext();
			play();
			ULog.d(TAG, "play next");
		}
	}

	@Override
	public void openPlaylist(Playlist playlist) {
		// An empty playlist clears the current one without saving it as prevPlaylist.
		if (!playlist.isEmpty()) {
			prevPlaylist = mPlaylist;
			mPlaylist = playlist;
		} else {
			mPlaylist = null;
		}
	}

	@Override
	public void pause() {

		try {
			// Posted with the same 100 ms delay on the same handler as play(), so a pause issued
			// after a play runs after it.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {

						if (mCurrentMediaPlayer != null) {
							// A player that is still preparing has nothing to pause; clearing the
							// flag stops onPrepared from starting playback.
							if (mCurrentMediaPlayer.preparing) {
								mCurrentMediaPlayer.playAfterPrepare = false;
							} else {
								if (mCurrentMediaPlayer.isPlaying()) {
									mCurrentMediaPlayer.pause();

									if (mPlayerEngineListener != null) {
										mPlayerEngineListener.onTrackPause();
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isPausing() {
		try {
			if (mCurrentMediaPlayer == null)
				return false;
			if (mCurrentMediaPlayer.preparing)
				return false;
			// Paused means the prepared player still holds the selected track's path but is not
			// playing; a null playlist throws here, is caught, and gives false.
			String path = getPlayPath(mPlaylist.getSelectedTrack());
			return path != null && path.equals(mCurrentMediaPlayer.playPath)
					&& !mCurrentMediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void play() {
		try {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mPlaylist == null) {
						return;
					}

					String path = getPlayPath(mPlaylist.getSelectedTrack());
					ULog.d(TAG, "player path: " + path);
					// The listener can veto playback by returning false from onTrackStart; with no
					// listener, playback always proceeds.
					boolean goOn = mPlayerEngineListener == null || mPlayerEngineListener.onTrackStart();
					if (goOn && !TextUtils.isEmpty(path)) {
						if (mPlaylist == null) {
							return;
						}
						if (mCurrentMediaPlayer == null) {
							mCurrentMediaPlayer = build(path);
						}

						// due to stream, another track could have started by
						// now
						// see if the playing track still the same requested
						//
						if (mCurrentMediaPlayer != null && path != null
								&& !path.equals(mCurrentMediaPlayer.playPath)) {
							// seems like it is different, stop it
							// to create a new one
							cleanUp();
							mCurrentMediaPlayer = build(path);
						}

						// could be null again, we could hit here right after
						// stop
						if (mCurrentMediaPlayer == null) {
							return;
						}

						// Right after build() the player is still preparing, so this first pass
						// only requests a start; onPrepared then calls play() again, which reaches
						// the start branch.
						if (mCurrentMediaPlayer.preparing) {
							mCurrentMediaPlayer.playAfterPrepare = true;
						} else {
							if (!mCurrentMediaPlayer.isPlaying()) {
								KShareApplication.getInstance();
								// Drops any pending progress task before posting a new one, so
								// repeated starts do not stack report loops.
								mHandler.removeCallbacks(mUpdateTimeTask);
								mHandler.postDelayed(mUpdateTimeTask,
										TIME_UPDATE);
								mCurrentMediaPlayer.start();
							}
						}
					}

				}
			}, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void prev() {
		if (mPlaylist != null) {
			mPlaylist.selectPrev();
			play();
		}
	}

	@Override
	public void skipTo(int pos) {
		// Assumes an open playlist; with mPlaylist null this call throws.
		mPlaylist.select(pos);
		play();
	}

	@Override
	public void stop() {
		cleanUp();
		if (mPlayerEngineListener != null) {
			mPlayerEngineListener.onTrackStop();
		}

		ULog.d(TAG, "play stop");

	}

	/**
	 * stop() can throw IllegalStateException when the player has not reached a stoppable state,
	 * for example while it is still preparing; the exception is swallowed, so reset and release
	 * always run and the field is cleared.
	 */
	private void cleanUp() {
		if (mCurrentMediaPlayer != null) {
			try {
				mCurrentMediaPlayer.stop();
			} catch (IllegalStateException ex) {

			} finally {
				mCurrentMediaPlayer.reset();
				mCurrentMediaPlayer.release();
				mCurrentMediaPlayer = null;

			}

		}
	}

	private String getPlayPath(WeiBo weibo) {
		if (weibo == null)
			return null;
		String playPath = null;
		Song song = weibo.getFanchangSong();
		// playPath is still null at this check, so the result is always the getFanchangSong()
		// song's baseURL.
		if (TextUtils.isEmpty(playPath) || !new File(playPath).exists()) {
			playPath = song.baseURL;
		}
		return playPath;
	}

	private InternalMediaPlayer build(final String playPath) {
		// Cleared so that getDuration() fetches the duration again for the new track.
		duration = 0;
		final InternalMediaPlayer mp = new InternalMediaPlayer();
		if (playPath == null || playPath.length() == 0) {
			if (mPlayerEngineListener != null) {
				mPlayerEngineListener.onTrackStreamError();
			}
			// An empty path reports a stream error and stops whatever is loaded before returning
			// null.
			stop();
			return null;
		}

		try {
			mp.setDataSource(playPath);
			mp.playPath = playPath;

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mPlayerEngineListener != null) {
						mPlayerEngineListener.onTrackStop();
					}
				}
			});
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp_) {
					mp.preparing = false;
					ULog.d(TAG, "onPrepared");
					// Only a pending play request records the duration, notifies onTrackPlay and
					// re-enters play(); otherwise the prepared player waits.
					if (mp.playAfterPrepare) {
						mp.playAfterPrepare = false;
						duration = mp_.getDuration();
						if (mPlayerEngineListener != null)
							mPlayerEngineListener.onTrackPlay();
						play();
					}
				}
			});

			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int buffering) {

					ULog.d(TAG, "onBuffering: " + buffering);
					if (mPlayerEngineListener != null) {
						mPlayerEngineListener.onTrackBuffering(buffering);
					}
				}
			});

			// Size changing reported
			mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width,
						int height) {
					if (mPlayerEngineListener != null)
						mPlayerEngineListener.onVideoSizeChange(width, height);
				}
			});

			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				/**
				 * Called to indicate an error.
				 * 
				 * @param mp
				 *            the MediaPlayer the error pertains to
				 * @param what
				 *            the type of error that has occurred
				 * @param extra
				 *            an extra code, specific to the error.
				 * @return True if the method handled the error, false if it
				 *         didn't. Returning false, or not having an OnErrorListener
				 *         at all, will cause the OnCompletionListener to be called.
				 */
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					ULog.d(TAG, "PlayerEngineImpl fail" + ", what (" + what
							+ ") extra (" + extra + ")");

					// MEDIA_ERROR_UNKNOWN ends playback at once and reports a stream error.
					if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
						if (mPlayerEngineListener != null) {
							mPlayerEngineListener.onTrackStreamError();
						}
						stop();
						return true;
					} else {
						// Errors with code -1 are counted. For example, failures at 0, 400 and 800
						// ms give counts 1, 2 and 3, and 3 > 2 aborts playback. A failure 1200 ms
						// after the first one restarts the count at 1, because mLastFailTime moves
						// only on a reset.
						if (what == -1) {
							long now = System.currentTimeMillis();
							if (now - mLastFailTime > FAIL_TIME_FRAME) {
								// keep going as long as the last failure
								// lies outside the fail time frame
								mTimesFailed = 1;
								mLastFailTime = now;
								ULog.d(TAG, "PlayerEngineImpl "
										+ mTimesFailed
										+ " fail within FAIL_TIME_FRAME");
							} else {
								mTimesFailed++;
								if (mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
									ULog.d(
											TAG,
											"PlayerEngineImpl too many fails, aborting playback");
									if (mPlayerEngineListener != null) {
										mPlayerEngineListener
												.onTrackStreamError();
									}
									stop();
									return true;
								}
							}
						}
					}

					// Other codes, and -1 failures still within the limit, return false and are
					// left to the player's default handling.
					return false;
				}
			});

			ULog.d(TAG, "Player [buffering] " + mp.playPath);

			// Set before prepareAsync, so any call made before onPrepared sees the player as not
			// ready.
			mp.preparing = true;
			mp.prepareAsync();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

			if (mSurfaceHolder != null) {
				mp.setDisplay(mSurfaceHolder);
			}
			if(mPlayerEngineListener != null)
				mPlayerEngineListener.onTrackChanged(mPlaylist.getSelectedTrack());
			return mp;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any setup failure releases the half-built player and returns null, which play() treats
		// as nothing to start.
		mp.release();
		return null;
	}

	@Override
	public Playlist getPlaylist() {
		return mPlaylist;
	}

	@Override
	public boolean isPlaying() {
		try {
			if (mCurrentMediaPlayer == null)
				return false;
			if (mCurrentMediaPlayer.preparing)
				return false;
			return mCurrentMediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void setListener(PlayerEngineListener playerEngineListener) {
		mPlayerEngineListener = playerEngineListener;
	}

	@Override
	public void setPlaybackMode(Playlist.PlaylistPlaybackMode mode) {
		mPlaylist.setPlaylistPlaybackMode(mode);
	}

	@Override
	public Playlist.PlaylistPlaybackMode getPlaybackMode() {
		return mPlaylist.getPlaylistPlaybackMode();
	}

	@Override
	public void forward(int milliseconds) {
		try {
			// The target is not clamped to 0 or to the duration; a null player or an illegal state
			// throws, and the exception is swallowed.
			mCurrentMediaPlayer
					.seekTo(mCurrentMediaPlayer.getCurrentPosition()
							+ milliseconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void rewind(int milliseconds) {
		try {
			mCurrentMediaPlayer
					.seekTo(mCurrentMediaPlayer.getCurrentPosition()
							- milliseconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void prevList() {
		if (prevPlaylist != null) {
			// openPlaylist records the current list as prevPlaylist, so repeated calls alternate:
			// with A open after B, prevList() opens B and makes A the previous list.
			openPlaylist(prevPlaylist);
			play();
		}
	}

	@Override
	public void seekToPosition(int msec) {
		try {
			// Seeks are ignored until the player is prepared.
			if (mCurrentMediaPlayer == null || mCurrentMediaPlayer.preparing)
				return;

			mCurrentMediaPlayer.seekTo(msec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getDuration() {
		// fall back to the current player when no duration was stored yet
		if (duration == 0 && mCurrentMediaPlayer != null) {
			duration = mCurrentMediaPlayer.getDuration();
		}
		return duration;
	}

	@Override
	public void setPlayerSurfaceHolder(SurfaceHolder surfaceHolder) {
		mSurfaceHolder = surfaceHolder;
	}

	@Override
	public MediaPlayer getMyCurrentMedia() {
		return mCurrentMediaPlayer;
	}

	/**
	 * MediaPlayer that carries the engine's bookkeeping. playPath records the path the player was
	 * built for, which play() compares to decide whether to rebuild. The preparing and
	 * playAfterPrepare flags are shared between play(), pause() and onPrepared.
	 */
	private class InternalMediaPlayer extends MediaPlayer {
		public String playPath;
		public boolean preparing = false;
		public boolean playAfterPrepare = false;
	}

}
