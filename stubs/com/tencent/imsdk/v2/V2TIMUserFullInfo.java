// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, not served on Maven Central): an in-process message store.
package com.tencent.imsdk.v2;

import java.io.Serializable;

/** A user's profile as the in-process store knows it. */
public class V2TIMUserFullInfo implements Serializable {
    String userID;
    String nickName;
    String faceUrl;

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
