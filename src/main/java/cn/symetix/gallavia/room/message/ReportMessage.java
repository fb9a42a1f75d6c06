/*
 * Reports stream push events for a room, such as going on or off the mic, by sending them over the
 * socket.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.Room;

/**
 * 上麦--下麦通知类
 */
public class ReportMessage extends LiveMessage {
    public static final int TYPE_REPORT_ROOM_MODE_MODIFIED = 2;//密码房间设置数据上报
    public static final String ACTION_ON="on";//上麦
    public static final String ACTION_OFF="off";//下麦
    public String media;
    public String mid;
    public String action;
    public String reason;
    public float dur;

    public ReportMessage(Room roomInfo) {
        super(roomInfo);
        mKey = MessageKey.Message_Report;
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage socketMessage = super.getSocketMessage();
        // type is always pushstream; action, reason and dur are always added, while media and mid
        // are added only when non-empty. dur is sent as a float string, so 12.5f becomes "12.5"
        // and 0 becomes "0.0".
        socketMessage.pushCommend("type", "pushstream");// 类型
        socketMessage.pushCommend("action", action);
        if (!TextUtils.isEmpty(media)) {
            socketMessage.pushCommend("media", media);
        }
        if (!TextUtils.isEmpty(mid)) {
            socketMessage.pushCommend("mid", mid);
        }
        socketMessage.pushCommend("reason", reason);
        socketMessage.pushCommend("dur", String.valueOf(dur));
        return socketMessage;
    }
}
