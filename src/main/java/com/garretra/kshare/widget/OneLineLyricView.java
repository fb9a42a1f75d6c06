/*
 * Draws one line of karaoke lyrics: the current width-wrapped line is centred horizontally and
 * drawn twice, a black copy offset by TEXT_SPACE under a coloured copy, which gives a drop shadow.
 * rend() copies playback state (sentence, word, progress) from a LyricData snapshot into fields.
 * It then wraps sentences to the view width through LyricHelper and works out which wrapped line
 * the sung position falls on. invalidate then leads to onDraw, which shows the error text instead
 * whenever one is set. Font sizes live in static MyLyricPreference fields that each constructor
 * call overwrites, so all instances share them.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import cn.symetix.gallavia.R;

import com.garretra.kshare.lyric.LyricData;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.lyric.Word;
import com.garretra.kshare.utils.Config;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** 单行歌词显示控件 */
public class OneLineLyricView extends BaseLyricView {

	// ///////////////////////////申明常量/////////////////////////////////////

	private static final String TAG = "OneLineLyricView";

	/**
	 * Pixel offset, on both x and y, of the black shadow copy drawn in changeDrawLyrics.
	 */
	private static final int TEXT_SPACE = 5;

	/**
	 * Opaque ARGB colours for the paints built in the constructor; myPaint, with BACK_COLOR, is
	 * used here only to measure text widths.
	 */
	static final int BACK_COLOR = 0xffffffff;

	static final int START_GRAR = 0xff888888;

	static final int CUR_COLOR = 0xffffffff;
	
	static final int ERROR_COLOR = 0xffff0000;

	static final int BLACK_COLOR = 0xff000000;

	// 歌词数据
	private LyricData mLyricData;

	/**
	 * Set by setViewWidth and overwritten by onSizeChanged; used for centring, for the wrap width
	 * and for rend's minimum-width check.
	 */
	private int mViewWidth = 0;
	private int mViewHeight = 0;

	/**
	 * Half-size of the window of wrapped lines around the current one, used to derive mPreIndex
	 * and mMaxIndex.
	 */
	private int mHalfLine = 0;

	/**
	 * Becomes true after the first accepted rend; until then onDraw draws no lyric.
	 */
	private boolean mIsInitRend = false;

	// 表示正在画图，那么外部不要再进行取值赋值操作
	private boolean mIsDrawing = false;

	// 当前音乐播放时间
	private long mCurrentTime = 0L;

	// 所有的自动模式下的句
	private ArrayList<Sentence> mAllSentences = null;

	// 总句数
	private int mTotalSentencesNum = 0;

	// 当前自动模式下句子索引
	private int mCurrentSentenceIndex = 0;

	// 当前自动模式的句子
	private Sentence mCurrentSentence = null;

	// 当前句子完成百分比
	private float mSentencePercent = 0.0f;

	// 当前自动模式下的句子内容
	private String mCurrentSentenceContent = "";

	// 当前字的索引
	private int mCurrentWordIndex = 0;

	// 当前字的进度
	private float mCurrentWordPercent = 0.0f;

	// 当前定位到的字
	private Word mCurrentWord = null;

	// 手动模式下，按宽度拆分后的所有歌词行
	private List<LyricHelper.LyricSentence> mAllRealSentences = null;

	// 手动模式下当前播放到的行索引
	private int mRealCurrentSentenceIndex = 0;

	// 手动模式下句子总行数
	private int mRealTotalSentencesNum = 0;

	// 表示用户正在拖着屏幕移动，外部不要再操作这些变量值
	private boolean mIsDraging = false;

	// 当前歌词在自动模式下滚动位置
	private float mScrollX = 0.0f;

	// 当前歌词在手动模式下滚动的位置
	private float mRealScrollX = 0.0f;

	// 歌词对齐位置，取自布局属性
	private int mPosition = -1;

	// 当前歌词是否是暂停状态
	private boolean pause = false;

	/**
	 * Sentence list that was last wrapped; isNewLyric compares against it so lines are re-wrapped
	 * only when the list differs.
	 */
	private List<Sentence> mLastAllSentences = null;

	/**
	 * Starts at -1 so the first draw always computes the mPreIndex/mMaxIndex window.
	 */
	private int mLastRealSentenceIndex = -1;

	// 以此为中心，手动显示时候从mpreindex - mmaxindex显示
	int mPreIndex = 0;
	int mMaxIndex = 0;

	private static final int CENTER = 0;
	private static final int TOP = -1;
	private static final int BOTTOM = 1;

	final int MARGIN = 10;

	/**
	 * True while the current wrapped line is the last one in mAllRealSentences.
	 */
	boolean isEnd = false;

	boolean isTop = true;

	/**
	 * Start time of the first sentence, recorded by each accepted rend.
	 */
	long onstartDrawWord = 0;

	// 错误提示文字
	public String error;

	final float myY = 25f;

	/**
	 * When both startTime and endTime are positive, changeDrawLyrics draws a line only if its
	 * start time lies in [startTime, endTime).
	 */
	public long startTime;

	public long endTime;
	
	public long mStartTime;
	
	public long mEndTime;

	private SeekToCallback mSeekToCallback = null;

	/**
	 * initPreferences must run before the paints are built, because initPaint reads
	 * MyLyricPreference.font_size.
	 */
	public OneLineLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPreferences();

		myPaint = new Paint();
		myColourPaint = new Paint();
		myStartPaint = new Paint();
		myBlackPaint = new Paint();
		initPaint(myPaint, BACK_COLOR, MyLyricPreference.font_size);
		initPaint(myColourPaint, CUR_COLOR, MyLyricPreference.font_size);
		initPaint(myStartPaint, START_GRAR, MyLyricPreference.font_size);
		initPaint(myBlackPaint, BLACK_COLOR, MyLyricPreference.font_size);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.OneLineLyricView);
		// If the attribute is absent, mPosition stays -1 (equal to TOP), so the vertical-centring
		// branch in changeDrawLyrics is skipped.
		if (a.hasValue(0)) {
			// 获取顺序即为attrs.xml中声明顺序
			mPosition = a.getInteger(0, -1);
		}
		a.recycle();
	}
	

	/**
	 * 设置画笔属性
	 * 
	 * @param paint
	 *            画笔
	 * @param color
	 *            画笔颜色
	 * @param size
	 *            字符大小
	 */
	private void initPaint(Paint paint, int color, int size) {
		// Monospace bold plus fake bold, with a 1.2 px translucent shadow one pixel below the
		// glyphs.
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setShadowLayer(1.2f, 0, 1, getResources().getColor(R.color.translucent));
		paint.setColor(color);
		paint.setTextSize(size);
	}

	// //////////////////////////一套初始化函数/////////////////////
	// 设置当前view的宽度
	public void setViewWidth(int _widthView) {
		this.mViewWidth = _widthView;
	}

	// 设置歌词数据
	public void setLyricData(LyricData _lyricdata) {
		mLyricData = _lyricdata;
	}

	/**
	 * onDraw treats the sentinel as an empty message, so the view goes blank until error is
	 * cleared by rend; postInvalidate allows calling from a non-UI thread.
	 */
	public void setEmptyLyric() {
		error = EMPTY_ERROR;
		postInvalidate();
	}
	
	public static final String EMPTY_ERROR = "___xxx___";

	@Override
	public void setError(String error) {
		this.error = error;
	}

	// /////////////////////////////////////////////

	// 绘制歌词方法
	@Override
	protected void onDraw(Canvas canvas) {
		// A non-empty error takes priority over lyrics. Centring example: width 720, text 200 px
		// gives x = (720 - 200) >> 1 = 260, and the baseline sits at half the height.
		if(!"".equals(error) && error != null) {
			String error = this.error;
			if(EMPTY_ERROR.equalsIgnoreCase(error)) {
				error = "";
			}
			float error_X = myColourPaint.measureText(error);
			int x = (int) (mViewWidth - error_X) >> 1;
			canvas.drawText(error, x, mViewHeight >> 1, myColourPaint);
			return;
		}
		// 如果歌词没有载入，画文字提示
		if (mIsInitRend == false || mLyricData == null) {
			// With no data an empty string is drawn, so nothing shows; with data but no rend yet,
			// nothing is drawn at all.
			if (mLyricData == null) {
				// 提示文字宽度
				float tip_X = myStartPaint.measureText("");
				canvas.drawText("", (int) (mViewWidth - tip_X) >> 1,
						(mViewHeight) >> 1, myStartPaint);
				return;
			}
		} else {
			changeDrawLyrics(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (Exception e) {
		}
	}

	/**
	 * While paused, rend drops every update, so the displayed line stays frozen; play re-enables
	 * updates.
	 */
	public boolean pause() {
		pause = true;
		return true;
	}

	public boolean play() {
		pause = false;
		return false;
	}

	@Override
	public void rend(LyricData _lyricData) {
		// With the 40 + 40 margins, any width below 80 px (for example 0 before layout) makes rend
		// do nothing.
		if ((mViewWidth - (MyLyricPreference.left_margin + MyLyricPreference.right_margin)) < 0) {
			return;
		}
		if (_lyricData == null) {
			mLyricData = null;
			postInvalidate();
			return;
		}
		// Updates that arrive while drawing, dragging or paused are dropped rather than queued.
		if (mIsDraging || mIsDrawing || pause)
			return;
		mLyricData = _lyricData;
		this.error = "";
		// Requires at least one sentence; an empty collection makes next() throw
		// NoSuchElementException.
		this.onstartDrawWord = mLyricData.getAllSentences().iterator().next()
				.getTimeStart();
		initLyricData();
		mIsInitRend = true;
		invalidate();
	}

	/**
	 * Order matters: getRealCurrentData reads mAllSentences, mCurrentSentence and mScrollInputs
	 * filled by getCurrentData.
	 */
	private void initLyricData() {
		getCurrentData();
		getRealCurrentData();
	}

	/**
	 * 取得自动模式下的各种值
	 */
	private void getCurrentData() {

		if (mLyricData.getAllSentences() == null) {
			return;
		}

		// The cast requires getAllSentences to return an ArrayList, otherwise a ClassCastException
		// is thrown.
		mAllSentences = (ArrayList<Sentence>) mLyricData.getAllSentences();

		mCurrentTime = mLyricData.getCurrentTime();
		mTotalSentencesNum = mLyricData.getSentenceCount();
		mCurrentSentenceIndex = mLyricData
				.getCurrentSentenceIndex();
		mSentencePercent = mLyricData.getSentencePercent();
		mCurrentSentence = mLyricData.getCurrentSentence();
		mCurrentWord = mLyricData.getCurrentWord();
		mCurrentWordPercent = mLyricData.getWordPercent();
		// 取出当前歌词
		if (mCurrentSentence != null) {
			this.mCurrentSentenceContent = mCurrentSentence.getContent();
		}
		mCurrentWordIndex = mLyricData
				.getCurrentWordIndex();
	}

	/**
	 * Returns true on the first call and whenever the list is not equal element by element to the
	 * stored one; it also stores the new list as a side effect.
	 */
	private boolean isNewLyric(List<Sentence> allSentences) {
		if (mLastAllSentences != null && allSentences.equals(mLastAllSentences)) {
			return false;
		}
		mLastAllSentences = allSentences;
		return true;
	}

	/**
	 * 取得手动模式下的各种值
	 */
	private void getRealCurrentData() {
		// 设置歌词内容
		if (isNewLyric(mAllSentences)) {
			List<LyricHelper.LyricSentence> tmpRealAllSentences = getRealSentenceList(mAllSentences);
			// An empty or null wrap result keeps the earlier lines and count instead of clearing
			// them.
			if (tmpRealAllSentences != null && tmpRealAllSentences.size() != 0) {
				mAllRealSentences = tmpRealAllSentences;
				mRealTotalSentencesNum = mAllRealSentences.size();
			}
		}

		mScrollX = getLyricScrollX();

		if (mAllRealSentences != null && mAllRealSentences.size() != 0) {
			mRealCurrentSentenceIndex = getRealCurrentSentenceIndex();
			// The in-line offset is refreshed only in literal mode and when no drag is in
			// progress.
			if (MyLyricPreference.literal_mode
					&& !mIsDraging) {
				mRealScrollX = getRealScrollX();
			}
		}
	}

	private Paint myPaint;
	private Paint myColourPaint;
	private Paint myStartPaint;
	private Paint myBlackPaint;


	/**
	 * Pixel size of the record_img_stop bitmap, read while the fields are initialised, before the
	 * constructor body runs.
	 */
	float wordMarginTop = ((BitmapDrawable) getResources().getDrawable(
			R.drawable.record_img_stop)).getBitmap().getHeight();
	float width = ((BitmapDrawable) getResources().getDrawable(
			R.drawable.record_img_stop)).getBitmap().getWidth();

	/**
	 * Draws one icon per started second in the first five seconds after startTime. Example: p -
	 * startTime = 2300 ms gives t = 3 icons at x = 0, 1.5w and 3w; outside 0..5000 ms nothing is
	 * drawn.
	 */
	private void drawCircle(Canvas canvas, long p, long startTime) {
		long time = p - startTime;

		if (time > 5000 || time < 0) {
			return;
		}
		Bitmap b;
		int t = (int) (time / 1000) + 1;
		for (int i = 0; i < t; i++) {
			b = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.record_img_stop)).getBitmap();
			canvas.drawBitmap(b, (int) (b.getWidth() * i * 1.5), 0f, null);
		}
	}

	public void resetLyci(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * 单行绘制歌词
	 * 
	 * @param canvas
	 *            画布
	 */
	private void changeDrawLyrics(Canvas canvas) {
		// mIsDrawing makes rend ignore updates until this method ends, so the fields are not
		// replaced mid-draw.
		mIsDrawing = true;
		if (mAllRealSentences != null && mRealCurrentSentenceIndex >= 0
				&& mRealCurrentSentenceIndex <= mRealTotalSentencesNum - 1) {
			if (mRealCurrentSentenceIndex != mLastRealSentenceIndex) {
				// Example: index 5 with mHalfLine 0 gives mPreIndex 3 and mMaxIndex 6; these are
				// recomputed only when the line changes.
				mPreIndex = mRealCurrentSentenceIndex
						- mHalfLine - 2;
				mMaxIndex = mRealCurrentSentenceIndex
						+ mHalfLine + 1;
				mLastRealSentenceIndex = mRealCurrentSentenceIndex;
			}
			// When the wrapped index runs ahead of the sentence index by more than mHalfLine, the
			// window is stretched to the last line.
			if (mRealCurrentSentenceIndex - mCurrentSentenceIndex > mHalfLine)
				mMaxIndex = mRealTotalSentencesNum - 1;

			if (mRealCurrentSentenceIndex == mAllRealSentences.size() - 1) {
				// 是否是最后一句
				isEnd = true;
			} else {
				isEnd = false;
			}

			LyricHelper.LyricSentence rs = mAllRealSentences
					.get(mRealCurrentSentenceIndex);
			int rsVerticalWidth = (int) myPaint.measureText(rs
					.getContent());

			// 开始y 方向
			float startYPosition = MyLyricPreference.font_size
					+ MyLyricPreference.line_space + 15
					+ UIUtil.getInstance().getDensity() * 6;
			// 开始X 方向
			float startXPosition = (mViewWidth - rsVerticalWidth) / 2;

			// 开始绘制内容
			String c = rs.getContent();

			if (mPosition == OneLineLyricView.CENTER) {
				// 在控件高度内垂直居中
				Paint.FontMetrics fm = myColourPaint.getFontMetrics();
				// Baseline that centres the text box. Example: height 100, top -28, bottom 7 gives
				// buff 35 and y = 100 - 32.5 - 7 = 60.5.
				float buff = fm.bottom - fm.top;
				startYPosition = this.getHeight()
						- ((this.getHeight() - buff) / 2) - fm.bottom;
			}

			if (this.startTime > 0 && this.endTime > 0) {
				if (this.startTime <= rs.getTimeStart()
						&& (this.endTime) > rs.getTimeStart()) {
					canvas.drawText(c, startXPosition + TEXT_SPACE, startYPosition + TEXT_SPACE,
							myBlackPaint);
					canvas.drawText(c, startXPosition, startYPosition,
							myColourPaint);
				}
			}else {
				canvas.drawText(c, startXPosition + TEXT_SPACE, startYPosition + TEXT_SPACE,
						myBlackPaint);
				canvas.drawText(c, startXPosition, startYPosition,
						myColourPaint);
			}
		}

		mIsDrawing = false;
	}


	/**
	 * 取得当前的歌词位移X坐标
	 * 
	 * @return
	 */
	private float getLyricScrollX() {
		// Width in pixels of the sung part of the current sentence, measured with myPaint; 0 when
		// there is no current sentence or word, or the word is empty.
		float X = 0;
		if (mCurrentSentence == null || "".equals(mCurrentSentence)
				|| mCurrentWord == null
				|| "".equals(mCurrentWord.getContent()))
			return 0.0f;
		// 判断是否快结束了
		if ((mCurrentSentence.getTimeStart() + mCurrentSentence.getTimespan())
				- mCurrentTime < 10) {
			String source = mCurrentSentence.getContent();
			X = myPaint.measureText(source);
		} else {
			// 通过字符定位X
			String source = getWordPreString(mCurrentSentence,
					mCurrentWordIndex);
			float preX = myPaint.measureText(source);
			// Example: preceding words 120 px wide, current word 40 px at 0.5 progress gives 140.
			X = preX
					+ myPaint.measureText(mCurrentWord.getContent())
					* mCurrentWordPercent;
		}
		return X;
	}

	/**
	 * Joins the contents of the first index words. Index 0 gives "", and an index past the word
	 * count gives the whole sentence.
	 */
	public String getWordPreString(Sentence sentence, int index) {
		int i = 0;
		String nointer = "";
		for (Word word : sentence.getWords()) {
			if (i >= index)
				break;
			nointer += word.getContent();
			i++;
		}
		return nointer;
	}

	/**
	 * 取得当前歌词在手动模式下的位置
	 * 
	 * @return
	 */
	private float getRealScrollX() {
		// Subtracts the widths of this sentence's wrapped lines that come before the current one.
		// Example: mScrollX 250 with a 200 px first line gives 50; the last line of the list is
		// never subtracted.
		float real_scrollX = mScrollX;
		int realStartIndex = getRealStartIndex();
		int _AcTi_index = mRealCurrentSentenceIndex
				- realStartIndex;
		for (int i = 0; i < _AcTi_index; i++) {
			int index = i + realStartIndex;
			if (index < (mRealTotalSentencesNum - 1)) {
				String lyric = mAllRealSentences.get(index).getContent();
				real_scrollX = real_scrollX - myPaint.measureText(lyric);
			}
		}
		return real_scrollX;
	}

	/**
	 * 计算这句歌词在手动模式下占了几行。
	 * 
	 * @param mAllRealSentences2
	 *            手动模式下的所有歌词行
	 * @param mCurSentenceIndex
	 *            当前句索引
	 * @return
	 */
	private int getSentennceLineNum(
			List<LyricHelper.LyricSentence> mAllRealSentences2,
			int mCurSentenceIndex) {
		// Counts wrapped lines whose getIndex equals the sentence index and stops at the first
		// larger index, so it relies on lines being in ascending order.
		int lineNum = 0;
		for (int i = 0; i < mAllRealSentences2.size(); i++) {
			if (mAllRealSentences2.get(i).getIndex() == mCurSentenceIndex) {
				lineNum++;
			}
			if (mAllRealSentences2.get(i).getIndex() > mCurSentenceIndex) {
				break;
			}
		}
		return lineNum;
	}

	/**
	 * 取得当前索引在手动模式下的起始索引
	 * 
	 * @return
	 */
	private int getRealStartIndex() {
		// getRealIndex of the first wrapped line of the current sentence, or 0 if none matches.
		int real_start_index = 0;
		for (LyricHelper.LyricSentence rs : mAllRealSentences) {
			if (rs.getIndex() == mCurrentSentenceIndex) {
				real_start_index = rs.getRealIndex();
				break;
			}
		}
		return real_start_index;

	}

	public void setSeekToCallback(SeekToCallback cb) {
		mSeekToCallback = cb;
	}

	@SuppressWarnings("deprecation")
	private void initPreferences() {

		float pic = Config.record_manual_lyrics_font_size;

		if (UIUtil.getInstance() != null) {
			pic = UIUtil.getInstance().getTextSizeAjustDensity(pic);
		}
		// Writes static fields, so every instance shares the last constructed view's sizes;
		// line_space equals font_size, so line_height is twice the font size.
		MyLyricPreference.font_size = (int) getContext().getResources()
				.getDimensionPixelSize(R.dimen.lyric_size);
		MyLyricPreference.line_space = (int) (MyLyricPreference.font_size * 1.0f);
		pic = Config.record_manual_lyrics_font_size;
		if (UIUtil.getInstance() != null) {
			pic = UIUtil.getInstance().getTextSizeAjustDensity(pic);
		}
		MyLyricPreference.current_font_size = (int) (getContext()
				.getResources().getDimensionPixelSize(R.dimen.lyric_size));
		MyLyricPreference.line_height = MyLyricPreference.font_size
				+ MyLyricPreference.line_space;
	}

	/**
	 * Mutable static settings shared by all instances; the left and right margins are taken off
	 * the view width both for wrapping and for rend's minimum-width check.
	 */
	public static class MyLyricPreference {
		public static int align_type = Config.manual_lyric_align_type;

		public static int font_size = Config.record_manual_lyrics_font_size;

		static final float scale_factor = 1;

		static int line_space = Config.record_manual_lyrics_font_size;
		static int line_height = line_space + font_size;

		static int current_font_size = Config.record_manual_lyrics_font_size;

		static int left_margin = 40;
		static int right_margin = 40;

		public static boolean literal_mode = Config.manual_lyrics_literal_mode;

		static boolean smooth_move = true;

		public static int back_font_color = 0xffFFFFFF;

		public static int back_outer_glow_color = 0x0fff00ff;

		public static int current_font_color = 0xffffffff;

		public static int current_outer_glow_color = 0x0fff0fff;

		public static int fade_font_color = 0xffffffff;

		public static int fade_outer_glow_color = 0xffffffff;

	}

	/**
	 * Both chorus-bitmap hooks are no-ops in this single-line view.
	 */
	@Override
	public void attachChrusDrawableMe(Bitmap bmp) {

	}

	@Override
	public void attachChrusDrawableOther(Bitmap bmp) {
	}

	/**
	 * This override does nothing; the overload at setSeekToCallback(SeekToCallback) is the one
	 * that stores a callback.
	 */
	@Override
	public void setSeekToCallback(LyricRender.SeekToCallback cb) {
	}

	@Override
	public List<LyricHelper.LyricSentence> getAllRealSentences() {
		return this.mAllRealSentences;
	}

	public List<Sentence> getAllSentences() {
		return mAllSentences;
	}
	
	private List<LyricHelper.LyricSentence> getRealSentenceList(
			Collection<Sentence> allSentence) {
		// Wraps sentences to the view width minus both margins, measuring text with myPaint.
		return new LyricHelper().getRealSentence(allSentence,
				mViewWidth - MyLyricPreference.left_margin - MyLyricPreference.right_margin,
				myPaint);
	}

	/**
	 * Maps mScrollX to a wrapped-line index. A one-line sentence maps straight to its first line,
	 * and a scroll past the full sentence maps to the first line after it. Example: lines of 200
	 * and 150 px with mScrollX 250: 200 < 250, then 350 >= 250, so the result is start + 1. If no
	 * line reaches mScrollX, the loop ends and returns start + lineNum.
	 */
	private int getRealCurrentSentenceIndex() {
		int real_start_index = getRealStartIndex();
		int sentennceLineNum = getSentennceLineNum(mAllRealSentences,
				mCurrentSentenceIndex);

		if (sentennceLineNum == 1) {
			return real_start_index;
		} else {
			if (mScrollX > myPaint
					.measureText(mCurrentSentenceContent)) {
				return real_start_index + sentennceLineNum;
			}
			float rswidth = 0.0f;
			int i;
			for (i = 0; i < sentennceLineNum; i++) {
				int index = i + real_start_index;
				if (index >= mRealTotalSentencesNum) {
					break;
				}
				if (index > mRealTotalSentencesNum - 1) {
					return mRealTotalSentencesNum - 1;
				}
				String lyric = mAllRealSentences.get(index).getContent();
				rswidth = rswidth + myPaint.measureText(lyric);
				if (rswidth >= mScrollX) {
					break;
				}
			}
			return real_start_index + i;
		}
	}

	private IVisibilityListener v_listener;

	public interface IVisibilityListener {
		public void onVisibilityChanged(boolean isV);
	}

	public interface SeekToCallback {
		public void seekTo(int position);
	}

	public void setVisibilityListener(IVisibilityListener lis) {
		this.v_listener = lis;
	}

	@Override
	public void setVisibility(int visible) {
		super.setVisibility(visible);
		// Reports true only for VISIBLE; INVISIBLE and GONE both report false.
		if (v_listener != null)
			v_listener.onVisibilityChanged(visible == View.VISIBLE);
	}

	public boolean isVisibility() {
		return getVisibility() == View.VISIBLE;
	}

	private ContextStatus mContextStautus = new ContextStatus();

	public ContextStatus getContextStautus() {
		return mContextStautus;
	}

	/**
	 * Inner class, so each instance belongs to one view; holds a singing flag that callers set and
	 * read through getContextStautus.
	 */
	public class ContextStatus {
		boolean isSinging;

		public void setSinging(boolean isSinging) {
			this.isSinging = isSinging;
		}

		public boolean isSinging() {
			return this.isSinging;
		}
	}
}
