/*
 * Holds a club's state parsed from server JSON and issues club requests through the inherited
 * doAPI, each selected by an APIKey. The member operations store the target user in toUid before
 * calling doAPI, so the value is in place when the request is issued. parseClub overwrites fields
 * from a JSON object, mostly keeping current values for absent keys, and rebuilds the room and the
 * rank list on every call. parseClubReason fills the permission fields. hasClub treats only a
 * positive numeric id as having a club, so both the "-1" default and cleanClubProperty read as no
 * club.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.bean.WebUrlBean;

import com.garretra.kshare.API.APIKey;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Club extends RequestObj implements Serializable, Cloneable {

    private static final long serialVersionUID = 6123223527500786209L;

    public static enum ClubType {
        Normal, MyClub, Info,
    }

    public static enum ClubRelation {

        Normal("no"),
        Member("member"),
        Apply("apply"),
        /**
         * Default of mRelation, so a club whose relation was never set differs from one resolved
         * to Normal.
         */
        NO_GET("__no__get__"),
        HAS_FAMILY("hasfamily")
        ;

        public String getmKey() {

            return mKey;
        }

        private String mKey = "";

        ClubRelation(String key)
        {
            mKey = key;
        }

        /**
         * Matches keys ignoring case; null, empty or unknown keys all map to Normal, never to
         * NO_GET, e.g. "MEMBER" gives Member and "x" gives Normal.
         */
        public static ClubRelation getClubRelation(String key)
        {
            if (TextUtils.isEmpty(key)) {
                return Normal;
            }

            for (ClubRelation r : values()){
                if (r.mKey.equalsIgnoreCase(key)) {
                    return r;
                }
            }

            return Normal;
        }
    }

    /**
     * "-1" is the no-club value that hasClub rejects.
     */
    public String mId = "-1";
    public String mName = "";
    public String mOwnerId = "";
    public String mQQClub = "";
    public String mCount = "0";
    public Room mRoom = null;
    public Page mPage = null;
    public ClubList mTuijianClubs = null;
    public String mTitle = "";
    public boolean mAllow = false;
    public String mAllowReason = "";
    public String mMsg = "";

    public String mRid = "";

    public String img_path_m = "";

    public String familyimg_path_m = "";

    public String familyhomeimg_path_m = "";
    /**
     * 话题总数
     */
    public String topic_count = "0";

    public String week_topic_count = "0";

    public String level_name = "";

    public String level_icon = "";

    public String rid;

    /**
     * 欢迎
     */
    public String welcome = "";

    /**
     * 是否需要审核
     */
    public String noaudit = "0";

    /**
     * 家族与用户关系
     */
    public String relation ;

    public String enable_fenbei;

    public String rank;

    public String rank_url;

    public String upLocalFamilyZoneBg;

    public String group_id;

    public String uploadImg;

    public String level_num = "";

    public ArrayList<WebUrlBean> rank_url_list = new ArrayList<WebUrlBean>();

    public ClubType mType = ClubType.Normal;

    public ClubRelation mRelation = ClubRelation.NO_GET;

    public Club() {
    }

    public Club(ClubType type) {
        mType = type;
    }

    public Club(String cid) {
        mId = cid;
    }

    public Club(String cid, ClubType type) {
        mId = cid;
        mType = type;
    }

    /**
     * Sets only the string field relation; mRelation is left unchanged.
     */
    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * 用于退出家族
     */
    public void cleanClubProperty() {
        // Resets the identity fields so hasClub returns false; mOwnerId becomes "-1" and mCount ""
        // rather than the "0" a new object starts with, while level, image, rank and relation
        // fields are kept.
        mId = "-1";
        mName = "";
        mOwnerId = "-1";
        mQQClub = "";
        mCount = "";
        mRoom = null;
    }

    public void getMyClub(boolean isGreed) {

        if (isGreed) {
            doAPI(APIKey.APIKey_Get_My_Club_Tuijian);
        } else {
            doAPI(APIKey.APIKey_Get_My_Club);
        }
    }

    public void getRelation() {
        doAPI(APIKey.APIKey_Club_Relation);
    }

    public void addClub() {
        doAPI(APIKey.APIKey_Club_Add);
    }

    public void delClub() {
        doAPI(APIKey.APIKey_Club_Del);
    }

    public void editClub() {
        doAPI(APIKey.APIKey_Club_Edit);
    }

    public void quitClub() {
        doAPI(APIKey.APIKey_Quit_Club);
    }

    /**
     * toUid is assigned before doAPI; applyDel, addUser and delUser keep the same order.
     */
    public void applyAdd(String uid) {
        toUid = uid;
        doAPI(APIKey.APIKey_Club_Apply_Add);
    }

    public void applyDel(String uid) {
        toUid = uid;
        doAPI(APIKey.APIKey_Club_Apply_Del);
    }

    public void addUser(String uid) {
        toUid = uid;
        doAPI(APIKey.APIKey_AddTo_Club);
    }

    public void delUser(String uid) {
        toUid = uid;
        doAPI(APIKey.APIKey_DelTo_Club);
    }

    public String toUid = "";

    /**
     * Only the Info type issues a request; Normal, MyClub and a null type do nothing.
     */
    public void refresh() {
        if (mType == null) {
            return;
        }

        switch (mType) {
        case Info:
            doAPI(APIKey.APIKey_Get_Club_Info);
            break;

        default:
            break;
        }
    }

    @Override
    public String toString() {
        if (mRoom == null) {
            return "fid: " + mId + "; fname: " + mName;
        }
        return "fid: " + mId + "; fname: " + mName + mRoom.toString();
    }

    /**
     * A non-numeric id such as "" makes parseInt throw; the exception is logged and the result is
     * false. For example, "-1" and "0" give false and "15" gives true.
     */
    public boolean hasClub() {
        try {
            if (Integer.parseInt(mId) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void parseClubReason(JSONObject j)
    {
        if (j == null) {
            return;
        }

        // optInt gives 0 for a missing key, so an absent "allow" means not allowed.
        if (j.optInt("allow") == 0) {
            mAllow = false;
        } else {
            mAllow = true;
        }
        mTitle = j.optString("title", "");
        mMsg = j.optString("msg", "");
        mAllowReason = j.optString("reason", "");
    }

    public void parseClub(JSONObject j, boolean parseRoom) {
        if (j == null) {
            return;
        }

        // The room is dropped on every parse, so with parseRoom false the club ends up with no
        // room even if it had one.
        if (mRoom != null) {
            mRoom = null;
        }
        if (parseRoom) {
            mRoom = new Room();
            mRoom.parseRoom(j);
        }

        // Most fields fall back to their current value, so a partial JSON only updates the keys it
        // carries; mCount and mOwnerId instead fall back to "0" and "-1".
        mId = j.optString("fid", mId);
        rid = j.optString("rid", rid);
        mName = j.optString("family_name", mName);
        mQQClub = j.optString("qqgroup", mQQClub);
        mCount = j.optString("population", "0");
        mOwnerId = j.optString("family_owner", "-1");
        topic_count = j.optString("topic_count", topic_count);
        week_topic_count = j.optString("week_topic_count", week_topic_count);
        img_path_m = j.optString("img_path_m", img_path_m);
        welcome = j.optString("welcome", welcome);
        familyimg_path_m = j.optString("familyimg_path_m", familyimg_path_m);
        familyhomeimg_path_m = j.optString("familyhomeimg_path_m", familyhomeimg_path_m);

        // Level fields change only when "level" holds an object; any other value leaves them as
        // they were.
        if (j.has("level")) {
            JSONObject json = j.optJSONObject("level");
            if (json != null) {
                level_icon = json.optString("icon", level_icon);
                level_name = json.optString("name", level_name);
                level_num = json.optString("lid", level_num);
            }
        }

        noaudit = j.optString("noaudit", noaudit);
        enable_fenbei = j.optString("enable_fenbei", enable_fenbei);
        relation = j.optString("relation", relation);

        rank = j.optString("rank",rank);

        rank_url = j.optString("rank_url",rank_url);

        // The rank list is emptied on every parse and refilled only from this array; an element
        // that is not an object throws JSONException, which is logged and skipped so the remaining
        // entries still load.
        if (j.has("rank_url_list")) {
            rank_url_list.clear();

            JSONArray rankArray = j.optJSONArray("rank_url_list");
            for (int i=0;rankArray != null && i<rankArray.length();i++) {
                try {
                    JSONObject listJson = rankArray.getJSONObject(i);
                    WebUrlBean clubWeb = new WebUrlBean();
                    clubWeb.parse(listJson);
                    rank_url_list.add(clubWeb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            rank_url_list.clear();
        }

        group_id = j.optString("group_id", group_id);
    }

    /**
     * Same as parseClub(j, true), so the room is always rebuilt from j.
     */
    public void parseClub(JSONObject j) {
        parseClub(j, true);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }
}
