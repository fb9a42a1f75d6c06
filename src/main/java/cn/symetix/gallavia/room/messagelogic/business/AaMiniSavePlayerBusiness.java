/*
 * Keeps local audio in step with room events: a media broadcast from another user unmutes that
 * user's remote audio stream, and a host-mic change records who holds the host mic on the Room and
 * mutes or unmutes that user. Both handlers are registered in messageProcessMap and exposed
 * through getSubscriber. The room and the WorkerThread that drives the audio both come from the
 * IAgoraSavePlayerBusinessNeedFun given to the constructor.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import cn.symetix.gallavia.interfaces.IAgoraSavePlayerBusinessNeedFun;
import cn.symetix.gallavia.room.agora.base.WorkerThread;
import cn.symetix.gallavia.room.agora.utils.IntegerUtils;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.messagelogic.BindMessageController;

import com.garretra.kshare.requestobjs.Room;

import java.util.HashMap;

// 用来存储播放器相关
// 本地音视频功能
public class AaMiniSavePlayerBusiness extends BindMessageController {
    /**
     * Protected, so subclasses can read or change the handler set; only these two keys are handled
     * here.
     */
    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {{
        // 音视频流消息
        put(MessageKey.Message_Media, new MediaMessageProcess());
        // 主播麦位变化
        put(MessageKey.Message_Change_HostMic, new ChangeHostMicProcess());
    }};

    private IAgoraSavePlayerBusinessNeedFun mNeedFun;

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }

    public AaMiniSavePlayerBusiness(IAgoraSavePlayerBusinessNeedFun needFun) {
        mNeedFun = needFun;
    }

    // 拉远端音频流
    private void pullRemoteStream(String uid, String stream) {
        // 取消静音远端音频流
        worker().muteRemoteAudioStream(IntegerUtils.parseUnsignedInt(uid), false);
    }

    /**
     * If both users are set, the down user wins and the up user is ignored. Leaving the mic resets
     * the flag of the current hostMicer if there is one, mutes the down user's audio, then clears it.
     */
    public void upDownHostMic(MicMessage message) {
        if (message == null)
            return;
        // Uid strings are converted with IntegerUtils.parseUnsignedInt before reaching the worker.
        // The mute uses the down user's uid from the message, not the uid of the stored hostMicer.
        if (message.mDownUser != null) { // 主播麦位下麦
            if (getRoom().hostMicer != null)
                getRoom().hostMicer.isOnHostMic = false;
            worker().muteRemoteAudioStream(IntegerUtils.parseUnsignedInt(message.mDownUser.mUid), true);
            getRoom().hostMicer = null;
        } else if (message.mUpUser != null) { // 主播麦位上麦
            // The message's user object itself becomes hostMicer, with isOnHostMic set before its
            // audio is unmuted.
            getRoom().hostMicer = message.mUpUser;
            getRoom().hostMicer.isOnHostMic = true;
            worker().muteRemoteAudioStream(IntegerUtils.parseUnsignedInt(getRoom().hostMicer.mUid), false);
        }
    }

    public Room getRoom(){
        return mNeedFun.getRoom();
    }

    public WorkerThread worker(){
        return mNeedFun.worker();
    }

    // 音视频流广播
    private class MediaMessageProcess extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onBroadcastMsg(SimpleMessage message) {
            // The local user's own broadcast is skipped by comparing against the Agora uid; mUid
            // must be non-null.
            if (!message.mUid.equals(mNeedFun.getAgoraInfo().uid)) {
                // 拉取远端流
                pullRemoteStream(message.mUid, message.mMedia);
            }
        }
    }

    // 主播麦位上下麦
    protected class ChangeHostMicProcess extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onServerMsg(MicMessage message) {
            processOpenMic(message);
        }

        /**
         * Public, so a host-mic change can also be applied directly rather than only from a server
         * message.
         */
        public void processOpenMic(MicMessage message) {
            upDownHostMic(message);
        }
    }
}
