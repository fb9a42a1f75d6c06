/*
 * User filled from a feed JSON object through the inherited parseUser, with no null check of its
 * own.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import cn.symetix.gallavia.room.message.User;

import java.io.Serializable;

import org.json.JSONObject;

public class JX2TypeUser extends User implements Serializable {

    public void parse(JSONObject obj) throws Exception {
        this.parseUser(obj);
    }
}
