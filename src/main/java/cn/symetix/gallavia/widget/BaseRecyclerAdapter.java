/*
 * Generic RecyclerView adapter that puts header views, then data items, then footer views into one
 * position range. Each header and footer gets its own negative view type derived from its index.
 * onCreateViewHolder turns that type back into an index to wrap the stored view, while data items
 * use type 0 and are inflated from mLayoutId. Subclasses are only asked to bind data positions,
 * through bindData, with the header count taken off the list index. fitGridSpan makes headers and
 * footers span a whole grid row and lets an optional SpanSizeLookup size data items.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <功能描述>
 * 用于 RecyclerView 的BaseAdapter 通用的super adapter
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected Context mContext;
    protected int mLayoutId;

    /**
     * Null only if a subclass sets it so; the count methods treat null as empty, and add and
     * addAll recreate the list.
     */
    protected List<T> mDataList = new ArrayList<>();
    protected List<View> headerList = new ArrayList<>();
    protected List<View> footerList = new ArrayList<>();

    private SpanSizeLookup customerGridSpan;

    public BaseRecyclerAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    /**
     * The same view is not added twice; every change calls notifyDataSetChanged, so the whole list
     * rebinds.
     */
    public void addHeaderView(View header) {
        if (headerList.contains(header)) return;
        headerList.add(header);
        notifyDataSetChanged();
    }

    public void removeHeader(View header) {
        if (headerList.contains(header)) headerList.remove(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footerList.contains(footer)) return;
        footerList.add(footer);
        notifyDataSetChanged();
    }

    public void removeFooter(View footer) {
        if (footerList.contains(footer)) footerList.remove(footer);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 5 items and 1 footer give 8 positions: 0–1 are headers, 2–6 data and
        // 7 the footer.
        return mDataList != null ? mDataList.size() + headerList.size() + footerList.size() : headerList.size() + footerList.size();
    }

    public int getDataItemCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    public void add(T item) {
        if (mDataList == null) mDataList = new ArrayList<>();
        mDataList.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        if (mDataList == null) mDataList = new ArrayList<>();
        mDataList.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        if (mDataList != null) mDataList.clear();
        notifyDataSetChanged();
    }


    boolean isHeader(int position) {
        return position < headerList.size();
    }

    /**
     * Any position at or past headers plus data counts as a footer.
     */
    boolean isFooter(int position) {
        return position >= (headerList.size() + getDataItemCount());
    }

    /**
     * Header types fill [-1000, 0) and footer types [-2000, -1000), so the two ranges stay apart
     * and clear of type 0 only while each list holds fewer than 1000 views.
     */
    boolean isHeadRange(int normalType) {
        return normalType >= VIEW_TYPE.HEADER.type && normalType < 0;
    }

    boolean isFootRange(int normalType) {
        return normalType >= VIEW_TYPE.FOOTER.type && normalType < VIEW_TYPE.HEADER.type;
    }

    /**
     * Adds 1000 back, e.g. type -999 maps to header index 1.
     */
    int getHeadPosByType(int type) {
        return type + Math.abs(VIEW_TYPE.HEADER.type);
    }

    int getFootPosByType(int type) {
        return type + Math.abs(VIEW_TYPE.FOOTER.type);
    }

    @Override
    public int getItemViewType(int position) {
        // With the example counts, position 1 gives -999, and position 7 gives -2000 + 7 - 2 - 5 =
        // -2000, footer index 0.
        if (isHeader(position)) return VIEW_TYPE.HEADER.type + position;
        if (isFooter(position)) return VIEW_TYPE.FOOTER.type + position - headerList.size() - getDataItemCount();
        return 0;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the stored view itself, so each such view is reused as
        // given.
        // Index-based types are kept out of the recycled pool, so a holder never outlives its view.
        if (isHeadRange(viewType) || isFootRange(viewType)) ((RecyclerView) parent).getRecycledViewPool().setMaxRecycledViews(viewType, 0);
        // Any type outside both ranges, including 0, inflates mLayoutId.
        if (isHeadRange(viewType)) return RecyclerViewHolder.get(headerList.get(getHeadPosByType(viewType)));
        else if (isFootRange(viewType)) return RecyclerViewHolder.get(footerList.get(getFootPosByType(viewType)));
        else return RecyclerViewHolder.get(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind; otherwise the partial bindData overload runs.
        // Headers and footers are not bound either way.
        if (payloads.isEmpty()) onBindViewHolder(holder, position);
        else if (!isFooter(position) && !isHeader(position)) bindData(holder, mDataList.get(position - headerList.size()), position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        if (!isFooter(position) && !isHeader(position)) bindData(holder, mDataList.get(position - headerList.size()), position);
    }

    public abstract void bindData(RecyclerViewHolder holder, T data, int position);

    /**
     * The default for partial updates does nothing, so payload-based notifies change no data view
     * until a subclass overrides this.
     */
    public void bindData(RecyclerViewHolder holder, T data, int position, List<Object> payloads) {

    }

    public void fitGridSpan(GridLayoutManager layoutManager, final int spanCount) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only data positions go to the custom lookup, which receives the data index and
                // item. Headers and footers take all spanCount columns, and data items take one
                // when no lookup is set.
                if (position >= getHeaderList().size() && position < (getHeaderList().size() + getDataItemCount())) {
                    if (customerGridSpan != null) {
                        // Handing over the framework lookup lets the custom one reach it through
                        // getRealSpanSizeLookup.
                        customerGridSpan.real = this;
                        int dataPosition = position - getHeaderList().size();
                        return customerGridSpan.getSpanSize(dataPosition, getDataList().get(dataPosition));
                    }
                    return 1;
                }
                return spanCount;
            }
        });
    }

    public void setCustomerGridSpan(SpanSizeLookup customerGridSpan) {
        this.customerGridSpan = customerGridSpan;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /**
     * Takes an adapter position, not a data index, because the header count is subtracted here.
     */
    public T getItemData(int position) {
        return mDataList.get(position - headerList.size());
    }

    public List<View> getHeaderList() {
        return headerList;
    }

    public List<View> getFooterList() {
        return footerList;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Bases for index-derived view types; isHeadRange and isFootRange define the range each one
     * opens.
     */
    enum VIEW_TYPE {
        HEADER(-1000), FOOTER(-2000);
        int type;

        VIEW_TYPE(int i) {
            this.type = i;
        }
    }

    public static abstract class SpanSizeLookup {
        private GridLayoutManager.SpanSizeLookup real;

        public GridLayoutManager.SpanSizeLookup getRealSpanSizeLookup() {
            return real;
        }

        public abstract int getSpanSize(int position, Object data);
    }
}
