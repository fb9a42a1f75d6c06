/*
 * Builds the Agora connection details when a room join is acknowledged. Its only handler creates a
 * fresh AgoraInfo for each acknowledgement and fills in the room id and a user id. getAgoraInfo
 * returns null until the first acknowledgement arrives.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import android.text.TextUtils;

import cn.symetix.gallavia.interfaces.IAgoraMessageServiceNeedFun;
import cn.symetix.gallavia.room.agora.bean.AgoraInfo;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

import com.garretra.kshare.requestobjs.Room;

import java.util.HashMap;

public class AgoraMessageService extends BaseService {

    private IAgoraMessageServiceNeedFun mNeedFun;
    private AgoraInfo mAgoraInfo;

    public AgoraMessageService(IAgoraMessageServiceNeedFun needFun) {
        this.mNeedFun = needFun;
    }

    public AgoraInfo getAgoraInfo() {
        return mAgoraInfo;
    }


    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
        {
            put(MessageKey.Message_Join, new JoinMessageProcess());
        }
    };

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }

    protected class JoinMessageProcess extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onAckMsg(SimpleMessage message) {
            // Each acknowledgement replaces the previous object rather than updating it.
            mAgoraInfo = new AgoraInfo();
            mAgoraInfo.rid = getRoom().rid;
            // mUniqueId takes precedence over mUid; if both are empty, uid is not assigned here.
            if (!TextUtils.isEmpty(message.mUniqueId)) {
                mAgoraInfo.uid = message.mUniqueId;
            } else if (!TextUtils.isEmpty(message.mUid)) {
                mAgoraInfo.uid = message.mUid;
            }
            // Called only after rid and uid are set, so it sees both values.
            mAgoraInfo.getAgoraInfo();
        }
    }

    private Room getRoom() {
        return mNeedFun.getRoom();
    }
}
