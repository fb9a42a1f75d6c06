package cn.symetix.gallavia.bean;

import java.io.Serializable;

/**
 * A user icon setting as the icon config table holds it (JSON read by Gson): the large and small
 * image, the size "WxH" of the large one and the text shown beside it.
 */
public class UserIconBean implements Serializable {

    private String icon;
    private String icon_s;
    private String size;
    private String text;

    public String getIcon() {
        return icon;
    }

    public String getIcon_s() {
        return icon_s;
    }

    public String getSize() {
        return size;
    }

    public String getText() {
        return text;
    }
}
