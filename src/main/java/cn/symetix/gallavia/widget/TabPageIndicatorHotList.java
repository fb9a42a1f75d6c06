package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab bar of the hot list screen: a TabPageIndicator under the name its layout and code use.
 */
public class TabPageIndicatorHotList extends TabPageIndicator {

    public TabPageIndicatorHotList(Context context) {
        super(context);
    }

    public TabPageIndicatorHotList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
