/*
 * Breaks lyric sentences into display lines that fit a given pixel width and maps the playback
 * position onto those lines. getRealSentence splits each source sentence recursively, measuring
 * text with the supplied Paint and avoiding breaks inside Latin words. It rebalances the last two
 * lines of a split sentence, derives each line's start time and numbers all lines in one flat
 * list. The lookup methods then use the sentence and word indices from LyricData to find the line
 * to show, or all lines of the current sentence. In chorus mode, reported by RoomHCInfo, a break
 * point may be pulled back to two thirds of the sentence.
 */
package com.garretra.kshare.lyric;

import android.graphics.Paint;
import android.text.TextUtils;

import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/*
 * 歌词显示帮助类
 */
public class LyricHelper {
    private static String TAG = "LyricHelper";

    // 按显示宽度把原歌词拆分成实际显示的句子
    public List<LyricSentence> getRealSentence(Collection<Sentence> sentences, int LyricWidth, Paint paint) {
        List<LyricSentence> retSet = new ArrayList<LyricSentence>();
        int index = -1;
        for (Sentence sentence : sentences) {
            ++index;
            List<LyricSentence> list = new ArrayList<LyricSentence>();
            installRealSentences(sentence, list, LyricWidth, paint, 0);
            // When a sentence wraps onto several lines, the words of its last two lines are pooled
            // and split in half by word count to even out a short tail line; e.g. lines of 6 and 2
            // words become 4 and 4. The new halves keep the old lines' indices.
            if (list.size() > 1) {
                LyricSentence lastTwo = list.remove(list.size() - 2);
                LyricSentence last = list.remove(list.size() - 1);

                ULog.d(TAG, "lastTow: " + lastTwo.getContent() + "; last: " + last.getContent());
                List<Word> merge = new ArrayList<Word>();
                merge.addAll(lastTwo.getWords());
                merge.addAll(last.getWords());
                LyricSentence newLastTwo = getLyricSentence(merge, 0, merge.size() / 2);
                newLastTwo.setIndex(lastTwo.getIndex());
                newLastTwo.setInOriginLineIndex(lastTwo.getInOriginLineIndex());

                LyricSentence newLast = getLyricSentence(merge, merge.size() / 2, merge.size());
                newLast.setIndex(last.getIndex());
                newLast.setInOriginLineIndex(last.getInOriginLineIndex());

                newLastTwo.setPosition(sentence.getPosition());
                newLast.setPosition(sentence.getPosition());
                list.add(newLastTwo);
                list.add(newLast);

                ULog.d(TAG, "newLastTow: " + newLastTwo.getContent() + "; newLast: " + newLast.getContent());
            }

            try {
                for (int i = 0; i < list.size(); i++) {
                    LyricSentence s = list.get(i);
                    s.orig_idx = index;
                    s.setInOriginLineCount(list.size());

                    // Start time for each line: the first word's begin time when positive,
                    // otherwise the sentence start for the first line, otherwise the previous
                    // line's start plus its last word's timestamp and timespan.
                    Word firstWord = s.getFirstWord();
                    if (null != firstWord && firstWord.getTimeBegin() > 0) {
                        s.setTimeStart(firstWord.getTimeBegin());
                    } else if (i == 0) {
                        s.setTimeStart(sentence.getTimeStart());
                    } else {
                        if ((null != list.get(i - 1)) && (null != list.get(i - 1).getLastWord())) {
                            s.setTimeStart(list.get(i - 1).getTimeStart()
                                    + list.get(i - 1).getLastWord().getTimestamp()
                                    + list.get(i - 1).getLastWord().getTimespan());
                        }
                    }
                }
            } catch (Exception e) {
            }
            retSet.addAll(list);
        }
        // The real index is the line's position in the whole flattened list, set once every
        // sentence has been split.
        for (int i = 0; i < retSet.size(); i++) {
            retSet.get(i).setRealindex(i);
        }

        return retSet;
    }


    /**
     * Splits off the longest prefix of words that fits, tags it with the source sentence index and
     * its line number within that sentence, then recurses on the remaining words with the next
     * line number. A sentence that needs no break is added whole.
     */
    private void installRealSentences(Sentence sentence, List<LyricSentence> list, int LyricWidth, Paint paint, int lineIndex) {
        int nextSentenceEndWordPosition = getNextSentenceWordIndex(sentence, LyricWidth, paint);
        if (nextSentenceEndWordPosition >= 0) {
            List<Word> lw = sentence.getWords();
            LyricSentence ls = getLyricSentence(lw, 0, nextSentenceEndWordPosition + 1);
            ls.setIndex(sentence.getIndex());
            ls.setInOriginLineIndex(lineIndex);
            if (ls != null && !(TextUtils.isEmpty(ls.getContent())) && ls.getWords().size() > 0) {
                ls.setPosition(sentence.getPosition());
                list.add(ls);
            }

            // The remainder is built from a subList of the same word list, so the recursion works
            // on views of the original words.
            ls = getLyricSentence(lw, nextSentenceEndWordPosition + 1, lw.size());
            if (ls != null && !(TextUtils.isEmpty(ls.getContent())) && ls.getWords().size() > 0) {
                ls.setIndex(sentence.getIndex());
                ls.setPosition(sentence.getPosition());
                installRealSentences(ls, list, LyricWidth, paint, lineIndex + 1);
            }
        } else {
            LyricSentence ls = new LyricSentence(sentence);
            ls.setInOriginLineIndex(lineIndex);
            list.add(ls);
        }
    }

    // 根据歌曲播放进度计算出当前应该显示在对应承载歌词的view上的真实歌词句子
    public LyricSentence getShowLyricSentence(LyricData lyricData, List<LyricSentence> realLyric) {
        return realLyric.get(getShowLyricSentenceIndex(lyricData, realLyric));
    }

    // 根据歌曲播放进度计算出当前应该显示在对应承载歌词的view上的真实歌词句子(得到索引)
    public int getShowLyricSentenceIndex(LyricData lyricData, List<LyricSentence> realLyric) {
        // Walks the lines of the current source sentence, adding each line's word count until the
        // current word falls inside one; e.g. with lines of 4 and 4 words and word index 5, the
        // first line covers 0..3 and the second covers 4..7 and is returned. Returns -1 when no
        // line matches.
        int originSentenceIndex = lyricData.getCurrentSentenceIndex();
        int originWordIndex = lyricData.getCurrentWordIndex();
        int totalWordCount = 0; // 唱到第originSentenceIndex句时的总words数量
        for (int i = 0; i < realLyric.size(); i++) {
            LyricSentence s = realLyric.get(i);
            if (s.getIndex() == originSentenceIndex) { // 找到了要显示的那句原歌词
                if ((totalWordCount + s.getWords().size() - 1) >= originWordIndex) {// 计算到的words序号在真实句子内?
                    return i;
                } else totalWordCount += s.getWords().size(); // 唱过了
            }
        }
        return -1;
    }

    // 根据歌曲播放进度得到当前原歌词句子拆分出的所有真实歌词句子
    public List<LyricSentence> getCurrentShowSentenceList(LyricData lyricData, List<LyricSentence> realLyric) {
        // Collects every line whose source index equals the current sentence, in display order.
        List<LyricSentence> list = new ArrayList<LyricSentence>();
        for (int i = 0; i < realLyric.size(); i++) {
            LyricSentence s = realLyric.get(i);
            if (s.getIndex() == lyricData.getCurrentSentenceIndex()) {
                list.add(s);
            }
        }
        return list;
    }

    private LyricSentence getLyricSentence(List<Word> words, int startIndex, int endIndex) {
        // An empty range yields null; otherwise the line holds a subList view of the words, and
        // its content is their text joined together.
        if (startIndex == endIndex) {
            return null;
        }
        List<Word> ow = words.subList(startIndex, endIndex);
        LyricSentence ls = new LyricSentence();
        ls.setWords(ow);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < ow.size(); i++) {
            Word e = ow.get(i);
            buffer.append(e.getContent());
        }
        ls.setContent(buffer.toString());
        return ls;
    }

    /*
     * 获取换行的words中的最后一个word的index值，如果返回-1表明不需要换行。
     * @param sentence: 要判断是否需要换行的歌词句子。
     * @param LyricWidth: 歌词显示区域的宽度
     */
    private int getNextSentenceWordIndex(Sentence sentence, int LyricWidth, Paint paint) {

        // Chorus state is read on every call, so the same sentence can break differently when that
        // state changes.
        boolean isHc = RoomHCInfo.get().isHC();

        String line = sentence.getContent();
        int lastWordIndex = getLineBreakWordIndex(line, LyricWidth, paint);// 当前行最多能够显示到的字符下标

        // A break index of 0 or -1 leaves the sentence on one line.
        if (lastWordIndex <= 0) { // 这句话不换行
            return -1;
        }

        int wordCount = line.length(); // 歌词的总长度

        if (isHc) {// 合唱时换行位置最多在歌词长度的三分之二处
            // Applies only when the break is not at the last character; e.g. length 12 and break
            // 10 gives a new break of 8.
            if (lastWordIndex < wordCount - 1 && lastWordIndex > (wordCount * 2 / 3)) {
                lastWordIndex = wordCount * 2 / 3;
            }
        }


        int indexSum = 0; // 到当前word为止的字符总数

        // Finds the first word whose running length passes the break and returns the word before
        // it; e.g. words "ab", "cd", "ef" with break 3 give sums 2, 4, 6, stop at the third word
        // and return 1, so the line is "abcd". If the first word already overflows, or every word
        // fits, the result is -1 and no break is made.
        for (int i = 0; i < sentence.getWords().size(); i++) {
            Word w = sentence.getWords().get(i);
            indexSum += w.getContent().length(); // 包括当前word得到的下标总和
            if (indexSum > lastWordIndex + 1) // 歌词显示区域装不下该word
                return i - 1; // 返回能够显示在当前行的最后一个word在sentence中index值
        }
        return -1;
    }


	/*
     * 根据给定的歌词显示宽度，(考虑到单词的完整性)计算出换行处的字符下标;
	 * 整句都能显示时返回最后一个字符的下标，不会在英文单词中间断开
	 */

    private int getLineBreakWordIndex(String value, int LyricWidth, Paint paint) {
        // breakText gives the number of characters that fit, measured forward; text narrower than
        // the width is reported as fitting whole, with its last index.
        int breakedWords = paint.breakText(value, true, LyricWidth, null);

        if (paint.measureText(value) < LyricWidth) { // 歌词宽度小于歌词显示区域
            return value.length() - 1;
        }

        if (breakedWords <= 0 || breakedWords > value.length()) {
            return -1;
        }

        int index = breakedWords - 1;
        char c = value.charAt(index);
        // Steps back over letters and hyphens so the break lands on a separator; e.g. "hello
        // world" with 8 fitting characters starts at index 7 and stops at the space at 5. Text
        // made only of letters backs up to 0, which the caller treats as no break.
        while (isLetter(c) && index > 0) {
            --index;
            c = value.charAt(index);
        }

        return index;
    }

    // 计算原歌词第curSenIdx句拆分后占据的行数
    public int getSentennceLineNum(List<LyricSentence> sentences, int curSenIdx) {
        // Counts the display lines produced from source sentence curSenIdx.
        int lineNum = 0;
        for (int i = 0; i < sentences.size(); i++) {
            LyricSentence sentence = sentences.get(i);
            if (sentence.getIndex() == curSenIdx) { // 找到了要显示的那句原歌词
                ++lineNum;
            }
        }
        return lineNum;
    }

    /**
     * True only for an ASCII letter or a hyphen, checked with a one-character regex.
     */
    public static boolean isLetter(char c) {
        String regex = "[a-zA-Z\\-]";
        return Pattern.matches(regex, c + "");
    }

    // 对歌词Sentence的扩展定义
    public static class LyricSentence extends Sentence {
        /**
         * Position of the source sentence in the collection passed to getRealSentence.
         */
        public int orig_idx;
        private int realIndex = 0;
        private int mInOriginLineIndex;// 该句话在原始歌词中的第几行
        private int mInOriginLineCount = 1;// 原始歌词对应的本句歌词占据的行数

        public LyricSentence() {
            super();
        }

        /**
         * Takes index, words, content, position and start time from the source sentence.
         */
        public LyricSentence(Sentence sentence) {
            this.setIndex(sentence.getIndex());
            this.setWords(sentence.getWords());
            this.setContent(sentence.getContent());
            this.setPosition(sentence.getPosition());
            this.setTimeStart(sentence.getTimeStart());
        }

        public int getRealIndex() {
            return realIndex;
        }

        public void setRealindex(int realIndex) {
            this.realIndex = realIndex;
        }

        public int getInOriginLineIndex() {
            return mInOriginLineIndex;
        }

        public void setInOriginLineIndex(int inOriginLineIndex) {
            this.mInOriginLineIndex = inOriginLineIndex;
        }

        public int getInOriginLineCount() {
            return mInOriginLineCount;
        }

        public void setInOriginLineCount(int inOriginLineCount) {
            this.mInOriginLineCount = inOriginLineCount;
        }
    }

}
