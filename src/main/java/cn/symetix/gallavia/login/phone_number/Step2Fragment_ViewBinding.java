/*
 * Binds Step2Fragment. The code boxes come from R.id.vcv_input, the two text views and
 * tv_reacquire are required, and tv_reacquire and the optional header icon send their clicks to
 * onViewClick. unbind reverses all of it and throws if run twice.
 */
package cn.symetix.gallavia.login.phone_number;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.login.view.VerificationCodeView;
import cn.symetix.gallavia.R;

public class Step2Fragment_ViewBinding implements Unbinder
{
	private Step2Fragment target;

	private View view2131300607;
	private View view2131297692;

	public Step2Fragment_ViewBinding(final Step2Fragment target, View source)
	{
		this.target = target;

		View view;
		// The field verifiCodeView holds the view with id vcv_input, which is why Step2Fragment
		// hides the separate R.id.verifiCodeView and shows this one.
		target.verifiCodeView = Utils.findRequiredViewAsType(source, R.id.vcv_input, "field 'verifiCodeView'", VerificationCodeView.class);
		target.tv_verification_by = Utils.findRequiredViewAsType(source, R.id.tv_verification_by, "field 'tv_verification_by'", TextView.class);
		target.tv_count_down_time = Utils.findRequiredViewAsType(source, R.id.tv_count_down_time, "field 'tv_count_down_time'", TextView.class);
		view = Utils.findRequiredView(source, R.id.tv_reacquire, "field 'tv_reacquire'");
		target.tv_reacquire = Utils.castView(view, R.id.tv_reacquire, "field 'tv_reacquire'", TextView.class);
		view2131300607 = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onViewClick(p0);
			}
		});
		// The header icon is looked up without the required check, so a layout lacking it still
		// binds and simply gets no listener.
		view = source.findViewById(R.id.iv_header_left_icon);
		if (view != null) {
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
	}

	@Override
	public void unbind()
	{
		Step2Fragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.verifiCodeView = null;
		target.tv_verification_by = null;
		target.tv_count_down_time = null;
		target.tv_reacquire = null;

		view2131300607.setOnClickListener(null);
		view2131300607 = null;
		// This is guarded because the icon may never have been found.
		if (view2131297692 != null) {
			view2131297692.setOnClickListener(null);
			view2131297692 = null;
		}
	}
}
