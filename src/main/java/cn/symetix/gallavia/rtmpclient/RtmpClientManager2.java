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
