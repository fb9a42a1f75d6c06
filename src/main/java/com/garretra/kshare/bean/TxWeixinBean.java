package com.garretra.kshare.bean;

import java.io.Serializable;

/** The WeChat account withdrawals go to: nickname and avatar (filled by Gson). */
public class TxWeixinBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String nickname;
    private String face;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
