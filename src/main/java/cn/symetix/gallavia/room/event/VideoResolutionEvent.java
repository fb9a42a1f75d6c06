package cn.symetix.gallavia.room.event;

public class VideoResolutionEvent {
    public int width;
    public int height;
    public boolean isFull;
    /**
     * Width and height are stored as given, with no range check.
     */
    public VideoResolutionEvent(int w, int h, boolean f) {
        this.width = w;
        this.height = h;
        this.isFull = f;
    }
}
