/*
 * Sets each item's offsets so a list or grid gets even gaps. It reads the span count and
 * orientation from the layout manager and maps the two spacings onto the axes across and along the
 * scroll direction. It then splits the across spacing among the columns so that each column takes
 * the same total offset and keeps the same width.
 */
package cn.symetix.gallavia.danmaku;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even spacing between the items of a list or grid: hSpacing between columns, vSpacing between
 * rows. With includeEdge the outer edges get the same spacing too.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;
    private final boolean mIncludeEdge;

    public SpacingDecoration(int hSpacing, int vSpacing, boolean includeEdge) {
        mHorizontalSpacing = hSpacing;
        mVerticalSpacing = vSpacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Any other layout manager is treated as one vertical span.
        int spanCount = 1;
        boolean vertical = true;
        if (lm instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) lm).getSpanCount();
            vertical = ((GridLayoutManager) lm).getOrientation() == GridLayoutManager.VERTICAL;
        } else if (lm instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
            vertical = ((StaggeredGridLayoutManager) lm).getOrientation() == StaggeredGridLayoutManager.VERTICAL;
        } else if (lm instanceof LinearLayoutManager) {
            vertical = ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL;
        }
        // Along the scroll direction items are rows; across it they are columns of the span.
        int column = position % spanCount;
        int across = vertical ? mHorizontalSpacing : mVerticalSpacing;
        int along = vertical ? mVerticalSpacing : mHorizontalSpacing;
        int start;
        int end;
        int before = 0;
        int after = 0;
        if (mIncludeEdge) {
            // With includeEdge, 12 across and 3 spans, column 0 gets start 12 and end 4, column 1
            // gets 8 and 8, and column 2 gets 4 and 12, so the outer edges and both inner gaps all
            // come to 12.
            start = across - column * across / spanCount;
            end = (column + 1) * across / spanCount;
            // Only the first row gets the leading gap, and every row gets a trailing one, so two
            // rows are always one along-gap apart.
            if (position < spanCount) {
                before = along;
            }
            after = along;
        } else {
            // Without edges, 12 across and 3 spans give column 0 start 0 and end 8, column 1 start
            // 4 and end 4, and column 2 start 8 and end 0. The inner gaps are 12 and the outer
            // edges are 0.
            start = column * across / spanCount;
            end = across - (column + 1) * across / spanCount;
            // Every row but the first gets the along-gap before it.
            if (position >= spanCount) {
                before = along;
            }
        }
        // For a horizontal manager the axes swap: across goes to top and bottom, and along goes to
        // left and right.
        if (vertical) {
            outRect.set(start, before, end, after);
        } else {
            outRect.set(before, start, after, end);
        }
    }
}
