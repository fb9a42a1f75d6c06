package cn.symetix.gallavia.room.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The server's setting for sampling the mic voice while singing ("mic_log" of the room config,
 * a JSON text): enable (0 off), frequency (sampling period, ms) and interval (report period, s).
 */
public class MicLogBean implements Serializable {
    private int enable = 0;
    private int frequency = 100;
    private int interval = 60;

    /** Reads the JSON text; an empty or broken one leaves the defaults (off). */
    public void parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            enable = obj.optInt("enable", enable);
            frequency = obj.optInt("frequency", frequency);
            interval = obj.optInt("interval", interval);
        } catch (JSONException ignored) {
        }
    }

    public int getEnable() {
        return enable;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getInterval() {
        return interval;
    }
}
