/*
 * Carries a room volume level both ways: the two-argument constructor sets it or parseOut reads it
 * from the volume key, and getSocketMessage adds it to the outgoing socket message.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class RoomVolumeMsg extends LiveMessage {

    private int volume;

    public RoomVolumeMsg() {
        super();
        mKey = MessageKey.Message_Room_Volume;
    }

    public RoomVolumeMsg(Room roomInfo, int value) {
        super(roomInfo);
        volume = value;
        mKey = MessageKey.Message_Room_Volume;
    }

    public int getVolume() {
        return volume;
    }

    @Override
    public void parseOut(JSONObject obj) {
        super.parseOut(obj);
        // optInt yields 0 when the key is missing or not numeric.
        volume = obj.optInt("volume");
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage socketMessage = super.getSocketMessage();
        socketMessage.pushCommend("volume", volume);
        return socketMessage;
    }
}
