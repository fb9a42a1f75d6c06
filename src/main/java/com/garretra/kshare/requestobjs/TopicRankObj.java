/*
 * Fetches a topic's rank display data. getTopicRank records the topic id and rank name and starts
 * the request. parseIn copies both into the first URL's query parameters. parseOut reads the rank
 * number, image, color and text from the response's result object into the fields that the getters
 * return.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicRankObj extends RequestObj implements RequestObjParse {

    private String mRankName;
    private String mTid;

    private int rank;
    private String rank_img;
    private String color;
    private String rank_text;

    public TopicRankObj() {
    }

    public void getTopicRank(String tid, String rankname) {
        mRankName = rankname;
        mTid = tid;
        this.doAPI(APIKey.APIKEY_TOPIC_RANK);
    }

    /**
     * Expects at least one URL in the request list; only the first one receives the parameters.
     */
    @Override
    public void parseIn(APIKey key, List<KURL> request, Object param) {
        KURL url = request.get(0);
        url.getParameter.put("rankname", mRankName);
        url.getParameter.put("tid", mTid);
    }

    /**
     * Accepts raw JSON text or an already parsed JSONObject, and returns early when parseError
     * reports an error. Missing keys give a rank of 0 and empty strings, and an absent result
     * object leaves the fields unchanged.
     */
    @Override
    public void parseOut(APIKey key, Object response) {
        JSONObject jsonObj;

        try {
            if (response instanceof String) {
                jsonObj = new JSONObject((String) response);
            } else {
                jsonObj = (JSONObject) response;
            }

            if (parseError(jsonObj))
                return;

            if (jsonObj.has("result")) {
                JSONObject json = jsonObj.optJSONObject("result");
                if (json != null) {
                    rank = json.optInt("rank");
                    rank_img = json.optString("rank_img");
                    color = json.optString("color");
                    rank_text = json.optString("rank_text");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getRank() {
        return rank;
    }

    public String getRank_img() {
        return rank_img;
    }

    public String getColor() {
        return color;
    }

    public String getRank_text() {
        return rank_text;
    }
}
