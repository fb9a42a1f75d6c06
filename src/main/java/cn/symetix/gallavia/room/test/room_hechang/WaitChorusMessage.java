/*
 * Wait-chorus message keyed Message_Wait_Chorus, which RoomHCInfo.parse treats as opening a chorus
 * session.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import cn.symetix.gallavia.room.message.MessageKey;

public class WaitChorusMessage extends BaseHCMessage {

    public WaitChorusMessage() {
        super();
        mKey = MessageKey.Message_Wait_Chorus;
    }

}
