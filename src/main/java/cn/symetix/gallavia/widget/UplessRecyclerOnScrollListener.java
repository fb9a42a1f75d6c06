/*
 * Scroll listener that calls the abstract upLoadMore once each time the list reaches its first
 * item. It re-arms only after the first visible item moves off position 0. It acts only for
 * LinearLayoutManager and its subclasses, such as GridLayoutManager; for any other layout manager
 * it does nothing.
 */
package cn.symetix.gallavia.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 滑动到列表顶部时触发 upLoadMore
 */
public abstract class UplessRecyclerOnScrollListener extends RecyclerView.OnScrollListener{

    private int previousTotal = 0;
    /**
     * Set when a load fires and cleared when item 0 leaves the top, so repeated scroll events at
     * the top call upLoadMore only once.
     */
    private boolean loading = false;
    //记录指定控件的属性
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private RecyclerView.LayoutManager mLayoutManager;

    public UplessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // 获取当前列表的总体，可见条目数，第一个可见的子项下标
        visibleItemCount = recyclerView.getChildCount();      // 当前可见条目数
        totalItemCount = mLayoutManager.getItemCount();      // 列表中当前存在的条目数

        if (mLayoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        } else if (mLayoutManager instanceof GridLayoutManager) {
            firstVisibleItem = ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        } else {
            // Any other layout manager ends here, so upLoadMore never fires for it.
            return;
        }

        // Leaving the top allows the next arrival at the top to trigger another load.
        if (firstVisibleItem != 0) {
            // For example, if the first visible item goes 5, 2, 0, 0, the load fires at the first
            // 0, and the next one needs the top item to be 1 or more again.
            loading = false;
        }

        // 第一项可见，即已滑动到顶部
        if (!loading && firstVisibleItem==0) {
            // RecyclerView also calls onScrolled with dx and dy of 0 after a layout, so a list
            // first laid out at its top triggers a load without any user scroll.
            loading = true;
            // 加载数据啦
            upLoadMore();
        }
    }

    /**
     * Called on the main thread from onScrolled; loading is reset only by leaving the top.
     */
    public abstract void upLoadMore();
}
