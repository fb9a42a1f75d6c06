/*
 * Adds an optional "keys" list to the SVGA fields that the parent class parses from the same JSON
 * object.
 */
package cn.symetix.gallavia.room.message;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class DanmuSvgaMsg extends SvgaMessage implements Serializable {
    public ArrayList<String> keys;

    @Override
    public DanmuSvgaMsg parseOut(JSONObject jsonObject) {
        super.parseOut(jsonObject);
        if(jsonObject.has("keys")){
            Gson gson = new Gson();
            // The raw ArrayList lets Gson choose each element's type, so only JSON string elements
            // arrive as Strings.
            keys = gson.fromJson(jsonObject.optString("keys"), ArrayList.class);
        }

        return this;
    }
}
