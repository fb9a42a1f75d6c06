package cn.symetix.gallavia.room.bean;

import com.garretra.kshare.requestobjs.Room;

import java.io.Serializable;

/**
 * One room mode of the room settings: the room class, its shown name and whether it is chosen
 * (1) or not (0).
 */
public class RoomMode implements Serializable {
    public Room.RoomClass roomClass;
    public String typeName;
    public int isSelect;

    public RoomMode(Room.RoomClass roomClass, String typeName, int isSelect) {
        this.roomClass = roomClass;
        this.typeName = typeName;
        this.isSelect = isSelect;
    }
}
