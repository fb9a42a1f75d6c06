/*
 * Sets up a multi-image filter from its main raw resource plus four more raw resources, including
 * the filter52 resource that HudsonFilter also uses.
 */
package cn.symetix.gallavia.filter;

import android.content.Context;

import cn.symetix.gallavia.R;

public class LomoFilter extends MultiImageResFilter {
	public LomoFilter(Context context) {
		super(context, R.raw.ac_jingdianlomo_filter, true);
		setRes();
	}

	public void setRes() {
		setRawRes(new int[] { R.raw.filter54, R.raw.filter65, R.raw.filter11,
				R.raw.filter52 });
	}
	
}
