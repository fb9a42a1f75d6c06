package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONObject;

import java.util.List;

/**
 * Uploads a collected log (doSend, send_log) or a crash report (doCrash, crash_log) as the
 * "content" post parameter. sendOK is true once the server took it.
 */
public class KgLog extends RequestObj implements RequestObjParse {
    private final String mContent;
    public boolean sendOK;

    public KgLog(String content) {
        mContent = content == null ? "" : content;
    }

    public void doSend() {
        doAPI(APIKey.APIKEY_SendLog);
    }

    public void doCrash() {
        doAPI(APIKey.APIKEY_CrashLog);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.postParameter.putAll(Session.getDefaultAPI().getToken());
        url.postParameter.put("content", mContent);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject json = RequestObjs.json(obj);
        sendOK = json != null && !parseError(json);
    }
}
