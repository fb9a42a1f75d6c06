/*
 * Loads a room's activity entries and ad intervals, or a work's actions when no room is set. The
 * three entry points differ only in API key, parseIn always sends the token and rid, and parseOut
 * fills items and intervalList from one answer.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activities a room shows: the floating activity entries (getRoomActivitiesHttp,
 * live_room_activity) and the rotating in-room ads with the seconds each waits
 * (getRoomActionsHttp, live_room_action). Without a room (rid empty, as for a work's pop-ups)
 * doAPI() asks for the actions of a work (weibo_topic_action).
 */
public class RoomActivities extends RequestObj implements RequestObjParse, Serializable {
    public String rid;
    public List<GuangChang.Item> items = new ArrayList<GuangChang.Item>();
    public List<Integer> intervalList = new ArrayList<Integer>();

    public RoomActivities(String rid) {
        // A null rid becomes empty, so doAPI() picks the work key and parseIn still has a value to
        // send.
        this.rid = rid == null ? "" : rid;
    }

    public void getRoomActivitiesHttp() {
        doAPI(APIKey.APIKey_GET_ROOM_ACTIVITY);
    }

    public void getRoomActionsHttp() {
        doAPI(APIKey.APIKey_GET_ROOM_ACTION);
    }

    public void doAPI() {
        doAPI(TextUtils.isEmpty(rid) ? APIKey.APIKEY_WEIBO_TOPIC_ACTION : APIKey.APIKey_GET_ROOM_ACTION);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.getParameter.putAll(Session.getDefaultAPI().getToken());
        url.getParameter.put("rid", rid);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject json = RequestObjs.json(obj);
        if (json == null) {
            setErrno(501);
            return;
        }
        if (parseError(json))
            return;
        JSONObject res = json.optJSONObject("result");
        // Without a result object, the lists are read from the top level of the answer.
        if (res == null)
            res = json;
        // Both lists are cleared only after the error checks, so a failed call keeps the earlier
        // data.
        items.clear();
        intervalList.clear();
        JSONArray a = RequestObjs.array(res, "items", "list");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                GuangChang.Item item = new GuangChang.Item();
                item.parseOut(o);
                items.add(item);
            }
        }
        JSONArray in = res.optJSONArray("interval");
        // Each interval is read with optInt, so a non-numeric entry becomes 0; intervals stay in
        // their own list and are not attached to the items.
        for (int i = 0; in != null && i < in.length(); i++)
            intervalList.add(in.optInt(i));
    }
}
