/*
 * Carries updated anchor rank data for the room's top banners, parsing the params object of
 * incoming JSON into one AnchorRankRequest that is created with the message and reused on each
 * parse.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.AnchorRankRequest;
import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class RoomRankMsg extends LiveMessage {

    public AnchorRankRequest anchorRankBean = new AnchorRankRequest();

    public RoomRankMsg(Room roomInfo) {
        super(roomInfo);
        mKey = MessageKey.Message_Room_Top_Banners_Update;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);

        JSONObject data = json.optJSONObject("params");
        if (null != data) {
            anchorRankBean.parseOut(data);
        }
    }
}
