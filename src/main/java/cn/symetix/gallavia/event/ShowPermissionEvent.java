/*
 * Empty of state; its constructor only calls Object's constructor.
 */
package cn.symetix.gallavia.event;

public class ShowPermissionEvent {
    public ShowPermissionEvent() {
        super();
    }
}
