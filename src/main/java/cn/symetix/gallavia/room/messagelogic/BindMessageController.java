/*
 * Lets a business class expose a map from message key to handler, and registers or removes every
 * entry of that map with a LiveMessageController in one call.
 */
package cn.symetix.gallavia.room.messagelogic;

import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

import java.util.HashMap;
import java.util.Map;

public abstract class BindMessageController {

    public void subScribeMessage(LiveMessageController controller){
        for(Map.Entry<MessageKey,LiveMessageProcessV2> entry: getSubscriber().entrySet()){
            controller.registerMessageProcess(entry.getKey(),entry.getValue());
        }
    }

    public void unSubScribeMessage(LiveMessageController controller){
        for(Map.Entry<MessageKey,LiveMessageProcessV2> entry: getSubscriber().entrySet()){
            controller.unregisterMessageProcess(entry.getKey(),entry.getValue());
        }
    }

    /**
     * Both subscribe methods walk whatever this returns at call time. Unregistering only matches
     * registration when the same key and handler pairs come back both times.
     */
    public abstract  HashMap<MessageKey,LiveMessageProcessV2> getSubscriber();
}
