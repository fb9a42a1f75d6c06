/*
 * Draws a horizontal score bar for two sides. The bar is a left gradient over the whole inner
 * rectangle, with a right gradient painted over it from a split point to the right edge. Both
 * scores are drawn as text at the two ends. setScore turns s1/(s1+s2) into a target fraction and
 * animates percent toward it over 300 ms, with each frame invalidating the view. Paints and
 * rectangles are built lazily on the first onDraw from the size at that time. The text positions
 * are recomputed on every draw.
 */
package cn.symetix.gallavia.room;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.symetix.gallavia.R;

public class McPkProgressView extends View {
    /**
     * Share of the bar width held back from the split's range, half at each end. At 0.246 each end
     * keeps 12.3%.
     */
    float percentRemain = 0.246f;
    int s1;
    int s2;
    int total;
    /**
     * Current animated fraction for the split; 0 favours the right side and 1 the left.
     */
    float percent = 0.5f;
    /**
     * Target of the last setScore, used as the start of the next animation.
     */
    float startPersent = percent;
    Paint paintOutterRect;
    Paint paintInnerRect;
    Paint paintScore;
    RectF outterRect = null;
    RectF innerRect = null;
    int innerRectPadding  = dp2px(0);
    float textMargin = dp2px(5);
    int s1Color = Color.parseColor("#FFFFFF");
    int s2Color = Color.parseColor("#FFFFFF");
    float s1TextX;
    float s2TextX;
    float s1s2TextY;

    public McPkProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScore(int s1, int s2) {
        this.s1 = s1;
        this.s2 = s2;
        total = s1 + s2;
        float newPersent = 0;
        // Zero total would divide by zero, so an even 0.5 split is used instead. For example,
        // setScore(3, 1) gives 3/4 = 0.75.
        if(total==0){
            newPersent = 0.5f;
        }else{
            newPersent = s1*1.0f/total;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(startPersent, newPersent);
        animator.setDuration(300);
        animator.start();
        // Saved right away, so a later call starts from this target even if the current animation
        // has not reached it.
        startPersent = newPersent;//记住上次，每次动画从上次位置开始
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                McPkProgressView.this.percent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public int dp2px(float dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 5dp at density 2.75 gives 13.75 + 0.5 = 14.25,
        // which truncates to 14.
        return (int) (dipValue * scale + 0.5f);
    }

    private void initRectPaint() {
        int outterRectWidth =  dp2px(0);
        int outterRectColor =  Color.parseColor("#88ffffff");
        //外框
        paintOutterRect = new Paint();
        paintOutterRect.setAntiAlias(true);
        paintOutterRect.setStyle(Paint.Style.STROKE);//只画线不画内部
        paintOutterRect.setStrokeWidth(outterRectWidth);
        paintOutterRect.setColor(outterRectColor);
        // The stroke is inset by half its width so it stays inside the view bounds.
        outterRect = new RectF(outterRectWidth / 2, outterRectWidth / 2, getWidth() - outterRectWidth / 2, getHeight() - outterRectWidth / 2);
        //里面填充
        paintInnerRect = new Paint();
        paintInnerRect.setAntiAlias(true);
        paintInnerRect.setStyle(Paint.Style.FILL);//填充
        innerRect = new RectF(outterRectWidth / 2+innerRectPadding, outterRectWidth / 2+innerRectPadding,
                getWidth() - outterRectWidth / 2-innerRectPadding, getHeight() - outterRectWidth / 2-innerRectPadding);
    }

    private void initScoreTextPaint() {
        paintScore = new Paint();
        paintScore.setTextSize(dp2px(14));
        paintScore.setStrokeWidth(5);
        paintScore.setAntiAlias(true);
        paintScore.setStyle(Paint.Style.FILL);
        paintScore.setTextAlign(Paint.Align.LEFT);

        // s1 is left-aligned at textMargin inside the inner rectangle.
        s1TextX = innerRect.left+textMargin;
        float s2W = paintScore.measureText(String.valueOf(s2));
        // s2 is effectively right-aligned by subtracting its measured width, which is why the
        // value is remeasured on each draw as the score changes.
        s2TextX =(innerRect.right-s2W-textMargin);

        // 按字体度量垂直居中, score是数字,没有上下伸出的字母
        Paint.FontMetricsInt fontMetrics = paintScore.getFontMetricsInt();
        // All terms are ints, so this is integer division. Top is negative, so with a height of
        // 40, top -30 and bottom 8, the baseline is (40 - (-22)) / 2 = 31.
        s1s2TextY = (this.getHeight()-(fontMetrics.bottom+fontMetrics.top))/2;

        Log.i("McPkView", "outterRect=" + outterRect);
        Log.i("McPkView", "innerRect=" + innerRect);
        Log.i("McPkView", "s1TextX=" + s1TextX);
        Log.i("McPkView", "s2TextX=" + s2TextX);
        Log.i("McPkView", "fontMetrics=" + fontMetrics);
        Log.i("McPkView", "getHeight()=" + getHeight());
        Log.i("McPkView", "s1s2TextY=" + s1s2TextY);
    }

    @Override
    @SuppressLint("DrawAllocation")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs only on the first draw, so the rectangles keep the width and height from that
        // moment.
        if (paintOutterRect == null) {
            initRectPaint();
        }

        //画最外切的外框
        canvas.drawRoundRect(outterRect, dp2px(0), dp2px(0), paintOutterRect);

        //画红色部分
        canvas.save();
        // Clipping confines the fill to the inner rectangle.
        canvas.clipRect(innerRect.left, innerRect.top, innerRect.right, innerRect.bottom);
        // The gradient spans x from 0 to the right edge, so its colours stretch across the whole
        // bar whatever the split.
        Shader mShader = new LinearGradient(0, 0,
                innerRect.right, 0,
                new int[]{ContextCompat.getColor(getContext(), R.color.color_e7394b),
                        ContextCompat.getColor(getContext(), R.color.color_e037a5)},
                null, Shader.TileMode.CLAMP);
        paintInnerRect.setShader(mShader);
        canvas.drawRoundRect(innerRect, dp2px(0), dp2px(0), paintInnerRect);
        canvas.restore();

        //蓝色部分,从比例位置裁剪到右边,两端各留一部分不随比例变化
        canvas.save();
        float leftRemain = percentRemain/2*innerRect.width(); // 左边的剩余
        // The split moves only within the middle part of the bar. With a width of 1000, leftRemain
        // is 123: percent 0.5 gives 123 + 754 × 0.5 = 500, and percent 0.75 gives 688.5. Percent 0
        // and 1 give 123 and 877.
        float leftStartX = leftRemain+innerRect.width()*(1-percentRemain)*percent;
        // Clipping from the split to the right edge lets the second fill cover only that part of
        // the first.
        canvas.clipRect(innerRect.left +leftStartX, innerRect.top, innerRect.right, innerRect.bottom);
        Shader mShader1 = new LinearGradient(0, 0,
                innerRect.right, 0,
                new int[]{ContextCompat.getColor(getContext(), R.color.color_17bfe6),
                        ContextCompat.getColor(getContext(), R.color.color_7e82e7)},
                null, Shader.TileMode.CLAMP);
        paintInnerRect.setShader(mShader1);
        canvas.drawRoundRect(innerRect, dp2px(0), dp2px(0), paintInnerRect);
        canvas.restore();

        //画比分
        initScoreTextPaint();
        paintScore.setColor(s1Color);
        canvas.drawText(String.valueOf(s1), s1TextX, s1s2TextY, paintScore);
        paintScore.setColor(s2Color);
        canvas.drawText(String.valueOf(s2), s2TextX, s1s2TextY, paintScore);

    }

}
