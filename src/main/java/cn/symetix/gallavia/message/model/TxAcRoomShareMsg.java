/*
 * Builds and reads the room-share chat message. createTxShareRoomJsonMsg copies fields from a
 * share object and a room object into RoomInfo and serializes the whole message with Gson. On
 * receipt, onProcessMessage restores only roomInfo, and its preview becomes the conversation
 * display text.
 */
package cn.symetix.gallavia.message.model;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.json.JSONException;
import org.json.JSONObject;

public class TxAcRoomShareMsg extends TUIMessageBean {
    public final String businessID = "ac_share_room";
    public RoomInfo roomInfo;
    private String rid;

    /**
     * Field names here are the JSON keys of the nested roomInfo object, so renaming one changes
     * the wire format that onProcessMessage and other clients read.
     */
    public static class RoomInfo {
        public String room_bg;
        public String anchor_name;
        public String roomid;

        public String preview;

        public String to_uid;
        public String user_count;
        public String mic_count;
        public String rid;
        public String title;
        public String image;
    }

    @Override
    public String onGetDisplayString() {
        if (roomInfo != null) {
            return roomInfo.preview;
        } else {
            return null;
        }
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        try {
            JSONObject json = new JSONObject(data);
            // A payload without roomInfo gives Gson an empty string, so roomInfo stays null and
            // onGetDisplayString returns null.
            roomInfo = new Gson().fromJson(json.optString("roomInfo"), RoomInfo.class);
        } catch (Exception e) {

        }
    }

    /**
     * 创建分享房间的Json设置成消息的内容
     */
    public static String createTxShareRoomJsonMsg(JSONObject share, JSONObject room, String preview, String anchor_chatid, String toUid) {
        try {
            TxAcRoomShareMsg customMsg = new TxAcRoomShareMsg();
            RoomInfo roomInfo = new RoomInfo();
            customMsg.roomInfo = roomInfo;
            if (room != null && room != null) {
                // If share is null while room is not, this dereference throws, the generic catch
                // swallows it, and the method returns an empty string.
                roomInfo.room_bg = share.optString("image");
                customMsg.roomInfo.anchor_name = share.optString("title");
                customMsg.roomInfo.roomid = room.optString("rid");
                customMsg.roomInfo.preview = preview;
                customMsg.roomInfo.to_uid = anchor_chatid;
                // getString, unlike the optString calls above, throws JSONException when its key
                // is missing, so a room without rid or a share without preview, userCount,
                // micCount, title or image makes the method return an empty string instead of
                // JSON.
                customMsg.roomInfo.rid = room.getString("rid");
                // This overwrites the preview argument assigned a few lines earlier, so the
                // serialized preview comes from share.
                customMsg.roomInfo.preview = share.getString("preview");
                customMsg.roomInfo.user_count = share.getString("userCount");
                customMsg.roomInfo.mic_count = share.getString("micCount");
                customMsg.roomInfo.title = share.getString("title");
                customMsg.roomInfo.image = share.getString("image");
            }

            if (LiveRoomShareObject.getInstance().isInRoom() && LiveRoomShareObject.getInstance().getRoom() != null) {
                customMsg.rid = LiveRoomShareObject.getInstance().getRoom().rid;
            }

            return new Gson().toJson(customMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return "";
    }
}
