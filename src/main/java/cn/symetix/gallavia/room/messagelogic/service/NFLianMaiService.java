/*
 * Tracks whether the secondary mic is muted, using multi-silent server pushes for the current
 * room, and exposes the result through `secMicBeMuting`.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import android.text.TextUtils;

import cn.symetix.gallavia.interfaces.IModeCommomNeedFun;
import cn.symetix.gallavia.room.message.LianMaiMuteMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

import com.garretra.kshare.requestobjs.Room;

import java.util.HashMap;

public class NFLianMaiService extends BaseService {

    private IModeCommomNeedFun mNeedFun;

    /**
     * Holds the `silent` value of the last accepted mute message, and is false before any arrives.
     */
    private boolean secSilent;

    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
        {
            put(MessageKey.Message_MultiSilent, new LianMaiMuteProcessor());
        }
    };

    public NFLianMaiService(IModeCommomNeedFun mNeedFun) {
        this.mNeedFun = mNeedFun;
    }

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }

    public boolean secMicBeMuting() {
        return secSilent;
    }

    private class LianMaiMuteProcessor extends LiveMessageProcessV2<LianMaiMuteMessage> {
        private void handle(LianMaiMuteMessage msg) {
            if (msg == null) {
                return;
            }

            Room room = getRoom();
            // Drops the message when there is no room or the room ids differ. The numeric `mRid`
            // is turned into a string for the comparison, so 1234 matches rid "1234".
            if (room == null || !TextUtils.equals(room.rid, msg.mRid + ""))
                return;

            secSilent = msg.silent;
        }

        @Override
        public void onServerMsg(LianMaiMuteMessage msg) {
            super.onServerMsg(msg);
            handle(msg);
        }
    }

    public Room getRoom() {
        return mNeedFun.getRoom();
    }
}
