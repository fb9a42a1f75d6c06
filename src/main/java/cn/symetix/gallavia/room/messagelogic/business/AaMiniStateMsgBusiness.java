/*
 * Watches for song-end server messages and, when the user who finished is the local Agora user,
 * calls changeSong on the room's live object controller. The AaRoomState given to the constructor
 * supplies both the AgoraMessageService used to find the local uid and that controller.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import cn.symetix.gallavia.room.AaRoomState;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.messagelogic.BindMessageController;
import cn.symetix.gallavia.room.messagelogic.service.AgoraMessageService;

import java.util.HashMap;

// 用来存储房间内的状态变化
public class AaMiniStateMsgBusiness extends BindMessageController {

    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {{
        // 歌曲结束消息
        put(MessageKey.Message_Song_End, new SongEndProcess());
    }};

    private AaRoomState mRoomState;

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }

    public AaMiniStateMsgBusiness(AaRoomState state) {
        mRoomState = state;
    }

    // 当前唱歌的人唱完
    private void songEnd(String uid) {
        // A null uid or another user's uid changes nothing; the comparison is case-sensitive.
        if (uid != null && uid.equals(AgoraMessageService().getAgoraInfo().uid)) {
            mRoomState.getAgoraLiveObjectController().changeSong();
        }
    }

    public AgoraMessageService AgoraMessageService() {
        // Fetched from mRoomState and cast on every call rather than cached.
        return (AgoraMessageService) mRoomState.getService(AgoraMessageService.class);
    }

    private class SongEndProcess extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onServerMsg(MicMessage message) {
            // A message without a user passes null, which songEnd ignores.
            songEnd(message.mUser == null ? null : message.mUser.mUid);
        }
    }
}
