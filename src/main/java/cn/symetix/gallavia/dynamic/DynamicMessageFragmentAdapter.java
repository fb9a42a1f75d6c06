/*
 * Supplies the pager with two pages and their titles. Each page is created on first request and
 * cached in a public field, which lets the host fragment call it directly. The host passes itself
 * as the scroll-state callback, which is handed on to the page-1 container.
 */
package cn.symetix.gallavia.dynamic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.interfaces.IScrollChangeState;

import com.garretra.kshare.utils.ULog;

class DynamicMessageFragmentAdapter extends FragmentPagerAdapter {
    private IScrollChangeState scrollChangeState;
    public static final String TAG = "DynamicFragment";

    /**
     * Titles also set the page count; getPageTitle wraps with modulo, so index 2 would yield the
     * first title.
     */
    private static final String[] CONTENT = new String[] {"关注", "家族"};

    public DynamicMessageFragmentAdapter(FragmentManager fm, IScrollChangeState scrollChangeState) {
        super(fm);
        this.fm = fm;
        this.scrollChangeState = scrollChangeState;
    }
    public boolean flag_updateFm = true;
    public DynamicCategoryFragment mDynamicFragmentItem;
    public Fragment mFragment;
    public ContainerFragment mContainerFragment;
    public FragmentManager fm;

    @Override
    public Fragment getItem(int pos) {
        ULog.d(TAG, "getItem = " + pos + "; " + mDynamicFragmentItem);
        // Repeat calls return the cached instance, including the host's direct calls; any index
        // other than 0 or 1 returns null.
        switch (pos) {
            case 0:
                if (mDynamicFragmentItem == null) {
                	mDynamicFragmentItem = DynamicCategoryFragment.getInstance();
                }
                return mDynamicFragmentItem;
            case 1:
                if (mContainerFragment == null) {
                    mContainerFragment = ContainerFragment.newInstance(ContainerFragment.FromWhere.Dynamic,scrollChangeState);
                }
                return mContainerFragment;
            default:
                break;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT[position % CONTENT.length].toUpperCase();
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }
}
