package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The tab row of its screen; it behaves as TabPageIndicator. */
public class TabPageIndicatorDynamic extends TabPageIndicator {

	public TabPageIndicatorDynamic(Context context) {
		super(context);
	}

	public TabPageIndicatorDynamic(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
