/*
 * Describes a chat bubble style: id, color, back and size strings, plus up to four corner pieces,
 * each a BubbleBean. parseJson reads the strings first. It then builds a corner only when that
 * corner's key holds a JSON object, and lets that BubbleBean parse its own png or svga content.
 */
package cn.symetix.gallavia.room.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatBubbleBean implements Serializable {
    /**
     * Kept as the raw string from the JSON; nothing here turns it into numbers.
     */
    private String b_size;
    private String id;
    private String color;
    private String back;
    private BubbleBean left_up;
    private BubbleBean right_up;
    private BubbleBean left_down;
    private BubbleBean right_down;

    public String getB_size() {
        return b_size;
    }

    public void setB_size(String b_size) {
        this.b_size = b_size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBack() {
        return back;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public BubbleBean getLeft_up() {
        return left_up;
    }

    public void setLeft_up(BubbleBean left_up) {
        this.left_up = left_up;
    }

    public BubbleBean getRight_up() {
        return right_up;
    }

    public void setRight_up(BubbleBean right_up) {
        this.right_up = right_up;
    }

    public BubbleBean getLeft_down() {
        return left_down;
    }

    public void setLeft_down(BubbleBean left_down) {
        this.left_down = left_down;
    }

    public BubbleBean getRight_down() {
        return right_down;
    }

    public void setRight_down(BubbleBean right_down) {
        this.right_down = right_down;
    }

    /**
     * A null object changes nothing. Otherwise all four strings are overwritten, and missing keys
     * become empty strings. A corner whose key is absent or not an object keeps its previous value
     * instead of being reset to null, so reusing an instance can carry old corners over.
     */
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        id = jsonObject.optString("id");
        color = jsonObject.optString("color");
        back = jsonObject.optString("back");
        b_size = jsonObject.optString("b_size");
        JSONObject leftUpObj = jsonObject.optJSONObject("left_up");
        if (leftUpObj != null) {
            // Each corner gets its own BubbleBean, so one corner can be an image while another is
            // an SVGA.
            this.left_up = new BubbleBean();
            this.left_up.parseData(leftUpObj);
        }
        JSONObject rightUpObj = jsonObject.optJSONObject("right_up");
        if (rightUpObj != null) {
            this.right_up = new BubbleBean();
            this.right_up.parseData(rightUpObj);
        }
        JSONObject leftDownObj = jsonObject.optJSONObject("left_down");
        if (leftDownObj != null) {
            this.left_down = new BubbleBean();
            this.left_down.parseData(leftDownObj);
        }
        JSONObject rightDownObj = jsonObject.optJSONObject("right_down");
        if (rightDownObj != null) {
            this.right_down = new BubbleBean();
            this.right_down.parseData(rightDownObj);
        }
    }
}
