// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.presenter;

import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.util.List;

/** A group chat. */
public class GroupChatPresenter extends ChatPresenter {
    protected GroupInfo groupInfo;

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    @Override
    public ChatInfo getChatInfo() {
        return groupInfo;
    }

    @Override
    public void loadMessage(int type, TUIMessageBean lastMessageInfo, IUIKitCallback<List<TUIMessageBean>> callback) {
        if (groupInfo == null || isLoading) return;
        isLoading = true;
        loadHistoryMessageList(groupInfo.getId(), true, type, 20, lastMessageInfo, callback);
    }

    @Override
    public void sendMessage(TUIMessageBean message, boolean isResend, IUIKitCallback<TUIMessageBean> callBack) {
        if (message != null && groupInfo != null) message.setNameCard(groupInfo.getMyNameInGroup());
        super.sendMessage(message, isResend, callBack);
    }
}
