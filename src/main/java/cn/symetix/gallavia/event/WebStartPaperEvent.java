/*
 * Carries a URL and, on request, parses its query parameters into a map through
 * URLUtils.URLRequest, parsing again on every getUrlParams call.
 */
package cn.symetix.gallavia.event;

import android.text.TextUtils;

import cn.symetix.gallavia.utils.URLUtils;

import java.util.Map;

/**
 * Description : Web横版跳转原生答题试卷页面Event
 */

public class WebStartPaperEvent {

    private String url;

    public WebStartPaperEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String,String> getUrlParams(){
        // A null or empty url returns null instead of a map, so callers must check before reading
        // keys.
        if (TextUtils.isEmpty(url)) return null;
        return URLUtils.URLRequest(url);
    }
}
