/*
 * Supplies the four pages of a tab pager. getItem creates each page's fragment on first request
 * and keeps it in a field, so later requests for the same index return the same instance.
 * getPageTitle maps a position onto the CONTENT labels, and getCount ties the page count to the
 * number of labels.
 */
package cn.symetix.gallavia.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.gallavia.blackbeauty.main.jingxuan.PickFullKtFragment;
import cn.gallavia.blackbeauty.main.ui.ZoneTopsFragment;

import com.garretra.kshare.utils.ULog;

public class MainFragmentAdapter extends FragmentPagerAdapter {
    public static final String TAG = MainFragmentAdapter.class.getName();

    public final static String[] CONTENT = {"在线", "房间", "精选", "全国"};

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        ULog.d(TAG, "getItem = " + index);

        // Index 0 breaks out of the switch and is returned by the final return statement. Indices
        // 1 to 3 return inside their cases, and any other index yields null.
        switch (index) {

            case 0:
                if (mListeningLiveFragment == null) {
                    mListeningLiveFragment = FriendsRoomFragment.newInstance();
                }
                break;
            case 1:
                if (roomsFragment == null) {
                    roomsFragment = HotRoomFragment.newInstance();
                }
                return roomsFragment;
            case 2:
                if (pickFullFragment == null) {
                    pickFullFragment = PickFullKtFragment.Companion.getIntance();
                }
                return pickFullFragment;
            case 3:
                if (zoneTopsFragment == null) {
                    zoneTopsFragment = new ZoneTopsFragment();
                }
                return zoneTopsFragment;
            default:
                return null;
        }
        return mListeningLiveFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps any position into the label range; for example, position 5 gives 5 % 4
        // = 1, which is the second label.
        return CONTENT[position % CONTENT.length].toUpperCase();
    }

    private FriendsRoomFragment mListeningLiveFragment;
    private HotRoomFragment roomsFragment;
    private PickFullKtFragment pickFullFragment;
    private ZoneTopsFragment zoneTopsFragment;
    private HotWeiBoFragment weibosFragment;

    @Override
    public int getCount() {
        // The count must stay equal to the number of switch cases in getItem, or pages past case 3
        // come back null.
        return CONTENT.length;
    }

}
