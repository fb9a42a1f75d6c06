/*
 * Recognises and reads the JSON text of an include notice. match accepts only text that starts
 * with a brace and parses to an object holding both topicTid and topicTitle. parseOut runs match
 * first, then fills the four public fields and returns this same instance.
 */
package cn.symetix.gallavia.dynamic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Your chorus was included" notice (SendMessageActivity.sendMessage): JSON with topicTitle,
 * topicContent, topicImage and topicTid; a tap opens the work topicTid.
 */
public class IncludeMessage extends RichTextMessage<IncludeMessage> {
    public String title;
    public String content;
    public String pic;
    public String tid;

    @Override
    public boolean match(String from) {
        if (from == null || !from.startsWith("{")) {
            return false;
        }
        try {
            JSONObject o = new JSONObject(from);
            // Only these two keys decide the kind; topicContent and topicImage may be absent, and
            // optString then reads them as empty strings.
            return o.has("topicTid") && o.has("topicTitle");
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public IncludeMessage parseOut(String from) {
        if (!match(from)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(from);
            title = o.optString("topicTitle");
            content = o.optString("topicContent");
            pic = o.optString("topicImage");
            tid = o.optString("topicTid");
            // The receiver itself is returned, so a later parseOut on the same object overwrites
            // this result.
            return this;
        } catch (JSONException e) {
            return null;
        }
    }
}
