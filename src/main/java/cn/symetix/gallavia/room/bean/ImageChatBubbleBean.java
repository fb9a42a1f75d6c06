/*
 * Extends BubbleBean with four corner images, each holding a size and a path string, read and
 * written only through getters and setters. The ImageInfo declared here hides BubbleBean.ImageInfo
 * inside this class. As a result, the corner fields and accessors use this class's own type, while
 * the inherited png field keeps the parent's type.
 */
package cn.symetix.gallavia.room.bean;

public class ImageChatBubbleBean extends BubbleBean {
    private ImageChatBubbleBean.ImageInfo left_up;
    private ImageChatBubbleBean.ImageInfo right_up;
    private ImageChatBubbleBean.ImageInfo left_down;
    private ImageChatBubbleBean.ImageInfo right_down;

    public ImageInfo getLeft_up() {
        return left_up;
    }

    public void setLeft_up(ImageInfo left_up) {
        this.left_up = left_up;
    }

    public ImageInfo getRight_up() {
        return right_up;
    }

    public void setRight_up(ImageInfo right_up) {
        this.right_up = right_up;
    }

    public ImageInfo getLeft_down() {
        return left_down;
    }

    public void setLeft_down(ImageInfo left_down) {
        this.left_down = left_down;
    }

    public ImageInfo getRight_down() {
        return right_down;
    }

    public void setRight_down(ImageInfo right_down) {
        this.right_down = right_down;
    }

    /**
     * Not Serializable, unlike BubbleBean.ImageInfo. Java serialization of the enclosing bean,
     * which is Serializable through BubbleBean, throws NotSerializableException when any corner is
     * non-null.
     */
    public static class ImageInfo {
        private String size;
        private String path;

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
