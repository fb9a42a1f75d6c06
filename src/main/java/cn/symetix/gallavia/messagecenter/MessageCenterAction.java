package cn.symetix.gallavia.messagecenter;

/**
 * The broadcast actions the message center sends to open screens; each carries the socket line
 * in "extends" and an error in "extend_error". MessageCenter_Private is a private chat message.
 */
public enum MessageCenterAction {
	MessageCenter_Null("MessageCenter_Null"),
	MessageCenter_Private("MessageCenter_Private");

	private final String value;

	MessageCenterAction(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The action of a broadcast's action string; MessageCenter_Null for any other. */
	public static MessageCenterAction createCenterAction(String action) {
		for (MessageCenterAction a : values()) {
			if (a.value.equals(action)) {
				return a;
			}
		}
		return MessageCenter_Null;
	}
}
