/*
 * Draws karaoke lyrics as two rows: the current line, filled with a highlight colour as it is
 * sung, and the next line in the other row. rend(LyricData) copies the playback position
 * (sentence, word, word percent) into fields, wraps the sentences into display lines with
 * LyricHelper using the view width, and finds the current display line and how far across it the
 * fill reaches. onDraw then reads those fields in changeDrawLyrics, so rend only has an effect
 * once onSizeChanged has stored a width of at least the two side margins. startLine/endLine can
 * limit which display lines are shown. In chorus mode, subclasses can change the highlight paint
 * through getPaint and react to upcoming lines through prepareSentence.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricData;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricHelper.LyricSentence;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.LyricTags;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.lyric.Word;
import com.garretra.kshare.utils.Config;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KalaOKLyricView extends BaseLyricView {
    static final String TAG = "KalaOKLyricView";
    static final int BACK_COLOR = Color.WHITE;
    static final int START_GRAR = Color.GRAY;

    private static final int HEIGHT_SPACE = 5;
    private static final int TEXT_SPACE = 2;

    /**
     * Horizontal gap in pixels, 8dp converted once when the class loads, using the application
     * instance. It is used as the left and right text margin and as the spacing around singer
     * icons.
     */
    protected static final int MARGIN_HORIZONTAL = DisplayUtils.dip2px(KShareApplication.getInstance(), 8);

    /**
     * Highlight colour for the sung part of the current line (myColourPaint). It is read only in
     * the constructor, so changing it later does not recolour the existing paints.
     */
    protected int CUR_COLOR = 0xFFFD466E;
    /**
     * Colour for lines whose position is LEFT (mLeftPaint); every other line uses myPaint.
     */
    protected int LEFT_COLOR = 0xFF17B9E3;

    /**
     * Singer icons: otherBitmap goes with LEFT-position lines and meBitmap with all others. The
     * view recycles the old one when a different bitmap is attached.
     */
    protected Bitmap meBitmap,otherBitmap;
    protected LyricData mLyricData;
    protected int mViewWidth = 0, mViewHeight = 0;
    protected int mHalfLine = 0; // 可显示的行数
    /**
     * Set by the first rend that gets non-null data; until then onDraw draws no lyrics.
     */
    private boolean mIsInitRend = false;
    /**
     * True while changeDrawLyrics runs; rend ignores new data while it is set, so fields are not
     * replaced mid-draw.
     */
    protected boolean mIsDrawing = false; // 防止 歌词闪烁
    private long mCurrentTime = 0; // 当前时间
    private ArrayList<Sentence> mAllSentences = null; // 所有句子
    private int mTotalSentencesNum = 0; // 歌词总句数 包括label
    protected int mCurrentSentenceIndex = 0; // 当前句子数
    private Sentence mCurrentSentence = null;
    private float mSentencePercent = 0; // 当前句子进度
    private String mCurrentSentenceContent = "";// 当前句
    private int mCurrentWordIndex = 0; // 当前字数
    private float mCurrentWordPercent = 0; // 当前字进度
    private Word mCurrentWord = null; // 当前字
    /**
     * Display lines produced by wrapping. getIndex gives the original sentence a line came from,
     * and getRealIndex gives its position in this list.
     */
    protected List<LyricSentence> mAllRealSentences = null; // 所有重新计算全新数据，包括label
    protected int mRealCurrentSentenceIndex = 0; // 重新计算之后的 当前句索引
    protected int mRealTotalSentencesNum = 0; // 重新计算之后的 总句数
    private boolean mIsDraging = false;
    /**
     * Width of the sung part across the whole original sentence, measured with myPaint.
     */
    private float mScrollX = 0; // 当前字滚动偏移
    /**
     * Sung width measured from the left edge of the current display line only; it is the right
     * edge of the highlight clip.
     */
    protected float mRealScrollX = 0; // 当前字滚动偏移
    private boolean pause = false; // 暂停滚动歌词
    private List<Sentence> mLastAllSentences = null; // 所有句子
    /**
     * Starts at -1 so the first draw always recomputes mPreIndex and mMaxIndex.
     */
    protected int mLastRealSentenceIndex = -1;
    protected int mPreIndex = 0;
    protected int mMaxIndex = 0;

    private int mMarginVertical = 10;
    protected boolean isEnd = false;
    protected boolean isTop = true;
    /**
     * Start time in ms that the countdown icons count down to. It is set from the first sentence
     * in rend and moved to the next sentence after a gap of more than 3 s.
     */
    protected  long onstartDrawWord = 0;
    float width = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap().getWidth();
    private boolean startDrawCircle = false;
    private int drawCircleNum = 0;

    /**
     * Inclusive range of display lines to show; -1 in either field means no limit.
     */
    public int startLine = -1;
    public int endLine = -1;
    /**
     * Only its parity is used, to decide which row the current line occupies.
     */
    public int startLineIndex = 0;
    final float myY = 25;

    /*
     * 歌词展现效果设置
     */
    public static class MyLyricPreference {
        /**
         * These are static fields, so values written by initPreferences in any instance apply to
         * all instances.
         */
        static final float scale_factor = 1.0f;

        public static int align_type = Config.manual_lyric_align_type;
        public static int font_size = Config.record_manual_lyrics_font_size;
        public static int current_font_size = Config.record_manual_lyrics_font_size;
        public static boolean literal_mode = Config.manual_lyrics_literal_mode;
        public static int back_font_color = Color.WHITE;
        public static int back_outer_glow_color = 0x0FFF00FF;
        public static int current_outer_glow_color = 0x0FFF0FFF;
        public static int fade_font_color = Color.WHITE;
        public static int fade_outer_glow_color = Color.WHITE;

        static int line_space = Config.record_manual_lyrics_font_size;
        /**
         * Computed at class load from Config and recomputed by initPreferences as font size plus
         * line space.
         */
        static int line_height = MyLyricPreference.font_size + MyLyricPreference.line_space;
        /**
         * Together with right_margin, 60 px is removed from the width: rend needs at least that
         * much, and wrapping subtracts it from the line width.
         */
        static int left_margin = 30;
        static int right_margin = 30;
        static boolean smooth_move = true;
    }
    private float scaleSize = 1.2f;
    // 颜色绘制句
    protected Paint myPaint, myColourPaint,myStartPaint, mLeftPaint;

    @Override
    public void attachChrusDrawableOther(Bitmap bitmap) {
        // The previous bitmap is recycled unless the same object is passed again, so callers must
        // not draw it anywhere else afterwards. Passing null recycles the old bitmap and removes
        // the icon. Errors during recycling are ignored.
        if(bitmap != otherBitmap && otherBitmap != null){
            try{
                if(!otherBitmap.isRecycled()){otherBitmap.recycle();}
            }catch(Exception e){
            }
        }
        otherBitmap = bitmap;
    }

    @Override
    public void attachChrusDrawableMe(Bitmap bitmap) {
        // Same replacement and recycling rule as attachChrusDrawableOther, for the icon of
        // non-LEFT lines.
        if(bitmap != meBitmap && meBitmap != null){
            try{
                if(!meBitmap.isRecycled()){meBitmap.recycle();}
            }catch(Exception e){
            }
        }
        meBitmap = bitmap;
    }

    public void changeLyricTextSize(float f) {
        // Only the paints change. Lines wrapped earlier with myPaint are not rewrapped until a
        // different sentence list arrives through rend.
        myPaint.setTextSize(f);
        myColourPaint.setTextSize(f);
        myStartPaint.setTextSize(f);
        mLeftPaint.setTextSize(f);
    }

    /**
     * 初始化Paint对象
     *
     * @param color
     * @param size
     */
    protected void initPaint(Paint paint, int color, int size) {

        // Monospace bold with fake bold on top, and a black shadow with radius 5 offset 5 px right
        // and down.
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setShadowLayer(5f, 5f, 5f, Color.BLACK);

        paint.setColor(color);
        paint.setTextSize(size);
    }

    public KalaOKLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before the paints are set up, because initPaint reads
        // MyLyricPreference.font_size, which this call overwrites.
        initPreferences(); // 获取歌词展示数据
        // 初始化画笔
        myPaint = new Paint();
        myColourPaint = new Paint();
        myStartPaint = new Paint();
        mLeftPaint = new Paint();
        // 根据获取到的数据，初始化画笔
        initPaint(myPaint, BACK_COLOR, MyLyricPreference.font_size);
        initPaint(myColourPaint, CUR_COLOR, MyLyricPreference.font_size);
        initPaint(myStartPaint, START_GRAR, MyLyricPreference.font_size);
        initPaint(mLeftPaint, LEFT_COLOR, MyLyricPreference.font_size);
        // The optional vertical_spacing attribute overrides the default of 10; the TypedArray is
        // recycled straight after.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KalaOKLyricView);
        if (a.hasValue(R.styleable.KalaOKLyricView_vertical_spacing))
            mMarginVertical = a.getInteger(R.styleable.KalaOKLyricView_vertical_spacing, 10);
        a.recycle();
    }


    /**
     * 设置歌词数据
     *
     * @param lyricData
     */
    public void setLyricData(LyricData lyricData) {
        // Only stores the data; lyrics are drawn only after rend has computed the line state.
        this.mLyricData = lyricData;
    }

    /**
     * Any non-empty value makes onDraw show this message instead of lyrics.
     */
    public String error;

    @Override
    public void setError(String error) {
        this.error = error;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Branch order: a non-empty error is drawn centred in the highlight paint; otherwise the
        // lyrics are drawn once rend has run; otherwise, with no data, an empty string is drawn.
        // For centring, a width of 720 and text 200 px wide give x = 260, and y is half the
        // height.
        if ( !"".equals(error) && error != null ) {
            float startXPos = myColourPaint.measureText(error);
            canvas.drawText(error, (int) (mViewWidth - startXPos) >> 1, mViewHeight >> 1, myColourPaint);
        } else if (mIsInitRend && mLyricData != null) {
            changeDrawLyrics(canvas);
        } else if (mLyricData == null) {
            float startXPos = myStartPaint.measureText("");
            canvas.drawText("", (int) (mViewWidth - startXPos) >> 1, mViewHeight >> 1, myStartPaint);
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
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
            // 无所谓
        }
    }

    public boolean pause() {
        // While paused, rend drops every update, so the lyrics freeze on the last frame; play()
        // lets updates through again. The returned value is the new flag.
        pause = true;
        return pause = true;
    }

    public boolean play() {
        return pause = false;
    }

    @Override
    public void rend(LyricData data) {
        // With margins of 30 + 30, a width under 60 px, including 0 before onSizeChanged, returns
        // without storing anything.
        if (mViewWidth - (MyLyricPreference.left_margin + MyLyricPreference.right_margin) < 0)
            return;

        // Null data clears the lyrics. mIsInitRend stays true, but onDraw then takes its no-data
        // branch. postInvalidate may be called from any thread.
        if(data == null){
            mLyricData = null;
            postInvalidate();
            return;
        }
        // Updates arriving while dragging, drawing or paused are dropped, not queued.
        if(mIsDraging == true || mIsDrawing == true || pause == true) {
            return;
        } else{
            mLyricData = data;
            // Requires at least one sentence, since next() on an empty collection throws
            // NoSuchElementException.
            onstartDrawWord = data.getAllSentences().iterator().next().getTimeStart();
            initLyricData();
            mIsInitRend = true;
            // 重绘
            invalidate();
        }
    }

    /**
     * 初始化数据
     */
    private void initLyricData() {
        // Order matters: getCurrentData fills the sentence and word fields that getRealCurrentData
        // reads.
        getCurrentData(); // 获取当前数据
        getRealCurrentData(); // 获取实时数据
    }

    /**
     * 获取当前播放歌词信息
     */
    private void getCurrentData() {
    	if (mLyricData.getAllSentences() != null) {
            // The cast requires LyricData to return an ArrayList. If the current sentence is null,
            // mCurrentSentenceContent keeps the previous sentence's text.
            mAllSentences = (ArrayList<Sentence>) mLyricData.getAllSentences();
            mCurrentTime = mLyricData.getCurrentTime();
            mTotalSentencesNum = mLyricData.getSentenceCount();
            mCurrentSentenceIndex = mLyricData.getCurrentSentenceIndex();
            mSentencePercent = mLyricData.getSentencePercent();
            mCurrentSentence = mLyricData.getCurrentSentence();
            mCurrentWord = mLyricData.getCurrentWord();
            mCurrentWordPercent = mLyricData.getWordPercent();
            if (mCurrentSentence != null)
                mCurrentSentenceContent = mCurrentSentence.getContent();
            mCurrentWordIndex = mLyricData.getCurrentWordIndex();
    	}
    }

    /**
     * 当前句是否是新句
     *
     * @param allSentences
     * @return true=是新句
     */
    private boolean isNewLyric(List<Sentence> allSentences) {
        // List.equals compares element by element, so a list with equal contents is not treated as
        // new and is not rewrapped. The first call always counts as new because the stored list
        // starts as null.
        if (allSentences.equals(mLastAllSentences)) {
            return false;
        } else {
            mLastAllSentences = allSentences;
            return true;
        }
    }

    /**
     * 获取实时歌词信息
     */
    private void getRealCurrentData() {
        if (isNewLyric(mAllSentences)) {
            // An empty or null wrapping result keeps the previous display lines and count.
            List<LyricSentence> list = getRealSentenceList(mAllSentences);
            if (list != null && list.size() != 0) {
                mAllRealSentences = list;
                mRealTotalSentencesNum = mAllRealSentences.size();
            }
        }
        // Computed before the line index because getRealCurrentSentenceIndex compares line widths
        // against mScrollX.
        mScrollX = getLyricScrollX();
        if (mAllRealSentences != null && mAllRealSentences.size() != 0) {
            int realCurrentSentenceIndex = getRealCurrentSentenceIndex();
            mRealCurrentSentenceIndex = realCurrentSentenceIndex;
            // Clamps to the range. With startLine 4 and endLine 9, index 2 becomes 4, and index 11
            // becomes -1, which makes changeDrawLyrics return without drawing.
            if(startLine != -1 && endLine != -1){
                if(mRealCurrentSentenceIndex < startLine){
                    mRealCurrentSentenceIndex = startLine;
                }
                if(mRealCurrentSentenceIndex > endLine){
                    mRealCurrentSentenceIndex = -1;
                }
            }
            // Outside literal mode the fill offset is not updated and keeps its last value.
            if (MyLyricPreference.literal_mode && !mIsDraging) {
                mRealScrollX = getRealScrollX();
            }
        }
    }

    /**
     * 设置开始前显示的倒计时图标数。
     * @param allNum 一共要显示多少个图标
     */
    public void setOnstartDrawWordTime(int allNum) {
        // A count from 1 to 5 switches to a fixed number of icons; anything else falls back to the
        // timed countdown in drawCircle.
        if(allNum > 5 || allNum <= 0){ //最多显示5个图标
            startDrawCircle = false;
        }else{
            startDrawCircle = true;
            drawCircleNum = allNum;
        }
    }

    /**
     * 绘制歌词开始前的倒计时图标
     */
    protected void drawCircle(Canvas canvas,long onstartDrawWord,long currentTime) {
        // Fixed mode is used only while a start line is set. Icons sit at y 0 and are spaced 1.5
        // icon widths apart plus 2dp, so 40 px icons go at x = pad, 60 + pad and 120 + pad.
        if(startDrawCircle && startLine != -1){
            for (int i = 0; i < drawCircleNum; i++) {
                Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
                int padding = DisplayUtils.dip2px(getContext(), 2);
                canvas.drawBitmap(bitmap, (int) (bitmap.getWidth() * i * 1.5) + padding, 0, null);
            }
        }else{
            // Timed mode shows one icon per remaining started second, only within the last 5 s
            // before onstartDrawWord: 3500 ms left gives 4 icons, 999 ms gives 1, and a negative
            // value draws nothing.
            long currentTime1 = onstartDrawWord - currentTime;
            if(currentTime1 > 5 * 1000 || currentTime1 < 0)
                return;
            int allNum = (int) (currentTime1 / 1000) + 1;
            for (int i = 0; i < allNum; i++) {
                Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
                int padding = DisplayUtils.dip2px(getContext(), 2);
                canvas.drawBitmap(bitmap, (int) (bitmap.getWidth() * i * 1.5) + padding, 0, null);
            }
        }
    }

    /**
     * 预览，重设开始结束行，表示限定只显示这一部分
     *
     * @param startLine
     * @param line
     */
    public void resetLyci(int startLine, int line) {
        this.startLine = startLine;
        // A negative start line resets the parity base to 0.
        if (startLine > -1) {
            startLineIndex = startLine;
        } else {
            startLineIndex = 0;
        }
        this.endLine = line;
        ULog.out("lyricLines.resetLyci.startLine=" + startLine + ",endLine=" + line);
    }


    protected Bitmap getCurBitmap(LyricHelper.LyricSentence lyricSentence){
        if(mRealCurrentSentenceIndex!=0 && mAllRealSentences.get(mRealCurrentSentenceIndex-1).getPosition() == lyricSentence.getPosition()){
            return null;
        }
        return lyricSentence.getPosition() == Sentence.Position.LEFT ? otherBitmap : meBitmap;
    }

    protected Bitmap getNextBitmap(LyricHelper.LyricSentence lyricSentence){
        // Checks the next line against the current line, so the next row shows an icon only when
        // the singer changes there.
        if(mAllRealSentences.get(mRealCurrentSentenceIndex).getPosition() == lyricSentence.getPosition()){
            return null;
        }
        return lyricSentence.getPosition() == Sentence.Position.LEFT ? otherBitmap : meBitmap;
    }

    /**
     * 绘制当前句与下一句歌词
     */
    protected void changeDrawLyrics(Canvas canvas) {
        // Also exits when getRealCurrentData set the index to -1 because the current line lies
        // past endLine.
        if (mAllRealSentences == null || mRealCurrentSentenceIndex < 0 || mRealCurrentSentenceIndex > mRealTotalSentencesNum - 1)
            return;
        boolean isHC = RoomHCInfo.get().isHC();
        mIsDrawing = true; // 歌词闪烁
        float startY = 0;
        LyricHelper.LyricSentence curSentence = mAllRealSentences.get(mRealCurrentSentenceIndex);
        LyricHelper.LyricSentence mNextSentence = null;
        // On the last display line there is no next line, and isEnd stops the second row from
        // being drawn.
        if (mRealCurrentSentenceIndex >= mAllRealSentences.size() - 1) {
            isEnd = true;
        } else {
            isEnd = false;
            mNextSentence = mAllRealSentences.get(mRealCurrentSentenceIndex + 1);
        }
        // 根据歌词是否在显示的范围，确定是否显示该行，或下一行
        // mRealCurrentSentenceIndex < startLine || mRealCurrentSentenceIndex > endLine 不显示
        // mRealCurrentSentenceIndex 表示当前句的歌词
        int displayCurVisible = (startLine == -1 || endLine == -1) ? 1 : (mRealCurrentSentenceIndex < startLine || mRealCurrentSentenceIndex > endLine ? 0 : 1);
        // mRealCurrentSentenceIndex + 1 表示下一句的歌词
        int displayNextVisible = (startLine == -1 || endLine == -1) ? 1 : (mRealCurrentSentenceIndex + 1 < startLine || mRealCurrentSentenceIndex + 1 > endLine ? 0 : 1);


        // 当前行可以滚动
        // startLineIndex 矫正显示第startLine行。当startLine为偶数，一直显示第偶数行，当startLine为奇数的时候，第一行为对其实的startLine-1行
        int realCurrentIndex = startLineIndex % 2 == 1 && mRealCurrentSentenceIndex > 0 ? mRealCurrentSentenceIndex - 1 : mRealCurrentSentenceIndex;
        if (realCurrentIndex != mLastRealSentenceIndex) {
            // Window around the current line. With mHalfLine at 0, an index of 6 gives mPreIndex 4
            // and mMaxIndex 7.
            mPreIndex = realCurrentIndex - mHalfLine - 2;
            mMaxIndex = realCurrentIndex + mHalfLine + 1;
            mLastRealSentenceIndex = realCurrentIndex;
        }
        if (realCurrentIndex - mCurrentSentenceIndex > mHalfLine) {
            mMaxIndex = mRealTotalSentencesNum - 1;
        }

        // 判断歌曲与歌词间的相差时间，来设置倒计时
        // 几秒无歌词，就倒计时几秒
        if(curSentence != null && mNextSentence != null){
            // The current sentence ends at its start plus the last word's offset and span.
            // Example: start 10000, timestamp 2000, span 500 gives 12500. If the next line starts
            // at 16000, the gap of 3500 is over 3000 ms, so once playback passes 12500 the
            // countdown targets 16000 and shows 4 icons.
            long comTime = curSentence.getTimeStart() + curSentence.getLastWord().getTimestamp() + curSentence.getLastWord().getTimespan();
            if(mNextSentence.getTimeStart() - comTime > 3 * 1000){ // 与下一句歌词间隔超过3秒
                if(mLyricData.getCurrentTime() > comTime){
                    onstartDrawWord = mNextSentence.getTimeStart();
                }
            }
        }

        // 先画图（如果有的话），图宽固定，留出图的宽度
        // 画图宽
        Bitmap curBitmap = null, nextBitmap = null;
        int bmpWidth = 0,nextBmpWidth = 0;
        // Icons are used only when at least one singer bitmap is attached; each is a 30dp square,
        // and that width is reserved beside the text.
        if(otherBitmap != null || meBitmap != null){
            curBitmap = getCurBitmap(curSentence);
            bmpWidth = (curBitmap != null) ? DisplayUtils.dip2px(getContext(),30) : 0;
            if(isEnd == false){
                nextBitmap = getNextBitmap(mNextSentence);
                nextBmpWidth = (nextBitmap != null) ? DisplayUtils.dip2px(getContext(),30) : 0;
            }
        }
        // The countdown is drawn shifted right past the icon column; save/restore undoes the shift
        // for the lyric drawing below.
        canvas.save();
        // 有图时留出图的位置
        int left = bmpWidth != 0 ? MARGIN_HORIZONTAL * 2 + bmpWidth : MARGIN_HORIZONTAL;
        canvas.translate(left, 0);
        // 仪表开始前的画圆
        drawCircle(canvas, onstartDrawWord, mLyricData.getCurrentTime());
        canvas.restore();

        // 左侧演唱者的句子使用 mLeftPaint
        Paint paint = myPaint;
        if(curSentence != null){
            paint = curSentence.getPosition() == Sentence.Position.LEFT ? mLeftPaint : myPaint;
        }
        int lyricWidth = (int) paint.measureText(curSentence.getContent());
        int middleY = getHeight() / 2;

        // 文字绘制开始的Y轴位置，参考文字居中靠下显示
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        float fontYPos = (fontHeight) / 2 - fontMetrics.bottom;

        float picHeight = DisplayUtils.dip2px(getContext(),30);

        float curYPos = middleY / 2 + fontYPos;
        float bottomYPos = middleY + curYPos;
        // Icon tops are centred the same way: (half height − 30dp) / 2 within each half.
        float curYPosBitmap = (middleY - picHeight) / 2;
        float bottomYPosBitmap = middleY + curYPosBitmap;
        // Outside chorus mode, with no otherBitmap, both icon rows are pinned to y 0.
        if(!isHC){
            curYPosBitmap = otherBitmap == null ? 0 : curYPosBitmap;
            bottomYPosBitmap = otherBitmap == null ? 0 : bottomYPosBitmap;
        }

        // 如果是双数行，当前行居上，单数行，当前行居下
        float positionLeft,picLeft,picNextLeft;
        // An even index puts the current line in the top row, left aligned after any icon. An odd
        // index puts it in the bottom row, right aligned to the screen width, which is not the
        // view width.
        isTop = (realCurrentIndex % 2 == 0);
        if(isTop){
            startY = curYPos;
            picLeft = positionLeft = bmpWidth != 0 ? MARGIN_HORIZONTAL * 2 + bmpWidth : MARGIN_HORIZONTAL;
        }else{
            startY = bottomYPos;
            positionLeft  = UIUtil.getInstance().getmScreenWidth() - lyricWidth - MARGIN_HORIZONTAL;
            picLeft = UIUtil.getInstance().getmScreenWidth() - lyricWidth - MARGIN_HORIZONTAL;
        }

        // 第一行判断是否是该显示的行。 确定是否要画此行，画什么颜色
        Paint curPaint = myColourPaint;
        // In chorus mode a subclass can replace the highlight paint per line; the default returns
        // it unchanged.
        if(isHC){
            curPaint = getPaint(curSentence,myColourPaint);
        }

        if(displayCurVisible != 0){
            // 演唱者图标
            if(bmpWidth != 0){
                RectF rectF = new RectF();
                // The top-row icon sits at the left margin, and the bottom-row icon just left of
                // its text. If long text would push the icon past the left margin, the icon is
                // pinned there and the text moves right of it.
                rectF.left = isTop ? MARGIN_HORIZONTAL : positionLeft - (bmpWidth + MARGIN_HORIZONTAL);
                if(rectF.left < MARGIN_HORIZONTAL){
                    rectF.left = MARGIN_HORIZONTAL;
                    picLeft = bmpWidth + rectF.left + MARGIN_HORIZONTAL;
                }
                rectF.top = isTop ? curYPosBitmap : bottomYPosBitmap;
                rectF.right = rectF.left + bmpWidth;
                rectF.bottom = rectF.top + bmpWidth;
                canvas.drawBitmap(curBitmap, new Rect(0, 0, curBitmap.getWidth(), curBitmap.getHeight()), rectF, null);
            }
            // 进度
            String sentenceText = curSentence.getContent();
            canvas.save();
            // The same text is drawn twice at the same spot, clipped at picLeft + mRealScrollX.
            // The left part gets the highlight paint and the right part the line's normal paint.
            // For example, picLeft 20 and a fill of 100 highlight pixels 20 to 120.
            canvas.clipRect(picLeft, 0, picLeft + mRealScrollX, getHeight());
            // 绘制句子
            canvas.drawText(sentenceText, picLeft, startY, curPaint);
            canvas.restore();
            canvas.save();
            canvas.clipRect(picLeft + mRealScrollX, 0, mViewWidth, getHeight());
            // 绘制句子
            canvas.drawText(sentenceText, picLeft, startY, paint);
            canvas.restore();
            if(isHC){
                // Chorus hook: the first sentence is prepared before any fill. Later, the next
                // line is prepared once the fill reaches the full width of a top-row line, or
                // passes 95% of the view width in the bottom row.
                if (mCurrentSentenceIndex == 0 && mRealScrollX == 0 && curSentence != null){
                    prepareSentence(curSentence);
                }else if (mCurrentSentenceIndex != 0 && mNextSentence != null) {
                    boolean prepareNextSentence = false;
                    if (isTop){
                        float sentenceWidth = curPaint.measureText(sentenceText);
                        prepareNextSentence = mRealScrollX >= sentenceWidth;
                    }else{
                        prepareNextSentence = picLeft + mRealScrollX >= (mViewWidth * 95.0f / 100);
                    }
                    if (prepareNextSentence) {
                        prepareSentence(mNextSentence);
                    }
                }
            }
        }

        // The next line goes in the row the current line does not use, in its normal paint, with
        // no highlight.
        if (isEnd == false) { // 不是最后一句
            // 第二行判断是否是该显示的行。 确定是否要画此行，画什么颜色
            if(displayNextVisible != 0 && mNextSentence != null){
                paint = mNextSentence.getPosition() == Sentence.Position.LEFT ? mLeftPaint : myPaint;
                lyricWidth = (int) paint.measureText(mNextSentence.getContent());
                if(!isTop){
                    startY = curYPos;
                    picLeft = nextBmpWidth != 0 ? MARGIN_HORIZONTAL * 2 + nextBmpWidth : MARGIN_HORIZONTAL;
                    picNextLeft = nextBmpWidth != 0 ? MARGIN_HORIZONTAL * 2 + nextBmpWidth : MARGIN_HORIZONTAL;
                }else{
                    startY = bottomYPos;
                    picLeft = UIUtil.getInstance().getmScreenWidth() - lyricWidth - MARGIN_HORIZONTAL;
                    picNextLeft = UIUtil.getInstance().getmScreenWidth() - lyricWidth - MARGIN_HORIZONTAL;
                }
                // Repeats the range check against the parity-shifted index plus one, on top of
                // displayNextVisible.
                if(startLine != -1 && endLine != -1 && ((realCurrentIndex + 1) < startLine || (realCurrentIndex + 1) > endLine)){
                    // 不显示 此行歌词
                }else{
                    if(nextBitmap != null){
                        RectF rectF = new RectF();
                        // Mirrors the current-row rule: left margin in the top row, otherwise just
                        // left of the text, pinned to the margin if it would go past it.
                        rectF.left = !isTop ? MARGIN_HORIZONTAL : picLeft - (nextBmpWidth + MARGIN_HORIZONTAL);
                        if(rectF.left < MARGIN_HORIZONTAL){
                            rectF.left = MARGIN_HORIZONTAL;
                            picNextLeft = nextBmpWidth + rectF.left + MARGIN_HORIZONTAL;
                        }
                        rectF.top = !isTop ? curYPosBitmap : bottomYPosBitmap;
                        rectF.right = rectF.left + nextBmpWidth;
                        rectF.bottom = rectF.top + nextBmpWidth;
                        canvas.drawBitmap(nextBitmap,new Rect(0, 0, nextBitmap.getWidth(), nextBitmap.getHeight()),rectF, null) ;
                    }
                    canvas.drawText(mNextSentence.getContent(), picNextLeft , startY, paint);
                }
            }
        }

        // Clearing the flag lets rend accept data again.
        mIsDrawing = false; // 歌词闪烁
    }

    /**
     * 获取当前字滚动偏移
     *
     * @return
     */
    private float getLyricScrollX() {
        if (mCurrentSentence != null
                && !"".equals(mCurrentSentence)
                && mCurrentWord != null
                && !"".equals(mCurrentWord.getContent())) {
            // The fill is the width of the words already sung plus the sung fraction of the
            // current word: a prefix of 120 px, a 40 px word and 0.25 give 130. In the last 10 ms
            // of the sentence the whole width is returned. Without a current sentence or word the
            // fill is 0.
            if (mCurrentSentence.getTimeStart() + mCurrentSentence.getTimespan() - mCurrentTime < 10) {
                // 最后10毫秒直接滚动完当前歌词
                return myPaint.measureText(mCurrentSentence.getContent());
            } else {
                return myPaint.measureText(getWordPreString(mCurrentSentence, mCurrentWordIndex))
                        + myPaint.measureText(mCurrentWord.getContent()) * mCurrentWordPercent;
            }
        }
        return 0;
    }

    /**
     * 获得当前歌词句中的 字符集字符串 for num
     *
     * @param sentence
     * @param num 当前字位置， 个数（从0开始）
     * @return
     */
    public String getWordPreString(Sentence sentence, int num) {
        // Joins the first num words: 0 gives "", and a count past the end gives the whole
        // sentence.
        int i = 0;
        String buf = "";
        for (Word word : sentence.getWords()) {
            if (i >= num) {
                break;
            }
            buf += word.getContent();
            i++;
        }
        return buf;
    }

    /**
     * 获取歌词滚动的距离，重新去算0---->当前句的歌词位置
     */
    private float getRealScrollX() {
        // LRC lyrics have no word timing, so the whole current line counts as filled.
        if (mLyricData.getOrigin() == LyricTags.LyricOrigin.LRC) {
            return getRealScrollXForOriginLRC();
        }
        float scrollX = mScrollX;
        int realStartIndex = getRealStartIndex();
        // Subtracts the widths of the earlier display lines of the same sentence. For lines of 300
        // and 200 px and a fill of 350, the second line gets 50.
        for (int i = 0; i < mRealCurrentSentenceIndex - realStartIndex; i++) {
            // 减去当前行之前各行的宽度
            if (i + realStartIndex < mRealTotalSentencesNum - 1) {
                scrollX -= myPaint.measureText(mAllRealSentences.get(i + realStartIndex).getContent());
            }
        }
        return scrollX;
    }

    /**
     * 获取歌词滚动的距离，lrc歌词是0->当前句歌词
     */
    private float getRealScrollXForOriginLRC() {
        if ((mAllRealSentences != null) && (!mAllRealSentences.isEmpty()) && (mRealCurrentSentenceIndex >= 0)
                && (mRealCurrentSentenceIndex < mAllRealSentences.size())) {
            String content = mAllRealSentences.get(mRealCurrentSentenceIndex).getContent();
            // The extra pixel lets the highlight clip reach just past the measured end of the
            // text.
            return myPaint.measureText(content) + 1;
        } else {
            return 0;
        }
    }

    /**
     * 当前歌词有几行
     *
     * @param list
     * @param index
     * @return
     */
    private int getSentennceLineNum(List<LyricSentence> list, int index) {
        // Counts the display lines that come from sentence index. It stops at the first greater
        // index, so it relies on the lines being in ascending sentence order.
        int lineNum = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIndex() == index) {
                lineNum++;
            }
            if (list.get(i).getIndex() > index) {
                break;
            }
        }
        return lineNum;
    }

    /**
     * 原歌词前面的歌词数
     *
     * @return
     */
    private int getRealStartIndex() {
        // Position of the first display line of the current sentence, or 0 if no line matches.
        for (LyricSentence sentence : mAllRealSentences) {
            if (sentence.getIndex() == mCurrentSentenceIndex) {
                return sentence.getRealIndex();
            }
        }
        return 0;
    }

    private LyricRender.SeekToCallback mSeekToCallback = null;

    @Override
    public void setSeekToCallback(LyricRender.SeekToCallback callback) {
        mSeekToCallback = callback;
    }

    /**
     * 初始化偏好preferences
     */
    private void initPreferences() {
        float ratio = Config.record_manual_lyrics_font_size;
        if (UIUtil.getInstance() != null) {
            UIUtil.getInstance().getTextSizeAjustDensity(ratio);
        }
        // Writes the shared static preferences from the lyric_size dimension, so creating any
        // instance resets them for all views. The line space equals the font size, so line_height
        // is twice the font size.
        MyLyricPreference.font_size = (int) getContext().getResources().getDimensionPixelSize(R.dimen.lyric_size); // 字体大小
        MyLyricPreference.line_space = (int) (MyLyricPreference.font_size * 1.0f);

        float ratio1 = Config.record_manual_lyrics_font_size;
        if (UIUtil.getInstance() != null) {
            UIUtil.getInstance().getTextSizeAjustDensity(ratio1);
        }
        MyLyricPreference.current_font_size = (int) getContext().getResources().getDimensionPixelSize(R.dimen.lyric_size); // 当前字体大小
        MyLyricPreference.line_height = MyLyricPreference.font_size + MyLyricPreference.line_space;

    }


    /**
     * 获得实时歌词 包括label
     *
     * @return
     */
    private List<LyricSentence> getRealSentenceList(Collection<Sentence> lrcLyricSentenceList) {
        LyricHelper lyricHelper = new LyricHelper();
        boolean isHC = RoomHCInfo.get().isHC();
        // Wrap width is the view width minus the 60 px margins and an icon allowance of 80dp in
        // chorus mode or 30dp otherwise. At 1080 px and density 3 that is 780 or 930 px.
        return lyricHelper.getRealSentence(lrcLyricSentenceList, mViewWidth
                - MyLyricPreference.left_margin
                - MyLyricPreference.right_margin
                - DisplayUtils.dip2px(getContext(), isHC ? 80 :30), myPaint);
    }

    /**
     * 获得当前句在重新计算句子中的索引
     *
     * @return
     */
    private int getRealCurrentSentenceIndex() {
        int realStartIndex = getRealStartIndex(); // 改行 上面有几行歌词
        // One line returns the first line. A fill past the whole sentence returns the line after
        // its last one. Otherwise line widths are added until they reach the fill: widths 300 and
        // 200 with a fill of 350 give first + 1. The result is clamped to the last line.
        int lineNum = getSentennceLineNum(mAllRealSentences, mCurrentSentenceIndex); // 当前句有几行
        if (lineNum == 1) {
            return realStartIndex;
        }
        if (mScrollX > myPaint.measureText(mCurrentSentenceContent)) {
            return realStartIndex + lineNum;
        }
        int i = 0;
        float currentSentenceWidth = 0;
        for (i = 0; i < lineNum; i++) {
            if (realStartIndex + i > mRealTotalSentencesNum - 1) {
                return mRealTotalSentencesNum - 1;
            }
            currentSentenceWidth += myPaint.measureText(mAllRealSentences.get(realStartIndex + i).getContent());
            if (currentSentenceWidth >= mScrollX) {
                break;
            }
        }
        return realStartIndex + i;
    }

    @Override
    public List<LyricSentence> getAllRealSentences() {
        // Returns the field itself, which a later rewrap replaces with a new list.
        return mAllRealSentences;
    }

    public ContextStatus getContextStautus() {
        return mContextStautus;
    }

    public interface IVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * A holder for one flag, read and written through getContextStautus; each view has its own
     * instance.
     */
    public class ContextStatus {
        boolean isSinging = false;

        public void setSinging(boolean s) {
            isSinging = s;
        }

        public boolean isSinging() {
            return isSinging;
        }
    }

    private ContextStatus mContextStautus = new ContextStatus();
    private IVisibilityListener visibilityListener;

    public void setVisibilityListener(IVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener is told after the change; only VISIBLE reports true, so INVISIBLE and GONE
        // both report false.
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility == VISIBLE);
        }

    }

    /**
     * Chorus-only hook that picks the highlight paint for a line; the default keeps the paint
     * passed in.
     */
    protected Paint getPaint(LyricSentence sentence, Paint curPaint) {
        return curPaint;
    }

    /**
     * Chorus-only hook called before a line is sung; it does nothing by default.
     */
    protected void prepareSentence(LyricSentence nextSentence) {

    }
}
