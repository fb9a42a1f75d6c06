package com.garretra.kshare.requestobjs;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One gift purchase of the user: gift name and count, a text on what it cost, and when (unix
 * seconds).
 */
public class ConsumeRecord implements Serializable {
    public String giftname = "";
    public String giftcount = "";
    public String desc = "";
    public long recvtime;

    public void parseOut(JSONObject json) {
        giftname = json.optString("giftname", json.optString("name", ""));
        giftcount = json.optString("giftcount", json.optString("count", ""));
        desc = json.optString("desc", "");
        recvtime = json.optLong("recvtime", json.optLong("dateline", 0));
    }
}
