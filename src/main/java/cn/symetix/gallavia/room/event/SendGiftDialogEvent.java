/*
 * Signals dismissing or showing a gift dialog through an int type; the no-argument constructor
 * means Dismiss_Event (1).
 */
package cn.symetix.gallavia.room.event;

public class SendGiftDialogEvent {
	public static final int Dismiss_Event = 1;
	public static final int SHOW_Event = 2;

	private int type = Dismiss_Event;

	public SendGiftDialogEvent() {
		super();
	}

	public SendGiftDialogEvent(int type) {
		super();
		this.type = type;
	}

	/**
	 * A type other than 1 or 2 makes both checks return false.
	 */
	public boolean isDismiss() {
		return this.type == Dismiss_Event;
	}

	public boolean isShow() {
		return this.type == SHOW_Event;
	}
}
