/*
 * Notifies that a user's info changed in a room, keeping the user uid and room rid from JSON as
 * empty strings when absent, or null when json is null.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class RoomUserInfoChangeMessage extends LiveMessage{
    public String uid;// 用户UID
    public String rid;// 房间RID

    public RoomUserInfoChangeMessage(Room roomInfo) {
        super(roomInfo);
        mKey = MessageKey.Message_Room_UserInfo_Changed;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        if (json == null)
            return;
        uid = json.optString("uid", "");
        rid = json.optString("rid", "");
    }

}
