/*
 * Holds what a third-party sign-in returned: the token and its expiry, the platform's open id, and
 * profile data (nickname, face, gender, location, unionid). Some fields are public and others are
 * reached through getters and setters.
 */
package com.garretra.kshare.thirdblog;

import java.io.Serializable;

/** A third-party sign-in: the token and the profile the platform gave (WeChat, QQ, Weibo). */
public class OAuthUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String token;
    private String openId;
    public long expire_in;
    private String nickname;
    private String face_url;
    /** As the app's accounts keep it (1 is male). */
    private Integer gender = 0;
    public String location;
    public String unionid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public long getExpire_in() {
        return expire_in;
    }

    public void setExpire_in(long expire_in) {
        this.expire_in = expire_in;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFace_url() {
        return face_url;
    }

    public void setFace_url(String face_url) {
        this.face_url = face_url;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    @Override
    public String toString() {
        // Prints only openId, nickname and expire_in, leaving out the token and the other profile
        // fields.
        return "OAuthUserInfo{openId=" + openId + ", nickname=" + nickname + ", expire_in=" + expire_in + "}";
    }
}
