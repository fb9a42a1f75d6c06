package cn.symetix.gallavia.record.getvideoframe;

import java.io.Serializable;

/** A cover chosen from a video: its time (s), the animated WebP and the still picture. */
public class VideoFrame implements Serializable {
    private static final long serialVersionUID = 1L;

    public int time;
    public String path;
    public String picPath;

    public VideoFrame(int time, String path, String picPath) {
        this.time = time;
        this.path = path;
        this.picPath = picPath;
    }
}
