package cn.symetix.gallavia.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page once a RecyclerView is scrolled to its last item: onLoadMore runs once,
 * then not again until the page has come (completedLoadMore); after the last page (finished) it
 * runs no more until reset.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	private RecyclerView.LayoutManager mLayoutManager;
	private boolean mLoading = false;
	private boolean mFinished = false;

	public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
		mLayoutManager = layoutManager;
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		mLayoutManager = layoutManager;
	}

	/** Called for the next page; isReload is false for a scroll to the end. */
	public abstract void onLoadMore(boolean isReload);

	/** The page asked for has come; finished when it was the last one. */
	public void completedLoadMore(boolean finished) {
		mLoading = false;
		mFinished = finished;
	}

	/** Starts over, as for a list loaded again from its first page. */
	public void reset() {
		mLoading = false;
		mFinished = false;
	}

	private int findLastVisibleItemPosition() {
		if (mLayoutManager instanceof LinearLayoutManager) {
			return ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
		}
		if (mLayoutManager instanceof StaggeredGridLayoutManager) {
			int[] last = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
			int max = -1;
			for (int position : last) {
				max = Math.max(max, position);
			}
			return max;
		}
		return -1;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		if (mLayoutManager == null || mLoading || mFinished || dy < 0) {
			return;
		}
		int itemCount = mLayoutManager.getItemCount();
		if (itemCount > 0 && findLastVisibleItemPosition() >= itemCount - 1) {
			mLoading = true;
			onLoadMore(false);
		}
	}
}
