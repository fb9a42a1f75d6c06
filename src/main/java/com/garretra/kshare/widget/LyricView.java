/*
 * Shows karaoke lyrics as a vertical stack of text views inside a scrolling container, keeping the
 * line being sung highlighted, enlarged and scrolled near the top. rend() is the entry point. The
 * first time it sees a sentence list, it builds one LyricTextView per width-wrapped line. On later
 * calls it picks the current wrapped line, animates scrollY to it and pushes the sung pixel width
 * into that child's mRealScrollX. onDraw paints only a countdown row of icons before a line that
 * follows a long pause. Dragging picks a line from scrollY; on release, a delayed handler message
 * seeks the player through the SeekToCallback and sets hasSeek so stale playback times are ignored
 * until the target is reached.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.SlowScrollView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.lyric.LyricData;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.LyricTags;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.lyric.Word;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Subclasses can restyle the lines through the protected hooks enableTextFade, scalel1st,
 * handleLine, setTextAppearance and getTxtColor without touching the timing logic.
 */
public class LyricView extends SlowScrollView implements LyricRender{
	/**
	 * Factor by which the highlighted line grows. It is also applied to mBigPaint, so wrapping is
	 * measured at the enlarged size.
	 */
	public static final float scaleSize = 1.2F;
	/**
	 * Top margin of the first child, and the offset subtracted from a child's top when scrolling,
	 * so the current line sits this far below the top edge.
	 */
	public static final int baseline = CommonUtil.dipToPixel(24);
	/**
	 * Margin between later children. doSeek and updateLyricViewForSeek treat mTextViewHeight plus
	 * this value as the fixed row pitch.
	 */
	public static final int lineSpace = CommonUtil.dipToPixel(24);
	public static final int dp_size = 24;
	
	private static final String TAG = "LyricViewTouch";	
	
	/**
	 * Set by onSizeChanged. rend drops every update until this exceeds the two margins, so calls
	 * made before layout are ignored.
	 */
	private int mViewWidth = 0;
	private int mViewHeight = 0;
	private int mHalfLine = 0;
	
	/**
	 * Becomes true after the first accepted rend. Until then onDraw draws nothing and touches go
	 * straight to the base scroll view.
	 */
	private boolean mIsInitRend = false;
	private boolean mIsDrawing = false;
	private boolean mIsCanTouch = true;
	
	private long  mCurrentTime =0;
	
	private LyricData mLyricData;
	protected ArrayList<Sentence> mAllSentences = null;// 全部歌词
	private int mTotalSentencesNum = 0; // 全部歌词数目
	/**
	 * Holds LyricData's unwrapped sentence index during playback. While dragging, doSeek
	 * overwrites it with a wrapped-line index, which scrollToSeek then uses as a child index.
	 */
	protected int mCurrentSentenceIndex = 0; //当前歌词索引
	private Sentence mCurrentSentence = null; //当前正在演唱的Sentence
	private float mSentencePercent = 0; //句子百分比
	private String mCurrentSentenceContent = "";
	private int mCurrentWordIndex = 0; // 当前Sentence中Word的索引
	private float mCurrentWordPercent = 0; // 当前Word的百分比
	private Word mCurrentWord = null; // 当前Sentence中正在演唱的Word
	
	/**
	 * Element i matches child i of mLinearLayout, so indexes into this list double as child
	 * positions.
	 */
	protected List<LyricHelper.LyricSentence> mAllRealSentences = null; //自动换行后全部歌词
	private int mRealCurrentSentenceIndex = 0; // 自动换行后当前歌词界面的索引
	/**
	 * The line that is highlighted and scrolled to. Near the end of a line it runs one ahead of
	 * mRealCurrentSentenceIndex.
	 */
	private int targetScrollIndex = 0; // 自动换行后当前歌词界面的索引
	private int mRealTotalSentencesNum = 0; //自动换行后全部歌词数目
	
	private int mScrollIndex = 0;
	/**
	 * Line highlighted last time. -1 forces the next rend to re-highlight and re-scroll even if
	 * the target is unchanged.
	 */
	private int mLastScrollIndex = -1;
	
	private boolean mIsDraging = false;	
	/**
	 * Pixel width already sung within the current unwrapped sentence, measured with myPaint.
	 */
	private float mScrollX = 0;
	private float mRealScrollX = 0;
	
	/**
	 * Child for mRealCurrentSentenceIndex. It is the only child that gets a non-zero mRealScrollX.
	 */
	LyricTextView curView;
	
	/**
	 * Time the countdown in drawCircle counts toward.
	 */
	long onstartDrawWord = 0;
	
	public String error;
	protected float mTextSize = 0;

	public static final String EMPTY_ERROR = "___xxx___";
	
	/**
	 * Start of the next sentence after a gap longer than 3000 ms, and the end of the sentence
	 * before the gap. -1 means no gap has been recorded yet.
	 */
	private long mLastSliceTime = -1;
	private long mLastEndTime = -1;
	
	private long mTotalTime = 0;
	/**
	 * Index of the last wrapped line that starts at or before mTotalTime. doSeek keeps the drag
	 * from going past it when it is above 0.
	 */
	private int mTotalEndLine = -1;
	
	/**
	 * When true, drawCircle shows a fixed row of drawCircleNum icons instead of a row derived from
	 * the time left.
	 */
	private boolean startDrawCircle = false;
	private int drawCircleNum = 0;
	protected LinearLayout mLinearLayout;
	
	/**
	 * Static, so the margins are shared by every LyricView, and setMargins on one instance changes
	 * wrapping for all.
	 */
	public static class MyLyricPreference {
		public static int left_margin = 30;
		public static int right_margin = 30;
	}

	/**
	 * While true, rend ignores every update, so the view freezes on the last line shown.
	 */
	private boolean pause = false;
	/**
	 * Start time of the first sentence, captured on the first rend. onDraw counts toward it while
	 * the first line is current.
	 */
	private long mLyricStart = 0;
	/**
	 * Sentence list that was last wrapped. isNewLyric compares against it to decide whether to
	 * rebuild the children.
	 */
	protected List<Sentence> mLastAllSentences = null;
	private long lastTotalTime = 0;
	
	int mLastRealSentenceIndex = -1;
	/**
	 * Shown while dragging and hidden when the delayed seek fires. Its seekbar_text child shows
	 * the time of the selected line.
	 */
	private View mSeekToolBarLayout = null;
	
	@Override
	protected boolean slowFling() {
		return mIsCanTouch;
	}

	public List<Sentence> getAllSentence(){
		return mAllSentences;
	}
	
	/**
	 * myPaint is created by its field initializer, which runs before this body, so it can be
	 * configured here. mBigPaint is then enlarged by scaleSize for wrapping.
	 */
	public LyricView(Context context,AttributeSet attrs) {
		super(context,attrs);
		initPaint(myPaint, R.color.main_color_all, R.dimen.lyric_size);
		
		mBigPaint = new Paint();
		initPaint(mBigPaint, R.color.main_color_all, R.dimen.lyric_size);
		
		mBigPaint.setTextSize(mBigPaint.getTextSize() * scaleSize);
	}	
	
	/**
	 * Besides styling the paint, this records the text size dimension in mTextSize, which is later
	 * applied to every created line view.
	 */
	private void initPaint(Paint p, int colorRes, int textSizeRes){
		p.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		p.setFakeBoldText(true);
		p.setAntiAlias(true);
		p.setShadowLayer(1.2F, 0.0F, 1.0F, Color.BLACK);
		int color = getContext().getResources().getColor(colorRes);

		p.setColor(color);
		mTextSize = getContext().getResources().getDimension(textSizeRes);
		p.setTextSize(getContext().getResources().getDimension(textSizeRes));
	}
	
	public void setLyricData(LyricData _lyricData) {
		mLyricData = _lyricData; 
	}
	
	public void setEmptyLyric() {
		this.error = EMPTY_ERROR;
		postInvalidate();
	}
	
	public void setError(String _error) {
		this.error = _error; 
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (!this.mIsInitRend) {
			return;
		}
		
		if (mLyricData == null) {
			return;
		}

		if(mAllRealSentences == null)
		{
			return;
		}
		
		final LyricHelper.LyricSentence sentence = mAllRealSentences.get(mRealCurrentSentenceIndex);
		LyricHelper.LyricSentence sentence_next = null;
		
		if (mRealCurrentSentenceIndex == 0) {
			mLastSliceTime = -1;
			mLastEndTime = -1;
			onstartDrawWord = mLyricStart;
		}
		// hasSeek stays true until initLyricData sees playback reach the seek target, so every
		// frame until then counts from this line's start.
		if (this.hasSeek) {
			onstartDrawWord = sentence.getTimeStart();//跳转时，重新从句子的开头算进度
		} else {
			if (mRealCurrentSentenceIndex < mAllRealSentences.size() - 1) {
				sentence_next = mAllRealSentences.get(mRealCurrentSentenceIndex + 1);
			}
	        
			if (sentence != null && sentence_next != null) {
				// Word timestamps are added to the line start, so they are offsets within the
				// line. Example: start 10000, last word at 2000 lasting 500 gives an end of 12500.
				// If the next line starts at 17000, the wait is 4500 and counts as a gap.
				final long endTime = sentence.getTimeStart() + sentence.getLastWord().getTimestamp() + sentence.getLastWord().getTimespan();
				final long wait = sentence_next.getTimeStart() - endTime;
				
				// Records only the first gap found while no end time is stored. Later gaps are
				// picked up in the block below once playback passes the stored end.
				if (mLastEndTime < 0 && wait > 3000) {
					mLastEndTime = endTime;
					mLastSliceTime = sentence_next.getTimeStart();
				}
				
				if (mLyricData.getCurrentTime() > mLastEndTime) {
					if (mLastSliceTime > 0) {
						onstartDrawWord = mLastSliceTime;
						
						// A fixed countdown set by resetLyci or setOnstartDrawWordTime is kept
						// only on the line just before startLine. Elsewhere it falls back to the
						// timed countdown.
						boolean savedStartDrawCircle = startDrawCircle;
						this.startDrawCircle = false;
						if (startLine > 0) {
							if (mRealCurrentSentenceIndex == startLine - 1) {
								startDrawCircle = savedStartDrawCircle;
							}
						}
						
						if (wait > 3000) {
							mLastEndTime = endTime;
							mLastSliceTime = sentence_next.getTimeStart();
						}			
					}
				}
			}
		}
		drawCircle(canvas, onstartDrawWord, mLyricData.getCurrentTime());
	}
	
	/**
	 * Only 1 to 5 seconds enables the fixed countdown with that many icons. Any other value
	 * disables it, so drawCircle uses the time left instead.
	 */
	public void setOnstartDrawWordTime(int preSeconds) {
		if (preSeconds <= 5 && preSeconds > 0) {
			this.startDrawCircle = true;
			this.drawCircleNum = preSeconds;
		} else {
			this.startDrawCircle = false;
		}
	}
	
	/**
	 * Counts lines whose start is not after totalTime; i ends on the last such line. Example:
	 * starts 0, 4000, 9000 and totalTime 5000 give 1. With no lines, or when the first line starts
	 * later, the result is 0. Nothing changes when totalTime is not positive or equals the stored
	 * value.
	 */
	public void setTotalTime(long totalTime) {
		if (totalTime > 0 && mTotalTime != totalTime) {
			int i = -1;
			if (mAllRealSentences != null) {
				for (Sentence o : mAllRealSentences) {
					if (o != null && o.getTimeStart() > totalTime) {
						break;
					} else {
						i ++;
					}
				}
			}
			if (i == -1) {
				i = 0;
			}
			this.mTotalEndLine = i;
			if (i >= 0) {				
				this.mTotalTime = totalTime;
			}
		}
	}
	
	/**
	 * Icons are spaced 1.5 icon widths apart, starting from the left edge of a centered row sized
	 * for five icons. They sit 1.5 icon heights above the selected line, but never above
	 * mTextViewHeight.
	 */
	protected void drawCircle(Canvas canvas, long onstartDrawWord, long mCurrentTime) {
		if (startDrawCircle) {
			int num = this.drawCircleNum;
			if (mScrollSelectView == null) {
				return;
			}
			
	        Bitmap stopBitmap = (Bitmap)((BitmapDrawable)getResources().getDrawable( R.drawable.record_img_stop)).getBitmap();
	        for (int i = 0; i < num; i++) {
	        	int y = mScrollSelectView.getTop() - (int) (stopBitmap.getHeight() * 1.5);
	        	if (y < mTextViewHeight) {
					y = mTextViewHeight;
				}
	        	canvas.drawBitmap(
						stopBitmap,
						(getWidth() - (int) (stopBitmap.getWidth() * 5 * 1.5)) / 2 + (int) (stopBitmap.getWidth() * i * 1.5),  
						y, 
						null);
			}
		} else {
			long timeLeft = onstartDrawWord - mCurrentTime;
			// Draws only in the last five seconds before the target. Whole seconds left plus one
			// gives the icon count, so 2800 ms left shows three icons and under 1000 ms shows one.
			if (timeLeft >= 0 && timeLeft <= 5 * 1000) {
				if (mScrollSelectView == null) {
					return;
				}
				
				int num = (int)(timeLeft / 1000);
		        Bitmap stopBitmap = (Bitmap)((BitmapDrawable)getResources().getDrawable( R.drawable.record_img_stop)).getBitmap();
		        for (int i = 0; i < num + 1; i++) {
		        	int y = mScrollSelectView.getTop() - (int) (stopBitmap.getHeight() * 1.5);
		        	if (y < mTextViewHeight) {
						y = mTextViewHeight;
					}
		        	canvas.drawBitmap(
							stopBitmap,
							(getWidth() - (int) (stopBitmap.getWidth() * 5 * 1.5)) / 2 + (int) (stopBitmap.getWidth() * i * 1.5),  
							y, 
							null);
				}
			}
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {		
		super.onSizeChanged(w, h, oldw, oldh);	
		
		this.mViewWidth = w;
		this.mViewHeight = h;
	}
	
	public boolean pause() {
		pause = true;
		return true;
	}

	public boolean play() {
		pause = false;
		return false;
	}
	
	/**
	 * Called with each playback update. A null data clears the view to blank. Updates are dropped
	 * while dragging or paused, so the drag position is not overwritten.
	 */
	@Override
	public void rend(LyricData data) {
		if (mViewWidth - (MyLyricPreference.left_margin + MyLyricPreference.right_margin) < 0) {
			return;
		}

		if (data == null) {
			mLyricData = null;
			postInvalidate();
			return;
		}
		
		if (this.mIsDraging || mIsDrawing || pause) {
			return;
		}
		
		mLyricData = data;
		// The sentence collection must not be empty here, since next() on an empty iterator
		// throws.
		if (onstartDrawWord == 0 || mLyricStart == 0) {
			onstartDrawWord = mLyricStart = ((Sentence)data.getAllSentences().iterator().next()).getTimeStart();
		}
		initLyricData();
		mIsInitRend = true;
		
		invalidate();
	}
	
	public boolean isDraging() {
		return mIsDraging;
	}
	
	/**
	 * During a drag or before a seek lands, only the list and the time are refreshed. The indexes
	 * doSeek wrote are left untouched.
	 */
	private void initLyricData() {
		//hasSeek表示用户已经拖动完毕，系统go to,完成前，mLyricData.getCurrentTime()还没有变化，所以不需要去动态得到数据
		//mIsDraging表示用户正在拖动，不需要动态得到数据
		if (!this.hasSeek && !mIsDraging) {
			this.getCurrentData();
			this.getRealCurrentData();
		} else {			
			if (mLyricData == null || mLyricData.getAllSentences() == null) {
				return;
			}
			
			// The cast requires LyricData to return an ArrayList; any other collection throws
			// ClassCastException.
			mAllSentences = (ArrayList<Sentence>) mLyricData.getAllSentences();
			
			mCurrentTime = mLyricData.getCurrentTime();
			
			//hasSeek为true,此时不再需要初始化跳转等动作，以防止再次显示跳转前的位置
			if (this.hasSeek && mCurrentTime >= this.mSeekToTime - 50) {
				this.hasSeek = false;
			}
		}
	}
	
	//getCurrentData的作用只是初始化各种数据
	private void getCurrentData() {
		// On missing data the previous values stay in place.
		if (mLyricData == null || mLyricData.getAllSentences() == null) {
			return;
		}
		//mAllSentences为原始lrc解析得到的句子的集合
		mAllSentences = (ArrayList<Sentence>) mLyricData.getAllSentences();
		mCurrentTime = mLyricData.getCurrentTime();
		//将mAllSentences_size赋值给总句子个数，都是没有换行的
		mTotalSentencesNum = mLyricData.getSentenceCount();
		mCurrentSentenceIndex = mLyricData.getCurrentSentenceIndex();
		mSentencePercent = mLyricData.getSentencePercent();
		mCurrentSentence = mLyricData.getCurrentSentence();
		mCurrentWord = mLyricData.getCurrentWord();
		mCurrentWordPercent = mLyricData.getWordPercent();
		if(mCurrentSentence != null)
		{
			mCurrentSentenceContent = mCurrentSentence.getContent();
		}
		
		this.mCurrentWordIndex = mLyricData.getCurrentWordIndex();
		
	}

	/**
	 * Uses List.equals, so a new list with equal content counts as the same lyric and the children
	 * are not rebuilt. The first call always reports new and stores the list.
	 */
	private boolean isNewLyric(List<Sentence> sentences) {
		if (mLastAllSentences != null && sentences.equals(mLastAllSentences)) {
			return false;
		}
		mLastAllSentences = sentences;
		return true;
	}
	/**
	 * Shows only wrapped lines start to end inclusive; -1 for either shows all. Children are
	 * touched only when the layout has more than end children. Afterwards the fixed countdown is
	 * enabled and the gap markers, seek target and last highlight are cleared, so the next rend
	 * re-highlights.
	 */
	public void resetLyci(int start, int end) {
		startLine = start;
		endLine = end;
		if (mLinearLayout != null && mLinearLayout.getChildCount() > end) {
			for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
				LyricTextView view = (LyricTextView) mLinearLayout.getChildAt(i);
				if (start == -1 || end == -1) {
					view.mRealScrollX = 0;
					view.setVisibility(View.VISIBLE);
				} else {
					if (i >= start && i <= end) {
						this.mScrollX = 0;
						this.mRealScrollX = 0;
						view.mRealScrollX = mRealScrollX;
						view.setVisibility(View.VISIBLE);
						view.invalidate();
					} else {						
						mLinearLayout.getChildAt(i).setVisibility(View.INVISIBLE);
					}
				}
			}
			if (start != -1) {
				mLastScrollIndex = -1;
				targetScrollIndex = -1;
				// Starting playback at the clip's first line makes a later scrollToSeek land
				// there.
				mCurrentSentenceIndex = start;
			}
		}
		
		startDrawCircle = true;
		mLastSliceTime = -1;
		mLastEndTime = -1;
		mSeekToTime = 0;
		mLastScrollIndex = -1;
	}
	public void setSeekToolBar(View layout) {		
		mSeekToolBarLayout = layout;
	}
	/**
	 * The toolbar must contain a TextView with id seekbar_text, or findViewById yields null.
	 */
	private void updateSeekTime(long time) {
		if (mSeekToolBarLayout == null) {
			return;
		}
		TextView tv = ((TextView)mSeekToolBarLayout.findViewById(R.id.seekbar_text));
		tv.setText(UIUtil.getInstance().toTime(time));
	}
	/**
	 * Avatars drawn beside lines: otherBitmap for LEFT lines, meBitmap for others. They are read
	 * only while building children, so they must be attached before the lyric is first rendered.
	 */
	protected Bitmap meBitmap;
	protected Bitmap otherBitmap;
	@Override
	public void attachChrusDrawableOther(Bitmap chrusDrawable) {
		otherBitmap = chrusDrawable;
	}

	@Override
	public void attachChrusDrawableMe(Bitmap chrusDrawable) {
		meBitmap = chrusDrawable;
	}
	
	protected void addLyricTextView(LyricTextView txtView, int childeIndex) {
		LinearLayout.LayoutParams lpTxt = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTxt.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;	
		lpTxt.topMargin = childeIndex == 0 ? LyricView.baseline : LyricView.lineSpace;
		// 最后一行留出底部空白，使其能滚动到顶部
		lpTxt.bottomMargin = childeIndex == mAllRealSentences.size()-1?
				(getHeight()) - mTextViewHeight- LyricView.lineSpace:0;
		mLinearLayout.addView(txtView, lpTxt);
	}
	
	/**
	 * Places a 30 dp square icon left of the text with 5 dp padding and records its width on the
	 * view. Without an icon, the line is given the same 30 dp height so rows match.
	 */
	protected void setIcon(LyricTextView txtView, Drawable myDrawable) {
		if (myDrawable != null) {
			int px = DisplayUtils.dip2px(getContext(), 30);
			int margin = DisplayUtils.dip2px(getContext(), 5);

			myDrawable.setBounds(0, 0, px, px);
			txtView.setCompoundDrawablePadding(margin);
			txtView.setCompoundDrawables(myDrawable, null, null, null);
			txtView.setUserIconWidth(px, margin);
		} else {
			txtView.setHeight(DisplayUtils.dip2px(getContext(), 30));
		}
	}	

	/**
	 * Alpha falls 0.2 per line below the reference line and is clamped to the range 0.2 to 1.
	 * Example: 0 gives 1.0, 2 gives 0.6, and 4 or more gives 0.2. Negative distances clamp to 1.0.
	 */
	protected float getTxtAlpha(int i) {
		float _alpha = 1;	
		if(enableTextFade()){
			_alpha = 1-0.2f*i;
		}
		if (_alpha < 0.2f) {
			_alpha = 0.2f;
		}else if(_alpha > 0.99f) {
			_alpha = 1.0f;
		}
		return _alpha;
	}
	
	/**
	 * Keeps the view's current RGB and replaces only the alpha. setTextAppearance resets the
	 * color, so it must run before this.
	 */
	protected void setTxtColor(int i, final LyricTextView txtView) {
		float _alpha = getTxtAlpha(i);
		int originColor = getTxtColor(txtView);
		int color = Color.argb((int) (255 * _alpha), Color.red(originColor),
				Color.green(originColor), Color.blue(originColor));
		txtView.setTextColor(color);
	}
	
	/**
	 * On a new lyric this rebuilds every child and returns without highlighting; the next call
	 * does that. Otherwise it finds the current wrapped line, moves the highlight and scroll when
	 * the target changes, and hands sung width to the current child only.
	 */
	protected void getRealCurrentData() {
		boolean isNew = isNewLyric(mAllSentences);
		if (isNew) {
			List<LyricHelper.LyricSentence> list = getRealSentenceList(mAllSentences);
			if (list == null || list.size() == 0) {
				return;
			}
			mAllRealSentences = list;
			mRealCurrentSentenceIndex = 0;
			
			mRealTotalSentencesNum = mAllRealSentences.size();
			//创建LinearLayout布局，用来放所有的LyricTextView。
			createMainView();
			for (int i = 0; i < mAllRealSentences.size(); i++) {
				final LyricTextView tv = new LyricTextView(getContext());
				final LyricHelper.LyricSentence sen = mAllRealSentences.get(i);
				
				tv.line_idx = sen.orig_idx;
				tv.setText(sen.getContent());
				tv.setTextSize(mTextSize);
				tv.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
				tv.setShadowLayer(1.2F, 0.0F, 2.0F, Color.argb(255, 137, 137, 137));
				
				if (otherBitmap != null) {		
					Drawable myDrawable = null;
					// The avatar appears only on the first line of a run by the same singer, so
					// consecutive lines from one side share one icon.
					if (i == 0 || mAllRealSentences.get(i - 1).getPosition() != sen.getPosition()) {
						if (sen.getPosition() == Sentence.Position.LEFT) {							
							myDrawable = new BitmapDrawable(otherBitmap);
						} else if (meBitmap != null) {
							
							myDrawable = new BitmapDrawable(meBitmap);
						}
					}
					setIcon(tv, myDrawable);
				}
				
				tv.mPosition = sen.getPosition();
				// Style is applied before the fade, since setTextAppearance would replace the
				// faded color.
				setTextAppearance(tv, R.style.lyric_left_text, R.style.lyric_text);
				setTxtColor(i, tv);
				
				if (startLine != -1 && endLine != -1) {
					if (i < startLine || i > endLine) {
						tv.setVisibility(View.INVISIBLE);
					}
				}
				
				addLyricTextView(tv,i);
				handleLine(tv, i);
			}
			return;
		} else {
			// Sung width must be computed before getRealCurrentSentenceIndex, which compares
			// against it.
			mScrollX = getLyricScrollX();
		}
		
		if(mAllRealSentences == null || mAllRealSentences.size() == 0)
		{
			return;
		}
		mRealCurrentSentenceIndex = getRealCurrentSentenceIndex();
		curView = (LyricTextView) mLinearLayout.getChildAt(mRealCurrentSentenceIndex);
		
		// Row height is read lazily because children have no height until the first layout pass.
		// Touch seeking stays off while it is 0.
		if (mTextViewHeight == 0 && mLinearLayout != null && mLinearLayout.getChildAt(0) != null) {
			mTextViewHeight = mLinearLayout.getChildAt(0).getHeight();
		}
		
		LyricHelper.LyricSentence sentence = getAllRealSentences().get(
				mRealCurrentSentenceIndex);
		if (mRealCurrentSentenceIndex == 0) {
			mScrollIndex = 0;
			mScrollSelectView = (LyricTextView) mLinearLayout.getChildAt(0);
		}
		this.targetScrollIndex = mRealCurrentSentenceIndex;
		if (sentence != null) {
			// The scroll moves to the next line up to 800 ms before the current line ends, or for
			// the whole last word if that word is shorter. Example: end 12500 with a 500 ms last
			// word advances after 12000.
			long lastDiffTime = 800;
			if (sentence.getLastWord().getTimespan() < lastDiffTime) {
				lastDiffTime = sentence.getLastWord().getTimespan();
			}
			long endTime = sentence.getTimeStart()
					+ sentence.getLastWord().getTimestamp()
					+ sentence.getLastWord().getTimespan();
			//每一帧都判断下，当前所在帧是否是highlight句子结束前的800毫秒内
			if (mLyricData.getCurrentTime() > endTime - lastDiffTime) {
				if (mScrollIndex < getAllRealSentences().size()) {
					mScrollIndex = mRealCurrentSentenceIndex + 1;
					
					this.targetScrollIndex = mRealCurrentSentenceIndex + 1;
					// On the final line there is no next child, so the target stays on the current
					// line.
					if (mScrollIndex == getAllRealSentences().size()) {
						this.targetScrollIndex = mScrollIndex = mRealCurrentSentenceIndex;
					}
				}
			}
		}
		// Runs only when the target changes. The old line returns to normal style and scale with
		// its progress cleared; the new one is highlighted, grown to scaleSize over 400 ms and
		// scrolled to over 300 ms.
		if (mLastScrollIndex != this.targetScrollIndex && mLinearLayout != null) {
			if (mLastScrollIndex >= 0) {
				final LyricTextView lastSv = (LyricTextView) mLinearLayout.getChildAt(mLastScrollIndex);
				if (lastSv != null) {
					setTextAppearance(lastSv, R.style.lyric_left_text, R.style.lyric_text);
					ObjectAnimator.ofFloat(lastSv, "scaleX",lastSv.getScaleX(),1.0f).setDuration(400).start();
					ObjectAnimator.ofFloat(lastSv, "scaleY",lastSv.getScaleY(),1.0f).setDuration(400).start();
					
					lastSv.mRealScrollX = 0;
					lastSv.invalidate();
				}
			}			
			mScrollSelectView = (LyricTextView) mLinearLayout.getChildAt(targetScrollIndex);
			if (mScrollSelectView != null) {
				setTextAppearance(mScrollSelectView, 
						R.style.lyric_left_highlight_text,
						R.style.lyric_highlight_text);
				if (scalel1st()) {
					ObjectAnimator.ofFloat(mScrollSelectView, "scaleX",mScrollSelectView.getScaleX(),LyricView.scaleSize).setDuration(400).start();
					ObjectAnimator.ofFloat(mScrollSelectView, "scaleY",mScrollSelectView.getScaleY(),LyricView.scaleSize).setDuration(400).start();
				}
				
				int targetScrollY = mScrollSelectView.getTop();
				mScrollSelectView.invalidate();
				
				// With a clip start set, a target that still reports top 0 starts no scroll.
				// mLastScrollIndex is not updated, so the next call retries.
				if (startLine > 0 && targetScrollY == 0) {
					return;
				}
				targetScrollY = targetScrollY - (LyricView.baseline);

				//避免滑动回去到0位置，所以加个1
				ObjectAnimator scrollAnimator = ObjectAnimator
						.ofInt(this,"scrollY", (mLastScrollIndex < 0 && this.targetScrollIndex == 0 && !scalel1st()) ? 1 : targetScrollY);
				
				scrollAnimator.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {}
							@Override
							public void onAnimationRepeat(Animator animation) {}
							@Override
							public void onAnimationEnd(Animator animation) {
								try {
									// targetScrollIndex is read when the animation ends, so the
									// fade follows the newest target even if it moved during the
									// scroll.
									textFadeOut(LyricView.this.targetScrollIndex, -1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onAnimationCancel(Animator animation) {}
				});
				scrollAnimator.setDuration(300).start();
				
				mLastScrollIndex = this.targetScrollIndex;
			}
		}
		
		// Only the current child shows sung progress; every other child is reset to 0 and redrawn.
		if (curView != null) {
			for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
				final LyricTextView tmpView = (LyricTextView) mLinearLayout.getChildAt(i);
				if (tmpView != curView) {
					tmpView.mRealScrollX = 0;
				} else {
					tmpView.mRealScrollX = getRealScrollX();
				}
				
				tmpView.invalidate();
			}
		}
	}

	public void textFadeOut(int startLineIndex, int lineLength) {
		int len = lineLength <= 0 ? mLinearLayout.getChildCount() : startLineIndex + lineLength;
		for (int i = startLineIndex; i < mLinearLayout.getChildCount() && i < len; i++) {
			LyricTextView view = (LyricTextView) mLinearLayout.getChildAt(i);
			setTxtColor(i - startLineIndex, view);
		}
	}
	
	public void textReset() {
		smoothScrollTo(0, 0);
		this.resetLyci(startLine, endLine);
		this.resetFade();
	}

	protected void resetFade() {
		if (mLinearLayout == null) {
			return;
		}
		
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			LyricTextView view = (LyricTextView) mLinearLayout.getChildAt(i);
			view.mRealScrollX = 0;
			setTxtColor(i, view);
		}
	}

	/**
	 * Hook for the base color that setTxtColor fades. It defaults to the color the view already
	 * shows.
	 */
	protected int getTxtColor(final LyricTextView txtView) {
		return txtView.getCurrentTextColor();
	}

	/**
	 * Returned unchanged when there is no current sentence or word, so progress holds between
	 * words.
	 */
	private float lastLyricScrollX = 0;
	//得到当前句子已经唱了多少
	private float getLyricScrollX() {

		if (mCurrentSentence == null || "".equals(mCurrentSentence))
		{
			return lastLyricScrollX;
		}
		
		if (mCurrentWord == null || "".equals(mCurrentWord.getContent()))
		{
			return lastLyricScrollX;
		}
		
		// 前面已经唱完的字符串 + 当前字已唱的部分
		lastLyricScrollX = myPaint.measureText(getWordPreString(mCurrentSentence, mCurrentWordIndex)) +
				myPaint.measureText(mCurrentWord.getContent()) * mCurrentWordPercent ;

		return lastLyricScrollX;
	}
	//得获得当前句子前面的字符串
	public String getWordPreString(Sentence sen, int wordIndex){
		String ret = "";
		int i = 0;
		for (Word obj : sen.getWords()) {
			if ( i < wordIndex) {
				ret = ret + obj.getContent();
			} else {
				break;
			}
			i ++;
		}	
		
		return ret;
	}
	
	/**
	 * Lyrics with only line timing fill the whole line. Otherwise, the widths of wrapped lines
	 * already passed in this sentence are subtracted. Example: parts 300 and 200 wide with
	 * mScrollX 350 on the second part give 50 px into it.
	 */
	private float getRealScrollX() {
		if (mLyricData.getOrigin() == LyricTags.LyricOrigin.LRC) {// LRC歌词滚动
			return getRealScrollXForOriginLRC();
		} else {
			float realScrollX = mScrollX;

			int realStartIndex = getRealStartIndex();
			// mRealCurrentSentenceIndex - realStartIndex是已经唱完了几行
			for (int i = 0; i < mRealCurrentSentenceIndex - realStartIndex; i++) {
				// Skips subtracting the width of the lyric's final wrapped line.
				if (realStartIndex + i < mRealTotalSentencesNum - 1) {
					realScrollX -= myPaint.measureText(mAllRealSentences.get(realStartIndex + i).getContent());
				}
			}

			ULog.out("debugLyric:-> getRealScrollX.realScrollX="+realScrollX);
			return realScrollX;
		} 
	}

	/**
	 * Returns one pixel beyond the measured text width, or 0 when the index is out of range.
	 */
	private float getRealScrollXForOriginLRC() {
		if (mAllRealSentences != null
				&& !mAllRealSentences.isEmpty()
				&& mRealCurrentSentenceIndex >= 0
				&& mRealCurrentSentenceIndex < mAllRealSentences.size()) {
			
			String currentContent = mAllRealSentences.get(mRealCurrentSentenceIndex)
					.getContent();
			return myPaint.measureText(currentContent) + 1;
		}
		return 0;
	}

	// 获取一个句子占几行
	private int getSentennceLineNum(List<LyricHelper.LyricSentence> newSentence, int index) {
		int ret = 0;
		for (int i = 0; i < newSentence.size(); i++) {
			if (newSentence.get(i).getIndex() == index) {
				ret++;
			}
			
			if (newSentence.get(i).getIndex() > index) {
				break;
			}
		}
		
		return ret;
	}
	// 获取当前句子的第一行的索引
	private int getRealStartIndex() {
		int ret = 0;
		for (LyricHelper.LyricSentence obj : mAllRealSentences) {
			if (obj.getIndex() == mCurrentSentenceIndex) {
				ret = obj.getRealIndex();
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Set once a drag moves more than 5 px, which separates a tap from a seek drag on release.
	 */
	private boolean hasMove = false;
	
	boolean hasSeek = false;
	
	private LyricRender.SeekToCallback mSeekToCallback = null;
	
	private float lastRawY = 0;
	
	/**
	 * Message code for the delayed seek sent to mHander.
	 */
	private static final int SCROLL_CURRENT = 600;
	@Override
	public void setSeekToCallback(LyricRender.SeekToCallback callback) {
		mSeekToCallback = callback;
	}
	
	/**
	 * Falls back to plain scrolling until lyrics are built, when touch is disabled, with fewer
	 * than two lines, or before row height is known.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (!mIsInitRend) {
			return super.onTouchEvent(ev);
		}

		if (!this.isCanTouch()) {
			return super.onTouchEvent(ev);
		}
		
		if (this.mAllRealSentences == null || this.mAllRealSentences.size() < 2
				|| mTextViewHeight == 0) {				
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// After a real drag, the final position is selected and the seek is deferred 300 ms,
			// which the first move of a new drag cancels. A tap just ends dragging and re-applies
			// the fade.
			if (hasMove) {
				doSeek(ev);
				if (mHander != null) {
					mHander.sendEmptyMessageDelayed(SCROLL_CURRENT, 300);
				} else {
					this.scrollToSeek();
					this.mIsDraging = false;
				}
			} else {
				this.mIsDraging = false;
				textFadeOut(mCurrentSentenceIndex, -1);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// The first move past 5 px stops any seek scroll, shows the toolbar, unhighlights the
			// playing line and drops a pending seek.
			if (!hasMove) {
				if (Math.abs(ev.getRawY() - lastRawY) > 5) {
					if (mLastScrollAnimator != null
							&& mLastScrollAnimator.isRunning()) {
						mLastScrollAnimator.cancel();
					}
					
					if (mSeekToolBarLayout != null) {
						mSeekToolBarLayout.setVisibility(View.VISIBLE);
					}
					
					if (curView != null) {
						setTextAppearance(curView, R.style.lyric_left_text, R.style.lyric_text);
						curView.mRealScrollX = 0;
						curView.invalidate();
					}					
					
					hasMove = true;
					if (mHander != null) {
						mHander.removeMessages(SCROLL_CURRENT);
					}
				}
			}
			doSeek(ev);
			break;
		case MotionEvent.ACTION_DOWN:
			// Marking the drag here makes rend ignore playback updates until the seek scroll
			// finishes.
			mIsDraging = true;
			mLastScrollY = getScrollY();
			hasMove = false;
			lastRawY = ev.getRawY();
			break;
		default:
			break;
		}
		
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Seeks to the line in mCurrentSentenceIndex after 100 ms.
	 */
	public void seekToCurrent() {
		if (mHander != null) {
			mHander.sendEmptyMessageDelayed(SCROLL_CURRENT, 100);
		} else {
			this.scrollToSeek();
		}
	}
	
	/**
	 * Scroll offset that puts a line's top baseline pixels below the view's top.
	 */
	protected int getPosy(int top) {
		return top - (LyricView.baseline);
	}
	
	/**
	 * Created without a looper argument, so it runs on the thread that built the view.
	 * SCROLL_CURRENT hides the toolbar and performs the seek.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCROLL_CURRENT:
				if (mSeekToolBarLayout != null) {
					mSeekToolBarLayout.setVisibility(View.GONE);
				}
				scrollToSeek();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Line start the seek aimed at; initLyricData clears hasSeek once playback reaches it.
	 */
	long mSeekToTime = 0;
	/**
	 * Treats mCurrentSentenceIndex as a wrapped-line index, as doSeek left it. It tells the player
	 * to seek, marks hasSeek, enlarges the line and scrolls to it. Dragging ends only when that
	 * scroll finishes.
	 */
	private void scrollToSeek() {
		if (mLinearLayout != null) {
			mRealCurrentSentenceIndex = this.mCurrentSentenceIndex;
			textFadeOut(mRealCurrentSentenceIndex, -1);
			
			int top = 0;
			mScrollSelectView = (LyricTextView) mLinearLayout
					.getChildAt(mCurrentSentenceIndex);
			top = mScrollSelectView.getTop();
			mScrollSelectView.invalidate();
			
			LyricHelper.LyricSentence lyricSentence = mAllRealSentences.get(mCurrentSentenceIndex);
			if (mSeekToCallback != null) {
				long seekTo = lyricSentence.getTimeStart();
				// A first line starting after 2000 ms is sought 1000 ms early. Example: 8000 seeks
				// to 7000, while mSeekToTime stays 8000.
				if (mCurrentSentenceIndex == 0 && seekTo > 2000) {
					seekTo -= 1000;
				}
				ULog.d(TAG, "cur sentence index:" + mCurrentSentenceIndex + "   startTime:" + seekTo);
				mSeekToCallback.seekTo(seekTo);
			}
			this.hasSeek = true;
			this.mSeekToTime = lyricSentence.getTimeStart();
			
			if (scalel1st()) {
				ObjectAnimator.ofFloat(mScrollSelectView, "scaleX",mScrollSelectView.getScaleX(), LyricView.scaleSize).setDuration(300).start();
				ObjectAnimator.ofFloat(mScrollSelectView, "scaleY",mScrollSelectView.getScaleY(), LyricView.scaleSize).setDuration(300).start();
			}
			
			// Cancelling first keeps two seek scrolls from fighting over scrollY.
			if (mLastScrollAnimator != null) {
				mLastScrollAnimator.cancel();
				mLastScrollAnimator = null;
			}
			
			mLastScrollAnimator = ObjectAnimator.ofInt(LyricView.this,"scrollY", getPosy(top));
			mLastScrollAnimator.setDuration(300);
			mLastScrollAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mIsDraging = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
				
			});
			mLastScrollAnimator.start();
		}
		invalidate();
	}
	
	/**
	 * Scrolls to mScrollIndex over 500 ms and ends dragging when done. The animator is local, so
	 * the field that a new drag cancels never refers to it.
	 */
	private void scrollToCurrent() {
		int top = 0;
		if (mLinearLayout != null) {
			mScrollSelectView = (LyricTextView) mLinearLayout
					.getChildAt(mScrollIndex);
			top = mScrollSelectView.getTop();
			mScrollSelectView.invalidate();
			ObjectAnimator mLastScrollAnimator = ObjectAnimator
					.ofInt(LyricView.this, "scrollY", top
							- (LyricView.baseline))
					.setDuration(500);
			
			mLastScrollAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mIsDraging = false;					
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
				
			});
			mLastScrollAnimator.start();
		}
		invalidate();
	}
	
	/**
	 * Scale shrinks with the line's distance from the row at the scroll position. Example: pitch
	 * 100 and distance 50 give percent 0.5 and scale 1.1. Lines a full pitch away or more, and
	 * unselected lines, stay at 1.0.
	 */
	private void updateLyricViewForSeek(LyricTextView currentView, boolean isSelect) {
		if (currentView == null) {
			return;
		}
		
		setTextAppearance(currentView, 
				isSelect ? R.style.lyric_left_highlight_text : R.style.lyric_left_text,
				isSelect ? R.style.lyric_highlight_text : R.style.lyric_text);
		
		int top = currentView.getTop();
		
		int distance = top - lineSpace - this.getScrollY();
		float percent = ((float) distance)
				/ (float) (mTextViewHeight + LyricView.lineSpace);
		if (scalel1st() && isSelect && Math.abs(percent) < 1) {
			currentView.setScaleX((float) (LyricView.scaleSize - (LyricView.scaleSize - 1.0) * Math.abs(percent)));
			currentView.setScaleY((float) (LyricView.scaleSize - (LyricView.scaleSize - 1.0) * Math.abs(percent)));
		} else {
			currentView.setScaleX(1.0f);
			currentView.setScaleY(1.0f);
		}
	}
	
	protected void doSeek(MotionEvent ev) {
		if (mLinearLayout != null && mLinearLayout.getChildCount() >= 2) {
			mLastScrollY = getScrollY();
			
			//第一行的高度可能会由于top变成0，很是不准确。所以认为第一个LyricTextView不存在。
			int stepOneIndex = mCurrentSentenceIndex = (mLastScrollY + mTextViewHeight) / (mTextViewHeight + LyricView.lineSpace);
			
			ULog.d(TAG, "step one index:" + mCurrentSentenceIndex);
			// Clamped into the clip range; a startLine or endLine of 0 or less counts as unset.
			mCurrentSentenceIndex = Math.max(startLine > 0 ? startLine : 0, mCurrentSentenceIndex);
			mCurrentSentenceIndex = Math.min(mCurrentSentenceIndex, endLine > 0 ?
					endLine : mAllRealSentences.size() - 1);
			
			ULog.d(TAG, "stepOneIndex:" + stepOneIndex + "  mCurrentSentenceIndex: " + mCurrentSentenceIndex
					+ "; scrollY: " + mLastScrollY + "; textViewHeight: " + (mTextViewHeight + LyricView.lineSpace)
					+ "; dip40: " + (DisplayUtils.dip2px(getContext(), 30) + LyricView.lineSpace)
					+ "  startLine：" + startLine + " endLine：" + endLine	+ "  lines:" + mLinearLayout.getChildCount());
			
			if (mTotalEndLine > 0) {//精彩片段，需要判断len
				mCurrentSentenceIndex = Math.min(mCurrentSentenceIndex, mTotalEndLine);
				ULog.d(TAG, "totalEndLine: " + mTotalEndLine + "; currentSentenceIndex: " + mCurrentSentenceIndex);
			}
			
			LyricTextView currentView = (LyricTextView) mLinearLayout.getChildAt(mCurrentSentenceIndex);

			updateSeekTime(mAllRealSentences.get(mCurrentSentenceIndex).getTimeStart());
			
			// The previous selection and both neighbours are reset so only one line stays enlarged
			// while dragging.
			updateLyricViewForSeek(currentView, true);
			if (mLastCurrentView != currentView) {
				updateLyricViewForSeek(mLastCurrentView, false);
			}
			mLastCurrentView  = currentView;
			
			if (mCurrentSentenceIndex > 0) {
				updateLyricViewForSeek((LyricTextView) mLinearLayout.getChildAt(
						mCurrentSentenceIndex - 1), false);
			}
			if (mCurrentSentenceIndex < mAllRealSentences.size() - 1) {
				updateLyricViewForSeek((LyricTextView) mLinearLayout.getChildAt(
						mCurrentSentenceIndex + 1), false);
			}
			
			// Fades only the six lines from the selection down.
			textFadeOut(mCurrentSentenceIndex, 6);
		}
	}
	
	/**
	 * Seek scroll currently running; a new drag cancels it.
	 */
	ObjectAnimator mLastScrollAnimator = null;
	private int mLastScrollY = 0;
	private LyricTextView mLastCurrentView = null;

	/**
	 * Static fields, so the change applies to every instance at its next wrap and rend check.
	 */
	public void setMargins(int leftMargin, int rightMargin) {
		MyLyricPreference.left_margin = leftMargin;
		MyLyricPreference.right_margin = rightMargin;
	}
	
	/**
	 * Measures sung widths and line widths for progress. Wrapping uses mBigPaint.
	 */
	private Paint myPaint = new Paint();
	//这个纯粹是为了判断换行的时候，用来和getCurrentData()中的myPaint区分吧
	private Paint mBigPaint;
	
	/**
	 * Wraps to the view width minus both margins, using the enlarged paint.
	 */
	private List<LyricHelper.LyricSentence> getRealSentenceList(
			Collection<Sentence> sentences) {
		LyricHelper helper = new LyricHelper();
		return helper.getRealSentence(
				sentences, mViewWidth - MyLyricPreference.left_margin - MyLyricPreference.right_margin, mBigPaint);
	}
	
	@Override
	public List<LyricHelper.LyricSentence> getAllRealSentences(){
		return mAllRealSentences;
	}
	
	/**
	 * Maps sung width to a wrapped line by summing part widths until they reach mScrollX. Example:
	 * parts 300 and 200 wide with mScrollX 350 give the second part. A one-part sentence returns
	 * its first line. Width beyond the whole sentence returns the line after it, capped at the
	 * last line.
	 */
	private int getRealCurrentSentenceIndex() {
		if (mAllRealSentences == null || mAllRealSentences.size() == 0) {
			return mCurrentSentenceIndex;
		}

		int num = getRealStartIndex();
		int sentennceLineNum = getSentennceLineNum(mAllRealSentences,
				mCurrentSentenceIndex);
		
		if (sentennceLineNum == 1) {
			return num;
		}
		
		if (mScrollX > myPaint.measureText(mCurrentSentenceContent)) {
			return num + sentennceLineNum;
		}
		
		float maxLine = 0;
		int lineOffset;
		for (lineOffset = 0; lineOffset < sentennceLineNum; lineOffset++) {
			if (num + lineOffset > mRealTotalSentencesNum - 1) {
				return mRealTotalSentencesNum - 1;
			}
			maxLine += myPaint.measureText(mAllRealSentences
					.get(num + lineOffset).getContent());
			if (maxLine >= mScrollX) {
				break;
			}
		}
		return lineOffset + num;
	}
	
	public boolean isCanTouch() {
		return mIsCanTouch;
	}

	public void setCanTouch(boolean IsCanTouch) {
		this.mIsCanTouch = IsCanTouch;
	}

	// 可继承方式方便做些样式修改
	protected void setTextAppearance(LyricTextView screenText, int leftStyle, int rightStyle) {
		if (screenText.mPosition == Sentence.Position.LEFT) {
			screenText.setTextAppearance(getContext(), leftStyle);
		} else {
			screenText.setTextAppearance(getContext(), rightStyle);
		}
	}
	
	protected void createMainView() {
		// Drops the previous layout so a rebuild replaces the old lines instead of stacking on
		// them.
		removeAllViews();
		// 初始化Linearlayout添加歌词小文本view
		mLinearLayout = new LinearLayout(getContext());
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mLinearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	public LinearLayout getLinearLayout() {
		return mLinearLayout;
	}
	
	/**
	 * Returning false leaves every line fully opaque.
	 */
	protected boolean enableTextFade() {
		return true;
	}

	/**
	 * Wrapped-line range of a clip; -1 means the whole song is shown and seekable.
	 */
	public int startLine = -1;
	public int endLine = -1;

	// 一行歌词创建后的操作
	protected void handleLine(LyricTextView sv, int lineNumber) {
	}
	
	/**
	 * Returning false disables enlarging lines, and the first scroll target becomes 1.
	 */
	protected boolean scalel1st() {
		return true;
	}
	
	int mCurrentSentenceY;
	
	protected int mTextViewHeight = 0;//每一行的高度
	/**
	 * Line currently selected for scrolling; drawCircle anchors its icons above it and draws
	 * nothing while it is null.
	 */
	protected LyricTextView mScrollSelectView;// 滚动选择项
	
}
