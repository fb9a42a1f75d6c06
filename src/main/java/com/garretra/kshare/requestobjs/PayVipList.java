/*
 * Loads the VIP plans with the session token. parseOut rebuilds mVipDatas from the plan array,
 * then reads the promotion from the result object of the same answer.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The VIP plans on sale (live_viplist): each with its label and price, and an optional
 * promotion that marks some plans (by label) with an icon.
 */
public class PayVipList extends RequestObj implements RequestObjParse {
    public static class VipData implements Serializable {
        public String id = "";
        public String text = "";
        public int total_fee;
        public String promotionIcon = "";
    }

    public static class Promotion implements Serializable {
        public String icon = "";
        public String content = "";
        public String promotion_icon = "";
        public List<String> promotion_list = new ArrayList<String>();
    }

    public List<VipData> mVipDatas = new ArrayList<VipData>();
    public Promotion promotion;

    public void getVipList() {
        doAPI(APIKey.APIKey_GetVipList);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        urls.get(0).getParameter.putAll(Session.getDefaultAPI().getToken());
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        // The parsed object is kept because resultArray returns only the array, while the
        // promotion sits beside it in result.
        JSONObject json = RequestObjs.json(obj);
        JSONArray a = RequestObjs.resultArray(this, obj, "list", "viplist");
        // An error answer, or one without a plan array, returns here and leaves both the plans and
        // the earlier promotion untouched.
        if (a == null)
            return;
        mVipDatas.clear();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null)
                continue;
            VipData d = new VipData();
            d.id = o.optString("id", "");
            d.text = o.optString("text", o.optString("name", ""));
            // The fee falls back to price, then to 0: an entry with only price 600 gives 600.
            d.total_fee = o.optInt("total_fee", o.optInt("price", 0));
            mVipDatas.add(d);
        }
        // When result is itself the plan array there is no result object, so promotion ends up
        // null.
        JSONObject res = json == null ? null : json.optJSONObject("result");
        JSONObject p = res == null ? null : res.optJSONObject("promotion");
        // Promotion is reset on each successful parse, so an answer without one clears the
        // previous promotion.
        promotion = null;
        if (p != null) {
            promotion = new Promotion();
            promotion.icon = p.optString("icon", "");
            promotion.content = p.optString("content", "");
            promotion.promotion_icon = p.optString("promotion_icon", "");
            JSONArray l = p.optJSONArray("promotion_list");
            // Each label is taken as text, so a non-string entry becomes its string form.
            for (int i = 0; l != null && i < l.length(); i++)
                promotion.promotion_list.add(l.optString(i));
        }
    }
}
