/*
 * Binds LiveMessageProcessV2 to GroupSendGiftMessage and adds no members, so all behavior is
 * inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.GroupSendGiftMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseGroupSendGiftProcess extends LiveMessageProcessV2<GroupSendGiftMessage> {

}
