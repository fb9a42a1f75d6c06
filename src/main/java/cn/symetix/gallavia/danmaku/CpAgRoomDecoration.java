/*
 * Spaces the items of a grid RecyclerView but leaves the first two adapter positions untouched.
 * Each item's share of the horizontal spacing is split between its left and right by its column,
 * so columns share the gaps evenly. Items at or past the span count also get the vertical spacing
 * on top.
 */
package cn.symetix.gallavia.danmaku;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CpAgRoomDecoration extends RecyclerView.ItemDecoration {
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    public CpAgRoomDecoration(int hSpacing, int vSpacing) {
        mHorizontalSpacing = hSpacing;
        mVerticalSpacing = vSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position =parent.getChildAdapterPosition(view);
        // Positions 0 and 1 keep zero offsets, and so does -1, the position of a view with no
        // adapter position.
        if (position <= 1) {
            return;
        }
        // The layout manager must be a GridLayoutManager, or this cast throws.
        int column = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // The index is shifted by two before the column is taken; with 3 spans and spacing 30,
        // position 2 gives total 4 and left 1, so both outRect.left and outRect.right are 10.
        int total = position + 2;
        int left = total % column;
        outRect.left = mHorizontalSpacing * left / column;
        outRect.right = mHorizontalSpacing * (column - 1 - left) / column;
        if (position >= column) {
            outRect.top = mVerticalSpacing;
        }
    }
}
