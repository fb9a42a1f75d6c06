/*
 * A ReplacementSpan that draws bold text, 2dp smaller, on a rounded background with 4dp padding on
 * each side, placed 8dp to the right of the span's start. getSize stores the padded text width in
 * mSize for draw and returns it plus 8dp, so layout reserves room for the gap. Vertical centring
 * follows the same two-step baseline shift, with no margin above or below. Paint colour, size and
 * typeface are restored after each call.
 */
package cn.symetix.gallavia.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import com.garretra.kshare.utils.UIUtil;

public class RecentlyLookBgSpan extends ReplacementSpan {
    private String TAG = RecentlyLookBgSpan.class.getSimpleName();
    /**
     * 圆角半径
     */
    private int mRadius;
    /**
     * 背景颜色
     */
    private int mColor;
    /**
     * 绘制的文本颜色
     */
    private int mTextColor;
    /**
     * Span的宽度
     */
    private int mSize;
    /**
     * These pixel values are computed once per span at construction.
     */
    private int dp8 = UIUtil.getInstance().dp2px(8);
    private int dp4 = UIUtil.getInstance().dp2px(4);
    private int dp2 = UIUtil.getInstance().dp2px(2);

    private int mLeftSpace;
    private int mRightSpace;

    public RecentlyLookBgSpan(int color, int textColor, int radius) {
        mColor = color;
        mRadius = radius;
        mTextColor = textColor;
        mLeftSpace = dp4;
        mRightSpace = dp4;
    }


    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        float textSize = paint.getTextSize();
        Typeface typeface = paint.getTypeface();
        paint.setTextSize(textSize - UIUtil.getInstance().dp2px(2));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
          // mSize excludes the 8dp gap. draw uses it as the background width.
          mSize = (int) (paint.measureText(text, start, end) + mLeftSpace + mRightSpace);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        // Example: text that measures 50px with 4dp padding each side (8px each at 2x density)
        // gives mSize 66, and 82 is returned.
        return mSize + dp8;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        float textSize = paint.getTextSize();
        Typeface typeface = paint.getTypeface();
        float boldTextSize = textSize - dp2;
        paint.setColor(mColor);
        paint.setAntiAlias(true);
        //获取paint的fontmetrics对象
        Paint.FontMetricsInt sfm = paint.getFontMetricsInt();
        // Centres y on the original font before the smaller bold font's baseline is placed.
        y = y - (-sfm.ascent - (sfm.descent - sfm.ascent) / 2);

        paint.setTextSize(boldTextSize);

        paint.setTypeface(Typeface.DEFAULT_BOLD);



        Paint.FontMetricsInt fmPaintSelect = paint.getFontMetricsInt();
        int everHeight = ((fmPaintSelect.descent - fmPaintSelect.ascent));
        int newY = y + (-fmPaintSelect.ascent - everHeight / 2);
        float baseline = newY;

        // Background and text are both shifted right by dp8 from x. That offset is added to the
        // width returned by getSize.
        RectF rectF = new RectF(x + dp8, baseline + paint.ascent() , mSize + x + dp8, baseline + paint.descent());
        //然后绘制圆角矩形背景
        canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
        //绘制文字
        paint.setColor(mTextColor);
        // The text sits after both the 8dp gap and the left padding.
        canvas.drawText(text, start, end, x + dp8+mLeftSpace, baseline, paint);
        //将画笔的属性恢复
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
    }
}
