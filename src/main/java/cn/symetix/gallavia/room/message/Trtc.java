/*
 * Holds the real-time stream credentials parsed from JSON: app id, user id, signature and stream
 * id. Optional video parameters come from the "prop" field.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.VideoParam;

import java.io.Serializable;

import org.json.JSONObject;

public class Trtc implements Serializable {
    public String appid;
    /**
     * parseTrtc does not read this field, so it keeps whatever value it had.
     */
    public int expire;
    public String streamid;
    public String txsig;
    public String txuid;
    public VideoParam prop;

    public void parseTrtc(JSONObject obj) {
        if (obj == null)
            return;

        appid = obj.optString("appid");
        txuid = obj.optString("txuid");
        txsig = obj.optString("txsig");
        streamid = obj.optString("streamid");
        // prop is replaced only when the key is present. optString hands over a nested object as
        // its JSON text for VideoParam to parse.
        if (obj.has("prop")) {
            prop = VideoParam.parseFromJson(obj.optString("prop"));
        }
    }

}
