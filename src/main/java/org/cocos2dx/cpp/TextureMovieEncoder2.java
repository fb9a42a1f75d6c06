package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs a VideoEncoderCore on its own thread: each rendered frame (frameAvailableSoon) lets the
 * encoder drain, stopRecording finishes the file (the core then tells its listener).
 */
public class TextureMovieEncoder2 {
    private final VideoEncoderCore mCore;
    private final HandlerThread mThread;
    private final Handler mHandler;

    public TextureMovieEncoder2(VideoEncoderCore core) {
        mCore = core;
        mThread = new HandlerThread("TextureMovieEncoder");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public void frameAvailableSoon() {
        mHandler.post(() -> {
            if (mCore != null) {
                mCore.drainEncoder(false);
            }
        });
    }

    public void stopRecording() {
        mHandler.post(() -> {
            if (mCore != null) {
                mCore.drainEncoder(true);
                mCore.release();
            }
            mThread.quitSafely();
        });
    }
}
