package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONObject;

import java.util.List;

/**
 * Checks that a person is behind the account: a picture code (getValidCode gives the picture as
 * base64 in mImage, doValidate sends the typed mCode and gives the new sig in mToken) or an SMS
 * code sent to phone (getSmsCode, getSmsCodeAgain give smssid, and the uid and nickname of the
 * account the phone already belongs to, if any).
 */
public class Validate extends RequestObj implements RequestObjParse {
    public String phone = "";
    public String smssid = "";
    public String uid = "";
    public String nickname = "";
    public String mImage = "";
    public String mCode = "";
    public String mToken = "";
    /** Id of the picture code shown, sent back with the typed code. */
    public String mCodeId = "";

    public void getValidCode() {
        doAPI(APIKey.APIKey_GetValidCode);
    }

    public void doValidate() {
        doAPI(APIKey.APIKey_ValidDate);
    }

    public void getSmsCode() {
        doAPI(APIKey.APIKey_GetSmsCode);
    }

    public void getSmsCodeAgain() {
        doAPI(APIKey.APIKey_ReGetSmsCode);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.postParameter.putAll(Session.getDefaultAPI().getToken());
        switch (key) {
            case APIKey_ValidDate:
                url.postParameter.put("code", mCode);
                url.postParameter.put("codeid", mCodeId);
                break;
            case APIKey_GetSmsCode:
            case APIKey_ReGetSmsCode:
                url.postParameter.put("phone", phone);
                break;
            default:
                break;
        }
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject res = RequestObjs.result(this, obj);
        if (res == null)
            return;
        switch (key) {
            case APIKey_GetValidCode:
                mImage = res.optString("image", res.optString("img", ""));
                mCodeId = res.optString("codeid", res.optString("id", ""));
                break;
            case APIKey_ValidDate:
                mToken = res.optString("sig", res.optString("token", ""));
                break;
            case APIKey_GetSmsCode:
            case APIKey_ReGetSmsCode: {
                smssid = res.optString("smssid", "");
                JSONObject bind = res.optJSONObject("bindinfo");
                uid = bind == null ? "" : bind.optString("uid", "");
                nickname = bind == null ? "" : bind.optString("nickname", "");
                break;
            }
            default:
                break;
        }
    }
}
