/*
 * Handles socket-level room events for a room service bound to a LiveMessageController.
 * bindService and unBindService pair the base class's binding with EventBus registration, so this
 * object receives SocketMessageErrorEvent on the main thread only while it is bound. getSubscriber
 * exposes a map from message keys to processors; its only entry routes Message_RoomUpdate to
 * RoomUpdateMessage.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import cn.symetix.gallavia.room.AaRoomState;
import cn.symetix.gallavia.room.event.SocketMessageErrorEvent;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

import com.garretra.kshare.utils.ULog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomGameService extends BaseService {
    private String TAG = RoomGameService.class.getSimpleName();
    /**
     * The instance initializer block fills the map at construction, so each service instance gets
     * its own map and processor.
     */
    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
        {
            put(MessageKey.Message_RoomUpdate, new RoomUpdateMessage());
        }
    };

    /**
     * Room state passed in through the constructor and held for the lifetime of the service.
     */
    private AaRoomState aaRoomState;

    public RoomGameService(AaRoomState r) {
        super();
        this.aaRoomState = r;
    }

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }

    @Override
    public void bindService(LiveMessageController messageController) {
        super.bindService(messageController);
        // Registration comes after the base bind and is matched by unregister in unBindService;
        // registering the same object twice makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unBindService(LiveMessageController messageController) {
        super.unBindService(messageController);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketMessageErrorEvent(SocketMessageErrorEvent event) {
        // An event with no message has nothing to inspect, so it is dropped early.
        if (event.message == null) {
            return;
        }
        SocketMessage message = event.message;
        if (message != null && message.mError != null) {
            // Only error codes 100404 and 100405 produce a log line; every other code, and a
            // message with no error, is ignored.
            switch (message.mError.getError()) {
                case 100404:
                case 100405:
                    ULog.d(TAG, "Socket error, stopping game service");
                    break;
                default:
                    break;
            }
        }
    }

    private class RoomUpdateMessage extends LiveMessageProcessV2<SimpleMessage> {
        @Override
        public void onCommonProcess(SimpleMessage msg) {

        }
    }
}
