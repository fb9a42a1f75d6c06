package cn.symetix.gallavia.dynamic.event;

/**
 * Tap on a chat bubble of the older chat: type 1 resends the failed message at position, type 2
 * opens the bubble's menu.
 */
public class SmsEvent {
	public final int type;
	public final int position;

	public SmsEvent(int type, int position) {
		this.type = type;
		this.position = position;
	}
}
