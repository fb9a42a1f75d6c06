/*
 * Start-chorus message keyed Message_Start_Chorus; RoomHCInfo.parse fills its msgtimes and
 * right-hand chorus singer.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.User;

public class StartChorusMessage extends BaseHCMessage {
    public int msgtimes;
    public User chorusUser;

    public StartChorusMessage() {
        super();
        mKey = MessageKey.Message_Start_Chorus;
    }
}
