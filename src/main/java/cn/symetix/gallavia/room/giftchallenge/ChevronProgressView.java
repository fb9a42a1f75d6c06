/*
 * Draws a capsule-shaped progress bar in a single View, in layers: an optional background fill, a
 * repeating band of slanted chevrons that can scroll right in a loop, a gradient fill whose width
 * follows the progress, evenly spaced dividers that mark segments, and an optional outline. The
 * chevrons, the fill and the dividers are clipped to the rounded capsule shape, and the outline is
 * drawn after that clip is restored. Progress can jump or animate: progressFillRatio holds the
 * target value, while displayedProgressFillRatio is the value onDraw paints. The flow animator
 * cycles an offset over exactly one chevron spacing, so the pattern repeats without a seam. Both
 * animators are stopped when the view detaches.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * 绘制“<>”流动条 + 玻璃效果的进度胶囊（单一 View 完成）
 * <p>
 * 你可以：
 * - 直接把它当作一个进度条长度控制：调用 setProgressFillRatio(float)
 * - 在 Activity/Fragment 中调用 startFlow()/stopFlow() 控制“<>”流动
 * - 通过 Setter 调整颜色、描边、段数、圆角等
 * <p>
 * 用法示例：
 *
 * <cn.symetix.gallavia.room.giftchallenge.ChevronProgressView
 *     android:id="@+id/chevronProgressView"
 *     android:layout_width="match_parent"
 *     android:layout_height="@dimen/chevron_enter_height"
 *     android:layout_marginHorizontal="@dimen/content_margin_m" />
 *
 * // 开始流动 & 设置进度（0~1）
 * chevronProgressView.startFlow();
 * chevronProgressView.setProgressFillRatio(0.5f);
 */
public class ChevronProgressView extends View {

    // ===== 可调参数 =====
    private static final long PROGRESS_ANIM_DURATION_MS = 320L;
    /**
     * The fill's corner radius is the smallest of this value, the capsule radius minus the stroke
     * inset, and half the fill's width or height.
     */
    private static final float PROGRESS_CORNER_RADIUS_DP = 100f;
    private static final int PROGRESS_GRADIENT_START = Color.parseColor("#FF19D5FF");
    private static final int PROGRESS_GRADIENT_END = Color.parseColor("#FF8D90FF");

    // ===== 画笔 =====
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint chevronPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // ===== 绘制状态 =====
    private float cornerRadius;
    private int progressGradientStart = PROGRESS_GRADIENT_START;
    private int progressGradientEnd = PROGRESS_GRADIENT_END;
    private int segmentCount = 5; // 道具档位（默认5）
    private float progressFillRatio = 0f; // 0~1 进度
    /**
     * This is what onDraw paints, and it trails progressFillRatio while an animation runs.
     */
    private float displayedProgressFillRatio = 0f;
    private ValueAnimator progressAnimator;

    // 流动动画
    private ValueAnimator flowAnimator;
    /**
     * Runs from 0 up to chevronSpacing while the flow animation loops, and is 0 when stopped.
     */
    private float flowOffset = 0f; // “<>”向右流动的偏移

    private boolean drawBackground = true;
    private boolean drawChevrons = true;
    private boolean drawStroke = true;

    // 纹理与描边
    private float strokeWidth;
    // 竖线粗细
    private float chevronThickness;
    // “>”尖部相对“<”头部的尖端斜向偏移
    private float chevronTipOffset;
    // 相邻“>”之间的间距
    private float chevronSpacing;

    private static final int DEFAULT_STROKE_COLOR = Color.parseColor("#F2A6FF");

    private static final int DEFAULT_CHEVRON_COLOR = 0x33FFFFFF;

    private static final int DEFAULT_DIVIDER_COLOR = 0x33FFFFFF;

    private static final int DEFAULT_CAPSULE_BG_COLOR = 0x52130B08;

    private static final int DEFAULT_SEGMENT_COUNT = 5;

    // 裁剪用路径
    private final Path clipPath = new Path();
    private final Path chevronPath = new Path();
    private final RectF tmpRect = new RectF();

    public ChevronProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChevronProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChevronProgressView(Context context) {
        this(context, null);
    }

    private void init() {
        // 胶囊底色
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(DEFAULT_CAPSULE_BG_COLOR);

        chevronPaint.setStyle(Paint.Style.FILL);
        chevronPaint.setColor(DEFAULT_CHEVRON_COLOR);

        progressPaint.setStyle(Paint.Style.FILL);

        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setColor(DEFAULT_DIVIDER_COLOR);
        dividerPaint.setStrokeWidth(dp(1));

        // 胶囊描边
        strokeWidth = dp(2f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(DEFAULT_STROKE_COLOR);
        strokePaint.setStrokeWidth(strokeWidth);

        chevronThickness = dp(8f);
        chevronTipOffset = dp(8f);
        // With the defaults this gives 16dp, so 8dp-wide chevrons repeat with 8dp gaps between
        // them, measured both at the top edge and at the tips.
        chevronSpacing = chevronThickness + chevronTipOffset;

        cornerRadius = dp(13f);
    }

    // ===== 对外 API =====

    public void setSegmentCount(int count) {
        // Any count below 1 becomes 1, and a count of 1 draws no dividers.
        this.segmentCount = Math.max(1, count);
        invalidate();
    }

    /**
     * 设置进度比例 (0 ~ 1)，不需要启动动画
     */
    public void setProgressFillRatio(float ratio) {
        setProgressFillRatio(ratio, false);
    }

    public void setProgressFillRatio(float ratio, boolean animate) {
        float newRatio = Math.max(0f, Math.min(1f, ratio));
        // A call without animation, or a change of less than 0.0005 from what is shown, sets both
        // values at once and cancels any running animation.
        if (!animate || Math.abs(newRatio - displayedProgressFillRatio) < 0.0005f) {
            cancelProgressAnimation();
            progressFillRatio = newRatio;
            displayedProgressFillRatio = newRatio;
            invalidate();
            return;
        }

        // The target is stored first, so a detach in the middle of the animation can snap straight
        // to it.
        progressFillRatio = newRatio;
        cancelProgressAnimation();
        // The animation starts from the displayed value, so an interrupted animation carries on
        // from where it visibly was.
        progressAnimator = ValueAnimator.ofFloat(displayedProgressFillRatio, newRatio);
        progressAnimator.setDuration(PROGRESS_ANIM_DURATION_MS);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.addUpdateListener(animation -> {
            displayedProgressFillRatio = (float) animation.getAnimatedValue();
            invalidate();
        });
        progressAnimator.start();
    }

    public void setDrawBackground(boolean draw) {
        this.drawBackground = draw;
        invalidate();
    }

    public void setDrawChevrons(boolean draw) {
        this.drawChevrons = draw;
        invalidate();
    }

    public void setDrawStroke(boolean draw) {
        this.drawStroke = draw;
        invalidate();
    }

    public void setProgressGradientColors(int startColor, int endColor) {
        this.progressGradientStart = startColor;
        this.progressGradientEnd = endColor;
        invalidate();
    }

    public void resetProgressGradientColors() {
        this.progressGradientStart = PROGRESS_GRADIENT_START;
        this.progressGradientEnd = PROGRESS_GRADIENT_END;
        invalidate();
    }

    public void setCapsuleBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setChevronColor(int color) {
        chevronPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidthPx(float px) {
        this.strokeWidth = Math.max(0f, px);
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setCornerRadiusPx(float px) {
        this.cornerRadius = Math.max(0f, px);
        invalidate();
    }

    /**
     * 开启“<>”流动动画（循环）
     */
    public void startFlow() {
        // Returns early while the loop is running, so repeated calls do not restart it.
        if (flowAnimator != null && flowAnimator.isRunning()) {
            return;
        }
        stopFlow();
        // The end value is exactly one spacing, so the last frame matches the first and the repeat
        // has no visible jump; the spacing is read once, at start.
        flowAnimator = ValueAnimator.ofFloat(0f, chevronSpacing);
        flowAnimator.setDuration(900L);
        flowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        flowAnimator.setInterpolator(new LinearInterpolator());
        flowAnimator.addUpdateListener(animator -> {
            flowOffset = (float) animator.getAnimatedValue();
            invalidate();
        });
        flowAnimator.start();
    }

    /**
     * 停止“<>”流动动画
     */
    public void stopFlow() {
        if (flowAnimator != null) {
            flowAnimator.cancel();
            flowAnimator = null;
        }
        // The offset is reset, so a stopped pattern always rests in the same place.
        flowOffset = 0f;
        invalidate();
    }

    private void cancelProgressAnimation() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFlow();
        cancelProgressAnimation();
        // The displayed value jumps to the target, so the next draw after reattaching shows the
        // final progress.
        displayedProgressFillRatio = progressFillRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }

        // 0. 背景
        float radius = Math.min(cornerRadius, h / 2f);

        tmpRect.set(0, 0, w, h);
        if (drawBackground) {
            canvas.drawRoundRect(tmpRect, radius, radius, bgPaint);
        }

        // 1. 胶囊裁剪区域
        int saveCount = canvas.save();
        clipPath.reset();
        clipPath.addRoundRect(tmpRect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);

        // 2. 背景“<>”流动纹理
        if (drawChevrons) {
            // Example: spacing 16, tip 8 and offset 5 give startX 5-16-8 = -19, so the first
            // chevron begins off the left edge and no gap opens there as the pattern moves right.
            float startX = flowOffset % chevronSpacing;
            startX -= chevronSpacing;
            startX -= chevronTipOffset;
            // The loop runs one tip offset past the right edge, so the last chevron's point is
            // covered too.
            float endX = w + chevronTipOffset;
            for (float x = startX; x < endX; x += chevronSpacing) {
                drawChevron(canvas, x, h, chevronPaint);
            }
        }

        // 3. 进度条填充（渐变）
        if (displayedProgressFillRatio > 0.0005f) {
            // The fill is inset by half the stroke width so it sits inside the outline, and with
            // the stroke off it spans the full view.
            float strokeInset = drawStroke && strokeWidth > 0 ? strokeWidth / 2f : 0f;
            float innerLeft = strokeInset;
            float innerTop = strokeInset;
            float innerRight = w - strokeInset;
            float innerBottom = h - strokeInset;
            float innerWidth = innerRight - innerLeft;
            float innerHeight = innerBottom - innerTop;
            if (innerWidth > 0 && innerHeight > 0) {
                // Example: w 300 and stroke 6 give inset 3 and innerWidth 294, so a ratio of 0.5
                // fills 147 and ends at right 150.
                float fillWidth = innerWidth * displayedProgressFillRatio;
                float right = innerLeft + fillWidth;
                // 关键：进度条自身也只绘制需要的长度，而不是用大Shader把颜色 clamp 拉满
                LinearGradient shader = new LinearGradient(
                        innerLeft,
                        innerTop,
                        right,
                        innerTop,
                        progressGradientStart,
                        progressGradientEnd,
                        Shader.TileMode.CLAMP
                );
                progressPaint.setShader(shader);

                float fillRadius = Math.min(Math.max(0f, radius - strokeInset), Math.min(dp(PROGRESS_CORNER_RADIUS_DP), Math.min(fillWidth / 2f, innerHeight / 2f)));
                tmpRect.set(innerLeft, innerTop, right, innerTop + innerHeight);
                canvas.drawRoundRect(tmpRect, fillRadius, fillRadius, progressPaint);
                // The shader is cleared so the paint carries none between draws.
                progressPaint.setShader(null);
            }
        }

        // 4. 分隔线（把道具一档档区分出来） 边距
        if (segmentCount > 1) {
            // 分隔线距离上下距离
            float top = dp(3);
            float bottom = h - dp(3);
            // Example: w 300 with 5 segments puts dividers at 60, 120, 180 and 240; they are
            // spaced over the full width, not the stroke-inset width.
            float segment = (float) w / (float) segmentCount;
            for (int i = 1; i < segmentCount; i++) {
                float x = segment * i;
                canvas.drawLine(x, top, x, bottom, dividerPaint);
            }
        }

        canvas.restoreToCount(saveCount);

        // 5. 胶囊描边
        if (drawStroke && strokeWidth > 0) {
            float half = strokeWidth / 2f;
            // The outline's rectangle and radius are inset by half the stroke, so the stroke stays
            // within the view and follows the capsule curve.
            tmpRect.set(half, half, w - half, h - half);
            float r = Math.max(0f, radius - half);
            canvas.drawRoundRect(tmpRect, r, r, strokePaint);
        }
    }

    /**
     * 绘制单个“>”形（用于循环铺满）
     */
    private void drawChevron(Canvas canvas, float startX, int viewHeight, Paint paint) {
        // The six-point outline runs from the top-left down to a point at mid-height, back to the
        // bottom-left, across by the thickness, out to a second point, and back up to the top;
        // both points sit chevronTipOffset to the right of their edges.
        float centerY = viewHeight / 2f;
        // 竖线x
        float verticalX0 = startX;
        // 尖部x
        float verticalX1 = startX + chevronTipOffset;
        chevronPath.reset();
        chevronPath.moveTo(verticalX0, 0f);
        chevronPath.lineTo(verticalX1, centerY);
        chevronPath.lineTo(verticalX0, viewHeight);
        chevronPath.lineTo(verticalX0 + chevronThickness, viewHeight);
        chevronPath.lineTo(verticalX0 + chevronThickness + chevronTipOffset, centerY);
        chevronPath.lineTo(verticalX0 + chevronThickness, 0f);
        chevronPath.close();
        canvas.drawPath(chevronPath, paint);
    }

    /**
     * Converts dp to pixels using the current display density.
     */
    private float dp(float v) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                v,
                getResources().getDisplayMetrics()
        );
    }
}
