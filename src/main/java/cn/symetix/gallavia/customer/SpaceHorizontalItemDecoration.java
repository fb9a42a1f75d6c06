/*
 * Sets horizontal gaps between RecyclerView items. The first item gets bothends on its left, the
 * last gets it on its right, and every other side gets center, so neighbours end up two centers
 * apart.
 */
package cn.symetix.gallavia.customer;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceHorizontalItemDecoration extends RecyclerView.ItemDecoration {

	private float bothends;
	private float center;

	public SpaceHorizontalItemDecoration(float bothends, float center) {
		this.bothends = bothends;
		this.center = center;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		// With a single item this first branch wins, so its right gap is center, not bothends.
		if (parent.getChildPosition(view) == 0) {// 第一个时
			outRect.left = (int) bothends;
			outRect.right = (int) center;

		} else if (parent.getChildPosition(view) == parent.getAdapter()
				.getItemCount() - 1) {// 最后一个时
			outRect.left = (int) center;
			outRect.right = (int) bothends;
		} else {
			outRect.left = (int) center;
			outRect.right = (int) center;
		}
	}

}
