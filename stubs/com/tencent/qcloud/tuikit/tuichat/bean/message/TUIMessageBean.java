// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.Serializable;

/**
 * A chat message as the chat screens show it, over one V2TIMMessage. Subclasses read their
 * payload in onProcessMessage. The fields are transient: the app turns its own subclasses into
 * JSON with Gson, and only their own fields belong there.
 */
public abstract class TUIMessageBean implements Serializable {
    public static final int MSG_STATUS_SENDING = 1;
    public static final int MSG_STATUS_SEND_SUCCESS = 2;
    public static final int MSG_STATUS_SEND_FAIL = 3;
    public static final int MSG_STATUS_DELETE = 4;
    public static final int MSG_STATUS_REVOKE = 275;

    private transient V2TIMMessage v2TIMMessage;
    private transient String id;
    private transient String sender;
    private transient String nickName;
    private transient String faceUrl;
    private transient String nameCard;
    private transient long messageTime;
    private transient int status;
    private transient String extra;
    private transient boolean isGroup;
    private transient boolean self;
    private transient int customInt;

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    /** Takes the message's fields and lets the subclass read its payload. */
    public void setV2TIMMessage(V2TIMMessage message) {
        this.v2TIMMessage = message;
        if (message == null) return;
        id = message.getMsgID();
        sender = message.getSender();
        nickName = message.getNickName();
        faceUrl = message.getFaceUrl();
        messageTime = message.getTimestamp();
        isGroup = message.getGroupID() != null && !message.getGroupID().isEmpty();
        self = message.isSelf();
        switch (message.getStatus()) {
            case V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL:
                status = MSG_STATUS_SEND_FAIL;
                break;
            case V2TIMMessage.V2TIM_MSG_STATUS_SENDING:
                status = MSG_STATUS_SENDING;
                break;
            case V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED:
                status = MSG_STATUS_DELETE;
                break;
            case V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED:
                status = MSG_STATUS_REVOKE;
                break;
            default:
                status = MSG_STATUS_SEND_SUCCESS;
        }
        onProcessMessage(message);
    }

    /** The text that conversation lists and copies show. */
    public abstract String onGetDisplayString();

    /** Reads the subclass's payload out of the message. */
    public abstract void onProcessMessage(V2TIMMessage v2TIMMessage);

    public String getId() {
        return id;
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

    public String getNameCard() {
        return nameCard;
    }

    public void setNameCard(String nameCard) {
        this.nameCard = nameCard;
    }

    /** The name shown for the sender: group card, nickname, or id. */
    public String getUserDisplayName() {
        if (nameCard != null && !nameCard.isEmpty()) return nameCard;
        if (nickName != null && !nickName.isEmpty()) return nickName;
        return sender;
    }

    /** Seconds since the epoch. */
    public long getMessageTime() {
        return messageTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isSelf() {
        return self;
    }

    public int getCustomInt() {
        return customInt;
    }

    public void setCustomInt(int customInt) {
        this.customInt = customInt;
    }
}
