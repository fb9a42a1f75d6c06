package cn.symetix.gallavia.record.getvideoframe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.LruCache;

import cn.gallavia.ffmpeg.FFMpegUtils;

import java.io.File;

/**
 * The frames of a video, one a second, for the cover picker: each is cut once (ffmpeg) into a
 * JPEG in the video's preview folder and kept in memory while in use. startBackHander cuts them
 * ahead on a background thread (thumbnail times first); the listener hears each new second.
 */
public class VideoFrameCache {

    public interface OnGetFrameFromVideo {
        void onGetFrame(int time);
    }

    private final String mVideoPath;
    private final String mDir;
    private final int mTotalTime;
    private final LruCache<Integer, Bitmap> mBitmaps = new LruCache<Integer, Bitmap>(32);
    private HandlerThread mThread;
    private Handler mHandler;
    private OnGetFrameFromVideo mListener;
    private volatile boolean mDestroyed = false;
    private int mSampleSize = 1;
    private final Object mCutLock = new Object();

    public VideoFrameCache(String videoPath, String dir, int totalTime) {
        mVideoPath = videoPath;
        mDir = dir;
        mTotalTime = totalTime;
    }

    public void setOnGetFrameFromVideo(OnGetFrameFromVideo listener) {
        mListener = listener;
    }

    private File frameFile(int second) {
        return new File(mDir, "frame_" + second + ".jpg");
    }

    /** The frame at the second, cut now if it is not cut yet; null if it cannot be had. */
    public Bitmap GetBitmap(int second) {
        if (second < 0 || mDestroyed) {
            return null;
        }
        Bitmap cached = mBitmaps.get(second);
        if (cached != null) {
            return cached;
        }
        File file = frameFile(second);
        synchronized (mCutLock) {
            if (!file.isFile() || file.length() == 0) {
                FFMpegUtils.GetPicAtTime(second * 1000, mVideoPath, file.getAbsolutePath());
            }
        }
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = mSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (bitmap != null) {
            mBitmaps.put(second, bitmap);
        }
        return bitmap;
    }

    /** Cuts every second ahead in the background, every step-th second (the thumbnails) first. */
    public void startBackHander(final int step) {
        if (mThread != null) {
            return;
        }
        mThread = new HandlerThread("VideoFrameCache");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int s = Math.max(1, step);
                for (int pass = 0; pass < 2 && !mDestroyed; pass++) {
                    for (int t = 0; t < mTotalTime && !mDestroyed; t++) {
                        boolean thumb = t % s == 0;
                        if ((pass == 0) != thumb) {
                            continue;
                        }
                        File file = frameFile(t);
                        boolean cut = false;
                        synchronized (mCutLock) {
                            if (!file.isFile() || file.length() == 0) {
                                FFMpegUtils.GetPicAtTime(t * 1000, mVideoPath, file.getAbsolutePath());
                                cut = true;
                            }
                        }
                        if (cut && file.isFile() && file.length() > 0 && mListener != null) {
                            mListener.onGetFrame(t);
                        }
                    }
                }
            }
        });
    }

    /**
     * Frames are decoded this many times smaller (the smaller of the two divisors), and the first
     * frame is cut now (call it off the main thread).
     */
    public void GetFramesTask(int divisorX, int divisorY) {
        mSampleSize = Math.max(1, Math.min(divisorX, divisorY));
        GetBitmap(0);
    }

    public void destory() {
        mDestroyed = true;
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
        mBitmaps.evictAll();
    }
}
