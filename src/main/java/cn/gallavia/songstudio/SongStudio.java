/*
 * Bridges Java callers to a native engine that mixes a song bus with a recorded voice bus,
 * records, and either saves locally or streams live. Construction runs native init and then starts
 * a thread that drains native events into listeners, while status codes come back through
 * statusCallback. Live modes set native flags and an output stream, then start a MixDataThread
 * that pulls mixed audio through getMixData and hands it to an RTMP client, an AgoraClient or a
 * caller callback. Video frames enter through pushVideoData and go, rate-limited, to a hardware
 * VideoEncoder or to mRtmpClient. A ThirdEcho instance, rebuilt on every startRecord, carries ear
 * monitoring, effects and voice volume alongside the native calls.
 */
package cn.gallavia.songstudio;

import android.os.Build;
import android.text.TextUtils;

import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.room.agora.data.AgoraClient;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.utils.NV21Utils;
import cn.symetix.gallavia.utils.VideoUtils;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.utils.YUVUtils;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.EffectType;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.OnSongEndListener;
import com.garretra.songstudio.SongStudioInterface;
import com.garretra.songstudio.StreamDescription;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SongStudio implements Runnable, MixDataThread.GetMixData, SongStudioInterface {
    public static final String TAG = "SongStudio";

    /**
     * Bus indices for setStudioVolume and native setVolume: 0 is the song and 1 the recorded
     * voice, and only bus 1 updates lastRecordVolume and reaches ThirdEcho.
     */
    public static final int songBus = 0;
    public static final int recordBus = 1;

    /**
     * Codes delivered to statusCallback. Only Stopped directly after Recording fires the finish
     * listener, and entering Recording re-applies effects. OnMarker shares the value 10 with
     * SongStudio_Event_SongEnd, but statuses and events arrive on separate paths.
     */
    public static final int SongStudioStatus_Inited = 0;
    public static final int SongStudioStatus_Attached = 1;
    public static final int SongStudioStatus_Playing = 2;
    public static final int SongStudioStatus_Recording = 3;
    public static final int SongStudioStatus_Paused = 4;
    public static final int SongStudioStatus_Stopped = 5;
    public static final int SongStudioStatus_Seeking = 6;
    public static final int SongStudioStatus_Saving = 7;
    public static final int SongStudioStatus_Saved = 8;
    public static final int SongStudioStatus_Destory = 9;
    public static final int SongStudioStatus_OnMarker = 10;

    public static final int SongStudio_Event_SongEnd = 10;

    /**
     * The ordinal is what native init receives, so Normal is 0 and PcmSong is 1; reordering the
     * constants changes the native argument.
     */
    public enum InitType {
        Normal,
        PcmSong
    }

    static {
        // If any library fails to load, UnsatisfiedLinkError stops class initialization, so no
        // instance can be created.
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }

    private AgoraClient mAgoraClient;
    /**
     * A new thread is created by each startLive or startAgoraLive call and stopped by stopLive; it
     * is built with this object as its getMixData source.
     */
    MixDataThread mMixDataThread = null;

    public int status;
    public String getmSaveLocalPath() {
        return mSaveLocalPath;
    }
    public void setmSaveLocalPath(String mSaveLocalPath) {
        this.mSaveLocalPath = mSaveLocalPath;
    }
    private String mSaveLocalPath;
    /**
     * Reset to false by startLocal and startLocalSliceVideo; this class never sets it to true.
     */
    public boolean hasCallSaveLocal = false;
    private boolean mHaveMic = false;

    /**
     * Loops on pollEvents, passing every code to eventsListener and code 10 also to
     * mSongEndListener. A negative code is still forwarded before it ends the loop. destroy joins
     * this thread, so it waits until a negative code arrives.
     */
    Thread mEventThread = new Thread(new Runnable() {
        @Override
        public void run() {
            ULog.d(TAG, "event thread start running : " + this);
            while (true) {
                int eventType = pollEvents();
                ULog.d(TAG, "pullEvents: " + eventType + "; this: " + this);

                if (eventsListener != null) {
                    eventsListener.onEvent(eventType);
                }

                if (eventType == SongStudio_Event_SongEnd && mSongEndListener != null) {
                    mSongEndListener.onSongEnd();
                }
                if (eventType < 0) break;
            }
        }
    });

    SongStudioStatusChangeListener listener = null;
    SongStudioEventsListener eventsListener = null;
    private int mLastStatus = -1;

    /**
     * Runs native init first, then the voice-recognition and temp-dir setters, and starts the
     * event thread last, so polling begins only after those calls.
     */
    public SongStudio(int outWidth, int outHeight) {
        ULog.d(TAG, "SongStudio init: " + this + "; type: " + InitType.Normal);
        init(outWidth, outHeight, InitType.Normal.ordinal());

        setUseVoiceRecogntion(RecordParams.getInstance().isUseVoiceRecogntion());

        setTempDir(CommonUtil.getRecordRootTmpDir());

        ULog.d(TAG, "SongStudio init later: " + this);

        mEventThread.start();

        ULog.d(TAG, "SongStudio init end: " + this);
    }
    /**
     * Same sequence as the two-argument constructor, but with the caller's InitType ordinal in
     * place of Normal.
     */
    public SongStudio(int outWidth, int outHeight, InitType initType) {
        ULog.d(TAG, "SongStudio init: " + this + "; type: " + initType);
        init(outWidth, outHeight, initType.ordinal());

        setUseVoiceRecogntion(RecordParams.getInstance().isUseVoiceRecogntion());

        setTempDir(CommonUtil.getRecordRootTmpDir());

        ULog.d(TAG, "SongStudio init later: " + this);

        mEventThread.start();

        ULog.d(TAG, "SongStudio init end: " + this);
    }

    public void setStatusChangeListener(SongStudioStatusChangeListener l) {
        listener = l;
    }

    public void setEventListener(SongStudioEventsListener l) {
        eventsListener = l;
    }

    public void setUseVideoEncoder(boolean use) {
        useVideoEncoder = use;
    }

    /**
     * True only when enabled and the device runs API 26 or newer. When false, startLocal uses a
     * LocalRtmpClient and pushVideoData sends frames to mRtmpClient.
     */
    public boolean isUseVideoEncoder() {
        return useVideoEncoder && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Uses a bit rate of 500 * 1000 = 500000 and quality 1.
     */
    public void initInOutVideo(int width, int height, int outWidth, int outHeight) {
        initInOutVideo(width, height, outWidth, outHeight, 500 * 1000, 1);
    }

    public void initInOutVideo(int width, int height, int outWidth, int outHeight, int bitRate) {
        initInOutVideo(width, height, outWidth, outHeight, bitRate, 1);

    }

    /**
     * Stores the sizes so that clients created later by the start methods receive them; an
     * mRtmpClient that already exists is configured at once.
     */
    public void initInOutVideo(int width, int height, int outWidth, int outHeight, int bitRate, int quality) {
        mWidth = width;
        mHeight = height;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
        mBitRate = bitRate;
        mQuality = quality;
        if (mRtmpClient != null) {
            mRtmpClient.initInOutVideo(width, height, outWidth, outHeight, bitRate, quality);
        }
    }

    /**
     * 更新分辨率
     */
    public void updateInOutVideo(int width, int height, int outWidth, int outHeight, int bitRate, int quality) {
        // Stores the same fields as initInOutVideo, but an existing client is told through
        // updateInOutVideo instead of initInOutVideo.
        mWidth = width;
        mHeight = height;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
        mBitRate = bitRate;
        mQuality = quality;
        if (mRtmpClient != null) {
            mRtmpClient.updateInOutVideo(width, height, outWidth, outHeight, bitRate, quality);
        }
    }

    protected int mWidth;
    protected int mHeight;
    protected int mOutWidth;
    protected int mOutHeight;

    /**
     * Stays -1 until initInOutVideo runs; startLocal divides it by 2.4 for the hardware encoder.
     */
    protected int mBitRate = -1;
    protected int mQuality = 0;
    public RtmpClient mRtmpClient = null;
    public VideoEncoder mVideoEncoder = null;
    public boolean useVideoEncoder = true;

    /**
     * 裁剪视频的YUV420
     * @param data
     * @param width 源数据宽
     * @param hight 源数据高
     * @param cwidth 目标宽
     * @param chigh 目标高
     * @param orie 目标方向
     */
    private byte[] cutYUV420(byte[] data, int width, int hight, int cwidth, int chigh, int orie, long percent) {
        // Crops a semi-planar frame, a full Y plane followed by interleaved chroma rows, to cwidth
        // by chigh. It copies chigh Y rows and chigh/2 chroma rows of cwidth bytes each. Example:
        // width 640 and percent 10 give stride 64, so 0 and 90 crop from column 64, while 180 and
        // 270 crop from 640-360-64=216, clamped at 0.
        int y_len = width * hight;
        int k = 0;
        int t_ylen = cwidth * chigh;
        // 裁剪Y、U、V数据内容
        int stride = (int) (percent * width / 100L);

        // Holds the Y bytes plus half as many chroma bytes: 360x480 gives 172800 + 86400 = 259200.
        byte[] newData = new byte[(int) (t_ylen * 1.5)];

        if (orie == 180 || orie == 270) {
            int off = width - cwidth - stride;
            if (off < 0) {
                off = 0;
            }

            for (int i = 0; i < chigh; i++) {
                System.arraycopy(data, i * width + off, newData, i * cwidth, cwidth);
            }
            k = 0;
            for (int i = 0; i < chigh / 2; i++) {
                System.arraycopy(data, y_len + i * width + off, newData, t_ylen + k * cwidth, cwidth);
                k++;
            }
        } else {
            for (int i = 0; i < chigh; i++) {
                System.arraycopy(data, i * width + stride, newData, i * cwidth, cwidth);
            }
            k = 0;
            for (int i = 0; i < chigh /2 ; i++) {
                System.arraycopy(data, y_len + i * width + stride, newData, t_ylen + k * cwidth, cwidth);
                k++;
            }
        }
        // 旋转画面
        switch (orie) {
            // Only 90 and 270 rotate the cropped frame; 180 changes only where the crop starts.
            case 90:
                newData = YUVUtils.yuv_rotate_90(newData, cwidth, chigh);
                break;
            case 270:
                newData = YUVUtils.yuv_rotate_270(newData, cwidth, chigh);
                break;
        }
        return newData;
    }

    /**
     * 调用裁剪函数
     * @param data
     * @param width 源宽
     * @param hight 源高
     * @param orie
     */
    private byte[] processVideoData(byte[] data, int width, int hight, int orie, long percent) {
        //裁剪后的宽 高
        int cutWidth = 360;
        // Fixed crop of 360 by 480. A source narrower than 360 plus the stride, or too short,
        // makes System.arraycopy throw.
        int cutHigh = 480;

        byte[] newData;

        newData = cutYUV420(data, width, hight, cutWidth, cutHigh, orie, percent);

        return newData;
    }

    /**
     * Reused copy of the incoming frame, reallocated only when dsize changes, so the caller's
     * buffer is never passed to the encoders.
     */
    byte[] ndata;

    /**
     * Stamps each frame from native totalTime and pushes it only when it falls more than a minimum
     * gap after the last pushed frame.
     */
    public void pushVideoData(byte[] lastData, int dsize, int width, int height, int orientation, long time, boolean isAntiColor) {

        if (ndata == null || ndata.length != dsize) {
            ndata = new byte[dsize];
        }

        System.arraycopy(lastData, 0, ndata, 0, dsize);

        // In low latency, 150 is subtracted only with isUseNewFaceU. Otherwise 290 is subtracted,
        // plus another 150 below when isUseNewFaceU holds. Example: totalTime 10000 gives 9850 in
        // low latency with isUseNewFaceU, and 9560 without low latency.
        long ptime = totalTime();
        if (isLowLatency) {
            if (VideoUtils.isUseNewFaceU()) {
                ptime = (long) (ptime - 150);
            }
        } else {
            ptime = (long) (ptime - 290);
        }

        if (!isLowLatency && VideoUtils.isUseNewFaceU()) {
            ptime = (long) (ptime - 150) ;
        }

        // In slice mode the start delay is also subtracted and earlier frames are dropped. With
        // the default 6000, a shifted time of 5000 becomes -1000 and the frame is not pushed.
        if (isSlice) {
            ptime = ptime - mStartDelay;
            if (ptime < 0) return;
        }

        // Frames within 28 (42 when live) of the last pushed one are dropped. After 1000, a frame
        // at 1030 passes for local recording but not for live. Each start method resets
        // lastPlayTime to 0, so the first frame passes.
        long minDelay = isLive ? MIN_DELAY_LIVE_TIME : MIN_DELAY_TIME;
        if (ptime - lastPlayTime > minDelay) {

            long b = System.currentTimeMillis();
            if (isUseVideoEncoder() && mVideoEncoder != null) {
                // 硬编码前转成NV12
                if (tmp_buf == null || tmp_buf.length != dsize) {
                    tmp_buf = new byte[dsize];
                }
                // The hardware path converts NV21 to NV12 in tmp_buf at the output size, and the
                // encoder receives ptime * 1000.
                NV21Utils.NV21ToNV12(ndata, tmp_buf, mOutWidth, mOutHeight);

                mVideoEncoder.encode(tmp_buf, ptime * 1000);
                ULog.d(TAG, "hw encode: " + (System.currentTimeMillis() - b));
            } else {
                if (mRtmpClient != null) {
                    mRtmpClient.pushVideo(ndata, ptime, isAntiColor);
                }
                ULog.d(TAG, "sw encode: " + (System.currentTimeMillis() - b));
            }

            // Only pushed frames move this reference point; dropped frames leave it where it was.
            lastPlayTime = ptime;
        }
    }

    private byte[] tmp_buf;

    long lastPlayTime = 0;
    /**
     * Minimum gap between pushed frames; the live value is 28 + 14 = 42.
     */
    private static long MIN_DELAY_TIME = 28;
    private static long MIN_DELAY_LIVE_TIME = MIN_DELAY_TIME + 14;
    /**
     * Caller-owned values set and read through setTag and getTag; nothing else in this class reads
     * them.
     */
    private Map<Integer, Object> tags = new HashMap<>();
    boolean isLive = false;
    private boolean startLive = false;

    /**
     * Calls native dealloc when the object is collected, printing and swallowing any exception.
     * destroy also calls dealloc, so a destroyed instance calls it once more here.
     */
    @Override
    public void finalize() {
        ULog.d(TAG, "finalize: " + this);
        try {
            dealloc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * Enables the third-sound input and records to mSaveLocalPath, or to
     * BaseSongStudio.audioFilePath when that path is null or empty. It then sets the startLive
     * flag so stopLiveRecord knows a native stop is needed.
     */
    private void startLiveRecord() {
        ULog.d(TAG, "startLiveRecord...............................startLiveRecord");
        ULog.d(TAG, "mSaveLocalPath："+mSaveLocalPath);
        enableThirdSound(true);
        startRecord(TextUtils.isEmpty(mSaveLocalPath) ? BaseSongStudio.audioFilePath : mSaveLocalPath, 0, 0);
        startLive = true;
    }

    /**
     * Calls native stop only when startLiveRecord has run since the last stop, then clears the
     * flag, so repeated stopLive calls stop recording once.
     */
    private void stopLiveRecord() {
        if (startLive) {
            stop();
        }

        startLive = false;
    }

    /**
     * Maps the mode to native codes (Normal 0, Perform 1, Delay 3) and enables the rtmp flag. The
     * third flag is set only when the room is not full, or RoomHCInfo reports isHC, and the
     * session is not video. Mixed audio goes to putMixDataCallback rather than to a client.
     */
    public void startLive(LiveSongStudio.SongStudioMod mod, MixDataThread.PutMixData putMixDataCallback) {
        switch (mod) {
            case Normal:
                setMod(0);
                break;
            case Perform:
                setMod(1);
                break;
            case Delay:
                setMod(3);
                break;
        }
        isLive = true;
        setFlag(false, true, (mIsFullRoom == false || RoomHCInfo.get().isHC()) && !mIsVideo);

        // Output stream for the mixed data; startAgoraLive uses 44100 in the same position.
        StreamDescription streamDes = new StreamDescription(24000, 2, 1);
        setOutputStream(streamDes);

        mMixDataThread = new MixDataThread(this, putMixDataCallback, 0);
        mMixDataThread.start();
        lastPlayTime = 0;

        startLiveRecord();
    }

    //将rtmp客户端传递给混音线程 定时获取 保存到本地和上传
    public void startLive(String pushUrl,String backUrl,LiveSongStudio.SongStudioMod mod, boolean saveFlv) {
        switch (mod) {
            case Normal:
                setMod(0);
                break;
            case Perform:
                setMod(1);
                break;
            case Delay:
                setMod(3);
                break;
        }
        isLive = true;
        setFlag(false, true, (mIsFullRoom == false || RoomHCInfo.get().isHC()) && !mIsVideo);

        StreamDescription streamDes = new StreamDescription(24000, 2, 1);
        setOutputStream(streamDes);


        if (mRtmpClient != null) {
            mRtmpClient.stopRtmpClient();
        }
        mRtmpClient = new LiveRtmpClient(pushUrl,backUrl, saveFlv);
        mRtmpClient.initInOutVideo(mWidth, mHeight, mOutWidth, mOutHeight, mBitRate, mQuality);

        mMixDataThread = new MixDataThread(this, mRtmpClient, 0);

        try {
            mRtmpClient.initRtmpClient(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRtmpClient.startVideoNode();

        Logger.t("MixDataThread").d("old start live");
        mMixDataThread.start();
        lastPlayTime = 0;

        startLiveRecord();

    }

    /**
     * Like startLive, but the third native flag is always false, the output stream uses 44100, and
     * a new AgoraClient is created, which stopLive stops.
     */
    public void startAgoraLive(LiveSongStudio.SongStudioMod mod) {
        switch (mod) {
            case Normal:
                setMod(0);
                break;
            case Perform:
                setMod(1);
                break;
            case Delay:
                setMod(3);
                break;
        }
        isLive = true;
        setFlag(false, true, false);

        StreamDescription streamDes = new StreamDescription(44100, 2, 1);
        setOutputStream(streamDes);

        mAgoraClient = new AgoraClient();
        mMixDataThread = new MixDataThread(this, mAgoraClient, 0);

        Logger.t("MixDataThread").d("agora start live");
        mMixDataThread.start();
        lastPlayTime = 0;

        startLiveRecord();
    }

    /**
     * Sets up local capture, then starts native recording. With the hardware encoder, a new
     * VideoEncoder writes BaseSongStudio.videoFilePath at mBitRate / 2.4: 500000 gives 208333, and
     * the default -1 truncates to 0. Otherwise a LocalRtmpClient writes there, starting paused and
     * initialized with false in slice mode, or resumed and initialized with true otherwise.
     */
    public void startLocal(String localPath, int type, int offset) {
        setFlag(true, false, false);

        isLive = false;

        hasCallSaveLocal = false;
        lastPlayTime = 0;

        if (isUseVideoEncoder()) {
            if (mVideoEncoder != null) {
                mVideoEncoder.release();
            }

            mVideoEncoder = new VideoEncoder();
            int bitratePer = (int) (mBitRate / 2.4F);
            mVideoEncoder.init(BaseSongStudio.videoFilePath, mOutWidth, mOutHeight, bitratePer);
        } else {
            if (mRtmpClient != null) {
                mRtmpClient.stopRtmpClient();
            }

            mRtmpClient = new LocalRtmpClient(BaseSongStudio.videoFilePath);
            mRtmpClient.initInOutVideo(mWidth, mHeight, mOutWidth, mOutHeight, mBitRate, mQuality);
            try {
                if (isSlice) {
                    mRtmpClient.pausePush();
                } else {
                    mRtmpClient.resumePush();
                }
                mRtmpClient.initRtmpClient(isSlice ? false : true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mRtmpClient.startVideoNode();
        }

        startRecord(localPath, type, offset);
    }

    /**
     * Always uses a LocalRtmpClient and never the hardware encoder, and always resumes it and
     * initializes it with true, whatever isSlice holds.
     */
    public void startLocalSliceVideo(String localPath, int type, int offset) {
        setFlag(true, false, false);

        isLive = false;

        if (mRtmpClient != null) {
            mRtmpClient.stopRtmpClient();
        }

        mRtmpClient = new LocalRtmpClient(BaseSongStudio.videoFilePath);
        mRtmpClient.initInOutVideo(mWidth, mHeight, mOutWidth, mOutHeight, mBitRate, mQuality);

        hasCallSaveLocal = false;
        try {
            mRtmpClient.resumePush();
            mRtmpClient.initRtmpClient(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRtmpClient.startVideoNode();

        lastPlayTime = 0;

        startRecord(localPath, type, offset);
    }

    /**
     * Starts native recording and then rebuilds ThirdEcho, so every recording gets a new echo
     * instance carrying the stored voice volume and effect.
     */
    public void startRecord(String startPath, int noDevice, int flag) {
        ULog.out(TAG, "startRecord: " + startPath + "; type: " + noDevice + "; offset: " + flag);
        record(startPath, noDevice, flag);

        startThirdEcho();
    }

    /**
     * Stops the video sinks and AgoraClient first, then ThirdEcho, then native recording if
     * startLiveRecord ran, then calls exitPollStatus, and stops the mix thread last.
     */
    public void stopLive() {
        Logger.t(TAG).d("stop live begin");
        if (mRtmpClient != null) {
            mRtmpClient.stopRtmpClient();
            mRtmpClient.stopVideoNode();
        }

        if (mAgoraClient != null) {
            mAgoraClient.stop();
        }

        stopThirdEcho();

        stopLiveRecord();
        exitPollStatus();

        if (mMixDataThread != null) {
            mMixDataThread.stop();
        }

        Logger.t(TAG).d("stop live end");
    }

    /**
     * With onlystopvideo true, native recording keeps running and only the video sinks and
     * ThirdEcho stop. The encoder is released only on API 18 or newer, but the field is cleared
     * either way, so the next startLocal builds a new one.
     */
    public void stopLocal(boolean onlystopvideo) {
        if (mRtmpClient != null) {
            mRtmpClient.stopRtmpClient();
            mRtmpClient.stopVideoNode();
        }

        stopThirdEcho();

        if (mVideoEncoder != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mVideoEncoder.release();
            }

            mVideoEncoder= null;
        }

        if (!onlystopvideo) {
            stop();
        }
    }

    /**
     * ThirdEcho is stopped before native dealloc. The join blocks until the event thread receives
     * a negative event code.
     */
    public void destroy() {
        stopThirdEcho();

        dealloc();

        try {
            mEventThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs; listeners receive events through the event thread.
     */
    public void eventCallback(int eventType) {
        ULog.d("AudioPlayer", "eventCallback: " + eventType);
    }


    /**
     * 播放器状态回调
     */
    public void statusCallback(int newStatus) {
        // Every code is stored in status. The finish listener fires with null only on a change
        // from Recording to Stopped. Entering Recording re-applies the last effect, both natively
        // and in ThirdEcho, because setEffectByName sends native effect parameters only while
        // Recording.
        ULog.d(TAG, "statusCallback: " + newStatus);
        status = newStatus;
        ULog.d(TAG, "get status " + newStatus + "; laststatus: " + mLastStatus + "; this: " + this);

        if (newStatus == 10) {
            ULog.d(TAG, "songstudiostatus onmarker");
        }

        if (mLastStatus != newStatus) {
            if (newStatus == SongStudioStatus_Stopped && mLastStatus == SongStudioStatus_Recording) {
                ULog.d(TAG, "onFinished: " + mOnFinishListener);
                if (mOnFinishListener != null) mOnFinishListener.onFinished(null);
            }
        }
        if (status == SongStudioStatus_Recording) {
            setEffectByName(mLastEffectName, false);
            resumeThirdEchoEffect();
        }


        if (listener!= null) {
            listener.onStatusChanged(status);
        }


        // Updated after the listener call, so the Recording-to-Stopped check above compares
        // against the previous code.
        mLastStatus = newStatus;
    }

    public void setRawInputStream(StreamDescription des) {
        ULog.d(TAG, "setRawInputStream: " + des);
        setSongRawInputStream(des);
    }

    /**
     * Defaults to 6 * 1000 = 6000. setStartDelay also passes it to native setMarker, and
     * pushVideoData subtracts it from timestamps in slice mode.
     */
    public long mStartDelay = 6 * 1000;
    public void setStartDelay(long delay) {
        mStartDelay = delay;
        setMarker(mStartDelay);
    }

    private boolean mIsFullRoom = false;
    public void setIsFullRoom(boolean isFullRoom) {
        mIsFullRoom = isFullRoom;
    }

    private boolean mIsVideo = false;
    public void setIsVideo(boolean isVideo) {
        mIsVideo = isVideo;
    }

    /**
     * Cached last semitone value; getPitch returns it without asking native code.
     */
    private int mPitch = 0;

    /**
     * 设置变调
     */
    @Override
    public void setPitch(int pitch) {
        mPitch = pitch;
        setSoundPitch(pitch);
    }

    /**
     * 获取变调
     */
    public int getPitch() {
        return mPitch;
    }


    public boolean isSlice = false;
    protected double sliceBegin = 0;
    protected double sliceEnd = 0;
    /**
     * Rounds both bounds half-up to three decimals, so 12.3456 becomes 12.346, before passing them
     * to native setStartEndTime. Turning slicing off sends 0 and 0.
     */
    public void setSlice(boolean slice, double begin, double end) {
        isSlice = slice;
        BigDecimal bdb = new BigDecimal(begin);
        BigDecimal bde = new BigDecimal(end);
        sliceBegin = bdb.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        sliceEnd = bde.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

        ULog.d(TAG, "isSlice: " + isSlice + "; begin: " + begin + "; end: " + end + "; begin: " + sliceBegin + "; end: " + sliceEnd);


        if (isSlice) {
            //截段
            setStartEndTime(sliceBegin, sliceEnd);

        } else {
            setStartEndTime(0, 0);
        }
    }

    public boolean isSlice() {
        return isSlice;
    }

    @Override
    public void run() {

    }


    /**
     * Once the status is Stopped this returns 0 without calling native code; otherwise it returns
     * whatever pullMixedData returns.
     */
    @Override
    public int getMixData(byte[] buffer, int size) {
        if (status == SongStudio.SongStudioStatus_Stopped) return 0;
        return pullMixedData(buffer, size);
    }


    //MixDataThread
    @Override
    public long getCurrentPlaybackTime() {
        return currentTime();
    }

    @Override
    public long getTotalPlaybackTime() {
        return totalTime();
    }

    @Override
    public void setDelay(long delay, boolean needAdjust) {

    }

    /**
     * Last effect id requested. It is re-applied on entering Recording, in setHaveMic(true) and
     * when ThirdEcho is rebuilt.
     */
    private int mLastEffectName = 0;

    //SongStudioInterface property

    @Override
    public void setSkipTime(long skipT) {
        // Native code receives the negated value, so skipping 500 sends -500.
        setInitSkipTime(-skipT);
        ULog.d(TAG, "setSkipTime: " + skipT);
    }

    @Override
    public boolean isSupportThirdSound() {
        return true;
    }

    /**
     * Returns true in every case. When RoomHCInfo reports both isHC and isRight, nothing changes.
     * Otherwise the URL switches only if song.fileURL names an existing non-empty file. The origin
     * path is passed only when isHasSong is set and songLocalPath is an existing non-empty file,
     * and null is passed otherwise.
     */
    @Override
    public boolean ChangeSong(Song song) {
        RoomHCInfo roomInfo = RoomHCInfo.get();
        if (roomInfo.isHC() && roomInfo.isRight()) {
            return true;
        }
        ULog.d(TAG, "changeSong: " + song  + "; fileurl: " + (song != null ? song.fileURL : null));
        if (song!=null && !TextUtils.isEmpty(song.fileURL)){

            File songfile = new File(song.fileURL);
            ULog.d(TAG, "changesong fileexists: " + songfile.exists() + "; size: " + songfile.length() + "; song.size: " + song.size);

            String orignLocal = null;
            if (song.isHasSong && !TextUtils.isEmpty(song.songLocalPath)) {
                File originFile = new File(song.songLocalPath);
                if (originFile.exists() && originFile.length() > 0) {
                    orignLocal = song.songLocalPath;
                }
            }

            if (songfile.exists() && songfile.length() > 0) {
                ULog.d(TAG, String.format("url: %s, origin: %s", song.fileURL, orignLocal));
                changeURL(song.fileURL, orignLocal);
            }
        }

        return true;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    /**
     * Only the headphone key is handled. Its value is unboxed as a Boolean, so null or a value of
     * another type throws.
     */
    @Override
    public void onValueChanged(String key, Object value) {
        if ("headphone".equals(key)) {
            headsetPlug((Boolean) value);
        }
    }

    /**
     * With isEchoSelf, monitoring goes through ThirdEcho, and the native headset flag is set only
     * when ThirdEcho is unsupported. Otherwise the native flag gets the plug state directly. A
     * stored voice volume above 0 is then re-applied.
     */
    @Override
    public void headsetPlug(boolean plugin) {
        openEcho = plugin;
        ULog.d(TAG, "ThirdEcho headsetPlug: " + plugin);

        if (RecordParams.getInstance().isEchoSelf()) {
            openEcho(openEcho);
            if (!isSupportThirdEcho()) {
                setAllHeadSetPlug(plugin);
            }
        } else {
            setAllHeadSetPlug(openEcho);
        }

        if (lastRecordVolume > 0) {
            setStudioVolume(recordBus, lastRecordVolume);
        }
    }

    /**
     * Keeps the RecordParams echo flag and the native headset flag in step.
     */
    private void setAllHeadSetPlug(boolean plugin) {
        RecordParams.getInstance().setOpenEcho(plugin);
        setHeadSetPlug(plugin);
    }

    public native void setHeadSetPlug(boolean plugin);
    private native void setUseVoiceRecogntion(boolean toth);

    @Override
    public void setOnFinishListener(BaseSongStudio.OnFinishListener listen) {
        ULog.d(TAG, "setOnFinishListener " + listen);
        mOnFinishListener = listen;
    }

    @Override
    public void setOnInterruptListener(BaseSongStudio.OnInterruptListener listen) {

    }

    private BaseSongStudio.OnFinishListener mOnFinishListener = null;
    @Override
    public void setRecordException(AudioNodeMic.RecordException listen) {

    }

    //设置歌曲结束监听器
    private OnSongEndListener mSongEndListener = null;
    public void setSongEndListener(OnSongEndListener listener) {
        mSongEndListener = listener;
    }


    //根据连续两次的音高判断是否在唱歌
    private int lastTone = 0;
    /**
     * Each call reads a new tone and overwrites lastTone, so the result depends on how often it is
     * called: tones 0, 5, 7 give false, false, true.
     */
    public boolean isSing() {
        boolean isSing = false;
        int tone = getTone();
        ULog.d(TAG, "tone: " + tone);

        if (lastTone > 0 && tone > 0) {
            isSing = true;
        }

        lastTone = tone;

        return isSing;
    }

    @Override
    public void setEffectByName(int pName) {
        setEffectByName(pName, true);
    }

    /**
     * Applies the last effect to ThirdEcho now and, when isDelayReset holds, again after one
     * second on the io scheduler. The field is checked again because it may have been replaced in
     * between.
     */
    public void resumeThirdEchoEffect() {
        if (mThirdEcho != null) {
            mThirdEcho.setEffect(EffectType.getEffectType(mLastEffectName));
            if (mThirdEcho.isDelayReset()) {
                Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(aLong ->
                {
                    if (mThirdEcho != null) {
                        mThirdEcho.setEffect(EffectType.getEffectType(mLastEffectName));
                    }
                });
            }
        }
    }

    /**
     * Always remembers the effect and updates ThirdEcho. Native parameters are sent only while
     * Recording, and only when live or when echo effects are supported and a mic is present;
     * statusCallback and setHaveMic re-apply the effect later. isSetEnable true turns enableEffect
     * on.
     */
    private void setEffectByName(int pName, boolean isSetEnable) {
        mLastEffectName = pName;
        // 直播 耳返 录声混响才生效
        if (isLive || ((RecordParams.getInstance().isSupportEchoEffect()) && mHaveMic)) {
            ULog.d(TAG, "setEffect pname: " + pName);
            if (status == SongStudioStatus_Recording) {
                setEffectParam(pName);
            }
        }


        if (isSetEnable) {
            enableEffect = true;
        }

        if (mThirdEcho != null) {
            mThirdEcho.setEffect(EffectType.getEffectType(pName));
        }

        ULog.d(TAG, "setEffectByName: " + pName + "; enableEffect: " + enableEffect + "; updateeffect: " + isSetEnable
                + "; support effect: " + RecordParams.getInstance().isSupportEchoEffect());
    }

    /**
     * pushVideoData also reads this to choose how far to shift video timestamps.
     */
    boolean isLowLatency = true;
    boolean enableEffect = true;

    /**
     * 是否低延迟
     */
    @Override
    public boolean isRT() {
        return isLowLatency;
    }

    /**
     * 设置是否低延迟
     * @param isRealTime
     */
    public void setToLowLatency(boolean isRealTime) {
        // Keeps the Java copy used for video timing together with the native latency setting.
        isLowLatency = isRealTime;

        setLowLatency(isRealTime);
    }

    /**
     * 设置是否启用混响
     * @param enable
     */
    @Override
    public void setEffectEnable(boolean enable) {
        enableEffect = enable;
        enableEffect = true;
        // The native switch is changed only when a mic is present; setHaveMic applies the value
        // when a mic is reported later.
        if (mHaveMic) {
            enableEffect(enableEffect);
        }

        ULog.d(TAG, "setEffectEnable: " + enableEffect + "; havemic: " + mHaveMic);
    }

    /**
     * 设置是否有麦克风输入
     * @param bHaveMic
     */
    @Override
    public void setHaveMic(boolean bHaveMic) {
        mHaveMic = bHaveMic;
        // With a mic, the stored effect and enableEffect are re-applied; without one, native
        // effects are switched on regardless of enableEffect.
        if (mHaveMic) {
            setEffectByName(mLastEffectName, false);
            enableEffect(enableEffect);
        } else {
            enableEffect(true);
        }

        ULog.d(TAG, "setHaveMic: " + mHaveMic + "; lastEffectName: " + mLastEffectName  + "; enableEffect: " + enableEffect);
    }

    /**
     * java层变调回调
     *
     * @param pitch
     */
    public void setPitchJava(int pitch) {
        // Applies the pitch through setPitch, then notifies pitchListener if one is set.
        setPitch(pitch);
        if (pitchListener != null) {
            pitchListener.OnChange(pitch);
        }
    }

    protected SongStudioInterface.OnPitchChangeListener pitchListener;

    @Override
    public void setPitchListener(SongStudioInterface.OnPitchChangeListener l) {
        pitchListener = l;
    }


    /*******************************仿APM回声处理*******************************************/
    private ThirdEcho mThirdEcho = null;
    private boolean openEcho = false;

    //启动仿APM回声处理
    private void startThirdEcho() {
        // Destroys any previous instance, then pushes the stored voice volume and effect into the
        // new one before initEcho. When echo-self is on, the init callback sets the echo mode. If
        // ThirdEcho is supported, it also turns the native headset flag off, and re-applies the
        // voice volume when SystemDevice's device check passes.
        if (mThirdEcho != null) {
            mThirdEcho.destroyEcho();
            mThirdEcho = null;
        }

        mThirdEcho = new ThirdEcho();
        setInputVolume(recordBus, initRecordVol);
        setEffectByName(mLastEffectName, false);
        mThirdEcho.initEcho(() -> {
            ULog.d(TAG, "init third end echoself: " + RecordParams.getInstance().isEchoSelf() + "; openEcho: " + openEcho  + "; supportThird: " + isSupportThirdEcho());
            if (RecordParams.getInstance().isEchoSelf()) {
                openEcho(openEcho);
                if (isSupportThirdEcho()) {
                    setAllHeadSetPlug(false);
                    if (SystemDevice.getInstance().isHonor()){
                        if (lastRecordVolume > 0) {
                            setStudioVolume(recordBus, lastRecordVolume);
                        }
                    }
                }
            }

        });
    }

    //停止并销毁仿APM回声处理
    public void stopThirdEcho() {
        // Destroys the echo but keeps the reference; startThirdEcho replaces it on the next
        // recording.
        if (mThirdEcho != null) {
            mThirdEcho.destroyEcho();
        }
    }

    //设置耳返模式
    private void openEcho(boolean echo) {
        openEcho = echo;
        if (mThirdEcho != null) {
            mThirdEcho.setEcho(openEcho);
        }
    }

    /**
     * False when no ThirdEcho exists.
     */
    private boolean isSupportThirdEcho() {
        return mThirdEcho != null ? mThirdEcho.isSupport() : false;
    }

    /******************************仿APM方案结束****************************************************/
    /**
     * 获取最开始的伴奏音量
     */
    public float getInitSongVol() {
        return initSongVol;
    }

    //最近保存下人声音量
    float lastRecordVolume = -1.0F;

    //伴奏音量
    private float initSongVol = 0.7F;

    /**
     * Stays -1 until setStudioVolume sets the voice bus. It holds the value before any live boost,
     * and re-application requires it to be above 0.
     */
    public float getLastRecordVolume() {
        return lastRecordVolume;
    }

    private float initRecordVol = 0.8F;
    private float mSystemVolume = 1.0F;

    @Override
    public void setSystemVolume(float vol) {

    }

    /**
     * With ThirdEcho present, only the voice bus is forwarded, as a percentage (0.65 becomes 65),
     * and the song bus is ignored. Without ThirdEcho, values are kept as initial volumes that
     * startThirdEcho and getInitSongVol use later.
     */
    private void setInputVolume(int bus, float vol) {
        if (mThirdEcho != null) {
            if (bus == recordBus) {
                mThirdEcho.setVolume((int) (vol*100));
            }
        } else {
            if (bus == songBus) {
                initSongVol = vol;
            } else if (bus == recordBus) {
                initRecordVol = vol;
            }
        }
    }

    /**
     * Stores the voice volume before any boost. The voice bus is boosted only when live and
     * RecordParams asks for it. The final value goes to both native setVolume and setInputVolume.
     * The log call builds an Exception only to capture the call stack.
     */
    @Override
    public void setStudioVolume(int bus, float vol) {
        ULog.out(TAG, "busNum:" + bus + "  volume:" + vol);

        KShareApplication.getInstance().logTestString(new Exception("setStudioVolum, busNum: " + bus + ", vol: " + vol));

        if (recordBus == bus) {

            lastRecordVolume = vol;

        }

        boolean boost = RecordParams.getInstance().needToBoostVolume();

        if (isLive && boost && recordBus == bus) {
            vol = RecordParams.BoostVolume(vol);

            setVolume(bus, vol);
        } else {
            setVolume(bus, vol);
        }

        setInputVolume(bus, vol);
    }

    private native void setVolume(int bus, float vol);

    @Override
    public void openThirdSound(String accUrl) {
        playThirdSound(accUrl);
    }

    public void setTag(int key, Object value) {
        this.tags.put(key, value);
    }

    public Object getTag(int key) {
        return this.tags.get(key);
    }



    /**
     * statusCallback ignores the returned int.
     */
    public interface SongStudioStatusChangeListener {
        // 0: Inited
        // 1: Attached
        // 2: Playing
        // 3: Recording
        // 4: Paused
        // 5: Stopped
        int onStatusChanged(int status);
    }

    /**
     * Receives every event code, including the negative one that ends the event thread.
     */
    public interface SongStudioEventsListener {
        // 10: 歌曲自然结束
        void onEvent(int eventType);
    }

    /**
     * Native methods are bound through JNI to the libraries loaded in the static block.
     */
    public native void setTempDir(String tempDirPath);

    public native double getCurrentPitch();

    public native void init(int outWidth, int outHeight, int initType);

    public native void attachURL(String playUrl);

    public native void pause();
    public native void resume();

    public native void record(String recordFilePath, int from, int to);

    public native void dealloc();

    public native void stop();

    public native void stopEncoder();

    public native void retry();

    public native void play();

    public native void seek(float position);

    public native void seekToTime(double position, long relative);

    public native void setOriginalUrl(String url);

    public native void enableOriginalType(int open);

    public native void setOutputStream(StreamDescription streamDes);

    public native long currentTime();

    public native long playedTime();

    public native long totalTime();

    public native long duration();

    public native void exitPollStatus();

    public native void adjust(long delta);

    public native void changeURL(String url, String originUrl);

    public native void waitDelete();

    public native void setMarker(long frame);

    public static native boolean isRealTime();

    public native int getNodeLine(int dataBus);

    public native int getNodeStatus(int dataBus);

    public native int getSyncTime();

    public native int getRunSyncTime();

    public native int getTone();

    public native void setEffectParam(int props);

    public native int pollStatus();

    /**
     * Called only by the event thread in this class; a negative return ends that thread.
     */
    public native int pollEvents();

    public native void setSoundPitch(int semitone);

    private native void setLowLatency(boolean isRes);

    /**
     * Only the local start methods set decode, and only the live start methods set rtmp.
     */
    public native void setFlag(boolean decode, boolean rtmp, boolean webrtc);

    public native void setSongRawInputStream(StreamDescription mStreamDescription);

    public native void pushSongRaw(byte[] buffer, int size);

    public native int pullMixedData(byte[] buffer, int size);

    private native void enableThirdSound(boolean isture);

    public native void skipTail();

    private native void setInitSkipTime(long skipT);

    private native void setMod(int mod);

    public native void setStartEndTime(double s, double e);

    @Override
    public native void setDelayTime(int delayTime);

    private native void playThirdSound(String accUrl);

    public native void save(String savePath);

    private native void enableEffect(boolean enable);
}
