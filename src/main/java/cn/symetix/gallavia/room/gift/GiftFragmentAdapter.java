/*
 * Supplies three pager pages for an account: recent consumers, the consumer list and the gift-wall
 * web page, titled from CONTENT. Each page's fragment is created on first request and then kept in
 * a field. destroyItem has an empty body, so pages that scroll out of range are not detached.
 */
package cn.symetix.gallavia.room.gift;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.ULog;

class GiftFragmentAdapter extends FragmentPagerAdapter {

    private Account accout;

    public GiftFragmentAdapter(FragmentManager fm, Account accout) {
        super(fm);
        this.accout = accout;
    }

    public static final String TAG = "DynamicFragment";
    private static final String[] CONTENT = new String[] { "最近", "贡献", "礼物" };
    private int mCount = CONTENT.length;
    private RecentConsumerFragment recentConsumerFragment;
    private ConsumerListFragment consumerListFragment;
    private Fragment giftFragment;
    @Override
    public Fragment getItem(int position) {
        ULog.d(TAG, "getItem = " + position);
        switch (position){
            case 0:
                if (recentConsumerFragment == null) {
                    recentConsumerFragment = RecentConsumerFragment.newInstance(accout,false);
                }
                return recentConsumerFragment;
            case 1:
                if (consumerListFragment == null) {
                    consumerListFragment = ConsumerListFragment.newInstance(accout);
                }
                return consumerListFragment;
            case 2:
                if (giftFragment == null) {
                    giftFragment = GiftWebFragment.newInstance(accout);
                }
                return giftFragment;
        }
        return null;

    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the three titles; for example, position 4 maps to
        // index 1.
        return CONTENT[position % CONTENT.length].toUpperCase();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
