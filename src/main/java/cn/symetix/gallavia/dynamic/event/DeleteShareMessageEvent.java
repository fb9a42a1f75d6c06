package cn.symetix.gallavia.dynamic.event;

import cn.symetix.gallavia.message.model.Message;

/** Asks the open chat to delete a share message (long press, delete). */
public class DeleteShareMessageEvent {
	public final Message message;

	public DeleteShareMessageEvent(Message message) {
		this.message = message;
	}
}
