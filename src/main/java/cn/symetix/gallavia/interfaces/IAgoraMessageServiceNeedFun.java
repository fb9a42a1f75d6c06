/*
 * Supplies the current Room to whatever code holds this interface.
 */
package cn.symetix.gallavia.interfaces;

import com.garretra.kshare.requestobjs.Room;

public interface IAgoraMessageServiceNeedFun {
    Room getRoom();
}
