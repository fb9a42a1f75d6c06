/*
 * Carries a message-related notice keyed by an int type. Each constructor fills a different mix of
 * text, user id, Talk and private Message.
 */
package cn.symetix.gallavia.room.agora.event;

import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.room.message.ChatMessage;

public class MessageEvent {
    public static final int MESSAGE_CLICK_AVATAR = 4;

    public int type = -1;
    /**
     * Plain text, separate from privateMessage, which holds a Message object.
     */
    public String message;
    public String uid;
    public Talk talk;
    public Message privateMessage;
    /**
     * No constructor sets chatMessage, so it stays null unless assigned directly.
     */
    public ChatMessage chatMessage;

    public MessageEvent(int type) {
        this.type = type;
    }

    public MessageEvent(int type, Message message1) {
        this.type = type;
        this.privateMessage = message1;
    }


    /**
     * The only constructor that sets the text and the Talk together with a user id.
     */
    public MessageEvent(int types, String message, String uids, Talk talks) {
        type = types;
        this.message = message;
        this.uid = uids;
        this.talk = talks;
    }

    public MessageEvent(int types, String uids) {
        type = types;
        this.uid = uids;
    }

    /**
     * Sets both the private Message and the user id.
     */
    public MessageEvent(int type, Message message1, String uid) {
        this.type = type;
        this.privateMessage = message1;
        this.uid = uid;
    }
}
