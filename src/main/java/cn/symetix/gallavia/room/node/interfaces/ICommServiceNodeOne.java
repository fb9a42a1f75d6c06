/*
 * Callback through which CommServiceNodeOne asks for the room to be joined again.
 */
package cn.symetix.gallavia.room.node.interfaces;

public interface ICommServiceNodeOne {
    public void reJoinRoom();
}
