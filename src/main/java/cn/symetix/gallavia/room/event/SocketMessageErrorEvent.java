package cn.symetix.gallavia.room.event;

import cn.symetix.gallavia.room.message.SocketMessage;

/**
 * Posted by LiveMessageController when the room socket reports an error (the message carries
 * the error code and text in mError).
 */
public class SocketMessageErrorEvent {
    public SocketMessage message;

    public SocketMessageErrorEvent(SocketMessage message) {
        this.message = message;
    }
}
