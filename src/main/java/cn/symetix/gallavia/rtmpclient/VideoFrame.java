package cn.symetix.gallavia.rtmpclient;

/** One decoded video frame (YUV 4:2:0 bytes) with its size and time. */
public class VideoFrame {
    public VideoFrameSize mSize;
    public byte[] mData;

    public VideoFrame(VideoFrameSize size, byte[] data) {
        mSize = size;
        mData = data;
    }
}
