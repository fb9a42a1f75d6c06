/*
 * Carries no fields; receivers can distinguish it only by class.
 */
package cn.symetix.gallavia.event;

public class DyTabsChangedEvent {
    public DyTabsChangedEvent() {
        super();
    }
}
