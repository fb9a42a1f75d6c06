/*
 * Binds LiveMessageProcessV2 to RoomUserInfoChangeMessage and adds no members, so all behavior is
 * inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.RoomUserInfoChangeMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseNotifyRoomUserInfo extends LiveMessageProcessV2<RoomUserInfoChangeMessage> {

}
