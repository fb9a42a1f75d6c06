/*
 * Binds LiveMessageProcessV2 to GiftMessage and adds no members, so all behavior is inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseGiftMessageProcess extends LiveMessageProcessV2<GiftMessage> {

}
