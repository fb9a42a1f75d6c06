/*
 * Fills an SvgaMessage from a fan-tag JSON object. parseOut writes into the message object already
 * held, instead of creating a new one, so a message passed to setSvgaMessage is the one the next
 * parse fills.
 */
package cn.symetix.gallavia.room.message;

import cn.symetix.gallavia.room.svga.SvgaBean;

import org.json.JSONObject;

public class FansTagSvgaInfoMsg {

    private SvgaMessage svgaMessage = new SvgaMessage();

    public SvgaMessage getSvgaMessage() {
        return svgaMessage;
    }

    public void setSvgaMessage(SvgaMessage svgaMessage) {
        this.svgaMessage = svgaMessage;
    }


    /**
     * Null input leaves everything as it was. Missing keys become "" for strings and 0 for loops.
     * Each call attaches a new SvgaBean built from "svga_resource" and "replaces".
     */
    public void parseOut(JSONObject jsonObject){
        if (jsonObject != null){
            svgaMessage.setScale_type(jsonObject.optString("scale_type"));
            svgaMessage.setSize(jsonObject.optString("size"));
            svgaMessage.setLoops(jsonObject.optInt("loops"));
            SvgaBean svgaBean = new SvgaBean();
            svgaBean.parseSvgaResource(jsonObject.optJSONObject("svga_resource"));
            svgaBean.parseReplaces(jsonObject.optJSONArray("replaces"));
            svgaMessage.setSvgaBean(svgaBean);
        }
    }

}
