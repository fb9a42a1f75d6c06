/*
 * Sends one report with the token and the POST parameters id, type, name and reason. The three
 * report methods only set the four fields and start the call, and parseOut ignores the answer.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

/**
 * Reports a user, a room or an accompaniment to the server (report_server and its variants).
 */
public class Report extends RequestObj implements RequestObjParse {
    private String mId = "";
    private String mName = "";
    private String mReason = "";
    private String mType = "";

    public void report(String uid, String type, String reason) {
        mId = uid;
        // The name is cleared so one left by an earlier accompaniment report is not sent again.
        mName = "";
        mType = type;
        mReason = reason;
        doAPI(APIKey.APIKey_Report);
    }

    public void reportRoom(String rid, String type, String reason) {
        mId = rid;
        mName = "";
        // Room reports prefix the type: "ad" is sent as "room_ad".
        mType = "room_" + type;
        mReason = reason;
        doAPI(APIKey.APIKey_Report);
    }

    public void reportBanZou(String bzid, String name, String reason, APIKey key) {
        mId = bzid;
        mName = name;
        mReason = reason;
        // Only accompaniment reports carry a name, and they use the API key the caller passes;
        // their type is fixed.
        mType = "banzou";
        doAPI(key);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.postParameter.putAll(Session.getDefaultAPI().getToken());
        url.postParameter.put("id", mId);
        url.postParameter.put("type", mType);
        url.postParameter.put("name", mName);
        url.postParameter.put("reason", mReason);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
    }
}
