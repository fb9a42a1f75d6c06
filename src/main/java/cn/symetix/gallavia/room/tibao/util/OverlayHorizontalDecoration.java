package cn.symetix.gallavia.room.tibao.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of a horizontal row of avatars: every item after the first is moved by offset pixels
 * (negative: overlapping its neighbour). Mode 2 is a row that fills from the left (the offset
 * goes on each item's left side), mode 1 a reversed row that fills from the right (on its right
 * side).
 */
public class OverlayHorizontalDecoration extends RecyclerView.ItemDecoration {
    public static final int FROM_RIGHT = 1;
    public static final int FROM_LEFT = 2;

    private final int offset;
    private final int mode;

    public OverlayHorizontalDecoration(int offset, int mode) {
        this.offset = offset;
        this.mode = mode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) <= 0) {
            return;
        }
        if (mode == FROM_RIGHT) {
            outRect.right = offset;
        } else {
            outRect.left = offset;
        }
    }
}
