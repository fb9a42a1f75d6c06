/*
 * No fields; the constructor does nothing beyond calling Object's.
 */
package cn.symetix.gallavia.event;

public class FollowActionEvent {
    public FollowActionEvent() {
        super();
    }
}
