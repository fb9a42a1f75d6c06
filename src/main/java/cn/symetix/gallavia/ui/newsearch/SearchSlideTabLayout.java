/*
 * Tab strip for the search screen that keeps the home tab layout's behaviour but overrides red-dot
 * display and the data-set-change adjustment with empty methods.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.content.Context;
import android.util.AttributeSet;

import cn.gallavia.blackbeauty.widgets.HomeSlideTabLayout;

import com.garretra.kshare.requestobjs.HomeTabsObj;

public class SearchSlideTabLayout extends HomeSlideTabLayout {
    /**
     * All three constructors only forward to the matching superclass constructor.
     */
    public SearchSlideTabLayout(Context context) {
        super(context);
    }

    public SearchSlideTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchSlideTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showRedDot(HomeTabsObj.Mode mode, int index) {
    }

    @Override
    protected void adjustDataSetChanged() {
    }
}
