/*
 * Reserves the divider's thickness after each child as an item offset, then paints a filled
 * rectangle of the divider colour into that gap. In a vertical list the line goes below each row,
 * across the parent's padded width. In a horizontal list it goes right of each column, across the
 * padded height.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A line of the given height and colour between the rows (or columns) of a RecyclerView. */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mOrientation;
	private final int mDividerHeight;

	public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
		// Only the two LinearLayoutManager orientation constants are accepted; any other value
		// fails here at construction.
		if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
			throw new IllegalArgumentException("orientation must be VERTICAL or HORIZONTAL");
		}
		mOrientation = orientation;
		mDividerHeight = dividerHeight;
		mPaint.setColor(dividerColor);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == LinearLayoutManager.VERTICAL) {
			// The gap is added after every item, the last one included, so a line is also drawn
			// after the final row.
			outRect.set(0, 0, 0, mDividerHeight);
		} else {
			outRect.set(0, 0, mDividerHeight, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == LinearLayoutManager.VERTICAL) {
				// Starts past the child's bottom margin so the line fills the reserved offset: a
				// row with bottom 500, margin 4 and a divider height of 2 gets a line from y 504
				// to 506.
				int top = child.getBottom() + lp.bottomMargin;
				c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDividerHeight, mPaint);
			} else {
				int left = child.getRight() + lp.rightMargin;
				c.drawRect(left, parent.getPaddingTop(), left + mDividerHeight, parent.getHeight() - parent.getPaddingBottom(), mPaint);
			}
		}
	}
}
