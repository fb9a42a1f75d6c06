/*
 * Holds a list of free gifts and a list of gifts, a fcid value and a raw svga_templates JSON
 * string for the request that getGiftDanMuList issues through the inherited doAPI;
 * getSvgaTemplateJson0 reads that string back as JSON.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftDanMuList extends RequestObj implements Serializable {
	
	public List<GiftDanMu> freeGifts = new ArrayList<GiftDanMu>();
	public List<GiftDanMu> gifts = new ArrayList<GiftDanMu>();

	public String fcid;

    private String svga_templates;

    public void setSvga_templates(String svga_templates) {
        this.svga_templates = svga_templates;
    }

    public String getSvga_templates() {
        return svga_templates;
    }

    /**
     * Returns the "svga" object of the first template in the JSON array text. It returns null when
     * the text is empty, is not a JSON array, has no elements, or has a first element that is not
     * an object; the exception raised in that last case is swallowed.
     */
    public JSONObject getSvgaTemplateJson0(){
        if(TextUtils.isEmpty(svga_templates)){
            return null;
        }
        try {
            JSONArray j = new JSONArray(svga_templates);
            if(j.length()>0){
                return j.optJSONObject(0).optJSONObject("svga");
            }
        }catch (Exception e){
        }
        return null;
    }
	
	public void getGiftDanMuList(){
		doAPI(APIKey.APIKey_GiftDanMu);
	}
}
