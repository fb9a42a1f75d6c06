/*
 * Sends a phone lookup request keyed by a token from a JSON string. requestClPhone pulls "token"
 * out of the string and starts the request, and parseIn posts that token. parseOut copies phone,
 * sid and code from the reply's "result" object.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import java.util.List;

import org.json.JSONObject;

public class ClPhoneObj extends RequestObj implements RequestObjParse {

    private String token;
    private String phone;
    private String sid;
    private String code;

    public void requestClPhone(String str) {
        // If the string is not valid JSON, the exception is swallowed and no request is sent; a
        // missing "token" gives an empty string.
        try {
            JSONObject jsonobj = new JSONObject(str);
            token = jsonobj.optString("token");
            doAPI(APIKey.APIKEY_CL_PHONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL kurl = urls.get(0);
        kurl.postParameter.put("token", token);
    }

    @Override
    public void parseOut(APIKey key, Object retCode) {
        try {
            JSONObject json;
            if (retCode instanceof String) {
                json = new JSONObject((String) retCode);
            } else {
                json = (JSONObject) retCode;
            }
            if (parseError(json)) {
                return;
            }
            if (json.has("result")) {
                // If "result" is not a JSON object, optJSONObject returns null and the exception
                // that follows is swallowed, so the three fields keep their previous values.
                JSONObject result_jsonObj = json.optJSONObject("result");
                phone = result_jsonObj.optString("phone");
                sid = result_jsonObj.optString("sid");
                code = result_jsonObj.optString("code");
            }

        } catch (Exception e) {
        }
    }

    public String getPhone() {
        return phone;
    }

    public String getSid() {
        return sid;
    }

    public String getCode() {
        return code;
    }

}
