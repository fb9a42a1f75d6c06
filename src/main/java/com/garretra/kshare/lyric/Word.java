package com.garretra.kshare.lyric;

/**
 * One timed word of a sentence. timestamp is its offset from the sentence start, timeBegin its
 * absolute time; both in milliseconds.
 */
public class Word {
    private String mContent = "";
    private long mTimestamp;
    private long mTimeBegin;
    private long mTimespan;

    public Word() {
    }

    public Word(String content, long timestamp, long timeBegin, long timespan) {
        mContent = content == null ? "" : content;
        mTimestamp = timestamp;
        mTimeBegin = timeBegin;
        mTimespan = timespan;
    }

    public String getContent() {
        return mContent;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public long getTimeBegin() {
        return mTimeBegin;
    }

    public long getTimespan() {
        return mTimespan;
    }

    public int length() {
        return mContent.length();
    }

    @Override
    public String toString() {
        return mContent;
    }
}
