/*
 * Reads a custom message that carries a "roomstate" object into FamilyStateInfo, and maps state
 * strings to the RoomState enum. onProcessMessage swallows any parse error and leaves roomstate
 * null when the entry is missing or empty. getType is a separate static lookup that callers apply
 * to a state string, falling back to RoomState.NULL.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.json.JSONObject;

public class TxAcFamilyLiveStateMsg extends TUIMessageBean {
    public final String businessID = "ac_room_cur_state";
    private FamilyStateInfo roomstate;
    public FamilyStateInfo getRoomstate() {
        return roomstate;
    }

    public void setRoomstate(FamilyStateInfo roomstate) {
        this.roomstate = roomstate;
    }

    @Override
    public String onGetDisplayString() {
        return null;
    }

    @Override
    public void onProcessMessage(V2TIMMessage message) {
        try {
            String data = new String(message.getCustomElem().getData());
            JSONObject jsonObject = new JSONObject(data);
            // For a nested object, optString returns its JSON text, which Gson then binds by field
            // name to rid and type. A missing key gives "", for which Gson returns null, so
            // roomstate becomes null.
            String stateJson = jsonObject.optString("roomstate");
            roomstate = new Gson().fromJson(stateJson, FamilyStateInfo.class);
        } catch (Exception e) {
            // ignore data error
        }
    }

    public static class FamilyStateInfo {
        public String rid;
        public String type;
        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

    }

    public enum RoomState {
        living("living"),
        lived("lived"),
        hongbaoing("hongbaoing"),
        hongbaoend("hongbaoend"),
        NULL("no");
        private String value;
        RoomState(String value) {
            this.value = value;
        }
    }

    /**
     * Scans the constants in order and compares each stored value. "hongbaoend" yields hongbaoend,
     * while null, "Living" or any unknown text yields NULL, and so does "no", which is NULL's own
     * value.
     */
    public static RoomState getType(String value) {
        for (TxAcFamilyLiveStateMsg.RoomState roomState: TxAcFamilyLiveStateMsg.RoomState.values()) {
            if(roomState.value.equals(value)) {
                return roomState;
            }
        }
        return RoomState.NULL;
    }
}
