/*
 * Carries the new room name in a public, mutable field.
 */
package cn.symetix.gallavia.room.event;

public class RoomNameChangeEvent {
    public String newRoomName;
    public RoomNameChangeEvent(String newName) {
        this.newRoomName = newName;
    }
}
