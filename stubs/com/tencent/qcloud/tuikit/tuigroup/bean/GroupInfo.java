// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuigroup.bean;

import java.io.Serializable;

/** A group's profile as the group module keeps it. */
public class GroupInfo implements Serializable {
    private String id;
    private String chatName;
    private String groupName;
    private String faceUrl;
    private String owner;
    private String notice;
    private boolean allMuted;
    private boolean canManagerGroup;
    private boolean messageReceiveOption;
    private String myNameInGroup;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatName() {
        return chatName != null ? chatName : groupName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public boolean isAllMuted() {
        return allMuted;
    }

    public void setAllMuted(boolean allMuted) {
        this.allMuted = allMuted;
    }

    public boolean isCanManagerGroup() {
        return canManagerGroup;
    }

    public void setCanManagerGroup(boolean canManagerGroup) {
        this.canManagerGroup = canManagerGroup;
    }

    public boolean getMessageReceiveOption() {
        return messageReceiveOption;
    }

    public void setMessageReceiveOption(boolean messageReceiveOption) {
        this.messageReceiveOption = messageReceiveOption;
    }

    public String getMyNameInGroup() {
        return myNameInGroup;
    }

    public void setMyNameInGroup(String myNameInGroup) {
        this.myNameInGroup = myNameInGroup;
    }
}
