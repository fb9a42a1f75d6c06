package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.RoomVersionMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "room version" room socket message, read as RoomVersionMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BaseRoomVersionMessageProcess extends LiveMessageProcessV2<RoomVersionMessage> {

}
