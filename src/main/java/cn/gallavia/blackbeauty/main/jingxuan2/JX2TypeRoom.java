/*
 * Room filled from a feed JSON object; a null object leaves every field at its default.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import com.garretra.kshare.requestobjs.Room;

import java.io.Serializable;

import org.json.JSONObject;

public class JX2TypeRoom extends Room implements Serializable {

    public void parse(JSONObject obj) throws Exception {
        if(obj == null) {
            return;
        }
        this.parseRoom(obj);
    }
}
