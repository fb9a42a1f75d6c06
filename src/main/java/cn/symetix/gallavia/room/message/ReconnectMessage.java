/*
 * Carries a reconnect notice; parseOut keeps the notice's text field, which org.json returns as an
 * empty string when the key is absent.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

/**
 * 重连通知消息
 */
public class ReconnectMessage extends LiveMessage {
    public String text;

    public ReconnectMessage(Room roomInfo) {
        super(roomInfo);
        mKey = MessageKey.Message_Reconnect;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        if (null != json) {
            text = json.optString("text");
        }
    }
}
