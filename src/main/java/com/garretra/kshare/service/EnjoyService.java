/*
 * Plays one audio file in a background service that is driven by intent actions and reports back
 * through broadcasts. START creates a player for a path and prepares it. onPrepared broadcasts the
 * duration, starts playback and starts a timer that broadcasts the position every 100 ms. PLAY,
 * PAUSE, SEEK and AGAIN act only on a player that already exists. STOP and onDestroy cancel the
 * timer and release the player. The timer thread and releasePlayer share mPlayer under the
 * service's monitor.
 */
package com.garretra.kshare.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;

import com.garretra.kshare.utils.ULog;

import java.util.Timer;
import java.util.TimerTask;

public class EnjoyService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {

	private MediaPlayer mPlayer;

	/**
	 * Non-null only while progress broadcasts run; startTimer and cancelTimer keep at most one
	 * timer alive.
	 */
	private Timer timer;

	public static final String ENJOY_START = "com.garretra.kshare.enjoy.START";
	
	public static final String ENJOY_PLAY = "com.garretra.kshare.enjoy.PLAY";

	public static final String ENJOY_PAUSE = "com.garretra.kshare.enjoy.PAUSE";
	
	public static final String ENJOY_SEEK = "com.garretra.kshare.enjoy.SEEK";

	public static final String ENJOY_STOP = "com.garretra.kshare.enjoy.STOP";

	public static final String ENJOY_AGAIN = "com.garretra.kshare.enjoy.AGAIN";

	public static final String ENJOY_CANCEL = "com.garretra.kshare.enjoy.CANCEL";

	
	/**
	 * Broadcast actions the service sends: OVER at the end, CURRENT with the position, DURATION
	 * with the length.
	 */
	public static final String BENJOY_OVER = "com.garretra.kshare.enjoy.OVER";
	
	public static final String BENJOY_ERROR = "com.garretra.kshare.enjoy.ERROR";
	
	public static final String BENJOY_CURRENT = "com.garretra.kshare.enjoy.CURRENT";
	
	public static final String BENJOY_DURATION = "com.garretra.kshare.enjoy.DURATION";

	public static final String BUNDLE_PATH = "bundle_path";

	public static final String BUNDLE_PROGRESS = "bundle_progress";

	public static final String BUNDLE_DURATION = "bundle_duration";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals(ENJOY_CANCEL)) {
			// cancel is ignored
		} else if (action.equals(ENJOY_START)) {
			processStart(intent);
		} else if (action.equals(ENJOY_PLAY)) {
			processPlay();
		} else if (action.equals(ENJOY_PAUSE)) {
			processPause();
		} else if (action.equals(ENJOY_SEEK)) {
			processSeek(intent);
		} else if (action.equals(ENJOY_STOP)) {
			processStop();
		} else if (action.equals(ENJOY_AGAIN)) {
			processAgain();
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it, and
		// unmatched actions return it too.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void processStart(Intent intent) {
		String path = intent.getStringExtra(BUNDLE_PATH);
		// A START while a player exists is ignored, so switching to a new path needs a STOP first.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnPreparedListener(this);
			try {
				mPlayer.setDataSource(path);
				mPlayer.prepare();
				ULog.d("duhao", "mPlayer setDataSource");
			} catch (Exception e) {
				e.printStackTrace();
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
			TimerTask playTask = new TimerTask() {
				@Override
				public void run() {
					int curPlayerPos;
					// Uses the same monitor as the synchronized releasePlayer, so the timer thread
					// cannot read a position from a player that is being released.
					synchronized (EnjoyService.this) {
						if (mPlayer == null) {
							return;
						}
						curPlayerPos = mPlayer.getCurrentPosition();
					}
					Intent intent = new Intent(BENJOY_CURRENT);
					// This literal key is the same string as BUNDLE_PROGRESS.
					intent.putExtra("bundle_progress", curPlayerPos);
					sendBroadcast(intent);
				}
			};
			// Runs at once and then every 100 ms, so a 3-second track yields about 30 CURRENT
			// broadcasts.
			timer.schedule(playTask, 0, 100);
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops progress broadcasts before announcing the end.
		cancelTimer();
		sendBroadcast(new Intent(BENJOY_OVER));
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		int duration = mPlayer.getDuration();
		Intent intent = new Intent(BENJOY_DURATION);
		intent.putExtra(BUNDLE_DURATION, duration);
		sendBroadcast(intent);
		mPlayer.start();
		startTimer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false lets MediaPlayer go on to call onCompletion, so an error also ends in an
		// OVER broadcast.
		return false;
	}

	/**
	 * Without a prior START, mPlayer is null and this does nothing.
	 */
	private void processPause() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.pause();
		cancelTimer();
	}

	private void processPlay() {		
		if (mPlayer == null) {
			return;
		}
		mPlayer.start();
		startTimer();
	}
	
	private void processSeek(Intent intent) {
		Bundle bundle = intent.getExtras();
		int progress = bundle.getInt(BUNDLE_PROGRESS);
		if (mPlayer == null) {
			return;
		}
		// progress is a position in milliseconds.
		mPlayer.seekTo(progress);
	}

	private void processStop() {
		cancelTimer();
		releasePlayer();
		// stopSelf leads to onDestroy, which cancels and releases again; both calls check for
		// null, so repeating them does nothing.
		this.stopSelf();
	}

	@Override
	public void onDestroy() {
		cancelTimer();
		releasePlayer();
		super.onDestroy();
	}

	private synchronized void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	private void processAgain() {
		if (mPlayer != null) {
			// Rewinds to the start and resumes progress broadcasts, which also works after
			// completion has cancelled the timer.
			mPlayer.seekTo(0);
			mPlayer.start();
			startTimer();
		}
	}
}
