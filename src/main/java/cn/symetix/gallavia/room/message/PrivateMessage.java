/*
 * Models a private chat message between two users in a room: going out, it adds the recipient uid
 * and the text to the socket message; coming in, it reads the text, the sender and recipient uids
 * and optional sender and recipient user objects from JSON.
 */
package cn.symetix.gallavia.room.message;

import cn.symetix.gallavia.utils.StringUtil;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class PrivateMessage extends LiveMessage {
    public String mMessage = "";
    public String mToUid = "";
    public String mFromUid = "";

    public String mToNickname = "";
    public String mFromNickname = "";

    public User mFrom;
    public User mTo;

    public PrivateMessage(Room roomInfo) {
        super(roomInfo);
        mKey = MessageKey.MessageCenter_Private;
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage socketMsg = super.getSocketMessage();
        socketMsg.pushCommend("touid", mToUid);
        socketMsg.pushCommend("msg", mMessage);
        return socketMsg;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        if (null == json) {
            return;
        }
        mMessage = StringUtil.optStringFromJson(json, "text", "");
        mFromUid = json.optString("uid", "");
        mToUid = json.optString("touid", "");

        // from and to are only replaced when their keys exist, so absent keys leave earlier
        // values, which are null on a fresh message.
        if (json.has("from")) {
            mFrom = new User();
            mFrom.parseUser(json.optJSONObject("from"));
        }

        if (json.has("to")) {
            mTo = new User();
            mTo.parseUser(json.optJSONObject("to"));
        }
    }
}
