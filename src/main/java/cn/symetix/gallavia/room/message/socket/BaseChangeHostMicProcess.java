/*
 * Binds LiveMessageProcessV2 to MicMessage and adds no members, so all behavior is inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseChangeHostMicProcess extends LiveMessageProcessV2<MicMessage> {

}
