/*
 * Sets vertical gaps of half of center above and below each RecyclerView item, but none above the
 * first or below the last, so neighbours are one full center apart.
 */
package cn.symetix.gallavia.customer;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceVerticalItemDecoration extends RecyclerView.ItemDecoration {

	private float center;

	public SpaceVerticalItemDecoration(float center) {
		this.center = center;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		if (parent.getChildPosition(view) == 0) {// 第一个时
			outRect.top = (int) 0;
			// The cast applies to center before the division, so odd values round down; center 9
			// gives 4 on each side.
			outRect.bottom = (int) center / 2;
		} else if (parent.getChildPosition(view) == parent.getAdapter()
				.getItemCount() - 1) {// 最后一个时
			outRect.top = (int) center / 2;
			outRect.bottom = (int) 0;
		} else {
			outRect.top = (int) center / 2;
			outRect.bottom = (int) center / 2;
		}
	}

}
