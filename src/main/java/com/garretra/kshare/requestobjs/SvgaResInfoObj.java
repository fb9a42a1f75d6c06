/*
 * Holds SVGA resource metadata parsed from server JSON, either as one shared table keyed by name
 * or as a single entry for one frame name. With frame_svga empty, parseOut rebuilds the shared
 * table from the "reslist" object; with it set, parseOut fills only this instance's svgaMessage
 * from the child object of that name. initGetSvgaInfo starts the request for the whole list, and
 * checkLocalHasSvgaInfo reads the shared table, so lookups return null until a full parse has
 * filled it.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.room.message.SvgaMessage;

import com.garretra.kshare.API.APIKey;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SvgaResInfoObj extends RequestObj {
    private SvgaMessage svgaMessage;
    public String frame_svga;
    /**
     * Shared by all instances; rebuilt on each full parse and read by checkLocalHasSvgaInfo.
     */
    private static HashMap<String, SvgaMessage> svgaMessageInfos = new HashMap<>();
    public static String tag;
    public void setFrame_svga(String frame_svga) {
        this.frame_svga = frame_svga;
    }
    public SvgaResInfoObj(){}
    public SvgaResInfoObj(String frameSvga){
        this.frame_svga = frameSvga;
    }
    public static void initGetSvgaInfo(){
        //获取服务器定义的svga信息。
        SvgaResInfoObj obj = new SvgaResInfoObj();
        obj.getSvgaInfo();
    }
    public SvgaMessage getSvgaMessage() {
        return svgaMessage;
    }

    public void setSvgaMessage(SvgaMessage svgaMessage) {
        this.svgaMessage = svgaMessage;
    }

    public void parseOut(JSONObject jo) {
        if(jo==null)return;
        if(TextUtils.isEmpty(frame_svga)){
            //ALL
            JSONObject resJO = jo.optJSONObject("reslist");
            if(resJO!=null) {
                Iterator<String> iterator = resJO.keys();
                if (iterator != null) {
                    // Cleared only once a "reslist" object exists, so a response without one
                    // leaves the previous table in place.
                    svgaMessageInfos.clear();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject obj = resJO.optJSONObject(key);
                        SvgaMessage svgaInfo = new SvgaMessage();
                        svgaInfo.parseOut(obj);
                        svgaMessageInfos.put(key, svgaInfo);
                    }
                }
            }
        }else{
            // A missing child leaves svgaMessage at its earlier value, which may be null.
            JSONObject obj = jo.optJSONObject(frame_svga);
            if(obj!=null){
                svgaMessage = new SvgaMessage();
                svgaMessage.parseOut(obj);
            }

        }
    }
    public void getSvgaInfo() {
        doAPI(APIKey.APIKEY_SVGA_PATH);
    }
    public static SvgaMessage checkLocalHasSvgaInfo(String filename){
        if(svgaMessageInfos!=null) {
               SvgaMessage sm = svgaMessageInfos.get(filename);
                if(sm!=null) return sm;
        }
        return null;
    }
}
