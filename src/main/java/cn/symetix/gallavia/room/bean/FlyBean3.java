/*
 * Describes a three-part fly effect: a color, left, center, right and back icons with their size
 * strings, and optional left, center and right SVGA parts. parse fills it from a JSON object in
 * one pass and returns the same instance so calls can be chained. getBackHeight then reads a pixel
 * height from the back size string.
 */
package cn.symetix.gallavia.room.bean;

import cn.symetix.gallavia.room.message.SvgaMessage;

import org.json.JSONObject;

public class FlyBean3 extends BaseFlyBean {

    private String color;

    private String left_size;
    private String right_size;
    /**
     * Has a getter but no setter, so only parse sets it.
     */
    private String back_size;

    private String left_icon;
    private String right_icon;
    private String back_icon;
    private String center_icon;
    private String center_size;
    private SvgaMessage left_svga;
    private SvgaMessage center_svga;
    private SvgaMessage right_svga;


    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLeft_size() {
        return left_size;
    }

    public void setLeft_size(String left_size) {
        this.left_size = left_size;
    }

    public String getRight_size() {
        return right_size;
    }

    public void setRight_size(String right_size) {
        this.right_size = right_size;
    }


    public String getLeft_icon() {
        return left_icon;
    }

    public void setLeft_icon(String left_icon) {
        this.left_icon = left_icon;
    }

    public String getRight_icon() {
        return right_icon;
    }

    public void setRight_icon(String right_icon) {
        this.right_icon = right_icon;
    }

    public String getBack_icon() {
        return back_icon;
    }

    public void setBack_icon(String back_icon) {
        this.back_icon = back_icon;
    }

    public String getCenter_icon() {
        return center_icon;
    }

    public void setCenter_icon(String center_icon) {
        this.center_icon = center_icon;
    }

    public String getCenter_size() {
        return center_size;
    }

    public void setCenter_size(String center_size) {
        this.center_size = center_size;
    }

    public String getBack_size() {
        return back_size;
    }

    public SvgaMessage getLeft_svga() {
        return left_svga;
    }

    public SvgaMessage getCenter_svga() {
        return center_svga;
    }

    public SvgaMessage getRight_svga() {
        return right_svga;
    }

    /**
     * object must not be null: optString on a null reference throws NullPointerException. Each
     * string field becomes an empty string when its key is missing. id and top are not read, so
     * they keep their inherited values.
     */
    public FlyBean3 parse(JSONObject object) {
        filetype = object.optString("filetype");
        color = object.optString("color");

        center_size = object.optString("center_size");
        right_size = object.optString("right_size");
        back_size = object.optString("back_size");

        left_icon = object.optString("left_icon");
        right_icon = object.optString("right_icon");
        back_icon = object.optString("back_icon");
        center_icon = object.optString("center_icon");
        left_size = object.optString("left_size");

        // An absent key leaves the SVGA part as it was. A present key builds a new SvgaMessage
        // from whatever optJSONObject returns, which is null when the value is not an object.
        if (object.has("left_svga")) {
            this.left_svga = new SvgaMessage().parseOut(object.optJSONObject("left_svga"));
        }
        if (object.has("center_svga")) {
            this.center_svga = new SvgaMessage().parseOut(object.optJSONObject("center_svga"));
        }
        if (object.has("right_svga")) {
            this.right_svga = new SvgaMessage().parseOut(object.optJSONObject("right_svga"));
        }
        return this;
    }

    public int getBackHeight() {
        int height = 0;
        try {
            // Takes the piece after the first x as the height, so 750x120 gives 120. A null size,
            // a size with no x, or a piece that is not a whole number throws, is caught, and
            // leaves 0.
            height = Integer.valueOf(getBack_size().split("x")[1]);
        } catch (Exception e) {
        }
        return height;
    }
}
