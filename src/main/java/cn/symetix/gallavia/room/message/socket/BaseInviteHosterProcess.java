/*
 * Binds LiveMessageProcessV2 to InviteHosterMsg and adds no members, so all behavior is inherited.
 */
package cn.symetix.gallavia.room.message.socket;

import cn.symetix.gallavia.room.message.InviteHosterMsg;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

public class BaseInviteHosterProcess extends LiveMessageProcessV2<InviteHosterMsg> {

}
