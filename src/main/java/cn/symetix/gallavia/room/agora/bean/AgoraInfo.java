/*
 * Holds the live-room connection settings fetched with APIKey_Live_AGORA_INFO. getAgoraInfo hands
 * that key to the inherited doAPI. parseOut copies the token, appId, agora_rid, the lyric interval
 * and two optional video profiles from a JSON object into public fields. parseOut never sets uid
 * or rid, so isUid compares against whatever a caller assigned.
 */
package cn.symetix.gallavia.room.agora.bean;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.requestobjs.RequestObj;

import org.json.JSONObject;

public class AgoraInfo extends RequestObj {
    public String token;
    public String appId;
    public String agora_rid;
    public String uid;
    public String rid;
    public int songing_lyric_interval;
    public VideoBean video_4;
    public VideoBean video_6;

    public void getAgoraInfo() {
        doAPI(APIKey.APIKey_Live_AGORA_INFO);
    }

    /**
     * The string and int fields are always overwritten, and a missing key gives "" or 0 through
     * the opt methods. A missing video_4 or video_6 object leaves that field as it was, which may
     * be null or an earlier profile.
     */
    public void parseOut(JSONObject jo) {
        token = jo.optString("token");
        appId = jo.optString("appId");
        agora_rid = jo.optString("agora_rid");
        songing_lyric_interval = jo.optInt("songing_lyric_interval");

        JSONObject video4 = jo.optJSONObject("video_4");
        if (video4 != null) {
            video_4 = new VideoBean();
            // Read under the exact key videoWidht; a missing key yields 0.
            video_4.videoWidht = video4.optInt("videoWidht");
            video_4.videoHeight = video4.optInt("videoHeight");
            video_4.framerate = video4.optInt("framerate");
        }

        JSONObject video6 = jo.optJSONObject("video_6");
        if (video6 != null) {
            video_6 = new VideoBean();
            video_6.videoWidht = video6.optInt("videoWidht");
            video_6.videoHeight = video6.optInt("videoHeight");
            video_6.framerate = video6.optInt("framerate");
        }
    }

    @Override
    public String toString() {
        return "AgoraInfo {"
                + "token = " + token
                + ", appId = " + appId
                + ", agora_rid = " + agora_rid
                + ", songing_lyric_interval = " + songing_lyric_interval
                + ", video_4 = " + video_4
                + ", video_6 = " + video_6
                + "}";
    }

    public boolean isUid(String uid) {
        // TextUtils.equals treats two nulls as equal, so a null argument matches while uid is
        // still unset.
        return TextUtils.equals(this.uid, uid);
    }

    public static class VideoBean {
        public int videoWidht;
        public int videoHeight;
        public int framerate;

        @Override
        public String toString() {
            return "{"
                    + "videoWidht = " + videoWidht
                    + ", videoHeight = " + videoHeight
                    + ", framerate = " + framerate
                    + "}";
        }
    }
}
