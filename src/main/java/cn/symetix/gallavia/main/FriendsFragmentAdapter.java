package cn.symetix.gallavia.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

/**
 * The live hall's two pages: the hottest rooms and the rooms being listened to (the same lists the
 * main pages show). Each page is made once and kept.
 */
public class FriendsFragmentAdapter extends FragmentPagerAdapter {
    private HotRoomFragment mHotFragment;
    private FriendsRoomFragment mListeningFragment;

    public FriendsFragmentAdapter(FragmentManager fm, BaseFragmentActivity.ComScrollViewOnTouch onTouch) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (mHotFragment == null) {
                mHotFragment = HotRoomFragment.newInstance();
            }
            return mHotFragment;
        }
        if (mListeningFragment == null) {
            mListeningFragment = FriendsRoomFragment.newInstance();
        }
        return mListeningFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
