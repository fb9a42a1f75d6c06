package cn.symetix.gallavia.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when the list is scrolled down to its last item, once per page: the next call
 * waits for completedLoadMore; completedLoadMore(true) (nothing more) stops the calls until
 * reset(). The flag of onLoadMore tells a call after an earlier page (true) from the first (false).
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerView.LayoutManager mLayoutManager;
    private boolean loading = false;
    private boolean noMore = false;
    private int loadedPages = 0;

    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public abstract void onLoadMore(boolean again);

    /** The page asked for has arrived; noMore: the list has no further page. */
    public void completedLoadMore(boolean noMore) {
        this.loading = false;
        this.noMore = noMore;
        loadedPages++;
    }

    /** A new list starts (a tab change, a refresh). */
    public void reset() {
        loading = false;
        noMore = false;
        loadedPages = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager lm = mLayoutManager != null ? mLayoutManager : recyclerView.getLayoutManager();
        if (lm == null || dy <= 0 || loading || noMore) {
            return;
        }
        int lastVisible;
        if (lm instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            lastVisible = 0;
            for (int p : last) {
                lastVisible = Math.max(lastVisible, p);
            }
        } else {
            return;
        }
        if (lm.getItemCount() > 0 && lastVisible >= lm.getItemCount() - 1) {
            loading = true;
            onLoadMore(loadedPages > 0);
        }
    }
}
