/*
 * Recognises and parses a JSON chat payload that carries a numeric data_type, filling the string
 * fields and an embedded GuangChang.Item. match only checks that the text opens like a JSON object
 * and has a data_type the item's isSupport accepts. parseOut repeats that check on the shared
 * mItem, then fills it and the fields, and returns this instance or null. getDataType returns the
 * raw type without the support check. parseOut changes this object, so one instance holds whatever
 * payload it parsed last.
 */
package cn.symetix.gallavia.dynamic;

import com.garretra.kshare.requestobjs.GuangChang;

import org.json.JSONException;
import org.json.JSONObject;

public class GuangchangMessage extends RichTextMessage<GuangchangMessage> {
    public GuangChang.Item mItem = new GuangChang.Item();
    public String content;
    public String summary;
    public String actionText;
    public String layout;
    public String layout_data;
    public String canforward;

    public boolean isLiveGuessGame = false;

    @Override
    public boolean match(String from) {
        // A cheap prefix test rejects non-object text before JSON parsing. from must not be null.
        if (!from.startsWith("{")) {
            return false;
        }
        try {
            final JSONObject object = new JSONObject(from);
            // -1 is the sentinel for a missing or non-numeric data_type, so a payload whose
            // data_type is -1 is treated like one without it.
            if (object.optInt("data_type",-1) != -1) {
                int type = object.optInt("data_type");
                // A temporary item keeps matching from changing mItem.
                GuangChang.Item item = new GuangChang.Item();
                item.datatype = String.valueOf(type);
                return item.isSupport();
            }
        } catch (JSONException e) {
        }
        return false;
    }
    public int getDataType(String from) {
        if (!from.startsWith("{")) {
            return -1;
        }
        try {
            final JSONObject object = new JSONObject(from);
            if (object.optInt("data_type",-1) != -1) {
                return object.optInt("data_type");
            }
        } catch (JSONException e) {
        }
        return -1;
    }
    @Override
    public GuangchangMessage parseOut(String from) {
        if (!from.startsWith("{")) {
            return null;
        }
        try {
            final JSONObject object = new JSONObject(from);
            if (object.optInt("data_type",-1) != -1) {
                // The type is stored as a string, so data_type 7 becomes "7".
                mItem.datatype = object.optString("data_type");
                // For an unsupported type this returns null, but mItem keeps the datatype just
                // written.
                if(!mItem.isSupport()){
                    return null;
                }
                mItem.parseOut(object);
                this.content = object.optString("content");
                this.summary = object.optString("summary");
                this.layout = object.optString("layout");
                this.layout_data = object.optString("layout_data");
                // canforward defaults to "0" when absent. The other strings default to empty.
                this.canforward = object.optString("canforward", "0");
                this.actionText = object.optString("action_text");
                // Only the key's presence counts, not its value. Nothing here resets the flag, so
                // a reused instance keeps true.
                if (object.has("resultTextFlag")) {
                    isLiveGuessGame = true;
                }
                return this;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public GuangChang.Item getChuangChangItem() {
        return mItem;
    }

    @Override
    public String toString() {
        return "GuangchangMessage{" +
                "mItem=" + mItem +
                ", content='" + content + '\'' +
                ", summary='" + summary + '\'' +
                ", actionText='" + actionText + '\'' +
                ", layout_data='" + layout_data + '\'' +
                '}';
    }
}
