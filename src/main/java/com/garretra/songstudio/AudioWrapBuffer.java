package com.garretra.songstudio;

/**
 * A byte FIFO of fixed capacity (a ring buffer) between two threads of the audio graph: write
 * takes what fits, read gives what is there; both return the byte count moved.
 */
public class AudioWrapBuffer {
    private final byte[] mData;
    private int mReadPos = 0;
    private int mSize = 0;

    public AudioWrapBuffer(int capacity) {
        mData = new byte[Math.max(capacity, 1)];
    }

    public synchronized int write(byte[] src, int length) {
        int n = Math.min(Math.min(length, src.length), mData.length - mSize);
        int writePos = (mReadPos + mSize) % mData.length;
        int first = Math.min(n, mData.length - writePos);
        System.arraycopy(src, 0, mData, writePos, first);
        System.arraycopy(src, first, mData, 0, n - first);
        mSize += n;
        return n;
    }

    public synchronized int read(byte[] dst, int length) {
        int n = Math.min(Math.min(length, dst.length), mSize);
        int first = Math.min(n, mData.length - mReadPos);
        System.arraycopy(mData, mReadPos, dst, 0, first);
        System.arraycopy(mData, 0, dst, first, n - first);
        mReadPos = (mReadPos + n) % mData.length;
        mSize -= n;
        return n;
    }

    public synchronized int contentSize() {
        return mSize;
    }

    public synchronized int remainSize() {
        return mData.length - mSize;
    }

    public synchronized void clear() {
        mReadPos = 0;
        mSize = 0;
    }
}
