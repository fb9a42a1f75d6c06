/*
 * ListView that draws a copy of the current section's header over its top rows. It registers
 * itself as its own scroll listener and keeps a caller's listener in userScrollListener,
 * forwarding every event to it. On each scroll it finds the section of the first visible adapter
 * row, builds and lays out that section's header when the section changes, and computes
 * pinnedOffset so the next section's header pushes it up. dispatchDraw then draws it after the
 * children.
 */
package cn.symetix.gallavia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of a {@link SectionedBaseAdapter} whose current section's header stays pinned at the top while its
 * items scroll under it; the next header pushes it up.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * setOnScrollListener is overridden to store the caller's listener here, so it never replaces
     * this view's own.
     */
    private OnScrollListener userScrollListener;
    private View pinned;
    /**
     * -1 means no header is pinned.
     */
    private int pinnedSection = -1;
    /**
     * Zero or negative vertical shift of the pinned header.
     */
    private int pinnedOffset;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly, since the override below only stores the listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    private SectionedBaseAdapter sectioned() {
        ListAdapter a = getAdapter();
        // Adding list header or footer views wraps the adapter, so the sectioned one is unwrapped
        // first.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) a : null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        SectionedBaseAdapter adapter = sectioned();
        // Converts the list position to an adapter position by skipping list header views.
        int first = firstVisibleItem - getHeaderViewsCount();
        if (adapter == null || first < 0 || first >= adapter.getCount() || visibleItemCount == 0) {
            pinned = null;
            pinnedSection = -1;
            invalidate();
            return;
        }
        int section = adapter.getSectionForPosition(first);
        // A negative section means the position is past the last section.
        if (section < 0) {
            pinned = null;
            invalidate();
            return;
        }
        if (section != pinnedSection || pinned == null) {
            pinned = adapter.getSectionHeaderView(section, section == pinnedSection ? pinned : null, this);
            pinnedSection = section;
            // Exactly the content width, with height unconstrained so the header takes its natural
            // height.
            int w = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            pinned.measure(w, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Laid out at the origin; dispatchDraw moves it into place with a translate.
            pinned.layout(0, 0, pinned.getMeasuredWidth(), pinned.getMeasuredHeight());
        }
        pinnedOffset = 0;
        // the header of the next section pushes the pinned one up
        for (int i = 1; i < visibleItemCount; i++) {
            int pos = first + i;
            if (pos < adapter.getCount() && adapter.isSectionHeader(pos)) {
                View next = getChildAt(i);
                // With a pinned header 40 px tall and the next header's top at 25, the offset is
                // -15, so the pinned header's bottom meets the next header.
                if (next != null && next.getTop() < pinned.getMeasuredHeight()) {
                    pinnedOffset = next.getTop() - pinned.getMeasuredHeight();
                }
                // Only the first header below the top row is considered.
                break;
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) userScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinned == null) return;
        int save = canvas.save();
        // Shifted by the left padding and pinnedOffset only; the top padding is not applied.
        canvas.translate(getPaddingLeft(), pinnedOffset);
        // Clipped to the header's own height, so pushed-up parts and overflow are not drawn.
        canvas.clipRect(0, 0, pinned.getWidth(), pinned.getMeasuredHeight());
        pinned.draw(canvas);
        canvas.restoreToCount(save);
    }
}
