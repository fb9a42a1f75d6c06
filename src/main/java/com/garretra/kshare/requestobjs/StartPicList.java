package com.garretra.kshare.requestobjs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The start-screen pictures, read from the saved answer of the start picture request
 * ({"result":{"tag":..., "list":[...]}}); tag is sent with the next request so that the server
 * answers only on a change.
 */
public class StartPicList {
    public String tag = "0";
    public List<StartPic> mStartPics = new ArrayList<StartPic>();

    public void parse(String text) {
        mStartPics.clear();
        if (text == null)
            return;
        try {
            JSONObject json = new JSONObject(text);
            Object res = json.opt("result");
            JSONArray a = res instanceof JSONArray ? (JSONArray) res : null;
            if (res instanceof JSONObject) {
                JSONObject r = (JSONObject) res;
                tag = r.optString("tag", tag);
                a = RequestObjs.array(r, "list", "pics", "startpic");
            }
            tag = json.optString("tag", tag);
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    StartPic p = new StartPic();
                    p.parseOut(o);
                    mStartPics.add(p);
                }
            }
        } catch (JSONException e) {
            // not a saved answer: no pictures
        }
    }
}
