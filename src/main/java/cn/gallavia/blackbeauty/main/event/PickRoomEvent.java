/*
 * Marker event with no fields or data; only its type signals anything.
 */
package cn.gallavia.blackbeauty.main.event;

/**
 * 选择进入房间
 */

public class PickRoomEvent {
    public PickRoomEvent () {
    }
}
