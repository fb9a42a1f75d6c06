package com.gallavia.douyin.utils;

import com.gallavia.douyin.library.LogUtils;

import java.util.HashMap;
import java.util.Map;

/** Times named steps of the frame work: record starts one, stop logs how long it took. */
public class TimerRecord {
    private final Map<String, Long> mStarts = new HashMap<>();

    public void record(String tag) {
        mStarts.put(tag, System.nanoTime());
    }

    public void stop(String tag) {
        Long start = mStarts.remove(tag);
        if (start != null)
            LogUtils.d(tag + " " + (System.nanoTime() - start) / 1000000f + " ms");
    }
}
