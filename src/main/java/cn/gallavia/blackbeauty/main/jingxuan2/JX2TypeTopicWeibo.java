/*
 * Weibo entry built from a feed item's "topic" object, with an optional "click" object that
 * supplies ad text and an ad link.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.WeiBo;

import org.json.JSONObject;

public class JX2TypeTopicWeibo extends WeiBo {
    public String ad_text = null;
    public String ad_link = null;

    @Override
    public boolean isAd() {
        // The entry counts as an ad only when both the text and the link are non-empty.
        return !(TextUtils.isEmpty(ad_text) || TextUtils.isEmpty(ad_link));
    }

    public void parse(JSONObject obj) {
        JSONObject topic = obj.optJSONObject("topic");
        // Without a topic nothing is parsed, and the ad fields stay null.
        if(topic == null) return;
        Session.defaultAPI.weiBoParseOut(APIKey.APIKey_Weibo_Songlist_Detail, this, topic);
        JSONObject click = obj.optJSONObject("click");
        if(click != null) {
            // optString returns an empty string for a missing key, which keeps isAd false.
            ad_text = click.optString("text");
            ad_link = click.optString("action_url");
        }
    }
}
