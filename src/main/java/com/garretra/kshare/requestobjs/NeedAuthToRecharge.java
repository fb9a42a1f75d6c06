/*
 * Asks the server whether the current account must verify identity before recharging.
 * checkNeedAuth issues the request, parseIn signs it with the account token, and parseOut stores
 * the need_auth and identified integers that the getters interpret.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedAuthToRecharge extends RequestObj implements RequestObjParse {

    private static final String TAG = "NeedAuthToRecharge";
    private int needAuth = 0; // 0：当前无需认证，1：当前需要认证
    private int identified = 0; // 0:未认证，1：已认证

    public void checkNeedAuth() {
        doAPI(APIKey.APIKEY_NEED_AUTH_TO_RECHARGE);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object in) {
        KURL url = urls.get(0);
        // Only a logged-in account adds its token as "sig"; an anonymous account's request goes
        // without it.
        if (!Session.getCurrentAccount().isAnonymous()) {
            String sign = Session.getCurrentAccount().mToken;
            url.getParameter.put("sig", sign);
        }
    }

    @Override
    public void parseOut(APIKey key, Object out) {
        try {
            JSONObject retValue;
            if (out instanceof String) {
                retValue = new JSONObject((String) out);
            } else
                retValue = (JSONObject) out;

            if (parseError(retValue)) {
                return;
            }

            if (retValue.has("result")) {
                JSONObject result = retValue.optJSONObject("result");
                // Both values change only when "need_auth" is present. Otherwise, including on
                // error replies, the previous values stay, and those start at 0.
                if (result != null && result.has("need_auth")) {
                    needAuth = result.optInt("need_auth", 0);
                    identified = result.optInt("identified", 0);
                    ULog.d(TAG, "parseOut: need_auth = " + needAuth);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getNeedAuth() {
        return needAuth;
    }

    public boolean isNeedAuth() {
        return needAuth == 1;
    }

    /**
     * True only for exactly 0, so before any reply this is true while isNeedAuth is false.
     */
    public boolean needIdentified() {
        return identified == 0;
    }
}
