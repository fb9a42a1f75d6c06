package cn.symetix.gallavia.room.event;

/**
 * 启动事件
 */
public class LauncheEvent {
}
