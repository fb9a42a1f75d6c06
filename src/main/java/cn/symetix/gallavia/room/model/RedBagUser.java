package cn.symetix.gallavia.room.model;

import java.io.Serializable;

/**
 * A user in a red bag's lists (the users who grabbed it and what they got; the followed users a
 * bag can be sent after), as the server's JSON names them.
 */
public class RedBagUser implements Serializable {
    private String uid = "";
    private String nickname = "";
    private String face = "";
    private long money;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFace() {
        return face;
    }

    public long getMoney() {
        return money;
    }
}
