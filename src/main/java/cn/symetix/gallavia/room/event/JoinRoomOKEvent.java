package cn.symetix.gallavia.room.event;

/**
 * Posted once the room socket acknowledges the join.
 */
public class JoinRoomOKEvent {
    public String rid;

    public JoinRoomOKEvent() {
    }

    public JoinRoomOKEvent(String rid) {
        this.rid = rid;
    }
}
