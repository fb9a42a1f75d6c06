/*
 * Single callback that receives the join-room acknowledgement as a SimpleMessage.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.message.SimpleMessage;

public interface IAgoraMessageServiceListener {
    void onJoinRoomAck(SimpleMessage data);
}
