/*
 * Sets up a multi-image filter through the parent's three-argument constructor and registers one
 * raw resource through setRawRes.
 */
package cn.symetix.gallavia.filter;

import android.content.Context;

import cn.symetix.gallavia.R;

public class QingLiangFilter extends MultiImageResFilter {

	public QingLiangFilter(Context context) {
		super(context, -1, R.raw.ac_ziran_filter);
		setRes();
	}

	public void setRes() {
		int[] raws = { R.raw.filter20 };
		setRawRes(raws);
	}
}
