/*
 * Presents instant-messaging conversations on one of two list pages, friends or strangers, by
 * filtering the SDK's conversation lists and merging in older talks kept in the local database. A
 * single static listener is registered with the conversation service and fans each event out to
 * every live presenter held by weak reference in a shared static list, so all page instances
 * receive the same events until onVieDestory takes them out. Loaded, new and changed conversations
 * pass through classfication, which sets follow and system flags and drops entries that do not
 * belong on the page, then through duplicate removal against the adapter's data before reaching
 * the base presenter. setAdapter3 must be called before events arrive, since most handlers use
 * adapter3 without a null check. After loads and new conversations, user info is requested for the
 * mapped uids and the whole adapter is refreshed when the request finishes.
 */
package cn.symetix.gallavia.dynamic.txim.present;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.dynamic.TalkListAdapter3;
import cn.symetix.gallavia.dynamic.txim.View.ITalkListFramentUI;
import cn.symetix.gallavia.message.model.Talk;

import com.google.gson.Gson;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.SimpleUsersInfoObj;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ULog;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserStatus;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.DraftInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.AcTalkWrapBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.TUIConversationLog;
import com.tencent.qcloud.tuikit.tuiconversation.interfaces.ConversationEventListener;
import com.tencent.qcloud.tuikit.tuiconversation.model.ConversationProvider;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AcConversationPresenter extends ConversationPresenter implements ConversationEventListener {
    private static final int GET_CONVERSATION_COUNT = 100;
    private final ConversationProvider provider;
    /**
     * Shared by every instance; each constructor adds its own weak reference, and the dispatcher
     * skips references whose presenter has been collected.
     */
    private static List<WeakReference<ConversationEventListener>> conversationEventListenerList =
            new ArrayList<WeakReference<ConversationEventListener>>();
    private final static String TAG = AcConversationPresenter.class.getSimpleName();
    private TalkListAdapter3 adapter3;
    /**
     * Chooses which side of the split classfication keeps: friends and groups when true, everyone
     * else when false.
     */
    private boolean isMyFriendPage = true;
    private Activity mContext;
    private WeakReference<ConversationEventListener> weakReference;
    private ITalkListFramentUI framentUI;

    /**
     * When true, classfication drops the conversation whose mapped uid equals the fixed id checked
     * there.
     */
    private boolean isFiltraSysUser = true;
    /**
     * Only consulted on the friend page; when false, non-friends stay in the friend list instead
     * of being removed.
     */
    private boolean isFiltraStranger = true;

    /**
     * Keeps the typed adapter for the page-specific calls below and also hands it to the base
     * presenter, which drives its own updates through it.
     */
    public void setAdapter3(TalkListAdapter3 adapter3) {
        this.adapter3 = adapter3;
        setAdapter(adapter3);
    }

    /**
     * Registration happens here, so the instance starts receiving dispatched events as soon as
     * setConversationListener has installed the static dispatcher.
     */
    public AcConversationPresenter(Activity context, boolean isMyFriendPage) {
        mContext = context;
        provider = new ConversationProvider();
        this.isMyFriendPage = isMyFriendPage;
        weakReference = new WeakReference<ConversationEventListener>(this);
        conversationEventListenerList.add(weakReference);
    }

    @Override
    public void setConversationListener() {
        TUIConversationService.getInstance().setConversationEventListener(conversationEventListener);
    }

    /**
     * Removes by the same WeakReference object that the constructor added, because the list holds
     * references, not presenters.
     */
    public void onVieDestory() {
        conversationEventListenerList.remove(weakReference);
    }

    /**
     * Dispatcher shared by all instances; each void event is forwarded to every presenter whose
     * reference is still live, in registration order.
     */
    private static ConversationEventListener conversationEventListener = new ConversationEventListener() {
        @Override
        public void deleteConversation(String conversationId, boolean clearMessage) {
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.deleteConversation(conversationId, clearMessage);
                }
            }
        }

        @Override
        public void clearConversationMessage(String conversationId, boolean isGroup) {
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.clearConversationMessage(conversationId, isGroup);
                }
            }
        }

        @Override
        public void clearFoldMarkAndDeleteConversation(String conversationId) {
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.clearFoldMarkAndDeleteConversation(conversationId);
                }
            }
        }

        @Override
        public void setConversationTop(String conversationId, boolean topAction,
                                       IUIKitCallback<Void> callback) {
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.setConversationTop(conversationId, topAction, callback);
                }
            }
        }

        @Override
        public boolean isTopConversation(String conversationId) {
            // Unlike the void events, only the first live presenter answers; the rest are not
            // consulted, and false is returned when none is live.
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    return listener.isTopConversation(conversationId);
                }
            }
            return false;
        }

        @Override
        public long getUnreadTotal() {
            // Same first-live rule as isTopConversation; 0 when no presenter is live.
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    return listener.getUnreadTotal();
                }
            }
            return 0;
        }

        @Override
        public void onSyncServerFinish() {
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.onSyncServerFinish();
                }
            }
        }

        @Override
        public void updateTotalUnreadMessageCount(long totalUnreadCount) {
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.updateTotalUnreadMessageCount(totalUnreadCount);
                }
            }
        }

        @Override
        public void onNewConversation(List<ConversationInfo> conversationInfoList) {
            // Every presenter gets the same list object; each filters a copy in classfication, but
            // the flags it sets land on the shared ConversationInfo items.
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.onNewConversation(conversationInfoList);
                }
            }
        }

        @Override
        public void onConversationChanged(List<ConversationInfo> conversationInfoList) {
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.onConversationChanged(conversationInfoList);
                }
            }
        }

        @Override
        public void onFriendRemarkChanged(String identify, String remark) {
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.onFriendRemarkChanged(identify, remark);
                }
            }
        }

        @Override
        public void onUserStatusChanged(List<V2TIMUserStatus> statusList) {
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.onUserStatusChanged(statusList);
                }
            }
        }

        @Override
        public void refreshUserStatusFragmentUI() {
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.refreshUserStatusFragmentUI();
                }
            }
        }

        @Override
        public void onReceiveMessage(String conversationID, boolean needToLoadConversationData) {
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.onReceiveMessage(conversationID, needToLoadConversationData);
                }
            }
        }

        @Override
        public void onMessageSendForHideConversation(String conversationID) {
            for (WeakReference<ConversationEventListener> reference : conversationEventListenerList) {
                ConversationEventListener listener = reference.get();
                if (listener != null) {
                    listener.onMessageSendForHideConversation(conversationID);
                }
            }
        }
    };


    /**
     * Builds a chat description by writing conversation fields into a Bundle and reading them
     * back. Keys that are never written here, such as locateMessage, atInfoList, joinType,
     * memberCount, notice and owner, read back as null or the given default. Returns null when the
     * id is empty, so callers must handle null.
     */
    public static ChatInfo getChatInfo(ConversationInfo conversationInfo) {
        Bundle bundle = new Bundle();

        // 1: single chat, 2: group chat
        bundle.putInt("chatType", conversationInfo.isGroup() ? 2 : 1);
        bundle.putString("chatId", conversationInfo.getId());
        bundle.putString("chatName", conversationInfo.getTitle());

        if (conversationInfo.getDraft() != null) {
            bundle.putString("draftText", conversationInfo.getDraft().getDraftText());
            bundle.putLong("draftTime",conversationInfo.getDraft().getDraftTime());
        }
        bundle.putBoolean("isTopChat", conversationInfo.isTop());
        // Only the first icon is used, and only when it is a String; otherwise faceUrl stays unset
        // and reads back as null.
        if (conversationInfo.getIconUrlList() != null && conversationInfo.getIconUrlList().size() > 0) {
            Object object = conversationInfo.getIconUrlList().get(0);
            if (object instanceof String)
                bundle.putString("faceUrl",  (String)object);
        }

        if(conversationInfo.isGroup()) {
            bundle.putString("groupType", conversationInfo.getGroupType());
            bundle.putString("groupName", conversationInfo.getTitle());
        }

        ChatInfo chatInfo = null;
        // chatType is always written as 1 or 2 above, so one of the first two branches is taken
        // and the type matches the group flag.
        int type = bundle.getInt("chatType", 0);
        if (type == 1) {
            chatInfo = new ChatInfo();
        } else if (type == 2) {
            chatInfo = new GroupInfo();
        } else {
            return null;
        }
        // Broadcast type is copied straight across, not through the Bundle.
        chatInfo.chatBroadcastType = conversationInfo.chatBroadcastType;
        chatInfo.setType(type);
        chatInfo.setId(bundle.getString("chatId"));
        chatInfo.setChatName(bundle.getString("chatName"));
        // A DraftInfo is always attached; without a draft its text is null and its time is 0.
        DraftInfo draftInfo = new DraftInfo();
        draftInfo.setDraftText(bundle.getString("draftText"));
        draftInfo.setDraftTime(bundle.getLong("draftTime", 0));
        chatInfo.setDraft(draftInfo);
        chatInfo.setTopChat(bundle.getBoolean("isTopChat", false));
        chatInfo.setLocateMessage(ChatMessageBuilder.buildMessage((V2TIMMessage) bundle.getSerializable("locateMessage")));
        chatInfo.setAtInfoList((List) bundle.getSerializable("atInfoList"));
        chatInfo.setFaceUrl(bundle.getString("faceUrl"));
        if (type == 2) {
            GroupInfo groupInfo = (GroupInfo) chatInfo;
            groupInfo.setFaceUrl(bundle.getString("faceUrl"));
            groupInfo.setGroupName(bundle.getString("groupName"));
            groupInfo.setGroupType(bundle.getString("groupType"));
            groupInfo.setJoinType(bundle.getInt("joinType", 0));
            groupInfo.setMemberCount(bundle.getInt("memberCount", 0));
            groupInfo.setMessageReceiveOption(bundle.getBoolean("receiveOption", false));
            groupInfo.setNotice(bundle.getString("notice"));
            groupInfo.setOwner(bundle.getString("owner"));
            groupInfo.setMemberDetails((List) bundle.getSerializable("memberDetails"));
        }
        if(TextUtils.isEmpty(chatInfo.getId())){
            return null;
        }

        return chatInfo;
    }

    /**
     * Returns null rather than an empty list for null or empty input, which is why
     * loadOldConversion's callers check for null.
     */
    public static List<ConversationInfo> talkToConversationInfo(List<Talk> talkList) {
        if (talkList == null || talkList.size() == 0) return null;
        List<ConversationInfo> conversationInfos = new ArrayList<>();
        for (int i = 0; i < talkList.size(); i++) {
            conversationInfos.add(talkToConversationInfo(talkList.get(i)));
        }
        return conversationInfos;
    }

    public static ConversationInfo talkToConversationInfo(Talk talk) {
        ConversationInfo conversationInfo = new ConversationInfo();
        Gson gson = new Gson();
        // The last message is a locally built custom message whose payload is the JSON of the wrap
        // bean and whose description is the talk summary.
        V2TIMMessage lastMessageStrings = V2TIMManager.getMessageManager().createCustomMessage(gson.toJson(talkToAcTalkWrapBean(talk)).getBytes(), talk.getSummary(), null);
        // The talk id is mapped into the SDK id form so that these entries can be matched by id
        // against SDK conversations during duplicate removal.
        conversationInfo.setId(TxImManager.getTxUid(talk.getId()));

        List<Object> objectList = new ArrayList<>();
        objectList.add(talk.getFaceUrl());
        conversationInfo.setIconUrlList(objectList);
        conversationInfo.setTitle(talk.getName());

        // Integer division drops the last three digits, so a stored time of 12345 becomes 12.
        conversationInfo.setLastMessageTime(talk.getLastTime() / 1000);
        conversationInfo.setLastMessage(lastMessageStrings);
        conversationInfo.chatBroadcastType = talk.getBroadcastType().getKey();
        conversationInfo.setUnRead(talk.getUnread());

        return conversationInfo;
    }

    /**
     * Reads the talk through the table's ContentValues, so fields come out under the same column
     * names used for database rows.
     */
    public static AcTalkWrapBean talkToAcTalkWrapBean(Talk talk) {
        ContentValues values = Talk.Table.contentValues(talk);

        AcTalkWrapBean wrapBean = new AcTalkWrapBean();

        wrapBean.setIdOfTalk(values.getAsString("ID"));

         wrapBean.setTop(values.getAsBoolean("TOP"));
         wrapBean.setNotify(values.getAsBoolean("NOTIFY"));

         wrapBean.setUnread(values.getAsInteger("UNREAD"));
         wrapBean.setSummary(values.getAsString("summary"));
         wrapBean.setStranger(values.getAsBoolean("is_group"));
         wrapBean.setLastTime(values.getAsLong("last_time"));
         wrapBean.setTargetReadAt(values.getAsLong("target_read_at"));
         wrapBean.setReadAt(values.getAsLong("read_at"));
         wrapBean.setFailed(values.getAsBoolean("failed"));
         wrapBean.setBroadcastType(values.getAsString("broadcast_type"));
        wrapBean.setRid(values.getAsString("rid"));
        wrapBean.setType(values.getAsString("type"));
        return wrapBean;
    }


    /**
     * Can return null through getChatInfo when the mapped id is empty.
     */
    public static ChatInfo talkToChatInfo(Talk talk) {
        ConversationInfo conversationInfo = talkToConversationInfo(talk);
        return getChatInfo(conversationInfo);
    }

    @Override
    protected void onLoadConversationCompleted(List<ConversationInfo> dataSource) {
        // The base presenter only ever sees the page-filtered copy; the raw list is still used
        // below for the user-info request.
        super.onLoadConversationCompleted(classfication(dataSource));
        // Old database talks are merged only once the base reports loading finished, so earlier
        // pages of results do not trigger the merge.
        if (isLoadFinished()) {
            List<ConversationInfo> oldInfos = loadOldConversion();
            //加入老聊天数据
            if (oldInfos != null && oldInfos.size() > 0) {
                List<ConversationInfo> oldInfos1 = classfication(oldInfos);
                // Arguments run old list first, SDK list second: an old entry whose id is already
                // in the adapter's SDK data is dropped and its unread count is added to the SDK
                // entry. For example old A with 2 unread and SDK A with 3 leaves only SDK A, now
                // with 5. The list is changed in place, so the return value is not needed.
                delDuplication2(oldInfos1, adapter3.getTxTalkSource());
                adapter3.addOldConversions(oldInfos1);
            }
        }
        if (framentUI != null)
            framentUI.loadDataComplete();
        // Uses the unfiltered list, so info is also requested for users this page filtered out.
        getAcUserInfo(dataSource);
    }

    /**
     * Maps each SDK conversation id to the other uid form and requests those users' info in one
     * call; skipped for an empty list or when there is no network.
     */
    private void getAcUserInfo(List<ConversationInfo> dataSource) {
        //从腾讯获取用户id，再用此id去ac拿用户信息
        if (dataSource == null || dataSource.size() == 0) return;
        if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance())) return;

        List<String> acUids = new ArrayList<>();
        for (ConversationInfo info : dataSource) {
            acUids.add(TxImManager.getAcUid(info.getId()));
        }

        new SimpleUsersInfoObj()
                .requestUsersInfo(acUids, new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj request) {
                        super.onRequestFinished(request);
                        // Refreshes the whole adapter, since any row may show the newly fetched
                        // user info.
                        adapter3.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 从本地数据库加载旧会话
     */
    public List<ConversationInfo> loadOldConversion() {
        // Both queries run each time; the flag only picks which result is converted.
        List<Talk> myFriend = DBManager.getInstance(mContext).getAllTalk(false);
        List<Talk> stranger = DBManager.getInstance(mContext).getAllTalk(true);
        if (isMyFriendPage) {
            return talkToConversationInfo(myFriend);
        } else {
            return talkToConversationInfo(stranger);
        }
    }

    /**
     * For each entry of allTalk with a non-empty id, the first entry of dataSource with the same
     * id is removed and its unread count is added to the allTalk entry. Returns dataSource
     * unchanged when allTalk is null or empty, and a new empty list when dataSource is null.
     */
    public List<ConversationInfo> delDuplication2(List<ConversationInfo> dataSource, List<ConversationInfo> allTalk) {
        List<ConversationInfo> conversationRemoves = new ArrayList<>();
        if (allTalk == null || allTalk.size() == 0) {
            return dataSource;
        }
        if (dataSource == null || dataSource.size() == 0) {
            if (dataSource == null)
                dataSource = new ArrayList<>();
            return dataSource;
        }
        for (ConversationInfo oldConversionInfo : allTalk) {
            String targetId = oldConversionInfo.getId();
            //去除重复的id，并合并未读数
            if (TextUtils.isEmpty(targetId)) continue;
            for (ConversationInfo info : dataSource) {
                if (targetId.equals(info.getId())) {
                    oldConversionInfo.setUnRead(oldConversionInfo.getUnRead() + info.getUnRead());
                    conversationRemoves.add(info);
                    break;
                }
            }
        }
        // Removal is done after both loops so that the inner loop never sees the list change while
        // iterating it.
        dataSource.removeAll(conversationRemoves);
        return dataSource;
    }


    /**
     * Removes from the adapter's old database data every entry whose id matches an incoming
     * conversation, so the SDK row takes its place. Does nothing for a null or empty list.
     */
    public void delDuplication3(List<ConversationInfo> dataSource) {
        if (dataSource == null || dataSource.size() == 0) {
            return;
        }

        //从老会话中去除重复的id
        for (ConversationInfo oldConversionInfo : dataSource) {
            // Fetched afresh for each incoming conversation, and removed through the iterator so
            // the list can shrink while being walked; the adapter is notified after each removal.
            List<ConversationInfo> allTalk = adapter3.getOldTalkData();
            if (allTalk.size() > 0) {
                Iterator iterator = allTalk.iterator();
                while (iterator.hasNext()) {
                    ConversationInfo info = (ConversationInfo) iterator.next();
                    if (TextUtils.equals(info.getId(), oldConversionInfo.getId())) {
                        iterator.remove();
                        adapter3.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    public void setFramentUI(ITalkListFramentUI framentUI) {
        this.framentUI = framentUI;
    }

    /**
     * Returns a new list and never null; the input list keeps its members, but its items get their
     * follow and system-user flags set. A friend is a followed user, a group or a system user. For
     * example a single chat with a user who is neither followed nor a system user is dropped on
     * the friend page when isFiltraStranger is true, and kept on the stranger page.
     */
    public List<ConversationInfo> classfication(List<ConversationInfo> data2) {
        if (data2 == null) return new ArrayList<>();
        List<ConversationInfo> data = new ArrayList<>();
        data.addAll(data2);

        Iterator<ConversationInfo> iterator = data.iterator();

        while (iterator.hasNext()) {

            ConversationInfo info = iterator.next();
            String acid = TxImManager.getAcUid(info.getId());
            boolean isMyFollow = SimpleUserList.isMyFollow(acid);
            boolean isSystemUser = SimpleUserList.isSystemUser(acid);
            // followed users, groups and system users count as friends
            boolean isFriend = isMyFollow || info.isGroup() || isSystemUser;

            // This check runs before the flags are set, so a removed entry is left untagged.
            if (isFiltraSysUser && "1452915".equals(TxImManager.getAcUid(info.getId()))) {
                iterator.remove();
                continue;
            }
            ULog.d(TAG, " name:" + info.getShowName() + "  isMyflollow:" + isMyFollow);
            info.setMyFollow(isMyFollow);
            info.setSystemUser(isSystemUser);

            if (isMyFriendPage) {
                if (!isFriend && isFiltraStranger) {
                    iterator.remove();
                }
            } else {
                if (isFriend) {
                    iterator.remove();
                }
            }
        }
        return data;
    }

    public void setFiltraSysUser(boolean filtraSysUser) {
        isFiltraSysUser = filtraSysUser;
    }

    public void setFiltraStranger(boolean filtraStranger) {
        isFiltraStranger = filtraStranger;
    }

    @Override
    public void clearConversationMessage(String conversationId, boolean isLocal) {
        // Acts only on a conversation the adapter already shows; it clears the last message and
        // redraws that one row, and does nothing otherwise.
        ConversationInfo conversationInfo = adapter3.getItem(conversationId);
        if (conversationInfo != null) {
            conversationInfo.setLastMessage(null);
            adapter3.notifyItemChanged(adapter3.getDataAdapterPosition(conversationInfo));
        }
    }

    @Override
    public void clearFoldMarkAndDeleteConversation(String conversationId) {
        super.clearFoldMarkAndDeleteConversation(conversationId);
    }

    @Override
    public void setConversationTop(String conversationId, boolean isTop, IUIKitCallback<Void> callback) {
        super.setConversationTop(conversationId, isTop, callback);
    }

    @Override
    public boolean isTopConversation(String conversationId) {
        return super.isTopConversation(conversationId);
    }

    @Override
    public long getUnreadTotal() {
        // Returns the count field kept by the base presenter instead of asking the base method.
        return totalUnreadCount;
    }

    @Override
    public void onSyncServerFinish() {
        TUIConversationLog.i(TAG, "onSyncServerFinish");
        // After a server sync the list is loaded again from the start, then marked conversations
        // are loaded.
        loadConversation(0);
        super.loadMarkedConversation();
    }

    @Override
    public void updateTotalUnreadMessageCount(long totalUnreadCount) {
        super.updateTotalUnreadMessageCount(totalUnreadCount);
    }

    @Override
    public void onNewConversation(List<ConversationInfo> originConversationList) {
        // Order matters: filter for this page, drop matching old database rows, hand the result to
        // the base, refresh the unread count only when the marked or hidden lists changed, then
        // request user info for the unfiltered list.
        List<ConversationInfo> conversationList = classfication(originConversationList);

        delDuplication3(conversationList);

        super.onNewConversation(conversationList, false);

        if (updateMarkedUnreadAndHiddenList(conversationList)) {
            refreshUnreadCount();
        }
        getAcUserInfo(originConversationList);
    }

    @Override
    public void onConversationChanged(List<ConversationInfo> originConversationList) {
        // Works on a copy so the shared list from the dispatcher is not shrunk for other
        // presenters.
        if (originConversationList == null || originConversationList.size() == 0)
            return;

        List<ConversationInfo> conversationList = new ArrayList<>();
        conversationList.addAll(originConversationList);

        Iterator<ConversationInfo> iterator = conversationList.iterator();
        while (iterator.hasNext()) {
            ConversationInfo info = iterator.next();
            String acid = TxImManager.getAcUid(info.getId());
            boolean isMyFollow = SimpleUserList.isMyFollow(acid);
            boolean isSystemUser = SimpleUserList.isSystemUser(acid);
            info.setMyFollow(isMyFollow);
            info.setSystemUser(isSystemUser);
            // Changes only update rows this page already shows; a conversation the adapter does
            // not contain is never added through this path.
            if (!adapter3.isContainThisTalk(info))
                iterator.remove();
        }

        if (conversationList.size() == 0) {
            return;
        }
        // The fragment UI hears about the change before the base presenter applies it.
        if (framentUI != null)
            framentUI.onConversationChanged(conversationList);

        super.onConversationChanged(conversationList);
        if (updateMarkedUnreadAndHiddenList(conversationList)) {
            refreshUnreadCount();
        }
    }

    @Override
    public void onFriendRemarkChanged(String identify, String remark) {
        super.onFriendRemarkChanged(identify, remark);
    }

    @Override
    public void onUserStatusChanged(List<V2TIMUserStatus> statusList) {
        super.onUserStatusChanged(statusList);
    }

    @Override
    public void refreshUserStatusFragmentUI() {
        // A request to refresh the user-status UI is served by redrawing the adapter.
        super.updateAdapter();
    }

    @Override
    public void onReceiveMessage(String conversationID, boolean needToLoadConversationData) {
        // Incoming messages go to the base presenter's new-message handling, which also receives
        // whether conversation data must be loaded.
        super.processNewMessage(conversationID, needToLoadConversationData);
    }

    @Override
    public void onMessageSendForHideConversation(String conversationID) {
        super.onMessageSendForHideConversation(conversationID);
    }
}
