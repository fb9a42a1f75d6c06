/*
 * Binds LiveMessageProcessV2 to ClearTouristMessage and adds no members, so all behavior is
 * inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.ClearTouristMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseClearTouristProcess extends LiveMessageProcessV2<ClearTouristMessage> {

}
