/*
 * Adds one scroll listener in its constructor that checks the last visible row after each downward
 * scroll. That check works only with a LinearLayoutManager or one of its subclasses.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that tells its ILoadListener when it is scrolled down to its last row, so that
 * the screen can load the next page.
 */
public class BaseRecyclerView extends RecyclerView {

    public interface ILoadListener {
        void onLoadMore();
    }

    private ILoadListener loadListener;

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and zero scroll deltas are ignored, as are other layout managers
                // and a missing listener.
                if (dy <= 0 || loadListener == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
                // This fires on every downward scroll step while the last row is visible and has
                // no guard of its own, so the listener must ignore calls made while a page is
                // already loading. An empty list never fires.
                if (lm.getItemCount() > 0 && lm.findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
                    loadListener.onLoadMore();
                }
            }
        });
    }

    public void setLoadListener(ILoadListener loadListener) {
        this.loadListener = loadListener;
    }
}
