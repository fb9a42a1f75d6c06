/*
 * Sets tab widths by reaching into the first child of the design TabLayout, the strip that holds
 * the tab views. Each setter stores a width and reapplies it to all current tabs. addTab reapplies
 * the widths after every new tab, so tabs added later match. A value of -1 means unset.
 */
package cn.symetix.gallavia.mv.tablayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The design library's TabLayout with settable tab widths (the theme classes of the MV screens
 * give every tab the same width).
 */
public class TabLayout extends android.support.design.widget.TabLayout {
    private int mTabMinWidth = -1;
    private int mTabMaxWidth = -1;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTabMinWidth(int width) {
        mTabMinWidth = width;
        applyTabWidths();
    }

    public void setTabMaxWidth(int width) {
        mTabMaxWidth = width;
        applyTabWidths();
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        applyTabWidths();
    }

    private void applyTabWidths() {
        // Nothing to do before the strip exists or when the first child is not a ViewGroup.
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tabView = strip.getChildAt(i);
            if (mTabMinWidth >= 0) {
                tabView.setMinimumWidth(mTabMinWidth);
            }
            // A fixed width is set only when max equals min. For example, setTabMinWidth(200) and
            // setTabMaxWidth(200) make every tab exactly 200 px wide, while max alone changes
            // nothing.
            if (mTabMaxWidth >= 0 && mTabMaxWidth == mTabMinWidth) {
                ViewGroup.LayoutParams lp = tabView.getLayoutParams();
                if (lp != null) {
                    lp.width = mTabMaxWidth;
                    tabView.setLayoutParams(lp);
                }
            }
        }
    }
}
