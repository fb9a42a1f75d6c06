/*
 * Registers a subclass's message handlers with a live message controller and removes them again.
 * Binding and unbinding delegate to two loops that walk the map returned by getSubscriber and pass
 * each key and processor pair to the controller. The subclass supplies only that map.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseService {
    public void bindService(LiveMessageController controller) {
        subScribeMessage(controller);
    }

    public void unBindService(LiveMessageController controller) {
        unSubScribeMessage(controller);
    }

    public void subScribeMessage(LiveMessageController controller) {
        for (Map.Entry<MessageKey, LiveMessageProcessV2> entry : getSubscriber().entrySet()) {
            controller.registerMessageProcess(entry.getKey(), entry.getValue());
        }
    }

    public void unSubScribeMessage(LiveMessageController controller) {
        for (Map.Entry<MessageKey, LiveMessageProcessV2> entry : getSubscriber().entrySet()) {
            controller.unregisterMessageProcess(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Called again by every subscribe and unsubscribe pass, so the pairs that get unregistered are
     * whatever this returns at that moment.
     */
    public abstract HashMap<MessageKey, LiveMessageProcessV2> getSubscriber();
}
