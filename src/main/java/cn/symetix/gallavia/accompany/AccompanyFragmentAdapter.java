package cn.symetix.gallavia.accompany;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.songstudio.HeChangFragment;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBoList;

/**
 * The pages of an accompaniment's detail screen: the works sung to it, by popularity and newest
 * first, and the chorus invitations waiting for a partner (each a list of posts for the bzid).
 */
public class AccompanyFragmentAdapter extends FragmentPagerAdapter {
    private static final int PAGE_SIZE = 20;
    private static final String[] TITLES = {"最热", "最新", "合唱"};
    private static final WeiBoList.WeiBoListType[] TYPES = {
            WeiBoList.WeiBoListType.WeiBoRank,
            WeiBoList.WeiBoListType.WeiBoRankNew,
            WeiBoList.WeiBoListType.ListHeChang};

    private final String mBzid;
    private final Fragment[] mPages = new Fragment[TYPES.length];

    public AccompanyFragmentAdapter(FragmentManager fm, Song song, String bzid) {
        super(fm);
        mBzid = bzid != null ? bzid : (song != null ? song.bzid : null);
    }

    @Override
    public Fragment getItem(int position) {
        if (mPages[position] == null) {
            WeiBoList list = new WeiBoList(TYPES[position], PAGE_SIZE);
            list.bzid = mBzid;
            mPages[position] = HeChangFragment.newInstance(list);
        }
        return mPages[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TYPES.length;
    }
}
