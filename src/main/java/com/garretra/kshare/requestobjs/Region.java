/*
 * Fetches the region list without extra parameters and fills mMap, accepting several answer
 * shapes.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The regions of the region charts (hot_zones): full name to short name, in the server's order.
 */
public class Region extends RequestObj implements RequestObjParse {
    public Map<String, String> mMap = new LinkedHashMap<String, String>();

    public void getData() {
        doAPI(APIKey.APIKey_Region);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject json = RequestObjs.json(obj);
        if (json == null) {
            // A non-JSON answer gets error 501 and, like an error answer, leaves the map as it
            // was.
            setErrno(501);
            return;
        }
        if (parseError(json))
            return;
        Object res = json.opt("result");
        // A result object that holds a zones array is unwrapped to that array.
        if (res instanceof JSONObject && ((JSONObject) res).optJSONArray("zones") != null)
            res = ((JSONObject) res).optJSONArray("zones");
        mMap.clear();
        if (res instanceof JSONArray) {
            JSONArray a = (JSONArray) res;
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                // Object entries map name to short, falling back to name: name North with short N
                // gives North to N. A plain string entry maps to itself, and a repeated name keeps
                // its first position but takes the last value.
                if (o != null)
                    mMap.put(o.optString("name"), o.optString("short", o.optString("name")));
                else
                    mMap.put(a.optString(i), a.optString(i));
            }
        } else if (res instanceof JSONObject) {
            // Any other result object is read as a ready name-to-short table, in the order its
            // keys iterate.
            JSONObject o = (JSONObject) res;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                mMap.put(k, o.optString(k));
            }
        }
    }
}
