/*
 * Turns a PendantList's map of labels to pendant lists into pager pages, one PendantListFragment
 * per map entry. labels and groups are parallel lists filled in the map's iteration order, so
 * index i of both belongs to page i.
 */
package cn.symetix.gallavia.zone.pendant.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.symetix.gallavia.zone.pendant.PendantListFragment;

import com.garretra.kshare.requestobjs.Pendant;
import com.garretra.kshare.requestobjs.PendantList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of pendants per group of the pendant list, titled with the group's label, in the
 * server's order.
 */
public class PendantPagerAdapter extends FragmentStatePagerAdapter {
    private final List<String> labels = new ArrayList<>();
    private final List<ArrayList<Pendant>> groups = new ArrayList<>();

    public PendantPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Clears both lists before filling them, so a null list or null map leaves zero pages. The
     * caller still has to call notifyDataSetChanged for the pager to see the change.
     */
    public void setData(PendantList list) {
        labels.clear();
        groups.clear();
        if (list == null || list.mDatas == null) {
            return;
        }
        for (Map.Entry<String, ArrayList<Pendant>> e : list.mDatas.entrySet()) {
            labels.add(e.getKey());
            groups.add(e.getValue());
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the pager creates a page; the new fragment receives that group's list.
        return PendantListFragment.newInstance(groups.get(position));
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return labels.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are rebuilt whenever the data is set again
        return POSITION_NONE;
    }
}
