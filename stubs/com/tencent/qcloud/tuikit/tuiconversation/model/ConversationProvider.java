// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuiconversation.model;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.DraftInfo;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

/** The conversation list's calls into the IM stand-in. */
public class ConversationProvider {
    private static final String TAG = "ConversationProvider";

    private boolean isFinished;
    private long nextSeq;

    /** A page of conversations from nextSeq on. */
    public void loadConversation(long startSeq, int loadCount, IUIKitCallback<List<ConversationInfo>> callBack) {
        V2TIMManager.getConversationManager().getConversationList(startSeq, loadCount,
                new V2TIMValueCallback<V2TIMConversationResult>() {
                    @Override
                    public void onSuccess(V2TIMConversationResult result) {
                        isFinished = result.isFinished();
                        nextSeq = result.getNextSeq();
                        if (callBack != null) callBack.onSuccess(convert(result.getConversationList()));
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (callBack != null) callBack.onError(TAG, code, desc);
                    }
                });
    }

    public boolean isLoadFinished() {
        return isFinished;
    }

    public long getNextSeq() {
        return nextSeq;
    }

    /** Removes the conversation and its messages; conversationId is "c2c_"/"group_" + id. */
    public void deleteConversation(String conversationId, IUIKitCallback<Void> callBack) {
        V2TIMManager.getConversationManager().deleteConversation(conversationId, voidCallback(callBack));
    }

    public void setConversationTop(String conversationId, boolean isTop, IUIKitCallback<Void> callBack) {
        V2TIMManager.getConversationManager().pinConversation(conversationId, isTop, voidCallback(callBack));
    }

    /** Clears the messages of the chat with id (a user, or a group when isGroup). */
    public void clearHistoryMessage(String id, boolean isGroup, IUIKitCallback<Void> callBack) {
        String convId = (isGroup ? V2TIMManager.CONVERSATION_GROUP_PREFIX : V2TIMManager.CONVERSATION_C2C_PREFIX) + id;
        // This stub deletes the whole conversation, unlike TUIKit, which clears only the C2C or
        // group history and keeps the conversation.
        V2TIMManager.getConversationManager().deleteConversation(convId, voidCallback(callBack));
    }

    public void getTotalUnreadMessageCount(IUIKitCallback<Long> callBack) {
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long count) {
                if (callBack != null) callBack.onSuccess(count);
            }

            @Override
            public void onError(int code, String desc) {
                if (callBack != null) callBack.onError(TAG, code, desc);
            }
        });
    }

    private static V2TIMCallback voidCallback(IUIKitCallback<Void> callBack) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callBack != null) callBack.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                if (callBack != null) callBack.onError(TAG, code, desc);
            }
        };
    }

    public static List<ConversationInfo> convert(List<V2TIMConversation> list) {
        List<ConversationInfo> out = new ArrayList<>();
        if (list == null) return out;
        for (V2TIMConversation c : list) out.add(convert(c));
        return out;
    }

    /**
     * This stub copies only these fields; the group type is left null, where TUIKit's converter
     * fills it in from the conversation.
     */
    public static ConversationInfo convert(V2TIMConversation c) {
        ConversationInfo info = new ConversationInfo();
        boolean group = c.getType() == V2TIMConversation.V2TIM_GROUP;
        info.setGroup(group);
        info.setId(group ? c.getGroupID() : c.getUserID());
        info.setConversationId(c.getConversationID());
        info.setTitle(c.getShowName());
        List<Object> icons = new ArrayList<>();
        if (c.getFaceUrl() != null) icons.add(c.getFaceUrl());
        info.setIconUrlList(icons);
        V2TIMMessage last = c.getLastMessage();
        info.setLastMessage(last);
        info.setLastMessageTime(last != null ? last.getTimestamp() : 0);
        info.setUnRead(c.getUnreadCount());
        info.setTop(c.isPinned());
        if (c.getDraftText() != null) {
            DraftInfo draft = new DraftInfo();
            draft.setDraftText(c.getDraftText());
            info.setDraft(draft);
        }
        return info;
    }
}
