/*
 * Binds LiveMessageProcessV2 to ReconnectMessage and adds no members, so all behavior is
 * inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.ReconnectMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseReconnectProcess extends LiveMessageProcessV2<ReconnectMessage> {

}
