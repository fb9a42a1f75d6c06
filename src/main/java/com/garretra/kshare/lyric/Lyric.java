/*
 * Holds one parsed lyric: its sentence list, total duration, start time, a format flag and tags
 * that supply the origin. It is a plain container filled through setters and read by the lyric
 * controller and display helpers.
 */
package com.garretra.kshare.lyric;

import java.util.List;

public class Lyric {
    private List<Sentence> mSentences = null;
    /**
     * Stays -1 until set; the controller treats any position past this value as the end of the
     * song.
     */
    private int mTotalTimespan = -1;
    private boolean mIsLycx = false;
    private long mTimeStart = 0;
    private LyricTags mTags = new LyricTags();

    public void setSentences(List<Sentence> sentence) {
        mSentences = sentence;
    }

    public List<Sentence> getSentences() {
        return mSentences;
    }

    public void setTotalTimespan(int time) {
        mTotalTimespan = time;
    }

    public int getTotalTimespan() {
        return mTotalTimespan;
    }

    public long getTimeStart() {
        return mTimeStart;
    }

    public void setTimeStart(long time) {
        mTimeStart = time;
    }

    public boolean getIsLycx() {
        return mIsLycx;
    }

    public void setIsLycx(boolean v) {
        mIsLycx = v;
    }

    public void setTags(LyricTags tags) {
        if (tags == null) {
            tags = new LyricTags();
        }
        mTags = tags;
    }

    public LyricTags.LyricOrigin getOrigin() {
        return mTags.getOrigin();
    }
}
