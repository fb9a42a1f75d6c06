package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.ActionMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "trun room" room socket message, read as ActionMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BaseTrunRoomProcess extends LiveMessageProcessV2<ActionMessage> {

}
