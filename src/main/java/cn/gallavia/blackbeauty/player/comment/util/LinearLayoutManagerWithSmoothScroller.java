/*
 * Makes smooth scrolling of a vertical list end with the target row at the top:
 * smoothScrollToPosition hands each request to a fresh TopSnappedSmoothScroller, which takes the
 * manager's scroll direction and snaps to start.
 */
package cn.gallavia.blackbeauty.player.comment.util;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager of the comment lists whose smoothScrollToPosition brings the target
 * row to the top of the list (used to locate a given comment).
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {
        TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The direction toward the target comes from the enclosing manager, so the scroller
            // knows whether to move up or down.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // SNAP_TO_START lines the row's top up with the list's top, rather than stopping as
            // soon as the row is just visible.
            return SNAP_TO_START;
        }
    }
}
