package com.garretra.songstudio;

import java.io.File;

import cn.gallavia.ffmpeg.FFMpegRun;

/** Container work on saved recordings, through ffmpeg. */
public class AudioConvert {

    /**
     * Rewrites an MP4 with its index in front (so that it plays while it downloads), streams
     * copied. 0 when the optimized file was written, else non-zero (the callers then keep the
     * raw file).
     */
    public static int mp4Optimize(String src, String dst) {
        if (src == null || dst == null || !new File(src).isFile()) {
            return -1;
        }
        File out = new File(dst);
        if (out.exists()) {
            out.delete();
        }
        String cmd = String.format("ffmpeg -i %s -c copy -movflags faststart -y %s", src, dst);
        int ret = FFMpegRun.JxRunFFmpeg(cmd);
        if (ret != 0) {
            return ret;
        }
        return out.isFile() && out.length() > 0 ? 0 : -1;
    }
}
