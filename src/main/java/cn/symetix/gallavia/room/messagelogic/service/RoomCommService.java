/*
 * Forwards common room socket messages to the room listener. Each entry in `messageProcessMap`
 * overrides a callback of a base processor and hands the message to one `IRoomCommServiceListener`
 * method. Most entries react in `onCommonProcess`. The kick-user entry sends acks and server
 * pushes to separate methods, room-version reacts only to server pushes, and room-data reacts only
 * to acks. The map is built before the constructor stores `mListener`, but the handlers read it
 * only when a message arrives.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import cn.symetix.gallavia.interfaces.ICommServiceNeedFun;
import cn.symetix.gallavia.interfaces.IRoomCommServiceListener;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.ReconnectMessage;
import cn.symetix.gallavia.room.message.RoomVersionMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.socket.BaseFamilyDisMessage;
import cn.symetix.gallavia.room.message.socket.BaseKickUserMessage;
import cn.symetix.gallavia.room.message.socket.BaseMuteRoomMessage;
import cn.symetix.gallavia.room.message.socket.BaseReconnectProcess;
import cn.symetix.gallavia.room.message.socket.BaseRoomUpdateMessage;
import cn.symetix.gallavia.room.message.socket.BaseRoomVersionMessageProcess;
import cn.symetix.gallavia.room.message.socket.BaseToastMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

import java.util.HashMap;

public class RoomCommService extends BaseService {

    /**
     * Must be non-null before any message is dispatched, since every handler calls it without a
     * check.
     */
    private IRoomCommServiceListener mListener;
    private ICommServiceNeedFun mNeedFun;
    private HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {{
        //吐丝
        put(MessageKey.Message_Toast, new BaseToastMessage() {
            @Override
            public void onCommonProcess(SimpleMessage msg) {
                mListener.onToastMessage(msg);
            }
        });
        //家族被解散
        put(MessageKey.Message_FAMILY_DISSOLVE, new BaseFamilyDisMessage() {
            @Override
            public void onCommonProcess(LiveMessage msg) {
                mListener.onFamilyDisMessage(msg);
            }
        });
        //被踢子
        put(MessageKey.Message_KickUser, new BaseKickUserMessage() {
            // A kick ack and a server-pushed kick go to different listener methods.
            @Override
            public void onAckMsg(SimpleMessage msg) {
                mListener.onAckKickUserMessage(msg);
            }

            @Override
            public void onServerMsg(SimpleMessage msg) {
                mListener.onServerKickUserMessage(msg);
            }
        });
        //禁言房间
        put(MessageKey.Message_MuteRoom, new BaseMuteRoomMessage() {
            @Override
            public void onCommonProcess(LiveMessage msg) {
                mListener.onCommMuteRoomMessage(msg);
            }
        });
        //房间信息有更新 钻石更新
        put(MessageKey.Message_RoomUpdate, new BaseRoomUpdateMessage() {
            @Override
            public void onCommonProcess(SimpleMessage msg) {
                mListener.onCommonRoomUpdateMessage(msg);
            }
        });
        //重连进房的数据更新通知
        put(MessageKey.Message_Reconnect, new BaseReconnectProcess() {
            @Override
            public void onCommonProcess(ReconnectMessage msg) {
                mListener.onCommReconnectMessage(msg);
            }
        });
        //房间版本号
        put(MessageKey.Message_Room_Version, new BaseRoomVersionMessageProcess() {
            // Only server-pushed version messages are forwarded.
            @Override
            public void onServerMsg(RoomVersionMessage msg) {
                mListener.onServerRoomVersionMessage(msg);
            }
        });
        // The ack of a room-data message asks the listener to refresh the room.
        put(MessageKey.Message_Room_Data, new LiveMessageProcessV2<SimpleMessage>() {
            @Override
            public void onAckMsg(SimpleMessage msg) {
                mListener.onRefreshRoom(msg);
            }
        });
    }};

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }

    public RoomCommService(ICommServiceNeedFun needFun, IRoomCommServiceListener roomServiceListener) {
        this.mNeedFun = needFun;
        this.mListener = roomServiceListener;
    }
}
