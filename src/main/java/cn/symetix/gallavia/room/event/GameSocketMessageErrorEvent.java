package cn.symetix.gallavia.room.event;

import cn.symetix.gallavia.room.message.SocketMessage;

/**
 * Posted by GameMessageController when the game socket reports an error.
 */
public class GameSocketMessageErrorEvent {
    public SocketMessage message;

    public GameSocketMessageErrorEvent(SocketMessage message) {
        this.message = message;
    }
}
