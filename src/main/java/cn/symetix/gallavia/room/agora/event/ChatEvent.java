/*
 * Carries a chat request whose int type says what to open or close; each constructor sets type
 * plus at most one payload (account, user, talk or chatInfo), leaving the rest null.
 */
package cn.symetix.gallavia.room.agora.event;

import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.requestobjs.Account;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

/**
 * 聊天类型的事件
 */
public class ChatEvent {
    /**
     * Codes 1, 3 and 4 are the only ones declared here.
     */
    public static final int CHAT_MESSAGE_CLOSE = 1; //关闭单聊界面

    public static final int CHAT_PRIVATE = 3; //聊天列表(单聊容器)
    public static final int CHAT_PRIVATE_USER = 4; //指定和用户单聊

    public int type = -1;
    public User user;
    public Account account;
    public boolean backList;
    public ChatInfo chatInfo;
    public Talk talk;

    /**
     * Leaves every payload null.
     */
    public ChatEvent(int type) {
        this.type = type;
    }
    public ChatEvent(int type, Account account) {
        this.type = type;
        this.account = account;
    }

    public ChatEvent(int type, User user) {
        this.type = type;
        this.user = user;
    }

    public ChatEvent(int type, Talk talk) {
        this.type = type;
        this.talk = talk;
    }

    public ChatEvent(int type, ChatInfo info) {
        this.type = type;
        this.chatInfo = info;
    }

    /**
     * Returns this so it can be chained onto a constructor, e.g. new ChatEvent(CHAT_PRIVATE_USER,
     * user).setShowBackList(true).
     */
    public ChatEvent setShowBackList(boolean showBackList) {
        backList = showBackList;
        return this;
    }
}
