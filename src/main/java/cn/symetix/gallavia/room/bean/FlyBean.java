/*
 * Adds public string fields for a fly effect's color, left and right sizes, and left, right and
 * back images to the id, file type and top margin it inherits. It has no parser of its own. The
 * fields are set either directly or through the setters, and both ways write the same fields.
 */
package cn.symetix.gallavia.room.bean;

public class FlyBean extends BaseFlyBean {
    /**
     * Has no getter or setter and is separate from the inherited id.
     */
    public String flyid;
    public String color;

    public String left_size;
    public String right_size;

    public String left_image;
    public String right_image;
    public String back_image;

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

    public String getLeft_image() {
        return left_image;
    }

    public void setLeft_image(String left_image) {
        this.left_image = left_image;
    }

    public String getRight_image() {
        return right_image;
    }

    public void setRight_image(String right_image) {
        this.right_image = right_image;
    }

    public String getBack_image() {
        return back_image;
    }

    public void setBack_image(String back_image) {
        this.back_image = back_image;
    }
}
