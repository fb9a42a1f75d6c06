/*
 * Sets up a multi-image filter from its main raw resource and three more raw resource IDs, which
 * setRes registers in array order.
 */
package cn.symetix.gallavia.filter;

import android.content.Context;

import cn.symetix.gallavia.R;

public class LiangHongFilter extends MultiImageResFilter {

	public LiangHongFilter(Context context) {
		super(context, R.raw.ac_liang_hong_filter, true);
		setRes();
	}

	public void setRes() {
		int [] raws = new int[] {R.raw.filter95, R.raw.filter18, R.raw.filter13 };
		setRawRes(raws);
	}
}
