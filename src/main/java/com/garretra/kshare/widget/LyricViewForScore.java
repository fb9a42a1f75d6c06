package com.garretra.kshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garretra.kshare.lyric.LyricData;
import com.garretra.kshare.lyric.LyricHelper;

import java.util.List;
import java.util.Map;

/**
 * The scrolling lyric of the score review: LyricView limited to the recorded part, which tells a
 * listener when the sung sentence changes (with the range of wrapped lines it takes) and when the
 * user starts and ends dragging it.
 */
public class LyricViewForScore extends LyricView {

	/** Told the sentence index, the line height and the wrapped lines [startLine, endLine) of it. */
	public interface LineChangeListener {
		void onLineChanged(int linecount, int lineheight, int endLine, int startLine);
	}

	public interface DragListener {
		void onDragStart();

		void onDragEnd();
	}

	private LineChangeListener mLineChangeListener;
	private DragListener mDragListener;
	private Map<Integer, Float> mScores;
	private long mShowStartTime;
	private long mShowEndTime;
	private int mNotifiedSentenceIndex = -1;
	private LyricData mRendData;

	public LyricViewForScore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLineChangeListener(LineChangeListener listener) {
		mLineChangeListener = listener;
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	/** The score of each sentence, by sentence index. */
	public void setScores(Map<Integer, Float> scores) {
		mScores = scores;
	}

	public Map<Integer, Float> getScores() {
		return mScores;
	}

	/** Shows only the lines startLine..endLine, the part recorded between the two times. */
	public void resetLyci(long startTime, long endTime, int startLine, int endLine) {
		mShowStartTime = startTime;
		mShowEndTime = endTime;
		mNotifiedSentenceIndex = -1;
		resetLyci(startLine, endLine);
	}

	public long getShowStartTime() {
		return mShowStartTime;
	}

	public long getShowEndTime() {
		return mShowEndTime;
	}

	@Override
	public void rend(LyricData data) {
		mRendData = data;
		super.rend(data);
	}

	/** The playing time (ms) of the lyric drawn last, 0 before the first one. */
	public long getmCurrentTime() {
		return mRendData == null ? 0 : mRendData.getCurrentTime();
	}

	@Override
	protected void getRealCurrentData() {
		super.getRealCurrentData();
		if (mLineChangeListener == null || mCurrentSentenceIndex == mNotifiedSentenceIndex) {
			return;
		}
		List<LyricHelper.LyricSentence> lines = getAllRealSentences();
		if (lines == null || lines.isEmpty()) {
			return;
		}
		int start = -1;
		int end = -1;
		for (int i = 0; i < lines.size(); i++) {
			LyricHelper.LyricSentence line = lines.get(i);
			if (line != null && line.getIndex() == mCurrentSentenceIndex) {
				if (start < 0) {
					start = i;
				}
				end = i + 1;
			}
		}
		if (start < 0) {
			return;
		}
		mNotifiedSentenceIndex = mCurrentSentenceIndex;
		mLineChangeListener.onLineChanged(mCurrentSentenceIndex, mTextViewHeight, end, start);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragListener != null && isCanTouch()) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				mDragListener.onDragStart();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mDragListener.onDragEnd();
			}
		}
		return super.onTouchEvent(ev);
	}
}
