/*
 * Carries a single headphone flag, fixed at construction and read through isHeadPhone.
 */
package cn.symetix.gallavia.room.event;

public class HeadPhoneEvent {

    private boolean isHeadPhone;

    public HeadPhoneEvent(boolean isHead) {
        this.isHeadPhone = isHead;
    }

    public boolean isHeadPhone() {
        return this.isHeadPhone;
    }

}
