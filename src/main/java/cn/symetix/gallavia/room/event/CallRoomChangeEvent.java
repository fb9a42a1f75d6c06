/*
 * Bundles a room id and a GuangChang.Item named needOpenGame into public fields set by the
 * constructor.
 */
package cn.symetix.gallavia.room.event;

import com.garretra.kshare.requestobjs.GuangChang;

public class CallRoomChangeEvent {
    public String rid;
    public GuangChang.Item needOpenGame;

    public CallRoomChangeEvent(String rid, GuangChang.Item needOpenGame) {
        this.rid = rid;
        this.needOpenGame = needOpenGame;
    }
}
