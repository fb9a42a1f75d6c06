/*
 * Binds money_des_tv to onMoneyDesClick through a debounced listener on top of the inherited
 * bindings, and clears that listener on unbind.
 */
package cn.symetix.gallavia.room.gift;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class CashRedBagItemFragment_ViewBinding extends RedBagItemFragment_ViewBinding{

	private CashRedBagItemFragment target;

	public CashRedBagItemFragment_ViewBinding(CashRedBagItemFragment target, View source) {
		super(target, source);
		this.target = target;
		View view;
		view = Utils.findRequiredView(source, R.id.money_des_tv, "method 'onMoneyDesClick'");
		// Kept so that unbind can detach the listener later.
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
		// Throws if unbind runs twice; super.unbind clears the base bindings last.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		moneyDesView.setOnClickListener(null);
		moneyDesView = null;

		super.unbind();
	}

    private View moneyDesView;
	
}
