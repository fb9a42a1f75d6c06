// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, not served on Maven Central): an in-process message store.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The logged-in user's conversations in the in-process store (see V2TIMManager). */
public class V2TIMConversationManager {

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !V2TIMManager.conversationListeners.contains(listener)) {
            V2TIMManager.conversationListeners.add(listener);
        }
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        V2TIMManager.conversationListeners.remove(listener);
    }

    /** Conversations that hold messages, pinned first, then the most recent first; nextSeq is an index. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        String me = V2TIMManager.currentUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMConversation> all = new ArrayList<>();
        synchronized (V2TIMManager.class) {
            Map<String, V2TIMConversation> map = V2TIMManager.conversations.get(me);
            if (map != null) {
                for (V2TIMConversation c : map.values()) {
                    if (c.lastMessage != null || c.pinned) all.add(0, c);
                }
            }
        }
        List<V2TIMConversation> sorted = new ArrayList<>();
        for (V2TIMConversation c : all) if (c.pinned) sorted.add(c);
        for (V2TIMConversation c : all) if (!c.pinned) sorted.add(c);
        V2TIMConversationResult result = new V2TIMConversationResult();
        int from = (int) Math.min(nextSeq, sorted.size());
        int to = Math.min(sorted.size(), from + Math.max(count, 0));
        result.conversationList = new ArrayList<>(sorted.subList(from, to));
        result.nextSeq = to;
        result.finished = to >= sorted.size();
        if (callback != null) callback.onSuccess(result);
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        String me = V2TIMManager.currentUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        V2TIMConversation c;
        synchronized (V2TIMManager.class) {
            c = V2TIMManager.conversation(me, conversationID);
        }
        if (callback != null) callback.onSuccess(c);
    }

    /** Removes the conversation and its messages from the logged-in user's mailbox. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        String me = V2TIMManager.currentUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        long unread;
        synchronized (V2TIMManager.class) {
            Map<String, V2TIMConversation> map = V2TIMManager.conversations.get(me);
            if (map != null) map.remove(conversationID);
            Map<String, List<V2TIMMessage>> box = V2TIMManager.messages.get(me);
            if (box != null) box.remove(conversationID);
            unread = V2TIMManager.totalUnread(me);
        }
        if (callback != null) callback.onSuccess();
        // Listeners run here on whatever thread called deleteConversation, before it returns,
        // whereas the SDK delivers listener calls on the main thread.
        for (V2TIMConversationListener l : V2TIMManager.conversationListeners) {
            l.onTotalUnreadMessageCountChanged(unread);
        }
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        String me = V2TIMManager.currentUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        V2TIMConversation c;
        synchronized (V2TIMManager.class) {
            c = V2TIMManager.conversation(me, conversationID);
            c.pinned = isPinned;
        }
        if (callback != null) callback.onSuccess();
        V2TIMManager.notifyConversation(c, false);
    }

    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        String me = V2TIMManager.currentUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (V2TIMManager.class) {
            V2TIMManager.conversation(me, conversationID).draftText = draftText;
        }
        if (callback != null) callback.onSuccess();
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        String me = V2TIMManager.currentUser();
        long n;
        synchronized (V2TIMManager.class) {
            n = me == null ? 0 : V2TIMManager.totalUnread(me);
        }
        if (callback != null) callback.onSuccess(n);
    }
}
