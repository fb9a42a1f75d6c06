/*
 * Chorus socket message keyed Message_Chorus, with an int msgtimes field next to the raw JSON kept
 * by the base parseOut.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import cn.symetix.gallavia.room.message.MessageKey;

public class ChorusMessage extends BaseHCMessage {
    public int msgtimes;

    public ChorusMessage() {
        mKey = MessageKey.Message_Chorus;
    }

}
