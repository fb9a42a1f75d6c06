package cn.symetix.gallavia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView over a sectioned adapter whose top section's header stays pinned at the top of the
 * list while its items scroll under it; the next header pushes it up.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);
    }

    private OnScrollListener mOnScrollListener;
    private PinnedSectionedHeaderAdapter mAdapter;
    private View mCurrentHeader;
    private int mCurrentSection = -1;
    private float mHeaderOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
        mCurrentHeader = null;
        mCurrentSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        updateHeader(firstVisibleItem - getHeaderViewsCount(), visibleItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void updateHeader(int first, int visibleItemCount) {
        ListAdapter listAdapter = getAdapter();
        int count = mAdapter == null || listAdapter == null ? 0
                : listAdapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (mAdapter == null || first < 0 || first >= count || visibleItemCount == 0) {
            mCurrentHeader = null;
            mHeaderOffset = 0;
            invalidate();
            return;
        }
        int section = mAdapter.getSectionForPosition(first);
        if (section != mCurrentSection || mCurrentHeader == null) {
            mCurrentHeader = mAdapter.getSectionHeaderView(section, mCurrentSection == -1 ? null : mCurrentHeader, this);
            mCurrentSection = section;
            measureHeader(mCurrentHeader);
        }
        mHeaderOffset = 0;
        // the next section's header, once it reaches the pinned one, pushes it up
        for (int i = 1; i < visibleItemCount && first + i < count; i++) {
            if (mAdapter.isSectionHeader(first + i)) {
                View next = getChildAt(i);
                if (next != null && mCurrentHeader != null && next.getTop() < mCurrentHeader.getMeasuredHeight()) {
                    mHeaderOffset = next.getTop() - mCurrentHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    private void measureHeader(View header) {
        if (header == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mCurrentHeader == null) {
            return;
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), mHeaderOffset);
        canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
        mCurrentHeader.draw(canvas);
        canvas.restoreToCount(save);
    }
}
