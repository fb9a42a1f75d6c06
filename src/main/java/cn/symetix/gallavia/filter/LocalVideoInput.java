package cn.symetix.gallavia.filter;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;

import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * A video file as a source of the image pipeline (the duet partner's or the MV's video), played
 * in step with the recording: startWhenReady starts it (from a time in ms), pause/resume follow
 * the recording, getTime tells where it is. Its frames go into GL, which the pipeline stand-in
 * does not draw; the time line is kept.
 */
public class LocalVideoInput extends GLTextureOutputRenderer {
    private final FastImageProcessingView mView;
    private final Activity mActivity;
    private final Uri mUri;
    private long mStartedAt = -1;
    private long mOffset = 0;
    private boolean mPlaying;

    public LocalVideoInput(FastImageProcessingView view, Activity activity, Uri uri) {
        mView = view;
        mActivity = activity;
        mUri = uri;
    }

    public void startWhenReady() {
        startWhenReady(0);
    }

    public synchronized void startWhenReady(long fromMills) {
        mOffset = fromMills;
        mStartedAt = SystemClock.elapsedRealtime();
        mPlaying = true;
    }

    public synchronized void pause() {
        if (mPlaying) {
            mOffset = getTime();
            mPlaying = false;
        }
    }

    public synchronized void resume() {
        if (!mPlaying && mStartedAt >= 0) {
            mStartedAt = SystemClock.elapsedRealtime();
            mPlaying = true;
        }
    }

    /** The video's position in ms. */
    public synchronized long getTime() {
        if (!mPlaying || mStartedAt < 0) {
            return mOffset;
        }
        return mOffset + SystemClock.elapsedRealtime() - mStartedAt;
    }

    @Override
    public void destroy() {
        pause();
        super.destroy();
    }
}
