/*
 * delWeiboWebp stores the fcid and starts the request. parseIn puts the current account token and
 * that fcid into the first URL's post parameters, and parseOut only checks the reply for an error.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONObject;

/**
 * 删除微博上的webp文件 {@link com.garretra.kshare.API.APIKey#APIKEY_WEIBO_DEL_WEBP}
 */

public class WeiboDelWebpObj extends RequestObj implements RequestObjParse {

    private String fcid;

    @Override
    public void parseIn(APIKey key, List<KURL> url, Object data) {

        // Only the first URL in the list receives parameters, and Session.getCurrentAccount() has
        // to return an account at this point.
        KURL kurl = url.get(0);
        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        kurl.postParameter.put("fcid", fcid);

    }

    public void delWeiboWebp(String fcid) {
        this.fcid = fcid;
        doAPI(APIKey.APIKEY_WEIBO_DEL_WEBP);
    }

    @Override
    public void parseOut(APIKey key, Object json) {

        try {
            JSONObject object = null;
            if (json instanceof String) {
                object = new JSONObject((String) json);
            } else {
                object = (JSONObject) json;
            }
            if (parseError(object)) {
                return;
            }
        } catch (Exception e) {

        }

    }

}
