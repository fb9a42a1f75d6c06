package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of pages that should not be built before they are shown: it keeps as few pages
 * aside as ViewPager allows. Its OnPageChangeListener is ViewPager's.
 */
public class NoPreloadViewPager extends ViewPager {

	/** Told of page scrolls and selections, as ViewPager's listener. */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public NoPreloadViewPager(Context context) {
		super(context);
	}

	public NoPreloadViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
