/*
 * Supplies the two fixed pages of the favorites pager. getItem builds each fragment on first
 * request, caches it in a field, and gives it the CountListener so it can report counts. Page
 * titles come from the shared static CONTENT array, whose length also fixes the page count.
 */
package cn.symetix.gallavia.zone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.songlist.fragment.SongListFavoriteFragment;

import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.ULog;

public class ZoneWorkFragmentAdapter extends FragmentPagerAdapter {
    public static final String TAG = ZoneWorkFragmentAdapter.class.getName();

    /**
     * Mutable and static: the activity's onCount overwrites these entries with counted labels, and
     * getPageTitle reads them back.
     */
    public static final String[] CONTENT = new String[]{"作品","合集"};

    WeiBoList weiBoList;
    String title;
    CountListener listener;
    private ZoneWorkFragment zoneWorkFragment;
    private SongListFavoriteFragment songListFavoriteFragment;
    public ZoneWorkFragmentAdapter(FragmentManager fm, WeiBoList weiBoList, String title, CountListener listener) {
        super(fm);
        this.weiBoList = weiBoList;
        this.title = title;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        ULog.d(TAG, "getItem = " + position);
        switch (position) {
            case 0:
                if(null == zoneWorkFragment) {
                    zoneWorkFragment = ZoneWorkFragment.newInstance(weiBoList, title);
                    zoneWorkFragment.setCountListener(listener);
                }
                return zoneWorkFragment;
            case 1:
                if(null == songListFavoriteFragment) {
                    songListFavoriteFragment = new SongListFavoriteFragment();
                    songListFavoriteFragment.setCountListener(listener);
                }
                return songListFavoriteFragment;
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the array even if a larger position is passed.
        return CONTENT[position % CONTENT.length].toUpperCase();
    }

    /**
     * type matches the page position (0 or 1) that the activity's onCount uses to choose which
     * label to rewrite.
     */
    public interface CountListener{
        void onCount(int type, int count);
    }
}
