/*
 * Holds the red-bag chat message as a custom IM message. createRedEnvelopeMsg serializes a new
 * instance with Gson into the JSON payload sent as custom data, and onProcessMessage reads only
 * redBag back out of a received payload; businessID travels in that JSON as the type tag.
 */
package cn.symetix.gallavia.message.model;

import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.json.JSONObject;

public class TxAcRedEnvelopeMsg extends TUIMessageBean {
    public final String businessID = "ac_red_bag";
    private RedBag redBag;
    private String rid;

    @Override
    public String onGetDisplayString() {
        if (redBag != null) {
            return "[红包]" + redBag.getTitle();
        } else {
            return "[红包]";
        }
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        try {
            JSONObject json = new JSONObject(data);
            // optString hands Gson the nested object's JSON text; if the key is absent it returns
            // an empty string, Gson yields null, and the display string falls back to the bare
            // tag.
            redBag = new Gson().fromJson(json.optString("redBag"), RedBag.class);
        } catch (Exception e) {

        }
    }

    public static String createRedEnvelopeMsg(RedBag red_bag) {
        TxAcRedEnvelopeMsg msg = new TxAcRedEnvelopeMsg();
        msg.setRedBag(red_bag);
        // rid is filled only while the user is inside a live room, and Gson omits null fields by
        // default, so outside a room the payload has no rid key.
        if (LiveRoomShareObject.getInstance().isInRoom() && LiveRoomShareObject.getInstance().getRoom() != null) {
            msg.rid = LiveRoomShareObject.getInstance().getRoom().rid;
        }
        return new Gson().toJson(msg);
    }

    public void setRedBag(RedBag redBag) {
        this.redBag = redBag;
    }

    public RedBag getRedBag() {
        return redBag;
    }
}
