/*
 * Sets up a multi-image filter through the parent's three-argument constructor, then registers
 * five raw resource IDs in a fixed order through setRawRes.
 */
package cn.symetix.gallavia.filter;

import android.content.Context;

import cn.symetix.gallavia.R;

public class ZaoNiaoFilter extends MultiImageResFilter {

	public ZaoNiaoFilter(Context context) {
		super(context, -1, R.raw.ac_early_bird_filter);
		setRes();
	}

	public void setRes() {
		int[] raws = { R.raw.filter4, R.raw.filter3, R.raw.filter28,
				R.raw.filter2, R.raw.filter1 };
		setRawRes(raws);
	}
}
