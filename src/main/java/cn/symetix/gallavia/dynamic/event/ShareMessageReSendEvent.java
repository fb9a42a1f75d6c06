package cn.symetix.gallavia.dynamic.event;

/** The server acknowledged a resent share message: messageId is the local message id (cdata). */
public class ShareMessageReSendEvent {
	public final String messageId;

	public ShareMessageReSendEvent(String messageId) {
		this.messageId = messageId;
	}
}
