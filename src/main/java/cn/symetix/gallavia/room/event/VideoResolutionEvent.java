/*
 * Carries a video width and height plus an isFull flag, all in public mutable fields.
 */
package cn.symetix.gallavia.room.event;

public class VideoResolutionEvent {
    public int width;
    public int height;
    public boolean isFull;
    public VideoResolutionEvent(int width, int height, boolean isFull) {
        this.width = width;
        this.height = height;
        this.isFull = isFull;
    }
}
