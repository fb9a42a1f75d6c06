/*
 * Builds and reads the custom plain-text chat message. The two createTxCustomTextJson overloads
 * differ only in whether an @-mention target is stored in TextBean. Both add the room's rid when
 * inside a room and serialize with Gson. onProcessMessage restores textBean, whose content is the
 * display text.
 */
package cn.symetix.gallavia.message.model;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.json.JSONObject;

public class TxAcTextMessage extends TUIMessageBean {

    /**
     * This field is not final but is serialized like the others, so changing it changes the type
     * tag receivers see.
     */
    public String businessID = "ac_normal_text";
    private TextBean textBean;
    public String rid;

    @Override
    public String onGetDisplayString() {
        if (textBean != null) {
            return textBean.content;
        } else {
            return null;
        }
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        try {
            JSONObject json = new JSONObject(data);
            // A missing textBean key leaves the field null, so onGetDisplayString returns null.
            textBean = new Gson().fromJson(json.optString("textBean"), TextBean.class);
        } catch (Exception e) {

        }

    }

    /**
     * Field names are JSON keys inside textBean; to_uid holds whatever mention string the caller
     * passes.
     */
    public static class TextBean {
        public String to_uid;
        public String content;
    }

    /**
     * With no mention target, to_uid stays null and Gson omits it.
     */
    public static String createTxCustomTextJson(String text) {
        TxAcTextMessage message = new TxAcTextMessage();
        message.textBean = new TextBean();
        message.textBean.content = text;
        if (LiveRoomShareObject.getInstance().isInRoom() && LiveRoomShareObject.getInstance().getRoom() != null) {
            message.rid = LiveRoomShareObject.getInstance().getRoom().rid;
        }
        return new Gson().toJson(message);
    }

    /**
     * 创建文本json
     *
     * @param text   文本
     * @param toUids @的uid
     */
    public static String createTxCustomTextJson(String text, String toUids) {
        TxAcTextMessage message = new TxAcTextMessage();
        message.textBean = new TextBean();
        // toUids is stored as a single string exactly as given; nothing here splits it.
        message.textBean.to_uid = toUids;
        message.textBean.content = text;
        if (LiveRoomShareObject.getInstance().isInRoom() && LiveRoomShareObject.getInstance().getRoom() != null) {
            message.rid = LiveRoomShareObject.getInstance().getRoom().rid;
        }
        return new Gson().toJson(message);
    }
}
