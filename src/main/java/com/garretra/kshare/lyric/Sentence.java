/*
 * Holds one lyric line's timing and text. The setters turn null content into "" and null words
 * into an empty list, so the getters never return null; getTimeEnd is start plus span.
 */
package com.garretra.kshare.lyric;

import java.util.ArrayList;
import java.util.List;

/**
 * One lyric line: its index, start time and span in milliseconds, its words, and for duets the
 * part (LEFT or RIGHT) that sings it.
 */
public class Sentence {
    /**
     * LEFT is the default part; RIGHT marks the second singer of a duet.
     */
    public enum Position { LEFT, RIGHT }

    private int mIndex;
    private long mTimeStart;
    private long mTimespan;
    private String mContent = "";
    private List<Word> mWords = new ArrayList<Word>();
    private Position mPosition = Position.LEFT;

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public long getTimeStart() {
        return mTimeStart;
    }

    public void setTimeStart(long time) {
        mTimeStart = time;
    }

    public long getTimespan() {
        return mTimespan;
    }

    public void setTimespan(long span) {
        mTimespan = span;
    }

    public long getTimeEnd() {
        return mTimeStart + mTimespan;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content == null ? "" : content;
    }

    public List<Word> getWords() {
        return mWords;
    }

    public void setWords(List<Word> words) {
        mWords = words == null ? new ArrayList<Word>() : words;
    }

    public Word getFirstWord() {
        // Returns null rather than throwing when the line has no words.
        return mWords.isEmpty() ? null : mWords.get(0);
    }

    public Word getLastWord() {
        return mWords.isEmpty() ? null : mWords.get(mWords.size() - 1);
    }

    public Position getPosition() {
        return mPosition;
    }

    public void setPosition(Position position) {
        mPosition = position;
    }

    @Override
    public String toString() {
        // Prints in the same [start,span]text shape as a word-timed source line, without the word
        // tags.
        return "[" + mTimeStart + "," + mTimespan + "]" + mContent;
    }
}
