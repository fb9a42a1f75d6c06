package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;

/**
 * A TabPageIndicator whose tabs carry their title as R.id.text and a line under it as
 * R.id.tab_line (shown on the selected tab), and that hands each new tab to a listener so that
 * the owner can colour it.
 */
public class TabPageIndicator2 extends TabPageIndicator {

    public interface OnIndicatorViewAddListener {
        void onViewCreated(int index, View view);
    }

    private OnIndicatorViewAddListener mViewAddListener;

    public TabPageIndicator2(Context context) {
        this(context, null);
    }

    public TabPageIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawLine = false;
    }

    /** Set before setViewPager, so that every tab reaches it. */
    public void setOnIndicatorViewAddListener(OnIndicatorViewAddListener listener) {
        mViewAddListener = listener;
    }

    @Override
    protected int titleViewId() {
        return R.id.text;
    }

    @Override
    protected void onTabCreated(int index, RelativeLayout tab) {
        ImageView line = new ImageView(getContext());
        line.setId(R.id.tab_line);
        line.setBackgroundColor(Color.parseColor("#ec2d64"));
        line.setDuplicateParentStateEnabled(true);
        line.setVisibility(INVISIBLE);
        float density = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(20 * density), Math.round(3 * density));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tab.addView(line, lp);
        if (mViewAddListener != null) {
            mViewAddListener.onViewCreated(index, tab);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        for (int i = 0; ; i++) {
            android.widget.TextView title = getChildTextView(i);
            if (title == null) {
                break;
            }
            View line = ((ViewGroup) title.getParent()).findViewById(R.id.tab_line);
            if (line != null) {
                line.setVisibility(title.isSelected() ? VISIBLE : INVISIBLE);
            }
        }
    }
}
