package cn.symetix.gallavia.record.getvideoframe;

import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.MD5;

import java.io.File;

/**
 * Where the covers cut from a recorded video are kept: per video (by the MD5 of its path) a
 * folder under the preview directory, holding per time (ms) an animated WebP, a cropped WebP, a
 * JPEG frame and a working folder for the frames ffmpeg extracts.
 */
public class VideoFrameUtils {

    /** The folder of one video's covers (made if missing). */
    public static String getPreviewDir(String videoPath) {
        File dir = new File(CommonUtil.getPreviewDir(), MD5.md5sum(videoPath == null ? "" : videoPath));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getWebpFilePath(String videoPath, long time) {
        return getPreviewDir(videoPath) + File.separator + time + ".webp";
    }

    public static String getCropWebpFilePath(String videoPath, long time) {
        return getPreviewDir(videoPath) + File.separator + time + "_crop.webp";
    }

    public static String getJpegFilePath(String videoPath, long time) {
        return getPreviewDir(videoPath) + File.separator + time + ".jpg";
    }

    /** The working folder for the frames of the cover at time (made if missing). */
    public static String getWebpProcessDir(String videoPath, long time) {
        File dir = new File(getPreviewDir(videoPath), time + "_frames");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
