/*
 * A ReplacementSpan that draws its text in bold, 2dp smaller, on a rounded rectangle with
 * horizontal padding. getSize measures with the same reduced bold paint and stores the width in
 * mSize, which draw then uses as the rectangle width, so getSize must run before draw for the same
 * span. Each method restores the paint's size, typeface and colour so the surrounding text is not
 * affected.
 */
package cn.symetix.gallavia.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;
import android.util.Log;

import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.UIUtil;

/**
 * 圆角背景Span
 */
public class RadiusBackgroundSpan extends ReplacementSpan {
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
     * Horizontal padding inside the background. The three-argument constructor uses 8sp for both
     * sides.
     */
    private int mLeftSpace;
    private int mRightSpace;

    public RadiusBackgroundSpan(int color, int textColor, int radius) {
        mColor = color;
        mRadius = radius;
        mTextColor = textColor;

        mLeftSpace = (int) DisplayUtils.sp2px(KShareApplication.getInstance(), 8);
        mRightSpace = mLeftSpace;
    }

    public RadiusBackgroundSpan(int color, int textColor, int radius, int left, int right) {
        mColor = color;
        mRadius = radius;
        mTextColor = textColor;

        mLeftSpace = left;
        mRightSpace = right;
    }


    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        Log.e("RadiusBackgroundSpan", "getSize text==" + text.toString() + "  start=" + start + "   end=" + end);

        //计算绘制文字的长度作为绘制背景的宽度
        float textSize = paint.getTextSize();
        Typeface typeface = paint.getTypeface();
        // Measuring with the same bold, smaller paint used in draw keeps the box fitted to the
        // drawn text.
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(textSize - UIUtil.getInstance().dp2px(2));
        // Example: text that measures 40px with 20px padding on each side gives 80.
        mSize = (int) (paint.measureText(text, start, end) + mLeftSpace + mRightSpace);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int pt3 = UIUtil.getInstance().dp2px(3);
        int color = paint.getColor();
        float textSize = paint.getTextSize();
        Typeface typeface = paint.getTypeface();
        float boldTextSize = textSize - UIUtil.getInstance().dp2px(2);

        paint.setColor(mColor);
        paint.setAntiAlias(true);
        //获取paint的fontmetrics对象
        Paint.FontMetricsInt sfm = paint.getFontMetricsInt();

        // Moves y from the line's baseline to the vertical centre of the original font. With
        // ascent -30 and descent 10, the offset is 30 - 40/2 = 10, so y rises by 10.
        y = y - (-sfm.ascent - (sfm.descent - sfm.ascent) / 2);

        paint.setTextSize(boldTextSize);

        paint.setTypeface(Typeface.DEFAULT_BOLD);

        Paint.FontMetricsInt fmPaintSelect = paint.getFontMetricsInt();

        int everHeight = ((fmPaintSelect.descent - fmPaintSelect.ascent));
        // Places the smaller font's baseline so that its own centre sits on y. With ascent -24 and
        // descent 8, the baseline is y + (24 - 16) = y + 8.
        int newY = y + (-fmPaintSelect.ascent - everHeight / 2);
        float baseline = newY;

        // The box runs from the bold paint's ascent to its descent, plus 3dp above and below, and
        // is mSize wide.
        RectF rectF = new RectF(x, baseline + paint.ascent() - pt3, mSize + x, baseline + paint.descent() + pt3);
        //然后绘制圆角矩形背景
        canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
        //绘制文字
        paint.setColor(mTextColor);
        // Text starts after the left padding, matching the width reserved in getSize.
        canvas.drawText(text, start, end, x + mLeftSpace, baseline, paint);
        //将画笔的属性恢复
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
    }
}
