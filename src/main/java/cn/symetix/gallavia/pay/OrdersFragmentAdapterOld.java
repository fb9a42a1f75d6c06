/*
 * Two-page variant of the orders pager. Page 0 is OrdersFrament and any other index is
 * ConsumeRecordsFrament, each created on first request and cached in mFragments.
 */
package cn.symetix.gallavia.pay;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

class OrdersFragmentAdapterOld extends FragmentPagerAdapter {
    public static final String TAG = "PlaylistFragmentAdapter";

    private int mCount = 2;
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    public OrdersFragmentAdapterOld(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        ULog.d(TAG, "getItem = " + i);
        // Makes sure both slots exist before indexing, so the first call works on an empty list.
        initFragments();
        if (mFragments.get(i) != null) {
            return mFragments.get(i);
        }
        Fragment frm = null;
        // Only position 0 lands here; position 1 takes the else branch.
        if (i < 1) {
            frm = OrdersFrament.newInstance();
        } else {
            frm = ConsumeRecordsFrament.newInstance();
        }
        mFragments.set(i, frm);
        return frm;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    private void initFragments() {
        // Only the first call fills the list, adding getCount nulls; later calls see the size
        // equal to the count.
        if (mFragments.size() < getCount()) {
            for (int i = 0; i < getCount(); i++) {
                mFragments.add(null);
            }
        }
    }
}
