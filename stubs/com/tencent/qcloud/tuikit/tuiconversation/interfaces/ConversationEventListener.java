// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuiconversation.interfaces;

import com.tencent.imsdk.v2.V2TIMUserStatus;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.List;

/** What the conversation module tells the conversation list. */
public interface ConversationEventListener {
    void deleteConversation(String conversationId, boolean clearMessage);

    void clearConversationMessage(String conversationId, boolean isGroup);

    void clearFoldMarkAndDeleteConversation(String conversationId);

    void setConversationTop(String conversationId, boolean isTop, IUIKitCallback<Void> callback);

    boolean isTopConversation(String conversationId);

    long getUnreadTotal();

    void onSyncServerFinish();

    void updateTotalUnreadMessageCount(long totalUnreadCount);

    void onNewConversation(List<ConversationInfo> conversationList);

    void onConversationChanged(List<ConversationInfo> conversationList);

    void onFriendRemarkChanged(String id, String remark);

    void onUserStatusChanged(List<V2TIMUserStatus> userStatusList);

    void refreshUserStatusFragmentUI();

    void onReceiveMessage(String conversationID, boolean needToLoadConversationData);

    void onMessageSendForHideConversation(String conversationID);
}
