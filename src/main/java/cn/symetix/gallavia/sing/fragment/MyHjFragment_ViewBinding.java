/*
 * Binds MyHjFragment's refresh layout, list, empty-state view and tip text to views found by id
 * under the root view. In unbind it sets them to null, so the fragment stops holding them.
 */
package cn.symetix.gallavia.sing.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MyHjFragment_ViewBinding implements Unbinder
{
	private MyHjFragment target;

	public MyHjFragment_ViewBinding(MyHjFragment target, View source)
	{
		this.target = target;

		// Each required lookup throws if the id is missing from the layout or the view has the
		// wrong type.
		target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'",
			SmartRefreshLayout.class);
		target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
		target.noResultView = Utils.findRequiredView(source, R.id.no_result_layout, "field 'noResultView'");
		target.noResultTip = Utils.findRequiredViewAsType(source, R.id.no_result_text_tip, "field 'noResultTip'", TextView.class);
	}

	@Override
	public void unbind()
	{
		MyHjFragment target = this.target;
		// Guards against unbinding twice: target is dropped on the first call, so any later call
		// ends up at this check.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.refresh_layout = null;
		target.rcv = null;
		target.noResultView = null;
		target.noResultTip = null;
	}
}
