/*
 * Cash version of the single red-bag item fragment. It overrides the description and ready texts,
 * the three backgrounds and the amount formatting, which divides the stored value by 100. It shows
 * the withdrawal rules when the money description is tapped.
 */
package cn.symetix.gallavia.room.gift;

import android.view.View;
import android.view.animation.AnimationUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.model.RedBag;

public class CashRedBagItemFragment extends RedBagItemFragment {

	/**
	 * Declared to return the base type, so callers must cast to reach onMoneyDesClick; the bag is
	 * set on the field, not in arguments.
	 */
	public static RedBagItemFragment newInstance(RedBag rb) {
		CashRedBagItemFragment fragment = new CashRedBagItemFragment();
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
		// For example, a getMoney() of 99 yields "0.99".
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
		// Only cash bags react; a bag of any other kind leaves all panels as they were.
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
