// Stand-in for XRefreshView 3.6 (com.andview, not served on Maven Central): only what the app calls.
package com.andview.refreshview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

/**
 * Holds a header view above one content view. Pulling the content down at its top refreshes;
 * scrolling it to its bottom loads more while pull-load is on. The header and the adapter's
 * load-more view, when they implement the callbacks, are told of each state.
 */
public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh();

        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }

        @Override
        public void onRelease(float direction) {
        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY) {
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private View mHeaderView;
    private XRefreshViewListener mListener;
    private boolean mPullLoadEnable;
    private boolean mMoveForHorizontal;
    private int mPinnedTime;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    private final ViewTreeObserver.OnScrollChangedListener mScrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View content = getContent();
            if (mPullLoadEnable && content != null && content.canScrollVertically(-1)
                    && !content.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
    }

    public void setPinnedTime(int pinnedTime) {
        mPinnedTime = pinnedTime;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    /** With this on, a drag that is more sideways than down is left to the content. */
    public void setMoveForHorizontal(boolean isForHorizontalMove) {
        mMoveForHorizontal = isForHorizontalMove;
    }

    public void setCustomHeaderView(View headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        if (headerView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) headerView.getParent()).removeView(headerView);
        }
        mHeaderView = headerView;
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerView.setVisibility(GONE);
        if (headerView instanceof IHeaderCallBack) {
            ((IHeaderCallBack) headerView).onStateNormal();
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        mListener = listener;
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeaderView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private IFooterCallBack getFooter() {
        View content = getContent();
        if (content instanceof RecyclerView && ((RecyclerView) content).getAdapter() instanceof BaseRecyclerAdapter) {
            View footer = ((BaseRecyclerAdapter<?>) ((RecyclerView) content).getAdapter()).getCustomLoadMoreView();
            if (footer instanceof IFooterCallBack) {
                return (IFooterCallBack) footer;
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollWatcher);
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                float dx = Math.abs(ev.getX() - mDownX);
                boolean sideways = mMoveForHorizontal && dx > dy;
                if (dy > mTouchSlop && !sideways && !content.canScrollVertically(-1)) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (!mDragging || content == null) {
            return super.onTouchEvent(ev);
        }
        float dy = Math.max(0, (ev.getY() - mDownY) / 2);
        IHeaderCallBack header = mHeaderView instanceof IHeaderCallBack ? (IHeaderCallBack) mHeaderView : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // In this stub only the content moves while the header stays GONE until a refresh
                // starts, whereas the library pulls the header itself into view as the finger
                // moves.
                content.setTranslationY(dy);
                if (header != null) {
                    // The third argument, the change since the last move, is always 0 in this
                    // stub; the library passes the actual move delta.
                    header.onHeaderMove(Math.min(1.0, dy / mTriggerDistance), (int) dy, 0);
                    if (dy >= mTriggerDistance) {
                        header.onStateReady();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                mDragging = false;
                if (mListener != null) {
                    mListener.onRelease(dy);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= mTriggerDistance) {
                    doRefresh(true);
                } else if (header != null) {
                    header.onStateNormal();
                }
                return true;
            default:
                return true;
        }
    }

    /** Shows the header and asks the listener for a refresh, as a pull would. */
    public void startRefresh() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                doRefresh(false);
            }
        });
    }

    private void doRefresh(boolean isPullDown) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        if (mHeaderView != null) {
            mHeaderView.setVisibility(VISIBLE);
            if (mHeaderView instanceof IHeaderCallBack) {
                ((IHeaderCallBack) mHeaderView).show();
                ((IHeaderCallBack) mHeaderView).onStateRefreshing();
            }
        }
        if (mListener != null) {
            mListener.onRefresh();
            mListener.onRefresh(isPullDown);
        }
    }

    /** Ends the refresh; the header stays for the pinned time, then hides. */
    public void stopRefresh() {
        if (!mRefreshing) {
            return;
        }
        if (mHeaderView instanceof IHeaderCallBack) {
            ((IHeaderCallBack) mHeaderView).onStateFinish(true);
            ((IHeaderCallBack) mHeaderView).setRefreshTime(System.currentTimeMillis());
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshing = false;
                if (mHeaderView != null) {
                    mHeaderView.setVisibility(GONE);
                    if (mHeaderView instanceof IHeaderCallBack) {
                        ((IHeaderCallBack) mHeaderView).onStateNormal();
                    }
                }
            }
        }, mPinnedTime);
    }

    private void startLoadMore() {
        if (mLoading || mRefreshing) {
            return;
        }
        mLoading = true;
        IFooterCallBack footer = getFooter();
        if (footer != null) {
            footer.show(true);
            footer.onStateRefreshing();
        }
        if (mListener != null) {
            mListener.onLoadMore(false);
        }
    }

    public void stopLoadMore() {
        mLoading = false;
        IFooterCallBack footer = getFooter();
        if (footer != null) {
            footer.onStateFinish(true);
        }
    }
}
