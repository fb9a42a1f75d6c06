/*
 * Binds LiveMessageProcessV2 to ActionMessage and adds no members, so all behavior is inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.ActionMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseFollowUserProcess extends LiveMessageProcessV2<ActionMessage> {

}
