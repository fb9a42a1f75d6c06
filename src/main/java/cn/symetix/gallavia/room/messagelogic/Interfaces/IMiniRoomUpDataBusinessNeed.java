/*
 * Supplies the current Room to code that needs it.
 */
package cn.symetix.gallavia.room.messagelogic.Interfaces;

import com.garretra.kshare.requestobjs.Room;

public interface IMiniRoomUpDataBusinessNeed {
    // 获取房间
    Room getRoom();




}
