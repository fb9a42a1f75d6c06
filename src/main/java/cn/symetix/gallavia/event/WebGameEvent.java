/*
 * Exposes evt, data and is_player through getters; the class has no constructor parameters or
 * setters for them.
 */
package cn.symetix.gallavia.event;

/**
 * 歌坛mini游戏的相关网页事件
 */
public class WebGameEvent {

    private String evt;

    private String data;// 也有可能是对象需要自行解析

    private boolean is_player;

    public String getEvt() {
        return evt;
    }

    public String getData() {
        return data;
    }

    public boolean isPlayer() {
        return is_player;
    }

    /**
     * 定义好事件类型
     */
    public enum EvtType {

        /**
         * EvtType.valueOf throws IllegalArgumentException for any string outside these four names.
         */
        xxl_join, xxl_start, xxl_end, xxl_goback

    }
}
