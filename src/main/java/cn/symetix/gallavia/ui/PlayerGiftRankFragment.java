/*
 * Web fragment for the gift rank page that turns the right header button into a "礼物盒" (gift box)
 * link, which on a debounced click opens AcquireGiftActivity with the weibo field.
 */
package cn.symetix.gallavia.ui;

import android.view.View;

import cn.symetix.gallavia.mv.NoDoubleClickListener;

import com.garretra.kshare.requestobjs.WeiBo;

public class PlayerGiftRankFragment extends SimpleWebViewFragment {

	protected WeiBo weibo;

	@Override
	public void initHeadView() {
		super.initHeadView();
		head_right.setTextColor(titleSecondColor);
		head_right.setBackground(null);
		head_right.setText("礼物盒");
		head_right.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				PlayerGiftRankFragment.this.getArguments();
				// weibo is not assigned in this class, so it passes whatever value has been set on
				// the field, possibly null.
				AcquireGiftActivity.launche(PlayerGiftRankFragment.this.getActivity(), weibo);
			}
		});
	}
}
