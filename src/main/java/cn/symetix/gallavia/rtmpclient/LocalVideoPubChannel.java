/*
 * Video publish channel that forwards frames to the shared manager under this channel's cid and
 * sid while it is started. It also passes size and quality changes on to the manager.
 */
package cn.symetix.gallavia.rtmpclient;

/**
 * Publishes the studio's video frames into the manager's local file (startLocalFile) under its
 * cid and sid, at the output size and quality set here.
 */
public class LocalVideoPubChannel extends Channel implements PubInterface {
    private volatile boolean mRunning = false;
    /**
     * Stored here and sent to the manager only through updateVideoSize.
     */
    private int mBitrate = -1;
    private int mQuality = 0;

    public LocalVideoPubChannel(String streamId, String[] urls) {
        super(streamId, urls);
    }

    /** bitrate -1: the encoder's own choice. */
    public void setOutQuality(int bitrate, int quality) {
        mBitrate = bitrate;
        mQuality = quality;
    }

    @Override
    public void startChannel() {
        mRunning = true;
    }

    @Override
    public void stopChannel() {
        mRunning = false;
    }

    @Override
    public void stop() {
        stopChannel();
    }

    @Override
    public boolean isConnected() {
        return mRunning && manager2 != null && manager2.isRunning();
    }

    @Override
    public void pushdata(byte[] data, int size) {
        // A frame pushed this way goes out with time 0 and no colour conversion.
        pushdata(data, size, 0, false);
    }

    @Override
    public void pushdata(byte[] data, int size, long timestamp, boolean convert) {
        if (mRunning && manager2 != null) {
            manager2.pushVideo(getCid(), getSid(), data, size, timestamp, convert);
        }
    }

    @Override
    public void updateVideoSize(VideoSize in, VideoSize out, int bitrate, int quality) {
        // The values are kept even when the manager or a size is missing. They are not sent then,
        // and the next call that has both sizes carries them.
        mBitrate = bitrate;
        mQuality = quality;
        if (manager2 != null && in != null && out != null) {
            manager2.updateVideoSize(getCid(), getSid(), in.width, in.height, out.width, out.height,
                    mBitrate, mQuality);
        }
    }
}
