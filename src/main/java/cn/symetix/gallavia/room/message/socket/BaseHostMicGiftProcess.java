/*
 * Binds LiveMessageProcessV2 to LiveMessage and adds no members, so all behavior is inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseHostMicGiftProcess extends LiveMessageProcessV2<LiveMessage> {

}
