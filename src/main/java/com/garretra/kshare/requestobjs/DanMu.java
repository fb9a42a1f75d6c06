package com.garretra.kshare.requestobjs;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One bullet comment over a work: its text and who wrote it. The two placeholder types pad the
 * scrolling comment list.
 */
public class DanMu implements Serializable {
    public enum DanMuType {
        DAN_MU, DAN_MU_PLACE_HOLDER, DAN_MU_PLACE_HOLDER2
    }

    public DanMuType type = DanMuType.DAN_MU;
    public String id = "";
    public String uid = "";
    public String nickname = "";
    public String face = "";
    public String content = "";

    public void parseOut(JSONObject json) {
        id = json.optString("id", json.optString("tid", ""));
        uid = json.optString("uid", "");
        nickname = json.optString("nickname", "");
        face = json.optString("face", "");
        content = json.optString("content", "");
    }
}
