/*
 * A room rank changed notice that sets only its message key on top of the base room message.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

public class RoomRankChangemMsg extends LiveMessage {

    public RoomRankChangemMsg(Room roomInfo) {
        super(roomInfo);
        mKey = MessageKey.Message_Room_Rank_changed;
    }

}
