package cn.symetix.gallavia.room.message.socket.norfull;

import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "pk invite" room socket message, read as McPkMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BasePkInviteMessage extends LiveMessageProcessV2<McPkMessage> {

}
