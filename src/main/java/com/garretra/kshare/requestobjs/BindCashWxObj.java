/*
 * Sends wx_code to APIKEY_USER_BIND_CASHWX and keeps the nickname and photo that come back.
 * bindCashWx stores the code and then calls doAPI. parseIn posts the code together with the
 * current account token as "sig". parseOut reads "nickname" and "wxface" from the reply's "result"
 * object.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONObject;

/**
 * 绑定微信
 */
public class BindCashWxObj extends RequestObj implements
        RequestObjParse {

    /**
     * Null until a successful reply that contains "result"; set to "" when the key is missing from
     * that object.
     */
    private String cashWxName;
    private String cashWxPhoto;
    private String param_wx_code;

    public String getCashWxName() {
        return cashWxName;
    }

    public String getCashWxPhoto() {
        return cashWxPhoto;
    }

    public void bindCashWx(String wx_code) {
        param_wx_code = wx_code;
        doAPI(APIKey.APIKEY_USER_BIND_CASHWX);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> kurls, Object tag) {
        KURL kurl = kurls.get(0);
        kurl.postParameter.put("wx_code", param_wx_code);
        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
    }

    @Override
    public void parseOut(APIKey key, Object result) {
        try {
            JSONObject jobject;
            if (result instanceof String) {
                jobject = new JSONObject((String) result);
            } else {
                jobject = (JSONObject) result;
            }

            if (parseError(jobject)) {
                return;
            }

            // has("result") is also true when the value is not an object; in that case the
            // exception raised below is caught and both fields keep their old values.
            if (jobject.has("result")) {
                JSONObject joResult = jobject.optJSONObject("result");
                this.cashWxName = joResult.optString("nickname");
                this.cashWxPhoto = joResult.optString("wxface");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
