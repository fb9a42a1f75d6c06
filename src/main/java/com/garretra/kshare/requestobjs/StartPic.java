package com.garretra.kshare.requestobjs;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One start-screen picture: its image, the page a tap opens (url, an item of the GuangChang
 * kind), the window it may show in (unix seconds, both bounds exclusive) and how long it shows
 * (milliseconds).
 */
public class StartPic implements Serializable {
    public String image = "";
    public String url = "";
    public String title = "";
    public String data_type = "";
    public String access_type = "";
    public long starttime;
    public long endtime;
    public long duration = 3000;

    public void parseOut(JSONObject json) {
        image = json.optString("image", "");
        url = json.optString("url", "");
        title = json.optString("title", "");
        data_type = json.optString("data_type", "");
        access_type = json.optString("access_type", "");
        starttime = json.optLong("starttime", 0);
        endtime = json.optLong("endtime", Long.MAX_VALUE);
        duration = json.optLong("duration", 3000);
    }

    /** The item a tap opens, built from this picture's fields. */
    public GuangChang.Item copyGuangChangItem() {
        GuangChang.Item item = new GuangChang.Item();
        item.title = title;
        item.image = image;
        item.url = url;
        item.datatype = data_type.isEmpty() ? "100" : data_type;
        item.access_type = access_type;
        return item;
    }
}
