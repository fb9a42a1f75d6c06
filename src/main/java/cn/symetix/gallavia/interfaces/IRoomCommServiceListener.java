/*
 * Nine room message callbacks covering room version, reconnect, mute, family, room update, kick
 * acknowledgement, server kick, toast and refresh, each taking the message object.
 * IRoomServiceListener and the session interfaces built on it inherit all nine.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.ReconnectMessage;
import cn.symetix.gallavia.room.message.RoomVersionMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;

public interface IRoomCommServiceListener {
    void onServerRoomVersionMessage(RoomVersionMessage message);
    void onCommReconnectMessage(ReconnectMessage message);
    void onCommMuteRoomMessage(LiveMessage message);
    void onFamilyDisMessage(LiveMessage message);
    void onCommonRoomUpdateMessage(SimpleMessage message);
    void onAckKickUserMessage(SimpleMessage message);
    void onServerKickUserMessage(SimpleMessage message);
    void onToastMessage(SimpleMessage message);
    void onRefreshRoom(SimpleMessage message);
}
