/*
 * Butter Knife binding for RecordVideoMakeFragment2. After the parent binding runs, it looks up
 * three required views in source and stores them in the fragment's fields. unbind nulls those
 * fields before delegating to the parent.
 */
package cn.symetix.gallavia.record.realtime.theme;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.RecordVideoMakeThemeBaseFragment_ViewBinding;
import cn.symetix.gallavia.widget.TabPageIndicator;

public class RecordVideoMakeFragment2_ViewBinding extends RecordVideoMakeThemeBaseFragment_ViewBinding {
	private RecordVideoMakeFragment2 target;

	public RecordVideoMakeFragment2_ViewBinding(RecordVideoMakeFragment2 target, View source) {
		super(target, source);

		this.target = target;

		// findRequiredViewAsType throws when the id is absent or the view has another type, so the
		// layout must contain all three views.
		target.themeFilterLayout = Utils.findRequiredViewAsType(source, R.id.themeFilterLayout, "field 'themeFilterLayout'", ThemeViewPager.class);
		target.btm_pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'btm_pager'", ViewPager.class);
		target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
	}

	@Override
	public void unbind() {
		RecordVideoMakeFragment2 target = this.target;
		// target is nulled on the first unbind, so a second call throws instead of clearing the
		// fields twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.themeFilterLayout = null;
		target.btm_pager = null;
		target.indicator = null;

		super.unbind();
	}
}
