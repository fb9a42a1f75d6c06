/*
 * Supplies the Room and answers whether a given uid is on mic.
 */
package cn.symetix.gallavia.interfaces;

import com.garretra.kshare.requestobjs.Room;

public interface IAgoraSaveMessageBusinessNeedFun {
    Room getRoom();
    boolean isInMic(String uid);
}
