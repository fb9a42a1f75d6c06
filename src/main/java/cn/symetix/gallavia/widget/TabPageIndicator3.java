package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The tab row of its screen; it behaves as TabPageIndicator. */
public class TabPageIndicator3 extends TabPageIndicator {

	public TabPageIndicator3(Context context) {
		super(context);
	}

	public TabPageIndicator3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
