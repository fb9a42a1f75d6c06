/*
 * Supplies the home screen's pager pages, one per tab in HomeTabsObj's tab list, taking each
 * page's type and title from its TabBean. Each fixed tab type (Online, Live, JingXuan, SongRank,
 * SongRoom) gets one fragment, created on its first getItem call and kept in a field that
 * getFragment later returns by mode. Activity tabs get a web fragment per position. getItemId
 * gives fixed ids per type, so the FragmentManager tags built from the pager id and item id follow
 * the tab type rather than its place. getItemPosition returns POSITION_NONE, so all pages are
 * resolved again after notifyDataSetChanged.
 */
package cn.gallavia.blackbeauty.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.gallavia.blackbeauty.main.fangjian.fragment.PickRoomFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JingXuan2Fragment;
import cn.gallavia.blackbeauty.main.ui.FriendRoomFragment;
import cn.gallavia.blackbeauty.main.ui.HomeFragment;
import cn.gallavia.blackbeauty.main.ui.SongHotFragment;
import cn.symetix.gallavia.main.SongRoomFragment;
import cn.symetix.gallavia.ui.HomeTabWebViewFragment;

import com.gallavia.douyin.R;
import com.garretra.kshare.requestobjs.HomeTabsObj;

public class HomeFragmentAdapter extends FragmentPagerAdapter {
    public final static String TAG = "HomeFragmentAdapter";

    private PickRoomFragment roomsFragment;
    private JingXuan2Fragment pickFullFragment;
    private FriendRoomFragment mListeningLiveFragment;
    private SongHotFragment songHotFragment;

    private FragmentManager mFm;
    private SongRoomFragment songRoomFragment;
    public final HomeFragment home_frag;

    @SuppressWarnings("deprecation")
    public HomeFragmentAdapter(FragmentManager fm,HomeFragment home_frag) {
        super(fm);
        mFm = fm;
        this.home_frag = home_frag;
    }

    /**
     * Returns null for a mode whose fragment getItem hasn't created yet, and for Activity or any
     * other mode.
     */
    public Fragment getFragment(HomeTabsObj.Mode mode) {
        switch (mode) {
            case Online: // 在线
                return mListeningLiveFragment;
            case Live: // 直播
                return roomsFragment;
            case JingXuan: // 精选
                return pickFullFragment;
            case SongRank: // 热歌榜
                return songHotFragment;
            case SongRoom: // 点歌
                return songRoomFragment;
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the tab list yields no fragment. FragmentPagerAdapter calls getItem only
        // when no fragment with that position's tag is already in the manager.
        if (position >= HomeTabsObj.getInstance().getRmTabBeans().size())
            return null;
        HomeTabsObj.TabBean bean = (HomeTabsObj.TabBean) HomeTabsObj.getInstance().getRmTabBeans().get(position);
        switch (bean.getMode()) {
            case Online: // 在线
                if (null == mListeningLiveFragment) {
                    mListeningLiveFragment = FriendRoomFragment.newInstance();
                }
                return mListeningLiveFragment;
            case Live: // 直播
                if (null == roomsFragment) {
                    roomsFragment = PickRoomFragment.Companion.getIntance();
                }
                return roomsFragment;
            case Activity: // 活动
                // The tag lookup uses the position, which equals getItemId for Activity tabs. An
                // added fragment found there is reused; otherwise a new web fragment is built from
                // the bean. Web fragments aren't kept in a field.
                Fragment f = findWebFragmentById(position);
                if (f != null && f.isAdded())
                    return f;
                return HomeTabWebViewFragment.newInstance(bean);
            case JingXuan: // 精选
                if (null == pickFullFragment) {
                    pickFullFragment = new JingXuan2Fragment(home_frag);
                }
                return pickFullFragment;
            case SongRank: // 热歌榜
                if (null == songHotFragment) {
                    songHotFragment = new SongHotFragment();
                }
                return songHotFragment;
            case SongRoom: // 点歌
                if (null == songRoomFragment) {
                    songRoomFragment = SongRoomFragment.Companion.getIntance();
                }
                return songRoomFragment;
            default:
                break;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        HomeTabsObj.Mode mode = ((HomeTabsObj.TabBean) HomeTabsObj.getInstance().getRmTabBeans().get(position)).getMode();
        switch (mode) {
            case Online: // 在线
                // Fixed ids keep the tags of the fixed tabs stable when tabs change order.
                // Activity tabs use their position, so an Activity tab at position 3 is tagged
                // "android:switcher:" plus the pager id plus ":3". Other modes get -1.
                return 100l;
            case Live: // 直播
                return 101l;
            case SongRoom: // 点歌
                return 102l;
            case JingXuan: // 精选
                return 105l;
            case SongRank: // 热歌榜
                return 103l;
            case Activity: // 活动
                return position;
            default:
                break;
        }
        return -1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so the pager re-queries each position instead of keeping
        // its old fragment there.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((HomeTabsObj.TabBean) HomeTabsObj.getInstance().getRmTabBeans().get(position)).getTitle();
    }

    @Override
    public int getCount() {
        return HomeTabsObj.getInstance().getRmTabBeans().size();
    }

    public Fragment findWebFragmentById(int position) {
        // Matches a fragment only if R.id.pager is the id of the ViewPager this adapter serves,
        // since the tags FragmentPagerAdapter assigns include the container's id.
        String name = makeFragmentName(R.id.pager, position);
        return mFm.findFragmentByTag(name);
    }

    /**
     * Uses the same tag format that FragmentPagerAdapter gives the fragments it adds, built from
     * the container id and the item id.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
