/*
 * Carries a refresh request for room content; parseOut keeps the refresh_target string, using an
 * empty string when the key is missing, and leaves it null when json is null.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class RefreshRoomActivityMessage extends LiveMessage {
    public static final String ROOM_ACTIVITY = "room_activity";
    public String refresh_target;

    public RefreshRoomActivityMessage(Room roomInfo) {
        super(roomInfo);
        mKey = MessageKey.Message_Refresh_Room_ACTIVITY;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        if (null == json)
            return;
        refresh_target = json.optString("refresh_target","");
    }
}
