/*
 * Binds LiveMessageProcessV2 to FlyMessage and adds no members, so all behavior is inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.FlyMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseFlyMessageProcess extends LiveMessageProcessV2<FlyMessage> {

}
