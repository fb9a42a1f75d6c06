package com.garretra.kshare.requestobjs;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A notice a room carries ("alert" in the room info): a title, a text and the label of the
 * button that closes it.
 */
public class Alert implements Serializable {
    private String title = "";
    private String text = "";
    private String action = "";

    public void parseOut(JSONObject json) {
        if (json == null)
            return;
        title = json.optString("title", "");
        text = json.optString("text", json.optString("content", ""));
        action = json.optString("action", "");
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getAction() {
        return action;
    }
}
