/*
 * Request and reply for a room's user operations: the type given to a constructor picks the
 * message key for listing, kicking or muting users. For listing, a parsed reply's "users" object
 * becomes mUsers, and the next getSocketMessage call sends that list's page_next and limit, so
 * successive requests on one instance page forward.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class UserMessage extends LiveMessage {

    public UserList mUsers = null;

    public enum UserMessageType {
        User_List, 
        Kick_User, 
        Mute_User, 
    }

    public UserMessageType mType = UserMessageType.User_List;
    public boolean isMore = false;

    public UserMessage(UserMessageType type, Room room) {
        super(room);
        mType = type;
        // Each of the three enum values sets its own key, and the switch covers all of them.
        switch (mType) {
            case User_List:
                mKey = MessageKey.Message_GetUsers;
                break;
            case Kick_User:
                mKey = MessageKey.Message_KickUser;
                break;
            case Mute_User:
                mKey = MessageKey.Message_MuteUser;
                break;
        }
        isMore = false;
    }

    public UserMessage(UserMessageType type, Room room, boolean more) {
        super(room);
        mType = type;
        switch (mType) {
            case User_List:
                mKey = MessageKey.Message_GetUsers;
                break;
            case Kick_User:
                mKey = MessageKey.Message_KickUser;
                break;
            case Mute_User:
                mKey = MessageKey.Message_MuteUser;
                break;
        }
        // This is the only difference from the other constructor: isMore takes the caller's value
        // instead of false.
        isMore = more;
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage message = super.getSocketMessage();
        switch (mType) {
            case User_List:
                // Before any reply has been parsed, mUsers is null, so the first list request
                // carries no page or limit.
                if (mUsers != null) {
                    message.pushCommend("page", mUsers.page_next);
                    message.pushCommend("limit", mUsers.limit);
                }
                break;
            case Kick_User:
                break;
            case Mute_User:
                break;
        }

        return message;
    }

    @Override
    public void parseOut(JSONObject jobj) {
        super.parseOut(jobj);
        switch (mType) {
            case User_List:
                if (jobj.has("users")) {
                    if (mUsers == null) {
                        mUsers = null;
                    }
                    // A fresh UserList replaces the old one on every reply that has "users", so
                    // paging always follows the latest page received.
                    mUsers = new UserList();
                    mUsers.parseUsers(jobj.optJSONObject("users"));
                }
                break;
            case Kick_User:
                break;
            case Mute_User:
                break;
        }
    }
}
