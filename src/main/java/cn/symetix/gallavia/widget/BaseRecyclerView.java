package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A RecyclerView that asks its load listener for more rows when scrolled to its last row. */
public class BaseRecyclerView extends RecyclerView {

	/** Told that the list reached its end. */
	public interface ILoadListener {
		void onLoadMore();
	}

	private ILoadListener mLoadListener;

	public BaseRecyclerView(Context context) {
		this(context, null);
	}

	public BaseRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState != SCROLL_STATE_IDLE || mLoadListener == null) {
					return;
				}
				LayoutManager manager = getLayoutManager();
				Adapter adapter = getAdapter();
				if (manager instanceof LinearLayoutManager && adapter != null && adapter.getItemCount() > 0
						&& ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
					mLoadListener.onLoadMore();
				}
			}
		});
	}

	public void setLoadListener(ILoadListener loadListener) {
		mLoadListener = loadListener;
	}
}
