package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

/**
 * A BaseRecyclerAdapter whose data rows come in several view types, each with its own layout, as
 * the MultiItemTypeSupport says; header and footer views stay as in the base.
 */
public abstract class BaseMultiRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

    public BaseMultiRecyclerAdapter(Context context, int layoutId, MultiItemTypeSupport<T> multiItemTypeSupport) {
        super(context, layoutId);
        this.mMultiItemTypeSupport = multiItemTypeSupport;
    }

    public MultiItemTypeSupport<T> getMultiItemTypeSupport() {
        return mMultiItemTypeSupport;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position) || isFooter(position) || mMultiItemTypeSupport == null) {
            return super.getItemViewType(position);
        }
        return mMultiItemTypeSupport.getItemViewType(position, mDataList.get(position - headerList.size()));
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeadRange(viewType) || isFootRange(viewType) || mMultiItemTypeSupport == null) {
            return super.onCreateViewHolder(parent, viewType);
        }
        return RecyclerViewHolder.get(mContext, parent, mMultiItemTypeSupport.getLayoutId(viewType));
    }
}
