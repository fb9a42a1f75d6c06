/*
 * Holds a level image, its size as a width-by-height string, and an optional SVGA message.
 * parseJson fills these from JSON, and getSize turns the size string into numbers.
 */
package com.garretra.kshare.bean;

import android.text.TextUtils;

import cn.symetix.gallavia.room.message.SvgaMessage;

import java.io.Serializable;

import org.json.JSONObject;

public class LevelBean implements Serializable{

    /**
     * size : 44x15
     */

    private String img;
    private String size;

    private SvgaMessage svga;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSvga(SvgaMessage svga) {
        this.svga = svga;
    }

    public SvgaMessage getSvga() {
        return svga;
    }

    /**
     * Empty size returns null. Otherwise "44x15" gives {44, 15}. A malformed value leaves zeros
     * where parsing failed, so "44" gives {44, 0}.
     */
    public int[] getSize() {
        if (TextUtils.isEmpty(size)) {
            return null;
        }

        int[] ii = new int[2];
        try {
            String[] ss = size.split("x");
            ii[0] = Integer.valueOf(ss[0]);
            ii[1] = Integer.valueOf(ss[1]);
        } catch (Exception e) {
        }
        return ii;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public static LevelBean parseJson(JSONObject obj) {
        LevelBean levelBean = new LevelBean();
        // optString returns an empty string for missing keys, so img and size are never null after
        // parsing.
        levelBean.setImg(obj.optString("img"));
        levelBean.setSize(obj.optString("size"));

        // The svga field stays null unless the key exists.
        if (obj.has("svga")) {
            SvgaMessage message = new SvgaMessage();
            message.parseOut(obj.optJSONObject("svga"));

            levelBean.setSvga(message);
        }
        return levelBean;
    }
}
