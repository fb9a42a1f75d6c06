package cn.symetix.gallavia.dynamic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared work ("shareTopic") or room ("shareRoom") in a chat message's JSON text: preview line, title, image,
 * content (the singer), the room's user and mic counts, and url, the work's or room's id or a link
 * carrying it as its "id" parameter.
 */
public class ShareMessage extends RichTextMessage<ShareMessage> {
    /** The line a chat list shows for the message, e.g. the "shared a song" text. */
    public String preview;
    public String title;
    public String image;
    public String content;
    public String url;
    public String userCount;
    public String micCount;

    @Override
    public boolean match(String from) {
        if (from == null || !from.startsWith("{")) {
            return false;
        }
        try {
            JSONObject o = new JSONObject(from);
            return o.has("title") && o.has("image");
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ShareMessage parseOut(String from) {
        if (from == null || !from.startsWith("{")) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(from);
            preview = o.optString("preview");
            title = o.optString("title");
            image = o.optString("image");
            content = o.optString("content");
            userCount = o.optString("userCount");
            micCount = o.optString("micCount");
            url = o.optString("url");
            if (url.isEmpty()) {
                url = o.optString("tid", o.optString("rid", o.optString("fcid")));
            }
            return this;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
