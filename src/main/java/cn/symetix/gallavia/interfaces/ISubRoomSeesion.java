/*
 * Shared parent of IAgoraSubRoomsession, IFullSubRoomSession and INorSubRoomSession; adds nothing
 * to IRoomServiceListener.
 */
package cn.symetix.gallavia.interfaces;

public interface ISubRoomSeesion extends IRoomServiceListener {
}
