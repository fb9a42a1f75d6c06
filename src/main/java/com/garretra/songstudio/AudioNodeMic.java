/*
 * Captures mono microphone PCM through AudioRecord on a dedicated thread and writes each chunk
 * into a native buffer, which render() then drains. Each chunk also feeds a pitch estimate and,
 * once getVice has been called, an AudioEigen. The expected order is prepare (creates the
 * AudioRecord and resampler), then startNode or startRecord (starts recording and the thread),
 * then stopNode or stopRecord (sets shouldStop and joins the thread). When the thread exits it
 * releases the AudioRecord and sets it to null, so each new start needs a new prepare. An optional
 * karaoke helper drives hardware monitoring volumes and effects. Settings made while no helper
 * exists are stored and applied when the helper opens.
 */
package com.garretra.songstudio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.vivo.mediatune.KaraokeMediaHelper;

import java.util.Arrays;

public class AudioNodeMic extends AudioNode implements AudioRecord.OnRecordPositionUpdateListener, Runnable {
	private static final String TAG = "AudioNodeMic";

	public static enum RecordErrorException {
		MIC_REUSEED, MIC_NOT_ALLOW, MIC_ERROR
	}

	public static interface RecordException {
		void OnException(RecordErrorException exceptionType);
	}

	/**
	 * Capture rate in Hz. It is also the resampler's input rate, the pitch detector's rate and the
	 * base of getLatency.
	 */
	int mInSampleRate = 44100;
	AudioRecord mRecord;
	AudioNode.RenderCallback callback;
	Thread mThread;
	boolean firstTime = true;
	long skipframes = 0;
	/**
	 * Written by the caller's thread and polled by the recording loop in run, hence volatile.
	 */
	volatile boolean shouldStop = false;
	/**
	 * Bytes per sample, 1 for 8-bit and 2 for 16-bit input. run divides byte counts by it before
	 * calling write.
	 */
	int inputSampleSize = 2;
	boolean isRunning = false;

	/**
	 * Raised by each prepare and start. syncStop posts the current value, and the handler stops
	 * only if it still matches, so a stop queued before a restart is ignored.
	 */
	private int signature = 0;

	private KaraokeMediaHelper mKaraokeHelper = null;

	/**
	 * Default handler only logs. Replacing it with null silences every error report, since each
	 * call site checks for null.
	 */
	public RecordException mRecordException = new RecordException() {
		public void OnException(RecordErrorException exceptionType) {
			ULog.d("devlog", "inner exception: " + exceptionType);
		};
	};

	public void setRecordException(RecordException mRecordException) {
		ULog.d("devlog", "set Exception: " + mRecordException);
		this.mRecordException = mRecordException;
	}

	boolean first = true;
	private int rendercount = 0;

	@Override
	public void setRenderCallback(int busnumber, RenderCallback callback) {
		this.callback = callback;
	}

	private double currPitch = 0.0;

	public double getCurrentPitch() {
		return currPitch;
	}

	/**
	 * When not running, the base behaviour applies to the caller's unchanged buffer. Otherwise the
	 * buffer is filled from the native ring buffer. On a short read the partial count is returned
	 * with no callback and no effect. The callback sees the raw samples before any effect.
	 */
	@Override
	public int render(byte[] buffer, int sizeInBytes) {
		if (!isRunning)
			return super.render(buffer, sizeInBytes);
		 
		long time = System.currentTimeMillis();

		int readBytes = read(buffer, 0, sizeInBytes);

		// not enough recorded data yet
		if (readBytes < sizeInBytes) {
			return readBytes;
		}

		if (callback != null) {
			callback.renderCallback(0, buffer, readBytes);
		}

		sizeInBytes = super.render(buffer, readBytes);
		return sizeInBytes;
	}

	@Override
	public void setOutputStreamFormat(StreamDescription description) {
		super.setOutputStreamFormat(description);
		// mAudioFormat 0 selects 8 bits, giving (8 / 8) = 1 byte. Any other value selects 16 bits,
		// giving 2 bytes.
		inputSampleSize = (m_streamDescription.mAudioFormat == 0 ? 8 : 16) / 8;
		setInputFrameSize(inputSampleSize);
	}

	public AudioNodeMic(int mode) {
		setType(AudioNodeType.AudioNodeType_Mic);
		init(mode);
	}

	/**
	 * Clears the native buffer first. A new AudioRecord is built only when none exists; otherwise
	 * only the log runs. If the minimum buffer size is zero or negative, MIC_ERROR is reported and
	 * mRecord stays null, which makes the start methods return early. initResample still runs with
	 * the input rate and the stream's output rate.
	 */
	public void prepare() {
		reset();
		signature++;
		if (mRecord == null) {
			int audioBit = 16;
			int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			if (m_streamDescription.mAudioFormat == 0) {
				audioBit = 8;
				audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			}
			inputSampleSize = audioBit / 8;
			setInputFrameSize(inputSampleSize);
			minSize = AudioRecord.getMinBufferSize(mInSampleRate, AudioFormat.CHANNEL_IN_MONO, audioFormat);
			if (minSize <= 0) {
				ULog.d(TAG, "minSize: " + minSize + "; rate: " + mInSampleRate + "; channel: " + AudioFormat.CHANNEL_IN_MONO + "; format: " + audioFormat);
				if (mRecordException != null)
					mRecordException.OnException(RecordErrorException.MIC_ERROR);
			}
			
			if (minSize > 0)
				mRecord = new AudioRecord(AudioSource.MIC, mInSampleRate, AudioFormat.CHANNEL_IN_MONO, audioFormat, minSize);

			skipframes = (minSize / 2);

			initResample(2, audioBit, 1, m_streamDescription.mSampleRate, mInSampleRate);

		} else {
			ULog.d(TAG, "Already started");
		}
	}

	/**
	 * Opens the karaoke helper but does not call prepare, so mRecord must come from an earlier
	 * prepare. If mRecord is null, the method returns with isRunning still false. A startRecording
	 * failure reports MIC_REUSEED, but the thread is still started.
	 */
	@Override
	public void startNode() {
		startVivoKaraoke();
		super.startNode();
		firstTime = true;
		reset();

		signature++;
		rendercount = 0;
		ULog.d("devlogstartNode", "mRecord = " + mRecord);
		shouldStop = false;
		if (mRecord == null)
			return;

		// on Meizu3 recording is started from the recording thread
		if (!SystemDevice.getInstance().isMeizu3) {
			try {
				mRecord.startRecording();
			} catch (Exception e) {
				ULog.d("devlogstartNode", "xxx", e);
				e.printStackTrace();
				if (mRecordException != null) {
					mRecordException.OnException(RecordErrorException.MIC_REUSEED);
				}
			}
		}

		isRunning = true;
		mThread = new Thread(this);
		mThread.start();
	}
	
	private int initPreMode = -1;

	/**
	 * Any previous helper is closed first. The helper is dropped on unsupported devices. Otherwise
	 * the stored effect index and both stored volumes are applied, and the helper is kept only if
	 * KTV mode turned on. In that case the state is saved to preferences; if not, the helper is
	 * closed again.
	 */
	private void startVivoKaraoke() {
		ULog.d("devlogvivo", "startVivoKaraoke");
		if (mKaraokeHelper != null) {
			stopVivoKaraoke();
		}

		mKaraokeHelper = new KaraokeMediaHelper(KShareApplication.getInstance());
		if (!mKaraokeHelper.isDeviceSupportKaraoke()) {
			mKaraokeHelper = null;
			return;
		}

		mKaraokeHelper.openKTVDevice();
		mKaraokeHelper.setVoiceOutParam(2);
		mKaraokeHelper.setPlayFeedbackParam(1);
		int mModeParam = 0;
		mKaraokeHelper.setKTVNSMode(mModeParam);

		// -1 means no effect index is waiting to be applied.
		if (initPreMode >= 0) {
			setEffectParam(initPreMode);
		}
		setInputVolume(1, initRecordVol);
		setInputVolume(0, initSongVol);

		if (mKaraokeHelper.isKTVMode()) {
			PreferencesUtils.savePrefBooleanWriteable(KShareApplication.getInstance(),
					"vivo_karaoke", mKaraokeHelper.isKTVMode());
		} else {
			stopVivoKaraoke();
		}

	}
	
	private void stopVivoKaraoke() {
		ULog.d("devlogvivo", "stopVivoKaraoke");
		if (mKaraokeHelper == null)
			return;
		mKaraokeHelper.setVoiceOutParam(0);
		mKaraokeHelper.setPlayFeedbackParam(0);
		mKaraokeHelper.setKTVNSMode(0);
		mKaraokeHelper.closeKTVDevice();
		mKaraokeHelper = null;
	}

	private boolean isVivoKaraoke() {
		if (mKaraokeHelper != null) {
			return mKaraokeHelper.isKTVMode();
		} else {
			return false;
		}
	}
	
	/**
	 * With no helper, any stored effect index is discarded. With a helper, disabling restores the
	 * plain sound, while enabling changes nothing here.
	 */
	public void enableEffect(boolean enable) {
		ULog.d("devlogvivo", "enableEffect: " + enable);
		if (mKaraokeHelper == null) {
			initPreMode = -1;
			return;
		}
		if (!enable) {
			originalSound();
		}
	}
	
	private void originalSound() {
		if (mKaraokeHelper != null) {
			mKaraokeHelper.setPreModeParam(1);
			mKaraokeHelper.setFbDlyParam(0);
			mKaraokeHelper.setFbGainParam(0);
			mKaraokeHelper.setRoomTypeParam(5);
		}
	}

	/**
	 * Indexes 0 to 2 share one pre-mode value and index 3 uses another. Any other index leaves
	 * preModeParam at -1 and falls back to originalSound. With no helper, the index is stored for
	 * the next start; a negative stored index is not applied.
	 */
	public void setEffectParam(int index) {
		ULog.d("devlogvivo", "setEffectParam: " + index);
		if (mKaraokeHelper != null) {
			int preModeParam = -1;
			switch (index) {
			case 0:
			case 1:
			case 2:
				preModeParam = 4;
				break;
			case 3:
				preModeParam = 1;
				break;
			}

			if (preModeParam > 0) {
				mKaraokeHelper.setPreModeParam(preModeParam);
			} else {
				originalSound();
			}
		} else {
			initPreMode = index;
		}

	}

	public void changeVoicePlayBack(int value) {
		if (mKaraokeHelper != null) {
			mKaraokeHelper.setPlayFeedbackParam(value);
		}
	}

	private float initSongVol = 0.7f;
	private float initRecordVol = 0.7f;
	
	/**
	 * Bus 0 sets the music volume. Bus 1 sets both the mic and echo volumes. Values are scaled by
	 * 12 and truncated, so 0.7f becomes (int) 8.4 = 8. Other bus numbers are ignored.
	 */
	@Override
	public void setInputVolume(int inputBusNumber, float volume) {
		if (mKaraokeHelper != null) {

			switch (inputBusNumber) {
			case 0:
				mKaraokeHelper.setMusicVolParam((int) (volume * 12));
				break;
			case 1:
				int vol = (int) (volume * 12);
				mKaraokeHelper.setMicVolParam(vol);
				mKaraokeHelper.setEchoVolParam(vol);
				break;
			}
		} else {
			// remembered until the karaoke helper is started
			switch (inputBusNumber) {
			case 0:
				initSongVol = volume;
				break;
			case 1:
				initRecordVol = volume;
				break;
			}
		}
	}

	/**
	 * Runs stopNode later on the handler's looper thread rather than the caller's. It takes effect
	 * only if no prepare or start has changed signature in the meantime.
	 */
	public void syncStop() {
		mHandler.sendEmptyMessage(signature);
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == signature) {
				stopNode();
			}
		};
	};
	
	/**
	 * If the node is not running, only the helper is closed, and no finish event is sent.
	 * Otherwise the native stop runs before the join, and the thread is joined before onFinished
	 * fires. If the join is interrupted, the interrupt flag is restored and the method returns
	 * without onFinished or closing the helper. shouldStop is cleared afterwards so the next
	 * start's loop can run.
	 */
	@Override
	public void stopNode() {
		super.stopNode();
		ULog.d(TAG, "001 micstopNode: " + isRunning + "; this: " + this);
		if (!isRunning) {
			stopVivoKaraoke();
			return;
		}
		shouldStop = true;
		ULog.d(TAG, "002 micstopNode: " + isRunning + "; this: " + this);
		stop();
		ULog.d(TAG, "003 micstopNode: " + isRunning + "; this: " + this);
		try {
			if (mThread != null)
				mThread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			Thread.currentThread().interrupt();
			return;
		}
		ULog.d(TAG, "004 micstopNode: " + isRunning + "; this: " + this);
		shouldStop = false;
		onFinished();
		ULog.d(TAG, "005 micstopNode: " + isRunning + "; this: " + this);
		stopVivoKaraoke();
		ULog.d(TAG, "micstopNode: end");
	}

	/**
	 * Unlike stopNode, this skips the native stop, onFinished and the helper. Zeroing signature
	 * makes any pending syncStop message carrying a non-zero value miss.
	 */
	public void stopRecord() {
		signature = 0;
		if (!isRunning)
			return;
		shouldStop = true;
		try {
			if (mThread != null)
				mThread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			Thread.currentThread().interrupt();
			return;
		}
		shouldStop = false;
		 
		ULog.d(TAG, "stopRecord");
	}

	/**
	 * Calls prepare itself, so signature goes 0, then 1 in prepare, then 2 here. It does not open
	 * the karaoke helper.
	 */
	public void startRecord() {
		signature = 0;
		prepare();
 	
		firstTime = true;
		reset();

		signature++;
		rendercount = 0;

		ULog.d(TAG, "mRecord = " + mRecord);
		shouldStop = false;
		if (mRecord == null)
			return;
		
		if (!SystemDevice.getInstance().isMeizu3) {
			try {
				mRecord.startRecording();
			} catch (Exception e) {
				ULog.d(TAG, "xxx", e);
				e.printStackTrace();
				if (mRecordException != null)
					mRecordException.OnException(RecordErrorException.MIC_REUSEED);
			}
		}
 
		isRunning = true;
		mThread = new Thread(this);
		mThread.start();
 	
		ULog.d(TAG, "start");
	}

	
	public void pause() {
		ULog.d(TAG, "pause");
	}

	
	public void resume() {
		ULog.d(TAG, "resume");
	}

	/**
	 * Converts the recorder's minimum buffer into milliseconds using integer math. For example, a
	 * 3584-byte minimum at 44100 Hz 16-bit gives byteRate 88200, and 3584000 / 88200 = 40 ms.
	 */
	public long getLatency() {
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		if (m_streamDescription.mAudioFormat == 0) {
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		}
		int minSize = AudioRecord.getMinBufferSize(mInSampleRate, AudioFormat.CHANNEL_IN_MONO, audioFormat);

		// bytes per second of mono input at the stream's bit depth
		int byteRate = (m_streamDescription.mAudioFormat == 0 ? 8 : 16) * mInSampleRate * 1 / 8;
		
		long rv = (minSize * 1000 / byteRate);
		ULog.d(TAG, "latency: " + rv + "ms");

		return rv;
	}

	public native long remain();

	public native long bufLeft();

	public native void cutBuffer(int len);

	/**
	 * Set by prepare and returned by getMinSize; it stays 0 until prepare has run.
	 */
	int minSize = 0;
	int minisize = 8192;
	
	public int getMinSize() {
		return minSize;
	}

	@Override
	public void onMarkerReached(AudioRecord record) {
		ULog.d(TAG, "first frame came");
	}

	/**
	 * Frees the native buffer state before the base finalizer releases the resampler.
	 */
	@Override
	protected void finalize() throws Throwable {
		dealloc();
		super.finalize();
	}

	boolean paused = false;
	private int recorderSize = 0;

	/**
	 * Each pass reads at most 1024 bytes. On flagged devices recording starts here; if that fails,
	 * the recorder is released, isRunning is cleared and the thread ends without entering the
	 * loop.
	 */
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		byte[] data = new byte[1024];

		int bit = m_streamDescription.mAudioFormat == 0 ? 8 : 16;

		if (mRecord == null) {
			return;
		}

		if (SystemDevice.getInstance().isMeizu3) {
			try {
				mRecord.startRecording();
			} catch (Exception e) {
				ULog.d("devlogstartNode", "xxx", e);
				e.printStackTrace();
				if (mRecordException != null) {
					mRecordException.OnException(RecordErrorException.MIC_REUSEED);
				}
				mRecord.release();
				mRecord = null;
				isRunning = false;
				return;
			}
		}

		inputSampleSize = bit / 8;
		setInputFrameSize(inputSampleSize);

		int onceReadBytes;
		int lastOnceReadBytes = -100;
		int failCount = 0;
		ULog.d(TAG, "Thread start");

		mPitch = new Pitch(mInSampleRate, 1024, 2, 1);
		
		while (!shouldStop) {
			long time = System.currentTimeMillis();
			// While the recorder reports stopped, the loop restarts it every 200 ms and writes a
			// chunk of silence each time. On the 21st consecutive stopped pass, the loop ends and
			// MIC_NOT_ALLOW is reported. Any successful read resets the count.
			if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
				// recorder stopped: try to restart it, give up after 20 attempts
				try {
					mRecord.startRecording();
				} catch (Exception e) {
					e.printStackTrace();
				}

				onceReadBytes = 0;
				if (++failCount > 20) {
					shouldStop = true;
					if (mRecordException != null)
						mRecordException.OnException(RecordErrorException.MIC_NOT_ALLOW);
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				failCount = 0;
				onceReadBytes = mRecord.read(data, 0, data.length);
				currPitch = mPitch.getPitch(data);
				
				// An error is reported only when the read result changes, so a run of identical
				// negative results reports once.
				if (lastOnceReadBytes != onceReadBytes) {
					if (onceReadBytes < 0) {
						if (mRecordException != null)
							mRecordException.OnException(RecordErrorException.MIC_NOT_ALLOW);
						
					}

					lastOnceReadBytes = onceReadBytes;
				}
				// When paused, the pitch is still updated but nothing is written to the native
				// buffer.
				if (paused)
					continue;
			}

			// A zero read while recording is skipped without writing. A zero while stopped is
			// turned into silence.
			if (onceReadBytes == 0) {
				if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
					onceReadBytes = -1;
				} else {
					continue;
				}
			}

			// nothing usable was read: feed a buffer of silence instead
			if (onceReadBytes < 0) {
				onceReadBytes = 1024;
				Arrays.fill(data, (byte) 0);
			}

			long time2 = System.currentTimeMillis();

			// write takes a sample count, not bytes: 1024 bytes of 16-bit data gives 512 samples.
			write(data, 0, onceReadBytes / inputSampleSize);
 			if (mAudioEigen != null) {
				mAudioEigen.addSamples(data, onceReadBytes);
			}
		}

		// Setting mRecord to null here lets the next prepare build a fresh recorder. Clearing
		// isRunning turns render back into the base pass-through.
		try {
			ULog.d(TAG, "mRecord begin stop");
			mRecord.stop();
			mRecord.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mRecord = null;
		isRunning = false;
		ULog.d(TAG, "Thread exit");
	}

	private Pitch mPitch;

	private native void setInputFrameSize(int i);

	private native int write(byte[] data, int i, int length);

	private native int read(byte[] data, int i, int length);

	private native void stop();

	private native void dealloc();

	private native void init(int mode);

	public native void reset();

	private AudioEigen mAudioEigen = null;
	
	/**
	 * The first call creates the AudioEigen from a StreamDescription built with mInSampleRate.
	 * From then on, run feeds it every chunk it writes.
	 */
	public int getVice() {
		if (mAudioEigen == null) {
			StreamDescription streamDescription = new StreamDescription(mInSampleRate, 1, 1);
			mAudioEigen = new AudioEigen(streamDescription);
		}
		return mAudioEigen.get();
	}

	@Override
	public void onPeriodicNotification(AudioRecord record) {
	}
}
