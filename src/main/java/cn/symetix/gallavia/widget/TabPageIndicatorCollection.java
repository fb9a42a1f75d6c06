package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab bar of the add-to-collection screen: a TabPageIndicator under the name its layout and code use.
 */
public class TabPageIndicatorCollection extends TabPageIndicator {

    public TabPageIndicatorCollection(Context context) {
        super(context);
    }

    public TabPageIndicatorCollection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
