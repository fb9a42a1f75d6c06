/*
 * Adds to the base bindings a debounced click on money_des_tv that calls onMoneyDesClick, and
 * removes that listener again on unbind before the base class clears its own bindings.
 */
package cn.symetix.gallavia.room.gift;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/**
 * 群现金红包
 */
public class CashGroupRedBagItemFragment_ViewBinding extends RedBagItemFragment_ViewBinding{

	private CashGroupRedBagItemFragment target;

	public CashGroupRedBagItemFragment_ViewBinding(CashGroupRedBagItemFragment target, View source) {
		super(target, source);
		this.target = target;
		View view;
		view = Utils.findRequiredView(source, R.id.money_des_tv, "method 'onMoneyDesClick'");
		moneyDesView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onMoneyDesClick();
			}
		});
	}

	@Override
	public void unbind() {
		// A second unbind fails here, because the first one cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		moneyDesView.setOnClickListener(null);
		moneyDesView = null;

		super.unbind();
	}

    private View moneyDesView;
	
}
