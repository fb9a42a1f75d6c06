/*
 * Reads or writes one room's largest accepted gift. Both keys POST the token and rid, the set
 * request adds maxgift, and only the answer to the get request changes the field.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONObject;

import java.util.List;

/**
 * The largest gift a room's owner accepts (maxgift) for room rid: read with getMaxGift, written
 * with setMaxGift.
 */
public class TiBaoSetting extends RequestObj implements RequestObjParse {
    public String rid = "";
    public int maxgift;

    public void getMaxGift() {
        doAPI(APIKey.APIKey_Get_MaxGift);
    }

    public void setMaxGift() {
        doAPI(APIKey.APIKey_Set_MaxGift);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.postParameter.putAll(Session.getDefaultAPI().getToken());
        url.postParameter.put("rid", rid);
        // The current maxgift value is sent as text, so set it before calling setMaxGift.
        if (key == APIKey.APIKey_Set_MaxGift)
            url.postParameter.put("maxgift", String.valueOf(maxgift));
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject res = RequestObjs.result(this, obj);
        // A missing maxgift in the answer keeps the value already held.
        if (res != null && key == APIKey.APIKey_Get_MaxGift)
            maxgift = res.optInt("maxgift", maxgift);
    }
}
