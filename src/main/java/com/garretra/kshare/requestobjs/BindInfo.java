/*
 * Reads, sending the session token, which logins the account has bound, along with its phone
 * number.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONObject;

import java.util.List;

/**
 * What the signed-in account is bound to (bind_info): the phone number and the WeChat, QQ and
 * Weibo logins.
 */
public class BindInfo extends RequestObj implements RequestObjParse {
    public boolean hasBindPhone;
    public boolean hasBindWeChat;
    public boolean hasBindQQ;
    public boolean hasBindSina;
    public String phone = "";

    public void getBindInfo() {
        doAPI(APIKey.APIKey_Bind_Info);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        urls.get(0).getParameter.putAll(Session.getDefaultAPI().getToken());
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject res = RequestObjs.result(this, obj);
        // With no result, every field keeps its previous value.
        if (res == null)
            return;
        phone = res.optString("phone", "");
        // !phone.isEmpty() is passed as the default, so phone must be read before this line.
        hasBindPhone = RequestObjs.flag(res, "phone_bind", !phone.isEmpty());
        // Either a weixin flag or a wechat flag marks WeChat as bound.
        hasBindWeChat = RequestObjs.flag(res, "weixin", false) || RequestObjs.flag(res, "wechat", false);
        hasBindQQ = RequestObjs.flag(res, "qq", false);
        hasBindSina = RequestObjs.flag(res, "sina", false);
    }
}
