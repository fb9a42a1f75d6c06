package cn.symetix.gallavia.room.message.socket.norfull;

import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "multi invite room" room socket message, read as MicMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BaseMultiInviteRoomMessage extends LiveMessageProcessV2<MicMessage> {

}
