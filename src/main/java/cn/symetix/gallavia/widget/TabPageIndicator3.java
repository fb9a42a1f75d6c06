package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab bar of the star picker of face changing: a TabPageIndicator under the name its layout and code use.
 */
public class TabPageIndicator3 extends TabPageIndicator {

    public TabPageIndicator3(Context context) {
        super(context);
    }

    public TabPageIndicator3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
