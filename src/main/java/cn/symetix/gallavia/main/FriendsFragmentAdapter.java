package cn.symetix.gallavia.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

/**
 * The pages of the room lists, in the order of their headers: the hottest live rooms, the rooms
 * friends are listening in, and (FriendsFragment only) the friends' rooms with someone on the mic.
 * The live hall shows the first two.
 */
public class FriendsFragmentAdapter extends FragmentPagerAdapter {
    private final int mCount;

    public FriendsFragmentAdapter(FragmentManager fm) {
        super(fm);
        mCount = 3;
    }

    public FriendsFragmentAdapter(FragmentManager fm, BaseFragmentActivity.ComScrollViewOnTouch onTouch) {
        super(fm);
        mCount = 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HotRoomFragment.newInstance();
            case 1:
                return FriendsRoomFragment.newInstance();
            default:
                return MicFriendsRoomFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
