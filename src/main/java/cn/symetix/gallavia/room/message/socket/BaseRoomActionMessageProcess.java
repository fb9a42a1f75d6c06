/*
 * Binds LiveMessageProcessV2 to RoomActionMessage and adds no members, so all behavior is
 * inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.RoomActionMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseRoomActionMessageProcess extends LiveMessageProcessV2<RoomActionMessage> {

}
