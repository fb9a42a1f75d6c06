// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, not served on Maven Central): an in-process message store.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the stand-in. It plays the IM server inside the process: each user has a mailbox
 * of conversations; a sent message lands in the sender's and in each receiver's mailbox, and the
 * listeners registered here hear of what reaches the user who is logged in.
 */
public class V2TIMManager {
    public static final String CONVERSATION_C2C_PREFIX = "c2c_";
    public static final String CONVERSATION_GROUP_PREFIX = "group_";

    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_NOT_FOUND = 6004;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private static final V2TIMOfflinePushManager offlinePushManager = new V2TIMOfflinePushManager();

    /** owner user id -> conversation id -> conversation (kept in the order of its last change). */
    static final Map<String, Map<String, V2TIMConversation>> conversations = new LinkedHashMap<>();
    /** owner user id -> conversation id -> messages, oldest first. */
    static final Map<String, Map<String, List<V2TIMMessage>>> messages = new LinkedHashMap<>();
    /** group id -> user ids that took part in it. */
    static final Map<String, List<String>> groupMembers = new LinkedHashMap<>();

    /** user id -> profile, from setSelfInfo of each user who logged in. */
    static final Map<String, V2TIMUserFullInfo> profiles = new LinkedHashMap<>();

    static final List<V2TIMAdvancedMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    static final List<V2TIMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();

    private static String loginUser;
    private static long msgSeq;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return conversationManager;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return offlinePushManager;
    }

    /** There is no server to check the signature against: any non-empty pair signs in. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            if (callback != null) callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
            return;
        }
        synchronized (V2TIMManager.class) {
            loginUser = userID;
        }
        if (callback != null) callback.onSuccess();
        syncFromServer(userID);
    }

    /**
     * As the IM server does once a user logs in: the user's messages the server holds ("ac_" + uid: the stand-in's
     * data set) that the mailbox lacks land there, then the conversation listeners hear that the sync finished.
     */
    private static void syncFromServer(String userID) {
        standin.server.StandInData data = standin.server.StandInData.get();
        for (Map<String, Object> m : data.messagesOf(userID.replaceFirst("^ac_", ""))) {
            String from = "ac_" + m.get("uid");
            boolean incoming = !from.equals(userID);
            String convID = c2cID(incoming ? from : "ac_" + m.get("touid"));
            synchronized (V2TIMManager.class) {
                String id = "pm" + m.get("id");
                if (messageList(userID, convID).stream().anyMatch(x -> id.equals(x.msgID))) continue;
                V2TIMMessage msg = messageManager.createTextMessage(String.valueOf(m.get("content")));
                msg.msgID = id;
                msg.sender = from;
                msg.userID = convID.substring(CONVERSATION_C2C_PREFIX.length());
                msg.self = msg.read = !incoming;
                msg.timestamp = ((Number) m.get("dateline")).longValue();
                msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
                Map<String, Object> u = data.user(String.valueOf(m.get("uid")));
                if (u != null) {
                    msg.nickName = String.valueOf(u.get("nickname"));
                    msg.faceUrl = String.valueOf(u.get("face"));
                }
                store(userID, convID, msg, incoming);
            }
        }
        // the SDK calls its listeners on the main thread
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            for (V2TIMConversationListener l : conversationListeners) l.onSyncServerFinish();
        });
    }

    public void logout(V2TIMCallback callback) {
        synchronized (V2TIMManager.class) {
            loginUser = null;
        }
        if (callback != null) callback.onSuccess();
    }

    /** Sets the nickname and face of the logged-in user; later messages carry them. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        String me = currentUser();
        if (me == null) {
            if (callback != null) callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (V2TIMManager.class) {
            V2TIMUserFullInfo p = profiles.computeIfAbsent(me, k -> new V2TIMUserFullInfo());
            p.userID = me;
            if (info.nickName != null) p.nickName = info.nickName;
            if (info.faceUrl != null) p.faceUrl = info.faceUrl;
        }
        if (callback != null) callback.onSuccess();
    }

    /** The profiles known of the given users; users never seen are left out. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> out = new ArrayList<>();
        synchronized (V2TIMManager.class) {
            if (userIDList != null) {
                for (String id : userIDList) {
                    V2TIMUserFullInfo p = profiles.get(id);
                    if (p != null) out.add(p);
                }
            }
        }
        if (callback != null) callback.onSuccess(out);
    }

    /** The group's members (see members), with what is known of their profiles. */
    public void getGroupMemberList(String groupID, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> out = new ArrayList<>();
        synchronized (V2TIMManager.class) {
            for (String id : members(groupID, null)) {
                V2TIMUserFullInfo p = profiles.get(id);
                if (p == null) {
                    p = new V2TIMUserFullInfo();
                    p.userID = id;
                    // one who never set an IM profile: the name and face the app's server keeps ("ac_" + uid)
                    Map<String, Object> u = standin.server.StandInData.get().user(id.replaceFirst("^ac_", ""));
                    if (u != null) {
                        p.nickName = String.valueOf(u.get("nickname"));
                        p.faceUrl = String.valueOf(u.get("face"));
                    }
                }
                out.add(p);
            }
        }
        if (callback != null) callback.onSuccess(out);
    }

    /**
     * The group's members: a family's group is the family's members as the app's server keeps them ("ac_" + uid);
     * another group, the users who took part in it, sender (if any) now among them. Call with the class lock held.
     */
    static List<String> members(String groupID, String sender) {
        List<String> family = standin.server.StandInData.get().familyGroupMembers(groupID);
        if (family != null) {
            family.replaceAll(uid -> "ac_" + uid);
            return family;
        }
        List<String> members = groupMembers.computeIfAbsent(groupID, k -> new ArrayList<>());
        if (sender != null && !members.contains(sender)) members.add(sender);
        return members;
    }

    static synchronized V2TIMUserFullInfo profile(String userID) {
        return profiles.get(userID);
    }

    public String getLoginUser() {
        return loginUser;
    }

    static synchronized String currentUser() {
        return loginUser;
    }

    static synchronized String nextMsgID() {
        return System.currentTimeMillis() + "-" + (++msgSeq);
    }

    static String c2cID(String peer) {
        return CONVERSATION_C2C_PREFIX + peer;
    }

    static String groupConvID(String groupID) {
        return CONVERSATION_GROUP_PREFIX + groupID;
    }

    /** The conversation of owner with id, made if missing. Call with the class lock held. */
    static V2TIMConversation conversation(String owner, String convID) {
        Map<String, V2TIMConversation> map = conversations.computeIfAbsent(owner, k -> new LinkedHashMap<>());
        V2TIMConversation c = map.get(convID);
        if (c == null) {
            c = new V2TIMConversation();
            c.conversationID = convID;
            if (convID.startsWith(CONVERSATION_GROUP_PREFIX)) {
                c.type = V2TIMConversation.V2TIM_GROUP;
                c.groupID = convID.substring(CONVERSATION_GROUP_PREFIX.length());
            } else {
                c.type = V2TIMConversation.V2TIM_C2C;
                c.userID = convID.startsWith(CONVERSATION_C2C_PREFIX)
                        ? convID.substring(CONVERSATION_C2C_PREFIX.length()) : convID;
            }
            map.put(convID, c);
        }
        return c;
    }

    static List<V2TIMMessage> messageList(String owner, String convID) {
        return messages.computeIfAbsent(owner, k -> new LinkedHashMap<>())
                .computeIfAbsent(convID, k -> new ArrayList<>());
    }

    /**
     * Puts msg into owner's conversation convID; an incoming message counts as unread. Returns the
     * conversation. Call with the class lock held.
     */
    static V2TIMConversation store(String owner, String convID, V2TIMMessage msg, boolean incoming) {
        messageList(owner, convID).add(msg);
        Map<String, V2TIMConversation> map = conversations.computeIfAbsent(owner, k -> new LinkedHashMap<>());
        V2TIMConversation c = conversation(owner, convID);
        // move to the end: the most recent change last
        map.remove(convID);
        map.put(convID, c);
        if (!msg.excludedFromLastMessage) {
            c.lastMessage = msg;
        }
        if (incoming && !msg.excludedFromUnreadCount) {
            c.unreadCount++;
        }
        if (incoming && msg.nickName != null && c.type == V2TIMConversation.V2TIM_C2C) {
            c.showName = msg.nickName;
            c.faceUrl = msg.faceUrl;
        }
        return c;
    }

    static long totalUnread(String owner) {
        long n = 0;
        Map<String, V2TIMConversation> map = conversations.get(owner);
        if (map != null) {
            for (V2TIMConversation c : map.values()) n += c.unreadCount;
        }
        return n;
    }

    /** Tells the listeners that conversation c of the logged-in user changed. */
    static void notifyConversation(V2TIMConversation c, boolean isNew) {
        List<V2TIMConversation> list = new ArrayList<>();
        list.add(c);
        long unread;
        synchronized (V2TIMManager.class) {
            unread = totalUnread(loginUser);
        }
        for (V2TIMConversationListener l : conversationListeners) {
            if (isNew) {
                l.onNewConversation(list);
            } else {
                l.onConversationChanged(list);
            }
            l.onTotalUnreadMessageCountChanged(unread);
        }
    }

    static void notifyReceived(V2TIMMessage msg) {
        for (V2TIMAdvancedMsgListener l : msgListeners) {
            l.onRecvNewMessage(msg);
        }
    }
}
