/*
 * Asks the server, sending the session token, whether review mode is on, and keeps the answer in
 * mAudit.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONObject;

import java.util.List;

/**
 * Whether this build is under app-store review (audit_config), which hides some features.
 */
public class Audit extends RequestObj implements RequestObjParse {
    private boolean mAudit;

    public void getAuditConfig() {
        doAPI(APIKey.APIKey_Audit_Config);
    }

    public boolean isAudit() {
        return mAudit;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        urls.get(0).getParameter.putAll(Session.getDefaultAPI().getToken());
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject res = RequestObjs.result(this, obj);
        // When there is no result, mAudit keeps its old value, which is false at first; the
        // default passed for a missing audit flag is false.
        if (res != null)
            mAudit = RequestObjs.flag(res, "audit", false);
    }
}
