/*
 * Builds and reads the work-share chat message. Two creators fill ZuoPinInfo from a share object
 * and a work object and serialize with Gson. createZuoPinCustomMsg tolerates null inputs and adds
 * the room's rid; createTxShareTopicJsonMsg adds a mention target and may tag the image URL.
 * onProcessMessage restores zuoPinInfo, whose preview is the display text.
 */
package cn.symetix.gallavia.message.model;

import android.text.TextUtils;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.sp.CoverImgSp;
import cn.symetix.gallavia.utils.sp.ISp;

import com.google.gson.Gson;
import com.garretra.kshare.KShareApplication;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.json.JSONObject;

public class TxAcZuoPinShareMsg extends TUIMessageBean {
    public final String businessID = "ac_share_zuopin";
    public ZuoPinInfo zuoPinInfo;
    private String rid;

    public static class ZuoPinInfo {
        public String tid;
        public String to_uid;
        public String image;
        public String title;
        public String content;

        public String preview;
    }

    @Override
    public String onGetDisplayString() {
        if (zuoPinInfo != null) {
            return zuoPinInfo.preview;
        } else {
            return null;
        }
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        try {
            JSONObject json = new JSONObject(data);
            // A missing zuoPinInfo key leaves the field null, so onGetDisplayString returns null.
            zuoPinInfo = new Gson().fromJson(json.optString("zuoPinInfo"), ZuoPinInfo.class);
        } catch (Exception e) {

        }
    }

    public static String createZuoPinCustomMsg(JSONObject share, JSONObject zuopin, String preview) {
        TxAcZuoPinShareMsg customMsg = new TxAcZuoPinShareMsg();
        ZuoPinInfo zuoPinInfo = new ZuoPinInfo();
        customMsg.zuoPinInfo = zuoPinInfo;

        // If either object is null the message is sent with an empty zuoPinInfo, serialized as {}.
        if (share != null && zuopin != null) {
            zuoPinInfo.image = share.optString("image");
            customMsg.zuoPinInfo.title = share.optString("title");
            customMsg.zuoPinInfo.content = share.optString("content");
            customMsg.zuoPinInfo.tid = zuopin.optString("tid");
            // Here preview comes from the argument, whereas the other creator reads it from share.
            customMsg.zuoPinInfo.preview = preview;
        }

        if (LiveRoomShareObject.getInstance().isInRoom() && LiveRoomShareObject.getInstance().getRoom() != null) {
            customMsg.rid = LiveRoomShareObject.getInstance().getRoom().rid;
        }
        return new Gson().toJson(customMsg);
    }

    /**
     * 创建分享作品的json字符串
     */
    public static String createTxShareTopicJsonMsg(JSONObject share, JSONObject zuopin, String preview, String anchor_chatid, String remark) {

        try {
            // share and zuopin must be non-null; a null throws, and the catch below turns that
            // into an empty string. This creator never sets rid.
            String fcid = share.optString("fcid");
            TxAcZuoPinShareMsg customMsg = new TxAcZuoPinShareMsg();
            customMsg.zuoPinInfo = new ZuoPinInfo();
            customMsg.zuoPinInfo.to_uid = anchor_chatid;
            customMsg.zuoPinInfo.tid = zuopin.optString("tid");
            customMsg.zuoPinInfo.preview = share.optString("preview");
            customMsg.zuoPinInfo.content = share.optString("content");
            customMsg.zuoPinInfo.title = share.optString("title");
            customMsg.zuoPinInfo.image = share.optString("image");
            // When share carries a non-empty fcid, the value CoverImgSp.getTime returns for that
            // fcid is appended to the image URL after "&". The resulting URL therefore differs
            // whenever that stored value changes.
            if (!TextUtils.isEmpty(fcid)) {
                CoverImgSp coverImgSp = ISp.BaseSp.getSp(KShareApplication.getInstance(), CoverImgSp.class);
                customMsg.zuoPinInfo.image += "&" + coverImgSp.getTime(fcid);
            }

            return new Gson().toJson(customMsg);
        } catch (Exception e) {
            return "";
        }
    }
}
