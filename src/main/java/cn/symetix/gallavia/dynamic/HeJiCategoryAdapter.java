/*
 * Supplies one pager page per entry of a SongCategoryList, choosing the fragment class from each
 * entry's type string. getItem, getCount and getPageTitle all index the same inner list, so page
 * positions, titles and fragments stay aligned. A null list gives an empty pager with no pages.
 */
package cn.symetix.gallavia.dynamic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.sing.fragment.HeJiFavoriteFragment;
import cn.symetix.gallavia.sing.fragment.HotSongCategoryFragment;
import cn.symetix.gallavia.sing.fragment.JxHJiFragment;
import cn.symetix.gallavia.sing.fragment.JxZuoPinFragment;
import cn.symetix.gallavia.sing.fragment.MyHjFragment;
import cn.symetix.gallavia.sing.fragment.RecentlyLookHeJiFragment;

import com.garretra.kshare.requestobjs.SongCategoryList;

public class HeJiCategoryAdapter extends FragmentPagerAdapter {

    private SongCategoryList mCategory;

    public HeJiCategoryAdapter(FragmentManager fragmentManager, SongCategoryList category) {
        super(fragmentManager);
        mCategory = category;
    }


    @Override
    public Fragment getItem(int position) {
        // Types are compared with Mode constant names. For example, type "banzou" picks the song
        // category fragment, which also receives the position. Any unrecognised or null type fails
        // every equals and falls to the last branch.
        SongCategoryList.Category category = mCategory.mCategory.get(position);
        if (SongCategoryList.Category.Mode.my_songlist.name().equals(category.type)) { //我的合集
            return new MyHjFragment();
        } else if (SongCategoryList.Category.Mode.last_songlist.name().equals(category.type)) {//最近浏览
            return new RecentlyLookHeJiFragment();
        } else if (SongCategoryList.Category.Mode.favorite_songlist.name().equals(category.type)) {//我的收藏
            return new HeJiFavoriteFragment();
        } else if (SongCategoryList.Category.Mode.selected_topic.name().equals(category.type)) {//精选作品
            return JxZuoPinFragment.getInstance(category.title);
        } else if (SongCategoryList.Category.Mode.banzou.name().equals(category.type)) {
            return HotSongCategoryFragment.newInstance(category,position);
        } else {//剩余的合集
            return JxHJiFragment.getInstance(category.title);
        }
    }

    @Override
    public int getCount() {
        if (mCategory == null) {
            return 0;
        }
        // Once the wrapper is present, its inner list is assumed non-null.
        return mCategory.mCategory.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mCategory == null) {
            return "";
        }
        // For a position inside the range reported by getCount, this gives the entry's title. A
        // null list gives an empty title.
        return mCategory.mCategory.get(position).title;
    }
}
