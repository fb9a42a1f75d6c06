// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.presenter;

import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.interfaces.IMessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.model.ChatProvider;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps a chat screen's message list (oldest first) and its adapter up to date: loads pages,
 * sends, and takes in the new messages of its chat. Load types: 0 newest page, 1 older page,
 * 2 and 3 pages around a message.
 */
public abstract class ChatPresenter {
    private static final String TAG = "ChatPresenter";

    public static final int TYPE_LOAD_CACHE = 0;
    public static final int TYPE_LOAD_OLDER = 1;

    protected ChatProvider provider = new ChatProvider();
    protected final List<TUIMessageBean> loadedMessageInfoList = new ArrayList<>();
    protected IMessageAdapter messageListAdapter;
    protected boolean isLoading;
    protected boolean isHaveMoreNewMessage = true;
    protected boolean isHaveMoreOldMessage = true;
    private ChatNotifyHandler chatNotifyHandler;

    /** Registers for the new messages of the chat. */
    public void initListener() {
        TUIChatService.getInstance().addChatPresenter(this);
    }

    public void setChatNotifyHandler(ChatNotifyHandler chatNotifyHandler) {
        this.chatNotifyHandler = chatNotifyHandler;
    }

    public void setMessageListAdapter(IMessageAdapter adapter) {
        this.messageListAdapter = adapter;
        if (adapter != null) adapter.onDataSourceChanged(loadedMessageInfoList);
    }

    public List<TUIMessageBean> getLoadedMessageList() {
        return loadedMessageInfoList;
    }

    public ChatInfo getChatInfo() {
        return null;
    }

    public void loadMessage(int type, TUIMessageBean lastMessageInfo, IUIKitCallback<List<TUIMessageBean>> callback) {
    }

    public void loadMessage(int type, TUIMessageBean lastMessageInfo) {
        loadMessage(type, lastMessageInfo, null);
    }

    /** The send button of a message's menu: nothing to do beyond what the input bar sends. */
    public void onSendMessageClick() {
    }

    /**
     * Forwards each message, one by one, to the group groupId; myNameInGroup is the sender's card
     * there. title and description name the forward for the lists.
     */
    public void forwardGroupMessage(List<TUIMessageBean> messages, String groupId, String title, String description,
                                    String myNameInGroup, int forwardMode, boolean selfConversation,
                                    IUIKitCallback<TUIMessageBean> callback) {
        // forwardMode and description are ignored here, so every forward goes out one message at a
        // time, whereas TUIKit's presenter can also merge the messages into a single forwarded
        // message when the mode asks for it.
        for (TUIMessageBean m : messages) {
            TUIMessageBean copy = forwardCopy(m);
            if (copy == null) continue;
            provider.sendGroupMessage(copy, title, myNameInGroup, ChatInfo.TYPE_GROUP, groupId,
                    forwardCallback(copy, selfConversation, callback));
        }
    }

    /** Forwards each message, one by one, to the user userId. */
    public void forwardC2CMessage(List<TUIMessageBean> messages, String userId, String title, String description,
                                  int forwardMode, boolean selfConversation, IUIKitCallback<TUIMessageBean> callback) {
        for (TUIMessageBean m : messages) {
            TUIMessageBean copy = forwardCopy(m);
            if (copy == null) continue;
            provider.sendC2CMessage(copy, title, ChatInfo.TYPE_C2C, userId,
                    forwardCallback(copy, selfConversation, callback));
        }
    }

    private static TUIMessageBean forwardCopy(TUIMessageBean m) {
        if (m == null || m.getV2TIMMessage() == null) return null;
        return com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser.parseMessage(
                com.tencent.imsdk.v2.V2TIMManager.getMessageManager().createForwardMessage(m.getV2TIMMessage()));
    }

    /** A forward into the open chat shows in its list. */
    private IUIKitCallback<TUIMessageBean> forwardCallback(TUIMessageBean copy, boolean selfConversation,
                                                          IUIKitCallback<TUIMessageBean> callback) {
        return new IUIKitCallback<TUIMessageBean>() {
            @Override
            public void onSuccess(TUIMessageBean data) {
                if (selfConversation) {
                    loadedMessageInfoList.add(copy);
                    if (messageListAdapter != null) {
                        messageListAdapter.onViewNeedRefresh(IMessageAdapter.DATA_CHANGE_TYPE_NEW_MESSAGE, 1);
                    }
                }
                TUIChatUtils.callbackOnSuccess(callback, data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                TUIChatUtils.callbackOnError(callback, module, errCode, errMsg);
            }
        };
    }

    /** Loads an older page (or a page around lastMessage) of the chat. */
    protected void loadHistoryMessageList(String chatId, boolean isGroup, int type, int count,
                                          TUIMessageBean lastMessage, IUIKitCallback<List<TUIMessageBean>> callback) {
        IUIKitCallback<List<TUIMessageBean>> cb = new IUIKitCallback<List<TUIMessageBean>>() {
            @Override
            public void onSuccess(List<TUIMessageBean> data) {
                if (data.size() < count) isHaveMoreOldMessage = false;
                TUIChatUtils.callbackOnSuccess(callback, data);
                onMessageLoadCompleted(data, type);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                isLoading = false;
                TUIChatUtils.callbackOnError(callback, module, errCode, errMsg);
            }
        };
        if (isGroup) {
            provider.loadGroupMessage(chatId, count, lastMessage, cb);
        } else {
            provider.loadC2CMessage(chatId, count, lastMessage, cb);
        }
    }

    /** A page came in (newest first): it joins the list, the adapter hears of it, the chat counts as read. */
    protected void onMessageLoadCompleted(List<TUIMessageBean> data, int type) {
        int before = loadedMessageInfoList.size();
        onLoadedMessageProcessed(new ArrayList<>(data), type);
        isLoading = false;
        if (messageListAdapter != null) {
            if (type == TYPE_LOAD_CACHE) {
                messageListAdapter.onViewNeedRefresh(IMessageAdapter.DATA_CHANGE_TYPE_REFRESH, 0);
            } else {
                messageListAdapter.onViewNeedRefresh(IMessageAdapter.DATA_CHANGE_TYPE_ADD_FRONT,
                        loadedMessageInfoList.size() - before);
            }
        }
        markMessageAsRead(getChatInfo());
    }

    /** Puts a page (newest first) before the loaded messages, oldest first. */
    protected void onLoadedMessageProcessed(List<TUIMessageBean> messageList, int getType) {
        Collections.reverse(messageList);
        removeDuplication(messageList);
        loadedMessageInfoList.addAll(0, messageList);
    }

    /** Drops from list the messages already loaded. */
    protected void removeDuplication(List<TUIMessageBean> list) {
        Set<String> ids = new HashSet<>();
        for (TUIMessageBean m : loadedMessageInfoList) {
            if (m.getId() != null) ids.add(m.getId());
        }
        Iterator<TUIMessageBean> it = list.iterator();
        while (it.hasNext()) {
            TUIMessageBean m = it.next();
            if (m.getId() != null && ids.contains(m.getId())) it.remove();
        }
    }

    /** A new message of the IM: taken when it belongs to this chat. */
    public void onReceiveMessage(TUIMessageBean message) {
        ChatInfo chatInfo = getChatInfo();
        if (chatInfo == null || message == null || message.getV2TIMMessage() == null) return;
        String target = chatInfo.getType() == ChatInfo.TYPE_GROUP
                ? message.getV2TIMMessage().getGroupID() : message.getV2TIMMessage().getSender();
        if (chatInfo.getId() != null && chatInfo.getId().equals(target)) {
            onRecvNewMessage(message);
        }
    }

    protected void onRecvNewMessage(TUIMessageBean message) {
        List<TUIMessageBean> one = new ArrayList<>();
        one.add(message);
        removeDuplication(one);
        if (one.isEmpty()) return;
        loadedMessageInfoList.add(message);
        if (messageListAdapter != null) {
            messageListAdapter.onViewNeedRefresh(IMessageAdapter.DATA_CHANGE_TYPE_NEW_MESSAGE, 1);
        }
        markMessageAsRead(getChatInfo());
    }

    public void markMessageAsRead(ChatInfo chatInfo) {
        provider.markMessageAsRead(chatInfo, null);
    }

    /** Sends message in this chat; it shows at once and changes to sent or failed. */
    public void sendMessage(TUIMessageBean message, boolean isResend, IUIKitCallback<TUIMessageBean> callBack) {
        ChatInfo chatInfo = getChatInfo();
        if (message == null || chatInfo == null) {
            TUIChatUtils.callbackOnError(callBack, TAG, -1, "no message or chat");
            return;
        }
        message.setStatus(TUIMessageBean.MSG_STATUS_SENDING);
        if (isResend) {
            loadedMessageInfoList.remove(message);
        }
        loadedMessageInfoList.add(message);
        if (messageListAdapter != null) {
            if (isResend) {
                messageListAdapter.onViewNeedRefresh(IMessageAdapter.DATA_CHANGE_TYPE_REFRESH, 0);
            } else {
                messageListAdapter.onViewNeedRefresh(IMessageAdapter.DATA_CHANGE_TYPE_NEW_MESSAGE, 1);
            }
        }
        provider.sendMessage(message, chatInfo, new IUIKitCallback<TUIMessageBean>() {
            @Override
            public void onSuccess(TUIMessageBean data) {
                message.setStatus(TUIMessageBean.MSG_STATUS_SEND_SUCCESS);
                if (messageListAdapter != null) {
                    messageListAdapter.onViewNeedRefresh(IMessageAdapter.DATA_CHANGE_TYPE_UPDATE, message);
                }
                TUIChatUtils.callbackOnSuccess(callBack, data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                TUIChatLog.e(TAG, "send failed " + errCode + " " + errMsg);
                message.setStatus(TUIMessageBean.MSG_STATUS_SEND_FAIL);
                if (messageListAdapter != null) {
                    messageListAdapter.onViewNeedRefresh(IMessageAdapter.DATA_CHANGE_TYPE_UPDATE, message);
                }
                TUIChatUtils.callbackOnError(callBack, module, errCode, errMsg);
            }
        });
    }

    public void deleteMessage(TUIMessageBean message) {
        List<TUIMessageBean> list = new ArrayList<>();
        list.add(message);
        provider.deleteMessages(list, new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (messageListAdapter != null) {
                    messageListAdapter.onViewNeedRefresh(IMessageAdapter.DATA_CHANGE_TYPE_DELETE, message);
                }
                loadedMessageInfoList.remove(message);
            }
        });
    }

    public void revokeMessage(TUIMessageBean message) {
        provider.revokeMessage(message, new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                handleRevoke(message.getId());
            }
        });
    }

    /** Shows the message of msgID as revoked. */
    public void handleRevoke(String msgID) {
        for (TUIMessageBean m : loadedMessageInfoList) {
            if (m.getId() != null && m.getId().equals(msgID)) {
                m.setStatus(TUIMessageBean.MSG_STATUS_REVOKE);
                if (messageListAdapter != null) {
                    messageListAdapter.onViewNeedRefresh(IMessageAdapter.DATA_CHANGE_TYPE_UPDATE, m);
                }
            }
        }
    }

    public void modifyMessage(TUIMessageBean message) {
        provider.modifyMessage(message, new IUIKitCallback<TUIMessageBean>() {
            @Override
            public void onSuccess(TUIMessageBean data) {
                if (messageListAdapter != null) {
                    messageListAdapter.onViewNeedRefresh(IMessageAdapter.DATA_CHANGE_TYPE_UPDATE, message);
                }
            }
        });
    }

    /** The user was put out of the group chatId. */
    public void onGroupForceExit(String chatId) {
        if (chatNotifyHandler != null) chatNotifyHandler.onGroupForceExit();
    }

    /** What a chat screen hears about its chat. */
    public abstract static class ChatNotifyHandler {
        public void onGroupForceExit() {
        }

        public void onGroupNameChanged(String newName) {
        }

        public void onAllMuted(boolean muted) {
        }

        public void onExitChat(String chatId) {
        }
    }
}
