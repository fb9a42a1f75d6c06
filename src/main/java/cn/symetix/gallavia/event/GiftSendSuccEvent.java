/*
 * Carries nothing; only the class itself tells receivers what happened.
 */
package cn.symetix.gallavia.event;

public class GiftSendSuccEvent {
    public GiftSendSuccEvent() {
        super();
    }
}
