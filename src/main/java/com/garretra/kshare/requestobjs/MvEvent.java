/*
 * Asks which media kind the current recording event takes, and folds the text or numeric answer
 * into mEvent.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONObject;

import java.util.List;

/**
 * Which kind of work the current recording event takes (Mv_Event): none, audio, video or both.
 */
public class MvEvent extends RequestObj implements RequestObjParse {
    public enum Event {
        NULL, AUDIO, VIDEO, BOTH
    }

    public Event mEvent = Event.NULL;

    public void getEvent() {
        doAPI(APIKey.APIKey_Mv_Event);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        urls.get(0).getParameter.putAll(Session.getDefaultAPI().getToken());
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject res = RequestObjs.result(this, obj);
        if (res == null)
            return;
        // The value comes from event, else from type, and is lowercased so that VIDEO matches too.
        String e = res.optString("event", res.optString("type", "")).toLowerCase();
        // Words and codes combine: "3" or "audio_video" set both flags and give BOTH, "2" gives
        // VIDEO, and an empty or unknown value gives NULL; "both" needs its own check because it
        // contains neither word.
        boolean audio = e.contains("audio") || e.equals("1") || e.equals("3");
        boolean video = e.contains("video") || e.equals("2") || e.equals("3");
        if (e.equals("both"))
            audio = video = true;
        mEvent = audio && video ? Event.BOTH : audio ? Event.AUDIO : video ? Event.VIDEO : Event.NULL;
    }
}
