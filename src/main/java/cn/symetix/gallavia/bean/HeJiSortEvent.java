/*
 * Adds nothing to BaseSelectEvent and differs from it only by its class.
 */
package cn.symetix.gallavia.bean;

public class HeJiSortEvent extends BaseSelectEvent{
    public HeJiSortEvent(String type, boolean isFlip) {
        super(type, isFlip);
    }
}
