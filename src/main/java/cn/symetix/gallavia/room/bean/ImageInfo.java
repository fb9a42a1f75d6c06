/*
 * Holds icon and size strings for the left, center, right and back parts of an image set, with
 * getters and setters, and derives a height from the back size. It is a separate class from the
 * nested ImageInfo types in BubbleBean and ImageChatBubbleBean. Code inside those classes that
 * uses the simple name gets their nested type, not this one.
 */
package cn.symetix.gallavia.room.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    private String left_icon;
    private String center_icon;
    private String back_icon;
    private String right_icon;

    private String left_size;
    private String center_size;
    private String right_size;
    /**
     * Sizes are strings of the form NxM. getBackHeight reads the part after the x.
     */
    private String back_size;

    public String getRight_size() {
        return right_size;
    }

    public void setRight_size(String right_size) {
        this.right_size = right_size;
    }

    public String getCenter_size() {
        return center_size;
    }

    public void setCenter_size(String center_size) {
        this.center_size = center_size;
    }

    public String getLeft_size() {
        return left_size;
    }

    public void setLeft_size(String left_size) {
        this.left_size = left_size;
    }

    public String getLeft_icon() {
        return left_icon;
    }

    public void setLeft_icon(String left_icon) {
        this.left_icon = left_icon;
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

    public String getRight_icon() {
        return right_icon;
    }

    public void setRight_icon(String right_icon) {
        this.right_icon = right_icon;
    }

    public String getBack_size() {
        return back_size;
    }

    public void setBack_size(String back_size) {
        this.back_size = back_size;
    }


    public int getBackHeight() {
        int height = 0;
        try {
            // Follows the same rule as FlyBean3.getBackHeight: split on x and parse the piece at
            // index 1, so 640x200 gives 200. A null size, a missing x, or a piece that is not an
            // integer, such as 200px, throws, is caught, and yields 0.
            height = Integer.valueOf(getBack_size().split("x")[1]);
        } catch (Exception e) {
        }
        return height;
    }
}
