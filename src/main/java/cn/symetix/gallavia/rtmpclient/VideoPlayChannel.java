/*
 * startChannel spawns one thread that pulls this cid and sid's video data from manager2 into a
 * reused buffer. When an audio channel is set, each frame waits until the audio's play time is
 * within 40 ms of it, then a copy goes to the play view. stopChannel sets shouldStop, and the loop
 * exits at its next check and reports OnFinish. The listener hears OnLoading at start and
 * OnPlaying at the first frame shown.
 */
package cn.symetix.gallavia.rtmpclient;

import com.camundo.media.AudioSubscriber;

/**
 * Plays a room's video stream: a thread pulls the decoded frames of its stream (cid, sid) from
 * the stream session and draws them on the play view, held back to the audio channel's clock.
 */
public class VideoPlayChannel extends Channel implements Runnable {
    /**
     * One 1280x720 YUV 4:2:0 frame is 1280*720*3/2 = 1,382,400 bytes, and each pull is capped at
     * this size.
     */
    private static final int MAX_FRAME = 1280 * 720 * 3 / 2;

    private VideoPlayerInterface mPlayView;
    private AudioChannel mAudioChannel;
    private AudioSubscriber.OnSubscriberListener mListener;
    private Thread mThread;

    public VideoPlayChannel(String streamId, String[] urls) {
        super(streamId, urls);
    }

    public VideoPlayChannel(String streamId, String[] urls, int sid, int cid, VideoPlayerInterface view) {
        super(streamId, urls);
        setSid(sid);
        setCid(cid);
        mPlayView = view;
    }

    public void attachPlayView(VideoPlayerInterface view) {
        mPlayView = view;
    }

    /** Frames are shown when the audio has reached their time. */
    public void setAudioChannel(AudioChannel audioChannel) {
        mAudioChannel = audioChannel;
    }

    public void setListener(AudioSubscriber.OnSubscriberListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void startChannel() {
        if (mThread != null) {
            return;
        }
        shouldStop = false;
        if (mListener != null) {
            mListener.OnLoading(null);
        }
        mThread = new Thread(this, "VideoPlayChannel");
        mThread.start();
    }

    @Override
    public synchronized void stopChannel() {
        shouldStop = true;
        // Clearing mThread lets a later startChannel create a new thread.
        mThread = null;
    }

    @Override
    public void run() {
        byte[] frame = new byte[MAX_FRAME];
        boolean playing = false;
        while (!shouldStop) {
            DataSizeTime got = manager2 == null ? null
                    : manager2.pulldatatime(getCid(), getSid(), frame, frame.length, false);
            if (got == null || got.size <= 0) {
                sleep(20);
                continue;
            }
            if (mAudioChannel != null) {
                // Holds back a frame more than 40 ms ahead of the audio. For example, a frame at
                // 1000 ms waits until the audio passes 960 ms.
                while (!shouldStop && got.time > mAudioChannel.getPlayTime() + 40) {
                    sleep(10);
                }
            }
            if (!playing) {
                playing = true;
                if (mListener != null) {
                    mListener.OnPlaying(null);
                }
            }
            if (mPlayView != null) {
                // The copy is exactly got.size long, so the view gets only this frame while the
                // next pull reuses the buffer.
                byte[] copy = new byte[got.size];
                System.arraycopy(frame, 0, copy, 0, got.size);
                mPlayView.drawFrame(0, 0, copy);
            }
        }
        if (mListener != null) {
            mListener.OnFinish(null);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the loop still ends only through shouldStop.
            Thread.currentThread().interrupt();
        }
    }
}
