/*
 * A width and height pair compared by value, used for the in and out sizes of a video publish
 * channel.
 */
package cn.symetix.gallavia.rtmpclient;

/** A video width and height in pixels. */
public class VideoSize {
    public int width;
    public int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoSize)) return false;
        VideoSize other = (VideoSize) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Equal sizes give equal hashes. For example, 640x480 gives 640*31+480 = 20320.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
