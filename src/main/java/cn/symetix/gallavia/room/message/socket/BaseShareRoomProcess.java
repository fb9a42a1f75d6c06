package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "share room" room socket message, read as LiveMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BaseShareRoomProcess extends LiveMessageProcessV2<LiveMessage> {

}
