package cn.symetix.gallavia.room.messagecontroller;

/**
 * Handler of one kind of room (or game) socket message. {@link LiveMessageController} and
 * {@link GameMessageController} call the method that matches the message's flag (ack, broadcast,
 * normal, server; vehicle messages go to server). Broadcast, normal and server messages fall back
 * to {@link #onCommonProcess}, so a handler that treats them alike overrides only that one. An
 * ack answers the user's own request and is handled only where onAckMsg is overridden.
 */
public class LiveMessageProcessV2<T> {

	public void onAckMsg(T message) {
	}

	public void onBroadcastMsg(T message) {
		onCommonProcess(message);
	}

	public void onNormalMsg(T message) {
		onCommonProcess(message);
	}

	public void onServerMsg(T message) {
		onCommonProcess(message);
	}

	public void onCommonProcess(T message) {
	}
}
