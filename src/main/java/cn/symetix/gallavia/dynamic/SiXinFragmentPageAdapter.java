package cn.symetix.gallavia.dynamic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of the messages tab: conversations with people I follow (and groups), then with
 * strangers.
 */
public class SiXinFragmentPageAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"关注", "陌生人"};

    public SiXinFragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? TalkListFragmentFriend2.newInstance() : TalkStrangerFragment.newInstance();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
