/*
 * Binds LiveMessageProcessV2 to RedBagMessage and adds no members, so all behavior is inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.RedBagMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseRedBagMessageProcess extends LiveMessageProcessV2<RedBagMessage> {

}
