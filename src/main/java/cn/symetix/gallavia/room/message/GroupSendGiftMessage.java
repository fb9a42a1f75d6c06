/*
 * Carries a group gift-sending event whose animation settings arrive under params and are copied
 * into the SvgaMessage held by this message.
 */
package cn.symetix.gallavia.room.message;

import cn.symetix.gallavia.room.svga.SvgaBean;

import com.garretra.kshare.requestobjs.Room;

import org.json.JSONObject;

public class GroupSendGiftMessage extends LiveMessage {

    public SvgaMessage getSvgaMessage() {
        return svgaMessage;
    }

    public void setSvgaMessage(SvgaMessage svgaMessage) {
        this.svgaMessage = svgaMessage;
    }

    private SvgaMessage svgaMessage;

    public GroupSendGiftMessage(Room room) {
        super(room);
        mKey = MessageKey.Message_Room_Group_Send_Gift;
        // Created up front so parseOut can fill it and getSvgaMessage returns an object unless a
        // caller sets null.
        svgaMessage = new SvgaMessage();
    }

    @Override
    public void parseOut(JSONObject object) {
        super.parseOut(object);
        JSONObject params = object.optJSONObject("params");
        // Without params the SvgaMessage keeps its defaults and no SvgaBean is attached; when
        // params is present, loops becomes 0 if its key is missing.
        if (params!=null){
            svgaMessage.setScale_type(params.optString("scale_type"));
            svgaMessage.setSize(params.optString("size"));
            svgaMessage.setLoops(params.optInt("loops"));
            SvgaBean svgaBean = new SvgaBean();
            svgaBean.parseSvgaResource(params.optJSONObject("svga_resource"));
            svgaBean.parseReplaces(params.optJSONArray("replaces"));
            svgaMessage.setSvgaBean(svgaBean);

        }
    }

}
