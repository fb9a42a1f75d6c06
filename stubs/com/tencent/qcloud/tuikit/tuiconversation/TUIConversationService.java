// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuiconversation;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuiconversation.interfaces.ConversationEventListener;
import com.tencent.qcloud.tuikit.tuiconversation.model.ConversationProvider;

import java.util.List;

/** The conversation module: hears the IM stand-in's conversation changes and hands them to the list. */
public class TUIConversationService {
    private static final TUIConversationService instance = new TUIConversationService();
    private ConversationEventListener conversationEventListener;

    private TUIConversationService() {
        // The listener is registered once, when the class loads, and only the sync-finish, new,
        // changed and unread-count events are passed on; none of the listener's other methods is
        // called from here.
        V2TIMManager.getConversationManager().addConversationListener(new V2TIMConversationListener() {
            @Override
            public void onSyncServerFinish() {
                if (conversationEventListener != null) conversationEventListener.onSyncServerFinish();
            }

            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                if (conversationEventListener != null) {
                    conversationEventListener.onNewConversation(ConversationProvider.convert(conversationList));
                }
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                if (conversationEventListener != null) {
                    conversationEventListener.onConversationChanged(ConversationProvider.convert(conversationList));
                }
            }

            @Override
            public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
                if (conversationEventListener != null) {
                    conversationEventListener.updateTotalUnreadMessageCount(totalUnreadCount);
                }
            }
        });
    }

    public static TUIConversationService getInstance() {
        return instance;
    }

    public void setConversationEventListener(ConversationEventListener listener) {
        this.conversationEventListener = listener;
    }

    public ConversationEventListener getConversationEventListener() {
        return conversationEventListener;
    }
}
