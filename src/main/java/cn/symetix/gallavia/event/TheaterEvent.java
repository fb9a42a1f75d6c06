/*
 * Holds no data; only its class is meaningful.
 */
package cn.symetix.gallavia.event;

/**
 * Description : 剧场开启或关闭Event
 */

public class TheaterEvent {
    public TheaterEvent() {
        super();
    }
}
