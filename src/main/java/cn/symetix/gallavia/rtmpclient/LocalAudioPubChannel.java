/*
 * Audio publish channel that forwards PCM to the shared manager under this channel's cid and sid
 * while it is started. startChannel and stopChannel only flip a flag.
 */
package cn.symetix.gallavia.rtmpclient;

/**
 * Publishes the studio's mixed audio into the manager's local file (startLocalFile) under its
 * cid and sid, instead of to a server.
 */
public class LocalAudioPubChannel extends Channel implements PubInterface {
    private volatile boolean mRunning = false;

    public LocalAudioPubChannel(String streamId, String[] urls) {
        super(streamId, urls);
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
        // Needs both the flag and a running manager, so this turns false after stopConnect(-1)
        // even without stopChannel.
        return mRunning && manager2 != null && manager2.isRunning();
    }

    @Override
    public void pushdata(byte[] data, int size) {
        if (mRunning && manager2 != null) {
            manager2.pushAudio(getCid(), getSid(), data, size);
        }
    }

    @Override
    public void pushdata(byte[] data, int size, long timestamp, boolean convert) {
        // The timestamp and convert flag are dropped, because the audio push takes neither.
        pushdata(data, size);
    }

    @Override
    public void updateVideoSize(VideoSize in, VideoSize out, int bitrate, int quality) {
    }
}
