// Stand-in for ConsecutiveScroller 4.x (com.donkingliang, not served on Maven Central): only what the app calls.
package com.donkingliang.consecutivescroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A vertical scroller: the children given in the layout are stacked in one vertical LinearLayout
 * inside this ScrollView, and vertical scroll changes go to the listener.
 */
public class ConsecutiveScrollerLayout extends ScrollView {

    public static final int SCROLL_STATE_IDLE = 0;

    public interface OnScrollChangeListener {
        void onScrollChange(View v, int scrollY, int oldScrollY);
    }

    private LinearLayout mColumn;
    private OnScrollChangeListener mListener;

    public ConsecutiveScrollerLayout(Context context) {
        this(context, null);
    }

    public ConsecutiveScrollerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsecutiveScrollerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mColumn = new LinearLayout(context);
        mColumn.setOrientation(LinearLayout.VERTICAL);
        super.addView(mColumn, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child) {
        addView(child, -1, child.getLayoutParams() != null ? child.getLayoutParams()
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index) {
        addView(child, index, child.getLayoutParams() != null ? child.getLayoutParams()
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    /** Children other than the column go into the column. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mColumn == null || child == mColumn) {
            super.addView(child, index, params);
            return;
        }
        LinearLayout.LayoutParams lp = params instanceof MarginLayoutParams
                ? new LinearLayout.LayoutParams((MarginLayoutParams) params)
                : new LinearLayout.LayoutParams(params);
        // Children are only stacked in a LinearLayout inside an ordinary ScrollView. The library's
        // layout instead scrolls its own scrollable children, such as a RecyclerView, together
        // with the rest as one continuous list, and this stub does not do that.
        mColumn.addView(child, index, lp);
    }

    public void setOnVerticalScrollChangeListener(OnScrollChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null && t != oldt) {
            mListener.onScrollChange(this, t, oldt);
        }
    }
}
