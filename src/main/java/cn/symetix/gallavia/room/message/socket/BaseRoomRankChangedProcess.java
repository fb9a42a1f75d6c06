/*
 * Binds LiveMessageProcessV2 to RoomRankChangemMsg and adds no members, so all behavior is
 * inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.RoomRankChangemMsg;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseRoomRankChangedProcess extends LiveMessageProcessV2<RoomRankChangemMsg> {

}
