package cn.symetix.gallavia.room.event;

/**
 * A command to the open room screen; the handlers switch on type (1 and 2 are posted).
 */
public class RoomControlEvent {
    public int type;

    public RoomControlEvent(int type) {
        this.type = type;
    }
}
