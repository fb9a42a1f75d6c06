/*
 * Lists what an implementor supplies to its caller: AgoraInfo, the current Room, a
 * MyEngineEventHandler, a WorkerThread and an EngineConfig, plus bindMiniBusiness, which takes a
 * list of BaseMessage objects.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.agora.base.MyEngineEventHandler;
import cn.symetix.gallavia.room.agora.base.WorkerThread;
import cn.symetix.gallavia.room.agora.bean.AgoraInfo;
import cn.symetix.gallavia.room.agora.bean.EngineConfig;
import cn.symetix.gallavia.room.message.BaseMessage;

import com.garretra.kshare.requestobjs.Room;

import java.util.List;

public interface IAaMiniJoinRoomBusinessNeedFun {
    AgoraInfo getAgoraInfo();
    void bindMiniBusiness(List<BaseMessage> messages);
    Room getRoom();
    MyEngineEventHandler event();
    WorkerThread worker();
    EngineConfig config();
}
