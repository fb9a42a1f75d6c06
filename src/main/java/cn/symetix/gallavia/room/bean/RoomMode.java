package cn.symetix.gallavia.room.bean;

import com.garretra.kshare.requestobjs.Room;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One room mode of the room settings: the room class, its shown name and whether it is chosen
 * (1) or not (0). Parcelable, since EditModeDialog hands the list over in its arguments.
 */
public class RoomMode implements Serializable, Parcelable {
    public Room.RoomClass roomClass;
    public String typeName;
    public int isSelect;

    public RoomMode(Room.RoomClass roomClass, String typeName, int isSelect) {
        this.roomClass = roomClass;
        this.typeName = typeName;
        this.isSelect = isSelect;
    }

    protected RoomMode(Parcel in) {
        String clazz = in.readString();
        roomClass = clazz == null ? null : Room.RoomClass.valueOf(clazz);
        typeName = in.readString();
        isSelect = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomClass == null ? null : roomClass.name());
        dest.writeString(typeName);
        dest.writeInt(isSelect);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RoomMode> CREATOR = new Creator<RoomMode>() {
        @Override
        public RoomMode createFromParcel(Parcel in) {
            return new RoomMode(in);
        }

        @Override
        public RoomMode[] newArray(int size) {
            return new RoomMode[size];
        }
    };
}
