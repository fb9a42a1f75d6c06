package cn.symetix.gallavia.room.message.socket.norfull;

import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "live game" room socket message, read as LiveGameMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BaseLiveGameProcess extends LiveMessageProcessV2<LiveGameMessage> {

}
