package cn.symetix.gallavia.room.agora.event;

/**
 * A camera preview mirror / face pipeline change, by type.
 */
public class FaceMirrorEvent {
    public int type;

    public FaceMirrorEvent(int type) {
        this.type = type;
    }
}
