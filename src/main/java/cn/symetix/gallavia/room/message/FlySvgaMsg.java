/*
 * Parses an SVGA animation for a floating banner. It adds to the parent's fields a key string used
 * for clicks and an optional list of keys read through Gson.
 */
package cn.symetix.gallavia.room.message;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class FlySvgaMsg extends SvgaMessage {
    public ArrayList<String> keys;
    public String clickKey = "";

    @Override
    public FlySvgaMsg parseOut(JSONObject jsonObject) {
        super.parseOut(jsonObject);
        // An absent "clickKey" gives an empty string, so the field is never null after parsing.
        clickKey = jsonObject.optString("clickKey", "");
        if(jsonObject.has("keys")){
            Gson gson = new Gson();
            keys = gson.fromJson(jsonObject.optString("keys"), ArrayList.class);
        }

        return this;
    }
}
