/*
 * Cash flavour of the group red-bag item: it supplies the cash texts and the cash backgrounds,
 * shows money amounts divided by 100, and adds a handler that swaps the result panels for the
 * withdrawal rules.
 */
package cn.symetix.gallavia.room.gift;

import android.view.View;
import android.view.animation.AnimationUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.model.RedBag;

public class CashGroupRedBagItemFragment extends GroupRedBagItemFragment {

	
	
	/**
	 * The bag goes straight into the inherited redBag field; no arguments bundle is set.
	 */
	public static CashGroupRedBagItemFragment newInstance(RedBag rb) {
		CashGroupRedBagItemFragment fragment = new CashGroupRedBagItemFragment();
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
		// Stored money is divided by 100 as a float: 1234 gives "12.34" and 500 gives "5.0".
		return String.valueOf(redBag.getMoney() / 100f);
	}

	@Override
	protected String getGrabRedValue(long money) {
		return String.valueOf(money / 100f);
	}

	public void onMoneyDesClick() {
		if (redBag == null) {
			return;
		}
		if (redBag.isCashRedBag()) {
			twoBottomLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out));
			twoBottomLayout.setVisibility(View.GONE);
			haveRedBagLayout.setVisibility(View.GONE);
			noRedBagLayout.setVisibility(View.GONE);
			userListLayout.setVisibility(View.VISIBLE);
			// Inside the user list area, both the list and its empty view are hidden, which leaves
			// only the rule scroll with the bag's cash tip.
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
