/*
 * Throttles the lyric-finish action with one static timestamp shared by every caller.
 */
package cn.symetix.gallavia.utils;

/**
 * 防止重复执行的工具类
 */
public class NoDoublePerformUtils {

    /**
     * 上次完成填词时间
     */
    private static long recordLyricFinisTime;

    /**
     * 判断能否完成填词（防重复执行）
     */
    public static boolean canPerformLyricFinishAction() {
        long currentTime = System.currentTimeMillis();
        // Example: a call accepted at 5000 ms blocks calls up to 6000 ms, and one at 6001 ms
        // passes and resets the timestamp.
        if (currentTime > recordLyricFinisTime + 1000) {
            recordLyricFinisTime = currentTime;
            return true;
        }
        return false;
    }
}
