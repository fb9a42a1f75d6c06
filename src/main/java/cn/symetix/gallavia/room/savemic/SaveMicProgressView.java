/*
 * Draws a two-colour score bar with each side's score as text. setScore animates percent from the
 * previous target to s1's share of the total over 300 ms and invalidates on every frame. onDraw
 * fills the whole bar with one gradient, then repaints everything right of a split point derived
 * from percent with a second gradient. It writes s1 at the left edge and s2 right-aligned. The bar
 * rectangle is sized on the first draw, while the text paint and text positions are rebuilt on
 * every draw.
 */
package cn.symetix.gallavia.room.savemic;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garretra.kshare.utils.UIUtil;

import java.text.DecimalFormat;

public class SaveMicProgressView extends View {
    Paint  paintInnerRect;
    Paint  paintScore;
    /**
     * Fraction of the width kept outside the split point's range, half at each end, so the split
     * never reaches either edge.
     */
    float  percentRemain = 0.289f;
    float  percent       = 0.5f;
    /**
     * Target of the previous setScore; the next animation starts from it rather than from the
     * current animated percent.
     */
    float  startPersent  = 0.5f;
    int    s1;
    int    s2;
    int    total;
    RectF  innerRect     = null;
    float  textMargin    = UIUtil.getInstance().dp2px(10);
    int    s1Color       = Color.WHITE;
    int    s2Color       = Color.WHITE;
    float  s1TextX;
    float  s2TextX;
    float  s1s2TextY;

    public SaveMicProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initRectPaint() {
        paintInnerRect = new Paint();
        paintInnerRect.setAntiAlias(true); //设置抗锯齿
        paintInnerRect.setStyle(Paint.Style.FILL); //实心
        innerRect = new RectF(0, 0, getWidth(), getHeight());
    }


    public void setScore(int s1, int s2) {
        this.s1 = s1;
        this.s2 = s2;
        this.total = s1 + s2;
        float endPercent;
        // With no points on either side the bar is split evenly; otherwise, for example, s1=30 and
        // s2=10 give 0.75.
        if (total == 0) {
            endPercent = 0.5f;
        } else {
            endPercent = s1 * 1.f / total;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(startPersent, endPercent);
        animator.setDuration(300);
        animator.start();
        startPersent = endPercent;
        animator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        percent = (float) valueAnimator.getAnimatedValue();
                        invalidate();
                    }
                });
    }

    private void initScoreTextPaint() {
        paintScore = new Paint();
        paintScore.setTextSize(UIUtil.getInstance().dp2px(10));
        paintScore.setStrokeWidth(5); //线条粗细
        paintScore.setAntiAlias(true); //设置抗锯齿
        paintScore.setStyle(Paint.Style.FILL); //实心
        paintScore.setTextAlign(Paint.Align.LEFT);
        s1TextX = innerRect.left + textMargin;
        float length = paintScore.measureText(String.valueOf(s2));
        s2TextX = innerRect.right - length - textMargin;

        Paint.FontMetricsInt fontMetrics = paintScore.getFontMetricsInt();
        // Centres the text vertically, since top is negative: with height 40, top -10 and bottom 3
        // the baseline is (40+7)/2 = 23 in integer division.
        s1s2TextY = (getHeight() - (fontMetrics.bottom + fontMetrics.top)) / 2;
        Log.i("SaveMicProgressView", "innerRect=" + innerRect);
        Log.i("SaveMicProgressView", "s1TextX=" + s1TextX);
        Log.i("SaveMicProgressView", "s2TextX=" + s2TextX);
        Log.i("SaveMicProgressView", "fontMetrics=" + fontMetrics);
        Log.i("SaveMicProgressView", "getHeight()=" + getHeight());
        Log.i("SaveMicProgressView", "s1s2TextY=" + s1s2TextY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paintInnerRect == null) {
            // Created lazily because width and height are known only after layout, so innerRect
            // keeps the size from the first draw.
            initRectPaint();
        }
        canvas.save();
        canvas.clipRect(innerRect.left, innerRect.top, innerRect.right,
                innerRect.bottom);
        LinearGradient lg = new LinearGradient(0, 0, innerRect.right, 0,
                new int[]{Color.parseColor("#FFA65E"),Color.parseColor("#FAC400")}, null,
                Shader.TileMode.CLAMP);
        paintInnerRect.setShader(lg);
        canvas.drawRect(innerRect, paintInnerRect);
        canvas.restore();


        canvas.save();
        // With width 1000 and percentRemain 0.289, percent 0 puts the split at 144.5, 0.5 puts it
        // at 500 and 1 puts it at 855.5.
        float dLeft = percentRemain / 2 * innerRect.width() + innerRect.width()
                * (1 - percentRemain) * percent;
        canvas.clipRect(innerRect.left + dLeft, innerRect.top, innerRect.right,
                innerRect.bottom);
        LinearGradient lgScore = new LinearGradient(0, 0, innerRect.right, 0,
                new int[]{Color.parseColor("#69FFD7"),Color.parseColor("#00C2E0")}, null,
                Shader.TileMode.CLAMP);
        paintInnerRect.setShader(lgScore);
        canvas.drawRect(innerRect, paintInnerRect);
        canvas.restore();

        initScoreTextPaint();

        paintScore.setColor(s1Color);

        String s1Text = String.valueOf(s1);
        String s2Text = String.valueOf(s2);
        DecimalFormat format = new DecimalFormat("#.0万");
        // Scores of 10000 or more are shown in units of 10000 with one decimal, so 12345 becomes
        // 1.2万.
        if (s1 >= 10000) {
            s1Text = format.format(s1 * 1.f / 10000);
        }
        if (s2 >= 10000) {
            s2Text = format.format(s2 * 1.f / 10000);
        }
        canvas.drawText(s1Text, s1TextX, s1s2TextY, paintScore);
        paintScore.setColor(s2Color);
        // Recomputed from the formatted text so the right score stays aligned to textMargin after
        // formatting.
        s2TextX = innerRect.right - paintScore.measureText(s2Text) - textMargin;
        canvas.drawText(s2Text, s2TextX, s1s2TextY, paintScore);

    }
}
