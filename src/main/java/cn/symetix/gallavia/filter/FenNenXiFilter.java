/*
 * Sets up a multi-image filter from its main raw resource and five more raw resource IDs, passed
 * to setRawRes in a fixed order.
 */
package cn.symetix.gallavia.filter;

import android.content.Context;

import cn.symetix.gallavia.R;

public class FenNenXiFilter extends MultiImageResFilter {

	public FenNenXiFilter(Context paramContext) {
		super(paramContext, R.raw.ac_fennenxi_filter, true);
		setRes();
	}

	public void setRes() {
		int [] raws = new int[] {R.raw.filter94, R.raw.filter19, R.raw.filter15,
				R.raw.filter14, R.raw.filter6 };
		setRawRes(raws);
	}
}
