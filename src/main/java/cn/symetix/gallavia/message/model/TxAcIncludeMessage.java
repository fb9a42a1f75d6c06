/*
 * Defines a custom Tencent IM chat message that carries an "include" payload. The static builder
 * wraps a JSON payload in IncludeInfo, adds the current room id when the user is in a room, and
 * serializes the whole object with Gson for sending. onProcessMessage reads the received custom
 * bytes back into IncludeInfo.
 */
package cn.symetix.gallavia.message.model;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.json.JSONObject;

public class TxAcIncludeMessage extends TUIMessageBean {
    private IncludeInfo includeInfo;
    private String rid;
    public String businessID = "ac_include_msg";
    /**
     * content and includeJson both hold the full payload text, and disPlayStr holds its
     * topicContent, or "" when that field is absent. rid stays null outside a room.
     */
    public static String createTxCusTomIncludeJsonMsg(JSONObject include,String to_uid){
        TxAcIncludeMessage acIncludeMessage = new TxAcIncludeMessage();
        IncludeInfo includeInfo = new IncludeInfo();
        includeInfo.to_uid = to_uid;
        includeInfo.content = include.toString();
        includeInfo.includeJson = include.toString();
        includeInfo.disPlayStr = include.optString("topicContent");
        acIncludeMessage.setIncludeInfo(includeInfo);
        if (LiveRoomShareObject.getInstance().isInRoom() && LiveRoomShareObject.getInstance().getRoom() != null){
            acIncludeMessage.rid = LiveRoomShareObject.getInstance().getRoom().rid;
        }
        String data = new Gson().toJson(acIncludeMessage);
        return data;
    }

    @Override
    public String onGetDisplayString() {
        return "收录合唱";
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // The bytes are decoded with the platform default charset. optString turns the nested
        // includeInfo object into its JSON text for Gson, and any parse failure leaves includeInfo
        // unchanged.
        byte[] data = v2TIMMessage.getCustomElem().getData();
        String json = new String(data);
        try {
            JSONObject jsonobj = new JSONObject(json);
            Gson gson = new Gson();
            String includeInfoJson = jsonobj.optString("includeInfo");
            IncludeInfo includeInfo = gson.fromJson(includeInfoJson,IncludeInfo.class);
            setIncludeInfo(includeInfo);
        }catch (Exception e){

        }
    }
    public IncludeInfo getIncludeInfo() {
        return includeInfo;
    }

    public void setIncludeInfo(IncludeInfo includeInfo) {
        this.includeInfo = includeInfo;
    }

    /**
     * Gson maps these fields by name to and from the nested includeInfo object; version is fixed
     * at "1".
     */
    public static class IncludeInfo{
        public String to_uid;
        public String disPlayStr;
        public final String version = String.valueOf(1);
        public String content;
        public String includeJson;
    }
}
