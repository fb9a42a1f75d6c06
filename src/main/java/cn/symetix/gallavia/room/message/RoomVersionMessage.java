/*
 * Checks the room protocol version: parseOut reads the minimum version pvmin and a text stored in
 * mMsg, and check compares a minimum against the built-in PV of 5.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

/**
 * room版本号检查
 */
public class RoomVersionMessage extends LiveMessage {
    public static final int PV = 5;
    public int pvmin;

    public RoomVersionMessage(Room roomInfo) {
        super(roomInfo);
        mKey = MessageKey.Message_Room_Version;
    }

    @Override
    public SocketMessage getSocketMessage() {
        return super.getSocketMessage();
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        if (null == json)
            return;
        pvmin = json.optInt("pvmin");
        this.mMsg = json.optString("text");
    }

    public static boolean check(int minpv) {
        // A missing pvmin parses as 0, which passes; a minpv of 5 passes and 6 fails.
        if (PV >= minpv) {
            return true;
        }
        return false;
    }
}
