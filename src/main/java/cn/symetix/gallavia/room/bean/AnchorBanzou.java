/*
 * Holds four string fields read from a JSON object, with plain getters and setters. parseOut fills
 * them, and the class is Serializable so the whole object can be passed along.
 */
package cn.symetix.gallavia.room.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class AnchorBanzou implements Serializable {
    private String bzid;
    private String bztime;
    private String name;
    private String singer;
    /**
     * A null object leaves all fields as they were. Otherwise every field is overwritten, and a
     * missing key gives an empty string from optString rather than null.
     */
    public void parseOut(JSONObject json) {
        if (json == null) {
            return;
        }
        bzid = json.optString("bzid");
        bztime = json.optString("bztime");
        name = json.optString("name");
        singer = json.optString("singer");
    }

    public String getBzid() {
        return bzid;
    }

    public void setBzid(String bzid) {
        this.bzid = bzid;
    }

    public String getBztime() {
        return bztime;
    }

    public void setBztime(String bztime) {
        this.bztime = bztime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }
}
