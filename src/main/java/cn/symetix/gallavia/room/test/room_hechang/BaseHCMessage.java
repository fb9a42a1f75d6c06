/*
 * Base for the chorus socket messages: parseOut only keeps the raw incoming JSON in json, for
 * subclasses to read fields from.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import cn.symetix.gallavia.room.message.LiveMessage;

import org.json.JSONObject;

public class BaseHCMessage extends LiveMessage {
    public JSONObject json;

    @Override
    public void parseOut(JSONObject json) {
        this.json = json;
    }
}
