package cn.symetix.gallavia.room.message.socket.norfull;

import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "multi media" room socket message, read as SimpleMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BaseMultiMediaMessage extends LiveMessageProcessV2<SimpleMessage> {

}
