/*
 * Subclass of LyricTextView whose overrides only pass through to the parent, so it draws and
 * highlights the same way.
 */
package com.garretra.kshare.widget;

import android.content.Context;

public class LyricTextView2 extends LyricTextView {

	public LyricTextView2(Context context) {
		super(context);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);

	}

}
