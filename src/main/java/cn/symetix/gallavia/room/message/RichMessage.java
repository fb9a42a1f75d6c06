/*
 * Extends the simple text message with an integer msg_type tag, for which TYPE_SHICHANG is the
 * value 1.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

/**
 * 富文本输入框消息
 */
public class RichMessage extends SimpleMessage {
    public static final int TYPE_SHICHANG = 1;
    public int msg_type;

    public RichMessage(SimpleType type, Room roomInfo, int msg_type) {
        super(type, roomInfo);
        this.msg_type = msg_type;
    }
}
