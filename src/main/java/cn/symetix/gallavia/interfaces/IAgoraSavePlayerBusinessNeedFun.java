/*
 * Exposes the host's AgoraInfo, WorkerThread and Room through three getters and nothing else.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.agora.base.WorkerThread;
import cn.symetix.gallavia.room.agora.bean.AgoraInfo;

import com.garretra.kshare.requestobjs.Room;

public interface IAgoraSavePlayerBusinessNeedFun {

    AgoraInfo getAgoraInfo();
    WorkerThread worker();
    Room getRoom();
}
