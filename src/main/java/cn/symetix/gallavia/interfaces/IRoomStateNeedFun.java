/*
 * Supplies the Room, a LiveMessageController, message sending and a mini-state flag.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.RoomGameManager;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;

import com.garretra.kshare.requestobjs.Room;

public interface IRoomStateNeedFun {
    public void sendMessage(LiveMessage message);
    Room getRoom();
    LiveMessageController getMessageController();
    /**
     * The default returns null, so an implementor that does not override it yields no
     * RoomGameManager for any game.
     */
    default RoomGameManager getPreLoadRoomManager(Room.RoomGame game) {
        return null;
    }
    boolean isMiniState();
}
