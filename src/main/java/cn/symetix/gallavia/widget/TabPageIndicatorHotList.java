package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The tab row of its screen; it behaves as TabPageIndicator. */
public class TabPageIndicatorHotList extends TabPageIndicator {

	public TabPageIndicatorHotList(Context context) {
		super(context);
	}

	public TabPageIndicatorHotList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
