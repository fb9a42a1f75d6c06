// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuiconversation.presenter;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserStatus;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.interfaces.ConversationEventListener;
import com.tencent.qcloud.tuikit.tuiconversation.interfaces.IConversationListAdapter;
import com.tencent.qcloud.tuikit.tuiconversation.model.ConversationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the conversation list: pinned first, then the most recent first. Pages come from the
 * provider; changes from the conversation module's events.
 */
public class ConversationPresenter {
    private static final int PAGE = 100;

    protected final ConversationProvider conversationProvider = new ConversationProvider();
    protected final List<ConversationInfo> loadedConversationInfoList = new ArrayList<>();
    protected IConversationListAdapter adapter;
    protected long totalUnreadCount;

    public void setAdapter(IConversationListAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) adapter.onDataSourceChanged(loadedConversationInfoList);
    }

    /** Hands the module's events to this presenter. */
    public void setConversationListener() {
        final ConversationPresenter self = this;
        TUIConversationService.getInstance().setConversationEventListener(new ConversationEventListener() {
            public void deleteConversation(String id, boolean clearMessage) { self.deleteConversation(id, clearMessage); }
            public void clearConversationMessage(String id, boolean isGroup) { self.clearConversationMessage(id, isGroup); }
            public void clearFoldMarkAndDeleteConversation(String id) { self.clearFoldMarkAndDeleteConversation(id); }
            public void setConversationTop(String id, boolean top, IUIKitCallback<Void> cb) { self.setConversationTop(id, top, cb); }
            public boolean isTopConversation(String id) { return self.isTopConversation(id); }
            public long getUnreadTotal() { return self.getUnreadTotal(); }
            public void onSyncServerFinish() { self.loadConversation(0); }
            public void updateTotalUnreadMessageCount(long count) { self.updateTotalUnreadMessageCount(count); }
            public void onNewConversation(List<ConversationInfo> list) { self.onNewConversation(list, true); }
            public void onConversationChanged(List<ConversationInfo> list) { self.onConversationChanged(list); }
            public void onFriendRemarkChanged(String id, String remark) { self.onFriendRemarkChanged(id, remark); }
            public void onUserStatusChanged(List<V2TIMUserStatus> list) { self.onUserStatusChanged(list); }
            public void refreshUserStatusFragmentUI() { self.updateAdapter(); }
            public void onReceiveMessage(String id, boolean load) { self.processNewMessage(id, load); }
            public void onMessageSendForHideConversation(String id) { self.onMessageSendForHideConversation(id); }
        });
    }

    /** Loads the page from nextSeq on; 0 starts the list again. */
    public void loadConversation(long nextSeq) {
        conversationProvider.loadConversation(nextSeq, PAGE, new IUIKitCallback<List<ConversationInfo>>() {
            @Override
            public void onSuccess(List<ConversationInfo> data) {
                if (nextSeq == 0) loadedConversationInfoList.clear();
                onLoadConversationCompleted(data);
            }
        });
    }

    public void loadMoreConversation() {
        if (!isLoadFinished()) loadConversation(conversationProvider.getNextSeq());
    }

    public boolean isLoadFinished() {
        return conversationProvider.isLoadFinished();
    }

    /** There are no folded or marked conversations here. */
    public void loadMarkedConversation() {
    }

    protected void onLoadConversationCompleted(List<ConversationInfo> dataSource) {
        onNewConversation(dataSource, true);
        refreshUnreadCount();
    }

    /** Adds the conversations, or replaces the rows of the same id. */
    public void onNewConversation(List<ConversationInfo> conversationList, boolean needSort) {
        if (conversationList == null) return;
        for (ConversationInfo info : conversationList) {
            int i = indexOf(info.getId());
            if (i >= 0) {
                loadedConversationInfoList.set(i, info);
            } else {
                loadedConversationInfoList.add(info);
            }
        }
        if (needSort) sort();
        updateAdapter();
    }

    /** Replaces the rows that are shown; rows not shown are left out. */
    public void onConversationChanged(List<ConversationInfo> conversationList) {
        if (conversationList == null) return;
        for (ConversationInfo info : conversationList) {
            int i = indexOf(info.getId());
            if (i >= 0) loadedConversationInfoList.set(i, info);
        }
        sort();
        updateAdapter();
    }

    /** Hidden or marked rows are not kept here, so nothing changes. */
    public boolean updateMarkedUnreadAndHiddenList(List<ConversationInfo> conversationList) {
        return false;
    }

    /** Sums the unread counts of the rows. */
    public void refreshUnreadCount() {
        long n = 0;
        for (ConversationInfo info : loadedConversationInfoList) n += info.getUnRead();
        updateTotalUnreadMessageCount(n);
    }

    public void updateTotalUnreadMessageCount(long count) {
        totalUnreadCount = count;
    }

    public long getUnreadTotal() {
        return totalUnreadCount;
    }

    public void deleteConversation(ConversationInfo conversationInfo, IUIKitCallback<Void> callback) {
        if (conversationInfo == null) return;
        String convId = conversationInfo.getConversationId() != null ? conversationInfo.getConversationId()
                : (conversationInfo.isGroup() ? V2TIMManager.CONVERSATION_GROUP_PREFIX : V2TIMManager.CONVERSATION_C2C_PREFIX)
                + conversationInfo.getId();
        conversationProvider.deleteConversation(convId, new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                removeRow(conversationInfo.getId());
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (callback != null) callback.onError(module, errCode, errMsg);
            }
        });
    }

    /** Drops the row of the user or group id. */
    public void deleteConversation(String id, boolean clearMessage) {
        // Only the local row is dropped and clearMessage is ignored. The kit's presenter instead
        // deletes the conversation through its provider before removing the row.
        removeRow(id);
    }

    public void clearConversationMessage(String id, boolean isGroup) {
        int i = indexOf(id);
        if (i >= 0) {
            // Only the shown row changes: its last message becomes null and isGroup is ignored.
            // The kit instead clears the C2C or group message history through its provider,
            // choosing the call by isGroup.
            loadedConversationInfoList.get(i).setLastMessage(null);
            updateAdapter();
        }
    }

    public void clearFoldMarkAndDeleteConversation(String conversationId) {
        // No fold mark is kept here, so this only drops the local row. The kit first clears the
        // conversation's fold mark and then deletes it.
        deleteConversation(conversationId, true);
    }

    public void setConversationTop(String id, boolean isTop, IUIKitCallback<Void> callback) {
        int i = indexOf(id);
        String convId = i >= 0 && loadedConversationInfoList.get(i).getConversationId() != null
                ? loadedConversationInfoList.get(i).getConversationId() : V2TIMManager.CONVERSATION_C2C_PREFIX + id;
        conversationProvider.setConversationTop(convId, isTop, new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                int j = indexOf(id);
                if (j >= 0) loadedConversationInfoList.get(j).setTop(isTop);
                sort();
                updateAdapter();
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (callback != null) callback.onError(module, errCode, errMsg);
            }
        });
    }

    public boolean isTopConversation(String id) {
        int i = indexOf(id);
        return i >= 0 && loadedConversationInfoList.get(i).isTop();
    }

    public void onFriendRemarkChanged(String id, String remark) {
        int i = indexOf(id);
        if (i >= 0) {
            loadedConversationInfoList.get(i).setTitle(remark);
            updateAdapter();
        }
    }

    /** No online states are kept here. */
    public void onUserStatusChanged(List<V2TIMUserStatus> statusList) {
    }

    /** A message came in a conversation: reload when it is not shown yet. */
    public void processNewMessage(String conversationID, boolean needToLoadConversationData) {
        if (needToLoadConversationData) loadConversation(0);
    }

    public void onMessageSendForHideConversation(String conversationID) {
    }

    public void updateAdapter() {
        if (adapter != null) adapter.onViewNeedRefresh();
    }

    private void removeRow(String id) {
        Iterator<ConversationInfo> it = loadedConversationInfoList.iterator();
        boolean removed = false;
        while (it.hasNext()) {
            if (id != null && id.equals(it.next().getId())) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            refreshUnreadCount();
            updateAdapter();
        }
    }

    private int indexOf(String id) {
        for (int i = 0; i < loadedConversationInfoList.size(); i++) {
            if (id != null && id.equals(loadedConversationInfoList.get(i).getId())) return i;
        }
        return -1;
    }

    private void sort() {
        Collections.sort(loadedConversationInfoList, (a, b) -> {
            if (a.isTop() != b.isTop()) return a.isTop() ? -1 : 1;
            return Long.compare(b.getLastMessageTime(), a.getLastMessageTime());
        });
    }
}
