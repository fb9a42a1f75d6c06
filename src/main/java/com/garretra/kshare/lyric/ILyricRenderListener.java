/*
 * Callbacks for the sentence and word being rendered, and for the end of playback.
 */
package com.garretra.kshare.lyric;

public interface ILyricRenderListener {
    void curRenderSentence(long curTime, int sentenceIndex, int wordIndex);
    void renderFinish();

}
