// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuigroup.model;

import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Groups' profiles, kept in the process (the app's server makes the groups; the IM stand-in only
 * knows their ids). Nobody manages a group here, so changes that need a manager are refused.
 */
public class GroupInfoProvider {
    public static final int MODIFY_GROUP_NAME = 1;
    public static final int MODIFY_GROUP_NOTICE = 3;
    public static final int ERR_NOT_MANAGER = 10007;

    private static final Map<String, GroupInfo> groups = new HashMap<>();

    private static GroupInfo group(String groupId) {
        synchronized (groups) {
            GroupInfo g = groups.get(groupId);
            if (g == null) {
                g = new GroupInfo();
                g.setId(groupId);
                g.setGroupName(groupId);
                groups.put(groupId, g);
            }
            return g;
        }
    }

    /** A copy of the group's profile. */
    public void loadGroupInfo(String groupId, IUIKitCallback<GroupInfo> callback) {
        if (groupId == null || groupId.isEmpty()) {
            if (callback != null) callback.onError("GroupInfoProvider", 6017, "no group id");
            return;
        }
        GroupInfo g = group(groupId);
        GroupInfo copy = new GroupInfo();
        synchronized (groups) {
            copy.setId(g.getId());
            copy.setGroupName(g.getGroupName());
            copy.setFaceUrl(g.getFaceUrl());
            copy.setOwner(g.getOwner());
            copy.setNotice(g.getNotice());
            copy.setAllMuted(g.isAllMuted());
            copy.setCanManagerGroup(TUILogin.getUserId() != null && TUILogin.getUserId().equals(g.getOwner()));
            copy.setMessageReceiveOption(g.getMessageReceiveOption());
            copy.setMyNameInGroup(g.getMyNameInGroup());
        }
        if (callback != null) callback.onSuccess(copy);
    }

    /** Changes the group's name (type 1) or notice (type 3); only its owner may. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void modifyGroupInfo(GroupInfo groupInfo, Object value, int type, IUIKitCallback callback) {
        GroupInfo g = group(groupInfo.getId());
        if (!isOwner(g)) {
            if (callback != null) callback.onError("GroupInfoProvider", ERR_NOT_MANAGER, "not the group's owner");
            return;
        }
        synchronized (groups) {
            if (type == MODIFY_GROUP_NAME) {
                g.setGroupName(String.valueOf(value));
                groupInfo.setGroupName(String.valueOf(value));
            } else if (type == MODIFY_GROUP_NOTICE) {
                g.setNotice(String.valueOf(value));
                groupInfo.setNotice(String.valueOf(value));
            }
        }
        if (callback != null) callback.onSuccess(null);
    }

    /** Sets the user's own card in the group. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void modifyMyGroupNickname(GroupInfo groupInfo, String nickname, IUIKitCallback callback) {
        synchronized (groups) {
            group(groupInfo.getId()).setMyNameInGroup(nickname);
        }
        groupInfo.setMyNameInGroup(nickname);
        if (callback != null) callback.onSuccess(null);
    }

    /** Mutes or unmutes everyone; only the owner may. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void modifyGroupMuted(String groupId, boolean muted, IUIKitCallback callback) {
        GroupInfo g = group(groupId);
        if (!isOwner(g)) {
            if (callback != null) callback.onError("GroupInfoProvider", ERR_NOT_MANAGER, "not the group's owner");
            return;
        }
        synchronized (groups) {
            g.setAllMuted(muted);
        }
        if (callback != null) callback.onSuccess(null);
    }

    /** Whether the group's messages are received quietly. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setGroupReceiveMessageOpt(String groupId, boolean quiet, IUIKitCallback callback) {
        synchronized (groups) {
            group(groupId).setMessageReceiveOption(quiet);
        }
        if (callback != null) callback.onSuccess(null);
    }

    private static boolean isOwner(GroupInfo g) {
        String me = TUILogin.getUserId();
        return me != null && me.equals(g.getOwner());
    }
}
