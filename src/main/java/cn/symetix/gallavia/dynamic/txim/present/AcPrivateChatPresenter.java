/*
 * Extends the TUIKit one-to-one chat presenter for a chat screen that shows two kinds of messages:
 * IM SDK messages (TUIMessageBean) and older messages read from the local database (Message,
 * sometimes wrapped in TxReceiveAcOldMessage). It also handles the long-press actions (copy,
 * delete, revoke, report, resend, forward) for both kinds. The constructor derives the local user
 * id from the chat id, installs listeners and starts fetching the peer's profile.
 * setChatMessageRecAdapter must be called before deleting, resending, user lookups or old-message
 * paging, because those paths use mAdapter without a null check. Forwarding runs in two steps:
 * onForwardMessageClick stores the message and opens the picker, and handleForWordLogic later
 * consumes the picker's result Intent.
 */
package cn.symetix.gallavia.dynamic.txim.present;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.dynamic.ChatMessageRecAdapter;
import cn.symetix.gallavia.dynamic.ForWordMessageActivity;
import cn.symetix.gallavia.dynamic.ShareMessage;
import cn.symetix.gallavia.dynamic.txim.interfaces.IMsgOperationListener;
import cn.symetix.gallavia.dynamic.tximhander.MessageViewHolderFactory;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.message.model.TxAcRoomShareMsg;
import cn.symetix.gallavia.message.model.TxAcTextMessage;
import cn.symetix.gallavia.message.model.TxAcZuoPinShareMsg;
import cn.symetix.gallavia.message.model.TxReceiveAcOldMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.ReportUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.AcPrivateMsgCheckObj;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUsersInfoObj;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.model.ContactProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcPrivateChatPresenter extends C2CChatPresenter implements IMsgOperationListener {

    private static final String TAG = "AcPrivateChatPresenter";

    /**
     * onForwardMessageClick starts the picker with this request code, and handleForWordLogic reads
     * the Intent that comes back.
     */
    public static final int FORWORD_REQUEST_CODE = 101;

    /**
     * Stays null until setChatMessageRecAdapter is called, so every path that dereferences it
     * depends on that call happening first.
     */
    private ChatMessageRecAdapter mAdapter;

    /**
     * Starts true, meaning more local messages may remain to page in. It becomes false once a page
     * comes back empty or loading throws, and callers read it through isHasLoadAcOldMsg.
     */
    private boolean hasLoadAcOldMsg = true;

    /**
     * Paging cursor into the local database. Zero means "start from the newest", because
     * getMessages maps 0 to Long.MAX_VALUE; after each page it holds the id of that page's first
     * element.
     */
    private long lastMessageID = 0;

    /**
     * Local user id of the peer, derived from the IM chat id. It keys the database message queries
     * and the Talk lookup.
     */
    private String acUid;

    private FragmentActivity mActivity;

    /**
     * Message chosen for forwarding: a Message, a TxReceiveAcOldMessage or another TUIMessageBean.
     * It is kept after forwarding until the next forward click replaces it.
     */
    private Object mWillForWordObj;

    /**
     * acUid and the chat info are set before getUserInfo runs, because getUserInfo reads
     * getChatInfo().
     */
    public AcPrivateChatPresenter(FragmentActivity activity, ChatInfo chatInfo) {
        mActivity = activity;
        acUid = TxImManager.getAcUid(chatInfo.getId());
        setChatInfo(chatInfo);
        initListener();
        getUserInfo();
        TUIChatLog.i(TAG, "C2CChatPresenter Init");
    }

    /**
     * Requests the peer's profile and, on success, copies the nickname and avatar into the shared
     * ChatInfo. The copy happens only when the first returned item's id matches the chat id; on
     * failure only the base callback runs.
     */
    public void getUserInfo() {
        List<String> userIdList = new ArrayList<>();
        userIdList.add(getChatInfo().getId());
        ContactProvider contactProvider = new ContactProvider();
        contactProvider.getUserInfo(userIdList, new IUIKitCallback<List<ContactItemBean>>() {
            @Override
            public void onSuccess(List<ContactItemBean> data) {
                super.onSuccess(data);
                if (data != null && data.size() > 0) {
                    ContactItemBean user = data.get(0);
                    if (TextUtils.equals(getChatInfo().getId(), user.getId())) {
                        ChatInfo chatInfo = getChatInfo();
                        chatInfo.setChatName(user.getNickName());
                        chatInfo.setFaceUrl(user.getAvatarUrl());
                    }
                }
            }
        });
    }

    public void setChatMessageRecAdapter(ChatMessageRecAdapter adapter) {
        mAdapter = adapter;
    }

    // METHOD IMsgOperationListener

    @Override
    public void onCopyClick(Object message) {

        // Local messages copy their summary; any other object is cast to TUIMessageBean, so
        // callers must pass one of these two types.
        String copyContent = "";
        if (message instanceof Message) {
            copyContent = ((Message) message).getSummary();
        } else {
            copyContent = ((TUIMessageBean) message).onGetDisplayString();
        }
        // An empty display string copies nothing and shows no toast.
        if (!TextUtils.isEmpty(copyContent)) {
            KShareUtil.OnlyCopy2ClipboardManager(mActivity, copyContent);
            Toaster.showShort(mActivity, "已复制到剪切板");
        }
    }

    @Override
    public void onDeleteMessageClick(Object message) {
        // A local message is removed from the adapter only after the database reports the deletion
        // succeeded by id; otherwise a failure toast is shown and the list is left unchanged.
        if (message instanceof Message) {
            final Message oldMessage = (Message) message;
            DBManager dbHelper = DBManager.getInstance(mActivity);
            if (dbHelper.deleteMessage(oldMessage.getId())) {
                mAdapter.removeOldMessage(oldMessage);
                //更新会话的摘要和时间
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        DBManager dbHelper = DBManager.getInstance(mActivity);
                        // Runs as a posted task after the current call returns. It refreshes the
                        // conversation summary from the newest remaining local message. With no
                        // messages left the summary is cleared but the last time is kept, and with
                        // no Talk row nothing is saved.
                        Message msgTemp = dbHelper.getLastMessage(acUid, false);
                        Talk talk = dbHelper.getTalkById(acUid);
                        if (talk == null) return;
                        if (msgTemp == null) {
                            talk.setSummary("");
                        } else {
                            talk.setSummary(msgTemp.getSummary());
                            talk.setLastTime(msgTemp.getCreatedAt());
                        }
                        dbHelper.saveTalk(talk);
                    }
                });
            } else {
                Toaster.showLong(mActivity, mActivity.getResources().getString(R.string.delete_weibo_fail));
            }
        } else if (message instanceof TUIMessageBean) {
            // IM messages are deleted through the inherited deleteMessage instead of the database.
            deleteMessage((TUIMessageBean) message);
        }

    }

    @Override
    public void onRevokeMessageClick(Object message) {
        // Only IM messages can be revoked; local messages are ignored here.
        if (message instanceof TUIMessageBean) {
            revokeMessage((TUIMessageBean) message);
        }
    }

    @Override
    public void onReplyMessageClick() {

    }

    @Override
    public void onForwardMessageClick(Object message) {
        // The message is stored before the picker opens because the chosen targets arrive later
        // through handleForWordLogic.
        mWillForWordObj = message;
        ForWordMessageActivity.lanucher(mActivity, FORWORD_REQUEST_CODE);
    }

    @Override
    public void reportMessageClick(Object message) {
        if (message instanceof TUIMessageBean) {
            TUIMessageBean tuiMessageBean = (TUIMessageBean) message;
            // For IM messages the sender is converted to a local uid and the IM message id is
            // reported. Local messages report their fromId with an empty message id. Both are
            // reported with the private-message type.
            ReportUtil.reportGroupChat(mActivity, getChatInfo().getId(), tuiMessageBean.onGetDisplayString(), TxImManager.getAcUid(tuiMessageBean.getSender()),
                    Session.getCurrentAccount().uid, tuiMessageBean.getId(), ReportUtil.ReportType.privatemsg);
        } else if (message instanceof Message) {
            Message msg = (Message) message;
            ReportUtil.reportGroupChat(mActivity, getChatInfo().getId(), msg.getSummary(), msg.getFromId(),
                    Session.getCurrentAccount().uid, "", ReportUtil.ReportType.privatemsg);
        }
    }

    @Override
    public void onMultiSelectMessageClick() {

    }

    @Override
    public void onSendFailBtnClick(TUIMessageBean message) {
        // Resends with the resend flag set to true; success scrolls the list to the end, and
        // errors only reach the base callback.
        sendMessage(message, true, new IUIKitCallback<TUIMessageBean>() {
            @Override
            public void onSuccess(TUIMessageBean data) {
                super.onSuccess(data);
                mAdapter.scrollToEnd();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                super.onError(module, errCode, errMsg);
            }
        });
    }

    /**
     * 修改消息内容
     *
     * @param message
     */
    @Override
    public void onModifyMessage(TUIMessageBean message) {
        // Delegates to the inherited modifyMessage.
        modifyMessage(message);
    }

    @Override
    public User getUserInfo(final int position, final String acUid) {
        // Returns nothing without network or without an id, even if the user is cached. On a cache
        // miss it starts an asynchronous Account request and returns the still-missing entry
        // (null). When that request finishes with errno -1000, the user is cached and the row at
        // position is redrawn, so the next bind finds it.
        if (NetWorkUtil.isNetworkState(KShareApplication.getInstance()) && !TextUtils.isEmpty(acUid)) {
            User localUser = SimpleUsersInfoObj.getUserInfo(acUid);
            if (localUser == null) {
                //没有加载过主动加载一下用户信息
                Account mAccount = new Account();
                mAccount.uid = acUid;
                mAccount.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        super.onRequestFinished(obj);
                        if (obj.getErrno() == -1000) {
                            SimpleUsersInfoObj.putUser(acUid, User.getUser(mAccount));
                            mAdapter.notifyItemChanged(position);
                        }
                    }
                });
                mAccount.getUserDialogInfo();
            }
            return SimpleUsersInfoObj.getUserInfo(acUid);
        }
        return null;
    }

    @Override
    public void loadMessage(int type, TUIMessageBean message, IUIKitCallback<List<TUIMessageBean>> callBack) {
        // A call made while another load is in flight, or before chat info is set, is dropped
        // without invoking callBack.
        if (chatInfo == null || isLoading) {
            return;
        }
        isLoading = true;
        final String id = chatInfo.getId();
        // A non-zero type goes to the inherited history loader; type 0 loads a page of 20
        // one-to-one messages directly.
        if (type != 0) {
            loadHistoryMessageList(id, false, type, 20, message, callBack);
        } else {
            provider.loadC2CMessage(id, 20, message, new IUIKitCallback<List<TUIMessageBean>>() {
                @Override
                public void onSuccess(List<TUIMessageBean> data) {
                    TUIChatLog.i(TAG, "load c2c message success " + data.size());
                    // A null anchor means loading from the newest message, so no newer messages
                    // can exist. A page shorter than 20 ends older paging: for example, 13 results
                    // set isHaveMoreOldMessage to false.
                    if (message == null) {
                        isHaveMoreNewMessage = false;
                    }
                    if (data.size() < 20) {
                        isHaveMoreOldMessage = false;
                    }
                    TUIChatUtils.callbackOnSuccess(callBack, data);
                    onMessageLoadCompleted(data, type);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    TUIChatLog.e(TAG, "load c2c message failed " + errCode + "  " + errMsg);
                    TUIChatUtils.callbackOnError(callBack, errCode, errMsg);
                }
            });
        }
    }


    public void loadOldVersionMsg() {
        try {
            ULog.d(TAG, "load message lastMessageID: " + lastMessageID);
            // The cursor is advanced before deduplication, so pages whose entries are all
            // duplicates still move paging forward. The next cursor is the id of the list's first
            // element.
            List<Message> tempMsgList = getMessages(lastMessageID, 20);

            if (tempMsgList == null || tempMsgList.size() == 0) {
                hasLoadAcOldMsg = false;
                return;
            }
            lastMessageID = tempMsgList.get(0).getId();
            deDuplicateMsg(tempMsgList);
            mAdapter.addOldMessageLis(tempMsgList);
        } catch (Exception e) {
            // Any exception while loading stops further local paging.
            hasLoadAcOldMsg = false;
        }

    }

    /**
     * Drops each local message whose createdAt equals that of a Message already wrapped in a
     * TxReceiveAcOldMessage in the adapter. The values are compared as strings, so 1500 matches
     * "1500". Removal goes through the iterator to avoid concurrent modification, and break stops
     * scanning after the first match.
     */
    private void deDuplicateMsg(List<Message> messageList) {
        List<TUIMessageBean> allMessages = mAdapter.getDataSource();
        if (messageList == null || messageList.size() == 0 ||
                allMessages == null || allMessages.size() == 0) return;

        Iterator<Message> localIterator = messageList.listIterator();
        while (localIterator.hasNext()) {
            Message oldMsg = localIterator.next();
            for (TUIMessageBean imMsg : allMessages) {
                if (imMsg instanceof TxReceiveAcOldMessage) {
                    Message localMsg = ((TxReceiveAcOldMessage) imMsg).getmMessage();
                    if (localMsg == null) continue;
                    if (TextUtils.equals("" + localMsg.getCreatedAt(), "" + oldMsg.getCreatedAt())) {
                        localIterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * A maxId of 0 means no upper bound. A database exception is logged and an empty list is
     * returned, which makes loadOldVersionMsg stop paging.
     */
    private List<Message> getMessages(long maxId, int limit) {
        if (maxId == 0)
            maxId = Long.MAX_VALUE;

        List<Message> readMessages = new ArrayList<Message>();

        try {
            DBManager dbHelper = DBManager.getInstance(mActivity);
            readMessages = dbHelper.getMessagesWithOne(acUid, false, maxId, limit);
        } catch (Exception e) {
            ULog.d("DBManager", String.format("Load messages [maxid:%s] [size:%d] failed.", maxId, limit), e);
        }
        return readMessages;
    }

    // METHOD 发送方法
    public void sendMessage(TUIMessageBean message) {
        // Non-resend send whose result is only logged.
        sendMessage(message, false, new IUIKitCallback<TUIMessageBean>() {
            @Override
            public void onSuccess(TUIMessageBean data) {
                super.onSuccess(data);
                ULog.d(TAG, "send  success");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                super.onError(module, errCode, errMsg);
                ULog.d(TAG, "errcode:" + errCode + "  errMsg:" + errMsg);
            }
        });
    }

    /**
     * Non-resend send that relays success or error to callBack; a null callBack is allowed.
     */
    public void sendMessage(TUIMessageBean message, IUIKitCallback<TUIMessageBean> callBack) {
        sendMessage(message, false, new IUIKitCallback<TUIMessageBean>() {
            @Override
            public void onSuccess(TUIMessageBean data) {
                super.onSuccess(data);
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                super.onError(module, errCode, errMsg);
                if (callBack != null) {
                    callBack.onError(module, errCode, errMsg);
                }
            }
        });
    }

    public boolean isHasLoadAcOldMsg() {
        return hasLoadAcOldMsg;
    }

    /**
     * Reads two extras: "forword_ids", mapping target id to whether it is a group, and
     * "forword_chatnames", mapping target id to a display name. The pending message is sent once
     * per target, and nothing happens without an Intent, a pending message or targets.
     */
    public void handleForWordLogic(Intent data) {
        if (data == null) {
            return;
        }

        if (mWillForWordObj == null) return;
        HashMap<String, Boolean> idAndGroupTypes = (HashMap<String, Boolean>) data.getSerializableExtra("forword_ids");
        HashMap<String, String> firstAndSecondNames = (HashMap<String, String>) data.getSerializableExtra("forword_chatnames");

        if (idAndGroupTypes == null || idAndGroupTypes.isEmpty() || idAndGroupTypes == null || idAndGroupTypes.isEmpty()) {

        } else {
            for (Map.Entry<String, Boolean> entry : idAndGroupTypes.entrySet()) {
                boolean isGroup = entry.getValue();
                String forWordTxId = entry.getKey();
                String secondname = firstAndSecondNames.get(forWordTxId);

                // 1: 文本, 7: 作品分享, 8: 房间分享
                int objType = MessageViewHolderFactory.getItemViewType(mWillForWordObj);

                // For plain local messages, only view types 1, 7 and 8 are forwarded; other types
                // send nothing.
                if (mWillForWordObj instanceof Message) {
                    Message oldmessage = (Message) mWillForWordObj;
                    if (objType == 1) {
                        forwordOldTextMessage(oldmessage, forWordTxId, secondname, isGroup);
                    } else if (objType == 7 || objType == 8) {
                        forwordOldTopicOrRoomMsg(oldmessage, forWordTxId, secondname, isGroup, objType);
                    }

                } else if (mWillForWordObj instanceof TxReceiveAcOldMessage) {
                    // The wrapper is itself a TUIMessageBean, so types other than 1, 7 and 8 fall
                    // back to IM forwarding of the wrapper.
                    Message oldmessage = ((TxReceiveAcOldMessage) mWillForWordObj).getmMessage();
                    if (objType == 1) {
                        forwordOldTextMessage(oldmessage, forWordTxId, secondname, isGroup);
                    } else if (objType == 7 || objType == 8) {
                        forwordOldTopicOrRoomMsg(oldmessage, forWordTxId, secondname, isGroup, objType);
                    } else {
                        forwordTUIMessageBeanMsg(forWordTxId, isGroup, secondname);
                    }

                } else {//新消息
                    // Every remaining object is treated as a TUIMessageBean by
                    // forwordTUIMessageBeanMsg.
                    forwordTUIMessageBeanMsg(forWordTxId, isGroup, secondname);
                }
            }
        }
    }

    private void forwordOldTextMessage(Message oldMsg, final String txId, final String secondName, final boolean isGroup) {
        final String content = oldMsg.getSummary();

        // Sending happens in onRequestFinished without inspecting obj, so the message goes out
        // once the check request completes, whatever its outcome.
        new AcPrivateMsgCheckObj(mActivity).requestCheck(txId, new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                String id = TxImManager.getTxUid(txId);
                // 1: 单聊, 2: 群聊
                int chatType = 1;
                if (isGroup) {
                    chatType = 2;
                    // Group forwards always go to the current account's group_id, not the picked
                    // id.
                    id = Session.getCurrentAccount().group_id;
                }

                String customJson = TxAcTextMessage.createTxCustomTextJson(content, txId);

                // If the custom JSON cannot be built, nothing is sent.
                if (TextUtils.isEmpty(customJson)) return;

                if (chatType == 2) {
                    provider.sendGroupMessage(ChatMessageBuilder.buildCustomMessage(customJson, content, null), secondName, "", chatType, id, null);
                } else {
                    provider.sendC2CMessage(ChatMessageBuilder.buildCustomMessage(customJson, content, null), secondName, chatType, id, null);
                }
            }
        });
    }

    private void forwordOldTopicOrRoomMsg(Message oldMsg, final String txId, final String secondName, final boolean isGroup, final int itemType) {

        try {
            // Type 7 uses the song-share label and any other type uses the room-share label; this
            // label is also the message's display text.
            final String finalDisPlayStr = itemType == 7 ? mActivity.getResources().getString(R.string.share_song) :
                    mActivity.getResources().getString(R.string.room_share2);

            // Sender-side and receiver-side share messages store the target differently: the
            // sender keeps the raw url, while a received one carries an id query parameter.
            ShareMessage shareMessage = new ShareMessage().parseOut(oldMsg.getJsonText());

            JSONObject jsonObject1 = new JSONObject();
            if (TextUtils.equals(Session.getCurrentAccount().uid, oldMsg.getFromId())) {
                jsonObject1.put("tid", shareMessage.url);
            } else {
                Uri uri = Uri.parse(shareMessage.url);
                //  获取指定参数值
                String id = uri.getQueryParameter("id");
                jsonObject1.put("tid", id);
            }

            JSONObject oldJsonObj = new JSONObject(oldMsg.getJsonText());
            // After this, the tid field holds the old message's own tid value, whatever the branch
            // above stored.
            jsonObject1.put("tid", oldJsonObj.optString("tid"));

            // 1: 单聊, 2: 群聊
            int chatType;
            String forWordToId;
            if (isGroup) {
                chatType = 2;
                forWordToId = Session.getCurrentAccount().group_id;
            } else {
                chatType = 1;
                forWordToId = TxImManager.getTxUid(txId);
            }

            final int finalType = chatType;
            final String finalTxId = forWordToId;
            final String finalCustomjson = itemType == 7 ? TxAcZuoPinShareMsg.createTxShareTopicJsonMsg(oldJsonObj, jsonObject1, finalDisPlayStr, txId, Session.getCurrentAccount().mToken)
                    : TxAcRoomShareMsg.createTxShareRoomJsonMsg(oldJsonObj, jsonObject1, finalDisPlayStr, txId, Session.getCurrentAccount().mToken);

            // Group forwards are sent immediately; one-to-one forwards wait for the check request
            // to finish.
            if (isGroup) {
                provider.sendGroupMessage(ChatMessageBuilder.buildCustomMessage(finalCustomjson, finalDisPlayStr, null), secondName, "", finalType, finalTxId, null);
            } else {
                new AcPrivateMsgCheckObj(mActivity).requestCheck(txId, new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        provider.sendC2CMessage(ChatMessageBuilder.buildCustomMessage(finalCustomjson, finalDisPlayStr, null), secondName, finalType, finalTxId, null);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 转发新版消息（TUIMessageBean）
     */
    private void forwordTUIMessageBeanMsg(String txId, boolean isGroup, String secondName) {
        // showname is true when the target is the peer of the current chat, compared by local uid.
        boolean showname = txId != null && txId.equals(TxImManager.getAcUid(getChatInfo().getId()));

        String toUidOrTxId = TxImManager.getTxUid(txId);
        if (isGroup) {
            toUidOrTxId = Session.getCurrentAccount().group_id;
        }

        List<TUIMessageBean> adapterForwardList = new ArrayList<>();
        // The forward methods take a list, so the single pending message is wrapped in a
        // one-element list.
        adapterForwardList.add((TUIMessageBean) mWillForWordObj);

        if (isGroup) {
            TUIMessageBean curMessageBean = (TUIMessageBean) mWillForWordObj;
            // Group forwards pass the picked chat name, while one-to-one forwards pass the current
            // account's nickname; both carry the message's display string.
            forwardGroupMessage(adapterForwardList, toUidOrTxId, secondName, curMessageBean.onGetDisplayString(), "", 0, showname, null);
        } else {
            forwardC2CMessage(adapterForwardList, toUidOrTxId, Session.getCurrentAccount().nickname, ((TUIMessageBean) mWillForWordObj).onGetDisplayString(), 0, showname, null);
        }
    }
}
