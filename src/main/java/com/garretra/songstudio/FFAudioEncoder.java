package com.garretra.songstudio;

import android.os.Handler;
import android.os.Looper;

import com.garretra.kshare.utils.ULog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sink node that pulls PCM from its input node on its own thread and writes it into a file (the
 * host has no native encoder: the PCM goes in as it comes). A short render from the input means
 * the input has ended: the file is closed and the finish listener is told on the main thread, as the mic and speaker nodes tell theirs
 * (syncStop). pause holds the pulling, resume goes on.
 */
public class FFAudioEncoder extends AudioNode implements Runnable {
    private static final String TAG = "FFAudioEncoder";
    protected static final int CHUNK_FRAMES = 1024;
    private static final int BUFFER_MILLS = 3000;

    protected AudioNode mInputNode;
    private String mPath;
    private volatile OutputStream mOut;
    private Thread mThread;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    protected volatile boolean shouldStop = false;
    protected volatile boolean isPause = false;
    private AudioWrapBuffer mBuffer = new AudioWrapBuffer(m_streamDescription.getByteSize(BUFFER_MILLS));

    public FFAudioEncoder() {
        super();
        setType(AudioNodeType.AudioNodeType_Encoder);
    }

    @Override
    public void setInputNode(int bus, AudioNode node) {
        mInputNode = node;
    }

    /** The file to write and the format of the PCM that comes in. */
    public void setFile(String path, StreamDescription description) {
        mPath = path;
        setOutputStreamFormat(description);
        mBuffer = new AudioWrapBuffer(description.getByteSize(BUFFER_MILLS));
    }

    /** Room left, in bytes, for PCM waiting to be encoded. */
    public int getBufferRemainSize() {
        return mBuffer.remainSize();
    }

    public void pause() {
        isPause = true;
    }

    public void resume() {
        isPause = false;
    }

    @Override
    public synchronized void startNode() {
        if (mThread != null) return;
        if (!open()) {
            onInterrupted(InterruptAction.Error);
            return;
        }
        shouldStop = false;
        isPause = false;
        mBuffer.clear();
        mThread = new Thread(this, TAG);
        mThread.start();
    }

    @Override
    public void stopNode() {
        stopThread();
        close();
    }

    protected void stopThread() {
        Thread t;
        synchronized (this) {
            t = mThread;
            if (t == null) return;
            shouldStop = true;
        }
        if (t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }
        synchronized (this) {
            if (mThread == t) mThread = null;
        }
    }

    protected boolean open() {
        try {
            mOut = mPath == null ? null : new FileOutputStream(mPath);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    protected void close() {
        OutputStream out = mOut;
        mOut = null;
        try {
            if (out != null)
                out.close();
        } catch (IOException e) {
            ULog.d(TAG, "close: " + e);
        }
    }

    /** Hands one block of PCM on: here to the file. */
    protected void consume(byte[] data, int bytes) {
        OutputStream out = mOut;
        try {
            if (out != null)
                out.write(data, 0, bytes);
        } catch (IOException e) {
            ULog.d(TAG, "write: " + e);
            shouldStop = true;
            close();
            mHandler.post(() -> onInterrupted(InterruptAction.Error));
        }
    }

    @Override
    public void run() {
        int frameSize = m_streamDescription.getSampleSize();
        byte[] data = new byte[CHUNK_FRAMES * frameSize];
        while (!shouldStop) {
            if (isPause || mInputNode == null) {
                sleepQuietly(10);
                continue;
            }
            int frames = mInputNode.render(data, CHUNK_FRAMES);
            int bytes = Math.max(frames, 0) * frameSize;
            mBuffer.write(data, bytes);
            int n;
            while ((n = mBuffer.read(data, data.length)) > 0) {
                consume(data, n);
            }
            if (frames < CHUNK_FRAMES && !shouldStop) {
                ULog.d(TAG, "input ended");
                synchronized (this) {
                    mThread = null;
                }
                close();
                mHandler.post(this::onFinished);
                return;
            }
        }
    }

    protected static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
