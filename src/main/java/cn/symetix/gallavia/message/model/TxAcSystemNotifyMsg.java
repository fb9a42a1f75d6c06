/*
 * Receives system notifications sent as custom IM data. onProcessMessage parses the payload with
 * fastjson into three flat string fields for other code to act on. It has no create method and
 * shows nothing in the conversation list.
 */
package cn.symetix.gallavia.message.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * 系统通知
 */
public class TxAcSystemNotifyMsg extends TUIMessageBean {
    public String cmd;
    public String type;
    public String pop_item_params;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        try {
            // A payload that is not a JSON object throws here, and the exception is swallowed, so
            // all three fields stay null.
            JSONObject parseObject = JSON.parseObject(data);
            cmd = parseObject.getString("cmd");
            type = parseObject.getString("type");
            // fastjson's getString returns null for an absent key, and it returns a nested
            // object's JSON text, so pop_item_params may hold a JSON string.
            pop_item_params= parseObject.getString("pop_item_params");

        } catch (Exception e) {
        }
    }

    @Override
    public String onGetDisplayString() {
        // An empty display string keeps these notifications from adding preview text.
        return "";
    }
}
