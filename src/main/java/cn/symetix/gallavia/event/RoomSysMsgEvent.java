/*
 * Wraps one Tencent IM V2TIMMessage and hands it back unchanged; nothing here reads its contents.
 */
package cn.symetix.gallavia.event;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * 自定义系统消息通知给房间页面
 */

public class RoomSysMsgEvent {
    private V2TIMMessage v2TIMMessage;

    public RoomSysMsgEvent(V2TIMMessage v2TIMMessage) {
        this.v2TIMMessage = v2TIMMessage;
    }

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }
}
