/*
 * Holds a gift-wish notice from the room socket; parseOut keeps only the action string, which is
 * "" when absent.
 */
package cn.symetix.gallavia.room.message;

import org.json.JSONObject;

public class GiftWishMessage extends LiveMessage {

	public String action;
	public GiftWishMessage() {
		mKey = MessageKey.Message_Gift_Wish;
	}

	@Override
	public void parseOut(JSONObject object) {
		super.parseOut(object);
		if (object == null)
			return;
		action = object.optString("action");
	}
	
}
