package cn.symetix.gallavia.room.agora.event;

import com.garretra.kshare.requestobjs.GuangChang;

/**
 * A server action to show in the open room: 0 mic fans list, 1 mic guild list, 2 a small tip,
 * 3 the banner, 4 the first-charge tip.
 */
public class GuideTipEvent {
    public int type;
    public GuangChang.Item item;

    public GuideTipEvent(int type, GuangChang.Item item) {
        this.type = type;
        this.item = item;
    }
}
