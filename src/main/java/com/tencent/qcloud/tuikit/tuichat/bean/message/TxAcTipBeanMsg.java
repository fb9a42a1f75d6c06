/*
 * Handles a tip message. onProcessMessage parses the "tipBean" object from the custom payload, and
 * onGetDisplayString passes its content through TUIChatConstants.covert2HTMLString2.
 * createTxCustomTipJson builds matching JSON from a content string.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.TUIChatConstants;

import org.json.JSONObject;

public class TxAcTipBeanMsg extends TUIMessageBean {
    public final String businessID = "ac_tip_msg";
    public TipBean tipBean;
    public static class TipBean {
        private String content;
    }

    @Override
    public String onGetDisplayString() {
        // tipBean is null until a payload with a usable "tipBean" entry has been parsed, and in
        // that case no text is shown.
        if (tipBean != null) {
            return TUIChatConstants.covert2HTMLString2(tipBean.content);
        }
        return null;
    }

    @Override
    public void onProcessMessage(V2TIMMessage message) {
        try {
            String data = new String(message.getCustomElem().getData());
            JSONObject jsonObject = new JSONObject(data);
            String tipBeanString = jsonObject.optString("tipBean");
            tipBean = new Gson().fromJson(tipBeanString, TxAcTipBeanMsg.TipBean.class);
        } catch (Exception e) {
            // ignore data error
        }
    }

    public static String createTxCustomTipJson(String content) {
        TxAcTipBeanMsg txAcTipBeanMsg = new TxAcTipBeanMsg();
        TxAcTipBeanMsg.TipBean tipBean = new TxAcTipBeanMsg.TipBean();
        tipBean.content = content;
        txAcTipBeanMsg.tipBean = tipBean;
        // Gson serializes the whole message object. The output holds "businessID":"ac_tip_msg" and
        // "tipBean":{"content":...}, which is the key onProcessMessage reads back, plus any
        // non-null fields inherited from TUIMessageBean.
        return new Gson().toJson(txAcTipBeanMsg);
    }

}
