/*
 * Live room request that asks for the user list. The constructor sets the message key to
 * Message_GetUsers. parseOut lets LiveMessage parse the common fields, then rebuilds mUsers from
 * the response's "users" object.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class UserListMessage extends LiveMessage {

	public static enum UserType {
		UserList
	}

	public String mBzid = null;

	public UserList mUsers = null;

	public UserType mType = UserType.UserList;
	
	public UserListMessage(UserType type, Room room) {
		super(room);
		mType = type;
		switch (type) {
		case UserList:
			mKey = MessageKey.Message_GetUsers;
			break;
		default:
			break;
		}
	}
	
	@Override
	public SocketMessage getSocketMessage() {
		return super.getSocketMessage();
	}

	@Override
	public void parseOut(JSONObject object) {
		super.parseOut(object);
		// The old list is dropped first, so a response without "users" leaves mUsers null instead
		// of stale.
		if (mUsers != null)
			mUsers = null;

		if (object!=null && object.has("users")) {
			mUsers = new UserList();
			mUsers.parseUsers(object.optJSONObject("users"));
		}
	}
}
