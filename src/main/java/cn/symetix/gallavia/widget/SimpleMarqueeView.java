/*
 * Draws one line of text centred vertically. When the text is wider than the view, it scrolls left
 * one pixel per frame, as two copies a 40dp gap apart. onDraw calls invalidate to ask for the next
 * frame for as long as scrolling is needed. setText measures the text and onSizeChanged fixes the
 * baseline.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.UIUtil;

import org.apache.http.util.TextUtils;

public class SimpleMarqueeView extends View {

    private String TAG = SimpleMarqueeView.class.getSimpleName();

    private final int space = UIUtil.getInstance().dp2px(40);
    private TextPaint textPaint;

    private float mBaseLine;
    private String mText;
    private int mTextColor;
    private float mTextSize = 16f;

    //居左坐标
    private int mFx = 1;
    //居右坐标
    private int mTx = 0;

    private boolean needScroll;

    //滚动最小阈值
    private final int threshold = 1;
    //是否翻转
    private boolean flip;
    private int mTextWidth;

    public SimpleMarqueeView(Context context) {
        super(context);
        textPaint = new TextPaint();
        initPaint();
    }

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttri(context, attrs);
        textPaint = new TextPaint();
        initPaint();
    }

    public SimpleMarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttri(context, attrs);
        textPaint = new TextPaint();
        initPaint();
    }

    /**
     * Reads index 0 as the colour and index 1 as the size in pixels. The one-argument constructor
     * skips this, leaving mTextColor at 0 and mTextSize at 16f. This must run before initPaint,
     * which copies both values into the paint.
     */
    private void initAttri(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.SimpleMarqueeView, 0, 0);
            mTextColor = a.getColor(0,
                    getResources().getColor(R.color.color_343743));
            mTextSize = a.getDimension(1, 16f);
            a.recycle();
        }
    }

    private void initPaint() {
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(mTextSize);
        textPaint.setColor(mTextColor);
    }

    public void setText(String mText) {
        // Null or empty text is ignored, so the previous text stays.
        if (TextUtils.isEmpty(mText))
            return;
        this.mText = mText;
        starScroll();
        invalidate();
    }

    public void starScroll() {
        mTextWidth = (int) textPaint.measureText(mText);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Computed only while mBaseLine is 0, so the first baseline stays after later resizes.
        // Example: height 60, top -20 and bottom 5 give 30 + (25/2 - 5) = 37.5.
        if (mBaseLine == 0) {
            Paint.FontMetrics fontAttrs = textPaint.getFontMetrics();
            float mLineLength = (fontAttrs.bottom - fontAttrs.top) / 2 - fontAttrs.bottom;
            mBaseLine = getHeight() / 2 + mLineLength;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        needScroll = mTextWidth > getWidth();
        if (TextUtils.isEmpty(mText))
            return;
        if (!needScroll) {
            canvas.drawText(mText, 0, mBaseLine, textPaint);
            return;
        }
        // mFx moves one pixel left per frame, and mTx starts the second copy a space past the
        // first copy's end. Once the second copy's right edge is inside the view, it becomes the
        // first. Example: width 200, text 300 and space 120: at mFx -521, mTx is -101, so mFx
        // jumps to -101.
        mFx = mFx - 1;
        mTx = mTextWidth + mFx + space;
        canvas.drawText(mText, flip ? mTx : (float) mFx, mBaseLine, textPaint);
        canvas.drawText(mText, flip ? mFx : (float) mTx, mBaseLine, textPaint);
        if (mTx + mTextWidth < getWidth()) {
            mFx = mTx;
            flip = !flip;
        }
        invalidate();
    }
}
