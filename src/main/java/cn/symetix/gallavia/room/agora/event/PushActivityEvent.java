/*
 * Wraps one GuangChang.Item for delivery to a receiver.
 */
package cn.symetix.gallavia.room.agora.event;

import com.garretra.kshare.requestobjs.GuangChang;

public class PushActivityEvent {
    public GuangChang.Item item;
    public PushActivityEvent(GuangChang.Item item) {
        this.item = item;
    }
}
