package cn.symetix.gallavia.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * FriendsFragment's three pages, in the order of its header: the hottest live rooms, the rooms
 * friends are listening in, and the friends' rooms with someone on the mic.
 */
public class FriendsFragmentAdapter extends FragmentPagerAdapter {

    public FriendsFragmentAdapter(FragmentManager fm) {
        super(fm);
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
        return 3;
    }
}
