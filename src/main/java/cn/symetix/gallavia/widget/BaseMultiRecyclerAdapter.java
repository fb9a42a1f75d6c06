package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

/**
 * A {@link BaseRecyclerAdapter} whose data rows take their view type and layout from a
 * {@link MultiItemTypeSupport}; headers and footers stay as in the base adapter.
 */
public abstract class BaseMultiRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

    public BaseMultiRecyclerAdapter(Context context, int layoutId, MultiItemTypeSupport<T> multiItemTypeSupport) {
        super(context, layoutId);
        mMultiItemTypeSupport = multiItemTypeSupport;
    }

    public MultiItemTypeSupport<T> getMultiItemTypeSupport() {
        return mMultiItemTypeSupport;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and footers keep their negative types; a data row asks the support, with the same
        // adapter position that bindData gets.
        if (isHeader(position) || isFooter(position) || mMultiItemTypeSupport == null) {
            return super.getItemViewType(position);
        }
        return mMultiItemTypeSupport.getItemViewType(position, getItemData(position));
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
