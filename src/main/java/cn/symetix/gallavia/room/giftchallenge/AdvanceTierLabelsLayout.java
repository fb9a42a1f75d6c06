/*
 * Lays out up to five label children in a row across the full width to mark tier boundaries. Each
 * of the first count-1 visible children is centred on an equal division line and kept inside the
 * bounds. The last child is centred on the right edge, so half of it sticks out. Children past
 * count are laid out at zero size. Clipping is turned off so that an overhanging label stays
 * visible, and the height is that of the tallest child.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 进阶页迷你标签布局：
 */
public class AdvanceTierLabelsLayout extends FrameLayout {

    private static final int MAX_TIERS = 5;
    private int tierCount = MAX_TIERS;

    public AdvanceTierLabelsLayout(Context context) {
        super(context);
        initClip();
    }

    public AdvanceTierLabelsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClip();
    }

    public AdvanceTierLabelsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClip();
    }

    private void initClip() {
        // 不裁剪子view，保证第一档/最后一档文字不被截断
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * 设置展示的档位数量（1~5）
     */
    public void setTierCount(int tierCount) {
        // The count is clamped to 1..5, so 0 becomes 1 and 8 becomes 5, and requestLayout
        // repositions the labels.
        this.tierCount = Math.max(1, Math.min(MAX_TIERS, tierCount));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The width comes straight from the spec, while the height is the tallest child resolved
        // against the spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (width <= 0) {
            return;
        }
        int childCount = getChildCount();
        // count is the smaller of tierCount and the number of children, so fewer children than
        // tiers shows only those children.
        int count = Math.min(tierCount, childCount);
        if (count <= 0) {
            return;
        }

        // 前 count-1 档按等分线居中
        float section = (float) width / count;
        for (int i = 0; i < count - 1; i++) {
            View child = getChildAt(i);
            // An invisible child is skipped, not laid out again, so it keeps its old bounds.
            if (child.getVisibility() != VISIBLE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Example: width 300 and count 3 give section 100, so child 0 is centred at 100 and
            // child 1 at 200; a 40-wide label gets left 80 and then left 180.
            float centerX = section * (i + 1);
            int left = Math.round(centerX - w / 2f);
            // The clamp keeps these labels fully inside [0, width]; for example, a label centred
            // at 10 with width 40 is moved from left -10 to 0.
            left = Math.max(0, Math.min(left, width - w));
            child.layout(left, 0, left + w, h);
        }

        // 最后一档按控件右边缘对齐且允许外露一半
        if (count > 0) {
            View last = getChildAt(count - 1);
            if (last.getVisibility() == VISIBLE) {
                int w = last.getMeasuredWidth();
                int h = last.getMeasuredHeight();
                // Example: width 300 and w 40 give left 280, so the label spans 280..320, with
                // half of it past the right edge; only the left side is clamped.
                int left = Math.round(width - w / 2f);
                if (left < 0) {
                    left = 0;
                }
                last.layout(left, 0, left + w, h);
            }
        }

        // 超出档位的子view不展示（只展示前 count 个）
        for (int i = count; i < childCount; i++) {
            View extra = getChildAt(i);
            // 布局为0宽高
            extra.layout(0, 0, 0, 0);
        }
    }
}
