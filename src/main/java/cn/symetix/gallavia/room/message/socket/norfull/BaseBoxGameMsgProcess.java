package cn.symetix.gallavia.room.message.socket.norfull;

import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "box game" room socket message, read as LiveMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BaseBoxGameMsgProcess extends LiveMessageProcessV2<LiveMessage> {

}
