package cn.symetix.gallavia.rtmpclient;

import java.util.HashMap;

/**
 * Base of the play and publish channels: a stream id with its URLs, the session id (sid) and
 * client id (cid) it runs under (kept as strings in mFinger, as the native side names them), and
 * the manager that moves its data.
 */
public class Channel {
    protected final String mStreamId;
    protected final String[] mUrls;
    protected final HashMap<String, String> mFinger = new HashMap<String, String>();
    public RtmpClientManager manager;
    public RtmpClientManager2 manager2;
    /** Set to end the channel's threads at their next loop check. */
    protected volatile boolean shouldStop = false;
    /** How much the player keeps buffered (ms). */
    protected int mBufferTime = 0;

    public Channel(String streamId, String[] urls) {
        mStreamId = streamId;
        mUrls = urls;
        setSid(0);
        setCid(0);
    }

    public void setSid(int sid) {
        mFinger.put("sid", String.valueOf(sid));
    }

    public int getSid() {
        return parse(mFinger.get("sid"));
    }

    public void setCid(int cid) {
        mFinger.put("cid", String.valueOf(cid));
    }

    public int getCid() {
        return parse(mFinger.get("cid"));
    }

    public void setBuffer(int bufferTime) {
        mBufferTime = bufferTime;
    }

    public void updateManager(RtmpClientManager2 manager) {
        manager2 = manager;
    }

    public void startChannel() {
    }

    public void stopChannel() {
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
