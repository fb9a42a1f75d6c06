package com.garretra.kshare.requestobjs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One timed usage event: what (e.g. "rm_mic"), the step ("begin", "ok", "error" ...), a value,
 * and the time it happened.
 */
public class TimeEvent {
    public String name;
    public String action;
    public String value;
    public long time;

    public TimeEvent(String name, String action, String value) {
        this.name = name;
        this.action = action;
        this.value = value;
        this.time = System.currentTimeMillis();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("action", action);
            json.put("value", value == null ? "" : value);
            json.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
