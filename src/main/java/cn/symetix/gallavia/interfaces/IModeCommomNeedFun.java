/*
 * Supplies the current Room through a single getter.
 */
package cn.symetix.gallavia.interfaces;

import com.garretra.kshare.requestobjs.Room;

public interface IModeCommomNeedFun {
    Room getRoom();
}
