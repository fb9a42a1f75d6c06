package cn.symetix.gallavia.room.message.socket.agora;

import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "xconfirm mic" room socket message, read as LiveMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BaseXConfirmMicProcess extends LiveMessageProcessV2<LiveMessage> {

}
