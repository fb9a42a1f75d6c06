/*
 * A Message_NOTIFY message. Its parseOut replaces room with a Room parsed from the reply's "room"
 * object and keeps the old value when that key is absent or the reply is null.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class NotifyMessage extends LiveMessage {
    public Room        room;

    public NotifyMessage(Room room) {
        super(room);
        mKey = MessageKey.Message_NOTIFY;
    }

    @Override
    public void parseOut(JSONObject jobj) {
        super.parseOut(jobj);

        if (jobj == null) {
            return;
        }

        if (jobj.has("room")) {
            room = new Room();
            room.parseRoom(jobj.optJSONObject("room"));
        }
    }
}
