/*
 * Deletes a user identity through APIKEY_USER_DEL_IDENTITY. certifyId and base64Image must be set
 * through the setters before cancelIdentify, because parseIn posts those fields together with the
 * account token as "sig". parseOut keeps the "result" text, and isOk reports whether it equals
 * "ok".
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelIdentify extends RequestObj implements
        RequestObjParse {


    private String base64Image;
    private String certifyId;
    /**
     * Null until a reply passes parseError and contains "result"; a later failed call leaves the
     * earlier value, so isOk can still report an earlier success.
     */
    private String result;

    public void cancelIdentify(){
        doAPI(APIKey.APIKEY_USER_DEL_IDENTITY);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> kurls, Object tag) {
        KURL kurl = kurls.get(0);
        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        kurl.postParameter.put("certifyId", certifyId);
        kurl.postParameter.put("image", base64Image);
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
            if (jobject.has("result")) {
                // optString turns a non-string "result" into its text form.
                this.result = jobject.optString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBase64Image() {
        return base64Image;
    }

    public void setBase64Image(String base64Image) {
        this.base64Image = base64Image;
    }

    public String getCertifyId() {
        return certifyId;
    }

    public void setCertifyId(String certifyId) {
        this.certifyId = certifyId;
    }

    public boolean isOk() {
        // Comparing against the literal means a null result gives false rather than throwing.
        return "ok".equals(result);
    }
}
