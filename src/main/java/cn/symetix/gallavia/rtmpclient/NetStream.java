/*
 * Ties a stream name and sid to an optional audio and video Channel, so both can be stopped or
 * rewired together. updateManager stores a RtmpClientManager2 and pushes it to both channels;
 * equal matches streams by name alone.
 */
package cn.symetix.gallavia.rtmpclient;

import android.text.TextUtils;

import com.garretra.kshare.utils.ULog;

public class NetStream {
    public String name;
    Channel audioChannel = null;
    Channel videoChannel = null;
    public boolean isInput = false;
    
    public int sid = 0;
    
    public RtmpClientManager2 manager2;
    
    /**
     * The first three constructors mark the stream as not input unless given; the first and third
     * leave sid at 0.
     */
    public NetStream(String streamName, Channel audio, Channel video) {
        this.name = streamName;
        this.audioChannel = audio;
        this.videoChannel = video;
        this.isInput = false;
    }
    public NetStream(String streamName, Channel audio, Channel video, int desid) {
        this.name = streamName;
        this.audioChannel = audio;
        this.videoChannel = video;
        this.isInput = false;
        this.sid = desid;
    }
    
    public NetStream(String streamName, Channel audio, Channel video, boolean isInput) {
        this.name = streamName;
        this.audioChannel = audio;
        this.videoChannel = video;
        this.isInput = isInput;
    }

    public void setSid(int s) {
        sid = s;
    }
    public int getSid() {
        return sid;
    }
    /**
     * Replaces one slot; passing null clears it, and the stop methods then skip that slot.
     */
    public void setChannel(boolean isAudio, Channel channel) {
        if (isAudio) {
            this.audioChannel = channel;
        } else {
            this.videoChannel = channel;
        }
    }
    /**
     * Stops whichever channels are set; a null slot is skipped.
     */
    public void stopChannel() {
        ULog.d("kelanxxxxxxxxx", "stopChannel: ");
        if (audioChannel != null) {
            ULog.d("kelanxxxxxxxxx", "stopChannel: audio");
            audioChannel.stopChannel();
        }
        if (videoChannel != null) {
            ULog.d("kelanxxxxxxxxx", "stopChannel: video");
            videoChannel.stopChannel();
        }
    }
    

    public void stopAudioChannel() {
        if (audioChannel != null) {
            ULog.d("kelanxxxxxxxxx", "stopChannel: audio");
            audioChannel.stopChannel();
        }
    }

    public void stopVideoChannel() {
        if (videoChannel != null) {
            ULog.d("kelanxxxxxxxxx", "stopChannel: video");
            videoChannel.stopChannel();
        }
    }
    /**
     * Streams with empty or null names are never equal, not even to each other; otherwise the
     * names are compared exactly.
     */
    public boolean equal(NetStream stream) {
        if (null == stream)
            return false;
        if (TextUtils.isEmpty(this.name) || TextUtils.isEmpty(stream.name))
            return false;
        return this.name.equals(stream.name);
    }
    
    /**
     * Channels added later with setChannel do not receive this manager automatically.
     */
    public void updateManager(RtmpClientManager2 manager) {
        this.manager2 = manager;
        if (null != audioChannel) {
            audioChannel.updateManager(manager2);
        }
        if (null != videoChannel) {
            videoChannel.updateManager(manager2);
        }
    }
}
