/*
 * Binds LiveMessageProcessV2 to RoomRankMsg and adds no members, so all behavior is inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.RoomRankMsg;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseRoomRankProcess extends LiveMessageProcessV2<RoomRankMsg> {

}
