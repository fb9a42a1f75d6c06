/*
 * Extends the red-bag item bindings with one debounced click, money_des_tv to onMoneyDesClick, and
 * undoes it in unbind.
 */
package cn.symetix.gallavia.room.gift;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class CashPlayerRedBagItemFragment_ViewBinding extends RedBagItemFragment_ViewBinding{

	private CashPlayerRedBagItemFragment target;

	public CashPlayerRedBagItemFragment_ViewBinding(CashPlayerRedBagItemFragment target, View source) {
		super(target, source);
		this.target = target;
		View view;
		// The bound layout must contain money_des_tv, or construction throws.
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
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		// The listener is removed before super.unbind runs, and target is nulled first so that a
		// repeated call throws.
		moneyDesView.setOnClickListener(null);
		moneyDesView = null;

		super.unbind();
	}

    private View moneyDesView;
	
}
