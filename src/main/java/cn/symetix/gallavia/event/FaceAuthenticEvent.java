/*
 * Carries one GuangChang.Item, stored by reference and returned by getItem.
 */
package cn.symetix.gallavia.event;

import com.garretra.kshare.requestobjs.GuangChang;

public class FaceAuthenticEvent {

    private GuangChang.Item item;

    public FaceAuthenticEvent(GuangChang.Item item) {
        this.item = item;
    }

    public GuangChang.Item getItem() {
        return item;
    }
}
