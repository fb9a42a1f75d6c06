/*
 * Binds LiveMessageProcessV2 to SimpleMessage and adds no members, so all behavior is inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseRoomModMessage extends LiveMessageProcessV2<SimpleMessage> {

}
