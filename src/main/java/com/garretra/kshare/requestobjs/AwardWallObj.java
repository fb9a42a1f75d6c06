/*
 * Requests a user's achievement data with APIKEY_USER_ACHIEVEMENT and sorts the reply into three
 * AwardWallBean groups: gift, medal and title. requestAwardWallData stores the uid and room id,
 * then calls doAPI. parseIn copies those ids, plus the current account token as "sig", into the
 * first KURL. parseOut parses the reply, uses an MD5 of it to record whether it differs from the
 * previous one, and fills the three beans from its "result" object. Each bean is created on first
 * need and then updated in place, so the getters keep returning the same instances across calls.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.bean.ImageBean;
import cn.symetix.gallavia.bean.TitleImageBean;
import cn.symetix.gallavia.room.message.SvgaMessage;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.AwardWallBean;
import com.garretra.kshare.utils.MD5;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardWallObj extends RequestObj implements
        RequestObjParse {
    private final String TAG = AwardWallObj.class.getSimpleName();

    /**
     * MD5 of the last reply that passed parseError, compared with the next one to set hasChanged;
     * null until such a reply arrives.
     */
    private String mDataMd5;
    private String param_uid;
    private String param_rid;

    /**
     * Written only by parseOut, so it stays false before any reply and keeps its old value when a
     * reply fails to parse or reports an error.
     */
    private boolean hasChanged;

    /**
     * Null until a reply carries the matching key under "result"; later replies update the same
     * instance.
     */
    private AwardWallBean gift;
    private AwardWallBean medal;
    private AwardWallBean title;

    public AwardWallBean getGift() {
        return gift;
    }

    public AwardWallBean getMedal() {
        return medal;
    }

    public AwardWallBean getTitle() {
        return title;
    }

    public void requestAwardWallData(String uid) {
        // Sends an empty room id, not null, as "rid".
        requestAwardWallData(uid, "");
    }

    public void requestAwardWallData(String uid, String roomId) {
        param_uid = uid;
        param_rid = roomId;
        doAPI(APIKey.APIKEY_USER_ACHIEVEMENT);
    }

    /**
     * 数据是否有变化.
     * @return(true:有新数据, false:没有新数据.)
     */
    public boolean dataChanged() {
        return this.hasChanged;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> kurls, Object tag) {
        // Only the first KURL is filled: uid and rid go in as query parameters and the token as a
        // post parameter. A current account is required because its token is read directly.
        KURL kurl = kurls.get(0);
        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        kurl.getParameter.put("uid", param_uid);
        kurl.getParameter.put("rid", param_rid);
    }

    @Override
    public void parseOut(APIKey key, Object result) {
        try {
            JSONObject jobject;
            // The reply may arrive either as raw text or as an already parsed JSONObject.
            if (result instanceof String) {
                jobject = new JSONObject((String) result);
            } else {
                jobject = (JSONObject) result;
            }

            if (parseError(jobject)) {
                return;
            }
            // 本次数据与上次不一样
            String curResultMd5 = MD5.md5sum(result instanceof String ? (String) result : jobject.toString());
            // TextUtils.equals counts two nulls as equal, and a null against a non-null value as
            // different.
            this.hasChanged = !TextUtils.equals(mDataMd5, curResultMd5);
            mDataMd5 = curResultMd5;

            // Without "result" all three beans keep their old contents, but hasChanged has already
            // been updated from the hash.
            JSONObject object = jobject.optJSONObject("result");
            if (object != null) {
                parseGiftJson(object.optJSONObject("gift"));
                parseMedalJson(object.optJSONObject("medal"));
                parseTitleJson(object.optJSONObject("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing group leaves the old bean as it is. The url is overwritten, with "" if the key is
     * absent. The card list is replaced as a whole only when "data" is an array; otherwise the
     * previous cards stay. Gift images come from "iconpath_s".
     */
    private void parseGiftJson(JSONObject object) {
        if (object == null) {
            return;
        }
        if (gift == null) {
            gift = new AwardWallBean();
        }
        gift.setUrl(object.optString("url"));
        JSONArray array = object.optJSONArray("data");
        if (array != null) {
            ArrayList<ImageBean> cards = new ArrayList<ImageBean>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject cardobject = array.optJSONObject(i);
                ImageBean card = new ImageBean();
                card.setUrl(cardobject.optString("iconpath_s"));
                card.setSize(cardobject.optString("size"));
                cards.add(card);
            }
            gift.setData(cards);
        }
    }

    /**
     * Same steps as parseGiftJson, except that the image comes from "png" and each card also gets
     * an SvgaMessage parsed from its "svga" object.
     */
    private void parseMedalJson(JSONObject object) {
        if (object == null) {
            return;
        }
        if (medal == null) {
            medal = new AwardWallBean();
        }
        medal.setUrl(object.optString("url"));
        JSONArray array = object.optJSONArray("data");
        if (array != null) {
            ArrayList<ImageBean> cards = new ArrayList<ImageBean>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject cardobject = array.optJSONObject(i);
                ImageBean card = new ImageBean();
                card.setUrl(cardobject.optString("png"));
                card.setSize(cardobject.optString("size"));
                card.setSvga(new SvgaMessage().parseOut(cardobject.optJSONObject("svga")));
                cards.add(card);
            }
            medal.setData(cards);
        }
    }

    /**
     * Builds TitleImageBean cards that also carry fullname, rule_url and detail_url. They are
     * stored in an ImageBean list, so readers must cast to get at those fields.
     */
    private void parseTitleJson(JSONObject object) {
        if (object == null) {
            return;
        }
        if (title == null) {
            title = new AwardWallBean();
        }
        title.setUrl(object.optString("url"));
        JSONArray array = object.optJSONArray("data");
        if (array != null) {
            ArrayList<ImageBean> cards = new ArrayList<ImageBean>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject cardobject = array.optJSONObject(i);
                TitleImageBean card = new TitleImageBean();
                card.setUrl(cardobject.optString("png"));
                card.setSize(cardobject.optString("size"));
                card.setFullname(cardobject.optString("fullname"));
                card.setRule_url(cardobject.optString("rule_url"));
                card.setSvga(new SvgaMessage().parseOut(cardobject.optJSONObject("svga")));
                card.setDetail_url(cardobject.optString("detail_url"));
                cards.add(card);
            }
            title.setData(cards);
        }
    }
}
