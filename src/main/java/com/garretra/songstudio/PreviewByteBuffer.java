package com.garretra.songstudio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * One of the two memory buffers that take the recorded voice before it goes to the file. A
 * block is kept while it fits; when the buffer is full it is written to the file on a background
 * thread (isWriting while that runs) and hasCanPut answers false, so that the caller fills the
 * other buffer meanwhile. saveBuffer in the studios writes what is left at the end.
 */
public class PreviewByteBuffer {
    private final ByteBuffer mBuffer;
    private final RandomAccessFile mFile;
    public volatile boolean isWriting = false;

    public PreviewByteBuffer(int capacity, RandomAccessFile file) {
        mBuffer = ByteBuffer.allocate(capacity);
        mFile = file;
    }

    public ByteBuffer getByteBuffer() {
        return mBuffer;
    }

    /**
     * Keeps the block if there is room. Returns false when the buffer is being written out, or
     * when it is now too full for another such block (it starts writing out then).
     */
    public boolean hasCanPut(byte[] data, int offset, int length) {
        if (isWriting) {
            return false;
        }
        synchronized (mBuffer) {
            if (mBuffer.remaining() >= length) {
                mBuffer.put(data, offset, length);
            }
            if (mBuffer.remaining() >= length) {
                return true;
            }
            isWriting = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        }, "PreviewByteBuffer").start();
        return false;
    }

    private void flush() {
        try {
            synchronized (mFile) {
                synchronized (mBuffer) {
                    ((Buffer) mBuffer).flip();
                    try {
                        mFile.getChannel().write(mBuffer);
                    } finally {
                        ((Buffer) mBuffer).clear();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            isWriting = false;
        }
    }
}
