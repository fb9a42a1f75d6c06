package cn.symetix.gallavia.room.message.socket.norfull;

import cn.symetix.gallavia.room.message.ClubMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "family" room socket message, read as ClubMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BaseFamilyMessage extends LiveMessageProcessV2<ClubMessage> {

}
