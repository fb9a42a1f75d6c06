package com.garretra.songstudio;

import java.io.Serializable;

/**
 * Format of a PCM stream in the audio graph: sample rate, channel count and sample format
 * (0 = 8-bit, 1 = 16-bit). The native nodes read the fields by name. A frame is one sample of
 * every channel; the conversions between milliseconds, frames and bytes below all use it.
 */
public class StreamDescription implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mSampleRate = 44100;
    public int mChannels = 2;
    public int mAudioFormat = 1;

    public StreamDescription() {
    }

    public StreamDescription(int sampleRate, int channels, int audioFormat) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mAudioFormat = audioFormat;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannel() {
        return mChannels;
    }

    public int getAudioFormat() {
        return mAudioFormat;
    }

    /** Bytes of one frame (all channels). */
    public int getSampleSize() {
        return mChannels * (mAudioFormat == 0 ? 1 : 2);
    }

    /** Frames in the given milliseconds. */
    public long getSamples(long mills) {
        return mills * mSampleRate / 1000;
    }

    /** Bytes in the given milliseconds, a whole number of frames. */
    public int getByteSize(long mills) {
        return (int) (getSamples(mills) * getSampleSize());
    }

    public long getBytePosByMills(int mills) {
        return getByteSize(mills);
    }

    public long getFramesByByte(long bytes) {
        return bytes / getSampleSize();
    }

    public long getMillsByFrame(long frames) {
        return frames * 1000 / mSampleRate;
    }

    public long getMillsByByte(long bytes) {
        return getMillsByFrame(getFramesByByte(bytes));
    }

    @Override
    public String toString() {
        return "StreamDescription{sampleRate=" + mSampleRate + ", channels=" + mChannels
                + ", audioFormat=" + mAudioFormat + "}";
    }
}
