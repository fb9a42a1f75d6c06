/*
 * Supplies three pager pages, creating each fragment on first request and caching it by position.
 * Page 0 is OrdersFrament, page 1 ExchangeOrdersFrament, and any higher index
 * ConsumeRecordsFrament.
 */
package cn.symetix.gallavia.pay;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

class OrdersFragmentAdapter extends FragmentPagerAdapter {
    public static final String TAG = "PlaylistFragmentAdapter";

    private int mCount = 3;
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    public OrdersFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        ULog.d(TAG, "getItem = " + i);
        // Pads the cache so get(i) and set(i) work for indexes below getCount; an index of 3 or
        // more throws.
        initFragments();
        if (mFragments.get(i) != null) {
            return mFragments.get(i);
        }
        Fragment frm = null;
        // Index 0 is the only value below 1 that a pager passes, so this branch is the first page.
        if (i < 1) {
            frm = OrdersFrament.newInstance();
        } else if (i == 1) {
            frm = ExchangeOrdersFrament.newInstance();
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
        // The loop runs once: the first call grows the empty list to three nulls, and after that
        // the size check is false.
        if (mFragments.size() < getCount()) {
            for (int i = 0; i < getCount(); i++) {
                mFragments.add(null);
            }
        }
    }
}
