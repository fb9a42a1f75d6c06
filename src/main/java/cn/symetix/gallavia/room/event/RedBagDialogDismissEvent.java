/*
 * Carries one int, a gift dialog hash code, fixed at construction and exposed read-only.
 */
package cn.symetix.gallavia.room.event;

public class RedBagDialogDismissEvent {

    public int getGiftDialogHashCode() {
        return giftDialogHashCode;
    }

    private int giftDialogHashCode;

    public RedBagDialogDismissEvent(int giftDialogHashCode) {
        this.giftDialogHashCode = giftDialogHashCode;
    }
}
