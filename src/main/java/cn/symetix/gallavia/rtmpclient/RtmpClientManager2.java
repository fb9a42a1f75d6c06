package cn.symetix.gallavia.rtmpclient;

import com.garretra.kshare.utils.ULog;

/**
 * The one manager of the native stream session (librtmp_jni): publish channels push audio and
 * video into it, and startLocalFile makes it mux them into a local MP4 (the studios' video
 * recording) instead of sending them. The session work is native; this keeps its running state.
 */
public class RtmpClientManager2 {
    private static final String TAG = "RtmpClientManager2";
    private static RtmpClientManager2 sInstance;
    private volatile boolean mRunning = false;

    /** How the audio and video addresses of a room share connections. */
    public enum RTMP_TYPE {
        /** Audio and video in one stream. */
        ONE_STREAM,
        /** Two streams on one server connection. */
        ONE_CLIENT,
        /** Two servers, a connection each. */
        TWO_CLIENT,
        /** No usable video address: audio only. */
        ERROR
    }

    /** Compares the [server, stream] pairs of the audio and the video address. */
    public static RTMP_TYPE processURLS(String[] audioUrls, String[] videoUrls) {
        if (audioUrls == null || audioUrls.length < 2 || videoUrls == null || videoUrls.length < 2
                || videoUrls[0] == null || videoUrls[1] == null) {
            return RTMP_TYPE.ERROR;
        }
        if (!videoUrls[0].equals(audioUrls[0])) {
            return RTMP_TYPE.TWO_CLIENT;
        }
        return videoUrls[1].equals(audioUrls[1]) ? RTMP_TYPE.ONE_STREAM : RTMP_TYPE.ONE_CLIENT;
    }

    static {
        System.loadLibrary("rtmp_jni");
    }

    public static synchronized RtmpClientManager2 getInstance() {
        if (sInstance == null) {
            sInstance = new RtmpClientManager2();
        }
        return sInstance;
    }

    private RtmpClientManager2() {
    }

    public synchronized void startManager() {
        if (mRunning) return;
        init();
        mRunning = true;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /** Connects a client (its server and streams) under its cid. */
    public synchronized void addClient(Client client) {
        if (client == null) {
            return;
        }
        nativeAddClient(client.cid, client.url);
        for (NetStream stream : client.streams) {
            addStream(client.cid, stream);
        }
    }

    /** Adds a stream to the connection of cid; its channels pull their data from here. */
    public synchronized void addStream(int cid, NetStream stream) {
        if (stream == null) {
            return;
        }
        stream.updateManager(this);
        nativeAddStream(cid, stream.sid, stream.name);
    }

    public synchronized void stopStream(int cid, int sid) {
        nativeStopStream(cid, sid);
    }

    /** Closes the connection of the given client id; -1 closes all. */
    public synchronized void stopConnect(int cid) {
        ULog.d(TAG, "stopConnect " + cid);
        nativeStopConnect(cid);
        if (cid == -1) {
            mRunning = false;
        }
    }

    /** Starts writing what the channels push into the file (video unless isAudio). */
    public void startLocalFile(String path, int inW, int inH, int outW, int outH, boolean isAudio,
                               int sampleRate, int bitrate) {
        nativeStartLocalFile(path, inW, inH, outW, outH, isAudio, sampleRate, bitrate);
    }

    public void stopLocalFile() {
        nativeStopLocalFile();
    }

    public void pushAudio(int cid, int sid, byte[] data, int size) {
        nativePushAudio(cid, sid, data, size);
    }

    public void pushVideo(int cid, int sid, byte[] data, int size, long timestamp, boolean convert) {
        nativePushVideo(cid, sid, data, size, timestamp, convert);
    }

    public void updateVideoSize(int cid, int sid, int inW, int inH, int outW, int outH, int bitrate,
                                int quality) {
        nativeUpdateVideoSize(cid, sid, inW, inH, outW, outH, bitrate, quality);
    }

    /** Asks the session to fetch data of a play stream. */
    public native void rungetdata(int cid, int sid, boolean isAudio);

    /** Copies data of a play stream into buffer; the count and its time. */
    public DataSizeTime pulldatatime(int cid, int sid, byte[] buffer, int size, boolean isAudio) {
        DataSizeTime dst = new DataSizeTime();
        dst.size = nativePullData(cid, sid, buffer, size, isAudio);
        dst.time = nativeDataTime(cid, sid, isAudio);
        return dst;
    }

    private native void init();

    private native void nativeAddClient(int cid, String url);

    private native void nativeAddStream(int cid, int sid, String name);

    private native void nativeStopStream(int cid, int sid);

    private native void nativeStopConnect(int cid);

    private native void nativeStartLocalFile(String path, int inW, int inH, int outW, int outH,
                                             boolean isAudio, int sampleRate, int bitrate);

    private native void nativeStopLocalFile();

    private native void nativePushAudio(int cid, int sid, byte[] data, int size);

    private native void nativePushVideo(int cid, int sid, byte[] data, int size, long timestamp,
                                        boolean convert);

    private native void nativeUpdateVideoSize(int cid, int sid, int inW, int inH, int outW, int outH,
                                              int bitrate, int quality);

    private native int nativePullData(int cid, int sid, byte[] buffer, int size, boolean isAudio);

    private native long nativeDataTime(int cid, int sid, boolean isAudio);
}
