/*
 * Sets up a multi-image filter from its main raw resource plus three more raw resources,
 * registered by setRes in array order.
 */
package cn.symetix.gallavia.filter;

import android.content.Context;

import cn.symetix.gallavia.R;

public class HudsonFilter extends MultiImageResFilter {
	
	public HudsonFilter(Context context) {
		super(context, R.raw.ac_hudson_filter, true);
		setRes();
	}

	public void setRes() {
		int [] raws = new int[] {R.raw.filter90, R.raw.filter52, R.raw.filter9 };
		setRawRes(raws);
	}
}
