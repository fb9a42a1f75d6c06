/*
 * Describes a fly effect drawn by a single SVGA animation. parseOut first reads top, color, id and
 * file type from the outer object. Then, only if an svga object exists, it parses that object and
 * takes from it the text replacement value, the nickname key, the name background size, and the
 * left and right margins.
 */
package cn.symetix.gallavia.room.bean;

import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.svga.SvgaBean;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class FlyBean4 extends BaseFlyBean {
    private String color;
    private SvgaMessage svga;
    private int left_margin;
    private int right_margin;
    private String name_bg_size;
    public ArrayList<String> keys;
    //SVGA中text类型替换项的值
    public String replaceTextValue;
    //昵称对应的key
    public String nickNameKey;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public SvgaMessage getSvga() {
        return svga;
    }

    public void setSvga(SvgaMessage svga) {
        this.svga = svga;
    }

    public int getLeft_margin() {
        return left_margin;
    }

    public void setLeft_margin(int left_margin) {
        this.left_margin = left_margin;
    }

    public int getRight_margin() {
        return right_margin;
    }

    public void setRight_margin(int right_margin) {
        this.right_margin = right_margin;
    }

    public String getName_bg_size() {
        return name_bg_size;
    }

    public void setName_bg_size(String name_bg_size) {
        this.name_bg_size = name_bg_size;
    }

    public FlyBean4 parseOut(JSONObject object) {
        if (object == null) {
            return this;
        }
        // top is replaced only when the key exists, so otherwise the inherited 32dp default stays.
        // The same 32dp fallback in optInt applies when the value is not a number.
        if (object.has("top")) {
            this.top = object.optInt("top", DisplayUtils.dip2px(KShareApplication.getInstance(),32));
        }
        color = object.optString("color");
        this.id = object.optString("id");
        filetype = object.optString("filetype");
        JSONObject svgaObj = object.optJSONObject("svga");
        // Without an svga object the method returns early, leaving svga, the replacement text, the
        // nickname key, the name size and both margins unchanged.
        if (svgaObj == null) {
            return this;
        }
        svga = new SvgaMessage();
        svga.parseOut(svgaObj);
        // The replacement list comes from the bean that SvgaMessage.parseOut has just built.
        ArrayList<SvgaBean.ReplacesItem> replaceList = svga.getSvgaBean().getReplacesItems();
        if (replaceList != null && replaceList.size() > 0) {
            for (SvgaBean.ReplacesItem key : replaceList) {
                // When several items have type text, the last one wins: text items A and then B
                // leave B.
                if ("text".equals(key.getType())) {
                    this.replaceTextValue = key.getValue();
                }
            }
        }
        this.nickNameKey = svgaObj.optString("namekey");
        name_bg_size = svgaObj.optString("name_bg_size");
        // A missing or non-numeric margin gives 0 from optInt.
        left_margin = svgaObj.optInt("left_margin");
        right_margin = svgaObj.optInt("right_margin");
        return this;
    }
}
