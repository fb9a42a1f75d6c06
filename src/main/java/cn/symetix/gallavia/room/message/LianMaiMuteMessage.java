/*
 * Carries a silent on/off state, read from incoming JSON and sent out as the op command.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class LianMaiMuteMessage extends LiveMessage {
	public boolean silent= false;
	public String room;

	public LianMaiMuteMessage(Room room) {
		super(room);
		mKey = MessageKey.Message_MultiSilent;
	}

	@Override
	public void parseOut(JSONObject object) {
		super.parseOut(object);
		// A null or empty object keeps the previous silent value.
		if (object == null || object.length()==0)
			return;
		// Only 1 means silent; 0, any other number or a missing key means not silent.
		this.silent = object.optInt("silent") == 1;
		object.optString("type");
	}

	@Override
	public SocketMessage getSocketMessage() {
		SocketMessage socketMessage = super.getSocketMessage();
		// Sent as 1 or 0, so op mirrors silent.
		socketMessage.pushCommend("op",silent?1:0);
		return socketMessage;
	}

}
