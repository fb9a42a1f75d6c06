/*
 * Reports whether the user has joined the room's fans group, read from params.hasjoingroup.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class JoinFansGroupMessage extends LiveMessage {
    /**
     * Kept as the raw string from the server; stays "0" when params or its key is missing.
     */
    private String hasJoinGroup = "0";

    public JoinFansGroupMessage(Room room) {
        super(room);
        mKey = MessageKey.Message_Room_Join_Fans_Group;
    }

    @Override
    public void parseOut(JSONObject object) {
        super.parseOut(object);
        if (object == null)
            return;
        if (object.has("params")) {
            // Exceptions are caught and printed, so a bad params value leaves the flag unchanged.
            try {
                JSONObject param = object.optJSONObject("params");
                if (param != null) {
                    hasJoinGroup = param.optString("hasjoingroup", "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getHasJoinGroup() {
        return hasJoinGroup;
    }

}
