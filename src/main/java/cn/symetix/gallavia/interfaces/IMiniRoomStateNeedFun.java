/*
 * Supplies the WorkerThread and the current Room to code holding this interface.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.agora.base.WorkerThread;

import com.garretra.kshare.requestobjs.Room;

public interface IMiniRoomStateNeedFun {

    WorkerThread worker();
    Room getRoom();
}
