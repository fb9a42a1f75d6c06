/*
 * Shrinks a TextView inside a horizontal LinearLayout so it fits the room its siblings leave.
 * setText posts fixWidth, so the width is recomputed after the new text has been laid out;
 * fixWidth can also be called directly. It measures the text with the paint and adds the visible
 * siblings' widths and margins. It then either sets the text's natural width or, after dropping
 * the margins next to the text, cuts that width down by the overflow.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * <p>
 * 自适应宽度的TextView
 * <p>
 * 使用说明:
 * 1. 保证父容器是一个一排显示的LinearLayout
 * 2. 调用setText(xxx)即可达到效果
 */
public class AutoWidthTextView extends TextView {

    public AutoWidthTextView(Context context) {
        super(context);
    }

    public AutoWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        post(new Runnable() {
            @Override
            public void run() {
                // Posting runs fixWidth after the parent has been measured, since fixWidth returns
                // early while the parent's measured width is still 0.
                fixWidth();
            }
        });
    }

    /**
     * 外界可以调用这个方法手动fix自适应的问题
     */
    public void fixWidth() {
        ViewParent parentView = getParent();
        if (!(parentView instanceof LinearLayout)) {
            // Any parent other than a LinearLayout makes this throw, including no parent at all.
            throw new RuntimeException("AutoWidthTextView必须装在LinearLayout中!!!");
        }

        LinearLayout parent = (LinearLayout) parentView;
        if (parent.getMeasuredWidth() == 0) return;

        // The text's own margins are not added to used; only the siblings' space plus the padded
        // text width are compared with the parent.
        int used = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child == this) continue;

            // INVISIBLE siblings are switched to GONE so they stop holding space and are left out
            // of used.
            if (child.getVisibility() == View.INVISIBLE) {
                child.setVisibility(View.GONE);
            }

            if (child.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

                // A sibling not yet measured falls back to its declared layout width.
                used += (child.getMeasuredWidth() == 0 ? lp.width : child.getMeasuredWidth()) + lp.getMarginStart() + lp.getMarginEnd();
            }
        }

        // 只有getTextSize是不够的, 需要调用getPaint().measureText()
        int width = (int) getPaint().measureText(this.getText().toString()) + getPaddingLeft() + getPaddingRight();
        // 计算宽度
        int calcWidth = used + width - parent.getMeasuredWidth();
        // 超出了限制, 只能直接把左右边距去掉
        if (calcWidth > 0) {
            // Example: a parent of 300, siblings using 120 and text 200 wide give an overflow of
            // 20, so the text's right margin and the next sibling's left margin are cleared and
            // the text gets 180.
            LinearLayout.LayoutParams myLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            myLayoutParams.rightMargin = 0;

            // 清掉后一个控件的间隔, 如果有的话
            int index = parent.indexOfChild(this);
            int tail = index + 1; // 下一个
            if (tail < parent.getChildCount()) {
                View tailView = parent.getChildAt(tail);
                LinearLayout.LayoutParams tailLp = (LinearLayout.LayoutParams) tailView.getLayoutParams();

                tailLp.leftMargin = 0;

                tailView.setLayoutParams(tailLp);
            }

            // 设置宽度
            setWidth(width - calcWidth);
        } else {
            // 设置宽度
            setWidth(width);
        }
    }
}
