package cn.symetix.gallavia.widget;

/**
 * Tells a BaseMultiRecyclerAdapter the view type of each data row and the layout of each type.
 */
public interface MultiItemTypeSupport<T> {
    int getLayoutId(int itemType);

    int getItemViewType(int position, T t);
}
