package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

/**
 * A BaseRecyclerAdapter whose data rows have several view types: the MultiItemTypeSupport gives
 * each row's type (from its data position and item) and each type's layout.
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
		if (isHeader(position) || isFooter(position) || mMultiItemTypeSupport == null) {
			return super.getItemViewType(position);
		}
		int dataPosition = position - headerList.size();
		return mMultiItemTypeSupport.getItemViewType(dataPosition, mDataList.get(dataPosition));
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
