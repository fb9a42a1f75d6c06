/*
 * Loads three native libraries when the class initializes and exposes native entry points.
 * JxRunFFmpeg is synchronized on the class, so calls through it never overlap. It splits a command
 * on runs of spaces and tabs, so "ffmpeg -i a.mp4" becomes three arguments, then logs them and
 * returns the native result.
 */
package cn.gallavia.ffmpeg;

import com.garretra.kshare.utils.ULog;

public class FFMpegRun {

    static final String TAG = "FFMpegRun";

    static {
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpegrun");
    }

    public static native String dumpFileFormat(String file);

    public static native int runFFmpeg(String[] commands);

    public static native int testFFmpeg(String input, String output);

    public static synchronized int JxRunFFmpeg(String cmdString) {
        String[] cmds = cmdString.split("[ \\t]+");
        for (int i = 0; i < cmds.length; ++i)
            ULog.d(TAG, new StringBuilder().append("command[").append(i).append("]: ").append(cmds[i]).toString());
        int ret = runFFmpeg(cmds);
        ULog.d(TAG, new StringBuilder().append("jxRunFFmpeg: ").append(cmdString).toString());
        return ret;
    }

}
