/*
 * Keeps four video parameter sets, full and normal each with a half variant, parsed from JSON and
 * picked by screen flags in getVideoParam. Each field is null until its key arrives.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;

import com.garretra.kshare.API.APIKey;

import org.json.JSONObject;

public class LiveVideoParam extends RequestObj {
    public VideoParam full = null;
    public VideoParam normal = null;

    public VideoParam full_half = null;
    public VideoParam normal_half = null;

    public void getLiveVideoParam() {
        doAPI(APIKey.APIKey_GET_LIVE_VIDEO_PARAM);
    }

    public VideoParam getVideoParam(boolean isFull, boolean isHalf) {
        // When the room reports isHC, the half-size full set is returned whatever the flags say.
        if (RoomHCInfo.get().isHC()) {
            return full_half;
        }
        if (isFull) {
            return isHalf ? full_half : full;
        } else {
            return isHalf ? normal_half : normal;
        }
    }

    public void parseOut(JSONObject out) {
        if (out == null) {
            return;
        }
        // Keys are read in the order full, full_half, normal, normal_half. Any exception ends
        // parsing silently, so keys after a non-object value keep their old sets.
        try {
            if (out.has("full")) {
                full = VideoParam.parseFromJson(out.getJSONObject("full").toString());
            }
            if (out.has("full_half")) {
                full_half = VideoParam.parseFromJson(out.getJSONObject("full_half").toString());
            }
            if (out.has("normal")) {
                normal = VideoParam.parseFromJson(out.getJSONObject("normal").toString());
            }
            if (out.has("normal_half")) {
                normal_half = VideoParam.parseFromJson(out.getJSONObject("normal_half").toString());
            }
        } catch (Exception e) {
        }
    }
}
