/*
 * Tracks whether a HeJi session is running in the room and owns the AaHeJiPlaybusiness that plays
 * it. A session starts when a song-begin message carries a hjid other than empty or "0", or when a
 * join acknowledgement shows a micer with such a hjid. Starting always tears down the previous
 * business, so at most one exists. A session ends on a song-end message, unbinding, a play error
 * or either of two socket error codes. Playback calls are forwarded only while a business exists,
 * and UI changes go through AaRoomState.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.symetix.gallavia.room.AaRoomState;
import cn.symetix.gallavia.room.event.SocketMessageErrorEvent;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RoomVolumeMsg;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.messagelogic.business.AaHeJiPlaybusiness;

import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgoraHeJiPlayService extends BaseService {
    private String TAG = AgoraHeJiPlayService.class.getSimpleName();

    /**
     * Null whenever no session is active; every forwarding method checks it before use.
     */
    private AaHeJiPlaybusiness aaHeJiPlaybusiness;

    private AaRoomState aaRoomState;


    public AgoraHeJiPlayService(AaRoomState aaRoomState) {
        this.aaRoomState = aaRoomState;
    }

    public AaHeJiPlaybusiness getAaHeJiPlaybusiness() {
        return aaHeJiPlaybusiness;
    }

    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
        {
            put(MessageKey.Message_Join, new JoinMessageProcess());
            put(MessageKey.Message_Song_Begin, new SongBeginProcess());
            put(MessageKey.Message_Song_End, new SongEndProcess());
            put(MessageKey.Message_Sing_Ready, new SingReadyProcess());
            put(MessageKey.Message_Room_Data, new RoomDataProcess());
            put(MessageKey.Message_Room_Volume, new RoomBanZhouVolume());
        }
    };


    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }

    @Override
    public void bindService(LiveMessageController messageController) {
        super.bindService(messageController);
        EventBus.getDefault().register(this);
    }

    /**
     * After unregistering from EventBus, stopSong also unsubscribes the business from the
     * controller and releases it, so nothing keeps receiving messages after unbinding.
     */
    @Override
    public void unBindService(LiveMessageController messageController) {
        super.unBindService(messageController);
        EventBus.getDefault().unregister(this);
        stopSong();
    }

    /**
     * Runs on the main thread. Only errors 100404 and 100405 stop the song; other codes, and
     * events without a message, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketMessageErrorEvent(SocketMessageErrorEvent event) {
        if (event.message == null) {
            return;
        }
        SocketMessage socketMessage = event.message;
        if (socketMessage != null && socketMessage.mError != null) {
            switch (socketMessage.mError.getError()) {
                case 100404:
                case 100405:
                    stopSong();
                    break;
            }

        }
    }


    public void pauseAudio() {
        if (aaHeJiPlaybusiness != null) {
            aaHeJiPlaybusiness.pauseAudio();
        }
    }

    public void resumeAudio() {
        if (aaHeJiPlaybusiness != null) {
            aaHeJiPlaybusiness.resumeAudio();
        }
    }

    public void onSurfaceTextureUpdated(Bitmap bitmap) {
        if (aaHeJiPlaybusiness != null) {
            aaHeJiPlaybusiness.onSurfaceTextureUpdated(bitmap);
        }
    }


    public void onPlayError() {
        stopSong();
    }

    public void onResume() {
        if (aaHeJiPlaybusiness != null) {
            aaHeJiPlaybusiness.onResume();
        }
    }

    public void onPause() {
        if (aaHeJiPlaybusiness != null) {
            aaHeJiPlaybusiness.onPause();
        }
    }

    /**
     * The business is removed before AaRoomState is told playback ended; onHeJiPlayEnd is called
     * even when no session was active.
     */
    public void stopSong() {
        stopScribeHeJiMessage();
        onHeJiPlayEnd();
    }

    public void createHeJiVideoView() {
        aaRoomState.createHeJiVideoView();
    }

    public void createHeJiPhotoView() {
        aaRoomState.createHeJiPhotoView();
    }

    public void onHeJiPlayStar() {
        aaRoomState.onHeJiPlayStar();
    }

    public void onHeJiPlayEnd() {
        aaRoomState.onHeJiPlayEnd();
    }

    /**
     * Stopping first means a repeated start never leaves two businesses subscribed to the same
     * controller.
     */
    private void startScribeHeJiMessage() {
        stopScribeHeJiMessage();
        aaHeJiPlaybusiness = new AaHeJiPlaybusiness(this);
        aaHeJiPlaybusiness.subScribeMessage(aaRoomState.getMessageController());
    }

    /**
     * Unsubscribes before release so the released object gets no further messages, then nulls the
     * field so the forwarding methods skip it.
     */
    private void stopScribeHeJiMessage() {
        if (aaHeJiPlaybusiness != null) {
            aaHeJiPlaybusiness.unSubScribeMessage(aaRoomState.getMessageController());
            aaHeJiPlaybusiness.release();
            aaHeJiPlaybusiness = null;
        }
    }


    /**
     * Sends the volume only when the signed-in account is the one whose song is playing. With no
     * session, or with another singer, the value is only logged.
     */
    public void sendRoomVolume(int volume) {
        ULog.d(TAG, "volume:" + volume);
        if (aaHeJiPlaybusiness != null) {
            String uid = aaHeJiPlaybusiness.getSongIngUid();
            if (TextUtils.equals(uid, Session.getCurrentAccount().uid)) {
                aaRoomState.sendMessage(new RoomVolumeMsg(aaRoomState.getRoom(), volume));
            }
        }
    }

    /**
     * Passes volume changes broadcast to the room on to the active session.
     */
    private class RoomBanZhouVolume extends LiveMessageProcessV2<RoomVolumeMsg> {

        @Override
        public void onBroadcastMsg(RoomVolumeMsg message) {
            super.onBroadcastMsg(message);
            if (aaHeJiPlaybusiness != null) {
                aaHeJiPlaybusiness.onRoomVolumeChanged(message.getVolume());
            }
        }
    }


    private class RoomDataProcess extends LiveMessageProcessV2<SimpleMessage> {

        /**
         * Once room data is acknowledged, the active session binds its play view.
         */
        @Override
        public void onAckMsg(SimpleMessage message) {
            super.onAckMsg(message);
            if (aaHeJiPlaybusiness != null) {
                aaHeJiPlaybusiness.bindPlayView();
            }
        }
    }

    protected class SongBeginProcess extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onServerMsg(MicMessage message) {
            // An empty hjid and "0" are both treated as a song with no HeJi content.
            if (TextUtils.isEmpty(message.hjid) || TextUtils.equals("0", message.hjid)) {
                return;
            }
            startScribeHeJiMessage();
        }
    }


    protected class JoinMessageProcess extends LiveMessageProcessV2<SimpleMessage> {

        /**
         * Picks one micer with a non-empty hjid, checking the owner, then the guest, then the
         * first matching entry of alreadyUpMicUsers. The "0" test comes only afterwards. If the
         * owner's hjid is "0", the owner is chosen, no session starts and the guest is never
         * examined.
         */
        @Override
        public void onAckMsg(SimpleMessage message) {
            User user = null;
            if (message.retRoom.ownerMicer != null && !TextUtils.isEmpty(message.retRoom.ownerMicer.hjid)) {
                user = message.retRoom.ownerMicer;
            } else if (message.retRoom.guestMicer != null && !TextUtils.isEmpty(message.retRoom.guestMicer.hjid)) {
                user = message.retRoom.guestMicer;
            } else {
                //如果在上麦列表里面寻找
                if (message.retRoom.alreadyUpMicUsers != null) {
                    for (User user1 : message.retRoom.alreadyUpMicUsers) {
                        if (!TextUtils.isEmpty(user1.hjid)) {
                            user = user1;
                            break;
                        }

                    }
                }
            }

            if (user != null && !TextUtils.isEmpty(user.hjid) && !TextUtils.equals("0", user.hjid)) {
                startScribeHeJiMessage();
            }
            // A business may already exist from earlier even when this join did not start one.
            // playSong0 runs only when the chosen micer has an accompaniment, and it gets the
            // room's escaped value and the micer's volume.
            if (aaHeJiPlaybusiness != null) {
                if (message.retRoom != null && user != null && user.mBanzou != null) {
                    aaHeJiPlaybusiness.setSongIngUid(user.mUid);
                    aaHeJiPlaybusiness.playSong0(user.mBanzou.bzid, message.retRoom.escaped, user.volume);

                    ULog.d(TAG, "JoinMessageProcess volume:" + user.volume);
                }
            }
        }
    }


    private class SingReadyProcess extends LiveMessageProcessV2<MicMessage> {

        /**
         * Does nothing on acknowledgement; only the server message below reacts.
         */
        @Override
        public void onAckMsg(MicMessage message) {

        }

        @Override
        public void onServerMsg(MicMessage message) {
            // Tells AaRoomState playback has started only when the accompaniment id is present and
            // is not "0".
            if (message.mBanzou == null || TextUtils.isEmpty(message.mBanzou.bzid) || TextUtils.equals("0", message.mBanzou.bzid)) {
                return;
            }
            onHeJiPlayStar();
        }
    }

    private class SongEndProcess extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onServerMsg(MicMessage message) {
            stopSong();
        }
    }
}
