/*
 * Keeps messages carried over from the previous room so the new room can show them again. The
 * constructor copies the given public and private lists, skipping a null argument. reSet empties
 * every list. No message keys are subscribed, since getSubscriber returns null.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.messagelogic.BindMessageController;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用来处理需要前一个房间保存下来的数据
 */

public class SavedMessageBusiness extends BindMessageController {
    private final static String TAG = SavedMessageBusiness.class.getSimpleName();

    /**
     * The list fields below are initialised before this body runs, so addAll never meets a null
     * list.
     */
    public SavedMessageBusiness(List<BaseMessage> publicMessages, List<BaseMessage> privateMessages) {
        if (publicMessages != null){
            this.oldPublicMsgList.addAll(publicMessages);
        }
        if (privateMessages != null){
            this.oldPrivateMsgList.addAll(privateMessages);
        }
    }

    /**
     * Nothing in this class adds to these two lists, so they start empty.
     */
    protected ArrayList<LiveMessage> publicMsgList = new ArrayList<LiveMessage>();
    protected ArrayList<LiveMessage> privateMsgList = new ArrayList<LiveMessage>();

    protected List<BaseMessage> oldPublicMsgList = new ArrayList<BaseMessage>();
    protected List<BaseMessage> oldPrivateMsgList = new ArrayList<BaseMessage>();

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return null;
    }

    public ArrayList<LiveMessage> getPublicMsgList() {
        ULog.d(TAG, "publicMsgList size :" + publicMsgList.size());
        return publicMsgList;
    }

    /**
     * Returns the list itself, not a copy, so changes the caller makes are seen here.
     */
    public List<BaseMessage> getOldPublicMsgList() {
        ULog.d(TAG, "getOldPublicMsgList size :" + oldPublicMsgList.size());
        return oldPublicMsgList;
    }

    public void reSet() {
        oldPublicMsgList.clear();
        oldPrivateMsgList.clear();
        publicMsgList .clear();
        privateMsgList.clear();
    }
}
