/*
 * Base node of an audio processing graph. It holds the node's output stream format and its cached
 * sample size, an optional finish or interrupt listener, and an optional effect. render passes a
 * buffer through unchanged unless an effect is attached, in which case native code processes the
 * buffer. The input, volume, callback and start/stop methods are empty hooks that subclasses
 * override. finalize frees the native resampler that subclasses set up through initResample.
 */
package com.garretra.songstudio;

import com.garretra.kshare.utils.ULog;

public class AudioNode {
	public static interface InterruptListener {
		void onInterrupted(AudioNode node, InterruptAction action);
	}

	public static interface FinishListener {
		void onFinished(AudioNode node);
	}

	public static interface RenderCallback {
		/**
		 * @param buffer
		 *            The audio data in pcm format.
		 * @param sizeInBytes
		 *            The size in bytes of the buffer.
		 */
		int renderCallback(int nodeOutBusNumber, byte[] buffer, int sizeInBytes);
	}

	public static enum InterruptAction {
		NET_Error, Error, No
	}

	enum AudioNodeType {
		AudioNodeType_Unknown, AudioNodeType_Speaker, AudioNodeType_Mic, AudioNodeType_Silence, AudioNodeType_Mixer, AudioNodeType_Decoder, AudioNodeType_Encoder, AudioNodeType_Stub, VideoNodeType_Encoder,

	}

	public static final int Quality_Default = 0;
	public static final int Quality_Low = 1;
	public static final int Quality_Medium = 2;
	public static final int Quality_High = 3;

	/**
	 * Defaults to a fresh description, and sampleSize is read from it at construction. Both fields
	 * must change together, which setOutputStreamFormat does.
	 */
	protected StreamDescription m_streamDescription = new StreamDescription();
	protected int sampleSize = m_streamDescription.getSampleSize();
	protected LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;
	protected InterruptListener mInterruptListener = null;
	protected FinishListener mFinishListener = null;
	private AudioEffect mEffect;

	private AudioNodeType mType = AudioNodeType.AudioNodeType_Unknown;

	public void setType(AudioNodeType type) {
		mType = type;
	}

	public AudioNodeType getType() {
		return mType;
	}

	public void setFinishListener(FinishListener listener) {
		mFinishListener = listener;
	}

	public void setInterruptListener(InterruptListener listener) {
		mInterruptListener = listener;
	}

	/**
	 * Called by subclasses when a node ends; with no listener set, nothing happens.
	 */
	protected void onFinished() {
		if (mFinishListener != null)
			mFinishListener.onFinished(this);
	}

	protected void onInterrupted(InterruptAction action) {
		if (mInterruptListener != null)
			mInterruptListener.onInterrupted(this, action);
	}

	protected void setMod(LiveSongStudio.SongStudioMod mod) {
		mMod = mod;
	}

	/**
	 * The five empty hooks below do nothing here, so calling them on a plain AudioNode is
	 * harmless.
	 */
	public void setInputVolume(int inputBusNumber, float volume) {
	}

	public void setInputNode(int inputBusNumber, AudioNode node) {
	}

	public void setRenderCallback(int inputBusNumber, RenderCallback callback) {
	}

	public void setInputBusNumber(int micbusNumber) {
	}

	public void setInputStreamFormat(int inputBusNumber, StreamDescription description) {
	}

	/**
	 * Stores the given description object itself and recomputes sampleSize, so getSampleSize stays
	 * consistent with getOutputStreamFormat.
	 */
	public void setOutputStreamFormat(StreamDescription description) {
		m_streamDescription = description;
		sampleSize = m_streamDescription.getSampleSize();
	}

	public int getSampleSize() {
		return sampleSize;
	}

	public StreamDescription getOutputStreamFormat() {
		return m_streamDescription;
	}

	public void startNode() {
	}

	public void stopNode() {
	}

	/**
	 * With no effect, the buffer is untouched and sizeInBytes is returned as given. With an
	 * effect, the native doEffect result becomes the byte count handed back to the caller.
	 */
	public int render(byte[] buffer, int sizeInBytes) {
		if (mEffect != null) {
			return doEffect(buffer, sizeInBytes);
		}
		return sizeInBytes;

	}

	/**
	 * The Java field decides whether render calls doEffect, and the native side receives the same
	 * effect. Passing null makes render skip the effect from then on.
	 */
	public void attachEffect(AudioEffect effect) {
		mEffect = effect;
		attachOutbusEffect(effect);
	}

	private native int doEffect(byte[] buffer, int sizeInBytes);

	private native void attachOutbusEffect(AudioEffect effect);

	protected native void defaultInit();

	protected native void deallocResample();

	protected static native void filter(byte[] inBuffer, int sizeInBytes, float volume);

	protected native void initResample(int minChannel, int bitpersample, int nchannel, int outsamplerate, int insamplerate);

	protected native void resetResample();

	/**
	 * Drops the finish listener and releases native resampler state before the superclass
	 * finalizer runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		ULog.d("AudioNode", "finalize");
		mFinishListener = null;
		deallocResample();
		super.finalize();
	}
}
