/*
 * Extends ISubRoomSeesion and declares nothing further of its own.
 */
package cn.symetix.gallavia.interfaces;

public interface INorSubRoomSession extends ISubRoomSeesion{
}
