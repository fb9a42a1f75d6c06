/*
 * Carries no data; its arrival alone is the signal to show or hide the game button.
 */
package cn.symetix.gallavia.room.agora.event;

/**
 * 显隐游戏入口按钮
 */
public class RoomGameBtEvent  {

    public RoomGameBtEvent() {
    }
}
