/*
 * Parses a room action notice: its display text, an action text, an optional action target item
 * and an optional user.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class RoomActionMessage extends LiveMessage {
    public String mMessage = null;
    public String actionText = null;
    public GuangChang.Item actionItem = null;

    public RoomActionMessage(Room roomInfo) {
        super();
        mKey = MessageKey.Message_Room_Action;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);

        mMessage = json.optString("text");
        actionText = json.optString("action_text");
        // If action_text is missing or empty, the actiontext key is read instead.
        if(TextUtils.isEmpty(actionText))
            actionText = json.optString("actiontext");
        // action_params takes precedence: when both it and route exist, only action_params is
        // parsed into actionItem; with neither, actionItem stays as it was.
        if (json.has("action_params")) {
            actionItem = new GuangChang.Item();
            actionItem.parseOut(json.optJSONObject("action_params"));
        }else if (json.has("route")){
            actionItem = new GuangChang.Item();
            actionItem.parseOut(json.optJSONObject("route"));
        }
        if (json.has("user")) {
            mUser = new User();
            mUser.parseUser(json.optJSONObject("user"));
        }
    }
}
