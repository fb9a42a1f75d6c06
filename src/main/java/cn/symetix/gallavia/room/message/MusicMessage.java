/*
 * Carries a music URL under the Message_Common_Music key, set either by the constructor or from a
 * reply's "url" field.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class MusicMessage extends LiveMessage {

    private String url;
    
    public MusicMessage() {
        mKey = MessageKey.Message_Common_Music;
    }

    public MusicMessage(Room room, String url) {
        super(room);
        this.url = url;
        mKey = MessageKey.Message_Common_Music;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void parseOut(JSONObject jobj) {
        super.parseOut(jobj);
        // A null reply keeps the old URL; a reply without "url" sets it to an empty string.
        if (jobj == null) return;
        url = jobj.optString("url");
    }

}
