package cn.symetix.gallavia.widget;

/** Tells a BaseMultiRecyclerAdapter each row's view type and the layout of each type. */
public interface MultiItemTypeSupport<T> {

	int getLayoutId(int itemType);

	int getItemViewType(int position, T t);
}
