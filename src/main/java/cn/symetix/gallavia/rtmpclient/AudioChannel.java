/*
 * Plays a stream's audio: a worker thread pulls PCM chunks through the manager objects into a byte
 * buffer and writes them to a 24 kHz stereo 16-bit AudioTrack. It reports loading, playing, error
 * and finish to the listener. startChannel(true) also starts a second thread that drives
 * manager2.rungetdata every 10 ms and turns the track's playback head into mPlayTime. The play
 * loop takes mBeginTime from the first stamped chunk and moves it forward when the stream runs
 * ahead, so mPlayTime follows the stream clock. Both threads run until stopChannel sets
 * shouldStop; the play thread then stops and releases the track itself.
 */
package cn.symetix.gallavia.rtmpclient;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.camundo.media.AudioSubscriber;
import com.garretra.kshare.utils.ULog;

public class AudioChannel extends Channel implements Runnable{

    /**
     * Last state reported to the listener, so OnLoading and OnPlaying fire only when the state
     * changes; NORMAL is only the starting value before the first report.
     */
    enum Status{
        STOP,
        PLAY,
        Load,
        NORMAL,
    };

    boolean isRunning = false;
    
    /*
     * 此监听直接影响订阅调用者的状态
     */
    public AudioSubscriber.OnSubscriberListener mListener = null;

    public void setListener(AudioSubscriber.OnSubscriberListener listener) {
        mListener = listener;
    }

    public AudioChannel(String streamId, String[] urls) {
        super(streamId, urls);
    }
    
    public AudioChannel (String streamId, String[] urls, int sid, int cid) {
        super(streamId, urls);
        this.setSid(sid);
        this.setCid(cid);
    }

    public void prepare() {
        if(isRunning) {
        }
    }

    Thread mThread;
    Thread mGetDataThread;

    // for data get data
    private Runnable getDataRun = new Runnable() {
        
        @Override
        public void run() { 
            // sid and cid are read from mFinger as text; an empty or non-numeric value falls back
            // to 0, the same parsing run() does.
            int sid = 0;
            int cid = 0;
            if (!TextUtils.isEmpty(mFinger.get("sid"))) {
                try {
                    sid = Integer.parseInt(mFinger.get("sid"));
                } catch (Exception e) {
                    sid = 0;
                }
            }
            if (!TextUtils.isEmpty(mFinger.get("cid"))) {
                try {
                    cid = Integer.parseInt(mFinger.get("cid"));
                } catch (Exception e) {
                    cid = 0;
                }
            }

            Log.d("kelan", "xxxxxx audio track runget data");
            
            while(!shouldStop) {
                if (manager2 != null) {
                    manager2.rungetdata(cid, sid, true);
                }
                if (null != mPlayer) {
                    if (mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        // Example: with mBeginTime 10000 and the head at 48000 frames at 24000 Hz,
                        // mPlayTime = 10000 + 48000 / 24000 * 1000 = 12000 ms.
                        mPlayTime = mBeginTime + (long)((float)mPlayer.getPlaybackHeadPosition() / mPlayer.getPlaybackRate() * 1000);
                    }
                }
                try {
                    // The 10 ms sleep sets how often rungetdata is driven and how fresh mPlayTime
                    // is.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("kelan", "xxxxxx audio track runget data end");
        }
    };
    
    /**
     * isget decides whether the data-driving thread runs as well; neither thread is joined, and
     * stopChannel only raises shouldStop.
     */
    public void startChannel(boolean isget) {
        if (isget == true) {
            mGetDataThread = new Thread(getDataRun);
            mGetDataThread.start();
            
        }
        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * mPlayTime is written only by the getDataRun thread; without startChannel(true) it stays 0
     * after run() resets it.
     */
    private long mPlayTime = 0;
    private long mBeginTime = 0;
    public long getPlayTime() {
        return mPlayTime;
    }

    AudioTrack mPlayer;

    /**
     * Builds a stream-mode track with five times the minimum buffer, and retries with exactly the
     * minimum if construction throws. Returns the minimum size, which run() uses to size its
     * reads. At 24000 Hz stereo 16-bit, a frame is 4 bytes, so a 4800-byte minimum holds 50 ms of
     * sound.
     */
    private int initPlayer() {
        int mminBufferSize = android.media.AudioTrack.getMinBufferSize(24000,
                AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            mPlayer= new AudioTrack(AudioManager.STREAM_MUSIC,
                    24000,
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    mminBufferSize * 5,
                    AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            e.printStackTrace();
            mPlayer= new AudioTrack(AudioManager.STREAM_MUSIC,
                    24000,
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    mminBufferSize,
                    AudioTrack.MODE_STREAM);
        }
        
        ULog.d("kelanminibuffer", "minBufferSize: " + mminBufferSize);
        return mminBufferSize;
    }

    @Override
    public void run() { 
        int sid = 0;
        int cid = 0;
        byte[] buffer;
        int rsize = 0;
        int loop_mimus = 0;
        long lastpostion = 0;
        long nowpostion = 0;

        // Urgent audio priority keeps this writer thread from falling behind the track.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        int mminbufferSize = initPlayer();

        mPlayTime = 0;
        mBeginTime = -1;
        // The buffer is twice the minimum, but each pull asks for at most one minimum (readSize
        // below).
        buffer = new byte[mminbufferSize * 2];

        if (!TextUtils.isEmpty(mFinger.get("sid"))) {
            try {
                sid = Integer.parseInt(mFinger.get("sid"));
            } catch (Exception e) {
                sid = 0;
            }
        }
        if (!TextUtils.isEmpty(mFinger.get("cid"))) {
            try {
                cid = Integer.parseInt(mFinger.get("cid"));
            } catch (Exception e) {
                cid = 0;
            }
        }

        Log.d("kelan", "xxxxxxxx audio channel begin " + mPlayer.getState() + "; cid = " + cid + "; sid = " + sid);
        Status playStatus = Status.NORMAL;
        // playStatus is still NORMAL here, so a set listener always gets OnLoading once before any
        // data.
        if (null != mListener && playStatus != Status.Load) {
            mListener.OnLoading(null);
        }
        playStatus = Status.Load;
        // -1 marks that no data has been read yet
        int stopCount = -1;
        // Counts polls that found the track not initialized; see the else branch below.
        int initCount = 0;
        // wait 0.5s
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
        while(!shouldStop) {
            rsize = 0;
            int readSize = mminbufferSize * 1;
            // loop_mimus throttles logging: it cycles through 0..51, so these logs fire on every
            // 52nd pass.
            if (0 == loop_mimus) {
                ULog.d("kelan", "audio channel run rsize: " + rsize);
            }
            if (null != manager) {
                rsize = manager.pulldata(sid, buffer, readSize);
            }
            // pull data and test time
            if (null != manager2) {
                // When both managers are set, both fill buffer, and a non-null manager2 result
                // replaces rsize.
                DataSizeTime dst = manager2.pulldatatime(cid, sid, buffer, readSize, true);
                if (0 == loop_mimus && null != dst) {
                    ULog.d("kelanAudioChannel", "jni_pulldatatime end: " + dst+ "; ; playtime: " + mPlayTime + "; chatime: " + (dst.time - mPlayTime ));
                    
                }
                if (null != dst) {
                    rsize = dst.size;
                    // test the time
                    if (dst.time > 0 ) {
                        if (mBeginTime < 0) {
                            // The first positive timestamp becomes the clock origin.
                            mBeginTime = dst.time;
                        } else if ((mPlayTime - mBeginTime) > 0 && (dst.time - mPlayTime) > 500) {
                            ULog.d("kelanAudioChannel", "adjust time: " + mBeginTime + "; +time" + (dst.time - mPlayTime - 600));
                            // Drift correction: once playback has advanced, a chunk stamped more
                            // than 500 ms past mPlayTime moves the origin so that the lag drops to
                            // 500 ms. Example: dst.time 13000 and mPlayTime 12000 give mBeginTime
                            // += 500, and mPlayTime then reads 500 ms later.
                            mBeginTime += (dst.time - mPlayTime - 500);
                        }
                    }
                }
            }
            if (0 == loop_mimus) {
                ULog.d("kelanAudioChannel", "audio channel run rsize: " + rsize);
            }
            if (loop_mimus++ > 50) {
                loop_mimus = 0;
            }
            if (rsize == 0) {
                // failed
                if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    // The head positions before and after a 50 ms nap show whether the track is
                    // still draining buffered audio; only a head that did not move counts as a
                    // stall.
                    lastpostion = mPlayer.getPlaybackHeadPosition();
                }
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
                if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    nowpostion = mPlayer.getPlaybackHeadPosition();
                }
                ULog.d("kelan", "read size = 0; sizeCount: " + stopCount + "; positon: " + nowpostion
                        + "; lastposion: " + lastpostion);
                if ((nowpostion - lastpostion) <= 0) {
                    stopCount++;
                }
                
              // More than 5 stalls, at least about 300 ms counting the naps, switch the listener
              // to loading.
              if ((stopCount > 5 || stopCount == -1)) { 
                  if (null != mListener && playStatus != Status.Load) {
                      mListener.OnLoading(null);
                  }
                  playStatus = Status.Load;
              }
              // Beyond 150 stalls, about 7.5 s or more, OnError(null, 0) fires on every further
              // empty pass until data arrives and resets the count.
              if (stopCount > 150) {
                  if (mListener != null) {
                      mListener.OnError(null, 0);
                  }
              }
                
                
            } else {
                // Any non-zero size counts as data here: the listener moves to playing and the
                // stall count resets, even for a negative size, which then only sleeps 100 ms.
                if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
                    if (null != mListener && playStatus != Status.PLAY) {
                        mListener.OnPlaying(null);
                    }
                    
                    playStatus = Status.PLAY;

                    // play audio
                    
                    stopCount = 0;
                    if (rsize > 0) {
                        if (mPlayer.getState() != AudioTrack.STATE_INITIALIZED) { 
                            shouldStop = true;
                        } else if (is_mute == false){
                            // The track is started right after the first write while it is not
                            // playing, so play() always has data queued.
                            if (mPlayer.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                                mPlayer.write(buffer, 0, rsize);
                                mPlayer.play();
                            } else {
                                mPlayer.write(buffer, 0, rsize);
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ULog.d("kelan", "mPlayer getState: " + mPlayer.getState());
                    // play state error
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    // On the twelfth poll that finds the track uninitialized, at least 1.2 s in,
                    // the track is rebuilt, error 100 is reported and the channel ends.
                    if (initCount > 10) {
                    	mPlayer.release();
                    	initPlayer();
                        // error & over this channel
                        if (mListener != null) {
                            mListener.OnError(null, 100);
                        }
                        shouldStop = true;
                        break;
                    }
                    initCount++;
                }
            }
        }
        // OnFinish fires on every exit from the loop, normal stop or error, before the track is
        // released.
        if (mListener != null) {
            mListener.OnFinish(null);
        }
        //释放本地播放资源
        if (null != mPlayer) {
            if (mPlayer.getState() != AudioRecord.STATE_UNINITIALIZED) {
                //停止播放
                mPlayer.stop();
            }
            // The track belongs to this thread and is released here, so it must not be used after
            // run() returns.
            mPlayer.release();
        }
    }

    @Override
    public void stopChannel() {
        // Only raises the flag; each thread notices it on its next pass, up to a pull plus a sleep
        // later.
        shouldStop = true;
    }

    @Override
    public void startChannel() {
        this.startChannel(false);
    }
    
    private boolean is_mute = false;
    /**
     * While muted, pulling, timing and listener reports go on; only the writes to the track are
     * skipped.
     */
    public void mute(boolean isMute) {
        is_mute = isMute;
    }
}
