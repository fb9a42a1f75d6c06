// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, not served on Maven Central): an in-process message store.
package com.tencent.imsdk.v2;

import java.io.Serializable;

/** One message as the in-process store keeps it. */
public class V2TIMMessage implements Serializable {
    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
    public static final int V2TIM_MSG_STATUS_HAS_DELETED = 4;
    public static final int V2TIM_MSG_STATUS_LOCAL_IMPORTED = 5;
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;

    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;

    String msgID;
    String sender;
    String nickName;
    String faceUrl;
    String userID;
    String groupID;
    long timestamp;
    int elemType = V2TIM_ELEM_TYPE_NONE;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    V2TIMImageElem imageElem;
    V2TIMSoundElem soundElem;
    int status = V2TIM_MSG_STATUS_SENDING;
    boolean self;
    boolean read;
    boolean peerRead;
    String localCustomData;
    String cloudCustomData;
    boolean excludedFromUnreadCount;
    boolean excludedFromLastMessage;

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public V2TIMSoundElem getSoundElem() {
        return soundElem;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * The peer-read flag stays false in this stub because nothing sets it; in the SDK a sent C2C
     * message becomes peer-read once the receiver marks the conversation read.
     */
    public boolean isPeerRead() {
        return peerRead;
    }

    public String getLocalCustomData() {
        return localCustomData;
    }

    /**
     * This stub changes only the field of this object, whereas the SDK also saves the value in its
     * local message database, so later loads of the message return it.
     */
    public void setLocalCustomData(String localCustomData) {
        this.localCustomData = localCustomData;
    }

    public String getCloudCustomData() {
        return cloudCustomData;
    }

    public void setCloudCustomData(String cloudCustomData) {
        this.cloudCustomData = cloudCustomData;
    }

    public boolean isExcludedFromUnreadCount() {
        return excludedFromUnreadCount;
    }

    public void setExcludedFromUnreadCount(boolean excluded) {
        this.excludedFromUnreadCount = excluded;
    }

    public boolean isExcludedFromLastMessage() {
        return excludedFromLastMessage;
    }

    public void setExcludedFromLastMessage(boolean excluded) {
        this.excludedFromLastMessage = excluded;
    }

    /** A copy as another user's mailbox holds it. */
    V2TIMMessage copy() {
        V2TIMMessage m = new V2TIMMessage();
        m.msgID = msgID;
        m.sender = sender;
        m.nickName = nickName;
        m.faceUrl = faceUrl;
        m.userID = userID;
        m.groupID = groupID;
        m.timestamp = timestamp;
        m.elemType = elemType;
        m.textElem = textElem;
        m.customElem = customElem;
        m.imageElem = imageElem;
        m.soundElem = soundElem;
        m.status = status;
        m.cloudCustomData = cloudCustomData;
        m.excludedFromUnreadCount = excludedFromUnreadCount;
        m.excludedFromLastMessage = excludedFromLastMessage;
        return m;
    }
}
