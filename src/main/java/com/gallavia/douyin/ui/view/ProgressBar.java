/*
 * Draws a horizontal seek bar with a round thumb and an optional number label, and lets the user
 * drag it. Progress is kept as a fraction from 0 to 1 in mProgress. Both setProgress and touch
 * input write it, notify the listener and trigger a redraw. onDraw maps the fraction onto the
 * track, which runs from mLeftPadding to mWidth - mRightPadding; onSizeChanged computes those
 * bounds. Pressing schedules a delayed action that turns the label on, and releasing before it
 * fires cancels it. In two-way mode the coloured segment grows from the track centre and the label
 * runs from -50 to 50.
 */
package com.gallavia.douyin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gallavia.douyin.R;

public class ProgressBar extends View {

    //进度的最大值
    public static final int MAX_PROGRESS = 100;
    //默认的颜色
    public static final int DEFAULT_ACTIVE_COLOR = Color.parseColor("#FFEC2D64") ;
    public static final int DEFAULT_INACTIVE_COLOR = Color.parseColor("#99FFFFFF");
    public static final int DEFAULT_CIRCLE_COLOR = Color.parseColor("#FFFFFF");
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#FFFFFF");
    //默认的最大高度
    public static final int DEFAULT_MAX_TEXT_HEIGHT = 50;

    //默认的显示其实位置
    public static final int DEFAULT_TEXT_PADDING = 8;
    //默认的进度条高度
    public static final int DEFAULT_LINE_HEIGHT = 8;
    //默认的圆的半径
    public static final int DEFAULT_RADIUS = 25;
    //默认的字体大小
    public static final int DEFAULT_MAX_TEXT_SIZE = 30;
    //动画的进度，ms
    public static final int DEFAULT_ANIMATION_TIME = 15;
    //默认延时显示进度时间
    public static final int DEFAULT_DELAY_SHOW_PROGRESS = 500;

    //画笔
    private Paint mPaint;
    //当前是否被按住
    private boolean isTouch;
    //当前进度
    private float mProgress = 0;
    //是否显示双向进度
    private boolean mNegativeable = false;
    //总宽度
    private int mWidth;
    //左侧空白
    private int mLeftPadding;
    //右侧空白
    private int mRightPadding;
    //开始显示的空白
    private int mTextPadding;

    private int mLineHeight = DEFAULT_LINE_HEIGHT;
    //进度条激活颜色
    private int mActiveLineColor = DEFAULT_ACTIVE_COLOR;
    //未激活的颜色
    private int mInactiveLineColor = DEFAULT_INACTIVE_COLOR;
    //圆的半径
    private int mCircleRadius = DEFAULT_RADIUS;
    //圆的颜色
    private int mCircleColor = DEFAULT_CIRCLE_COLOR;
    //字体颜色
    private int mTextColor = DEFAULT_TEXT_COLOR;

    private int mLinePosition;

    private int mDelayShowText = DEFAULT_DELAY_SHOW_PROGRESS;
    private int mMaxTextPadding = DEFAULT_TEXT_PADDING;

    private float mTextSize = DEFAULT_MAX_TEXT_SIZE;


    //是否显示进度属性
    private boolean isShowText;

    private Runnable mShowProgressAction;

    private int mAnimationTime = DEFAULT_ANIMATION_TIME;

    //进度条进度改变
    public interface OnProgressChangedListener {
        /**
         * @param progress 当前进度  范围 0-1
         * @param fromUser 是否由触摸引起
         */
        void onProgressChanged(ProgressBar progressBar, float progress, boolean fromUser);
    }

    private OnProgressChangedListener mListener;

    /**
     * Skips initAttr, so every colour, size and timing field keeps its DEFAULT_ value and progress
     * starts at 0.
     */
    public ProgressBar(Context context) {
        super(context);
        init();
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        init();
    }


    public ProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        // Reads the styled attributes and falls back to the DEFAULT_ constant for each one that is
        // not set; the TypedArray must be recycled once all reads are done.
        TypedArray ta =
                context.obtainStyledAttributes(attrs, R.styleable.ProgressBar
                );
        mActiveLineColor = ta.getColor(R.styleable.ProgressBar_activeLineColor, DEFAULT_ACTIVE_COLOR);
        mInactiveLineColor =
                ta.getColor(R.styleable.ProgressBar_inactiveLineColor, DEFAULT_INACTIVE_COLOR);

        mCircleColor = ta.getColor(R.styleable.ProgressBar_circleColor, DEFAULT_CIRCLE_COLOR);
        mTextColor = ta.getColor(R.styleable.ProgressBar_textColor, DEFAULT_TEXT_COLOR);
        mLineHeight = ta.getDimensionPixelSize(R.styleable.ProgressBar_lineHeight, DEFAULT_LINE_HEIGHT);
        mCircleRadius = ta.getDimensionPixelSize(R.styleable.ProgressBar_circleRadius, DEFAULT_RADIUS);
        mDelayShowText = ta.getDimensionPixelSize(R.styleable.ProgressBar_delayShowText, DEFAULT_DELAY_SHOW_PROGRESS);
        mMaxTextPadding = ta.getDimensionPixelSize(R.styleable.ProgressBar_textPadding, DEFAULT_TEXT_PADDING);
        mAnimationTime = ta.getInt(R.styleable.ProgressBar_animationTime, DEFAULT_ANIMATION_TIME);

        mTextSize = ta.getDimensionPixelSize(R.styleable.ProgressBar_textSize,
                DEFAULT_MAX_TEXT_SIZE);

        // The progress attribute is clamped into 0..1, so a layout value of 1.5 becomes 1.
        mProgress = Math.max(0, Math.min(1, ta.getFloat(R.styleable.ProgressBar_progress, 0)));
        ta.recycle();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Runs after the long-press delay; postInvalidate makes the next onDraw include drawText.
        mShowProgressAction = new Runnable() {
            @Override
            public void run() {
                isShowText = true;
                postInvalidate();
            }
        };
    }

    /**
     * 决定控件尺寸
     */
    private void initSize(int w, int h) {
        mWidth = w;
        // The text size must be set before measureText so that the label width matches what
        // drawText will draw.
        mPaint.setTextSize(mTextSize);

        // Half the width of the widest label ("100") or the thumb radius, whichever is larger; the
        // track is inset by this much on both sides so a thumb or label centred on either end is
        // not cut off.
        int textWidth = Math.max((int) (mPaint.measureText(String.valueOf(MAX_PROGRESS))) / 2,
                mCircleRadius);

        mLeftPadding = getPaddingStart() + textWidth;
        mRightPadding = textWidth + getPaddingEnd();

        mTextPadding = (int) (mMaxTextPadding + (1 - mTextSize * 1.f / mTextSize) *
                (mCircleRadius - mMaxTextPadding));

        // The track's y is placed so that an untouched thumb's bottom edge rests on the bottom
        // padding.
        mLinePosition = h - mCircleRadius - getPaddingBottom();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.mListener = listener;

    }

    public void setNegativeable(boolean negativeable) {
        if (mNegativeable == negativeable) {
            return;
        }
        mNegativeable = negativeable;
        invalidate();
    }

    /**
     * Clamps to 0..1 and always notifies the listener with fromUser false, even when the value is
     * unchanged.
     */
    public void setProgress(float progress) {
        this.mProgress = clip(progress);
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, mProgress, false);
        }

    }

    private float clip(float rawProgress) {
        if (rawProgress > 1) {
            rawProgress = 1;
        } else if (rawProgress < 0) {
            rawProgress = 0;
        }
        return rawProgress;
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the line first, then the thumb over it, then the label over both.
        drawLine(canvas);
        drawCircle(canvas);
        if (isShowText) {
            drawText(canvas);
        }
    }

    private void drawLine(Canvas canvas) {

        Paint paint = mPaint;
        float lineY = mLinePosition;
        paint.setStrokeWidth(mLineHeight);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The blur is set only for the track and is cleared at the end of drawLine so the thumb is
        // not blurred.
        paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.SOLID));
        if (mNegativeable) {
            //从中间左右两侧滑动
            //未选中的竖线

            float inactiveStartX = mLeftPadding;
            float inactiveStartY = lineY;
            float inactiveEndX = mWidth - mRightPadding;
            float inactiveEndY = lineY;
            paint.setColor(mInactiveLineColor);
            canvas.drawLine(inactiveStartX, inactiveStartY, inactiveEndX, inactiveEndY,
                    paint);
            paint.setColor(mActiveLineColor);

            float activeLineStartX, activeLineStartY;

            float activeLineEndX, activeLineEndY;

            // The coloured segment always runs between the centre and the thumb. For example, with
            // a 950 px track starting at x 25, progress 0.3 puts its ends at 500 (the centre) and
            // 310 (the thumb).
            if (mProgress < 0.5) {
                activeLineStartX = mLeftPadding + (mWidth - mLeftPadding - mRightPadding) *
                        0.5f;
                activeLineStartY = lineY;
                activeLineEndX = mLeftPadding + (mWidth - mLeftPadding - mRightPadding) * mProgress;
                activeLineEndY = lineY;
            } else {
                activeLineEndX = mLeftPadding + (mWidth - mLeftPadding - mRightPadding) * 0.5f;
                activeLineEndY = lineY;
                activeLineStartX = mLeftPadding + (mWidth - mLeftPadding - mRightPadding) *
                        mProgress;
                activeLineStartY = lineY;
            }

            canvas.drawLine(activeLineEndX, activeLineEndY, activeLineStartX, activeLineStartY,
                    paint);

        } else {
            //从左向右滑动
            //选中的竖线
            paint.setColor(mActiveLineColor);
            float activeLineStartX, activeLineStartY;
            activeLineStartX = mLeftPadding;
            activeLineStartY = lineY;
            // The end of the coloured part is also where the grey part begins, so the two segments
            // meet at the thumb.
            float activeLineEndX = mLeftPadding + (mWidth - mLeftPadding - mRightPadding) *
                    mProgress;
            float activeLineEndY = lineY;
            canvas.drawLine(activeLineStartX, activeLineStartY, activeLineEndX, activeLineEndY,
                    paint);
            //未选中的竖线
            float inactiveStartX = activeLineEndX;
            float inactiveStartY = lineY;
            float inactiveEndX = mWidth - mRightPadding;
            float inactiveEndY = lineY;
            paint.setColor(mInactiveLineColor);
            canvas.drawLine(inactiveStartX, inactiveStartY, inactiveEndX, inactiveEndY,
                    paint);
        }
        paint.setMaskFilter(null);

    }

    //绘制圆
    private void drawCircle(Canvas canvas) {
        Paint p = mPaint;
        // A stroke width of 0 keeps the FILL_AND_STROKE circle at exactly mCircleRadius instead of
        // inheriting the track's stroke width.
        p.setStrokeWidth(0);
        p.setColor(mCircleColor);
        float centerX = mLeftPadding + (mWidth - mLeftPadding - mRightPadding) * mProgress;
        float centerY = mLinePosition;
        float radius = mCircleRadius;

        // While pressed, the thumb is drawn 1.3 times larger.
        if (isTouch) {
            radius *= 1.3;
        }
        canvas.drawCircle(centerX, centerY, radius, p);
    }

    private void drawText(Canvas canvas) {
        float textSize = mTextSize;

        if (isTouch) {
            textSize *= 1.3;
        }
        Paint p = mPaint;
        p.setTextAlign(Paint.Align.CENTER);
        p.setColor(mTextColor);
        p.setTextSize(textSize);
        p.setShadowLayer(4, 4, 4, Color.parseColor("#000000"));
        float percent = 0;
        if (mNegativeable) {
            // Two-way mode shows the offset from the centre, so 0.25 gives -25 and 1 gives 50.
            percent = (mProgress - 0.5f) * 100;
        } else {
            percent = mProgress * 100;
        }
        // Rounded to a whole number with no decimals.
        String text = String.format("%.0f", percent);
        float x = mLeftPadding + (mWidth - mLeftPadding - mRightPadding) * mProgress;
        // Baseline y: untouched it is 1.15 × mTextSize (34.5 for a size of 30); touched the text
        // grows to 1.3 × mTextSize and the baseline moves to exactly mTextSize, so the label grows
        // upward.
        float y = mTextSize + (float) ((mTextSize * 1.3 - textSize) / 2);
        canvas.drawText(text, x, y, p);
        // reset clears the shadow, alignment and text size so they do not leak into the next
        // drawLine and drawCircle. It also clears anti-aliasing and style, which the next two
        // lines restore to what init set.
        p.reset();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Clamps the touch x to the track, then turns it into a fraction. With left padding 25, right
     * padding 25 and width 1000, x = 310 gives 285 / 950 = 0.3, and any x below 25 gives 0. The
     * listener is told fromUser true.
     */
    private void calculateProgress(int x) {
        if (x < mLeftPadding) {
            x = mLeftPadding;
        } else if (x > mWidth - mRightPadding) {
            x = mWidth - mRightPadding;
        }
        mProgress = (float) (x - mLeftPadding) / (mWidth - mLeftPadding - mRightPadding);
        if (mListener != null) {
            mListener.onProgressChanged(this, mProgress, true);
        }
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouch = true;

                // The label only appears if the press lasts mDelayShowText ms. isShowText is set
                // only to true in this class, so once shown the label stays on.
                postDelayed(mShowProgressAction, mDelayShowText);
                calculateProgress((int) event.getX());
                break;

            case MotionEvent.ACTION_MOVE:
                calculateProgress((int) event.getX());
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isTouch = false;
                // A release before the delay ends removes the pending action so the label never
                // appears for a short tap.
                if (!isShowText) {
                    removeCallbacks(mShowProgressAction);
                }
                postInvalidate();
                break;
        }
        // Returns true for every event so that the MOVE and UP events of the same gesture keep
        // arriving.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Track bounds depend on the view size. Until the first size change they are 0, so the bar
        // cannot be laid out or touched correctly before then.
        initSize(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
