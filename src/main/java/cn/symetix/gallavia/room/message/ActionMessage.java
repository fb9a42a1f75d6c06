/*
 * Describes an in-room action event such as a share, follow, game or mic gift. The constructor
 * turns the ActionType into the outgoing message key, and parseOut fills the sender, receiver,
 * texts, optional route and game counters from the incoming JSON after the LiveMessage fields are
 * read.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class ActionMessage extends LiveMessage {
	public enum ActionType {
		Message_Share_Room,
		Message_Follow_User,
		Message_Box_Game,
		Message_HostMic_Gift,
		Message_Guess_Game,
		Message_Turn_Room;
	}
	
	public User mFrom;
	public User mTo;
	public String mMessage = "";
	public String mActionText = "";
	public ActionType mActionType;
	public String rid = "";
	public boolean isFollow;
	public GuangChang.Item route;
	public int resultTextFlag;
	public int spend;
	public int obtain;
	
	public ActionMessage(ActionType type, Room room) {
		super(room);
		mActionType = type;
		// Each ActionType maps to the key of the same name except Message_HostMic_Gift, which uses
		// Message_Send_HostMic.
		switch (mActionType) {
		case Message_Follow_User:
			mKey = MessageKey.Message_Follow_User;
			break;
		case Message_Share_Room:
			mKey = MessageKey.Message_Share_Room;
			break;
		case Message_Turn_Room:	
			mKey = MessageKey.Message_Turn_Room;
			break;
		case Message_Guess_Game:	
			mKey = MessageKey.Message_Guess_Game;
			break;
		case Message_Box_Game:	
			mKey = MessageKey.Message_Box_Game;
			break;
		case Message_HostMic_Gift:
			mKey = MessageKey.Message_Send_HostMic;
			break;
		}
	}
	
	@Override
	public void parseOut(JSONObject dic) {
		super.parseOut(dic);
		if (dic.has("from"))
		{
			mFrom = new User();
			mFrom.parseUser(dic.optJSONObject("from"));
		}
		if (dic.has("to"))
		{
			mTo = new User();
			mTo.parseUser(dic.optJSONObject("to"));
		}
		rid = dic.optString("rid", "");
		// The text is read from "mMessage" and, when that is missing or empty, from "text"; the
		// action text falls back the same way from "actiontext" to "action_text".
		mMessage = dic.optString("mMessage", "");
		if (TextUtils.isEmpty(mMessage)) {
			mMessage = dic.optString("text", "");
		}
		
		mActionText = dic.optString("actiontext", "");
		if (TextUtils.isEmpty(mActionText)) {
			mActionText = dic.optString("action_text", "");
		}
		
		if (dic.has("route")) {
			JSONObject obj = dic.optJSONObject("route");
			// route is built only when the value is a JSON object, so a string or null value
			// leaves any earlier route in place.
			if (obj != null) {
				route = new GuangChang.Item();
				route.parseOut(obj);
			}
		}
		
		// The three counters change only when their key is present; otherwise they keep their
		// previous value, which starts at 0.
		if (dic.has("resultTextFlag")) {
			resultTextFlag = dic.optInt("resultTextFlag");
		}
		
		if (dic.has("spend")) {
			spend = dic.optInt("spend");
		}
		
		if (dic.has("obtain")) {
			obtain = dic.optInt("obtain");
		}
	}
}
