/*
 * Submits one withdrawal request. appletTx stores the account type, amount, account id and code,
 * then calls doAPI. parseIn posts those values along with the current account token as sig.
 * parseOut marks success when the reply's result equals "ok".
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现申请
 * {@link com.garretra.kshare.API.APIKey#APIKEY_LIVE_WITHDRAWAL_APPLY}
 */

public class WithDrawApplyObj extends RequestObj implements RequestObjParse {


    private String access_type;//提现账户类型
    private String amount;//提现金额
    private String sid;//提现账户ID
    private String code;//验证码


    /**
     * This class only ever sets it to true, so after one successful reply it stays true for later
     * calls on the same object.
     */
    private boolean isSuccess;

    public void appletTx(String access_type,String amount,String sid,String code){

        this.access_type = access_type;
        this.amount = amount;
        this.sid = sid;
        this.code = code;
        doAPI(APIKey.APIKEY_LIVE_WITHDRAWAL_APPLY);
    }



    @Override
    public void parseIn(APIKey key, List<KURL> url, Object data) {

        // Only the first URL receives parameters, and a current account is required for the token.
        KURL kurl = url.get(0);
        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        kurl.postParameter.put("access_type",access_type);
        kurl.postParameter.put("amount",amount);
        kurl.postParameter.put("sid",sid);
        kurl.postParameter.put("code",code);

    }

    @Override
    public void parseOut(APIKey key, Object json) {

        try {
            JSONObject object = null;
            if (json instanceof String) {
                object = new JSONObject((String) json);
            } else {
                object = (JSONObject) json;
            }
            if (parseError(object)) {
                return;
            }

            // optString returns an empty string when result is missing, so only a literal "ok"
            // counts as success. A reply flagged by parseError has already returned above.
            if("ok".equals(object.optString("result"))){
                isSuccess = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
