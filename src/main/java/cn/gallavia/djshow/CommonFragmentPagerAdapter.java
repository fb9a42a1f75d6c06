/*
 * A pager adapter over the fragment list it is given; position n pages to the list's nth fragment.
 */
package cn.gallavia.djshow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a fixed list of fragments, in list order.
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public CommonFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list reference is kept as given, so the count follows later changes to that list.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager, so getItem is never asked for a position.
        return fragments == null ? 0 : fragments.size();
    }
}
