package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage events sent to the server: activation, shares, and recording sync logs. Each call posts
 * its values as parameters of event_send (event_activate for Activate).
 */
public class Event extends RequestObj implements RequestObjParse {
    public String tid = "";
    public String bzid = "";
    public String rid = "";
    public String touid = "";

    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private String mName;
    private String mAction;
    private String mValue;

    public Event() {
    }

    /** One named event (e.g. "download"), its step and its value, sent by SendEvent. */
    public Event(String name, String action, String value) {
        mName = name;
        mAction = action;
        mValue = value;
    }

    public void SendEvent() {
        send(mName, "action", mAction, "value", mValue);
    }

    public void Activate() {
        mParams.clear();
        doAPI(APIKey.APIKey_ACTIVATE);
    }

    public void log_share(String uid, String shareType) {
        send("share", "uid", uid, "share_type", shareType, "tid", tid, "rid", rid, "bzid", bzid, "touid", touid);
    }

    public void log_share_song(String uid, String nickname, String tid, String shareType) {
        send("share_song", "uid", uid, "nickname", nickname, "tid", tid, "share_type", shareType);
    }

    public void uploadAudioLog(String uuid, String bufSize, String sampleRate, String syncTime) {
        send("audio_log", "uuid", uuid, "buf_size", bufSize, "sample_rate", sampleRate, "sync_time", syncTime);
    }

    public void uploadAudioDoJust(String uuid, String delayTime, String adjustTime) {
        send("audio_adjust", "uuid", uuid, "delay_time", delayTime, "adjust_time", adjustTime);
    }

    private void send(String event, String... kv) {
        mParams.clear();
        mParams.put("event", event);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null)
                mParams.put(kv[i], kv[i + 1]);
        }
        doAPI(APIKey.APIKey_EVENT_SEND);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.postParameter.putAll(Session.getDefaultAPI().getToken());
        url.postParameter.putAll(mParams);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
    }
}
