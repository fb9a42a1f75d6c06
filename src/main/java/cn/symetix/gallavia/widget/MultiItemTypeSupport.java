package cn.symetix.gallavia.widget;

/**
 * Tells a {@link BaseMultiRecyclerAdapter} the view type of each data item and the layout of each type.
 */
public interface MultiItemTypeSupport<T> {
    int getLayoutId(int itemType);

    int getItemViewType(int position, T t);
}
