package com.garretra.songstudio;

import cn.symetix.gallavia.rtmpclient.PubInterface;

/**
 * Sink node of the live and local-video studios: pulls the mixed PCM like FFAudioEncoder and
 * hands it to a publish channel (which encodes and sends or muxes it) instead of a file, unless
 * pushing is paused (pausePush). With setCanPub(true) it waits for the channel to be connected
 * (a network stream); with false (a local file channel) it pushes at once.
 */
public class RtmpClientAudioEncoder extends FFAudioEncoder {
    private PubInterface mPubChannel;
    private volatile boolean mCanPub = false;
    private volatile boolean isPausePush = false;

    public void setPubChannel(PubInterface channel) {
        mPubChannel = channel;
    }

    public void setCanPub(boolean canPub) {
        mCanPub = canPub;
    }

    public void pausePush() {
        isPausePush = true;
    }

    public void resumePush() {
        isPausePush = false;
    }

    /** finish 1: stop and tell the finish listener; 0: stop at once, silently. */
    public void stop(int finish) {
        stopThread();
        if (finish == 1) {
            onFinished();
        }
    }

    @Override
    protected boolean open() {
        return true;
    }

    @Override
    protected void close() {
    }

    @Override
    protected void consume(byte[] data, int bytes) {
        PubInterface channel = mPubChannel;
        if (channel != null && !isPausePush && (!mCanPub || channel.isConnected())) {
            channel.pushdata(data, bytes);
        }
    }
}
