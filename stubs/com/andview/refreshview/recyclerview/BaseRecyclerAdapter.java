// Stand-in for XRefreshView 3.6 (com.andview, not served on Maven Central): only what the app calls.
package com.andview.refreshview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter whose subclasses see only their own items (positions counted from the
 * first item); a header view, when set, is the first row, and a custom load-more view, when set and
 * not removed, is added as one last row.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int TYPE_FOOTER = -3;
    private static final int TYPE_HEADER = -4;

    protected View customLoadMoreView;
    protected View customHeaderView;
    private boolean removeFooter;

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    public int getAdapterItemViewType(int position) {
        return 0;
    }

    /** The number of rows before the items: one when a header view is set. */
    public int getStart() {
        return customHeaderView != null ? 1 : 0;
    }

    public void setHeaderView(View headerView, RecyclerView recyclerView) {
        customHeaderView = headerView;
        notifyDataSetChanged();
    }

    public View getCustomHeaderView() {
        return customHeaderView;
    }

    /** Shows the load-more view again after {@link #removeFooterView()}. */
    public void addFooterView() {
        if (removeFooter) {
            removeFooter = false;
            notifyDataSetChanged();
        }
    }

    public void removeFooterView() {
        if (!removeFooter) {
            removeFooter = true;
            notifyDataSetChanged();
        }
    }

    public void setCustomLoadMoreView(View footerView) {
        customLoadMoreView = footerView;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    private boolean hasFooter() {
        return customLoadMoreView != null && !removeFooter;
    }

    private boolean isHeader(int position) {
        return customHeaderView != null && position == 0;
    }

    private boolean isFooter(int position) {
        return hasFooter() && position == getStart() + getAdapterItemCount();
    }

    /** Takes the view out of a former parent; one made in code with no size of its own spans the list's width. */
    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            detach(customLoadMoreView);
            return getViewHolder(customLoadMoreView);
        }
        if (viewType == TYPE_HEADER) {
            detach(customHeaderView);
            return getViewHolder(customHeaderView);
        }
        return onCreateViewHolder(parent, viewType, true);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (!isHeader(position) && !isFooter(position)) {
            onBindViewHolder(holder, position - getStart(), true);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (isHeader(position)) return TYPE_HEADER;
        return isFooter(position) ? TYPE_FOOTER : getAdapterItemViewType(position - getStart());
    }

    @Override
    public final int getItemCount() {
        return getStart() + getAdapterItemCount() + (hasFooter() ? 1 : 0);
    }

    public <T> void insert(List<T> list, T object, int position) {
        list.add(position, object);
        notifyItemInserted(position + getStart());
    }

    public <T> void remove(List<T> list, int position) {
        if (list.size() > 0) {
            list.remove(position);
            notifyItemRemoved(position + getStart());
        }
    }

    public <T> void clear(List<T> list) {
        int start = getStart();
        int size = list.size();
        list.clear();
        notifyItemRangeRemoved(start, size);
    }
}
