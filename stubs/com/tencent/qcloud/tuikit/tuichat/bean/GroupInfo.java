// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.util.List;

/** The group a group chat screen talks in. */
public class GroupInfo extends ChatInfo {
    private String groupName;
    private String groupType;
    private int joinType;
    private int memberCount;
    private boolean messageReceiveOption;
    private String notice;
    private String owner;
    private List memberDetails;
    private boolean allMuted;
    private boolean canManagerGroup;
    private String myNameInGroup;

    public GroupInfo() {
        setType(TYPE_GROUP);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean getMessageReceiveOption() {
        return messageReceiveOption;
    }

    public void setMessageReceiveOption(boolean messageReceiveOption) {
        this.messageReceiveOption = messageReceiveOption;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public List getMemberDetails() {
        return memberDetails;
    }

    public void setMemberDetails(List memberDetails) {
        this.memberDetails = memberDetails;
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

    public String getMyNameInGroup() {
        return myNameInGroup;
    }

    public void setMyNameInGroup(String myNameInGroup) {
        this.myNameInGroup = myNameInGroup;
    }
}
