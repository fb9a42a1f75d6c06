/*
 * Parses a floating banner message from JSON: text, three image URLs, action text, timing, an
 * optional tap action and an optional SVGA animation. The constructor only sets the message key,
 * and parseOut fills the rest after the parent class has parsed the shared fields.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.GuangChang;

import org.json.JSONObject;

public class FlyMessage extends LiveMessage {

    public String mMessage = null;
    public String leftImg = null;
    public String rightImg = null;
    public String backImg = null;

    public String actionText = null;

    public int remain_time = 2;
    public int duration = 50;

    public GuangChang.Item actionItem = null;
    public FlySvgaMsg svgaMessage = null;

    public FlyMessage(MessageKey key) {
        mKey = key;
    }

    public void parseOut(JSONObject object) {
        super.parseOut(object);

        mMessage = object.optString("text");
        leftImg = object.optString("left_img");
        rightImg = object.optString("right_img");
        backImg = object.optString("back_img");

        actionText = object.optString("action_text");

        duration = object.optInt("duration", 50);
        remain_time = object.optInt("remain_time", 0);

        // The action and animation objects are created only when their keys are present, so they
        // stay null otherwise.
        if (object.has("action_params")) {
            actionItem = new GuangChang.Item();
            actionItem.parseOut(object.optJSONObject("action_params"));
        }

        if (object.has("svga")) {
            svgaMessage = new FlySvgaMsg();
            svgaMessage.parseOut(object.optJSONObject("svga"));
        }
    }
}
