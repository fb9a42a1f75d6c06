// Stand-in for SmartRefreshLayout 1.1 (not served on Maven Central): only what the app calls.
package com.scwang.smartrefresh.layout.impl;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;

/**
 * Default boundaries, decided on the views under the finger (the content and each view it holds there): refresh when
 * none of them can scroll up, load more when none can scroll down.
 */
public class ScrollBoundaryDeciderAdapter implements ScrollBoundaryDecider {
    /** Where the finger is, in the refresh layout's coordinates; null decides on the content alone. */
    public PointF mTouch;

    @Override
    public boolean canRefresh(View content) {
        return atEdge(content, -1);
    }

    @Override
    public boolean canLoadMore(View content) {
        return atEdge(content, 1);
    }

    private boolean atEdge(View content, int direction) {
        return mTouch == null ? !content.canScrollVertically(direction) : atEdge(content, mTouch.x, mTouch.y, direction);
    }

    /** Whether no shown view under (x, y) (in view's parent's coordinates), view included, can scroll that way. */
    private static boolean atEdge(View view, float x, float y, int direction) {
        if (view.canScrollVertically(direction)) {
            return false;
        }
        if (view instanceof ViewGroup) {
            float inX = x - view.getLeft() - view.getTranslationX() + view.getScrollX();
            float inY = y - view.getTop() - view.getTranslationY() + view.getScrollY();
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float left = child.getLeft() + child.getTranslationX(), top = child.getTop() + child.getTranslationY();
                if (child.getVisibility() == View.VISIBLE && inX >= left && inX < left + child.getWidth()
                        && inY >= top && inY < top + child.getHeight()) {
                    return atEdge(child, inX, inY, direction);
                }
            }
        }
        return true;
    }
}
