/*
 * Fades the home page's title layout while the refresh header is pulled or released, using alpha =
 * 1 - fraction clamped at 0. A fraction of 0.3 gives 0.7, and an overdrag of 1.5 gives 0. The home
 * fragment is read once, at construction, from the hosting MainHostActivity.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.content.Context;
import android.util.AttributeSet;

import cn.gallavia.blackbeauty.main.ui.HomeFragment;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.sing.customer.AcRefreshHeader;

public class JX2RefreshHeader extends AcRefreshHeader {

	// 首页的view
	HomeFragment home_fag;

	public JX2RefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public JX2RefreshHeader(Context context) {
		super(context);
		init();
	}

	/**
	 * If the context is not a MainHostActivity, or home_frag is still null at this point, home_fag
	 * stays null and no fading happens.
	 */
	private void init() {
		Context ctx = getContext();
		if (ctx != null && ctx instanceof MainHostActivity) {
			home_fag = ((MainHostActivity) ctx).home_frag;
		}
	}

	@Override
	public void onPulling(float fraction, int minOffset, int headerHeight, int maxDragHeight) {
		super.onPulling(fraction, minOffset, headerHeight, maxDragHeight);

		if (home_fag != null && home_fag.title_layout_rel != null) {
			float alpha = 1.0f - fraction;
			// A fraction above 1 would make alpha negative.
			if (alpha < 0.0f) {
				alpha = 0.0f;
			}
			home_fag.title_layout_rel.setAlpha(alpha);
		}
	}

	@Override
	public void onReleasing(float fraction, int minOffset, int headerHeight, int maxDragHeight) {
		super.onReleasing(fraction, minOffset, headerHeight, maxDragHeight);

		if (home_fag != null && home_fag.title_layout_rel != null) {
			float alpha = 1.0f - fraction;
			if (alpha < 0.0f) {
				alpha = 0.0f;
			}
			home_fag.title_layout_rel.setAlpha(alpha);
		}
	}
}
