/*
 * Has only an empty constructor and no fields, so it carries nothing.
 */
package cn.symetix.gallavia.event;

public class ChargeCashNewIntentEvent {
    public ChargeCashNewIntentEvent() {
    }
}
