// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, not served on Maven Central): an in-process message store.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Makes, sends, stores and reads messages of the in-process store (see V2TIMManager). */
public class V2TIMMessageManager {

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !V2TIMManager.msgListeners.contains(listener)) {
            V2TIMManager.msgListeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        V2TIMManager.msgListeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        msg.textElem = new V2TIMTextElem();
        msg.textElem.setText(text);
        return msg;
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
        msg.imageElem = new V2TIMImageElem();
        msg.imageElem.path = imagePath;
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(imagePath, o);
        msg.imageElem.width = Math.max(o.outWidth, 0);
        msg.imageElem.height = Math.max(o.outHeight, 0);
        return msg;
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_SOUND;
        msg.soundElem = new V2TIMSoundElem();
        msg.soundElem.path = soundPath;
        msg.soundElem.duration = duration;
        msg.soundElem.uuid = V2TIMManager.nextMsgID();
        return msg;
    }

    /** A new message with the same content as message, to be sent elsewhere. */
    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        V2TIMMessage copy = message.copy();
        copy.msgID = null;
        copy.sender = null;
        copy.userID = null;
        copy.groupID = null;
        copy.status = V2TIMMessage.V2TIM_MSG_STATUS_SENDING;
        return copy;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return createCustomMessage(data, null, null);
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
        msg.customElem = new V2TIMCustomElem();
        msg.customElem.setData(data);
        msg.customElem.setDescription(description);
        msg.customElem.setExtension(extension);
        return msg;
    }

    /**
     * Sends msg to one user (receiver) or a group (groupID): it lands in the sender's conversation and
     * in each receiver's, which counts it unread. Returns the message id.
     */
    public String sendMessage(V2TIMMessage msg, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        // This stub ignores priority, onlineUserOnly and offlinePushInfo: every message is stored
        // for all receivers and counted unread, whereas the SDK with onlineUserOnly set delivers
        // only to users who are online and keeps no copy.
        return send(V2TIMManager.currentUser(), msg, receiver, groupID, callback);
    }

    /**
     * Sends msg as the user sender, as that user's own device would (the stand-in's way for a run
     * to play another user): it lands like any sent message, and when it is addressed to the
     * logged-in user, or to a group the logged-in user is in, the listeners here receive it.
     */
    public static String sendAs(String sender, V2TIMMessage msg, String receiver, String groupID) {
        return send(sender, msg, receiver, groupID, null);
    }

    private static String send(String me, V2TIMMessage msg, String receiver, String groupID,
                               V2TIMSendCallback<V2TIMMessage> callback) {
        if (me == null) {
            msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        boolean toGroup = groupID != null && !groupID.isEmpty();
        if (msg == null || (!toGroup && (receiver == null || receiver.isEmpty()))) {
            if (msg != null) msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            if (callback != null) callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no receiver");
            return null;
        }
        msg.msgID = V2TIMManager.nextMsgID();
        msg.sender = me;
        V2TIMUserFullInfo profile = V2TIMManager.profile(me);
        if (profile != null) {
            msg.nickName = profile.nickName;
            msg.faceUrl = profile.faceUrl;
        }
        msg.self = true;
        msg.read = true;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        V2TIMConversation mine;
        boolean mineIsNew;
        String loggedIn = V2TIMManager.currentUser();
        V2TIMMessage heard = null; // the copy that reaches the logged-in user, if another sent it
        V2TIMConversation heardConv = null;
        boolean heardIsNew = false;
        synchronized (V2TIMManager.class) {
            if (toGroup) {
                msg.groupID = groupID;
                String convID = V2TIMManager.groupConvID(groupID);
                List<String> members = V2TIMManager.members(groupID, me);
                mineIsNew = !hasConversation(me, convID);
                mine = V2TIMManager.store(me, convID, msg, false);
                for (String member : members) {
                    if (!member.equals(me)) {
                        V2TIMMessage copy = incomingCopy(msg);
                        boolean isNew = !hasConversation(member, convID);
                        V2TIMConversation c = V2TIMManager.store(member, convID, copy, true);
                        if (member.equals(loggedIn)) {
                            heard = copy;
                            heardConv = c;
                            heardIsNew = isNew;
                        }
                    }
                }
            } else {
                msg.userID = receiver;
                String convID = V2TIMManager.c2cID(receiver);
                mineIsNew = !hasConversation(me, convID);
                mine = V2TIMManager.store(me, convID, msg, false);
                if (!receiver.equals(me)) {
                    V2TIMMessage copy = incomingCopy(msg);
                    copy.userID = me;
                    heardIsNew = !hasConversation(receiver, V2TIMManager.c2cID(me));
                    V2TIMConversation c = V2TIMManager.store(receiver, V2TIMManager.c2cID(me), copy, true);
                    if (receiver.equals(loggedIn)) {
                        heard = copy;
                        heardConv = c;
                    }
                }
            }
        }
        if (toGroup && msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) // the app's server hears a group's texts (a red bag's words)
            standin.server.StandInData.get().saidInGroup(groupID, me.replaceFirst("^ac_", ""), msg.textElem.getText());
        // The callback runs synchronously on the caller's thread before sendMessage returns, with
        // a single onProgress(100), whereas the SDK reports progress and success later, once the
        // server answers.
        if (callback != null) {
            callback.onProgress(100);
            callback.onSuccess(msg);
        }
        if (me.equals(loggedIn)) {
            V2TIMManager.notifyConversation(mine, mineIsNew);
        }
        if (!toGroup && receiver.equals(me) && me.equals(loggedIn)) {
            // addressed to the logged-in user: its listeners receive it
            V2TIMManager.notifyReceived(msg);
        }
        if (heard != null) {
            V2TIMManager.notifyConversation(heardConv, heardIsNew);
            V2TIMManager.notifyReceived(heard);
        }
        return msg.msgID;
    }

    private static V2TIMMessage incomingCopy(V2TIMMessage msg) {
        V2TIMMessage copy = msg.copy();
        copy.self = false;
        copy.read = false;
        return copy;
    }

    private static boolean hasConversation(String owner, String convID) {
        Map<String, V2TIMConversation> map = V2TIMManager.conversations.get(owner);
        return map != null && map.containsKey(convID);
    }

    /** Stores msg in the logged-in user's conversation with userID, as sent by sender; it sends nothing. */
    public String insertC2CMessageToLocalStorage(V2TIMMessage msg, String userID, String sender,
                                                 V2TIMValueCallback<V2TIMMessage> callback) {
        String me = V2TIMManager.currentUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        if (msg == null || userID == null || userID.isEmpty()) {
            if (callback != null) callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no user");
            return null;
        }
        // the peer is whichever of the two is not the logged-in user
        String peer = me.equals(userID) && sender != null ? sender : userID;
        msg.userID = peer;
        return insert(msg, me, V2TIMManager.c2cID(peer), sender, callback);
    }

    public String insertGroupMessageToLocalStorage(V2TIMMessage msg, String groupID, String sender,
                                                   V2TIMValueCallback<V2TIMMessage> callback) {
        String me = V2TIMManager.currentUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        if (msg == null || groupID == null || groupID.isEmpty()) {
            if (callback != null) callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no group");
            return null;
        }
        msg.groupID = groupID;
        return insert(msg, me, V2TIMManager.groupConvID(groupID), sender, callback);
    }

    private String insert(V2TIMMessage msg, String me, String convID, String sender,
                          V2TIMValueCallback<V2TIMMessage> callback) {
        msg.msgID = V2TIMManager.nextMsgID();
        msg.sender = sender;
        msg.self = me.equals(sender);
        msg.read = true;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_IMPORTED;
        V2TIMConversation c;
        boolean isNew;
        synchronized (V2TIMManager.class) {
            isNew = !hasConversation(me, convID);
            c = V2TIMManager.store(me, convID, msg, false);
        }
        if (callback != null) callback.onSuccess(msg);
        V2TIMManager.notifyConversation(c, isNew);
        return msg.msgID;
    }

    /** Up to count messages of the conversation older than lastMsg (all if null), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(V2TIMManager.c2cID(userID), count, lastMsg, callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                           V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(V2TIMManager.groupConvID(groupID), count, lastMsg, callback);
    }

    private void history(String convID, int count, V2TIMMessage lastMsg,
                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String me = V2TIMManager.currentUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMMessage> out = new ArrayList<>();
        synchronized (V2TIMManager.class) {
            List<V2TIMMessage> all = V2TIMManager.messageList(me, convID);
            int end = all.size();
            if (lastMsg != null) {
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).msgID != null && all.get(i).msgID.equals(lastMsg.msgID)) {
                        end = i;
                        break;
                    }
                }
            }
            for (int i = end - 1; i >= 0 && out.size() < count; i--) {
                if (all.get(i).status != V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED) out.add(all.get(i));
            }
        }
        if (callback != null) callback.onSuccess(out);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        markRead(V2TIMManager.c2cID(userID), callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        markRead(V2TIMManager.groupConvID(groupID), callback);
    }

    /**
     * This stub only clears this user's unread count and read flags; unlike the SDK, no read
     * receipt reaches the sender, so the sender's copies never become peer-read.
     */
    private void markRead(String convID, V2TIMCallback callback) {
        String me = V2TIMManager.currentUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        V2TIMConversation c;
        synchronized (V2TIMManager.class) {
            c = V2TIMManager.conversation(me, convID);
            c.unreadCount = 0;
            for (V2TIMMessage m : V2TIMManager.messageList(me, convID)) m.read = true;
        }
        if (callback != null) callback.onSuccess();
        V2TIMManager.notifyConversation(c, false);
    }

    /** Marks msg revoked in every mailbox that holds it. */
    public void revokeMessage(V2TIMMessage msg, V2TIMCallback callback) {
        if (msg == null || msg.msgID == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no message");
            return;
        }
        synchronized (V2TIMManager.class) {
            for (Map<String, List<V2TIMMessage>> box : V2TIMManager.messages.values()) {
                for (List<V2TIMMessage> list : box.values()) {
                    for (V2TIMMessage m : list) {
                        if (msg.msgID.equals(m.msgID)) m.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
                    }
                }
            }
        }
        msg.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
        if (callback != null) callback.onSuccess();
        for (V2TIMAdvancedMsgListener l : V2TIMManager.msgListeners) l.onRecvMessageRevoked(msg.msgID);
    }

    /** Deletes the messages from the logged-in user's mailbox. */
    public void deleteMessages(List<V2TIMMessage> msgs, V2TIMCallback callback) {
        String me = V2TIMManager.currentUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (V2TIMManager.class) {
            Map<String, List<V2TIMMessage>> box = V2TIMManager.messages.get(me);
            if (box != null && msgs != null) {
                for (V2TIMMessage d : msgs) {
                    for (List<V2TIMMessage> list : box.values()) {
                        list.removeIf(m -> m.msgID != null && m.msgID.equals(d.msgID));
                    }
                    d.status = V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED;
                }
            }
        }
        if (callback != null) callback.onSuccess();
    }

    /** Writes the custom data and cloud data of msg into every stored copy. */
    public void modifyMessage(V2TIMMessage msg, V2TIMCompleteCallback<V2TIMMessage> callback) {
        if (msg == null || msg.msgID == null) {
            if (callback != null) callback.onComplete(V2TIMManager.ERR_INVALID_PARAMETERS, "no message", msg);
            return;
        }
        boolean found = false;
        synchronized (V2TIMManager.class) {
            for (Map<String, List<V2TIMMessage>> box : V2TIMManager.messages.values()) {
                for (List<V2TIMMessage> list : box.values()) {
                    for (V2TIMMessage m : list) {
                        if (msg.msgID.equals(m.msgID)) {
                            m.customElem = msg.customElem;
                            m.textElem = msg.textElem;
                            m.cloudCustomData = msg.cloudCustomData;
                            found = true;
                        }
                    }
                }
            }
        }
        if (callback != null) {
            callback.onComplete(found ? 0 : V2TIMManager.ERR_NOT_FOUND, found ? "" : "message not found", msg);
        }
        if (found) {
            for (V2TIMAdvancedMsgListener l : V2TIMManager.msgListeners) l.onRecvMessageModified(msg);
        }
    }

}
