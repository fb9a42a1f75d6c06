/*
 * Turns a playback position into lyric display state and pushes it to the registered renders. A
 * single shared instance listens to the lyric manager and caches the current lyric and whether it
 * is available; a lyric change resets the cached position and re-renders from the start. Each
 * updateByTime call can shift the time back by a fixed offset, find the sentence and word being
 * sung, and build a fresh LyricData with word and sentence progress. It hands that to every render
 * and then notifies the optional listener. Past the end of the song it instead schedules a delayed
 * clear of the renders and a finish callback on the main thread.
 */
package com.garretra.kshare.lyric;

import android.os.Handler;
import android.os.Looper;

import cn.symetix.gallavia.utils.NoDoublePerformUtils;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Vector;

public class LyricController implements OnLyricChangeListener {
    public final static String TAG = "LyricController";
    /**
     * Milliseconds subtracted from the incoming position when the delay flag is set.
     */
    public static final int DelayTime = 290;//歌词延时偏移时间

    private static LyricController mInstance;
    private LyricManager mLyricManager;
    private Lyric mLyric;
    private boolean mIsAvaliable = false;
    /**
     * Renders that receive each computed LyricData; the add, remove and clear methods are
     * synchronized, and adding skips duplicates.
     */
    private Vector<LyricRender> mRenders = new Vector<LyricRender>();
    private LyricData mLyricData;
    public long mCurrentTime;
    private long mLastTime = -1;
    private long mLastPos = -1;
    private ILyricRenderListener renderListener;

    /**
     * Registers with the lyric manager so onLyricChangge keeps mLyric current, and takes the
     * manager's lyric and availability as the starting state.
     */
    private LyricController() {
        mLyricManager = LyricManager.getInstance();
        mLyricManager.addListener(this);
        mLyric = mLyricManager.getCurrentLyric();
        mIsAvaliable = mLyricManager.isAvaliable();
    }
    public void setRenderListener(ILyricRenderListener listener) {

        renderListener = listener;
    }
    public void removeRenderListener(ILyricRenderListener listener) {
         // Clears the listener only when the given one is the one currently set, so removing an
         // old listener leaves a newer one in place.
         if(listener != null && listener == renderListener){
            renderListener = null;
        }
    }
    /**
     * Creates the instance lazily on first call; unlike resetInstance, this method is not
     * synchronized.
     */
    public static LyricController getInstance() {

        if (mInstance == null) {
            mInstance = new LyricController();
        }
        return mInstance;
    }
    /**
     * Replaces the shared instance with a new one, which registers with the lyric manager again
     * and reloads the current lyric.
     */
    public static synchronized void resetInstance() {

        mInstance = new LyricController();
    }
    /**
     * Returns false for null instead of looking it up.
     */
    public synchronized boolean hasRender(LyricRender render) {
        if (render != null) {
            return mRenders.contains(render);
        }
        return false;
    }

    public synchronized void addRender(LyricRender render) {

        // Adding a render that is already registered does nothing.
        if (!mRenders.contains(render)) {
            mRenders.add(render);
        }

        if (mRenders.size() > 0)
            ULog.d("debugLyricData", "001: " + mRenders.get(0));
        ULog.out("debugLyricData", "addRender mRenders.size=" + mRenders.size());


    }

    public synchronized void removeRender(LyricRender render) {

        if (mRenders.contains(render)) {
            mRenders.remove(render);
        }
        ULog.out("debugLyricData", "removeRender mRenders.size=" + mRenders.size());
        if (mRenders.size() > 0)
            ULog.d("debugLyricData", "001: " + mRenders.get(0));

    }

    public synchronized void clearRender() {
        ULog.out("debugLyricData", "clearRender");
        mRenders.clear();
    }

    public Lyric getCurrentLyric() {
        return mLyricManager.getCurrentLyric();
    }

    public void updateByTime(long curTime) {
        updateByTime(curTime, true);
    }

    /**
     * Worked example: with the delay flag set, a position of 10290 becomes 10000, and the chosen
     * sentence is the first whose start plus timespan is at least 10000.
     */
    public synchronized void updateByTime(long curTime, boolean isDelayTime) {
        if (isDelayTime) {
            curTime = curTime - DelayTime;//延迟时间
        }
        // Without a lyric, every render is cleared with null and nothing else runs.
        if (mLyric == null) {
            for (LyricRender render : mRenders) {
                render.rend(null);
            }
            return;
        }

        // Availability is read again from the manager on every call; with no renders or an
        // unavailable lyric, the update stops here.
        mIsAvaliable = mLyricManager.isAvaliable();
        if (mRenders.size() == 0 || !mIsAvaliable) {
            return;
        }

        //判断歌曲是否播放结束
        if (curTime > mLyric.getTotalTimespan()) {
            // The finish action is scheduled only when NoDoublePerformUtils allows it; after 2000
            // ms on the main thread, each render receives null and the listener, if set, receives
            // renderFinish.
            if (NoDoublePerformUtils.canPerformLyricFinishAction()) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (final LyricRender render : mRenders) {
                            render.rend(null);
                        }
                        if(null!=renderListener)
                            renderListener.renderFinish();
                    }
                }, 2000);

            }

            return;
        }

        mLastPos = curTime;
        mLastTime = System.currentTimeMillis();
        mCurrentTime = curTime;

        //开始更新歌词数据
        if (curTime == 0 && curTime > 0) {
            return;
        }
        ArrayList<Sentence> sentences = (ArrayList<Sentence>) mLyric.getSentences();
        int index = -1;
        int i = 0;
        // At exactly time zero the search is skipped, leaving sentence 0 and, through the fallback
        // below, word 0.
        if (mCurrentTime != 0) {
            int len = sentences.size();
            // Picks the first sentence that has not yet ended; e.g. with sentences ending at 4000
            // and 9000, a time of 5000 selects sentence 1.
            for (i = 0; i < len; i++) {
                if (sentences.get(i).getTimeStart() + sentences.get(i).getTimespan() >= curTime) {
                    if (i == len - 1) {
                        index = sentences.get(i).getWords().size() - 1;
                    }
                    break;
                }
            }
            // 没有找到对应的句子
            if (i == len) {
                i = -1;
            }

            if (i != -1) {
                int charIndex = 0;
                // Within the sentence, picks the first word whose begin time plus timespan reaches
                // the current time; if no word does, the loop leaves index on the last word.
                for (Object o : sentences.get(i).getWords().toArray()) {
                    Word w = (Word) o;
                    index = charIndex;
                    if (w.getTimeBegin() + w.getTimespan() >= curTime) {
                        break;
                    }
                    charIndex++;
                }
            } else {
                // No sentence ends at or after the time, so the position is pinned to the last
                // word of the last sentence and the time to the total span.
                mCurrentTime = mLyric.getTotalTimespan();
                i = sentences.size() - 1;
                index = sentences.get(i).getWords().size() - 1;
            }
        }
        // Index is still -1 only when the search was skipped at time zero or the sentence has no
        // words; both cases fall back to word 0.
        if (index == -1) {
            index = 0;
        }
        if (mRenders == null || i == -1) {
        } else {
            // A new LyricData is built on every update, so a snapshot already handed to renders is
            // not changed by later updates.
            mLyricData = new LyricData(mLyric);
            mLyricData.setCurrentTime(mCurrentTime);
            mLyricData.setCurrentSentenceIndex(i);
            mLyricData.setCurrentWordIndex(index);
            mLyricData.setWordPercent(getWordPercent(mCurrentTime, mLyric,
                    mLyricData));
            mLyricData.setSentencePercent(getSentencePercent(mCurrentTime,
                    mLyric, mLyricData));
            ULog.out("debugLyric:-> mRenders.size():" + mRenders.size());
            for (LyricRender render : mRenders) {
                render.rend(mLyricData);
            }
            logLyricConflict();
            if (null != renderListener) {
                renderListener.curRenderSentence(mCurrentTime, i, index);
            }
        }
    }

    private void logLyricConflict() {
        StackTraceElement[] elements = new Throwable().getStackTrace();//这里返回堆栈数组
        int deepth = elements.length;
        for (int i = 0; i < deepth; i++) {
            if (i == 2) {
                StackTraceElement element = elements[2];
                String callclassname = element.getClassName();
                int callclasslineNum = element.getLineNumber();
            }
        }
    }

    /**
     * Progress through the current word from 0 to 1, taking the word's timestamp as an offset from
     * the sentence start; e.g. sentence start 10000, timestamp 500, timespan 400 and time 10700
     * give 200/400 = 0.5. Returns 0 at time zero, when the lyric is unavailable, or when the word
     * index is past the word list.
     */
    private float getWordPercent(long curTime, Lyric lyric, LyricData lyricData) {
        if (mIsAvaliable) {

            if (curTime == 0)
                return 0;
            Sentence curSentence = ((ArrayList<Sentence>) lyric.getSentences())
                    .get(lyricData.getCurrentSentenceIndex());
            if (curSentence.getWords().toArray().length > lyricData
                    .getCurrentWordIndex()) {
                Word w = (Word) curSentence.getWords().toArray()[lyricData
                        .getCurrentWordIndex()];

                float effect = curTime - curSentence.getTimeStart()
                        - w.getTimestamp();

                float per = 0;
                try {
                    // The division is done in float, so a zero timespan raises no
                    // ArithmeticException.
                    per = effect / w.getTimespan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (per < 0)
                    per = 0;
                if (per > 1) {
                    per = 1;
                }

                return per;
            }
        }

        return 0;
    }

    /**
     * Swaps in the new lyric, forgets the last position and re-renders from the start; with the
     * delay applied, the update runs at -290 ms, which selects sentence 0 whenever its end is not
     * negative.
     */
    @Override
    public synchronized void onLyricChangge(Lyric lyric) {
        ULog.out("onLyricChangge");
        mLyric = lyric;
        mLastPos = -1;
        mLastTime = -1;
        updateByTime(0);
    }

    /**
     * Fraction of the current sentence's timespan that has elapsed since its start, clamped to
     * 0..1; e.g. start 10000, timespan 4000 and time 11000 give 0.25. Returns 0 at time zero,
     * before the sentence starts, or when the lyric is unavailable.
     */
    private float getSentencePercent(long curTime, Lyric lyric,
                                     LyricData lyricData) {


        if (mIsAvaliable) {

            if (curTime == 0)
                return 0;

            Sentence sentence = lyricData.getCurrentSentence();

            long effect = curTime - sentence.getTimeStart();

            if (effect < 0)
                return 0;

            float per = 0;
            try {
                per = effect / (float) sentence.getTimespan();
            } catch (Exception e) {

            }
            if (per < 0)
                per = 0;
            if (per > 1) {
                per = 1;
            }

            return per;
        }

        return 0;
    }
}
