/*
 * Supplies the Room, an on-mic test by uid, and a lookup from uid to LiveObjectIndex.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.test.LiveObjectController;

import com.garretra.kshare.requestobjs.Room;

public interface ISaveMsgLogicNeedFun {
    boolean isInMic(String uid);
    Room getRoom();
    LiveObjectController.LiveObjectIndex findUserIndex(String uid);
}
