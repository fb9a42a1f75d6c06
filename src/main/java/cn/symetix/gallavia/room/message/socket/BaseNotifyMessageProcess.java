/*
 * Binds LiveMessageProcessV2 to NotifyMessage and adds no members, so all behavior is inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.NotifyMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseNotifyMessageProcess extends LiveMessageProcessV2<NotifyMessage> {

}
