package cn.symetix.gallavia.rtmpclient;

/** A view that shows decoded video frames. */
public interface VideoPlayerInterface {
    void drawFrame(int height, int width, byte[] data);
}
