/*
 * Keeps a static map of user icon settings fetched from the server; each value is a JSON string
 * that getUserIconBean turns into a UserIconBean with Gson. The request sends the current tag. The
 * response merges its "iconlist" into the map and stores the returned tag for the next request.
 * Keys absent from the map, or mapped to an empty string, fall back to IconUrlKey2.defaultUrls.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.bean.UserIconBean;

import com.google.gson.Gson;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.IconUrlKey2;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IconUrlConfig2 extends RequestObj {
    public static final String TAG = "IconUrlConfig";
    private static String mTag = "";
    public static HashMap<String, String> mUrls = new HashMap<String, String>();

    /**
     * 获取所有头像框url地址
     */
    public static void initUrlConfig() {
        IconUrlConfig2 config = new IconUrlConfig2();
        config.doAPI(APIKey.APIKEY_USER_ICON_CONFIF2);
    }

    public static String getTag() {
        if(TextUtils.isEmpty(mTag)) {
            return "1669035392";
        }
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    private static String getConfigUrl(String key) {
        String url = mUrls.get(key);
        if(TextUtils.isEmpty(url)) {
            url = IconUrlKey2.defaultUrls.get(key);
        }

        return url;
    }

    public static UserIconBean getUserIconBean(String key) {
        UserIconBean userIconBean = null;

        String url = getConfigUrl(key);

        if(!TextUtils.isEmpty(url)) {
            Gson gson = new Gson();
            userIconBean = gson.fromJson(url, UserIconBean.class);
        }
        return userIconBean;
    }

    public void parseIn(APIKey apikey, List<KURL> kurls, Object obj) {
        KURL kurl = kurls.get(0);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("tag", getTag());
        kurl.getParameter.putAll(paramsMap);
    }

    public void parseOut(APIKey apikey, Object obj) {
        try {
            JSONObject jobj = null;
            if (obj instanceof String) {
                ULog.d(TAG,obj+"");
                jobj = new JSONObject((String) obj);
            } else
                jobj = (JSONObject) obj;

            // A response with any "error" value stops here with its "code" as errno, leaving the
            // map and the tag unchanged; a JSON parse failure sets errno 501 instead.
            if (jobj.opt("error") != null) {
                setErrno(jobj.optInt("code"));
                return;
            }

            JSONObject resultJson = jobj.optJSONObject("result");

            if(resultJson == null) {
                return;
            }

            JSONObject iconListJson = resultJson.optJSONObject("iconlist");
            if(iconListJson instanceof JSONObject) {
                // Entries are merged, not replaced: a key in the response overwrites the stored
                // value, keys not in the response keep theirs, and empty keys or values are
                // skipped.
                for (Iterator<String> iterator = iconListJson.keys(); iterator.hasNext();) {
                    String key = iterator.next();
                    String val = iconListJson.optString(key,"");
                    if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                        mUrls.put(key,val);
                    }
                }
            }

            // optString gives an empty string when "tag" is missing, and getTag then returns its
            // built-in default.
            setTag(resultJson.optString("tag",""));

        } catch (JSONException e) {
            e.printStackTrace();
            this.setErrno(501);
        }
    }
}
