package cn.symetix.gallavia.accompany;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBoList;

/**
 * Pages of the accompaniment screen: the works sung to it, hottest first and newest first.
 */
public class AccompanyFragmentAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"最热", "最新"};
    private static final WeiBoList.WeiBoListType[] TYPES = {WeiBoList.WeiBoListType.WeiBoRank, WeiBoList.WeiBoListType.WeiBoRankNew};

    private final Song song;
    private final String bzid;

    public AccompanyFragmentAdapter(FragmentManager fm, Song song, String bzid) {
        super(fm);
        this.song = song;
        this.bzid = bzid;
    }

    @Override
    public Fragment getItem(int position) {
        return AccompanyFragmentItem.newInstance(TYPES[position]);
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
