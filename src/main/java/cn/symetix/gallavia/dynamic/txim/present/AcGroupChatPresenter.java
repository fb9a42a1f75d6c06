/*
 * Drives one group chat screen on top of the TUIKit group presenter, passing its events to an
 * app-side FamilyGroupChatUI and a ChatMessageRecAdapter that callers attach through setters. The
 * constructor first resolves the group id, asking the account for it when the GroupInfo has none,
 * then loads group details and the current user's in-group name. Loaded and received messages
 * trigger a batch user-info request, and the adapter is redrawn when it finishes. Message menu
 * actions (copy, delete, revoke, report, forward) arrive through IMsgOperationListener. Forwarding
 * is split in two: onForwardMessageClick stores the message in mWillForWordObj and opens a target
 * picker, and handleForWordLogic later sends it to each chosen target. Red-envelope events refresh
 * the matching row in place.
 */
package cn.symetix.gallavia.dynamic.txim.present;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.ChatMessageRecAdapter;
import cn.symetix.gallavia.dynamic.ForWordMessageActivity;
import cn.symetix.gallavia.dynamic.ShareMessage;
import cn.symetix.gallavia.dynamic.txim.View.FamilyGroupChatUI;
import cn.symetix.gallavia.dynamic.txim.interfaces.IMsgOperationListener;
import cn.symetix.gallavia.dynamic.tximhander.MessageViewHolderFactory;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.TxAcRedEnvelopeMsg;
import cn.symetix.gallavia.message.model.TxAcRoomShareMsg;
import cn.symetix.gallavia.message.model.TxAcTextMessage;
import cn.symetix.gallavia.message.model.TxAcZuoPinShareMsg;
import cn.symetix.gallavia.message.model.TxReceiveAcOldMessage;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.event.RedBagEvent;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.model.RedBag;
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
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupMemberInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TxAcFamilyLiveStateMsg;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;
import com.tencent.qcloud.tuikit.tuigroup.model.GroupInfoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.dortevel.fastapi.API;

public class AcGroupChatPresenter extends GroupChatPresenter implements IMsgOperationListener {

    /**
     * Request code passed to ForWordMessageActivity; the host must route the result with this code
     * to handleForWordLogic.
     */
    public final static int FORWORD_REQUEST_CODE = 101;
    public final static int AT_USER_REQUEST_CODE = 100;

    private static final String TAG = AcGroupChatPresenter.class.getSimpleName();
    private FragmentActivity mContext;
    private GroupInfoProvider groupInfoProvider;
    private ChatMessageRecAdapter mAdapter;
    private FamilyGroupChatUI familyGroupChatUI;
    /**
     * Message picked in onForwardMessageClick, held until the picker returns; handleForWordLogic
     * reads it but does not clear it.
     */
    private Object mWillForWordObj;

    /**
     * initListener runs before setGroupInfo, so name and mute notifications are handled from the
     * start; when the id is empty both loads are deferred to the account refresh callback.
     */
    public AcGroupChatPresenter(FragmentActivity context, GroupInfo info) {
        super();
        mContext = context;
        groupInfoProvider = new GroupInfoProvider();

        initListener();
        setGroupInfo(info);
        if (TextUtils.isEmpty(info.getId())) {
            getGroupId();
        } else {
            loadGroupInfo();
            loadMyInfoInGroup(info.getId());
        }
    }

    /**
     * Relays group-name and all-muted changes to familyGroupChatUI only when one is attached; exit
     * notifications are ignored here.
     */
    @Override
    public void initListener() {
        super.initListener();
        setChatNotifyHandler(new ChatPresenter.ChatNotifyHandler() {
            @Override
            public void onGroupNameChanged(String chatName) {
                if (familyGroupChatUI != null) {
                    familyGroupChatUI.onGroupNameChange(chatName);
                }
            }

            @Override
            public void onAllMuted(boolean muted) {
                if (familyGroupChatUI != null) {
                    familyGroupChatUI.onAllMuted(muted);
                }
            }
                
            @Override
            public void onExitChat(String id) {
            }
        });
    }

    /**
     * Returns silently when no group is set or a load is in progress; isLoading is set here and
     * not reset in this method. Type 0 reads pages through provider.loadGroupMessage, and any
     * other type goes to loadHistoryMessageList with the same page size of 20.
     */
    @Override
    public void loadMessage(final int type, final TUIMessageBean lastMessageInfo, final IUIKitCallback<List<TUIMessageBean>> callback) {
        if (groupInfo == null || isLoading) {
            return;
        }

        isLoading = true;

        String id = groupInfo.getId();
        // pages of 20 messages
        if (type == 0) {
            provider.loadGroupMessage(id, 20, lastMessageInfo, new IUIKitCallback<List<TUIMessageBean>>() {
                @Override
                public void onSuccess(List<TUIMessageBean> data) {
                    TUIChatLog.i(TAG, "load group message success " + data.size());
                    // A null anchor means the page starts from the newest message, so nothing
                    // newer can remain.
                    if (lastMessageInfo == null) {
                        isHaveMoreNewMessage = false;
                    }
                    // A short page ends the history, e.g. 13 results < 20 clears
                    // isHaveMoreOldMessage; a full page of exactly 20 keeps it set, so the next
                    // request may come back empty.
                    if (data.size() < 20) {
                        isHaveMoreOldMessage = false;
                    }
                    // The caller gets the data before onMessageLoadCompleted, so sender lookups
                    // start after the list has been handed over.
                    TUIChatUtils.callbackOnSuccess(callback, data);
                    onMessageLoadCompleted(data, type);
                }

                @Override
                public void onError(String module, int code, String desc) {
                    TUIChatLog.e(TAG, "load group message failed " + code + "  " + desc);
                    TUIChatUtils.callbackOnError(callback, code, desc);
                }
            });
        } else {
            loadHistoryMessageList(id, true, type, 20, lastMessageInfo, callback);
        }
    }

    /**
     * The listener must be installed before refresh() so the refreshed Account reaches it; if the
     * account has no group_id, neither group info nor the member name is loaded.
     */
    private void getGroupId() {
        Session.getCurrentAccount().setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                Account account = (Account) obj;
                if (!TextUtils.isEmpty(account.group_id)) {
                    getChatInfo().setId(account.group_id);
                    loadGroupInfo();
                    loadMyInfoInGroup(getChatInfo().getId());
                }
            }
        });
        Session.getCurrentAccount().refresh();
    }

    /**
     * Copies mute state, manage permission, face URL, owner and name from the tuigroup bean into
     * the chat's own GroupInfo (getChatInfo is cast to it), then lets the UI bind the full bean.
     * Only the success path is handled.
     */
    public void loadGroupInfo() {
        groupInfoProvider.loadGroupInfo(getChatInfo().getId(), new IUIKitCallback<com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo>() {
            @Override
            public void onSuccess(com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo data) {
                super.onSuccess(data);

                GroupInfo groupInfoBean = (GroupInfo) getChatInfo();
                groupInfoBean.setAllMuted(data.isAllMuted());
                groupInfoBean.setCanManagerGroup(data.isCanManagerGroup());
                groupInfoBean.setFaceUrl(data.getFaceUrl());
                groupInfoBean.setOwner(data.getOwner());
                groupInfoBean.setGroupName(data.getGroupName());

                if (familyGroupChatUI != null && data != null) {
                    familyGroupChatUI.bindViewData(data);
                }
            }
        });
    }

    /**
     * Asks for a single member, the logged-in user, and stores the first result's display name;
     * forwarding to groups later sends this as the sender name.
     */
    public void loadMyInfoInGroup(String groupId) {
        ArrayList<String> list = new ArrayList<>();
        list.add(TUILogin.getUserId());

        provider.getGroupMembersInfo(groupId, list, new IUIKitCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccess(List<GroupMemberInfo> data) {
                super.onSuccess(data);
                if (data.size() > 0) {
                    groupInfo.setMyNameInGroup(data.get(0).getDisplayName());
                }
            }

            @Override
            public void onError(int code, String desc, List<GroupMemberInfo> errorIds) {
                super.onError(code, desc, errorIds);
            }
        });
    }

    /**
     * Must be set before messages load, revoke, resend or red-bag events arrive, since those paths
     * call mAdapter without a null check.
     */
    public void setChatMessageRecAdapter(ChatMessageRecAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    protected void onMessageLoadCompleted(List<TUIMessageBean> data, int type) {
        super.onMessageLoadCompleted(data, type);
        getAcUserInfo(data);
    }

    /**
     * Adds one uid per message, repeats included, e.g. three messages from one sender add that uid
     * three times. Empty input or no network skips the request. When it finishes, the whole
     * adapter is redrawn so rows can pick up user data through getUserInfo.
     */
    private void getAcUserInfo(List<TUIMessageBean> data) {
        if (data == null || data.size() == 0) {
            return;
        }

        if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance())) {
            return;
        }

        List<String> uids = new ArrayList<>();
        for (TUIMessageBean msg : data) {
            uids.add(TxImManager.getAcUid(msg.getSender()));
        }

        new SimpleUsersInfoObj().requestUsersInfo(uids, new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onRecvNewMessage(TUIMessageBean message) {
        // Live-state notices go only to the UI and never reach super, so they are not added to the
        // list; with no UI attached they take the normal path.
        if (message instanceof TxAcFamilyLiveStateMsg && familyGroupChatUI != null) {
            familyGroupChatUI.familyRoomLivingNotify((TxAcFamilyLiveStateMsg) message);
            return;
        }

        super.onRecvNewMessage(message);

        // Asks for user info only for a message with an id whose sender uid SimpleUsersInfoObj
        // does not already contain.
        if (message != null && !TextUtils.isEmpty(message.getId()) && SimpleUsersInfoObj.containsKey(TxImManager.getAcUid(message.getSender())) == false) {
            List<TUIMessageBean> data = new ArrayList<>();
            data.add(message);
            getAcUserInfo(data);
        }
    }

    @Override
    public void handleRevoke(String messageId) {
        super.handleRevoke(messageId);
        // Redraws the whole list because the revoked row's content changes in place.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCopyClick(Object object) {
        if (object instanceof TUIMessageBean) {
            TUIMessageBean message = (TUIMessageBean) object;
            // Copies the message's display string and confirms with a short toast.
            KShareUtil.OnlyCopy2ClipboardManager(mContext, message.onGetDisplayString());
            Toaster.showShort(mContext, "已复制到剪切板");
        }
    }

    @Override
    public void onDeleteMessageClick(Object object) {
        if (object instanceof TUIMessageBean) {
            TUIMessageBean message = (TUIMessageBean) object;
            deleteMessage(message);
        }
    }

    @Override
    public void onRevokeMessageClick(Object object) {
        if (object instanceof TUIMessageBean) {
            TUIMessageBean message = (TUIMessageBean) object;
            revokeMessage(message);
        }
    }

    @Override
    public void onForwardMessageClick(Object object) {
        // Only the object is stored here; sending happens when the picker result comes back to
        // handleForWordLogic.
        mWillForWordObj = object;
        ForWordMessageActivity.lanucher(mContext, FORWORD_REQUEST_CODE);
    }

    /**
     * Reads two serializable extras keyed by target id: "forword_ids" maps each id to true for a
     * group and false for a private chat, and "forword_chatnames" gives the name used as chat
     * name. Nothing is sent with no pending message, no intent or an empty map, and each target is
     * forwarded on its own.
     */
    public void handleForWordLogic(Intent data) {
        if (data == null || mWillForWordObj == null) {
            return;
        }

        HashMap<String, Boolean> hashMap = (HashMap<String, Boolean>) data.getSerializableExtra("forword_ids");
        HashMap<String, String> forwordChatNames = (HashMap<String, String>) data.getSerializableExtra("forword_chatnames");

        //send
        if (hashMap == null || hashMap.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Boolean> item : hashMap.entrySet()) {
            boolean isGroupType = item.getValue();
            String toEntityId = item.getKey();
            String chatName = forwordChatNames.get(toEntityId);
            // view types: 1 text, 7 topic share, 8 room share
            int viewType = MessageViewHolderFactory.getItemViewType(mWillForWordObj);

            // Legacy Message items are forwarded only for type 1 (text) or 7 and 8 (shares); any
            // other type is skipped for that target.
            if (mWillForWordObj instanceof Message) {
                Message rec = (Message) mWillForWordObj;
                if (viewType == 1) {
                    forwordOldTextMessage(rec, toEntityId, chatName, isGroupType);
                } else if (viewType == 7 || viewType == 8) {
                    forwordOldTopicOrRoomMsg(rec, toEntityId, chatName, isGroupType, viewType);
                }
            } else if (mWillForWordObj instanceof TxReceiveAcOldMessage) {
                // A wrapped legacy message is unwrapped first, and other view types fall back to
                // the TUIMessageBean forward.
                Message rec = ((TxReceiveAcOldMessage) mWillForWordObj).getmMessage();
                if (viewType == 1) {
                    forwordOldTextMessage(rec, toEntityId, chatName, isGroupType);
                } else if (viewType == 7 || viewType == 8) {
                    forwordOldTopicOrRoomMsg(rec, toEntityId, chatName, isGroupType, viewType);
                } else {
                    forwordTUIMessageBeanMsg(toEntityId, isGroupType);
                }
            } else {
                // Anything else is treated as a TUIMessageBean; forwordTUIMessageBeanMsg casts it.
                forwordTUIMessageBeanMsg(toEntityId, isGroupType);
            }
        }
    }

    /**
     * Sends the legacy summary after AcPrivateMsgCheckObj finishes; the callback does not inspect
     * the check result.
     */
    private void forwordOldTextMessage(Message rec, String toEntityId, String chatName, boolean isGroupType) {
        String contents = rec.getSummary();

        new AcPrivateMsgCheckObj(mContext).requestCheck(toEntityId, new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                String isFrom = TxImManager.getTxUid(toEntityId);
                // 1 marks a private send with the target's Tx uid as from value, and 2 marks a
                // group send with the account's group_id.
                int isC2cMsg = 1;
                if (isGroupType) {
                    isFrom = Session.getCurrentAccount().group_id;
                    isC2cMsg = 2;
                }

                String content = contents;
                // Private sends wrap the text in custom JSON with the summary as display text,
                // while group sends carry plain text.
                if (isC2cMsg == 1) {
                    content = TxAcTextMessage.createTxCustomTextJson(contents, toEntityId);
                }

                if (!TextUtils.isEmpty(content)) {
                    if (isC2cMsg == 2) {
                        provider.sendGroupMessage(ChatMessageBuilder.buildTextMessage(content), chatName, groupInfo.getMyNameInGroup(), isC2cMsg, isFrom, null);
                    } else {
                        provider.sendC2CMessage(ChatMessageBuilder.buildCustomMessage(content, contents, null), chatName, isC2cMsg, isFrom, null);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds a legacy topic (7) or room (8) share as a new custom message, choosing the
     * share_song or room_share2 label. Any JSONException is only printed and nothing is sent.
     */
    private void forwordOldTopicOrRoomMsg(Message rec, String toEntityId, String chatName, boolean isGroupType, int viewType) {
        try {
            String finalDisPlayStr = mContext.getResources().getString(R.string.share_song);
            if (viewType != 7) {
                finalDisPlayStr = mContext.getResources().getString(R.string.room_share2);
            }

            ShareMessage sm = new ShareMessage().parseOut(rec.getJsonText());
            JSONObject tidObj = new JSONObject();
            // For the sender's own share the whole URL becomes tid; otherwise tid is the URL's
            // "id" query parameter.
            if (TextUtils.equals(Session.getCurrentAccount().uid, rec.getFromId())) {
                tidObj.put("tid", sm.url);
            } else {
                Uri uri = Uri.parse(sm.url);
                tidObj.put("tid", uri.getQueryParameter("id"));
            }

            JSONObject jo = new JSONObject(rec.getJsonText());
            // Replaces the tid set above with the original JSON's "tid", an empty string when
            // absent, so the URL-based value is not what gets sent.
            tidObj.put("tid", jo.optString("tid"));

            String finalFromid = TxImManager.getTxUid(toEntityId);
            int isC2cMsg = 1;
            if (isGroupType) {
                finalFromid = Session.getCurrentAccount().group_id;
                isC2cMsg = 2;
            }

            // Effectively final copies, so the anonymous listener below can capture them.
            int finalIsC2cMsg = isC2cMsg;
            String finalCustomjson;
            if (viewType == 7) {
                finalCustomjson = TxAcZuoPinShareMsg.createTxShareTopicJsonMsg(jo, tidObj, finalDisPlayStr, toEntityId, Session.getCurrentAccount().mToken);
            } else {
                finalCustomjson = TxAcRoomShareMsg.createTxShareRoomJsonMsg(jo, tidObj, finalDisPlayStr, toEntityId, Session.getCurrentAccount().mToken);
            }

            // Group shares are sent at once, while private shares wait for AcPrivateMsgCheckObj
            // first.
            if (isGroupType) {
                provider.sendGroupMessage(ChatMessageBuilder.buildCustomMessage(finalCustomjson, finalDisPlayStr, null), chatName, groupInfo.getMyNameInGroup(),
                        finalIsC2cMsg, finalFromid, null);
            } else {
                String finalFromid1 = finalFromid;
                String finalDisPlayStr1 = finalDisPlayStr;
                new AcPrivateMsgCheckObj(mContext).requestCheck(toEntityId, new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        provider.sendC2CMessage(ChatMessageBuilder.buildCustomMessage(finalCustomjson, finalDisPlayStr1, null), chatName,
                                finalIsC2cMsg, finalFromid1, null);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void forwordTUIMessageBeanMsg(String toEntityId, boolean isGroupType) {
        // True when the target is the group this presenter shows.
        boolean isMyGroup = toEntityId != null && toEntityId.equals(getChatInfo().getId());

        String isFrom = TxImManager.getTxUid(toEntityId);
        if (isGroupType) {
            isFrom = Session.getCurrentAccount().group_id;
        }

        List<TUIMessageBean> msgs = new ArrayList<>();
        TUIMessageBean mWillForWordObjClone = (TUIMessageBean) mWillForWordObj;
        msgs.add(mWillForWordObjClone);
        // Group forwards carry this group's name and the user's in-group name; private forwards
        // use the account nickname. The display string serves as summary in both.
        if (isGroupType) {
            forwardGroupMessage(msgs, isFrom, mWillForWordObjClone.onGetDisplayString(), groupInfo.getGroupName()
                    , groupInfo.getMyNameInGroup(), 0, isMyGroup, null);
        } else {
            forwardC2CMessage(msgs, isFrom, mWillForWordObjClone.onGetDisplayString(), Session.getCurrentAccount().nickname, 0, isMyGroup, null);
        }
    }

    @Override
    public void reportMessageClick(Object object) {
        if (object instanceof TUIMessageBean) {
            TUIMessageBean message = (TUIMessageBean) object;
            // Reports the message text, its sender's app uid, the reporter's uid and message id
            // against this group.
            ReportUtil.reportGroupChat(mContext, getChatInfo().getId(), message.onGetDisplayString(), TxImManager.getAcUid(message.getSender()),
                    Session.getCurrentAccount().uid, message.getId(), ReportUtil.ReportType.groupmsg);
        }
    }

    @Override
    public void onModifyMessage(TUIMessageBean messageInfo) {
        modifyMessage(messageInfo);
    }

    /**
     * customMessageType is ignored; the user comes from SimpleUsersInfoObj by uid, the cache
     * filled by getAcUserInfo.
     */
    @Override
    public User getUserInfo(int customMessageType, String uid) {
        return SimpleUsersInfoObj.getUserInfo(uid);
    }

    public void setFamilyGroupChatUI(FamilyGroupChatUI familyGroupChatUI) {
        this.familyGroupChatUI = familyGroupChatUI;
    }



    /**
     * Multi-select, reply and send clicks are accepted without action.
     */
    @Override
    public void onMultiSelectMessageClick() {

    }

    @Override
    public void onReplyMessageClick() {

    }

    @Override
    public void onSendMessageClick() {

    }

    /**
     * Resends a failed message with the flag set to true and scrolls to the end on success. Error
     * 10010 shows the server's own message, and 10017 shows a fixed all-muted notice.
     */
    @Override
    public void onSendFailBtnClick(TUIMessageBean messageInfo) {
        sendMessage(messageInfo, true, new IUIKitCallback<TUIMessageBean>() {
            @Override
            public void onSuccess(TUIMessageBean data) {
                super.onSuccess(data);
                mAdapter.scrollToEnd();
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                super.onError(module, errCode, errMsg);
                if (errCode == 10010) {
                    Toaster.showShort(mContext, errMsg);
                }
                if (errCode == 10017) {
                    Toaster.showShort(mContext, "全员禁言中");
                }
            }
        });
    }

    /**
     * Same error toasts as a resend, but without scrolling and with the flag false.
     */
    public void sendMessage(TUIMessageBean message) {
        sendMessage(message, false, new IUIKitCallback<TUIMessageBean>() {
            @Override
            public void onSuccess(TUIMessageBean data) {
                super.onSuccess(data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                super.onError(module, errCode, errMsg);
                if (errCode == 10010) {
                    Toaster.showShort(mContext, errMsg);
                }
                if (errCode == 10017) {
                    Toaster.showShort(mContext, "全员禁言中");
                }
            }
        });
    }

    /**
     * Passes results to the caller's callback, which may be null, and shows no toasts itself.
     */
    public void sendMessage(TUIMessageBean message, final IUIKitCallback<TUIMessageBean> callback) {
        sendMessage(message, false, new IUIKitCallback<TUIMessageBean>() {
            @Override
            public void onSuccess(TUIMessageBean data) {
                super.onSuccess(data);
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                super.onError(module, errCode, errMsg);
                if (callback != null) {
                    callback.onError(module, errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void onGroupForceExit(String chatId) {
        super.onGroupForceExit(chatId);
        // Closes the screen only when the forced exit concerns this chat's group.
        if (TextUtils.equals(getChatInfo().getId(), chatId)) {
            mContext.finish();
        }
    }

    /**
     * Handles only type 0 events and updates the first red-envelope message in the adapter whose
     * bag id matches. Bags missing a task, old or new, are left unchanged.
     */
    public void processRedBagEvent(RedBagEvent redBagEvent) {
        if (redBagEvent == null) return;
        if (redBagEvent.getType() == 0) {
            for (TUIMessageBean msg : mAdapter.getDataSource()) {
                if (msg instanceof TxAcRedEnvelopeMsg) {
                    TxAcRedEnvelopeMsg msg1 = (TxAcRedEnvelopeMsg) msg;
                    RedBag redBag = msg1.getRedBag();
                    if (redBag == null) continue;
                    if (!redBag.getId().equals(redBagEvent.getRedbagId())) {
                        continue;
                    }
                    API.get(mContext, LiveApi.class).detailRedBag(redBagEvent.getRedbagId()).success(dRedBag -> {
                        if (dRedBag.getTask() == null
                                || redBag.getTask() == null) {
                            return;
                        }
                        msg1.setRedBag(dRedBag);
                        // The position is looked up again after the async request because the row
                        // may have moved or left the adapter.
                        if (mAdapter.getMsgAdapterPosition(msg1) == -1) {
                            return;
                        }
                        mAdapter.notifyItemChanged(mAdapter.getMsgAdapterPosition(msg1));
                    });

                    // Stops after the first match, so at most one detail request is sent per
                    // event.
                    break;
                }
            }
        }
    }
}
