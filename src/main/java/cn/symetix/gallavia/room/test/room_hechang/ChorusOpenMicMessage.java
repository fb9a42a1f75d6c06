/*
 * Chorus open-mic socket message that can carry a MicMessage in mic_msg next to the raw JSON; the
 * constructor only sets its key.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;

public class ChorusOpenMicMessage extends BaseHCMessage {
    public MicMessage mic_msg;
    public ChorusOpenMicMessage() {
        mKey = MessageKey.Message_Chorus_OpenMic;
    }

}
