/*
 * Host invitation message with no room; the caller chooses the MessageKey, and parsing is left
 * entirely to the base class.
 */
package cn.symetix.gallavia.room.message;

import org.json.JSONObject;

public class InviteHosterMsg extends LiveMessage {

	public InviteHosterMsg(MessageKey key) {
		super(null);
		mKey = key;
	}

	@Override
	public void parseOut(JSONObject object) {
		super.parseOut(object);
	}
}
