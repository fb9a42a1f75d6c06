/*
 * Outgoing message with the clear-tourist key; parsing adds nothing beyond the LiveMessage fields.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class ClearTouristMessage extends LiveMessage{
	public ClearTouristMessage(Room room) {
		super(room);
		mKey = MessageKey.Message_Clear_Tourist;
	}

	@Override
	public void parseOut(JSONObject dic) {
		super.parseOut(dic);
	}
	
	
}
