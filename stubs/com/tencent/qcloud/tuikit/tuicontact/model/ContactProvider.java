// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuicontact.model;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Users' profiles, group members, and the per-user "receive messages" switch. */
public class ContactProvider {
    private static final String TAG = "ContactProvider";
    /** user id -> whether their messages are received quietly (true) */
    private static final Map<String, Boolean> c2cReceiveOpt = new HashMap<>();

    private long nextSeq;

    /** The profiles known of the users; users never seen are left out. */
    public void getUserInfo(List<String> userIds, IUIKitCallback<List<ContactItemBean>> callback) {
        V2TIMManager.getInstance().getUsersInfo(userIds, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> infos) {
                if (callback != null) callback.onSuccess(toBeans(infos));
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(TAG, code, desc);
            }
        });
    }

    /** Whether the first user's messages are set to be received quietly. */
    public void getC2CReceiveMessageOpt(List<String> userIds, IUIKitCallback<Boolean> callback) {
        boolean value;
        // This stub keeps the quiet-receive option in a static map in this process and never asks
        // the IM service, unlike TUIKit, which reads it from the message manager.
        synchronized (c2cReceiveOpt) {
            value = userIds != null && !userIds.isEmpty() && Boolean.TRUE.equals(c2cReceiveOpt.get(userIds.get(0)));
        }
        if (callback != null) callback.onSuccess(value);
    }

    public void setC2CReceiveMessageOpt(List<String> userIds, boolean quiet, IUIKitCallback<Void> callback) {
        synchronized (c2cReceiveOpt) {
            if (userIds != null) for (String id : userIds) c2cReceiveOpt.put(id, quiet);
        }
        if (callback != null) callback.onSuccess(null);
    }

    /** Everyone who has taken part in the group. */
    public void loadGroupMembers(String groupId, IUIKitCallback<List<ContactItemBean>> callback) {
        V2TIMManager.getInstance().getGroupMemberList(groupId, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> infos) {
                // This stub always resets nextSeq to 0, so the whole member list counts as loaded
                // in one call, where TUIKit pages through members.
                nextSeq = 0;
                if (callback != null) callback.onSuccess(toBeans(infos));
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(TAG, code, desc);
            }
        });
    }

    /** The members whose id or nickname holds keyword. */
    public void searchGroupMembers(String groupId, String keyword, IUIKitCallback<List<ContactItemBean>> callback) {
        loadGroupMembers(groupId, new IUIKitCallback<List<ContactItemBean>>() {
            @Override
            public void onSuccess(List<ContactItemBean> data) {
                List<ContactItemBean> out = new ArrayList<>();
                for (ContactItemBean b : data) {
                    if (keyword == null || keyword.isEmpty()
                            || (b.getId() != null && b.getId().contains(keyword))
                            || (b.getNickName() != null && b.getNickName().contains(keyword))) {
                        out.add(b);
                    }
                }
                if (callback != null) callback.onSuccess(out);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (callback != null) callback.onError(module, errCode, errMsg);
            }
        });
    }

    /** 0 once the whole member list has been loaded. */
    public long getNextSeq() {
        return nextSeq;
    }

    private static List<ContactItemBean> toBeans(List<V2TIMUserFullInfo> infos) {
        List<ContactItemBean> out = new ArrayList<>();
        if (infos == null) return out;
        for (V2TIMUserFullInfo i : infos) {
            ContactItemBean b = new ContactItemBean(i.getUserID());
            b.setNickName(i.getNickName());
            b.setAvatarUrl(i.getFaceUrl());
            out.add(b);
        }
        return out;
    }
}
