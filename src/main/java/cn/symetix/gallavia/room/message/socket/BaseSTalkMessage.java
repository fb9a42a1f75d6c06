package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

/**
 * Handler base for the "stalk" room socket message, read as ChatMessage; the subclasses and the
 * businesses override the flags they handle.
 */
public class BaseSTalkMessage extends LiveMessageProcessV2<ChatMessage> {

}
