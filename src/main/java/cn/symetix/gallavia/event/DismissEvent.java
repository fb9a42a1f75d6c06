/*
 * A payload-free class whose only information is its own type.
 */
package cn.symetix.gallavia.event;

public class DismissEvent {
    public DismissEvent() {
        super();
    }
}
