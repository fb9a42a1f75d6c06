/*
 * Sets up a multi-image filter through the parent's three-argument constructor, then registers one
 * raw resource through setRawRes.
 */
package cn.symetix.gallavia.filter;

import android.content.Context;

import cn.symetix.gallavia.R;

public class GeTeFilter extends MultiImageResFilter {

	public GeTeFilter(Context context) {
		super(context, -1, R.raw.ac_getefeng_filter);
		setRes();
	}

	public void setRes() {
		int [] raws = new int[] { R.raw.filter8 };
		setRawRes(raws);
	}
}
