package cn.symetix.gallavia.bean;

import java.io.Serializable;

/**
 * The user an accompaniment comes from (a cover's original singer): shown as "来自 nickname".
 */
public class SongFromUser implements Serializable {

    private String uid;
    private String nickname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
