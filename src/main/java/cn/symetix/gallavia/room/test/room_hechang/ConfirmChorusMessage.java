/*
 * Outgoing answer to a chorus request: dest names the requesting user and op says accept or
 * refuse. getSocketMessage adds the sender uid, dest, chorus mid, op and room id to the base
 * socket message.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.Session;

public class ConfirmChorusMessage extends BaseHCMessage {
    public String dest;
    public String op;
    public static final String op_accept = "accept";
    public static final String op_refuse = "refuse";
    /**
     * op is stored unchecked; the callers shown pass op_accept or op_refuse.
     */
    public ConfirmChorusMessage(String dest, String op) {
        mKey = MessageKey.Message_Confirm_Chorus;
        this.dest = dest;
        this.op = op;
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage socket_msg = super.getSocketMessage();
        socket_msg.pushCommend("uid", Session.getCurrentAccount().uid);
        socket_msg.pushCommend("dest", dest);
        socket_msg.pushCommend("mid", RoomHCInfo.get().mid);
        socket_msg.pushCommend("op", op);
        socket_msg.pushCommend("room", LiveRoomShareObject.getInstance().mRoom.rid);
        return socket_msg;
    }
}
