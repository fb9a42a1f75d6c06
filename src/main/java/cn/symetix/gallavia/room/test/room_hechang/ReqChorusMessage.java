/*
 * Outgoing chorus request carrying the sender uid, a chorus mid and the room id. The mid is fixed
 * at construction: the given one, or RoomHCInfo's current mid when none or null is given.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.Session;

public class ReqChorusMessage extends BaseHCMessage {
    final String mid;
    public ReqChorusMessage(String req_mid) {
        mKey = MessageKey.Message_Req_Chorus;
        // Null falls back to the current mid, the same as the no-argument constructor.
        this.mid = req_mid == null ? RoomHCInfo.get().getMid() : req_mid;
    }
    public ReqChorusMessage() {
        mKey = MessageKey.Message_Req_Chorus;
        this.mid = RoomHCInfo.get().getMid();
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage socket_msg = super.getSocketMessage();
        socket_msg.pushCommend("uid", Session.getCurrentAccount().uid);
        socket_msg.pushCommend("mid", mid);
        // Requires LiveRoomShareObject to hold a room when the message is built.
        socket_msg.pushCommend("room", LiveRoomShareObject.getInstance().mRoom.rid);
        return socket_msg;
    }
}
