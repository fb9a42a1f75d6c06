/*
 * Holds no fields, so the type alone is the signal.
 */
package cn.symetix.gallavia.room.event;

public class QuitFamilyEvent {
    /**
     * 用户退出家族的事件
     */
}
