package com.garretra.kshare.bean;

import org.json.JSONObject;

import cn.symetix.gallavia.room.message.User;

/** A family member with the tag (title) the family gave them. */
public class FamilyTagUser extends User {
    private static final long serialVersionUID = 1L;

    private String tag;

    public String getTag() {
        return tag;
    }

    @Override
    public void parseUser(JSONObject json) {
        super.parseUser(json);
        if (json != null) tag = json.optString("tag", "");
    }
}
