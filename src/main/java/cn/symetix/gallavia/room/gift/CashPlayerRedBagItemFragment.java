/*
 * Cash variant of the player red-bag item: texts and backgrounds switch to the cash resources,
 * amounts show as the stored value divided by 100, and a tap on the money description opens the
 * withdrawal rules.
 */
package cn.symetix.gallavia.room.gift;

import android.view.View;
import android.view.animation.AnimationUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.model.RedBag;

public class CashPlayerRedBagItemFragment extends PlayerRedBagItemFragment {
	
	/**
	 * Sets the inherited redBag field directly instead of passing the bag through arguments.
	 */
	public static CashPlayerRedBagItemFragment newInstance(RedBag rb) {
		CashPlayerRedBagItemFragment fragment = new CashPlayerRedBagItemFragment();
		fragment.redBag = rb;
		return fragment;
	}
	
	@Override
	protected CharSequence getMoneyDes() {
		return getString(R.string.red_bag_money_des);
	}

	@Override
	public String onReadyTextTip() {
		return getString(R.string.red_bag_open_cash);
	}

	@Override
	protected String getRedValue() {
		return String.valueOf(redBag.getMoney() / 100f);
	}
	
	@Override
	protected String getGrabRedValue(long money) {
		// Uses the same conversion as getRedValue: a grabbed amount of 250 shows as "2.5".
		return String.valueOf(money / 100f);
	}

	public void onMoneyDesClick() {
		if (redBag == null) {
			return;
		}
		// Non-cash bags leave the view unchanged; for a cash bag the bottom bar slides out and
		// only the rule text with the cash tip stays visible.
		if (redBag.isCashRedBag()) {
			twoBottomLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out));
			twoBottomLayout.setVisibility(View.GONE);
			haveRedBagLayout.setVisibility(View.GONE);
			noRedBagLayout.setVisibility(View.GONE);
			userListLayout.setVisibility(View.VISIBLE);
			userListView.setVisibility(View.GONE);
			emptyUserList.setVisibility(View.GONE);
			
			ruleScrollVw.setVisibility(View.VISIBLE);
			announcementTv.setText("如何提现");
			rule_tv.setText(redBag.getCash_tip());
		}
	}
	
	@Override
	protected int getRedBagBack() {
		return R.drawable.crash_red_bag_bg;
	}

	@Override
	protected int getResultBottomBack() {
		return R.drawable.crash_red_bag_bottom_bg;
	}

	@Override
	protected int getThreeLayoutBack() {
		return R.drawable.crash_red_bag_result_bg;
	}
	
}
