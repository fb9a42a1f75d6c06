/*
 * Binds Step3Fragment. It finds the three text fields and btn_next, all required, and sends clicks
 * on btn_next and the header icon to onViewClick; unbind clears the fields and listeners and
 * throws if run twice.
 */
package cn.symetix.gallavia.login.phone_number;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class Step3Fragment_ViewBinding implements Unbinder
{
	private Step3Fragment target;

	private View view2131296603;
	private View view2131297692;

	public Step3Fragment_ViewBinding(final Step3Fragment target, View source)
	{
		this.target = target;

		View view;
		target.tv_tip1 = Utils.findRequiredViewAsType(source, R.id.tv_tip1, "field 'tv_tip1'", TextView.class);
		target.tv_tip2 = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'tv_tip2'", TextView.class);
		target.tv_login_from_password = Utils.findRequiredViewAsType(source, R.id.tv_login_from_password, "field 'tv_login_from_password'", TextView.class);
		// btn_next is both a field and a click source, so the same view is cast into the field and
		// also kept for unbind.
		view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onViewClick'");
		target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", TextView.class);
		view2131296603 = view;
		// The debouncing listener ignores a repeat click that arrives before the main thread's
		// next pass.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onViewClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.iv_header_left_icon, "method 'onViewClick'");
		view2131297692 = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onViewClick(p0);
			}
		});
	}

	@Override
	public void unbind()
	{
		Step3Fragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tv_tip1 = null;
		target.tv_tip2 = null;
		target.tv_login_from_password = null;
		target.btn_next = null;

		// Listeners are removed before the references are dropped, so the views stop calling into
		// the fragment.
		view2131296603.setOnClickListener(null);
		view2131296603 = null;
		view2131297692.setOnClickListener(null);
		view2131297692 = null;
	}
}
