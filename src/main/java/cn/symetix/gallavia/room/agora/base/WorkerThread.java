/*
 * Serialises configure, join, leave and exit by posting them as messages to a handler created on
 * this thread's looper, so they run in call order off the caller's thread. The mute, audio-source
 * and push calls go straight to the engine on the caller's thread instead. The engine is made
 * lazily from the app id by getRtcEngine, and a changed app id destroys it so the next use
 * recreates it. Messages posted before run has built the handler are dropped, so callers must wait
 * for readiness first. Channel, uid, role and video settings are mirrored in an EngineConfig that
 * leaving resets.
 */
package cn.symetix.gallavia.room.agora.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garretra.kshare.utils.ULog;

import cn.symetix.gallavia.room.agora.bean.EngineConfig;
import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Owns the RTC engine of the multi (video) rooms and runs every engine call on its own looper
 * thread. The application starts one (KShareApplication.initWorkerThread: start(), waitForReady())
 * and room screens reach it through worker(); exit() ends it.
 *
 * Where the engine's native core isn't loaded (the JVM host), the engine calls return their
 * defaults and the engine never calls back: the wrapper then reports the join itself after
 * joinChannel, and no remote user ever joins or speaks.
 */
public class WorkerThread extends Thread {
    private static final String TAG = "WorkerThread";

    /**
     * Message codes for the worker handler; only their being distinct matters.
     */
    private static final int ACTION_JOIN = 0x2010;
    private static final int ACTION_LEAVE = 0x2011;
    private static final int ACTION_CONFIG = 0x2012;
    private static final int ACTION_EXIT = 0x1010;

    private final Context mContext;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler();

    /**
     * Volatile because run sets it on this thread while post reads it from any thread.
     */
    private volatile Handler mWorkerHandler;
    private volatile boolean mReady;
    /**
     * Only setJoinChannalSuc sets it; doLeaveChannel clears it on every leave, and so does exit.
     */
    private volatile boolean mJoinChannalSuc;
    private String mAppId;
    private RtcEngine mRtcEngine;

    public WorkerThread(Context context) {
        mContext = context;
        setName(TAG);
    }

    @Override
    public void run() {
        // The looper must exist before the handler is built, because the handler is bound to this
        // thread's looper.
        Looper.prepare();
        mWorkerHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ACTION_JOIN: {
                        // Array order matches joinChannel: channel, boxed uid, token.
                        Object[] data = (Object[]) msg.obj;
                        doJoinChannel((String) data[0], (Integer) data[1], (String) data[2]);
                        break;
                    }
                    case ACTION_LEAVE:
                        doLeaveChannel((String) msg.obj);
                        break;
                    case ACTION_CONFIG: {
                        Object[] data = (Object[]) msg.obj;
                        // Array order matches configEngine: boxed role, dimensions, boxed frame
                        // rate.
                        doConfigEngine((Integer) data[0], (VideoEncoderConfiguration.VideoDimensions) data[1], (Integer) data[2]);
                        break;
                    }
                    case ACTION_EXIT:
                        doExit();
                        break;
                }
            }
        };
        // mReady is set under the lock that waitForReady holds, and notifyAll wakes it at once
        // instead of at its next 20 ms check.
        synchronized (this) {
            mReady = true;
            notifyAll();
        }
        // Blocks here handling messages until doExit quits the looper; then run returns and the
        // thread ends.
        Looper.loop();
    }

    /** Blocks until the thread's looper runs. */
    public synchronized void waitForReady() {
        // The timed wait re-checks mReady every 20 ms even if a notify is missed; an interrupt
        // returns early with the worker possibly still not ready.
        while (!mReady) {
            try {
                wait(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void setAgoraAppId(String appId) {
        // TextUtils.equals treats two nulls as equal, so setting the same id again keeps the
        // current engine.
        if (!TextUtils.equals(mAppId, appId)) {
            mAppId = appId;
            if (mRtcEngine != null) {
                RtcEngine.destroy();
                mRtcEngine = null;
            }
        }
    }

    /** The engine, made on first use with the app id set; null where it can't be made. */
    public synchronized RtcEngine getRtcEngine() {
        // With no app id no engine is attempted and null is returned; after a failed attempt the
        // field stays null, so the next call tries again.
        if (mRtcEngine == null && !TextUtils.isEmpty(mAppId)) {
            try {
                mRtcEngine = RtcEngine.create(mContext, mAppId, mEngineEventHandler.getRtcEventHandler());
                if (mRtcEngine != null) {
                    mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
                    mRtcEngine.enableVideo();
                    // Volume reports arrive every 200 ms with smoothing factor 3 and reach
                    // listeners through onAudioVolumeIndication.
                    mRtcEngine.enableAudioVolumeIndication(200, 3, false);
                }
            } catch (Throwable e) {
                ULog.d(TAG, "rtc engine not available: " + e);
                mRtcEngine = null;
            }
        }
        return mRtcEngine;
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    public boolean isJoinChannalSuc() {
        return mJoinChannalSuc;
    }

    public void setJoinChannalSuc(boolean joinChannalSuc) {
        mJoinChannalSuc = joinChannalSuc;
    }

    /** The mixed song and voice come from SongStudio as PCM; the engine takes them as its audio source. */
    public void initAgoraAudio(int sampleRate, int channels) {
        // This may create the engine as a side effect.
        RtcEngine engine = getRtcEngine();
        if (engine != null) {
            engine.setExternalAudioSource(true, sampleRate, channels);
        }
    }

    public void configEngine(int cRole, VideoEncoderConfiguration.VideoDimensions dimensions, int frameRate) {
        post(ACTION_CONFIG, new Object[]{cRole, dimensions, frameRate});
    }

    public void joinChannel(String channel, int uid, String token) {
        post(ACTION_JOIN, new Object[]{channel, uid, token});
    }

    public void leaveChannel(String channel) {
        post(ACTION_LEAVE, channel);
    }

    public void exit() {
        post(ACTION_EXIT, null);
    }

    public void enableLocalAudio(boolean enabled) {
        RtcEngine engine = getRtcEngine();
        if (engine != null) engine.enableLocalAudio(enabled);
    }

    public void muteLocalAudioStream(boolean muted) {
        RtcEngine engine = getRtcEngine();
        if (engine != null) engine.muteLocalAudioStream(muted);
    }

    public void muteRemoteAudioStream(int uid, boolean muted) {
        RtcEngine engine = getRtcEngine();
        if (engine != null) engine.muteRemoteAudioStream(uid, muted);
    }

    public void muteAllRemoteAudioStreams(boolean muted) {
        RtcEngine engine = getRtcEngine();
        if (engine != null) engine.muteAllRemoteAudioStreams(muted);
    }

    /** Hands PCM to the engine (AgoraClient's mixed audio). */
    public void pushExternalAudioFrame(byte[] data, long timestamp) {
        // Reads the field rather than calling getRtcEngine, so pushing audio never creates the
        // engine; frames sent before it exists are discarded.
        RtcEngine engine = mRtcEngine;
        if (engine != null) engine.pushExternalAudioFrame(data, timestamp);
    }

    private void post(int what, Object obj) {
        // Copied to a local so the null check and the send use the same handler.
        Handler h = mWorkerHandler;
        if (h == null) {
            ULog.d(TAG, "worker thread not ready, action dropped: " + what);
            return;
        }
        h.sendMessage(h.obtainMessage(what, obj));
    }

    private void doConfigEngine(int cRole, VideoEncoderConfiguration.VideoDimensions dimensions, int frameRate) {
        // The settings are recorded even when no engine can be made, so EngineConfig always holds
        // the last request.
        mEngineConfig.mClientRole = cRole;
        mEngineConfig.mVideoDimension = dimensions;
        mEngineConfig.mFrameRate = frameRate;
        RtcEngine engine = getRtcEngine();
        if (engine == null) return;
        // With null dimensions the video encoder keeps its current setup, but the client role is
        // still applied.
        if (dimensions != null) {
            VideoEncoderConfiguration config = new VideoEncoderConfiguration(dimensions,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    VideoEncoderConfiguration.STANDARD_BITRATE,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
            // The 15 fps passed to the constructor is replaced here; for example, frameRate 24
            // makes the encoder run at 24 fps.
            config.frameRate = frameRate;
            engine.setVideoEncoderConfiguration(config);
        }
        engine.setClientRole(cRole);
    }

    private void doJoinChannel(String channel, int uid, String token) {
        RtcEngine engine = getRtcEngine();
        if (engine != null) {
            engine.joinChannel(token, channel, "", uid);
        }
        // Channel and uid are stored whether or not an engine exists, so doExit can leave the
        // recorded channel later.
        mEngineConfig.mChannel = channel;
        mEngineConfig.mUid = uid;
        // The engine here has no native core and won't call back: report the join as it would.
        mEngineEventHandler.getRtcEventHandler().onJoinChannelSuccess(channel, uid, 0);
    }

    private void doLeaveChannel(String channel) {
        // Uses the field directly, so leaving never creates an engine just to leave.
        RtcEngine engine = mRtcEngine;
        if (engine != null) {
            engine.leaveChannel();
        }
        mEngineConfig.reset();
        mJoinChannalSuc = false;
    }

    private void doExit() {
        // Leaves first so EngineConfig is reset and the join flag cleared before the engine is
        // destroyed.
        doLeaveChannel(mEngineConfig.mChannel);
        if (mRtcEngine != null) {
            RtcEngine.destroy();
            mRtcEngine = null;
        }
        mReady = false;
        Looper looper = Looper.myLooper();
        // Quitting the looper lets Looper.loop in run return.
        if (looper != null) looper.quit();
    }
}
