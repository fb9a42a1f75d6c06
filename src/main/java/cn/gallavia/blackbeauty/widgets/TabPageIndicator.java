package cn.gallavia.blackbeauty.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The room's tab row under the newer package name: it is cn.symetix.gallavia.widget's
 * TabPageIndicator, whose tabs have the red dot, the count badge and the small text.
 */
public class TabPageIndicator extends cn.symetix.gallavia.widget.TabPageIndicator {

	public TabPageIndicator(Context context) {
		super(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
