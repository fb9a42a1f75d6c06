/*
 * Carries an SVGA animation for the room's top rank banner, parsing the params_for_top_svga object
 * into the held SvgaMessage.
 */
package cn.symetix.gallavia.room.message;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class RoomTopRankSvgaAnimMessage extends LiveMessage {
    private SvgaMessage svgaMessage = new SvgaMessage();

    public SvgaMessage getSvgaMessage() {
        return svgaMessage;
    }

    public void setSvgaMessage(SvgaMessage svgaMessage) {
        this.svgaMessage = svgaMessage;
    }

    public RoomTopRankSvgaAnimMessage(Room roomInfo) {
        super(roomInfo);
        mKey = MessageKey.Message_Room_Top_Banner_Svga_Update;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        // With a null json or no params_for_top_svga key, the held SvgaMessage is left as it was,
        // including one supplied through setSvgaMessage.
        if (json ==null || !json.has("params_for_top_svga")) {
            return;
        }
        JSONObject jsonObject = json.optJSONObject("params_for_top_svga");
        svgaMessage.parseOut(jsonObject);
    }
}
