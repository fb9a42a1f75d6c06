/*
 * Binds Step1Fragment to its layout. It finds tv_tip and the two clickable views and sends both
 * clicks to onViewClick; unbind clears the field and the listeners.
 */
package cn.symetix.gallavia.login.phone_number;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class Step1Fragment_ViewBinding implements Unbinder
{
	private Step1Fragment target;

	private View view2131297692;
	private View view2131296643;

	public Step1Fragment_ViewBinding(final Step1Fragment target, View source)
	{
		this.target = target;

		View view;
		// The required lookups throw if the layout lacks the id, and the message names the field
		// or method.
		target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
		view = Utils.findRequiredView(source, R.id.iv_header_left_icon, "method 'onViewClick'");
		view2131297692 = view;
		// DebouncingOnClickListener drops a second click arriving before the main thread's next
		// pass, so a double tap on start pushes only one step.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onViewClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_start, "method 'onViewClick'");
		view2131296643 = view;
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
		Step1Fragment target = this.target;
		// A second unbind throws instead of passing silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tv_tip = null;

		view2131297692.setOnClickListener(null);
		view2131297692 = null;
		view2131296643.setOnClickListener(null);
		view2131296643 = null;
	}
}
