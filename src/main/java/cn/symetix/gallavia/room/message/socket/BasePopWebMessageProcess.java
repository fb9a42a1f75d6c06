/*
 * Binds LiveMessageProcessV2 to PopWebMessage and adds no members, so all behavior is inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.PopWebMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BasePopWebMessageProcess extends LiveMessageProcessV2<PopWebMessage> {

}
