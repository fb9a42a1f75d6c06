/*
 * Callbacks the room manager invokes on its registered UI listeners: room-info and live-config
 * results or failures, entering and exiting a room, and incoming room and chat messages.
 */
package cn.gallavia.blackbeauty.main.jingxun2_room;

import cn.symetix.gallavia.room.message.LiveMessage;

import com.garretra.kshare.requestobjs.RequestObj;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public interface ILiveRoomUIListener {

    void onRoomInfo() ;

    void onRoomInfoError(RequestObj request) ;

    void onLiveConfig();

    void onLiveConfigError(RequestObj request) ;

    void onEnterRoom() ;

    void onExitRoom() ;

    void onMessage(LiveMessage message) ;

    void onChatMessage(TUIMessageBean msg) ;

}
