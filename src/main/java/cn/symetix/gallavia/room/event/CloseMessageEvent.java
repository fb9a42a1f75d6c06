/*
 * Has no fields, so only its type carries meaning to a receiver.
 */
package cn.symetix.gallavia.room.event;

public class CloseMessageEvent{
}
