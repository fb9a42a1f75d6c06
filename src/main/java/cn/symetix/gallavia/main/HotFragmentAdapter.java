package cn.symetix.gallavia.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.requestobjs.GuangChang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HotFragment's pages: one billboard tab (a GuangChang.Item) a page, made by
 * UIUtils.guangChangItemToHotFragment and titled by the item. mSetFragment keeps each page made
 * by its position, so HotFragment can refresh the one shown.
 */
public class HotFragmentAdapter extends FragmentPagerAdapter {
    public Map<Integer, Fragment> mSetFragment = new HashMap<Integer, Fragment>();
    private List<GuangChang.Item> mItems = new ArrayList<GuangChang.Item>();

    public HotFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public HotFragmentAdapter(FragmentManager fm, List<GuangChang.Item> items) {
        super(fm);
        mItems.addAll(items);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = UIUtils.guangChangItemToHotFragment(mItems.get(position));
        if (fragment == null) // a tab of a kind that has no page here
            fragment = new Fragment();
        mSetFragment.put(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItems.get(position).title;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
}
