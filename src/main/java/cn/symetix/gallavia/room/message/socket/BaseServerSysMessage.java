package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "server sys" room socket message, read as SimpleMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BaseServerSysMessage extends LiveMessageProcessV2<SimpleMessage> {

}
