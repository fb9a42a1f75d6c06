/*
 * Incoming chorus close-mic message that logs the payload and reads the closing user's uid and a
 * mic-drop action from the JSON kept by the base class.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;

import com.garretra.kshare.utils.ULog;

import org.json.JSONObject;

public class ChorusCloseMessage extends BaseHCMessage {
    public static final String TAG = "ChorusCloseMessage";
    public String uid;
    public MicMessage.CannelMicAction mRoomDissConnAction = MicMessage.CannelMicAction.No;
    public ChorusCloseMessage() {
        mKey = MessageKey.Message_Chorus_Closemic;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        ULog.d(TAG, "chorus close:" + json);
        if (this.json != null) {
            // A missing action reads as 0 and is mapped through CannelMicAction.valueOf; if json
            // is null, mRoomDissConnAction keeps No and uid stays null.
            int action = json.optInt("action",0);
            uid = this.json.optString("uid");
            mRoomDissConnAction = MicMessage.CannelMicAction.valueOf(action);
        }
    }
}
