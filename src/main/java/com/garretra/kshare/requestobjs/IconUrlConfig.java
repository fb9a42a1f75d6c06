/*
 * Resolves icon frame URLs by key. Values in the shared static map win, and keys missing or empty
 * there fall back to IconUrlKey.defaultUrls. initUrlConfig sends the config request with a
 * listener that logs failures.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.IconUrlKey;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;

public class IconUrlConfig extends RequestObj {
    public static final String TAG = "IconUrlConfig";
    private static String mTag = "";
    public static HashMap<String, String> mUrls = new HashMap<String, String>();

    /**
     * 获取所有头像框url地址
     */
    public static void initUrlConfig() {
        IconUrlConfig config = new IconUrlConfig();
        config.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFailed(RequestObj request) {
                ULog.d(TAG,"onReqestFailed: " + request.getErrno());
                int errCode = request.getErrno();
                if(errCode == -1000) {

                }
            }

        });
        config.doAPI(APIKey.APIKey_Get_ICONURLS_Config);
    }

    /**
     * mTag is static, so the setTag instance method changes the value every caller sees; an empty
     * tag yields the built-in default.
     */
    public static String getTag() {
        if(TextUtils.isEmpty(mTag)) return "1660892669";
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public static String getConfigUrl(String key) {
        String url = mUrls.get(key);
        if(TextUtils.isEmpty(url)) {
            url = IconUrlKey.defaultUrls.get(key);
        }
        return url;
    }
}
