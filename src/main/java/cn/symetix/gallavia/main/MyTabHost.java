package cn.symetix.gallavia.main;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The bottom tab host of the main screens (MainHostActivity, MainTabHostActivity): a
 * FragmentTabHost that tells its TabListener of every tab selection. Selecting the tab that is
 * already current asks that tab to refresh (onTabRefresh) and reports onTabChanged with the flag
 * set; a change to another tab reports onTabChanged with the flag clear.
 */
public class MyTabHost extends FragmentTabHost {

    public interface TabListener {
        void onTabRefresh(String tag);

        void onTabChanged(String tabId, boolean isSameTab);
    }

    private TabListener mTabListener;

    public MyTabHost(Context context) {
        super(context);
    }

    public MyTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabListener(TabListener listener) {
        mTabListener = listener;
    }

    @Override
    public void setCurrentTab(int index) {
        boolean sameTab = index == getCurrentTab();
        super.setCurrentTab(index);
        if (mTabListener == null || getCurrentTabTag() == null || index != getCurrentTab()) {
            return;
        }
        if (sameTab) {
            mTabListener.onTabRefresh(getCurrentTabTag());
        }
        mTabListener.onTabChanged(getCurrentTabTag(), sameTab);
    }
}
