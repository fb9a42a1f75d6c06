/*
 * Outgoing socket message that cancels the current user's chorus request, built on the base socket
 * message with the sender uid, the chorus mid from RoomHCInfo and the current room id.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.Session;

public class CancelChorusMessage extends BaseHCMessage {
    public CancelChorusMessage() {
        mKey = MessageKey.Message_Cancel_Chorus;
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage socket_msg = super.getSocketMessage();
        socket_msg.pushCommend("uid", Session.getCurrentAccount().uid);
        socket_msg.pushCommend("mid", RoomHCInfo.get().mid);
        // Requires LiveRoomShareObject to hold a room when the message is built.
        socket_msg.pushCommend("room", LiveRoomShareObject.getInstance().mRoom.rid);
        return socket_msg;
    }
}
