// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.model;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCompleteCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupMemberInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import java.util.ArrayList;
import java.util.List;

/** The chat's calls into the IM stand-in. */
public class ChatProvider {
    private static final String TAG = "ChatProvider";

    /** Sends message to the chat's user or group; returns the message id. */
    public String sendMessage(TUIMessageBean message, ChatInfo chatInfo, IUIKitCallback<TUIMessageBean> callBack) {
        boolean isGroup = chatInfo.getType() == ChatInfo.TYPE_GROUP;
        return V2TIMManager.getMessageManager().sendMessage(message.getV2TIMMessage(),
                isGroup ? null : chatInfo.getId(), isGroup ? chatInfo.getId() : null, 0, false, null,
                new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                        TUIChatUtils.callbackOnProgress(callBack, progress);
                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        message.setV2TIMMessage(v2TIMMessage);
                        TUIChatUtils.callbackOnSuccess(callBack, message);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        message.setStatus(TUIMessageBean.MSG_STATUS_SEND_FAIL);
                        TUIChatUtils.callbackOnError(callBack, TAG, code, desc);
                    }
                });
    }

    /** Sends message to one user (chatType 1) outside any chat screen. */
    public String sendC2CMessage(TUIMessageBean message, String chatName, int chatType, String userID,
                                 IUIKitCallback<TUIMessageBean> callBack) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(ChatInfo.TYPE_C2C);
        chatInfo.setId(userID);
        chatInfo.setChatName(chatName);
        return sendMessage(message, chatInfo, callBack);
    }

    /** Sends message to a group outside any chat screen; myNameInGroup is the sender's card there. */
    public String sendGroupMessage(TUIMessageBean message, String chatName, String myNameInGroup, int chatType,
                                   String groupID, IUIKitCallback<TUIMessageBean> callBack) {
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setId(groupID);
        groupInfo.setChatName(chatName);
        groupInfo.setMyNameInGroup(myNameInGroup);
        message.setNameCard(myNameInGroup);
        return sendMessage(message, groupInfo, callBack);
    }

    /** count messages with userID older than lastMessage (the newest if null), newest first. */
    public void loadC2CMessage(String userID, int count, TUIMessageBean lastMessage,
                               IUIKitCallback<List<TUIMessageBean>> callBack) {
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(userID, count,
                lastMessage == null ? null : lastMessage.getV2TIMMessage(), listCallback(callBack));
    }

    public void loadGroupMessage(String groupID, int count, TUIMessageBean lastMessage,
                                 IUIKitCallback<List<TUIMessageBean>> callBack) {
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(groupID, count,
                lastMessage == null ? null : lastMessage.getV2TIMMessage(), listCallback(callBack));
    }

    private V2TIMValueCallback<List<V2TIMMessage>> listCallback(IUIKitCallback<List<TUIMessageBean>> callBack) {
        return new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                TUIChatUtils.callbackOnSuccess(callBack, ChatMessageParser.parseMessageList(v2TIMMessages));
            }

            @Override
            public void onError(int code, String desc) {
                TUIChatUtils.callbackOnError(callBack, TAG, code, desc);
            }
        };
    }

    /** The members of the group among userIDs that have taken part in it. */
    public void getGroupMembersInfo(String groupID, List<String> userIDs, IUIKitCallback<List<GroupMemberInfo>> callBack) {
        // Answers at once with one member per non-null id, each carrying only its account, and
        // never asks the IM about the group, unlike TUIKit, which fetches the members' details
        // from the IM SDK.
        List<GroupMemberInfo> out = new ArrayList<>();
        if (userIDs != null) {
            for (String id : userIDs) {
                if (id == null) continue;
                GroupMemberInfo info = new GroupMemberInfo();
                info.setAccount(id);
                out.add(info);
            }
        }
        TUIChatUtils.callbackOnSuccess(callBack, out);
    }

    public void deleteMessages(List<TUIMessageBean> messages, IUIKitCallback<Void> callBack) {
        List<V2TIMMessage> list = new ArrayList<>();
        for (TUIMessageBean m : messages) {
            if (m.getV2TIMMessage() != null) list.add(m.getV2TIMMessage());
        }
        V2TIMManager.getMessageManager().deleteMessages(list, voidCallback(callBack));
    }

    public void revokeMessage(TUIMessageBean message, IUIKitCallback<Void> callBack) {
        V2TIMManager.getMessageManager().revokeMessage(message.getV2TIMMessage(), voidCallback(callBack));
    }

    public void modifyMessage(TUIMessageBean message, IUIKitCallback<TUIMessageBean> callBack) {
        V2TIMManager.getMessageManager().modifyMessage(message.getV2TIMMessage(), new V2TIMCompleteCallback<V2TIMMessage>() {
            @Override
            public void onComplete(int code, String desc, V2TIMMessage v2TIMMessage) {
                if (code == 0) {
                    TUIChatUtils.callbackOnSuccess(callBack, message);
                } else {
                    TUIChatUtils.callbackOnError(callBack, TAG, code, desc);
                }
            }
        });
    }

    public void markMessageAsRead(ChatInfo chatInfo, IUIKitCallback<Void> callBack) {
        if (chatInfo == null || chatInfo.getId() == null) return;
        if (chatInfo.getType() == ChatInfo.TYPE_GROUP) {
            V2TIMManager.getMessageManager().markGroupMessageAsRead(chatInfo.getId(), voidCallback(callBack));
        } else {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), voidCallback(callBack));
        }
    }

    private V2TIMCallback voidCallback(IUIKitCallback<Void> callBack) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                TUIChatUtils.callbackOnSuccess(callBack, null);
            }

            @Override
            public void onError(int code, String desc) {
                TUIChatUtils.callbackOnError(callBack, TAG, code, desc);
            }
        };
    }
}
