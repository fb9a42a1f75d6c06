package com.garretra.songstudio;

import com.garretra.kshare.utils.ULog;

/**
 * Source node that decodes an audio file (the accompaniment, a recording) to PCM in the output
 * format. The decoding is native (ffmpeg); a thread here keeps a FIFO of decoded bytes filled
 * ahead of render. Statuses: STATUS_DECODING while it runs, STATUS_ENDING when the studio marks the
 * end near, STATUS_END when the file (or the end time) is reached.
 */
public class FFAudioDecoder extends AudioNode implements Runnable {
    private static final String TAG = "FFAudioDecoder";
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PREPARED = 1;
    public static final int STATUS_DECODING = 2;
    public static final int STATUS_ENDING = 3;
    public static final int STATUS_STOPPED = 4;
    public static final int STATUS_END = 6;
    private static final int FIFO_MILLS = 3000;
    private static final int CHUNK_FRAMES = 1024;

    public interface DecodeListener {
        void onStatusChanged(FFAudioDecoder decoder);
    }

    public volatile int mStatus = STATUS_IDLE;
    private String mPath;
    private float mBeginTime = -1;
    private float mEndTime = -1;
    private AudioWrapBuffer mFifo;
    private Thread mThread;
    private volatile boolean shouldStop = false;
    private DecodeListener mDecodeListener;

    public FFAudioDecoder() {
        super();
        setType(AudioNodeType.AudioNodeType_Decoder);
    }

    public void setDecodeListener(DecodeListener listener) {
        mDecodeListener = listener;
    }

    public void setDataSource(String path, StreamDescription description) {
        mPath = path;
        setOutputStreamFormat(description);
        mFifo = new AudioWrapBuffer(description.getByteSize(FIFO_MILLS));
    }

    /** Start and end in seconds; -1 for the file's own start or end. */
    public void setStartEndTime(float begin, float end) {
        mBeginTime = begin;
        mEndTime = end;
    }

    /** Where decoding really began after the last start, in milliseconds. */
    public double getBeginTime() {
        return mBeginTime < 0 ? 0 : nativeGetBeginTime() * 1000.0;
    }

    /** The file's length in seconds. */
    public double getDuration() {
        return nativeGetDuration();
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
        if (mDecodeListener != null) {
            mDecodeListener.onStatusChanged(this);
        }
    }

    /** Decoded bytes waiting for render. */
    public int getBufferUsedSize() {
        return mFifo == null ? 0 : mFifo.contentSize();
    }

    public void prepare() {
        stopDecoder();
        if (mFifo != null) mFifo.clear();
        setStatus(STATUS_PREPARED);
    }

    public void reset() {
        stopDecoder();
        if (mFifo != null) mFifo.clear();
        mStatus = STATUS_IDLE;
    }

    /** Moves to the given time in seconds and goes on decoding from there. */
    public void seek(double seconds) {
        stopDecoder();
        setStartEndTime((float) seconds, mEndTime);
        startDecoder();
    }

    @Override
    public void startNode() {
        startDecoder();
    }

    /** Stops decoding; the engines count a stopped decoder among the nodes that have finished. */
    @Override
    public void stopNode() {
        stopDecoder();
        onFinished();
    }

    public synchronized void startDecoder() {
        if (mThread != null || mPath == null) return;
        if (mFifo != null) mFifo.clear();
        if (nativeOpen(mPath, m_streamDescription, mBeginTime, mEndTime) < 0) {
            ULog.d(TAG, "open failed: " + mPath);
            setStatus(STATUS_END);
            onInterrupted(InterruptAction.Error);
            return;
        }
        shouldStop = false;
        setStatus(STATUS_DECODING);
        mThread = new Thread(this, TAG);
        mThread.start();
    }

    public synchronized void stopDecoder() {
        Thread t = mThread;
        if (t == null) return;
        shouldStop = true;
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return;
        }
        mThread = null;
        nativeClose();
        if (mStatus != STATUS_END) {
            mStatus = STATUS_STOPPED;
        }
    }

    @Override
    public void run() {
        byte[] chunk = new byte[CHUNK_FRAMES * m_streamDescription.getSampleSize()];
        while (!shouldStop) {
            if (mFifo.remainSize() < chunk.length) {
                sleepQuietly(10);
                continue;
            }
            int n = nativeDecode(chunk, chunk.length);
            if (n <= 0) {
                setStatus(STATUS_END);
                break;
            }
            mFifo.write(chunk, n);
        }
    }

    @Override
    public int render(byte[] buffer, int frames) {
        if (mFifo == null) return 0;
        int frameSize = m_streamDescription.getSampleSize();
        int read = mFifo.read(buffer, frames * frameSize) / frameSize;
        if (read < frames && mStatus == STATUS_END && mFifo.contentSize() == 0) {
            onFinished();
        }
        return super.render(buffer, read);
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private native int nativeOpen(String path, StreamDescription out, float begin, float end);

    private native int nativeDecode(byte[] buffer, int size);

    private native double nativeGetBeginTime();

    private native double nativeGetDuration();

    private native void nativeClose();
}
