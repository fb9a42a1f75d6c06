/*
 * Single hook, createLiveObjectController, which takes no arguments and returns nothing.
 */
package cn.symetix.gallavia.interfaces;

public interface INFMiniJoinRoomBusinessNeedFun {
    void createLiveObjectController();
}
