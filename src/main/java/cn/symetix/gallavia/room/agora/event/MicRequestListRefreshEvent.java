package cn.symetix.gallavia.room.agora.event;

/**
 * Reload the mic request list with the given list type and mic position.
 */
public class MicRequestListRefreshEvent {
    public int type;
    public boolean isVideo;
    public int position;
    public boolean isOnMic;

    public MicRequestListRefreshEvent(int type, boolean isVideo, int position, boolean isOnMic) {
        this.type = type;
        this.isVideo = isVideo;
        this.position = position;
        this.isOnMic = isOnMic;
    }
}
