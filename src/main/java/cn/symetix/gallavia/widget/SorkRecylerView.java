/*
 * Keeps a pull-to-refresh parent from reacting while a sort drag is in progress. Whenever the
 * adapter reports a non-zero action state, down and move events switch off the parent's
 * over-scroll drag, load-more and refresh, and up or cancel switch them back on. Every event is
 * then dispatched normally. The view must sit directly in a SmartRefreshLayout and use a
 * SongListSongsForSelectSortAdapter, since both are cast without checks.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.symetix.gallavia.songlist.adapter.SongListSongsForSelectSortAdapter;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SorkRecylerView extends RecyclerView {
    private String TAG = SorkRecylerView.class.getSimpleName();
    public SorkRecylerView(Context context) {
        super(context);
    }

    public SorkRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SorkRecylerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A null adapter skips the parent toggling; an adapter of another type makes the cast
        // throw ClassCastException.
        SongListSongsForSelectSortAdapter adapter = (SongListSongsForSelectSortAdapter)this.getAdapter();
        // 非空闲状态下，拖动期间禁用父布局的刷新与加载
        if (null != adapter && adapter.getmActionState() != 0) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    ((SmartRefreshLayout)getParent()).setEnableOverScrollDrag(false);
                    ((SmartRefreshLayout)getParent()).setEnableLoadMore(false);
                    ((SmartRefreshLayout)getParent()).setEnableRefresh(false);
                    break;
                }

                // The parent is re-enabled only if the adapter state is still non-zero when the
                // finger lifts or the gesture is cancelled. An UP or CANCEL that arrives after the
                // state returns to 0 leaves the parent disabled.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:{
                    ((SmartRefreshLayout)getParent()).setEnableOverScrollDrag(true);
                    ((SmartRefreshLayout)getParent()).setEnableLoadMore(true);
                    ((SmartRefreshLayout)getParent()).setEnableRefresh(true);
                    break;
                }

                // Disabling again on each move also covers a drag whose state became non-zero
                // after the down event had passed.
                case MotionEvent.ACTION_MOVE: {
                    ((SmartRefreshLayout)getParent()).setEnableOverScrollDrag(false);
                    ((SmartRefreshLayout)getParent()).setEnableLoadMore(false);
                    ((SmartRefreshLayout)getParent()).setEnableRefresh(false);
                    break;
                }

            }
        }

        // Only the parent's settings change here, never the event itself, so scrolling and item
        // dragging still receive every event.
        return super.dispatchTouchEvent(event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
