package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONObject;

import java.util.List;

/**
 * The signed-in user's privacy switches: hide the wealth level (lowkey), the peerage
 * (peerageLowkey) and the room VIP face frame (roomVipLowkey); above 0 means hidden. Each
 * hideXSwitch takes whether the thing is hidden now and asks to switch it the other way.
 */
public class UserSetting extends RequestObj implements RequestObjParse {
    public int lowkey;
    public int peerageLowkey;
    public int roomVipLowkey;

    public void getSetting() {
        doAPI(APIKey.APIKey_User_Setting_Get);
    }

    public void hideFortuneSwitch(boolean hidden) {
        doAPI(hidden ? APIKey.APIKey_User_Setting_HideFortune_Disable : APIKey.APIKey_User_Setting_HideFortune_Enable);
    }

    public void hidePeerageSwitch(boolean hidden) {
        doAPI(hidden ? APIKey.APIKey_User_Setting_HidePeerage_Disable : APIKey.APIKey_User_Setting_HidePeerage_Enable);
    }

    public void hideFaceframeSwitch(boolean hidden) {
        doAPI(hidden ? APIKey.APIKey_User_Setting_HideRoomVipFaceframe_Disable
                : APIKey.APIKey_User_Setting_HideRoomVipFaceframe_Enable);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        urls.get(0).getParameter.putAll(Session.getDefaultAPI().getToken());
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject res = RequestObjs.result(this, obj);
        if (res == null || key != APIKey.APIKey_User_Setting_Get)
            return;
        lowkey = res.optInt("lowkey", 0);
        peerageLowkey = res.optInt("peerage_lowkey", 0);
        roomVipLowkey = res.optInt("faceframe_lowkey", res.optInt("roomvip_lowkey", 0));
    }
}
