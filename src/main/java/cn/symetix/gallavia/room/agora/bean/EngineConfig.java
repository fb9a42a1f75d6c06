package cn.symetix.gallavia.room.agora.bean;

import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * What the worker thread last configured and joined: the client role, the video size and frame
 * rate, the channel and the local uid.
 */
public class EngineConfig {
    public int mClientRole;
    public VideoEncoderConfiguration.VideoDimensions mVideoDimension;
    public int mFrameRate;
    public int mUid;
    public String mChannel;

    public void reset() {
        mChannel = null;
    }
}
