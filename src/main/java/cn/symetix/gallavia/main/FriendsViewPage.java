package cn.symetix.gallavia.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the friends and family pages (layout id pager, switched by their head tabs).
 */
public class FriendsViewPage extends ViewPager {

    public FriendsViewPage(Context context) {
        super(context);
    }

    public FriendsViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
