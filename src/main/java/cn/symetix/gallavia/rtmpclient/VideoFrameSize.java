package cn.symetix.gallavia.rtmpclient;

/** What the native file reader tells of one video frame: its size, its time and the end flag. */
public class VideoFrameSize {
    public int width;
    public int height;
    /** The frame's time in milliseconds. */
    public long mCurrent;
    /** 1 on the frame after the last one. */
    public int isEnd;
}
