/*
 * Holds a game emoticon message between two users. parseOut fills the text and the optional from
 * and to users, and setText from RoomGameHelper.IText replaces the text. convertToMessage turns
 * the message into a Message of type game, with a summary derived from the text.
 */
package cn.symetix.gallavia.room.message;

import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.message.model.Message;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ULog;

import org.json.JSONObject;

public class RoomGamePhizMessage extends LiveMessage implements RoomGameHelper.IText {
    public String text;
    public User from;
    public User to;

    public RoomGamePhizMessage(Room roomInfo) {
        super(roomInfo);
        mKey = MessageKey.Message_Room_Game_Msg;

    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        if (null == json)
            return;

        if (json.has("from")) {
            from = new User();
            from.parseUser(json.optJSONObject("from"));
        }

        if (json.has("to")) {
            to = new User();
            to.parseUser(json.optJSONObject("to"));
        }

        text = json.optString("text", "");
    }

    @Override
    public String toString() {
        return "RoomGamePhizMessage{" +
                "text='" + text + '\'' +
                ", from=" + from +
                ", to=" + to +
                ", mPanel=" + mPanel +
                '}';
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String newText) {
        ULog.out("newText==" + newText);
        text = newText;
    }

    /**
     * Sender and recipient ids are only set when the matching user was parsed.
     */
    public Message convertToMessage() {
        Message message = new Message();
        message.setSummary(getSummary());
        message.setText(getText());
        message.setType("game");
        if (to != null) {
            message.setToId(to.mUid);
        }

        if (from != null) {
            message.setFromId(from.mUid);
        }
        return message;
    }

    /**
     * Takes the part before the first colon minus its first character, only when a second
     * colon-separated part exists: "#dice:3" gives "dice", and text without a colon gives an empty
     * string. Any exception, such as null text or text starting with a colon (an empty first
     * part), is swallowed and yields an empty string.
     */
    private String getSummary() {
        String result = "";
        try {
            String[] msgs = getText().split(":");
            if (msgs.length > 1) {
                result = msgs[0].substring(1);
            }
        } catch (Exception e) {
        }
        return result;
    }
}
