/*
 * Serializable holder for an icon path, its size text and a position value. All are kept as
 * strings behind plain getters and setters, and nothing here parses them.
 */
package cn.symetix.gallavia.bean;

import java.io.Serializable;

public class IconBarBean implements Serializable {
    private String iconpath;
    private String iconsize;//"29x44",
    /**
     * Stored as text; any numeric use requires conversion by the caller.
     */
    private String icon_horizontal_x_top;// 19

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public String getIconsize() {
        return iconsize;
    }

    public void setIconsize(String iconsize) {
        this.iconsize = iconsize;
    }

    public String getIcon_horizontal_x_top() {
        return icon_horizontal_x_top;
    }

    public void setIcon_horizontal_x_top(String icon_horizontal_x_top) {
        this.icon_horizontal_x_top = icon_horizontal_x_top;
    }
}
