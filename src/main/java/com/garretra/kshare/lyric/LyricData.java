/*
 * Snapshot of a playback position within one lyric: the time, the current sentence and word
 * indices, and their progress fractions. It also offers lookups for the current sentence and word
 * and for the sentences around them. The controller fills a new instance on each update and hands
 * it to the renders, which read the indices and percentages back together with the wrapped Lyric.
 */
package com.garretra.kshare.lyric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LyricData {
    private Lyric mLyric = null;
    /**
     * Time and indices stay -1 until set; the percentages default to 0.
     */
    private long mCurrentTime = -1;
    private int mCurrentSentenceIndex = -1;
    private int mCurrentWordIndex = -1;
    private long mTotalTime = -1;
    private float mSentencePercent;
    private float mWordPercent;

    public LyricData(Lyric lyric) {
        mLyric = lyric;
    }

    public long getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(long totalTime) {
        mTotalTime = totalTime;
    }

    public void setCurrentTime(long time) {
        mCurrentTime = time;
    }

    public long getCurrentTime() {
        return mCurrentTime;
    }

    public void setCurrentSentenceIndex(int index) {
        mCurrentSentenceIndex = index;
    }

    public int getCurrentSentenceIndex() {
        return mCurrentSentenceIndex;
    }

    public void setCurrentWordIndex(int index) {
        mCurrentWordIndex = index;
    }

    public int getCurrentWordIndex() {
        return mCurrentWordIndex;
    }

    public void setSentencePercent(float per) {
        mSentencePercent = per;
    }

    public float getSentencePercent() {
        return mSentencePercent;
    }

    public void setWordPercent(float per) {
        mWordPercent = per;
    }

    public float getWordPercent() {
        return mWordPercent;
    }

    /**
     * Returns null instead of throwing when there is no lyric or the index is out of range; the
     * cast requires the sentence list to be an ArrayList.
     */
    public Sentence getCurrentSentence() {
        if (mLyric != null && mCurrentSentenceIndex >= 0
                && mCurrentSentenceIndex < mLyric.getSentences().size()) {
            return ((ArrayList<Sentence>) mLyric.getSentences()).get(mCurrentSentenceIndex);
        }

        return null;
    }

    /**
     * Null when there is no current sentence or the word index lies outside its words.
     */
    public Word getCurrentWord() {
        if (mLyric != null) {
            Sentence sentence = getCurrentSentence();
            if (sentence != null) {
                List<Word> words = sentence.getWords();
                if (mCurrentWordIndex >= 0 && mCurrentWordIndex < words.size()) {
                    return words.get(mCurrentWordIndex);
                }
            }
        }

        return null;
    }

    public Collection<Sentence> getAllSentences() {
        if (mLyric != null) {
            return mLyric.getSentences();
        }

        return null;
    }

    public int getSentenceCount() {
        if (mLyric != null && mLyric.getSentences() != null) {
            return mLyric.getSentences().size();
        }

        return 0;
    }

    /**
     * Character offset of the current word within its sentence, found by summing the lengths of
     * the words before it; e.g. words "ab", "cde", "f" with word index 2 give 5. Requires the
     * current sentence index to be in range.
     */
    public int getWordCharIndex() {

        int count = 0;
        int index = 0;
        for (Word w : getCurrentSentence().getWords()) {
            if (index < mCurrentWordIndex) {
                count += w.getContent().length();
                index++;
            } else {
                break;
            }
        }

        return count;
    }

    /**
     * Up to count sentences before the current one, nearest first; e.g. index 5 and count 3 give
     * sentences 4, 3, 2, while index 1 gives only sentence 0. Null without a lyric.
     */
    public Collection<Sentence> getPreSentences(int count) {
        if (mLyric != null) {
            List<Sentence> list = (ArrayList<Sentence>) mLyric.getSentences();
            List<Sentence> result = new ArrayList<Sentence>();
            for (int i = 1; i <= count; i++) {
                if (mCurrentSentenceIndex - i >= 0) {
                    result.add(list.get(mCurrentSentenceIndex - i));
                } else
                    break;
            }

            return result;
        }

        return null;
    }

    /**
     * Up to count sentences after the current one, in order, stopping at the end of the list; null
     * without a lyric.
     */
    public Collection<Sentence> getPostSentences(int count) {
        if (mLyric != null) {
            List<Sentence> list = (ArrayList<Sentence>) mLyric.getSentences();
            List<Sentence> result = new ArrayList<Sentence>();
            for (int i = 1; i <= count; i++) {
                if (mCurrentSentenceIndex + i < list.size()) {
                    result.add(list.get(mCurrentSentenceIndex + i));
                } else
                    break;
            }
            return result;
        }
        return null;
    }

    /**
     * Unlike the other lookups, this assumes a lyric is present.
     */
    public LyricTags.LyricOrigin getOrigin() {

        return mLyric.getOrigin();
    }

}
