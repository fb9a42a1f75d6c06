/*
 * Links RecentlyLookHeJiFragment's four view fields to views found by id under the root view, and
 * releases them in unbind.
 */
package cn.symetix.gallavia.sing.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class RecentlyLookHeJiFragment_ViewBinding implements Unbinder
{
	private RecentlyLookHeJiFragment target;

	public RecentlyLookHeJiFragment_ViewBinding(RecentlyLookHeJiFragment target, View source)
	{
		this.target = target;

		// A missing id or a view of the wrong type throws here, while the fragment calls
		// ButterKnife.bind in onViewCreated.
		target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'",
			SmartRefreshLayout.class);
		target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
		target.noResultView = Utils.findRequiredView(source, R.id.no_result_layout, "field 'noResultView'");
		target.noResultTip = Utils.findRequiredViewAsType(source, R.id.no_result_text_tip, "field 'noResultTip'", TextView.class);
	}

	@Override
	public void unbind()
	{
		RecentlyLookHeJiFragment target = this.target;
		// The binding can be cleared only once; a repeated unbind throws IllegalStateException.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.refresh_layout = null;
		target.rcv = null;
		target.noResultView = null;
		target.noResultTip = null;
	}
}
