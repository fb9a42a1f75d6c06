/*
 * Holds one gift event that parseFromJson fills: its string fields, a list of gifts, and an
 * optional user and score. toString leaves out rank_acurl, mUser and mScore.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.room.message.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListEvent implements Serializable {
    public String aid;
    public String viewurl;
    public String rank_acurl;
    public String viewheight;
    public String giftlabel;
    public String gifticon;
    public List<Gift> giftlist;
    public User mUser;                // 用户信息
    public GiftEventScore mScore;     // 用户积分

    @Override
    public String toString() {
        return "Event{" +
                "aid='" + aid + '\'' +
                ", viewurl='" + viewurl + '\'' +
                ", viewheight='" + viewheight + '\'' +
                ", giftlabel='" + giftlabel + '\'' +
                ", gifticon='" + gifticon + '\'' +
                ", giftlist=" + giftlist +
                '}';
    }

    /**
     * A null json leaves every field untouched. Otherwise giftlist is always replaced, and it
     * stays empty when the array is missing or empty.
     */
    public void parseFromJson(JSONObject json){
        if(json==null) return;
        this.aid = json.optString("aid");
        this.viewurl = json.optString("viewurl");
        this.rank_acurl = json.optString("rank_acurl");
        this.viewheight = json.optString("viewheight");
        this.giftlabel = json.optString("giftlabel");
        this.gifticon = json.optString("gifticon");
        this.giftlist = new ArrayList<Gift>();
        JSONArray g = json.optJSONArray("giftlist");
        if(g!=null && g.length()>0){
            for (int i=0;i<g.length();i++){
                Gift cur = new Gift();
                // Every gift in this list gets isVote set before parseGift is called on it.
                cur.isVote = true;
                cur.parseGift(g.optJSONObject(i));
                this.giftlist.add(cur);
            }
        }
        // mUser and mScore keep whatever they held before when their keys are absent.
        if(json.has("user")) {
            mUser = new User();
            mUser.parseUser(json.optJSONObject("user"));
        }
        if(json.has("user_score")){
            mScore = new GiftEventScore();
            // The score is parsed from the whole event object, not from the user_score value
            // alone.
            mScore.parseFromJson(json);
        }
    }
}
