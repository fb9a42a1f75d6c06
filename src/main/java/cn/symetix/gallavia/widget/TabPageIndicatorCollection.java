package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The tab row of its screen; it behaves as TabPageIndicator. */
public class TabPageIndicatorCollection extends TabPageIndicator {

	public TabPageIndicatorCollection(Context context) {
		super(context);
	}

	public TabPageIndicatorCollection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
