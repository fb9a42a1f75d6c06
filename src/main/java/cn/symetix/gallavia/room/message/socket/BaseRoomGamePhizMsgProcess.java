/*
 * Binds LiveMessageProcessV2 to RoomGamePhizMessage and adds no members, so all behavior is
 * inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseRoomGamePhizMsgProcess extends LiveMessageProcessV2<RoomGamePhizMessage> {

}
