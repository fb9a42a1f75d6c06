/*
 * Binds LiveMessageProcessV2 to RefreshRoomActivityMessage and adds no members, so all behavior is
 * inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.RefreshRoomActivityMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseRefreshRoomActivityProcess extends LiveMessageProcessV2<RefreshRoomActivityMessage> {

}
