/*
 * Supplies one feed page per entry in the shared dynamic-tab list. It maps each tab's mode to a
 * feed type, and both the created page and the item id use that type. The count and titles are
 * read from that list on every call, so they follow changes to it once the pager is notified.
 */
package cn.symetix.gallavia.dynamic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garretra.kshare.requestobjs.HomeTabsObj;
import com.garretra.kshare.requestobjs.WeiBoLiuResponse;

public class DynamicCategoryAdpter  extends FragmentPagerAdapter {

    public DynamicCategoryAdpter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return DynamicFragmentItemTest.newInstance(getWeiBoType(position));
    }

    @Override
    public long getItemId(int position) {
        // Cached pages are keyed by position and feed type, so a page whose tab changed is rebuilt.
        return ((long) position << 32) | getWeiBoType(position).ordinal();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager re-run instantiateItem for every page on
        // notifyDataSetChanged. Together with getItemId, a cached page is reused only where both
        // the position and the feed type still match.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return HomeTabsObj.getInstance().getDyTabBeans().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return HomeTabsObj.getInstance().getDyTabBeans().get(position).getTitle();
    }

    /**
     * A mode outside the four listed falls back to All. For example, a tab whose mode is Friend
     * yields Type.Friend, which becomes the low part of its item id.
     */
    public static WeiBoLiuResponse.Type getWeiBoType(int position) {
        HomeTabsObj.TabBean bean = HomeTabsObj.getInstance().getDyTabBeans().get(position);
        if(bean.getMode() == HomeTabsObj.Mode.All) {
            return WeiBoLiuResponse.Type.All;
        } else if(bean.getMode() == HomeTabsObj.Mode.Friend) {
            return WeiBoLiuResponse.Type.Friend;
        } else if(bean.getMode() == HomeTabsObj.Mode.Dynamic) {
            return WeiBoLiuResponse.Type.Dynamic;
        } else if(bean.getMode() == HomeTabsObj.Mode.HongBao) {
            return WeiBoLiuResponse.Type.HongBao;
        }
        return WeiBoLiuResponse.Type.All;
    }
}
