package cn.symetix.gallavia.room.event;

import com.garretra.kshare.requestobjs.Room;

/**
 * Posted when the user is moved to another room (the new room holds at least its rid).
 */
public class RoomChangeEvent {
    public Room room;

    public RoomChangeEvent(Room room) {
        this.room = room;
    }
}
