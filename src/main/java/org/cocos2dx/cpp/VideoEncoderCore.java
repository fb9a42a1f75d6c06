/*
 * Records what is drawn on a surface as H.264 in an MP4 file. The constructor sets up the codec,
 * its input surface and the muxer, and drainEncoder is then called repeatedly to move encoded
 * output into the muxer. release is called once after the final drainEncoder(true). The muxer
 * starts only when the codec reports its output format, so the track exists before any sample is
 * written. mTrackIndex and mMuxerStarted carry that state from one drain to the next.
 */
package org.cocos2dx.cpp;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The H.264 encoder of the MV save: the story renders into its input surface, drainEncoder moves
 * what the codec has encoded into an MP4 file, and the listener hears when it has stopped.
 */
public class VideoEncoderCore {
    private static final String MIME_TYPE = "video/avc";
    /**
     * One second between key frames, in the unit KEY_I_FRAME_INTERVAL uses.
     */
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * Each dequeue waits at most 10 ms, given in microseconds.
     */
    private static final long TIMEOUT_US = 10000;

    public interface VideoEncoderListener {
        void stopSuccess();

        /** Stopping failed: the file is broken. */
        void stopFailed();
    }

    private final MediaCodec mEncoder;
    private final Surface mInputSurface;
    private final MediaMuxer mMuxer;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private int mTrackIndex = -1;
    private boolean mMuxerStarted;
    private VideoEncoderListener mListener;

    public VideoEncoderCore(int width, int height, int bitRate, int frameRate, File outputFile) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // Surface colour format means frames come in through the input surface rather than through
        // input byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        MediaCodec encoder = null;
        Surface surface = null;
        // Set only after every step has succeeded. The finally block relies on it to release what
        // was built when a step throws.
        boolean created = false;
        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface has to be created after configure and before start.
            surface = encoder.createInputSurface();
            encoder.start();
            mMuxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            created = true;
        } catch (RuntimeException e) {
            // Codec failures come out as IOException. An IOException from the muxer passes through
            // unwrapped, and in both cases the finally block releases the surface and codec.
            throw new IOException("video encoder unavailable", e);
        } finally {
            if (!created) {
                if (surface != null) {
                    surface.release();
                }
                if (encoder != null) {
                    encoder.release();
                }
            }
        }
        mEncoder = encoder;
        mInputSurface = surface;
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void setVideoEncoderListener(VideoEncoderListener listener) {
        mListener = listener;
    }

    /** Moves the encoded frames into the file; endOfStream: the input is over, finish it. */
    public void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            // Tells the codec no more frames will come, so it flushes its output and ends it with
            // a buffer flagged end of stream.
            mEncoder.signalEndOfInputStream();
        }
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            // With no output ready, a normal drain returns at once. At end of stream it keeps
            // polling until the end-of-stream flag arrives.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format is expected once, before any encoded data, because a track cannot be
                // added to a muxer that has already started.
                if (mMuxerStarted) {
                    throw new IllegalStateException("format changed twice");
                }
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                // Codec config data is already carried by the format given to addTrack, so it is
                // not written as a sample.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                // Output that comes before the muxer has started is dropped.
                if (mBufferInfo.size != 0 && mMuxerStarted && data != null) {
                    // Position and limit frame exactly the bytes the codec reported for this
                    // sample.
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                // Every dequeued buffer is handed back to the codec, whether or not it was
                // written.
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /** Releases the codec and closes the file, then tells the listener whether it stopped cleanly. */
    public void release() {
        // Becomes true only when the codec, and the muxer if it was started, stop without
        // throwing.
        boolean stopped = false;
        try {
            mEncoder.stop();
            // A muxer that never got a format was never started, so stopping it is skipped.
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            stopped = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Both are released whether or not stopping worked.
            mEncoder.release();
            mMuxer.release();
        }
        // The listener hears stopFailed when either stop threw, meaning the file is not usable.
        if (mListener != null) {
            if (stopped) {
                mListener.stopSuccess();
            } else {
                mListener.stopFailed();
            }
        }
    }
}
