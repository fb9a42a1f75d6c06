package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab bar of the message screen: a TabPageIndicator under the name its layout and code use.
 */
public class TabPageIndicatorDynamic extends TabPageIndicator {

    public TabPageIndicatorDynamic(Context context) {
        super(context);
    }

    public TabPageIndicatorDynamic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
