/*
 * Combines the AGEventHandler callbacks with ISubRoomSeesion and adds no methods of its own.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.agora.base.AGEventHandler;

public interface IAgoraSubRoomsession extends AGEventHandler, ISubRoomSeesion {
}
