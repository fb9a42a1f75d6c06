/*
 * Carries a shared accompaniment track as a custom IM message. createShareBanZhouMsg fills
 * BanZhouInfo from its arguments, adds the current room's rid when inside a room, and serializes
 * everything with Gson. onProcessMessage restores only banZhouInfo from a received payload.
 */
package cn.symetix.gallavia.message.model;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.json.JSONObject;

public class TxAcShareBanZhouMsg extends TUIMessageBean {
    public final String businessID = "ac_share_banzhou";
    public String rid;
    public BanZhouInfo banZhouInfo;

    public static class BanZhouInfo {
        public String id;
        public String cover;
        public String name;
        public String songer;
        public String summary;
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        try {
            JSONObject json = new JSONObject(data);
            // Missing or malformed banZhouInfo leaves the field as it was, because every exception
            // here is swallowed.
            banZhouInfo = new Gson().fromJson(json.optString("banZhouInfo"), BanZhouInfo.class);
        } catch (Exception e) {

        }
    }

    public static String createShareBanZhouMsg(String id, String name, String songer, String cover) {
        TxAcShareBanZhouMsg msg = new TxAcShareBanZhouMsg();
        // summary is never assigned, so Gson leaves it out of the payload along with any other
        // null field.
        msg.banZhouInfo = new BanZhouInfo();
        msg.banZhouInfo.id = id;
        msg.banZhouInfo.cover = cover;
        msg.banZhouInfo.name = name;
        msg.banZhouInfo.songer = songer;
        if (LiveRoomShareObject.getInstance().isInRoom() && LiveRoomShareObject.getInstance().getRoom() != null) {
            msg.rid = LiveRoomShareObject.getInstance().getRoom().rid;
        }
        return new Gson().toJson(msg);
    }

    @Override
    public String onGetDisplayString() {
        // The display text is fixed and does not depend on the parsed track info.
        return "[伴奏分享]";
    }
}
