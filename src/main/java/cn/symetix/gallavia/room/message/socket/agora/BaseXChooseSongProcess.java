package cn.symetix.gallavia.room.message.socket.agora;

import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "xchoose song" room socket message, read as MicMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BaseXChooseSongProcess extends LiveMessageProcessV2<MicMessage> {

}
