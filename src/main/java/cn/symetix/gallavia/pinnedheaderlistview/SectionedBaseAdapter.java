package cn.symetix.gallavia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter in sections: each section is its header row followed by its item rows. Subclasses give the
 * sections, their items and both kinds of row; the flat list positions are worked out here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += getCountForSection(s) + 1;
        }
        return count;
    }

    /** {section, index in the section} of a flat position; the index is -1 for the section's header. */
    private int[] locate(int position) {
        int start = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            int size = getCountForSection(s) + 1;
            if (position < start + size) {
                return new int[]{s, position - start - 1};
            }
            start += size;
        }
        return new int[]{-1, -1};
    }

    public boolean isSectionHeader(int position) {
        int[] p = locate(position);
        return p[0] >= 0 && p[1] < 0;
    }

    public int getSectionForPosition(int position) {
        return locate(position)[0];
    }

    public int getPositionInSectionForPosition(int position) {
        return locate(position)[1];
    }

    @Override
    public final Object getItem(int position) {
        int[] p = locate(position);
        return p[0] < 0 || p[1] < 0 ? null : getItem(p[0], p[1]);
    }

    @Override
    public final long getItemId(int position) {
        int[] p = locate(position);
        return p[0] < 0 || p[1] < 0 ? -1 : getItemId(p[0], p[1]);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int[] p = locate(position);
        if (p[1] < 0) {
            return getSectionHeaderView(p[0], convertView, parent);
        }
        return getItemView(p[0], p[1], convertView, parent);
    }
}
