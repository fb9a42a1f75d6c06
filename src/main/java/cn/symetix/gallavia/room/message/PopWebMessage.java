/*
 * Builds a live-room message that carries a web pop-up item, filling the item's data type, view
 * size, duration and URL from the pop_item_params object of incoming JSON.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class PopWebMessage extends LiveMessage {
    /**
     * Created up front so parseOut can write into it; setItem swaps in another instance, which
     * later parses then fill.
     */
    private GuangChang.Item item = new GuangChang.Item();

    public PopWebMessage(Room roomInfo) {
        super(roomInfo);
        mKey = MessageKey.Message_Pop_Web;
    }

    public void setItem(GuangChang.Item item) {
        this.item = item;
    }

    public GuangChang.Item getItem() {
        return item;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        JSONObject params_json = json.optJSONObject("pop_item_params");
        if (params_json != null) {
            item.datatype = params_json.optString("data_type","");
            item.viewSize = params_json.optString("view_size", "");
            item.duration = params_json.optString("duration", "");
            item.url = params_json.optString("url", "");
        }
    }
}
